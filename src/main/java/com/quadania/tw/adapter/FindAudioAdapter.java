/*
 * Lists audio entries by original file name and formatted size under a fixed audio icon, with a
 * delete button per row whose visibility follows isShowDelete. Pressing delete removes the entry
 * from the list passed in and records it in deleteModels, so getItems gives what remains and
 * getDeleteModels what was removed. changeShowDelete toggles delete mode and redraws, while
 * setShowDelete sets it without redrawing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class FindAudioAdapter extends BaseAdapter {
	private List<AudioModel> recordModels;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final DisplayImageOptions options;
	private boolean isShowDelete;
	
	private List<AudioModel> deleteModels;
	public FindAudioAdapter(Context context, List<AudioModel> items) {
		mContext = context;
		recordModels = items;
		// deleteModels starts empty for each adapter and grows only as delete buttons are pressed.
		deleteModels = new ArrayList<AudioModel>();
		mInflater = LayoutInflater.from(mContext);
		
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_logo)
			.showImageForEmptyUri(R.drawable.default_logo)
			.cacheInMemory(true)
			.considerExifParams(true).cacheOnDisk(true).build();
	}
	
	/**
	 * Replaces the list reference without redrawing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void updateData(List<AudioModel> items) {
		this.recordModels = items;
	}
	
	@Override
	public int getCount() {
		return recordModels == null ? 0 : recordModels.size();
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so entries the caller adds or removes
	 * change it too.
	 */
	public List<AudioModel> getDeleteModels() {
		return deleteModels;
	}
	
	@Override
	public Object getItem(int position) {
		return recordModels.get(position);
	}

	public List<AudioModel> getItems() {
		return recordModels;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record_item_view, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tvFileSize = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.llMyRecordView = (LinearLayout) convertView
					.findViewById(R.id.llMyRecordView);

			holder.ibtnDelete = (ImageButton) convertView.findViewById(R.id.ibtnDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, so the icon is the audio drawable whatever the recycled view showed
		// before.
		holder.ivImage.setImageResource(R.drawable.ic_attach_audio);
		
		AudioModel recordModel = recordModels.get(position);
		if (isShowDelete) {
			holder.ibtnDelete.setVisibility(View.VISIBLE);
		} else {
			holder.ibtnDelete.setVisibility(View.GONE);
		}
		
		// A null entry leaves the recycled row's previous name and size in place.
		if(recordModel != null){
			
			String content = recordModel.getOriginalFileName();
			// A null name clears the recycled view's previous text.
			holder.tvContent.setText(content != null ? content : "");
			holder.tvFileSize.setText(CommonMethod.bytes2kb(recordModel.getSize()));
		}
		
		// A new listener is set on every bind. Both it and the tag refer to this row's position,
		// which stays current because notifyDataSetChanged rebinds the visible rows after each
		// removal.
		holder.ibtnDelete.setTag(position);
		holder.ibtnDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// Example: with entries A, B and C, deleting row 1 adds B to deleteModels and
				// leaves A and C, which rebind at positions 0 and 1.
				deleteModels.add(recordModels.get(position));
				recordModels.remove(pos);
				notifyDataSetChanged();
			}});
		
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so visible rows change only on the next redraw.
	 */
	public void setShowDelete(boolean flag) {
		isShowDelete = flag;
	}
	
	public void changeShowDelete() {
		isShowDelete = !isShowDelete;
		notifyDataSetChanged();
	}
	public class ViewHolder {
		ImageView ivImage;
		TextView tvContent;
		TextView tvFileSize;
		ImageButton ibtnDelete;
		LinearLayout llMyRecordView;
	}
	
	/**
	 * Replaces the loaded bitmap with the drawable from ImageUtils.getTWSmallDrawable, and the
	 * other callbacks do nothing.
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
