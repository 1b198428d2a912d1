/*
 * Shows a grid of picture entries that are URLs, file paths or the plus and minus markers. Each
 * entry is scaled to a third of two thirds of the screen width. The constructor's total sum drives
 * a "+N" overlay on later cells. Image loading goes through the universal image loader with memory
 * and disk caching and EXIF-aware decoding.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;

import java.util.List;

public class PhotoListPicAdapter extends BaseAdapter {
	public class ViewHolder {
		ImageView img;
		ViewGroup root;
		TextView text_num;
		RelativeLayout rel_bg;
	}

	private final LayoutInflater mInflater;

	private List<String> mDataList;

	private final Context mContext;

	private final DisplayImageOptions options;

	private final Handler handler;

	/**
	 * Total number of pictures, which can exceed the shown entries; used only for the overflow
	 * badge.
	 */
	private int sum;

	public PhotoListPicAdapter(final Context context, final List<String> list, final int sum, final Handler handler) {
		mContext = context;
		mDataList = list;
		this.sum = sum;
		this.handler = handler;
		mInflater = LayoutInflater.from(mContext);
		// 初始化异步图片
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true)
				.considerExifParams(true).cacheOnDisk(true).build();
	}

	public void updateData(final List<String> data) {
		mDataList = data;
		this.notifyDataSetChanged();
	}

	public List<String> getDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(final int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_sign_detail_pic, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.rel_bg = (RelativeLayout) convertView.findViewById(R.id.rel_bg);

			holder.text_num = (TextView) convertView.findViewById(R.id.text_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Integer arithmetic: with a 1080px-wide screen and 10dp converting to 30px, (1080 / 3 * 2
		// − 30) / 3 = (720 − 30) / 3 = 230px per side.
		params.width = ((PxUtils.getDeviceWidth() / 3 * 2) - PxUtils.dip2px(mContext, 10.0F)) / 3;
		params.height = ((PxUtils.getDeviceWidth() / 3 * 2) - PxUtils.dip2px(mContext, 10.0F)) / 3;
		holder.rel_bg.setLayoutParams(params);

		String uri = mDataList.get(position);
		// An empty or null entry binds nothing, so a recycled cell keeps its previous image and
		// badge.
		if (!TextUtils.isEmpty(uri)) {
			// The literal strings "plus" and "minus" are markers for the add and remove buttons,
			// not paths. The drawable is cleared first so no loaded picture remains.
			if (uri.equals("plus")) {// add
				holder.img.setImageDrawable(null);
				holder.img.setImageResource(R.drawable.group_detail_plus_normal);
			} else if (uri.equals("minus")) {// remove
				holder.img.setImageDrawable(null);
				holder.img.setImageResource(R.drawable.group_detail_minus_normal);
			} else if (uri.startsWith("http")) {// remote
				// Remote images are loaded through the mid-size URL from ImageUtils rather than
				// the raw URL.
				ImageLoader.getInstance().displayImage(ImageUtils.midUrl(mContext, uri), holder.img, options);
			} else if (uri.startsWith("file")) {
				ImageLoader.getInstance().displayImage(uri, holder.img, options);
			} else {// local
				ImageLoader.getInstance().displayImage("file://" + uri, holder.img, options);
			}

			// Example: sum 15 gives "+7" on each cell from position 8 onward. With sum 9 or less
			// the badge is hidden.
			if (position > 7 && sum > 9) {
				holder.text_num.setText("+" + (sum - 8));
				holder.text_num.setVisibility(View.VISIBLE);
			} else {
				holder.text_num.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
