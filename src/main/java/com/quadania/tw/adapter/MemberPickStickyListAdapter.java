/*
 * Shows members in a sticky-header list with a checkbox per row, and the checkbox is ticked when
 * the member's id is in the selection list. setSections maps each first letter to the index of its
 * first member. It runs at construction when the list is non-null, and again on updateData. The
 * SectionIndexer methods look up the caller-supplied section array in that map. Header grouping
 * uses the first character of getLetter, while header text comes from getFristLetter, and a
 * leading "*" is shown as the common-use label. Selection is rebuilt by setListSelect, which puts
 * the leader's id first when one is set.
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
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MemberPickStickyListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	/**
	 * The same list instance is returned by getListSelect, so a caller that edits it changes which
	 * rows are ticked the next time getView binds them.
	 */
	private final List<String> listSelect = new ArrayList<String>();
	
	private final Context mContext;
	private  HashMap<String, Integer> mIndexer;
	private  String[] sections;
	private  MemberModel mModel;
	private List<MemberModel> mDataList;
	/**
	 * The caller's section letters are returned by getSections and searched by the section mapping
	 * methods. They are kept apart from the letters derived from the data.
	 */
	private final  String[] mSection;
	private final DisplayImageOptions mOptions;
	
	private MemberModel mLeader;
	

	public List<String> getListSelect() {
		return listSelect;
	}

	/**
	 * Replaces the selection rather than merging into it. The leader's id goes in first when both
	 * the leader and its id are non-null, then every given id is added without removing
	 * duplicates. A null argument makes ArrayList.addAll throw.
	 */
	public void setListSelect(List<String> listSelect) {
		this.listSelect.clear();
		
		if(mLeader!=null){
			if(mLeader.getId()!=null){
				this.listSelect.add(mLeader.getId());
			}
		}
		
		
		this.listSelect.addAll(listSelect);
	}



	public MemberPickStickyListAdapter(final Context context, List<MemberModel> list, String[] section ) {
		mContext = context;
		mDataList = list;
		mSection = section;
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon2) 
				.showImageForEmptyUri(R.drawable.default_member_icon2) 
				.resetViewBeforeLoading(true)  
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.build();
		if(mDataList!=null){
			setSections();
		}
		
	}
	
	/**
	 * Keeps only the first index seen for each letter. For example, first letters A, A, B give
	 * {A:0, B:2}. The sorted key list is then copied into sections.
	 */
	private void setSections(){
		mIndexer = new HashMap<String, Integer>();

		for (int i = 0; i < mDataList.size(); i++) {
			 String name = mDataList.get(i).getFristLetter();
			if (!mIndexer.containsKey(name))
				mIndexer.put(name, i);

		}
		 Set<String> sectionLetters = mIndexer.keySet();

		 ArrayList<String> sectionList = new ArrayList<String>(
				 sectionLetters);

		 Collections.sort(sectionList);

		 sections = new String[sectionList.size()];

		sectionList.toArray(sections);
	}
	
	/**
	 * The new list must be non-null, because setSections reads its size before the list is
	 * redrawn.
	 */
	public void updateData( List<MemberModel> mDataList){
		this.mDataList = mDataList;
		setSections();
		notifyDataSetChanged();
	}
	
	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	@Override
	public int getCount() {
		return mDataList==null?0:mDataList.size();
	}

	@Override
	public MemberModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stores the row being bound in the shared field, so it always holds the most recently
		// bound row.
		mModel = mDataList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_sticky_item_pick, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.section = (TextView) convertView
					.findViewById(R.id.section);
			holder.sectionRoot = convertView
					.findViewById(R.id.section_root);
			
			holder.pick = (CheckBox) convertView.findViewById(R.id.pick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener below swaps the loaded bitmap for ImageUtils' small drawable. Until then
		// the default icon from mOptions is shown.
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		
		holder.name.setText(mModel.getShowName());
		
		
		String itemId = mModel.getId();
		// Matching uses the ids' equals, so the tick reflects listSelect at bind time only.
		if(listSelect.contains(itemId)){
			holder.pick.setChecked(true);
		}else{
			holder.pick.setChecked(false);
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns -1 when no member has that letter. An index outside mSection throws.
		String letter = mSection[sectionIndex];
		Integer position = mIndexer.get(letter);
		return position == null ? -1 : position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Linear search over mSection. It falls back to section 0 when the row's first letter is
		// not listed.
		String letter = mDataList.get(position).getFristLetter();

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
			convertView = View.inflate(mContext,
					R.layout.list_item_view_header, null);
			holder = new ViewHeaderHolder();

			holder.sectionRoot = convertView
					.findViewById(R.id.section_root);
			holder.section = (TextView) convertView
					.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		
		
		MemberModel mModel = mDataList.get(position);
		if(!TextUtils.isEmpty(mModel.getFristLetter())){
			// Only the first character is checked, so any first letter starting with '*' shows the
			// common-use string instead of the letter.
			if(mModel.getFristLetter().charAt(0)=="*".charAt(0)){
				holder.section.setText(R.string.common_use);
			}else{
				holder.section.setText(mModel.getFristLetter());
			}
			
			holder.section.setVisibility(View.VISIBLE);
		}else{
			holder.section.setVisibility(View.GONE);
		}
		

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows share a header when their getLetter starts with the same character. For example,
		// "B" gives id 66, and an empty or null letter gives 0.
		String letter = mDataList.get(position).getLetter();
		if(TextUtils.isEmpty(letter)){
			return 0;
		}else{
			return letter.charAt(0);
		}
		
	}

	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}

	public class ViewHolder {
		ImageView img;
		TextView name;
		TextView section;
		View sectionRoot;
		CheckBox pick;
	}
	
	
	/**
	 * Only completion is handled. Start, failure and cancel leave whatever the display options put
	 * in the view.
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
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
