/*
 * Lists organisation members with presence state, avatar, name, department and job, and a check
 * mark, under sticky letter headers with a section index. Checked member ids live in one shared
 * set. check, setCheck, checkAll and checkNone change it, then pass that same live set to the
 * listener and refresh. Ids given through setExistIds are shown as already done. Toggling ignores
 * them, though checkAll still adds them. The letter index is rebuilt from the member list in the
 * constructor and in updateData.
 */
package com.quadania.tw.adapter;

import android.content.Context;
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
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrgMemberStickyListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private final Context mContext;
	private List<MemberModel> mMembers;
	private final DisplayImageOptions mOptions;

	/**
	 * First letter to the first row position with that letter; null until a non-null list has been
	 * given.
	 */
	private HashMap<String, Integer> mIndexer;

	private final String[] mSection;
	private String[] sections;
	/**
	 * Ids of checked members. The same instance goes to the listener and is returned by
	 * getCheckedSet, so outside code sees and can change live state.
	 */
	private final Set<String> mCheckSet;
	/**
	 * Ids that cannot be toggled; setExistIds only ever adds to this set.
	 */
	private Set<String> mExistIdSet;
	// 为false时，点击勾选区域可切换单行勾选状态
	private boolean mSelectMode;

	/**
	 * Merges the parsed ids into the existing set without clearing it. The list is refreshed only
	 * when parsing yields a non-null set.
	 */
	public void setExistIds(String ids) {
		Set<String> set = StringUtils.getSetFromIds(ids);
		if (set != null) {
			mExistIdSet.addAll(set);
			notifyDataSetChanged();
		}
	}

	/**
	 * Only affects rows inflated after the call, because the click listener is attached when a row
	 * is created, not on each bind.
	 */
	public void setSelectMode(boolean selectMode) {
		this.mSelectMode = selectMode;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {

		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

		}

		@Override
		public void onLoadingComplete(String arg0, View view, Bitmap bitmap) {
			ImageView imgView = (ImageView) view;
			imgView.setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {

		}
	};

	public OrgMemberStickyListAdapter(final Context context, final List<MemberModel> list, final String[] section) {
		this.mContext = context;
		this.mMembers = list;
		this.mSection = section;
		mCheckSet = new HashSet<String>();
		mExistIdSet = new HashSet<String>();
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		if (mMembers != null) {
			setSections();
		}
	}

	private void setSections() {
		// Records only the first row for each letter, e.g. letters A, A, C give A→0, C→2.
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String letter = mMembers.get(i).getFristLetter();
			if (!mIndexer.containsKey(letter)) {
				mIndexer.put(letter, Integer.valueOf(i));
			}
		}
		Set<String> sectionLetters = mIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Earlier checks survive because the checked set is not cleared. With checkAll true the data
	 * must be non-null, since checkAll iterates it and does its own refresh.
	 */
	public void updateData(final List<MemberModel> data, boolean checkAll) {
		this.mMembers = data;
		if (mMembers != null) {
			setSections();
		}
		// 勾选所有
		if (checkAll) {
			checkAll();
		} else {
			this.notifyDataSetChanged();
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
	public MemberModel getItem(final int position) {
		return mMembers.get(position);
	}

	public interface OnCheckSetChangeListener {
		public abstract void onCheckChange(Set<String> checkedIds);
	}

	private OnCheckSetChangeListener onCheckSetChangeListener;

	public OnCheckSetChangeListener getOnCheckSetChangeListener() {
		return onCheckSetChangeListener;
	}

	public void setOnCheckSetChangeListener(OnCheckSetChangeListener onCheckSetChangeListener) {
		this.onCheckSetChangeListener = onCheckSetChangeListener;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Sets a state rather than toggling it. Existing ids are ignored without a listener call or
	 * refresh.
	 */
	public void setCheck(String id, boolean isCheck) {
		if (mExistIdSet.contains(id)) {
			return;
		}
		if (isCheck) {
			mCheckSet.add(id);
		} else {
			mCheckSet.remove(id);
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Toggles the id: a checked id is removed, an unchecked one is added. Existing ids are
	 * skipped.
	 */
	public void check(String id) {
		if (mExistIdSet.contains(id)) {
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
		this.notifyDataSetChanged();
	}

	public void checkAll() {
		// Unlike check and setCheck, this adds every member id, including ones in the existing
		// set.
		for (MemberModel m : mMembers) {
			mCheckSet.add(m.getId());
		}
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		this.notifyDataSetChanged();
	}

	public void checkNone() {
		// Clears all checks, including ones for members no longer in the current data.
		mCheckSet.clear();
		if (onCheckSetChangeListener != null) {
			onCheckSetChangeListener.onCheckChange(mCheckSet);
		}
		this.notifyDataSetChanged();
	}

	public Set<String> getCheckedSet() {
		return mCheckSet;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		MemberModel mModel = mMembers.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_org_member, null);
			holder = new ViewHolder();
			holder.state = (ImageView) convertView.findViewById(R.id.state);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.department = (TextView) convertView.findViewById(R.id.department);
			holder.checkRoot = convertView.findViewById(R.id.check_root);
			holder.check = (ImageView) convertView.findViewById(R.id.checkImg);
			// 不是选择模式，才可以单选
			if (!mSelectMode) {
				// The row position comes from the tag set at the end of each bind, so a recycled
				// row toggles the member it currently shows.
				holder.checkRoot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						MemberModel m = mMembers.get(position);
						if (m != null) {
							check(m.getId());
						}
					}
				});
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String state = mModel.getState();
		// "1" shows the online icon and "0" the offline icon. Any other value, including null,
		// hides the icon.
		if ("1".equals(state)) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_state_online);
		} else if ("0".equals(state)) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_state_offline);
		} else if ("-1".equals(state)) {
			holder.state.setVisibility(View.INVISIBLE);
		} else {
			holder.state.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		holder.name.setText(mModel.getFullName());
		String departJob = mModel.getDepartment();
		String job = mModel.getJobTitle();
		// Department and job are joined with a space, e.g. "Sales" and "Manager" give "Sales
		// Manager". An empty department shows the job alone, and an empty job leaves "Sales " with
		// the trailing space.
		if (TextUtils.isEmpty(departJob)) {
			departJob = job;
		} else {
			if (!TextUtils.isEmpty(departJob)) {
				departJob += " ";
			}
			if (!TextUtils.isEmpty(job)) {
				departJob += job;
			}
		}
		holder.department.setText(departJob);
		// The existing-member mark takes precedence over the checked state.
		if (mExistIdSet.contains(mModel.getId())) {
			holder.check.setImageResource(R.drawable.done_false);
		} else {
			if (mCheckSet.contains(mModel.getId())) {
				holder.check.setImageResource(R.drawable.done_true);
			} else {
				holder.check.setImageResource(R.drawable.icon_uncheck);
			}
		}
		holder.img.setTag(Integer.valueOf(position));
		holder.checkRoot.setTag(Integer.valueOf(position));
		return convertView;
	}

	public class ViewHolder {
		public ImageView state;
		public ImageView img;
		public TextView name;
		public TextView department;
		public View checkRoot;
		public ImageView check;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	/**
	 * If the letter has no row in the current data, the first row of the next letter that has
	 * rows is used, or the last row when none follows.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Example: mSection {A, B, C} with index A→0, C→4. Section 1 skips the missing B and
		// returns 4. Past the last letter it returns the last row, or 0 when the list is empty.
		for (int i = section; i < mSection.length; i++) {
			Integer position = mIndexer.get(mSection[i]);
			if (position != null) {
				return position;
			}
		}
		return Math.max(getCount() - 1, 0);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the index of the row's letter in mSection, or 0 when the letter is absent.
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
		ViewHeaderHolder holder = null;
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
		holder.section.setText(mModel.getFristLetter());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Groups by getLetter while the header text uses getFristLetter. An empty or null letter
		// maps to id 0, so those rows share one header.
		String letter = mMembers.get(position).getLetter();
		return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
	}

	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}

}
