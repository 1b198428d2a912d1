/*
 * Lists AchieveModel entries as rows with the author's avatar, name, a time label, and either the
 * first image or the text. The list starts empty and is replaced whole through updateData, which
 * redraws the rows. getView reuses rows through ViewHolder, whose initView inflates
 * list_item_collect and caches its child views. For a non-null item, each path sets the visibility
 * of every text and image view it uses, so recycled rows drop earlier content.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.MyBorderImageView;

import java.util.ArrayList;
import java.util.List;

public class AchieveSelectAdapter extends BaseAdapter {
	
	private final DisplayImageOptions options;
	/**
	 * Starts as an empty list so getCount is 0 before the first updateData; a null passed there
	 * also gives 0.
	 */
	private List<AchieveModel> list = new ArrayList<AchieveModel>();
	private final Context context;
	private final LayoutInflater mInflater;
	public AchieveSelectAdapter(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_logo)  //resource or drawable
		.showImageForEmptyUri(R.drawable.default_logo) ////resource or drawable
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}
	
	public void updateData(List<AchieveModel> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public AchieveModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHold = null;
		if(convertView == null){
			viewHold = new ViewHolder();
			convertView = viewHold.initView(mInflater);
			convertView.setTag(viewHold);
		}else{
			viewHold =  (ViewHolder) convertView.getTag();
		}
		AchieveModel model = getItem(position);
		if(model != null){
			ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), viewHold.ivHead, options);
			viewHold.tvName.setText(model.getUserName());
			// The creation time is formatted by TimeUtils.genTimeList against the current clock,
			// so the label depends on when the row is bound.
			long createTime = model.getCreatedDate();
			String createDate = TimeUtils.genTimeList(createTime, System.currentTimeMillis());
			viewHold.tvTime.setText(createDate);
			
			// With at least one image, only the first URL is shown and any text goes into tvTitle.
			// Without images, the image is hidden and the text goes into tvContent1. tvContent is
			// hidden in both cases.
			if(model.getImageUrls() != null &&  model.getImageUrls().size() > 0){
				viewHold.ivImage.setVisibility(View.VISIBLE);	
				
				ImageLoader.getInstance().displayImage(model.getImageUrls().get(0), viewHold.ivImage, options);
				// Both text views are hidden first, so a recycled row without text shows neither.
				viewHold.tvTitle.setVisibility(View.GONE);
				viewHold.tvContent1.setVisibility(View.GONE);
				
				if(!TextUtils.isEmpty(model.getText())){
					viewHold.tvTitle.setVisibility(View.VISIBLE);
					viewHold.tvContent1.setVisibility(View.GONE);
					viewHold.tvTitle.setText(model.getText());
				}
				
			}else{
				viewHold.ivImage.setVisibility(View.GONE);
				
				// tvTitle and tvContent1 are hidden first, so a reused row shows neither when
				// there is no text in this branch.
				viewHold.tvTitle.setVisibility(View.GONE);
				viewHold.tvContent1.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(model.getText())){
					viewHold.tvContent1.setVisibility(View.VISIBLE);
					viewHold.tvContent1.setText(model.getText());
				}
				
			}
			viewHold.tvContent.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class ViewHolder{
		private ImageView ivHead;
		private MyBorderImageView ivImage;
		private TextView tvName;
		private TextView tvTime;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvContent1;
		
		public View initView(LayoutInflater mInflater){
			// Inflated with no parent; the returned view becomes the row and carries this holder
			// in its tag.
			View convertView = mInflater.inflate(R.layout.list_item_collect, null);
			ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			ivImage = (MyBorderImageView) convertView.findViewById(R.id.ivImage);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			tvContent1 = (TextView) convertView.findViewById(R.id.tvContent1);
			return convertView;
		}
	}
	
	 /**
	  * Swaps a loaded bitmap for ImageUtils.getTWSmallDrawable of it in the target ImageView.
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
