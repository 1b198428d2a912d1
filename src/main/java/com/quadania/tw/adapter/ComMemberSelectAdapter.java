/*
 * Backs a plain list for picking company members, where each row shows an avatar, the full name
 * and one of three check images. Ids loaded through setExistIds get a fixed image and cannot be
 * toggled. Other ids toggle in a check set that is pushed to the listener and redrawn. Tapping an
 * avatar opens MemberDetailActivity for that row's member.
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

public class ComMemberSelectAdapter extends BaseAdapter {

	private final Context mContext;
	private List<MemberModel> mMembers;

	private final String mUserId;
	
	private final Set<String> mCheckSet;
	/**
	 * Ids already present in the target group. Entries are only ever added, never removed.
	 */
	private Set<String> mExistSet;
	private OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener;
	
	private final DisplayImageOptions mOptions;

	public ComMemberSelectAdapter(Context context, List<MemberModel> list, String userId) {
		this.mContext = context;
		this.mMembers = list;
		this.mUserId = userId;
		mCheckSet = new HashSet<String>();
		mExistSet = new HashSet<String>();
		// Placeholder shows while loading and for an empty URI, and images are cached in memory
		// and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon2).showImageForEmptyUri(R.drawable.default_member_icon2)
				.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build();
	}

	
	public void updateData(List<MemberModel> list) {
		this.mMembers = list;
		notifyDataSetChanged();
	}

	/**
	 * Sorts the caller's list in place; sort redraws only when the list is non-null.
	 */
	public void updateDataAndSort(List<MemberModel> list) {
		this.mMembers = list;
		sort();
	}

	public void setExistIds(String originMembers) {
		// When StringUtils returns null, the existing set and the view stay unchanged.
		Set<String> existSet = StringUtils.getSetFromIds(originMembers);
		if (existSet != null) {
			mExistSet.addAll(existSet);
			notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	public MemberModel getItem(int position) {
		return mMembers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void sort() {
		if (mMembers != null) {
			Collections.sort(mMembers);
			notifyDataSetChanged();
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final MemberModel model = mMembers.get(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_com_member_select, null);

			holder = new ViewHolder();

			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.actionRoot = convertView.findViewById(R.id.action_root);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);

			// Set once per inflated view; the position comes from the avatar's tag, which is
			// rewritten on every bind, so a recycled row opens the member it currently shows.
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					MemberModel model = getItem(pos);
					Intent intent = new Intent(mContext, MemberDetailActivity.class);
					intent.putExtra("id", model.getId());
					mContext.startActivity(intent);
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.img.setTag(position);
		
		String memberId = model.getId();
		// Existing membership is checked first, so an id selected before setExistIds added it
		// stays in mCheckSet but is drawn with the done_false image.
		if (mExistSet.contains(memberId)) {
			holder.checkImg.setImageResource(R.drawable.done_false);
		} else if (mCheckSet.contains(memberId)) {
			holder.checkImg.setImageResource(R.drawable.done_true);
		} else {
			holder.checkImg.setImageResource(R.drawable.icon_uncheck);
		}
		
		ImageLoader.getInstance().displayImage(model.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		
		holder.name.setText(model.getFullName());

		return convertView;
	}

	public OrgMemberStickyListAdapter.OnCheckSetChangeListener getOnCheckSetChangeListener() {
		return onCheckSetChangeListener;
	}
	public void setOnCheckSetChangeListener(
			OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener) {
		this.onCheckSetChangeListener = onCheckSetChangeListener;
	}
	
	public void setCheck(String id, boolean check) {
		// Ids in the existing set are ignored outright, with no listener call or redraw.
		if (mExistSet.contains(id)) {
			return;
		}
		if (check) {
			mCheckSet.add(id);
		} else {
			mCheckSet.remove(id);
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles membership for ids outside the existing set, then reports the live set and redraws.
	 */
	public void check(String id) {
		if (mExistSet.contains(id)) {
			return;
		}
		if (mCheckSet.contains(id)) {
			mCheckSet.remove(id);
		} else {
			mCheckSet.add(id);
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Returns the live set; edits by the caller bypass the listener and redraw.
	 */
	public Set<String> getCheckedSet() {
		return mCheckSet;
	}
	
	public class ViewHolder {
		View actionRoot;
		ImageView img;
		TextView name;
		ImageView checkImg;
	}
	
	/**
	 * Only a finished load does anything, swapping in the drawable from
	 * ImageUtils.getTWSmallDrawable.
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
			
			((ImageView)view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
