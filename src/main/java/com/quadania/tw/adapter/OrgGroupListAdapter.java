/*
 * Binds a list of organisation groups to rows showing name, member count and description, and also
 * serves as the sticky-header and section-index source for the same list. A letter index, mapping
 * each first letter to the first row that carries it, is built from the data in the constructor
 * and rebuilt on every updateData call. The section and header callbacks read that index together
 * with the caller's letter array. The data list is held by reference, so the row, header and
 * section callbacks all see whatever list was last passed in.
 */
package com.quadania.tw.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.OrgGroupModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class OrgGroupListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private final BaseActionBarActivity mContext;
	private List<OrgGroupModel> mDataList;
	private OrgGroupModel mModel;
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
	private final LayoutInflater mInflater;
	/**
	 * First letter to the position of the first row with that letter; stays null until a non-null
	 * list has been passed in.
	 */
	private HashMap<String, Integer> mIndexer;
	/**
	 * Ordered letter array from the caller; section numbers used by the fast-scroll callbacks are
	 * indexes into this array, not into the letters found in the data.
	 */
	private final String[] mSection;
	private String[] sections;
	private final String mUserId;
	private final DisplayImageOptions mOptions;
	private ListView listView;

	public OrgGroupListAdapter(final BaseActionBarActivity context, final List<OrgGroupModel> dataList, final String[] section) {

		mContext = context;
		mDataList = dataList;
		mInflater = LayoutInflater.from(context);
		mUserId = context.getUserId_2();
		mSection = section;
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_friend_group).showImageForEmptyUri(R.drawable.ic_friend_group)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
		// With a null list the index is not built and getCount reports 0 rows.
		if (mDataList != null) {
			setSections();
		}
	}

	private void setSections() {
		// Only the first occurrence of each letter is stored, so rows must already be grouped by
		// letter. For example, letters A, A, B, D give A→0, B→2, D→3.
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mDataList.size(); i++) {
			String letter = mDataList.get(i).getDisplayNameFirstLetter();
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

	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	public void updateData(final List<OrgGroupModel> data) {
		this.mDataList = data;
		if (mDataList != null) {
			// The index is rebuilt before notifying so the section callbacks answer for the new
			// rows.
			setSections();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public OrgGroupModel getItem(final int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		mModel = mDataList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_org_group, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);
			holder.orgDesc = (TextView) convertView.findViewById(R.id.org_desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mModel.getName());
		int memberCnt = mModel.getMemberCount();
		// Shown in parentheses, e.g. a count of 12 becomes "(12)".
		holder.memberCount.setText("(" + memberCnt + ")");
		String desc = mModel.getDescript();
		holder.orgDesc.setText(desc);
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView orgDesc;
		public TextView memberCount;
	}

	/**
	 * If the letter in mSection has no row in the data, the next later letter that has one is
	 * used, and failing that the last row.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Example: mSection {A, B, C} with index A→0, C→5. Section 1 (B) has no rows, so the loop
		// moves on to C and returns 5. Section 3 on 10 rows returns 9, and on 0 rows returns 0.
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
		// Linear search of mSection for the row's letter; a letter not in the array falls back to
		// section 0.
		String key = mDataList.get(position).getDisplayNameFirstLetter();
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(key)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_view_header, parent, false);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		// The header text is the first row's letter, matching the grouping used by getHeaderId.
		String currentLetter = mDataList.get(position).getDisplayNameFirstLetter();
		holder.section.setText(currentLetter);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the character code of the letter, e.g. "A" gives 65, so adjacent rows
		// with the same letter share one sticky header.
		return mDataList.get(position).getDisplayNameFirstLetter().charAt(0);
	}

	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}
}
