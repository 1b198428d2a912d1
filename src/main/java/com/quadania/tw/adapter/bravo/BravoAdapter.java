/*
 * Supplies square medal images to a FancyCoverFlow carousel, one ImageView per position, loaded
 * asynchronously through Universal Image Loader. getPositions maps an index onto the model list,
 * so getItem and getCoverFlowItem resolve the same entry for a given index. The item size comes
 * from the width passed to the constructor, which is kept in static fields and so is shared by
 * every instance. setSelectItem triggers a redraw only when the selected index changes.
 */
package com.quadania.tw.adapter.bravo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.fancycoverflow.FancyCoverFlowAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.BravoModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

/**
 * 勋章图片滑动adapter
 */
public class BravoAdapter extends FancyCoverFlowAdapter {

	private Context mContext;
	private List<BravoModel> mListModel;
	private DisplayImageOptions options;
	private LayoutInflater mLayoutInflater;
	/**
	 * Static, so each new adapter overwrites the width seen by every existing instance, and
	 * getCoverFlowItem reads it on each bind.
	 */
	static int w1;
	static int h1;
	DisplayMetrics dm;
	private int selectItem;

	public BravoAdapter(Context context, List<BravoModel> mListModel, int w, int h) {
		this.mContext = context;
		this.mListModel = mListModel;
		w1 = w;
		h1 = h;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Shows default_logo while loading or when the URL is empty, and clears a recycled view
		// first so it never briefly shows the previous item's image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public void setSelectItem(int selectItem) {
		// Skipping an equal value avoids a full notifyDataSetChanged redraw when the same item is
		// selected again.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;			
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mListModel.size()==0?0:mListModel.size();
	}

	@Override
	public Object getItem(int i) {
		return mListModel.get(getPositions(i));
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	public int getPositions(int position){
		// Wraps the index into the list: with 5 items, position 7 maps to 7 % 5 = 2. An empty list
		// returns 0 instead of evaluating modulo zero, which would throw ArithmeticException.
		return mListModel.size()==0?0:position%mListModel.size();
	}

	@Override
	public View getCoverFlowItem(int position, View reusableView,ViewGroup viewGroup) {

		ImageView imageView = (ImageView) reusableView;
		
		// A recycled view is reused as is; only a new one is inflated, and both get their size and
		// image rebound below.
		if (reusableView == null) {
			imageView = (ImageView) mLayoutInflater.inflate(
					R.layout.list_item_bravo, null);	
		}

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The square side is w1 / 3.5 truncated to int, so w1 = 1080 gives 308 pixels on each
		// side.
		imageView.setLayoutParams(new Gallery.LayoutParams((int) (w1/3.5), (int) (w1 /3.5)));
			
		BravoModel model = mListModel.get(getPositions(position));
			
		ImageLoader.getInstance()
				.displayImage(model.getImageUrl(), imageView, options);
			
		return imageView;
	}

	static class ViewHolder {
		ImageView ivBravoImage;
		TextView tvBravoName;
	}
	
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1,
				FailReason arg2) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1,
				Bitmap arg2) {
			((ImageView)arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
		}

		@Override
		public void onLoadingCancelled(String arg0,
				View arg1) {
		}
		
	};

}
