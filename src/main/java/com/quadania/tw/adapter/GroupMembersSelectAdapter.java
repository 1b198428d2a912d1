/*
 * Backs a sticky-header member picker. It sorts members into groups, and each row shows an avatar,
 * a name, a department/job line, an online-state icon and a check box. The constructor, updateData
 * and updateDataAndSort sort the list in place and then build mIndexer, which maps each first
 * letter to its first row for SectionIndexer lookups against the caller's section array. Row
 * clicks toggle ids in mCheckSet, which survives data updates and is read back through
 * getCheckedSet or getCheckedModel. getHeaderId gives each group one id, so the sort must keep
 * each group contiguous for its header to appear once.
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
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GroupMembersSelectAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	/**
	 * Collections.sort works on this list in place, so the caller's list is reordered as well.
	 */
	private List<MemberModel> mMembers;
	/**
	 * Section letters supplied by the caller; getSections returns this array and both position
	 * lookups index into it.
	 */
	private final String[] mSection;
	private final Context mContext;
	/**
	 * Ids of checked members; updateData does not clear it, so checks persist when the list is
	 * replaced.
	 */
	private final Set<String> mCheckSet;
	private HashMap<String, Integer> mIndexer;
	private final String mUserId;
	private GroupModel mGroupModel;
	/**
	 * Online states keyed by member id; optString yields an empty string for an absent id, which
	 * getView renders as a hidden state icon.
	 */
	private JSONObject mUserStateMap;
	private final DisplayImageOptions mOptions;

	private String[] sections;

	private OnAtAllListener onAtAllListener;

	public GroupMembersSelectAdapter(Context context, List<MemberModel> objects, String mUserId, GroupModel mGroupModel,
			String[] section) {
		super();
		mContext = context;
		this.mMembers = objects;
		this.mSection = section;
		this.mGroupModel = mGroupModel;
		this.mUserId = mUserId;
		mCheckSet = new HashSet<String>();
		mUserStateMap = new JSONObject();
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon2).//
				showImageForEmptyUri(R.drawable.default_member_icon2).resetViewBeforeLoading(false).//
				cacheInMemory(true).//
				cacheOnDisk(true).//
				build();
		// A null list skips sorting and indexing, so getCount reports zero and mIndexer stays null
		// until a non-null list arrives.
		if (objects != null) {
			sort();
			setSections();
		}
	}

	/**
	 * Maps each first letter to the index of its first member, so this must run after sorting or
	 * the indexes point at the wrong rows. The constructor and updateData call it after sort(),
	 * so the index reflects the sorted order.
	 */
	private void setSections() {
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String letter = mMembers.get(i).getFristLetter();
			// The first occurrence wins, so if sorted rows 3 to 5 all start with "B", B maps to 3.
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

	public interface OnAtAllListener {
		void onAtAll();
	}

	public void updateData(List<MemberModel> objects, GroupModel groupModel) {
		this.mMembers = objects;
		this.mGroupModel = groupModel;
		if (objects != null) {
			sort();
			setSections();
		}
		// Runs for a null list too, so the list view empties.
		notifyDataSetChanged();
	}

	public void updateUserStateMap(JSONObject userStateMap) {
		this.mUserStateMap = userStateMap;
		notifyDataSetChanged();
	}

	/**
	 * Sorts before rebuilding the section index, so like updateData the index matches the final
	 * order. It does not call notifyDataSetChanged itself; sort() does so only when the list is
	 * non-null.
	 */
	public void updateDataAndSort(List<MemberModel> newList, GroupModel groupModel) {
		this.mMembers = newList;
		this.mGroupModel = groupModel;
		sort();
		if (newList != null) {
			setSections();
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Orders rows as the "-9995" row, then members marked often, then the group creator, then
	 * admins, then everyone else. Admins and the rest are ordered by MemberModel.compareTo, and
	 * two often members compare equal, so the stable Collections.sort keeps their existing order.
	 * For example, [admin A, plain B, creator C] becomes [C, A, B].
	 */
	public void sort() {
		if (mMembers != null) {
			Collections.sort(mMembers, new Comparator<MemberModel>() {
				@Override
				public int compare(MemberModel lhs, MemberModel rhs) {
					int result = -1;
					if (lhs.getId().equals("-9995")) {
						result = -1;
					} else if (rhs.getId().equals("-9995")) {
						result = 1;
					} else {
						if (lhs.isOften() && rhs.isOften()) {
							result = 0;
						} else if (lhs.isOften() && !rhs.isOften()) {
							result = -1;
						} else if (!lhs.isOften() && rhs.isOften()) {
							result = 1;
						} else if (lhs.getId().equals(mGroupModel.getCreatorId())) {
							result = -1;
							// The creator's letter is changed on the model itself during
							// comparison, on either side.
							lhs.setLetter("↑");
						} else if (rhs.getId().equals(mGroupModel.getCreatorId())) {
							rhs.setLetter("↑");
							result = 1;
						} else if (StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers())
								&& StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers())) {
							result = lhs.compareTo(rhs);
						} else if (StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers())
								&& !StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers())) {
							result = -1;
						} else if (!StringUtils.containInIds(lhs.getId(), mGroupModel.getAdminMembers())
								&& StringUtils.containInIds(rhs.getId(), mGroupModel.getAdminMembers())) {
							result = 1;
						} else {
							result = lhs.compareTo(rhs);
						}
					}
					return result;
				}
			});
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Looked up before the recycle branch because the tags and every field bound below depend
		// on the current position.
		MemberModel mModel = mMembers.get(position);

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_group_select_member, null);
			holder = new ViewHolder();
			holder.state = (ImageView) convertView.findViewById(R.id.state);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.department = (TextView) convertView.findViewById(R.id.department);
			holder.checkRoot = convertView.findViewById(R.id.check_root);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.root = convertView.findViewById(R.id.root);
			holder.twoRoot = convertView.findViewById(R.id.two_root);
			holder.oneRoot = convertView.findViewById(R.id.one_root);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);

			// The listener is attached once per inflated view, so it reads the check box and
			// member id from tags set on every bind rather than capturing them.
			holder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v.getTag(R.id.check);
					String id = (String) v.getTag(R.id.check_root);
					boolean isChecked;

					if (!cb.isChecked()) {
						isChecked = true;
					} else {
						isChecked = false;

					}

					cb.setChecked(isChecked);

					// mCheckSet, not the check box, is the state that outlives recycling; the
					// notifyDataSetChanged below redraws rows from it.
					setCheck(id, isChecked);

					// Only the "-9995" row notifies onAtAllListener; its check area is hidden, but
					// clicking the row still toggles its id in mCheckSet.
					if ("-9995".equals(id)) {
						if (onAtAllListener != null) {
							onAtAllListener.onAtAll();
						}
					}

					notifyDataSetChanged();
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebinding these tags on every call keeps a recycled row's click handler pointing at the
		// current member.
		holder.root.setTag(R.id.check, holder.check);
		holder.root.setTag(R.id.check_root, mModel.getId());

		//单聊的用户状态，1在线，0离线，-1未登录
		String online_state = mUserStateMap.optString(mModel.getId());
		// Both "1" and "3" show the online icon and "0" shows the offline icon; "-1", an empty
		// string or any other value hides the icon but keeps its space.
		if ("1".equals(online_state)) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_state_online);
		} else if ("0".equals(online_state)) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_state_offline);
		} else if ("-1".equals(online_state)) {
			holder.state.setVisibility(View.INVISIBLE);
		} else if ("3".equals(online_state)) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setImageResource(R.drawable.ic_state_online);
		} else {
			holder.state.setVisibility(View.INVISIBLE);
		}

		if ("-9995".equals(mModel.getId())) {
			// Cancels any pending avatar load for this recycled ImageView so it cannot overwrite
			// the fixed icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
			holder.img.setImageResource(R.drawable.ic_group_at_all);
			holder.twoRoot.setVisibility(View.GONE);
			holder.oneRoot.setVisibility(View.VISIBLE);
			holder.name2.setText(mModel.getName());
			holder.checkRoot.setVisibility(View.GONE);
		} else {
			// Other rows load the thumbnail asynchronously; imageLoadListener replaces the bitmap
			// when it arrives.
			ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
			holder.twoRoot.setVisibility(View.VISIBLE);
			holder.oneRoot.setVisibility(View.GONE);
			holder.name.setText(mModel.getFullName());
			holder.checkRoot.setVisibility(View.VISIBLE);
		}

		String departJob;
		String department = mModel.getDepartment();
		String job = mModel.getJobTitle();

		// Builds "department job". "Sales" and "Manager" give "Sales Manager", "Sales" with an
		// empty job gives "Sales " with a trailing space, and an empty department gives the job
		// alone.
		if (TextUtils.isEmpty(department)) {
			departJob = job;
		} else {
			if (!TextUtils.isEmpty(department)) {
				departJob = department + " ";
			} else {
				departJob = department;
			}

			if (!TextUtils.isEmpty(job)) {
				departJob = departJob + job;
			}

		}
		holder.department.setText(departJob);
		// Taken from mCheckSet on every bind, because a recycled check box still holds the
		// previous row's state.
		holder.check.setChecked(mCheckSet.contains(mModel.getId()));
		holder.img.setTag(position);
		return convertView;
	}

	public class ViewHolder {
		ImageView img, state;
		TextView name;
		TextView department;
		CheckBox check;
		View checkRoot, root, twoRoot, oneRoot;
		TextView name2;
	}

	public OnAtAllListener getOnAtAllListener() {
		return onAtAllListener;
	}

	public void setOnAtAllListener(OnAtAllListener onAtAllListener) {
		this.onAtAllListener = onAtAllListener;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the first row whose first letter matches the section, or -1 when no member has
		// that letter; it needs mIndexer to have been built.
		String letter = mSection[sectionIndex];
		Integer position = mIndexer.get(letter);
		return position == null ? -1 : position;

	}

	@Override
	public int getSectionForPosition(int posirion) {
		String letter = mMembers.get(posirion).getFristLetter();
		// Linear scan over the caller's sections; a letter not among them falls back to section 0.
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(letter)) {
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

		// 设置标签

		holder.sectionRoot.setVisibility(View.VISIBLE);
		holder.section.setVisibility(View.VISIBLE);

		// Often is checked before creator and admin, so a creator who is also often gets the often
		// label.
		if (mModel.isOften()) {
			holder.section.setText("常用");
		} else if (mModel.getId().equals(mGroupModel.getCreatorId())) {
			holder.section.setText("创建人");
		} else if (StringUtils.containInIds(mModel.getId(), mGroupModel.getAdminMembers())) {
			holder.section.setText("管理员");
		} else if ("-9995".equals(mModel.getId())) {
			// Reached only when the "-9995" row is not often, creator or admin; the header is then
			// hidden entirely.
			holder.sectionRoot.setVisibility(View.GONE);
			holder.section.setVisibility(View.GONE);
		} else {
			String currentLetter = mModel.getFristLetter();
			holder.section.setText(currentLetter);
		}
		return convertView;
	}

	/* 索引 */
	@Override
	public long getHeaderId(int position) {
		MemberModel model = getItem(position);
		long result = 0;

		// Groups get fixed ids: -3 for the "-9995" row, -2 for often, -1 for the creator and 0 for
		// admins. Other rows use the char code of their letter, so "B" gives 66, and an empty
		// letter gives 0.
		if (model.getId().equals("-9995")) {
			result = -3;
		} else if (model.isOften()) {
			result = -2;
		} else if (model.getId().equals(mGroupModel.getCreatorId())) {
			result = -1;
		} else if (StringUtils.containInIds(model.getId(), mGroupModel.getAdminMembers())) {
			result = 0;
		} else {
			String letter = mMembers.get(position).getLetter();
			if (TextUtils.isEmpty(letter)) {
				result = 0;
			} else {
				result = letter.charAt(0);
			}

		}
		return result;
	}

	public class ViewHeaderHolder {
		View sectionRoot;
		TextView section;
	}

	/**
	 * Sets the state explicitly; unlike a row click, it neither fires onAtAll nor refreshes the
	 * list.
	 */
	public void setCheck(String id, boolean isCheck) {
		if (isCheck) {
			mCheckSet.add(id);
		} else {
			mCheckSet.remove(id);
		}
	}

	/**
	 * Toggles membership without refreshing; callers call notifyDataSetChanged to see the change.
	 */
	public void check(String id) {
		if (mCheckSet.contains(id)) {
			mCheckSet.remove(id);
		} else {
			mCheckSet.add(id);
		}
	}

	/**
	 * Returns the live set, so changes made by the caller alter which rows show as checked.
	 */
	public Set<String> getCheckedSet() {
		return mCheckSet;
	}

	/**
	 * Returns checked members found in the current list, in HashSet iteration order rather than
	 * list order. Ids missing from the list and empty ids are skipped, and the cost is checked ids
	 * times members.
	 */
	public List<MemberModel> getCheckedModel() {
		List<MemberModel> list = new ArrayList<MemberModel>();
		if (mCheckSet != null && mCheckSet.size() > 0) {
			Iterator<String> iterator = mCheckSet.iterator();
			while (iterator.hasNext()) {
				String id = iterator.next();
				for (MemberModel memberModel : mMembers) {
					if (!TextUtils.isEmpty(id)) {
						if (id.equals(memberModel.getId())) {
							list.add(memberModel);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Only completion is handled: the loaded bitmap is replaced by the drawable from
	 * ImageUtils.getTWSmallDrawable, and the other callbacks leave the placeholders from mOptions.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
