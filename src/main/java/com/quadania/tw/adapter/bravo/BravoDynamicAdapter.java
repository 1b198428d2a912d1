/*
 * Shows a feed of medal awards, each row with the sender's avatar, the medal image, sender and
 * receiver names, the message and the time. The list, paging state, selected year, broadcast flag,
 * global flag and companyId are held here so that tapping a row can hand them all to
 * BravoAwardDetailActivity together with the tapped position. Tapping the avatar opens
 * BravoUserDetailActivity for the sender unless the sender's id equals mUserId or mOwnId. Callers
 * update paging and year through the setters, and the click handlers read those fields only when a
 * tap happens, so the latest values are forwarded.
 */
package com.quadania.tw.adapter.bravo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quadania.tw.activity.bravo.BravoAwardDetailActivity;
import com.quadania.tw.activity.bravo.BravoUserDetailActivity;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 动态加载adapter
 */
public class BravoDynamicAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as ArrayList so the whole list can be put into the detail Intent as a Serializable
	 * extra.
	 */
	private ArrayList<BravoDynamicModel> mListModel;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;
	private String companyId;
	/**
	 * The avatar tap is ignored when the sender's id equals this id or mOwnId.
	 */
	private String mUserId;
	private String mOwnId;
	private int pageNumber;// 分页处理
	private boolean isHasMore;// 判断是否还有分页
	private String mYear;//选择的年份
	/**
	 * Forwarded unchanged as the "broad_dynamic_list" extra.
	 */
	private String mBroadFlag;
	/**
	 * Forwarded unchanged as the "isGlobal" extra.
	 */
	private boolean isGlobal;

	public boolean isHasMore() {
		return isHasMore;
	}

	public void setHasMore(boolean isHasMore) {
		this.isHasMore = isHasMore;
	}

	/**
	 * Read by the row click handler at tap time and sent as the "pageNumber" extra.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getmYear() {
		return mYear;
	}

	public void setmYear(String mYear) {
		this.mYear = mYear;
	}

	public BravoDynamicAdapter(Context context,
			ArrayList<BravoDynamicModel> mListModel, String userId, String ownId, String broadFlag, String companyId, boolean isGlobal) {
		this.mContext = context;
		this.mListModel = mListModel;
		mUserId = userId;
		mOwnId = ownId;
		mBroadFlag = broadFlag;
		this.companyId = companyId;
		this.isGlobal = isGlobal;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Placeholder while loading or for an empty URL, and a reset before each load so recycled
		// rows do not flash another user's avatar or medal.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving no rows.
		return mListModel == null ? 0 : mListModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the row click listener below captures it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child views are looked up once per inflated row and reused from the tag afterwards.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_bravo_dynamic, null);
			viewHolder = new ViewHolder();
			viewHolder.ivUserImage = (ImageView) convertView
					.findViewById(R.id.ivUserImage);
			viewHolder.ivMedal = (ImageView) convertView
					.findViewById(R.id.ivMedal);
			viewHolder.tvFromName = (TextView) convertView
					.findViewById(R.id.tvFromName);
			viewHolder.tvToName = (TextView) convertView
					.findViewById(R.id.tvToName);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BravoDynamicModel model = mListModel.get(position);
		// Each model must carry both members, since their names and ids are read below without
		// checks.
		final MemberModel fromMember = model.getFromUser();
		final MemberModel toMember = model.getToUser();

		ImageLoader.getInstance().displayImage(fromMember.getThumbAvatar(),
				viewHolder.ivUserImage, options, imageLoadListener);

		ImageLoader.getInstance().displayImage(model.getMedalImageUrl(),
				viewHolder.ivMedal, options, imageLoadListener);

		viewHolder.tvFromName.setText(fromMember.getShowName());
		viewHolder.tvToName.setText(toMember.getShowName());
		// A null message shows the bravo_say_nothing string instead; an empty message is shown as
		// is.
		if (model.getMessage() != null) {
			viewHolder.tvContent.setText(model.getMessage());
		} else {
			viewHolder.tvContent.setText(mContext.getResources().getString(
					R.string.bravo_say_nothing));
		}
		viewHolder.tvTime.setText(TimeUtils.genTimeYearDayMonthHourMinute(model
				.getDate()));

		viewHolder.ivUserImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mUserId and mOwnId are the receivers of equals, so both must be non-null; when
				// either matches the sender the tap does nothing.
				if (!mUserId.equals(fromMember.getId()) && !mOwnId.equals(fromMember.getId())) {
					Intent intent = new Intent(mContext,
							BravoUserDetailActivity.class);
					intent.putExtra("memberModel", fromMember);
					intent.putExtra("isFromUserDetail", false);
					intent.putExtra("companyId", companyId);
					mContext.startActivity(intent);
				}
			}
		});
		
		// Set on every bind so a recycled row opens the position it currently shows, not the one
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BravoAwardDetailActivity.class);
				// The whole list goes along with the tapped position; each element must be
				// serializable for the Intent to be delivered.
				intent.putExtra("listDynamicModels", mListModel);
				intent.putExtra("position", position);
				intent.putExtra("pageNumber", getPageNumber());
				intent.putExtra("isHasMore", isHasMore());
				// This is the sender's id from the tapped row, not mUserId.
				intent.putExtra("userId", fromMember.getId());
				intent.putExtra("year", mYear);
				intent.putExtra("broad_dynamic_list", mBroadFlag);
				intent.putExtra("isGlobal", isGlobal);
				intent.putExtra("companyId", companyId);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView ivUserImage;
		ImageView ivMedal;
		TextView tvFromName;
		TextView tvToName;
		TextView tvContent;
		TextView tvTime;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		// Replaces the loaded bitmap with the drawable from ImageUtils.getTWSmallDrawable on the
		// requesting view.
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			((ImageView) arg1).setImageDrawable(ImageUtils
					.getTWSmallDrawable(arg2));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

	};
}
