/*
 * Binds a list of CollectModel records to rows that show an image and a text, each with a delete
 * button. The adapter holds the list object passed in by reference, so the delete button's removal
 * also changes the caller's list. After a removal it redraws and has ToExtendListView set
 * lvRecord's height from its children. One show-delete flag applies to every row: changeShowDelete
 * flips it and redraws, while setShowDelete only stores it until the next redraw. Images load
 * through the shared ImageLoader and, once loaded, are replaced by the drawable that
 * ImageUtils.getTWSmallDrawable builds from the bitmap.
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
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.ToExtendListView;

import java.util.List;

public class MyRecordAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<CollectModel> recordModels;
	private boolean isShowDelete;
	private final ListView lvRecord;
	private final DisplayImageOptions options;
	public class ViewHolder {
		ImageView ivImage;
		TextView tvContent;
		LinearLayout llMyRecordView;
		ImageButton ibtnDelete;
	}

	public MyRecordAdapter(Context context,List<CollectModel> recordModels,ListView lvRecord) {
		this.mContext = context;
		this.recordModels = recordModels;
		this.mInflater = LayoutInflater.from(mContext);
		this.lvRecord = lvRecord;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)// 显示的图片
		.showImageForEmptyUri(R.drawable.default_logo)// 图片链接地址为空的时候,显示的图片
		.cacheInMemory(true)// 是否缓存器到内存
		.considerExifParams(true)// 是否考虑EXIF参数
		.cacheOnDisk(true)// 是否缓存器到缓存目录
		.build();
	}
	
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so visible rows change only on
	 * the next redraw requested elsewhere.
	 */
	public void updateData(List<CollectModel> data) {
		recordModels = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index the list directly.
		return recordModels == null ? 0 : recordModels.size();
	}
	@Override
	public Object getItem(int position) {
		return recordModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record_item_view, null);
			holder = new ViewHolder();
			holder.ivImage = (ImageView)convertView.findViewById(R.id.ivImage);
			holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
			holder.llMyRecordView = (LinearLayout)convertView.findViewById(R.id.llMyRecordView);
			holder.ibtnDelete = (ImageButton)convertView.findViewById(R.id.ibtnDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reused rows are cleared first, so a null model, null avatar or null abstract shows
		// the default image and no text.
		CollectModel recordModel = recordModels.get(position);
		if (isShowDelete) {
			holder.ibtnDelete.setVisibility(View.VISIBLE);
		} else {
			holder.ibtnDelete.setVisibility(View.GONE);
		}
		// Stops any pending load still aimed at this recycled ImageView, so an image meant for the
		// row it showed before cannot land after the reset below.
		ImageLoader.getInstance().cancelDisplayTask(holder.ivImage);
		holder.ivImage.setImageResource(R.drawable.default_logo);
		holder.tvContent.setText("");
		if (recordModel != null) {
			String url = recordModel.getAvatar();
			if (url != null) {
				ImageLoader.getInstance().displayImage(url, holder.ivImage, options,imageLoadListener);
			}
			String content = recordModel.getAbstrt();
			if (content != null) {
				holder.tvContent.setText(content);
			}
		} 
		// The position is read back from the tag at click time. notifyDataSetChanged after a
		// removal rebinds the rows, so the tags follow the shifted indexes: removing index 1 of 3
		// moves the old index 2 to index 1, and the rebind stores 1 on its button.
		holder.ibtnDelete.setTag(position);
		holder.ibtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				recordModels.remove(pos);
				notifyDataSetChanged();
				ToExtendListView.setListViewHeightBasedOnChildren(lvRecord);
			}
		});
		return convertView;
	}
	
	/**
	 * Only stores the flag; rows follow it once notifyDataSetChanged or changeShowDelete redraws
	 * them.
	 */
	public void setShowDelete(boolean flag) {
		this.isShowDelete = flag;
	}
	
	public void changeShowDelete() {
		this.isShowDelete = !isShowDelete;
		notifyDataSetChanged();
	}
	
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		// Shows the drawable built from the loaded bitmap in place of the plain bitmap; the other
		// callbacks do nothing.
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};
}
