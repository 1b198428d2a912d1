/*
 * Binds a list of BravoAwardModel medals to rows showing the medal image, its name and two
 * counters taken from getAwardSum and getRemain. getView reuses recycled rows through the
 * ViewHolder stored in the row's tag, then rebinds every field, so a row's content depends only on
 * its current position. Images load asynchronously and pass through imageLoadListener, which swaps
 * the loaded bitmap for the drawable built by ImageUtils.getTWSmallDrawable. Counters equal to
 * zero are drawn in dark gray, all others in black.
 */
package com.quadania.tw.adapter.bravo;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.quadania.tw.model.BravoAwardModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

/**
 * 已实现Adapter
 */
public class BravoAwardAdapter extends BaseAdapter {

	private Context mContext;
	private List<BravoAwardModel> mListModel;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;

	public BravoAwardAdapter(Context context, List<BravoAwardModel> mListModel) {
		this.mContext = context;
		this.mListModel = mListModel;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Placeholder on loading or empty URL; the view is reset before loading so a recycled row
		// does not briefly show another medal.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return mListModel == null ? 0 : mListModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflating and looking up the child views happens only for a new row; a recycled row gets
		// them back from the tag set below.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_bravo_award, null);
			viewHolder = new ViewHolder();
			viewHolder.ivBravoImage = (ImageView) convertView
					.findViewById(R.id.ivBravoLogo);
			viewHolder.tvBravoName = (TextView) convertView
					.findViewById(R.id.tvBravoName);
			viewHolder.tvGetCount = (TextView) convertView
					.findViewById(R.id.tvGetCount);
			viewHolder.tvAchieveCount = (TextView) convertView
					.findViewById(R.id.tvAchieveCount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BravoAwardModel model = mListModel.get(position);

		ImageLoader.getInstance().displayImage(model.getMedalImageUrl(),
				viewHolder.ivBravoImage, options, imageLoadListener);
		viewHolder.tvBravoName.setText(model.getMedalName());
		// Prefixing "" converts the int to a String; passing the int itself would pick the
		// setText(int) overload and treat the count as a string resource id.
		viewHolder.tvGetCount.setText("" + model.getAwardSum());
		viewHolder.tvAchieveCount.setText("" + model.getRemain());

		// Both branches set a color because a recycled row keeps the color of whatever item it
		// showed before.
		if (model.getAwardSum() == 0)
			viewHolder.tvGetCount.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
		else
			viewHolder.tvGetCount.setTextColor(mContext.getResources().getColor(R.color.tw_black));

		if (model.getRemain() == 0)
			viewHolder.tvAchieveCount.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
		else
			viewHolder.tvAchieveCount.setTextColor(mContext.getResources().getColor(R.color.tw_black));

		return convertView;
	}

	static class ViewHolder {
		ImageView ivBravoImage;
		TextView tvBravoName;
		TextView tvGetCount;
		TextView tvAchieveCount;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			((ImageView) arg1).setImageDrawable(ImageUtils
					.getTWSmallDrawable(arg2));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

	};

}
