/*
 * Shows a pickable member list with an alphabetic section index for fast scrolling, marking the
 * member whose id equals leaderId as checked. mIndexer maps each first letter to the first
 * position where it occurs. The constructor builds the map and updateData rebuilds it.
 * getPositionForSection and getSectionForPosition translate between indexes into the section array
 * and row positions. These lookups mark section starts when the data is grouped by first letter.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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
import com.quadania.tw.R;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 领导列表
 */
public class LeaderListAdapter extends BaseAdapter implements SectionIndexer{

	private final LayoutInflater mInflater;
	private final Context mContext;
	private List<MemberModel> mDataList;
	/**
	 * Holds the item of the row currently being bound; every getView call overwrites it.
	 */
	private MemberModel mModel;
	/**
	 * Id of the checked member; getView compares each row's id against it.
	 */
	private String leaderId = "";
	private final String[] mSection; // 分区标识
	private final HashMap<String, Integer> mIndexer; // 自动匹配分区
	private final DisplayImageOptions mOptions;
	
	/**
	 * The first-letter index is built from the initial data and rebuilt by updateData.
	 */
	public LeaderListAdapter(Context context, List<MemberModel> data, String[] section){
		mContext = context;
		this.mDataList = data;
		mInflater = LayoutInflater.from(mContext);
		mSection = section;
		mIndexer = new HashMap<String, Integer>();
		indexLetters(data);
		
		// default_logo shows while an avatar loads or when its URI is empty.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public String getLeaderId() {
		return leaderId;
	}

	/**
	 * Does not redraw, so the checkbox changes only on the next bind or notifyDataSetChanged.
	 */
	public void setLeaderId(String leaderId) {
		this.leaderId = leaderId;
	}	
	
	public HashMap<String, Integer> getIndexer() {
		// Returns the live map, so later updateData calls change what the caller holds.
		return mIndexer;
	}
	
	/**
	 * Swaps the list, rebuilds mIndexer for it and redraws.
	 */
	public void updateData(List<MemberModel> data) {
		this.mDataList = data;
		// Cleared first so letters from the old list cannot point at stale positions; null data
		// leaves the index empty.
		mIndexer.clear();
		if (data != null) {
			indexLetters(data);
		}
		this.notifyDataSetChanged();
	}

	private void indexLetters(List<MemberModel> data) {
		// Keeps only the first position per letter; for letters A, A, B the map becomes A→0 and
		// B→2.
		for (int i = 0; i < data.size(); i++) {
			String name = data.get(i).getFristLetter();
			// 建立首字母表，唯一
			if (!mIndexer.containsKey(name)) {
				mIndexer.put(name, i);
			}
		}
	}
	
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mModel = mDataList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_pick, parent,
					false);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.pick = (CheckBox) convertView.findViewById(R.id.pick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//图片
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		
		// 名称设置
		holder.name.setText(mModel.getShowName());
		String id = mModel.getId();
		// Set on every bind because recycled rows keep their previous check state.
		if (leaderId.equals(id)) {
			holder.pick.setChecked(true);
			
		} else {
			holder.pick.setChecked(false);
		}
		
		return convertView;
	}

	public class ViewHolder {
		ImageView img; // 头像
		TextView name; // 名称
		TextView section; // 分区标识
		View sectionRoot;//分区根节点
		CheckBox pick;// 选择框
	}

	/**
	 * 根据分区的位置返回对应需要显示的条目
	 */
	@Override
	public int getPositionForSection(int section) {
		// 无对应首字母时，取其后第一个存在的分区
		Integer position = null;
		// Walks forward from the requested section until a letter has rows. With sections A, B, C
		// and a map of A→0 and C→5, section 1 yields 5.
		for (int i = section; position == null && i < mSection.length; i++) {
			String key = mSection[i];
			position = mIndexer.get(key);
		}
		// If no later letter exists, returns the last row, or 0 for an empty list.
		return position != null ? position : Math.max(getCount() - 1, 0);
	}

	/**
	 * 根据条目的位置返回分区对应的位置
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Linear search of the section array; a letter not found there maps to section 0.
		String section = mDataList.get(position).getFristLetter();
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(section)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 返回分区标识
	 */
	@Override
	public Object[] getSections() {
		return mSection;
	}


	/**
	 * Replaces each loaded avatar bitmap with ImageUtils.getTWSmallDrawable of it; the other
	 * callbacks do nothing.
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
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView)view;
			imageView.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
