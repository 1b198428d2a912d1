/*
 * Shows friend requests as rows with an avatar, a name and a time-stamped message. Each row also
 * shows one of three controls, chosen from the request's accept flag: an accept button, an add
 * button or a state label. Clicks on accept and add are passed, with the row position and model,
 * to the OnFriendActionListener set by the caller; with none set, the clicks do nothing.
 * updateData replaces and sorts the list but requests no redraw. Loaded avatars are shown as the
 * drawable that ImageUtils.getTWSmallDrawable builds from the bitmap.
 */
package com.quadania.tw.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.RequestMemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

public class NewFriendListAdapter extends BaseAdapter {
	private final BaseActionBarActivity mContext;
	private List<RequestMemberModel> mDataList;
	/**
	 * Holds the model of the row bound most recently by getView; the click handlers do not use it
	 * and find their item through the position tag instead.
	 */
	private RequestMemberModel mModel;
	private final LayoutInflater mInflater;
	private final DisplayImageOptions mOptions;
	private OnFriendActionListener onFriendActionListener;

	public class ViewHolder {
		ImageView img;
		TextView name;
		View accept;
		View add;
		TextView state;
		TextView message;
	}

	public NewFriendListAdapter(BaseActionBarActivity context, List<RequestMemberModel> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);
		// resetViewBeforeLoading clears a recycled ImageView before the new avatar loads, so the
		// previous row's avatar does not stay visible meanwhile.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_logo)// 设置图片Uri为空或是错误的时候显示的图片
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象
	}

	/**
	 * Sorts the given list in place by RequestMemberModel's natural order, so the caller's list
	 * object is reordered as well.
	 */
	public void updateData(List<RequestMemberModel> data) {
		mDataList = data;
		Collections.sort(mDataList);
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	public OnFriendActionListener getOnFriendActionListener() {
		return onFriendActionListener;
	}

	public void setOnFriendActionListener(OnFriendActionListener onFriendActionListener) {
		this.onFriendActionListener = onFriendActionListener;
	}

	@Override
	public RequestMemberModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		mModel = mDataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_new_friend, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.accept = convertView.findViewById(R.id.accept);
			holder.add = convertView.findViewById(R.id.add);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		holder.name.setText(mModel.getName());
		// With an empty message the message text of the row is cleared.
		if (!TextUtils.isEmpty(mModel.getMessage())) {
			// The prefix is the text TimeUtils.genTimeList makes from the request's time stamp and
			// the current time, followed by a space and the message.
			holder.message.setText(TimeUtils.genTimeList(mModel.getTimeStamp(), System.currentTimeMillis()) + " " + mModel.getMessage());
		} else {
			holder.message.setText("");
		}
		String stateDesc = mModel.getStateDesc();
		// accept flag: 1 = added, 2 = rejected, 0 = waiting
		if (mModel.getAcceptFlag() == 1) {
			holder.accept.setVisibility(View.GONE);
			holder.add.setVisibility(View.GONE);
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(mContext.getResources().getString(R.string.added));
			holder.state.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
		} else if (mModel.getAcceptFlag() == 2) {
			holder.accept.setVisibility(View.GONE);
			holder.add.setVisibility(View.VISIBLE);
			holder.state.setVisibility(View.GONE);
		} else if (mModel.getAcceptFlag() == 0) {
			// With getIsSender() equal to 0 the row offers the accept button; otherwise it shows
			// the no_verification label in red.
			if (mModel.getIsSender() == 0) {
				holder.state.setVisibility(View.GONE);
				holder.add.setVisibility(View.GONE);
				holder.accept.setVisibility(View.VISIBLE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.accept.setVisibility(View.GONE);
				holder.add.setVisibility(View.GONE);
				holder.state.setText(mContext.getResources().getString(R.string.no_verification));
				holder.state.setTextColor(mContext.getResources().getColor(R.color.tw_red));
			}
		}
		// A non-empty state description replaces the label text set above for every flag value; it
		// changes only the text, not the label's visibility or colour.
		if (!TextUtils.isEmpty(stateDesc)) {
			holder.state.setText(stateDesc);
		}
		// The tag holds the position bound now; the click reads it back and passes the item at
		// that position to the listener.
		holder.accept.setTag(position);
		holder.accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				RequestMemberModel m = getItem(pos);
				if (onFriendActionListener != null) {
					onFriendActionListener.onAcceptClick(pos, m);
				}
			}
		});
		holder.add.setTag(position);
		holder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				RequestMemberModel m = getItem(pos);
				if (onFriendActionListener != null) {
					onFriendActionListener.onAddClick(pos, m);
				}
			}
		});
		return convertView;
	}

	/**
	 * Callback for the row buttons; each method receives the row position and the model at that
	 * position.
	 */
	public interface OnFriendActionListener {
		void onAcceptClick(int position, RequestMemberModel model);

		void onAddClick(int position, RequestMemberModel model);
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		// Shows the drawable built from the loaded bitmap in place of the plain bitmap.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

}
