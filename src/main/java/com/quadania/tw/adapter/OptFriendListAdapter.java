/*
 * Lists members for a picker, each row with an avatar, a display name and a check box that is
 * ticked when the member's id is in the caller's check list. It also serves as a SectionIndexer
 * for letter jumps: mIndexer maps each first letter to its first position, and mSection gives the
 * letters in order. As a StickyListHeadersAdapter it groups rows into friends (header id 0) and
 * everyone else (header id 1), showing header text only for picker types 1 and 6. updateData
 * replaces the list, rebuilds the letter index and redraws.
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
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.HashMap;
import java.util.List;

public class OptFriendListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
	private final Context mContext;
	/**
	 * Ids of the members to show as checked; it is read on every bind, so changes to this list
	 * appear after the next redraw.
	 */
	private final List<String> mCheck;
	private List<MemberModel> mDataList;
	/**
	 * Set by getView to the model of the row being bound.
	 */
	private MemberModel mModel;
	private final LayoutInflater mInflater;
	private final HashMap<String, Integer> mIndexer;
	private final String[] mSection;
	private final DisplayImageOptions mOptions;
	private int type;
	/**
	 * Fetched once, at construction, from the application instance.
	 */
	private final LoginModel mLoginModel;

	public class ViewHolder {
		CheckBox check;
		ImageView img;
		TextView name;
		TextView section;
		View sectionRoot;
	}

	public class ViewHeaderHolder {
		TextView section;
		View sectionRoot;
	}

	public OptFriendListAdapter(Context context, List<MemberModel> dataList, List<String> check, String[] section, int type) {
		this.mContext = context;
		this.mCheck = check;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(context);
		this.mSection = section;
		this.type = type;
		mIndexer = new HashMap<String, Integer>();
		indexLetters(dataList);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_logo)// 设置图片Uri为空或是错误的时候显示的图片
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象
		mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
	}

	/**
	 * Returns the live map, not a copy; updateData clears and refills this same object.
	 */
	public HashMap<String, Integer> getIndexer() {
		return mIndexer;
	}

	/**
	 * The section index is rebuilt for the new list, so letter jumps point at positions in the
	 * new list.
	 */
	public void updateData(List<MemberModel> data) {
		mDataList = data;
		mIndexer.clear();
		if (data != null) {
			indexLetters(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Maps each first letter to the first position where it occurs; this assumes the list is
	 * grouped by letter. The map is rebuilt by updateData for each new list.
	 */
	private void indexLetters(List<MemberModel> dataList) {
		for (int i = 0; i < dataList.size(); i++) {

			String letter = dataList.get(i).getFristLetter();
			// Only the first occurrence counts: letters A, A, B at positions 0, 1, 2 give {A:0,
			// B:2}.
			if (!mIndexer.containsKey(letter)) {
				mIndexer.put(letter, i);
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
		ViewHolder holder;
		mModel = mDataList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_chat_friend, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
		holder.name.setText(mModel.getShowName());
		String id = mModel.getId();
		// The checked state is set both ways on every bind so a recycled row does not keep the
		// previous member's tick.
		if (mCheck.contains(id)) {
			holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_view_header, parent, false);
			holder = new ViewHeaderHolder();
			holder.sectionRoot = convertView.findViewById(R.id.section_root);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}

		// headers split friends and colleagues only for these two picker types
		if (type == 6 || type == 1) {
			if (mDataList.get(position).getFriend() == 1) {
				holder.section.setText(mContext.getResources().getString(R.string.friend));
			} else {
				holder.section.setText(mContext.getResources().getString(R.string.friend_colleague_title));
			}
		} else {
			holder.sectionRoot.setVisibility(View.GONE);
			holder.section.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with getFriend() == 1 share header 0 and all others share header 1;
		// StickyListHeaders starts a new header wherever the id changes between adjacent rows.
		return mDataList.get(position).getFriend() == 1 ? 0 : 1;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// When no member starts with the section's letter, the next section that has members is used.
		for (int i = sectionIndex; i < mSection.length; i++) {
			Integer position = mIndexer.get(mSection[i]);
			if (position != null) {
				return position;
			}
		}
		// Past the last section it falls back to the last row, or 0 when the list is empty. For
		// example, sections A, B, C with index {A:0, C:5} give 5 for section 1 (B) and for section
		// 2.
		return Math.max(getCount() - 1, 0);
	}

	@Override
	public int getSectionForPosition(int position) {

		// Linear search through mSection; a letter that is not in the array maps to section 0.
		String key = mDataList.get(position).getFristLetter();
		for (int i = 0; i < mSection.length; i++) {
			if (mSection[i].equals(key)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Returns the array passed to the constructor itself.
		return mSection;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		// Shows the drawable built from the loaded bitmap in place of the plain bitmap.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

}
