/*
 * Feeds a list view with one row per GroupMemberReportInfo. Each row is in one of two modes,
 * chosen by a single reported flag for the whole adapter: reported rows show the report time, and
 * other rows show a remind area. updateData swaps the rows and the mode, then refreshes the list.
 * updateRemindSet only stores which users were already reminded. getView recycles rows through a
 * ViewHolder, tags the remind area with its position so its click listener can tell the registered
 * OnRemindClickListener which row was tapped, and loads each avatar through the shared
 * ImageLoader.
 */
package com.quadania.tw.adapter.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.group.GroupMemberReportInfo;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;
import java.util.Set;

public class GroupReportMemberAdapter extends BaseAdapter {

	private final Context mContext;
	private List<GroupMemberReportInfo> mData;

	private final DisplayImageOptions mOptions;
	private OnRemindClickListener onRemindClickListener;

	/**
	 * User ids already reminded, where null means no user is marked one by one. This set and
	 * hasRemindAll together decide whether a row's remind area is disabled.
	 */
	private Set<String> hasRemindIdSet;
	private boolean hasRemindAll;
	
	/**
	 * A mode flag for the whole adapter: true shows each report time and hides remind, and false
	 * does the reverse.
	 */
	private boolean hasReported;

	public GroupReportMemberAdapter(Context context,
			List<GroupMemberReportInfo> data ,boolean reported) {
		super();
		this.mContext = context;
		this.mData = data;
		this.hasReported = reported;
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_logo)
		.showImageForEmptyUri(R.drawable.default_logo)
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
		.build();
	}

	public void updateData(List<GroupMemberReportInfo> data ,boolean hasReported) {
		this.mData = data;
		this.hasReported = hasReported;
		notifyDataSetChanged();
	}
	
	/**
	 * Stores state without calling notifyDataSetChanged, so visible rows show it only when they
	 * are next bound, for example after updateData.
	 */
	public void updateRemindSet(Set<String> set, boolean remindAll) {
		this.hasRemindIdSet = set;
		this.hasRemindAll = remindAll;

	}
	
	public boolean isHasReported() {
		return hasReported;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows and nothing is read from mData.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public GroupMemberReportInfo getItem(int location) {
		return mData.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_group_report_member, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.remind = (Button) convertView.findViewById(R.id.remind);
			
			holder.remindRoot = convertView.findViewById(R.id.remind_root);
			// The listener is attached once per inflated row and reads the position from the
			// view's tag at click time, so a recycled row reports the position it currently shows.
			holder.remindRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onRemindClickListener != null){
						onRemindClickListener.onRemind((Integer) v.getTag());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(hasReported){
			holder.time.setVisibility(View.VISIBLE);
			holder.remindRoot.setVisibility(View.GONE);
		}else{
			holder.time.setVisibility(View.GONE);
			holder.remindRoot.setVisibility(View.VISIBLE);
		}
		
		// The tag must be refreshed on every bind because the same row view is reused for other
		// positions.
		holder.remindRoot.setTag(position);
		
		GroupMemberReportInfo model = mData.get(position);
		
		if(hasReported){
			holder.name.setText(model.getName());
			holder.time.setText(model.getReportTime());
		}else{
			holder.name.setText(model.getName());
		}
		
		// A row shows as reminded when its user id is in the set or when everyone was reminded.
		// For example, the set {"a"} with hasRemindAll false disables only user "a"'s row.
		if ((hasRemindIdSet != null && hasRemindIdSet.contains(model
				.getUserId())) || hasRemindAll) {
			holder.remind.setText(R.string.group_reminded);
			holder.remind.setTextColor(mContext.getResources().getColor(
					R.color.tw_dark_gray));
			holder.remindRoot.setEnabled(false);
		} else {
			holder.remind.setText(R.string.remind);
			holder.remind.setTextColor(mContext.getResources().getColor(
					R.color.tw_blue2));
			holder.remindRoot.setEnabled(true);

		}
		
		ImageLoader.getInstance().displayImage(model.getThumbAvatar(), holder.img,
				mOptions, imageLoadListener);
		
		
		return convertView;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		// Replaces the shown image with the drawable that ImageUtils.getTWSmallDrawable builds
		// from the loaded bitmap. The other callbacks do nothing.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	class ViewHolder {
		TextView name;
		TextView time;
		ImageView img;
		Button remind;
		View remindRoot;
	}

	public interface OnRemindClickListener {
		public void onRemind(int pos);
	}

	public OnRemindClickListener getOnRemindClickListener() {
		return onRemindClickListener;
	}

	public void setOnRemindClickListener(OnRemindClickListener onRemindClickListener) {
		this.onRemindClickListener = onRemindClickListener;
	}

}
