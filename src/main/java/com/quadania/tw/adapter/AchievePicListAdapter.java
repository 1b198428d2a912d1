/*
 * Shows a grid of image URIs in which the entries "plus" and "minus" are drawn as add and remove
 * buttons instead of images. getView inflates a new cell on every call, picking a small or normal
 * layout by showSmall. Real entries load through the shared ImageLoader, and imageLoadListener
 * replaces each result once it has loaded. In delete mode each image cell shows a delete button
 * that edits mDataList in place and keeps the plus and minus entries in step with the images left.
 * The list handed to the constructor or updateData is the one edited, so its owner sees the
 * removals.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AchievePicListAdapter extends BaseAdapter {

	private final Context mContext;
	private List<String> mDataList;
	private final Map<String, Bitmap> mBitmapMap;
	private final LayoutInflater mInflater;
	/**
	 * When true, image cells show their delete button. changeShowDelete flips it, and it is turned
	 * off when a delete leaves only two entries.
	 */
	private boolean showDelete;
	/**
	 * Read only when a cell is built, so a change shows only after the next notifyDataSetChanged.
	 */
	private boolean showSmall = false;
	private final DisplayImageOptions options;
	
	public AchievePicListAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mDataList = list;
		this.mInflater = LayoutInflater.from(mContext);
		this.mBitmapMap = new HashMap<String, Bitmap>();
		
		options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.default_logo)  //resource or drawable
		        .showImageForEmptyUri(R.drawable.default_logo) ////resource or drawable
		        .cacheInMemory(true)
		        .considerExifParams(true)								// 图片有方向角度就旋转
		        .cacheOnDisk(true)
		        .build();
		
	}
	
	public boolean isShowSmall() {
		return showSmall;
	}

	public void setShowSmall(boolean showSmall) {
		this.showSmall = showSmall;
	}

	public boolean isShowDelete() {
		return showDelete;
	}
	
	/**
	 * Swaps in a new list reference and redraws; later deletes edit this new list.
	 */
	public void updateData(List<String> list){
		this.mDataList = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Without convertView reuse, each call inflates a fresh cell, so no state from another
		// position carries over.
		View view = null;
		if(showSmall){
			view = mInflater.inflate(R.layout.list_item_task_pic_small,parent,false);
		}else {
			view = mInflater.inflate(R.layout.list_item_achieve_pic, parent, false);
		}
		ViewHolder holder = new ViewHolder();
		holder.img = (RoundImageView) view.findViewById(R.id.img);
		holder.delete  = (ImageButton)view.findViewById(R.id.delete);
		view.setTag(holder);
		String uri = mDataList.get(position);

		if(uri.equals("plus")){
			holder.img.setImageDrawable(null);
			holder.img.setBackgroundResource(R.drawable.group_detail_plus_normal);
			holder.delete.setVisibility(View.GONE);
		}else if(uri.equals("minus")){
			holder.img.setImageDrawable(null);
			holder.img.setBackgroundResource(R.drawable.group_detail_minus_normal);
			holder.delete.setVisibility(View.GONE);
		}else{
			if(uri.startsWith("http")){
				ImageLoader.getInstance().displayImage(ImageUtils.midUrl(mContext, uri), holder.img, options, imageLoadListener);
			}else{
				if(uri.startsWith("file")){
					ImageLoader.getInstance().displayImage(uri, holder.img, options, imageLoadListener);
				}else{
					ImageLoader.getInstance().displayImage("file://"+uri, holder.img, options, imageLoadListener);
				}
				
			}

			if(showDelete){
				holder.delete.setVisibility(View.VISIBLE);
			}else {
				holder.delete.setVisibility(View.GONE);
			}

			// The index is stored on the button and read back in the click handler.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unboxing to int makes the next call List.remove(int), which removes by index
					// rather than searching for an Integer value.
					int position = (Integer) v.getTag();
					mDataList.remove(position);

					// When two entries are left, the minus entry is dropped and delete mode ends:
					// deleting a from [a, plus, minus] leaves [plus, minus], then [plus].
					// Otherwise a plus entry is put back before the last entry if it is absent:
					// deleting a from [a, b, c, minus] gives [b, c, plus, minus].
					if(mDataList.size() == 2){
						mDataList.remove("minus");
						showDelete = false;
					}else{
						if(!mDataList.contains("plus")){
							mDataList.add(mDataList.size() - 1 , "plus");
						}
					}

					notifyDataSetChanged();


				}
			});
		}


		return view;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}
	
	/**
	 * Flips delete mode and redraws, so every image cell shows or hides its button.
	 */
	public void changeShowDelete(){
		showDelete = !showDelete;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		RoundImageView img;
		ImageButton delete;

		ViewGroup root;
	}
	

	  /**
	   * Shared by all cells. Once a bitmap arrives, it is replaced with
	   * ImageUtils.getTWSmallDrawable of that bitmap, unless the view or the bitmap is null.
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
		    	if(view != null && loadedImage != null){
		    	((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		    	}
		    }

		    @Override
			public void onLoadingCancelled(String imageUri, View view) {

		    }
		};
	

}
