/*
 * Drives an alphabetical member list with sticky letter headers, a letter index bar and per-row
 * action controls. Rows show online state, avatar, name and a department/job line, and the action
 * area shows an edit button, a checkbox or nothing according to mActionState, which starts as
 * edit. setCheck, check, checkAll and checkNone all change one shared id set, pass that same set
 * to the listener and refresh. setSections records the first position of each first letter so
 * getPositionForSection can jump there, while the index letters themselves come from the array
 * given to the constructor.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.quadania.tw.model.OrgMemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComOrgMemberStickyListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	public interface OnItemActionListener {
		public void onActionEdit(int position);

		public void onActionCheck(Set<String> set);
	}

	public final static int ACTION_STATE_EDIT = 0;
	public final static int ACTION_STATE_CHECK = 1;
	public final static int ACTION_STATE_NONE = -1;

	private String mCompanyId;
	private final Context mContext;
	private List<OrgMemberModel> mMembers;
	private final DisplayImageOptions mOptions;
	/**
	 * Ids of checked members; the same instance goes to listeners and out of getCheckedSet, so
	 * outside changes show on the next refresh.
	 */
	private final Set<String> mCheckSet;
	private int mActionState;
	/**
	 * Letters for the index bar, supplied by the caller and returned as-is by getSections; their
	 * positions are looked up in mIndexer.
	 */
	private final String[] mSection;
	private HashMap<String, Integer> mIndexer;
	private String[] sections;
	private OnItemActionListener onItemActionListener;
	private boolean hasEditRight;

	public boolean isHasEditRight() {
		return hasEditRight;
	}

	/**
	 * Does not refresh; the edit button follows the new value only when rows are next bound.
	 */
	public void setHasEditRight(boolean hasEditRight) {
		this.hasEditRight = hasEditRight;
	}

	public ComOrgMemberStickyListAdapter(Context context, String companyId,
			List<OrgMemberModel> members, String[] section) {
		mContext = context;
		mCompanyId = companyId;
		mMembers = members;
		mSection = section;
		mCheckSet = new HashSet<String>();
		mActionState = ACTION_STATE_EDIT;

		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo) //
				.showImageForEmptyUri(R.drawable.default_logo) //
				.resetViewBeforeLoading(true)//
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.build();
		if (mMembers != null) {
			setSections();
		}
	}

	/**
	 * Keeps the first index of each letter, so letters A, A, B, C, C give A→0, B→2, C→3; these are
	 * section starts only when members with the same letter sit together.
	 */
	private void setSections() {
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String letter = mMembers.get(i).getFristLetter();
			if (!mIndexer.containsKey(letter)) {
				mIndexer.put(letter, i);
			}
		}
		Set<String> sectionLetters = mIndexer.keySet();

		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	/**
	 * Rebinding every row lets ViewHolder.setState apply the new mode to all visible action areas.
	 */
	public void setActionState(int state) {
		mActionState = state;
		notifyDataSetChanged();
	}

	public void updateData(List<OrgMemberModel> data) {
		mMembers = data;
		setSections();
		notifyDataSetChanged();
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

	public void setOnItemActionListener(
			OnItemActionListener onItemActionListener) {
		this.onItemActionListener = onItemActionListener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCheck(String id, boolean checked) {
		if (checked) {
			mCheckSet.add(id);
		} else {
			mCheckSet.remove(id);
		}
		if (onItemActionListener != null) {
			onItemActionListener.onActionCheck(mCheckSet);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles membership, unlike setCheck which forces the given state; both notify the listener
	 * before refreshing.
	 */
	public void check(String id) {
		if (mCheckSet.contains(id)) {
			mCheckSet.remove(id);
		} else {
			mCheckSet.add(id);
		}
		if (onItemActionListener != null) {
			onItemActionListener.onActionCheck(mCheckSet);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the ids of the members now listed to whatever is already checked, so ids checked
	 * earlier but no longer listed stay in the set.
	 */
	public void checkAll() {
		for (MemberModel m : mMembers) {
			mCheckSet.add(m.getId());
		}
		if (onItemActionListener != null) {
			onItemActionListener.onActionCheck(mCheckSet);
		}
		notifyDataSetChanged();
	}

	public void checkNone() {
		mCheckSet.clear();
		if (onItemActionListener != null) {
			onItemActionListener.onActionCheck(mCheckSet);
		}
		notifyDataSetChanged();
	}

	public Set<String> getCheckedSet() {
		return mCheckSet;
	}

	public class ViewHolder {
		ImageView state;
		ImageView img;
		TextView name;
		TextView department;
		CheckBox check;
		View actionRoot;
		View edit;

		/**
		 * Hides every action view first so a recycled row keeps no controls from another mode;
		 * edit mode without edit right leaves the row with no action area.
		 */
		public void setState(int state) {
			check.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			actionRoot.setVisibility(View.GONE);
			switch (state) {
			case ACTION_STATE_NONE:
				actionRoot.setVisibility(View.GONE);
				break;
			case ACTION_STATE_EDIT:
				if (hasEditRight) {
					actionRoot.setVisibility(View.VISIBLE);
					edit.setVisibility(View.VISIBLE);
				}
				break;
			case ACTION_STATE_CHECK:
				actionRoot.setVisibility(View.VISIBLE);
				check.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		MemberModel mModel = mMembers.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_com_org_member, null);
			viewHolder = new ViewHolder();
			viewHolder.state = (ImageView) convertView
					.findViewById(R.id.state);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.department = (TextView) convertView
					.findViewById(R.id.department);
			
			viewHolder.actionRoot = convertView
					.findViewById(R.id.action_root);

			viewHolder.check = (CheckBox) convertView
					.findViewById(R.id.check);
			viewHolder.edit = convertView
					.findViewById(R.id.edit);

			// The position comes from the tag written on every bind; edit mode passes it to
			// onActionEdit, check mode toggles that member's id, and other modes do nothing.
			viewHolder.actionRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();

					switch (mActionState) {
					case ACTION_STATE_EDIT:
						if (onItemActionListener != null) {
							onItemActionListener.onActionEdit(position);
						}
						break;
					case ACTION_STATE_CHECK:
						check(getItem(position).getId());
						break;
					default:
						break;
					}

				}
			});
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		String state = mModel.getState();
		// State "1" shows the online icon and "0" the offline icon; any other value, null
		// included, hides the icon with INVISIBLE, which keeps its space.
		if("1".equals(state)){
			viewHolder.state.setVisibility(View.VISIBLE);
			viewHolder.state.setImageResource(R.drawable.ic_state_online);
		}else if("0".equals(state)){
			viewHolder.state.setVisibility(View.VISIBLE);
			viewHolder.state.setImageResource(R.drawable.ic_state_offline);
		}
		else if("-1".equals(state)){
			viewHolder.state.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.state.setVisibility(View.INVISIBLE);
		}
		
		
		viewHolder.setState(mActionState);
		String id = mModel.getId();
		// Checked state is rebuilt from mCheckSet on every bind, so a recycled row never carries
		// another member's tick.
		viewHolder.check.setChecked(mCheckSet.contains(id));

		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(),
				viewHolder.img, mOptions, imageLoadListener);
		viewHolder.name.setText(mModel.getName());
		
		String departJob = mModel.getDepartment();
		String job = mModel.getJobTitle();
		// With an empty department the job title is shown alone; otherwise the two are joined by a
		// space, so "Sales" and "Manager" give "Sales Manager", and "Sales" with no job gives
		// "Sales ".
		if(TextUtils.isEmpty(departJob)){
			departJob = job;
		}else{
			departJob = (!TextUtils.isEmpty(departJob) ? departJob + " " : "") + (!TextUtils.isEmpty(job) ? job : "");
		}
		viewHolder.department
				.setText(departJob);

		viewHolder.img.setTag(position);
		viewHolder.actionRoot.setTag(position);
		return convertView;
	}

	/**
	 * Converts each loaded avatar through ImageUtils.getTWSmallDrawable; with
	 * resetViewBeforeLoading(true) in mOptions, a recycled row is cleared before its new image
	 * loads.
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

	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		String letter = mSection[sectionIndex];
		// A section letter with no member, or no index at all, falls back to the first position.
		Integer position = mIndexer == null ? null : mIndexer.get(letter);
		return position == null ? 0 : position;
	}

	@Override
	public int getSectionForPosition(int position) {

		// Linear search of mSection for the member's first letter; a letter not in the array maps
		// to section 0.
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
		ViewHeaderHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_view_header, null);
			viewHolder = new ViewHeaderHolder();
			viewHolder.sectionRoot = convertView
					.findViewById(R.id.section_root);
			viewHolder.section = (TextView) convertView
					.findViewById(R.id.section);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHeaderHolder) convertView.getTag();
		}
		// The header text uses getFristLetter, while grouping in getHeaderId uses the first
		// character of getLetter.
		MemberModel mModel = mMembers.get(position);
		viewHolder.section.setText(mModel.getFristLetter());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String letter = mMembers.get(position).getLetter();
		return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
	}
}
