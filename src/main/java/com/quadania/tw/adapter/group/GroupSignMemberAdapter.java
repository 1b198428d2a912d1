/*
 * Feeds a list view with one row per GroupMemberSignInfo, in one of two modes chosen by a signed
 * flag for the whole adapter. Signed rows show the signer's name, sign distance and update time.
 * Unsigned rows show the member's name and, when enableRemind is set, a remind area. updateData
 * swaps the rows and the mode and then refreshes the list, while updateRemindSet and
 * setEnableRemind only store state for the next bind. getView recycles rows through a ViewHolder,
 * tags the remind area with its position for the OnRemindClickListener, loads avatars through the
 * shared ImageLoader, and opens MemberDetailActivity when an avatar is tapped.
 */
package com.quadania.tw.adapter.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.group.GroupMemberSignInfo;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;
import java.util.Set;

public class GroupSignMemberAdapter extends BaseAdapter {

	private final Context mContext;
	private List<GroupMemberSignInfo> mData;

	private final DisplayImageOptions mOptions;
	private OnRemindClickListener onRemindClickListener;

	/**
	 * User ids already reminded, where null means no user is marked one by one. This set and
	 * hasRemindAll together decide whether a row's remind area is disabled.
	 */
	private Set<String> hasRemindIdSet;
	private boolean hasRemindAll;
	/**
	 * Starts false, so unsigned rows keep the remind area hidden until setEnableRemind(true) is
	 * called.
	 */
	private boolean enableRemind;

	private boolean hasSigned;

	public GroupSignMemberAdapter(Context context,
			List<GroupMemberSignInfo> data, boolean hasSign) {
		super();
		this.mContext = context;
		this.mData = data;
		this.hasSigned = hasSign;
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_logo)
		.showImageForEmptyUri(R.drawable.default_logo)
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
		.build();
	}

	public void updateRemindSet(Set<String> set, boolean remindAll) {
		this.hasRemindIdSet = set;
		this.hasRemindAll = remindAll;

	}

	/**
	 * Does not refresh the list, so the new value appears only when rows are next bound.
	 */
	public void setEnableRemind(boolean enableRemind) {
		this.enableRemind = enableRemind;
	}

	public void updateData(List<GroupMemberSignInfo> data, boolean hasSign) {
		this.mData = data;
		this.hasSigned = hasSign;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are asked for.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public GroupMemberSignInfo getItem(int location) {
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
					R.layout.list_item_group_sign_member, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.remind = (Button) convertView.findViewById(R.id.remind);

			holder.detail = convertView.findViewById(R.id.detail);
			holder.remindRoot = convertView.findViewById(R.id.remind_root);
			// The listener is attached once per inflated row and reads the position from the tag
			// at click time, so a recycled row reports the position it currently shows.
			holder.remindRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRemindClickListener != null) {
						onRemindClickListener.onRemind((Integer) v.getTag());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (hasSigned) {
			holder.detail.setVisibility(View.VISIBLE);
			holder.remindRoot.setVisibility(View.GONE);
		} else {
			holder.detail.setVisibility(View.GONE);
			// In signed mode the remind area stays hidden whatever enableRemind is, and here it
			// depends on that flag.
			holder.remindRoot.setVisibility(enableRemind ? View.VISIBLE
					: View.GONE);
		}

		// The tag must be refreshed on every bind because the row view is reused for other
		// positions.
		holder.remindRoot.setTag(position);

		// Declared final so the avatar click listener below can capture this position's model.
		final GroupMemberSignInfo model = mData.get(position);

		if (hasSigned) {
			// The two modes read different name fields: signed rows use getCreateUserName and
			// unsigned rows use getUserName.
			holder.name.setText(model.getCreateUserName());
			String distance = String.format(
					mContext.getString(R.string.group_sign_distance_format),
					model.getSignDistance());
			holder.distance.setText(distance);
			// An effective flag of 1 shows the distance in black, and any other value, such as 0,
			// shows it in red.
			boolean effectiveFlag = model.getEffectiveFlag() == 1 ? true
					: false;
			holder.distance.setTextColor(mContext.getResources().getColor(
					effectiveFlag ? R.color.tw_black : R.color.tw_red));
			holder.time.setText(DateUtils.getFromatDateFromLong2(model
					.getUpdateTime()));
		} else {
			holder.name.setText(model.getUserName());
		}

		// A row shows as reminded when its user id is in the set or when everyone was reminded.
		// For example, the set {"b"} with hasRemindAll false disables only user "b"'s row.
		if ((hasRemindIdSet != null && hasRemindIdSet .contains(model.getUserId()))  || hasRemindAll) {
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

		ImageLoader.getInstance().displayImage(model.getThumbAvatar(),
				holder.img, mOptions, imageLoadListener);
		
		// A new listener is attached on every bind so that it captures the current position's
		// model. A listener kept from an earlier bind would open the member of a row that has
		// since been recycled.
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MemberDetailActivity.class);
				// Prefers the creator id and falls back to the user id when TextUtils.isEmpty
				// reports the creator id as null or empty.
				intent.putExtra("id", TextUtils.isEmpty(model.getCreateUserId()) ? model.getUserId() : model.getCreateUserId());

				mContext.startActivity(intent);
			}
		});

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
		View detail;
		View remindRoot;
		TextView distance;;
	}

	public interface OnRemindClickListener {
		public void onRemind(int pos);
	}

	public OnRemindClickListener getOnRemindClickListener() {
		return onRemindClickListener;
	}

	public void setOnRemindClickListener(
			OnRemindClickListener onRemindClickListener) {
		this.onRemindClickListener = onRemindClickListener;
	}

}
