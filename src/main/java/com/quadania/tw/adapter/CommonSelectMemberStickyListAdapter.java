/*
 * Backs a sticky-header list for picking members, where each row shows an avatar, a name and a
 * check icon, and rows are grouped under letter headers or a common-use header. The constructor
 * and updateData build an index from each first letter to the position of its first member. The
 * SectionIndexer methods use that index together with the letter array given to the constructor.
 * Selection lives in two id sets: ids in the exist set are locked and cannot change, and ids in
 * the check set are selected. Every change to either set redraws the list and tells the item
 * listener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonSelectMemberStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private final Context mContext;
	private List<MemberModel> mMembers;
	private final String[] mSection;
	/**
	 * Ids of the members that are currently selected, kept across data updates because they are
	 * keyed by id and not by position.
	 */
	private final Set<String> mCheckSet;
	/**
	 * Ids that are already present; their rows show a disabled mark and ignore any check or
	 * uncheck.
	 */
	private Set<String> mExistIdSet;
	private final DisplayImageOptions mOptions;
	/**
	 * Maps each first letter to the lowest position that has it; it is null until a non-null
	 * member list has been indexed.
	 */
	private HashMap<String, Integer> mIndexer;
	/**
	 * On success it replaces the loaded bitmap with the drawable built by
	 * ImageUtils.getTWSmallDrawable, so avatars are drawn in that form and not as the raw bitmap.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};
	private String[] sections;
	private OnItemActionListener onItemActionListener;

	public CommonSelectMemberStickyListAdapter(Context mContext, List<MemberModel> mMembers, String[] mSection) {
		super();
		this.mContext = mContext;
		this.mMembers = mMembers;
		this.mSection = mSection;
		mCheckSet = new HashSet<String>();
		mExistIdSet = new HashSet<String>();
		// Shows the default logo while loading and for an empty avatar URI, and clears the
		// recycled image first, so an old avatar never shows in a reused row.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// With a null list there is nothing to index, so the indexer stays null until updateData
		// is called.
		if (mMembers != null) {
			setSections();
		}
	}

	/**
	 * Keeps only the first position seen for each letter; for example, letters A, A, B at
	 * positions 0 to 2 give {A=0, B=2} and sorted sections [A, B].
	 */
	private void setSections() {
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String key = mMembers.get(i).getFristLetter();
			if (!mIndexer.containsKey(key)) {
				mIndexer.put(key, i);
			}
		}
		Set<String> sectionLetters = mIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Rebuilds the letter index before redrawing, so header and section lookups match the new
	 * list.
	 */
	public void updateData(List<MemberModel> mMembers) {
		this.mMembers = mMembers;
		setSections();
		notifyDataSetChanged();
	}

	/**
	 * Ids are only added here and never removed, so ids locked by earlier calls stay locked.
	 */
	public void setExistIds(String ids) {
		Set<String> dataSet = StringUtils.getSetFromIds(ids);
		if (dataSet != null) {
			mExistIdSet.addAll(dataSet);
			notifyDataSetChanged();
		}
	}

	/**
	 * Despite its name, this adds the parsed ids to the selected set, which marks those rows as
	 * checked.
	 */
	public void setVisiableIds(String ids) {
		Set<String> dataSet = StringUtils.getSetFromIds(ids);
		if (dataSet != null) {
			mCheckSet.addAll(dataSet);
			notifyDataSetChanged();
		}
	}

	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public MemberModel getItem(int position) {
		return mMembers.get(position);
	}

	public OnItemActionListener getOnItemActionListener() {
		return onItemActionListener;
	}

	public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
		this.onItemActionListener = onItemActionListener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets an explicit state, unlike check, which toggles; locked ids are skipped without a
	 * callback or a redraw.
	 */
	public void setCheck(MemberModel model, boolean check) {
		if (!mExistIdSet.contains(model.getId())) {
			if (check) {
				mCheckSet.add(model.getId());
			} else {
				mCheckSet.remove(model.getId());
			}
			if (onItemActionListener != null) {
				onItemActionListener.onActionCheck(model, check);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Toggles by membership: a selected id is removed and reported as false, and any other id is
	 * added and reported as true.
	 */
	public void check(MemberModel model) {
		String id = model.getId();
		if (!mExistIdSet.contains(id)) {
			boolean check;
			if (mCheckSet.contains(id)) {
				mCheckSet.remove(id);
				check = false;
			} else {
				mCheckSet.add(id);
				check = true;
			}
			if (onItemActionListener != null) {
				onItemActionListener.onActionCheck(model, check);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live set, so changes made by callers change the rows that appear checked.
	 */
	public Set<String> getCheckedSet() {
		return mCheckSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberModel mModel = mMembers.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_common_select_member, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.actionRoot = convertView.findViewById(R.id.check_root);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
			// Created once per inflated row, so it reads the position from the view tag, which is
			// reset on every bind and keeps recycled rows opening the right member.
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					MemberModel model = getItem(position);
					Intent intent = new Intent(mContext, MemberDetailActivity.class);
					intent.putExtra("id", model.getId());
					mContext.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String id = mModel.getId();
		// The locked state takes precedence over selection, so an id in both sets still shows the
		// disabled mark.
		if (mExistIdSet.contains(id)) {
			holder.checkImg.setImageResource(R.drawable.done_false);
		} else if (mCheckSet.contains(id)) {
			holder.checkImg.setImageResource(R.drawable.done_true);
		} else {
			holder.checkImg.setImageResource(R.drawable.icon_uncheck);
		}
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		holder.name.setText(mModel.getName());
		// Both tags must be refreshed on every bind, because recycled views would otherwise still
		// carry a stale position.
		holder.img.setTag(position);
		holder.actionRoot.setTag(position);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int section) {
		// A letter that has no entry in the index gives -1.
		String key = mSection[section];
		Integer position = mIndexer.get(key);
		return position == null ? -1 : position;
	}

	@Override
	public int getSectionForPosition(int position) {
		String key = mMembers.get(position).getFristLetter();
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(key)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		MemberModel mModel = mMembers.get(position);
		// Common-use members get one shared label, so they form their own group ahead of the
		// letter groups.
		if (mModel.isOften()) {
			holder.section.setText(R.string.common_use);
		} else {
			holder.section.setText(mModel.getFristLetter());
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String key = mMembers.get(position).getLetter();
		return mMembers.get(position).isOften() ? -1 : TextUtils.isEmpty(key) ? 0 : key.charAt(0);
	}

	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}

	public class ViewHolder {
		ImageView img;
		TextView name;
		View actionRoot;
		ImageView checkImg;
	}

	public static interface OnItemActionListener {
		public void onActionCheck(MemberModel model, boolean check);
	}

}
