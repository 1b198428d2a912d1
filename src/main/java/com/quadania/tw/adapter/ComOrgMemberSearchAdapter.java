/*
 * Backs a member search result list in which each row shows a member's avatar, full name, and a
 * state label that appears only when the member's id is in the exist set. The member list is held
 * by reference, so updateData and updateDataAndSort swap it in and sort orders it in place.
 * setExistIds only ever grows the exist set. Tapping an avatar opens MemberDetailActivity for the
 * member whose position was stored on that avatar during binding.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComOrgMemberSearchAdapter extends BaseAdapter {
	
	private final Context mContext;
	private List<MemberModel> mMembers;
	private final DisplayImageOptions mOptions;
	private final String mUserId;
	private Set<String> mExistSet;

	public ComOrgMemberSearchAdapter(Context context,
			List<MemberModel> members, String userId) {
		mContext = context;
		mMembers = members;
		mUserId = userId;
		mExistSet = new HashSet<String>();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo) //
				.showImageForEmptyUri(R.drawable.default_logo) //
				.resetViewBeforeLoading(false) //
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.build();
	}

	public void updateData(List<MemberModel> data) {
		mMembers = data;
		notifyDataSetChanged();
	}

	/**
	 * Sorts the given list in place by MemberModel's natural order; sort() then refreshes, and a
	 * null list skips both the sort and the refresh.
	 */
	public void updateDataAndSort(List<MemberModel> data) {
		mMembers = data;
		sort();
	}
	
	/**
	 * Ids are merged into the set and never removed, so marks from earlier calls persist; when the
	 * parsed set is null nothing changes and no refresh is made.
	 */
	public void setExistIds(String ids) {
		Set<String> set = StringUtils.getSetFromIds(ids);
		if (set != null) {
			mExistSet.addAll(set);
			notifyDataSetChanged();
		}
	}

	public boolean checkExist(String id) {
		return mExistSet.contains(id);
	}

	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public MemberModel getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void sort() {
		if (mMembers != null) {
			Collections.sort(mMembers);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		MemberModel mModel = mMembers.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_com_org_member_search, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.addState = (TextView) convertView
					.findViewById(R.id.state);
			// The listener is attached once per inflated row and reads the position from the
			// avatar's tag, which every bind overwrites, so a recycled row opens the member it
			// currently shows.
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					MemberModel model = getItem(position);
					Intent intent = new Intent(mContext,
							MemberDetailActivity.class);
					intent.putExtra("id", model.getId());
					mContext.startActivity(intent);
				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.img.setTag(position);
		String id = mModel.getId();
		// GONE rather than INVISIBLE lets the row drop the label's space for members not in the
		// exist set.
		viewHolder.addState.setVisibility(mExistSet.contains(id) ? View.VISIBLE
				: View.GONE);
		// The avatar URL goes through the shared listener below, which swaps the loaded bitmap for
		// the drawable from ImageUtils.getTWSmallDrawable.
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(),
				viewHolder.img, mOptions, imageLoadListener);

		viewHolder.name.setText(mModel.getFullName());

		return convertView;
	}
	/**
	 * Shared by every row; only onLoadingComplete acts, and it casts the target view to ImageView
	 * because displayImage is only given the avatar ImageView.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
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
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public class ViewHolder {
		ImageView img;
		TextView name;
		TextView addState;
	}

}
