/*
 * Shows members in a sticky-header list with avatar, full name and a department/job line, grouped
 * by first letter. setSections builds a map from each first letter to its first member's index, at
 * construction when the list is non-null and again on updateData. getPositionForSection searches
 * the caller's section array in that map and moves forward to the next letter that has members.
 * setOnlyShowName hides the department line on rows bound after the call.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MemberStickyListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	private final Context mContext;
	private  HashMap<String, Integer> mIndexer;
	private  String[] sections;
	private List<MemberModel> mMembers;
	/**
	 * Externally supplied section letters, used by getSections and the position and section
	 * lookups.
	 */
	private final  String[] mSection;
	private final String mUserId;
	
	private final DisplayImageOptions mOptions;
	private boolean isOnlyShowName;
	


	public MemberStickyListAdapter(final Context context, List<MemberModel> members,String userId, String[] section ) {
		mContext = context;
		mMembers = members;
		mSection = section;
		mUserId = userId;
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_member_icon2) 
				.showImageForEmptyUri(R.drawable.default_member_icon2) 
				.resetViewBeforeLoading(true)  
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.build();
		
		if(mMembers!=null){
			setSections();
		}
		
	}
	
	private void setSections(){
		mIndexer = new HashMap<String, Integer>();

		// The containsKey check keeps the first index per letter. For example, letters A, B, B
		// give {A:0, B:1}.
		for (int i = 0; i < mMembers.size(); i++) {
			String name = mMembers.get(i).getFristLetter();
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
	
	public void setOnlyShowName(boolean isShow){
		this.isOnlyShowName = isShow;
	}
	
	/**
	 * The list must be non-null, because setSections iterates it.
	 */
	public void updateData( List<MemberModel> mMembers){
		this.mMembers = mMembers;
		setSections();
		notifyDataSetChanged();
	}
	
	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	@Override
	public int getCount() {
		return mMembers==null?0:mMembers.size();
	}

	@Override
	public MemberModel getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MemberModel mModel = mMembers.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_member, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.department = (TextView) convertView.findViewById(R.id.department);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		
		holder.name.setText(mModel.getFullName());
		
		// The visibility is reapplied on every bind, so a recycled row picks up the current flag.
		if(isOnlyShowName){
			holder.department.setVisibility(View.GONE);
		}else{
			holder.department.setVisibility(View.VISIBLE);
		}
		
		
		String work = mModel.getDepartment();
		String jobTitle = mModel.getJobTitle();
		String departAndJob = "";
		// With an empty department the line is just the job title. With "Sales" and "Lead" it
		// becomes "Sales Lead". With "Sales" and no title it becomes "Sales " with a trailing
		// space.
		if(TextUtils.isEmpty(work)){
			departAndJob = jobTitle;
		}else{
			
			if(!TextUtils.isEmpty(work)){
				departAndJob += work +" ";
			}
			
			
			if(!TextUtils.isEmpty(jobTitle)){
				departAndJob += jobTitle;
			}
		}
		holder.department.setText(departAndJob);

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSection;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans forward from the requested section to the first letter that has members. For
		// example, with sections A, B, C and no B members, index 1 returns C's first position. If
		// no letter from there on matches, it returns the last row, or 0 when the list is empty.
		for (int i = sectionIndex; i < mSection.length; i++) {
			Integer position = mIndexer.get(mSection[i]);
			if (position != null) {
				return position;
			}
		}
		return Math.max(getCount() - 1, 0);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns section 0 when the row's letter is not in mSection.
		String letter = mMembers.get(position).getFristLetter();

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
		
		
		MemberModel mModel = mMembers.get(position);
		// Header text is the raw first letter, with no special case for '*'.
		holder.section.setText(mModel.getFristLetter());

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The grouping key is the char code of getLetter's first character. Empty or null gives 0,
		// so all such rows share one header.
		String letter = mMembers.get(position).getLetter();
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
		TextView department;
	}
	
	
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
