/*
 * Binds a list of group join requests and group notices to list rows. Each row finds its applicant
 * in the member map and its target group in the group map by the ids the request carries. getView
 * picks one of two row forms by result type. Type 0 is an applicant row whose accept, add or state
 * controls depend on the accept flag. Any other type is a group row with the group's name, avatar
 * and message. Tapping accept calls doHttpAcceptRequest; on a good reply it marks the request
 * model accepted in place and redraws the list, so the row shows its new state.
 */
package com.quadania.tw.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.RequestGroupModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 群通知列表
 */
public class GroupNotifListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read strings and colours, and as the context for the HTTP helper and
	 * handler.
	 */
	private final BaseActionBarActivity mContext;
	private List<RequestGroupModel> mDataList;
	/**
	 * Keyed by user id; a request's user id is looked up here to find the applicant.
	 */
	private Map<String, MemberModel> mMemberMap;
	/**
	 * Keyed by group id; a request's group id is looked up here to find the target group.
	 */
	private Map<String, GroupModel> mGroupMap;
	private final LayoutInflater mInflater;
	/**
	 * Current user's id, sent as userId when accepting and compared with each request's user id to
	 * mark the user's own requests.
	 */
	private final String mUserId;
	/**
	 * 当前绑定的list item
	 */
	private RequestGroupModel mModel;
	
	/**
	 * Shared by every avatar load: default_logo shows while loading and for an empty uri, the view
	 * is reset before each load, and images are cached in memory and on disk.
	 */
	private final DisplayImageOptions mOptions;
	
	public GroupNotifListAdapter(BaseActionBarActivity mContext,
			List<RequestGroupModel> dataList, String uid,
			Map<String, MemberModel> memberMap,
			Map<String, GroupModel> groupMap) {
		this.mContext = mContext;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mMemberMap = memberMap;
		this.mGroupMap = groupMap;
		this.mUserId = uid;
		this.mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_logo)
		.showImageForEmptyUri(R.drawable.default_logo)
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
		.build();
	}

	/**
	 * Replaces the list and both maps together and redraws, so the maps must hold the ids the new
	 * list refers to.
	 */
	public void updateData(List<RequestGroupModel> _dataList,
			Map<String, MemberModel> _memberMap,
			Map<String, GroupModel> _groupMap) {
		this.mDataList = _dataList;
		this.mMemberMap = _memberMap;
		this.mGroupMap = _groupMap;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public RequestGroupModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mModel = mDataList.get(position);
		ViewHolder holder = null;
		
		// A row is inflated and its child views looked up once; a recycled row gets the same
		// holder back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_group_notif,
					parent, false);
			holder = new ViewHolder();
			holder.layout_addaction = (RelativeLayout) convertView.findViewById(R.id.layout_addaction);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.accept = convertView.findViewById(R.id.accept);
			holder.add = convertView.findViewById(R.id.add);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.messageGray = (TextView) convertView.findViewById(R.id.text_message_gray);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mModel != null) {
		
			// Result type 0 is a join request row, with the action area and gray message shown.
			if (mModel.getResultType() == 0) {
				GroupModel mGroupModel = mGroupMap.get(mModel.getGroupId());
				holder.layout_addaction.setVisibility(View.VISIBLE);
				holder.messageGray.setVisibility(View.VISIBLE);
				
				
				// If the applicant is not in the map, the avatar and name are not set.
				MemberModel mMember = mMemberMap.get(mModel.getUserId());
				if (mMember != null) {
					ImageLoader.getInstance().displayImage(mMember.getThumbAvatar(), holder.img, mOptions,imageLoadListener);
					holder.name.setText(mMember.getShowName());
				}
				if (mGroupModel != null && mMember != null) {
					// Built only when both group and member are found, as the relative time, a
					// space, the apply_add_to text and the group name.
					holder.message
							.setText(TimeUtils.genTimeList(
									mModel.getRequestDateTime(),
									System.currentTimeMillis())
									+ " "
									+ mContext
											.getString(R.string.apply_add_to)
									+ mGroupModel.getName());
				}
				holder.messageGray.setText(mModel.getMsg());
				String stateDesc = mModel.getStateDesc();
				// Flag 1 hides both buttons and shows the accepted text in dark gray. Flag 2 shows
				// the add button alone. Flag 0 shows accept, unless the request is the current
				// user's own, in which case it shows no_verification in red. Any other value
				// leaves the three views untouched.
				if(mModel.getAcceptFlag() == 1){
					holder.accept.setVisibility(View.GONE);
					holder.add.setVisibility(View.GONE);
					holder.state.setVisibility(View.VISIBLE);
					holder.state.setText(mContext.getString(R.string.accepted));
					holder.state.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
				}else if(mModel.getAcceptFlag() == 2){
					holder.accept.setVisibility(View.GONE);
					holder.add.setVisibility(View.VISIBLE);
					holder.state.setVisibility(View.GONE);
				}else if(mModel.getAcceptFlag() == 0){
					holder.state.setVisibility(View.GONE);
					holder.add.setVisibility(View.GONE);
					holder.accept.setVisibility(View.VISIBLE);
					
					if (mUserId.equals(mModel.getUserId())) {
						holder.accept.setVisibility(View.GONE);
						holder.state.setVisibility(View.VISIBLE);
						holder.state.setText(mContext.getString(R.string.no_verification));
						holder.state.setTextColor(mContext.getResources().getColor(R.color.tw_red));
					}
				}
				
				// A non-empty state description from the model replaces the state text chosen
				// above; once a request is accepted, it holds the accepted text.
				if (!TextUtils.isEmpty(stateDesc)) {
					holder.state.setText(stateDesc);
				}
				
				// The position is kept on the button, so at click time the listener reads the item
				// for the row the button belongs to now.
				holder.accept.setTag(position);
				holder.accept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicks for which Utils.isFastDoubleClick returns true are dropped, so
						// rapid taps do not send repeated accept requests.
						if (!Utils.isFastDoubleClick()) {
							int mPosition = (Integer) v.getTag();
							RequestGroupModel mModel = getItem(mPosition);
							doHttpAcceptRequest(mModel);
						}
					}

				});

				holder.add.setTag(position);
				holder.add.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int mPosition = (Integer) v.getTag();
						getItem(mPosition);
					}
				});
			} else {
				// Any other result type is a group notice row, so the action area and gray message
				// are hidden.
				holder.messageGray.setVisibility(View.GONE);
				holder.layout_addaction.setVisibility(View.GONE);
				
				// An empty group name or message leaves that text view unchanged.
				if (!TextUtils.isEmpty(mModel.getGroupName())) {
					holder.name.setText(mModel.getGroupName());
				}
				if (!TextUtils.isEmpty(mModel.getMsg())) {
					holder.message.setText(TimeUtils.genTimeList(
							mModel.getRequestDateTime(),
							System.currentTimeMillis())
							+ " " + mModel.getMsg());
				}
				ImageLoader.getInstance().displayImage(mModel.getGroupThumbAvatar(), holder.img, mOptions,imageLoadListener);
			}
		}

		return convertView;
	}

	/**
	 * Child views of one row, found when the row is inflated and stored as its tag.
	 */
	public class ViewHolder {
		RelativeLayout layout_addaction;
		ImageView img; 
		TextView name;
		View accept;
		View add;
		TextView state;
		TextView message;
		TextView messageGray;
	}
	

	/**
	 * Does nothing when XHttpHelper.checkHttp returns false. Otherwise it sends the current user
	 * id, the request's group id and the applicant's user id, with the token parameters added by
	 * XHttpParamsWithToken.
	 */
	protected void doHttpAcceptRequest(final RequestGroupModel m) {
		boolean httpResult = XHttpHelper.checkHttp(mContext);
		if (httpResult) {
			final String url = URLList
					.getFullUrl("/rest/group/accept-apply-for-add-group.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("groupId", m.getGroupId());
			params.put("applicantId", m.getUserId());

			XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String content) {
					// When checkError returns null, passing it the loading_fail text, the model is
					// left unchanged.
					JSONObject mObject = XHttpHelper.checkError(mContext, content, mContext.getString(R.string.loading_fail));
					if (mObject != null) {
						// 将'确认按钮'变为'已添加'
						Toast.makeText(mContext, R.string.op_ok,Toast.LENGTH_SHORT).show();
						// The model object is changed in place inside the adapter's list, so the
						// redraw shows flag 1 and the accepted state text for that row.
						m.setAcceptFlag(1);
						m.setStateDesc(mContext.getString(R.string.accepted));
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * One listener for every avatar load: on completion it swaps the view's image for
	 * ImageUtils.getTWSmallDrawable of the loaded bitmap, and the other callbacks do nothing.
	 */
	ImageLoadingListener imageLoadListener=new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		@Override
		public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			((ImageView)view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};
}
