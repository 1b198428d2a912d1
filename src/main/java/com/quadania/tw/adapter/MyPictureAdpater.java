/*
 * Lays out MyFileModel pictures as square cells sized to fit four across the screen, loading each
 * one from a local file path through the shared ImageLoader. An empty list still reports one cell,
 * which shows the take_photo image for an empty URI. When isShowDelete is on, each cell shows a
 * radio button checked from the model's select flag. The list setters do not refresh the view, so
 * callers must call notifyDataSetChanged themselves.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPictureAdpater extends BaseAdapter {

	private final Context mContext;
	/**
	 * Starts as an empty list, so before updateData the grid already shows the single placeholder
	 * cell.
	 */
	private List<MyFileModel> items;
	protected LayoutInflater mInflater;
	private final DisplayImageOptions options;
	private int width;
	private boolean isShowDelete;

	public MyPictureAdpater(Context ctx) {
		this.mContext = ctx;

		items = new ArrayList<MyFileModel>();
		this.mInflater = LayoutInflater.from(ctx);

		// take_photo is shown for a null or empty URI, which the placeholder cell and models
		// without an image URL both pass.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.take_photo)
				.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();

		int scale = 4;
		// Cell side in pixels is the screen width minus the dip2px margin, split four ways with
		// integer division; with a 1080 px screen and dip2px returning 15, (1080 - 15) / 4 = 266.
		width = (PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, scale + 1)) / scale;
	}

	public void updateData(List<MyFileModel> items) {
		this.items = items;
	}

	public List<MyFileModel> getItems() {
		return this.items;
	}

	/**
	 * Clears the current list in place, which is the same object the caller passed to updateData.
	 */
	public void clearItems() {
		this.items.clear();
	}

	public boolean isShowDelete() {
		return isShowDelete;
	}

	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		} else {
			if (items.isEmpty()) {
				return 1;
			} else {
				return items.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// an empty list still shows one cell, which has no model
		MyFileModel model = position < items.size() ? items.get(position) : null;
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_picture_view, null);
			viewHolder = new ViewHolder();

			viewHolder.ivShowPicture = (ImageView) convertView.findViewById(R.id.ivShowPicture);
			viewHolder.rbtnSelect = (RadioButton) convertView.findViewById(R.id.rbtnSelect);
			// Size is set only when a row is first inflated; recycled rows keep it, and width is
			// assigned only in the constructor.
			viewHolder.ivShowPicture.getLayoutParams().width = width;
			viewHolder.ivShowPicture.getLayoutParams().height = width;
			viewHolder.ivShowPicture.getLayoutParams().width = width;
			viewHolder.ivShowPicture.getLayoutParams().height = width;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The placeholder cell has no model, so the radio button is not touched for it; it gets
		// the empty-URI image.
		if (model != null) {

			if (isShowDelete) {
				viewHolder.rbtnSelect.setVisibility(View.VISIBLE);

				// Both checked states are set because a recycled cell may still show another
				// model's choice.
				if (model.isSelect()) {
					viewHolder.rbtnSelect.setChecked(true);
				} else {
					viewHolder.rbtnSelect.setChecked(false);
				}
			} else {
				viewHolder.rbtnSelect.setVisibility(View.GONE);
			}

			// 设置图片
			if (!StringUtils.isEmpty(model.getImageUrl())) {
				String imagePath = "file:///" + model.getImageUrl();
				ImageLoader.getInstance().displayImage(imagePath, viewHolder.ivShowPicture, options);
			} else {
				ImageLoader.getInstance().displayImage(null, viewHolder.ivShowPicture, options);
			}
		} else {
			ImageLoader.getInstance().displayImage(null, viewHolder.ivShowPicture, options);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView ivShowPicture;
		RadioButton rbtnSelect;
	}
}
