package com.quadania.tw.adapter.crm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.utils.StringUtils;

import java.util.List;

/**
 * 跟进列表里的图片九宫格
 */
public class FollowUpPicAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mUrls;

	public FollowUpPicAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public String getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_follow_up_pic, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(getItem(position)), img);
		return convertView;
	}
}
