/*
 * Shows a list of image URI strings as rounded thumbnail tiles, drawing the literal strings "plus"
 * and "minus" as add and remove tiles. Other entries are loaded through the shared ImageLoader,
 * and the shared listener swaps each finished bitmap for a drawable from ImageUtils. When
 * showDelete is set, image tiles carry a delete button that removes its entry from the list and
 * redraws; no add tile is restored afterwards.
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

public class FindPicListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so deletions reach the caller's list; null counts as empty in getCount.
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

	public FindPicListAdapter(Context ctx, List<String> dataList) {
		this.mContext = ctx;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);

		// default_logo covers both loading and an empty URI; memory caching, disk caching and EXIF
		// rotation apply to every row.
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
		// convertView is not reused: each call inflates a new row and holder.
		View view = mInflater.inflate(R.layout.list_item_task_pic, parent, false);
		FindPicListAdapter.ViewHolder holder = new FindPicListAdapter.ViewHolder();
		holder.img = (RoundImageView) view.findViewById(R.id.img);
		holder.delete = (ImageButton) view.findViewById(R.id.delete);
		view.setTag(holder);

		String uri = mDataList.get(position);
		// Sentinel tiles clear any image and show a background drawable, with the delete button
		// hidden.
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
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Integer pos = (Integer) arg0.getTag();
					// The tag holds the position from the last bind; the list is changed in place
					// and the refresh rebinds every row, renumbering the tags.
					mDataList.remove(pos.intValue());
					notifyDataSetChanged();
				}
			});

		}

		return view;
	}

	/**
	 * Sets the flag without redrawing; changeShowDelete both flips it and refreshes.
	 */
	public void setShowDelete(boolean flag) {
		showDelete = flag;
	}

	public void changeShowDelete() {
		showDelete = !showDelete;
		notifyDataSetChanged();
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		// Completion is the only handled event; the view is cast to ImageView and given
		// ImageUtils' drawable built from the loaded bitmap.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
