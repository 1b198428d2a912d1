/*
 * Binds a list of image URI strings to rounded thumbnail tiles, drawing the literal strings "plus"
 * and "minus" as add and remove tiles instead of images. Other entries load through the shared
 * ImageLoader, and the shared listener swaps each loaded bitmap for a drawable from ImageUtils.
 * When showDelete is set, image tiles show a delete button that removes the entry, puts a "plus"
 * tile back if none is left, and redraws.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.view.RoundImageView;

import java.util.List;

public class FindPicAdapter extends BaseAdapter {
	/**
	 * Held by reference, so deletions also change the caller's list; null is counted as empty by
	 * getCount.
	 */
	private List<String> mDataList;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final DisplayImageOptions options;
	private final boolean showDefault = false;
	private boolean showDelete;

	public class ViewHolder {
		RoundImageView img;
		ImageButton delete;
		ViewGroup root;

	}

	public FindPicAdapter(Context ctx, List<String> dataList) {
		this.mContext = ctx;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);

		// One options object serves every row: default_logo shows while loading or for an empty
		// URI, with memory and disk caching and EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
				.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
	}

	public void updateData(List<String> dataList) {
		this.mDataList = dataList;
		notifyDataSetChanged();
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
		// convertView is ignored: each call inflates a new row and holder, so nothing carries over
		// from an earlier row.
		View view = mInflater.inflate(R.layout.list_item_task_pic, parent, false);
		FindPicAdapter.ViewHolder holder = new FindPicAdapter.ViewHolder();
		holder.img = (RoundImageView) view.findViewById(R.id.img);
		holder.delete = (ImageButton) view.findViewById(R.id.delete);
		view.setTag(holder);

		String uri = mDataList.get(position);
		if (uri.equals("plus")) {
			holder.img.setImageDrawable(null);
			holder.img.setBackgroundResource(R.drawable.group_detail_plus_normal);
			holder.delete.setVisibility(View.GONE);
		} else if (uri.equals("minus")) {
			holder.img.setImageDrawable(null);
			holder.img.setBackgroundResource(R.drawable.group_detail_minus_normal);
			holder.delete.setVisibility(View.GONE);
		} else {
			if (!uri.startsWith("http") && !uri.startsWith("file")) {
				ImageLoader.getInstance().displayImage("file://" + uri, holder.img, options, imageLoadListener);
			} else {
				ImageLoader.getInstance().displayImage(uri, holder.img, options, imageLoadListener);
			}

			if (showDelete) {
				holder.delete.setVisibility(View.VISIBLE);
			} else {
				holder.delete.setVisibility(View.GONE);
			}
			// The position is stored at bind time and read back on click; the refresh after a
			// removal rebinds every row, so the tags match the list again.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Integer pos = (Integer) arg0.getTag();
					mDataList.remove(pos.intValue());

					// 检测这个 mDataList 有没有加号，如果没有加，则添加
					if (mDataList != null) {
						if (!mDataList.contains("plus")) {
							int size = mDataList.size();
							// The plus tile goes just before the last entry: removing p1 from [p1,
							// p2, minus] leaves [p2, minus], size 2, so "plus" lands at index 1,
							// giving [p2, plus, minus].
							mDataList.add(size - 1, "plus");
						}
					}
					notifyDataSetChanged();
				}
			});

		}

		return view;
	}

	/**
	 * Does not refresh, unlike changeShowDelete, so the caller must call notifyDataSetChanged for
	 * visible rows to change.
	 */
	public void setShowDelete(boolean flag) {
		showDelete = flag;
	}

	public void changeShowDelete() {
		showDelete = !showDelete;
		notifyDataSetChanged();
	}

	/**
	 * Only completion is handled: the bitmap the loader just set is replaced by the drawable
	 * ImageUtils.getTWSmallDrawable builds from it.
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
