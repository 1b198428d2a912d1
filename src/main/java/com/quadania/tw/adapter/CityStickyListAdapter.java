/*
 * Backs an alphabetical city list that has both sticky letter headers and a fast-scroll section
 * index. A city's letter, upper-cased and cut to its first character, decides both its header and
 * its section. setSections builds mIndexer, which maps each letter to its first row, and it must
 * run whenever the list changes; updateData runs it before notifying. The scroller is given the
 * fixed alphabet passed to the constructor, and getPositionForSection maps entries of that
 * alphabet to rows through mIndexer.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quadania.component.city.model.CityModel;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CityStickyListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	private final Context mContext;
	private final String mUserId;
	/**
	 * Caller-supplied alphabet; its order defines the section indexes used by the scroller.
	 */
	private final String[] mSection;

	private List<CityModel> mMembers;
	private HashMap<String, Integer> mIndexer;
	private String[] sections;

	public CityStickyListAdapter(Context context, List<CityModel> list,
			String mineId, String[] section) {
		mContext = context;
		mMembers = list;
		mSection = section;
		mUserId = mineId;
		// A null list skips indexing, so mIndexer stays null until updateData.
		if (null != mMembers)
			setSections();
	}

	/**
	 * Walks the list once and keeps only the first index for each letter, so each letter's rows
	 * are expected to be contiguous. Example: letters "anqing", "aomen", "beijing" give {"A":0,
	 * "B":2} and sections ["A", "B"]. Each letter must be non-empty, or substring throws.
	 */
	private void setSections() {
		mIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < mMembers.size(); i++) {
			String letter = mMembers.get(i).getLetter().toUpperCase()
					.substring(0, 1);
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
	 * The list is re-indexed before notifyDataSetChanged, so the scroller reads positions that
	 * match the new list.
	 */
	public void updateData(List<CityModel> data) {
		mMembers = data;
		setSections();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live map rather than a copy, and it is null while no list has been indexed.
	 */
	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	@Override
	public int getCount() {
		return null == mMembers ? 0 : mMembers.size();
	}

	@Override
	public CityModel getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityModel mModel = mMembers.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.list_item_city, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mModel.getName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Returns the caller's alphabet as it was given to the constructor.
		return mSection;
	}

	/**
	 * If the given section letter has no city, the start of the next section that has one is
	 * returned, or the last row when none follows.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (null != mIndexer) {
			// Example: with mSection ["A", "B", "C"] and mIndexer {"A":0, "C":5}, section 1 finds
			// no "B", moves on to "C" and returns 5.
			for (int i = sectionIndex; i < mSection.length; i++) {
				Integer position = mIndexer.get(mSection[i]);
				if (null != position)
					return position;
			}
		}
		// Reached when indexing never ran or no later letter has rows; an empty list gives 0
		// rather than -1.
		return Math.max(getCount() - 1, 0);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Compares the upper-cased first letter, as setSections does.
		String key = mMembers.get(position).getLetter().toUpperCase()
				.substring(0, 1);
		// Linear search of the alphabet. A letter that is not in the alphabet maps to section 0.
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(key))
				return i;
		}
		return 0;
	}

	public class ViewHolder {
		TextView name;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (null == convertView) {
			convertView = View.inflate(mContext,
					R.layout.list_item_view_header, null);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		// The guard skips positions past the end. Such a header keeps whatever text its recycled
		// view last showed.
		if (mMembers != null && mMembers.size() > position) {
			CityModel mModel = mMembers.get(position);
			String letter = mModel.getLetter();
			holder.section.setText(letter.toUpperCase().substring(0, 1));
		}
		return convertView;
	}

	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}

	/**
	 * The header id is the char code of the upper-cased first letter, so "a" and "A" share the
	 * header that shows "A". Empty or out-of-range rows share id 0.
	 */
	@Override
	public long getHeaderId(int position) {
		if (mMembers != null && mMembers.size() > position) {
			String letter = mMembers.get(position).getLetter();
			if (!TextUtils.isEmpty(letter)) {
				// Example: "beijing" starts with 'b', which upper-cases to 'B', so the header id
				// is 66.
				return Character.toUpperCase(letter.charAt(0));
			}
		}
		return 0;
	}

}
