/*
 * Shows a group's public profile to a user who may ask to join it, and sends that join request.
 * The group arrives as a parcelable "model" argument. initView binds the views and, only when that
 * model is present, initData fills in the header, the description and a member preview, and
 * decides whether the request button shows. Tapping the button opens FriendVerifyActivity for a
 * message, and onActivityResult hands the returned message to doGroupRequest, which posts it to
 * the server. mContext, mUserId and mLoginModel are inherited from BaseFragment.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.FriendVerifyActivity;
import com.quadania.tw.adapter.GroupDetailGridAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PermissionUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupRequestFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Request code that ties the FriendVerifyActivity result back to onActivityResult; a RESULT_OK
	 * under any other code is ignored.
	 */
	private static final int REQ_REQUEST_APPLY_MSG = 1001;
	
	private ImageView mGroupImg;
	private TextView mName;			//名字
	private TextView mTime;			//时间
	private TextView mMemberCnt;		//圈成员
	private TextView mGroupDesc;
	private View mGroupDescRoot;
	private View mMemberRoot;
	private ExpandableHeightGridView mGridView;
	private View mBtnRequest;
	
	private DisplayImageOptions mOptions;
	private GroupModel mGroupModel;
	/**
	 * Full member list after sorting; mGridFriends holds at most its first seven entries for the
	 * grid.
	 */
	private ArrayList<MemberModel> mFriends;
	private ArrayList<MemberModel> mGridFriends;
	private GroupDetailGridAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_group_request, container, false);
		initView(root);
		return root;
	}
	
	private void initView(View root){
		mGroupImg = (ImageView) root.findViewById(R.id.img);
		mName = (TextView) root.findViewById(R.id.name);
		mTime = (TextView) root.findViewById(R.id.time);
		mMemberCnt = (TextView) root.findViewById(R.id.member_count);
		mMemberRoot = root.findViewById(R.id.member_root);
		mGroupDesc = (TextView) root.findViewById(R.id.group_desc);
		mGroupDescRoot = root.findViewById(R.id.desc_root);
		mGridView = (ExpandableHeightGridView) root.findViewById(R.id.grid);
		mBtnRequest = root.findViewById(R.id.btn_request);
		
		mGroupImg.setOnClickListener(this);
		// The member row does not react to taps on this screen; only the avatar and the request
		// button get this fragment as their listener.
		mMemberRoot.setClickable(false);
		mBtnRequest.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mGroupModel = bundle.getParcelable("model");
		}
		
		// Without a model nothing is filled in, and the views keep their layout defaults.
		if(mGroupModel != null){
			initData();
		}
	}
	
	/**
	 * Swaps the loaded bitmap for the drawable that ImageUtils.getTWBigDrawable builds from it;
	 * the other callbacks are empty, so the loading and empty-URI images come only from mOptions.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener(){

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView)view).setImageDrawable(ImageUtils.getTWBigDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	private void initData(){
		mGridFriends = new ArrayList<MemberModel>();
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_friend_group)
		.showImageForEmptyUri(R.drawable.ic_friend_group)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
	
		// Sorts in place: creator first, then admins, then everyone else, with
		// MemberModel.compareTo ordering members inside the admin group and inside the rest.
		// result starts at -1, so a branch with an empty body means lhs goes first. Example: with
		// creator A, admin B and ordinary member C, A sorts before B and C, and B before C, giving
		// A, B, C.
		mFriends = mGroupModel.getMemberList(mContext);
		//群主在前，其次管理员，其余按默认顺序
		Collections.sort(mFriends, new Comparator<MemberModel>() {
			public int compare(MemberModel lhs,MemberModel rhs) {
				int result = -1;
				if(lhs.getId().equals(mGroupModel.getCreatorId())){
				}else if(rhs.getId().equals(mGroupModel.getCreatorId())){
					result = 1;
				}else if(StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers()) && StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers())){
					result = lhs.compareTo(rhs);
				}else if(StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers())){
				}else if(StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers())){
					result = 1;
				}else{
					result = lhs.compareTo(rhs);
				}
				return result;
			}
		});
		
		
		//群图标
		ImageLoader.getInstance().displayImage(mGroupModel.getThumAvatar(), mGroupImg, mOptions, imageLoadListener);
		//群名字
		mName.setText(mGroupModel.getName());
		// Type "OFFICIAL" or "ORG" adds a badge to the right of the name; every other type sets no
		// drawable at all.
		if("OFFICIAL".equals(mGroupModel.getType())){
			mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_official, 0);
		}else if("ORG".equals(mGroupModel.getType())){
			mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_group_org, 0);
		}else{
			mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		//时间显示
		mTime.setText(TimeUtils.genTimeData3(mGroupModel.getCreatedTimeStamp(), System.currentTimeMillis()));
		//圈成员数量
		
		int count = mGroupModel.getMemberNumber();
		// The count comes from getMemberNumber, not from the size of mFriends.
		String showCount = mContext.getString(R.string.all) + count + mContext.getString(R.string.person);
		mMemberCnt.setText(showCount);
		
		// A null or empty description hides the whole description row.
		if(TextUtils.isEmpty(mGroupModel.getDesc())){
			mGroupDescRoot.setVisibility(View.GONE);
		}else{
			mGroupDescRoot.setVisibility(View.VISIBLE);
			mGroupDesc.setText(mGroupModel.getDesc());
		}
		
		mGridFriends.clear();
		// The grid previews at most seven members in sorted order: 12 members give len 7, 3
		// members give len 3.
		int len = mFriends.size()>7?7:mFriends.size();
		for(int i=0; i<len; i++){
			mGridFriends.add(mFriends.get(i));
		}
		mAdapter = new GroupDetailGridAdapter(mContext, mLoginModel.getId(), mGroupModel, mGridFriends);
		mGridView.setAdapter(mAdapter);
		mGridView.setTWFocusable(false);
		
		//请求按钮
		boolean canRequest = PermissionUtils.canRequestToGroup(mUserId, mGroupModel);
		mBtnRequest.setVisibility(canRequest?View.VISIBLE:View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Taps that Utils.isFastDoubleClick flags are ignored, so a quick double tap does not
		// start two activities.
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch(v.getId()){
		case R.id.img:
			// Passes both avatar URLs and the tapped view's size to the full-screen image intent,
			// then plays the zoom_in enter animation.
			Intent intent = ConstantParams.getBigImageIntent(mContext, mGroupModel.getOriAvatar(), mGroupModel.getThumAvatar(), v.getWidth(), v.getHeight());
			startActivity(intent);
			mContext.overridePendingTransition(R.anim.zoom_in, 0);
			break;
		case R.id.btn_request:
			Intent i = new Intent(mContext, FriendVerifyActivity.class);
			// The verify screen opens with remarks disabled; only its returned "message" extra is
			// used.
			i.putExtra("remarkEnable", false);
			startActivityForResult(i, REQ_REQUEST_APPLY_MSG);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK goes on, so a cancelled verify screen sends nothing.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case REQ_REQUEST_APPLY_MSG:
				String msg = data.getStringExtra("message");
				doGroupRequest(msg);
				break;
			}
		}
	}
	
	//请求某一个群
	private void doGroupRequest(String msg) {
		// Nothing is sent when XHttpHelper.checkHttp does not pass.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/group/apply-for-add-group.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("groupId", mGroupModel.getId());
			params.put("message", msg);
	
			XHttpClient.post(url, params, new XHttpHandler(
					mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					// A non-null payload from checkError leads to the op_ok toast; when it is
					// null, this handler shows nothing more.
					JSONObject payload = XHttpHelper.checkError(
							mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
					}				
				}
			});
		}
	}
}
