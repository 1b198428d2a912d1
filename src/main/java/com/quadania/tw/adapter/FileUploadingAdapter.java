/*
 * Shows upload tasks as list rows with a thumbnail, a title, a formatted creation time and a
 * status line whose text and colour depend on the model's result code. On every bind, each row's
 * cancel and retry views get their row position in the tag, and a click forwards that position to
 * the OnActionListener set from outside. Thumbnails load through Universal Image Loader, and
 * imageLoadListener processes them before they are shown.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.quadania.tw.model.file.FileUploadingModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

public class FileUploadingAdapter extends BaseAdapter {
	private List<FileUploadingModel> mDatas;
	private Context mContext;
	private OnActionListener mOnActionListener;
	
	private final DisplayImageOptions options;
	
	public FileUploadingAdapter(Context mContext, List<FileUploadingModel> mDatas) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		
		// default_logo is the placeholder for loading, empty and failed images, and the view is
		// reset before each load so a recycled row does not briefly show another task's picture.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_logo)
			.showImageForEmptyUri(R.drawable.default_logo)
			.showImageOnFail(R.drawable.default_logo)
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	}
	
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
	 * the redraw.
	 */
	public void updateData(List<FileUploadingModel> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public FileUploadingModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.list_item_file_uploading, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.cancel = convertView.findViewById(R.id.cancel);
			holder.retry = convertView.findViewById(R.id.retry);
			holder.result = (TextView) convertView.findViewById(R.id.result);

			// Listeners are attached once per inflated view and read the position from the tag at
			// click time, so a recycled row reports the position it is now bound to, not the one
			// it was created for.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// Clicks made before setOnActionListener is called are ignored.
					if (mOnActionListener != null) {
						mOnActionListener.onCancel(pos);
					}
				}
			});
			holder.retry.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					if (mOnActionListener != null) {
						mOnActionListener.onRetry(pos);
					}
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		FileUploadingModel model = mDatas.get(position);
		
		// Tags must be updated on every bind, recycled views included, because the click listeners
		// rely on them.
		holder.cancel.setTag(position);
		holder.retry.setTag(position);
		
		// Passing imageLoadListener lets onLoadingComplete replace the loaded bitmap with a
		// processed drawable.
		ImageLoader.getInstance().displayImage(model.getAvatarUrl(), holder.imageView, options, imageLoadListener);
		// Setting an empty text for an empty title stops a recycled row from keeping the previous
		// task's title.
		if (!TextUtils.isEmpty(model.getTitle())) {
			holder.title.setText(model.getTitle());
		} else {
			holder.title.setText("");
		}
		holder.time.setText(DateUtils.getFromatDateFromLong2(model.getCreateTime()));
		// Result 0 gives red text, 2 gray and 1 green. For 0 and 2, main-data entries use a report
		// string, while other entries use the failure text or the model's progress. Any other code
		// clears the text but keeps whatever colour the view last had.
		if (0 == model.getResult()) {
			if (model.isMainData()) {
				holder.result.setText(R.string.report_error_again);
			} else {
				holder.result.setText(R.string.file_uploading_result_failure);
			}
			holder.result.setTextColor(mContext.getResources().getColor(R.color.tw_red));
		} else if (2 == model.getResult()) {
			if (model.isMainData()) {
				holder.result.setText(R.string.report_ing);
			} else {
				holder.result.setText(model.getProgress());
			}
			holder.result.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
		} else if (1 == model.getResult()) {
			holder.result.setText(R.string.file_uploading_result_success);
			holder.result.setTextColor(mContext.getResources().getColor(R.color.color_green));
		} else {
			holder.result.setText("");
		}
		
		// Cancel shows only for result 0 on an entry that is not main data; for example, result 0
		// with isMainData true hides it.
		holder.cancel.setVisibility((0 == model.getResult() && !model.isMainData())?View.VISIBLE:View.GONE);
		return convertView;
	}
	
	public void setOnActionListener(OnActionListener onActionListener){
		this.mOnActionListener = onActionListener;
	}
	
	/**
	 * When loading completes, a null bitmap falls back to default_logo, and any other bitmap goes
	 * through ImageUtils.getTWSmallDrawable before it is set. The other callbacks do nothing, so
	 * the placeholders from options stay in place.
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
			if (loadedImage == null) {
				((ImageView) view).setImageResource(R.drawable.default_logo);
			} else {
				((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	/**
	 * Receives the list position of the row whose cancel or retry view was clicked.
	 */
	public interface OnActionListener {
		void onCancel(int position);
		void onRetry(int position);
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView time;
		View cancel;
		View retry;
		TextView result;
	}

}
