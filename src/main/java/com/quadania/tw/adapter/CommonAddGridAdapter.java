/*
 * Grid of icon-and-title cells built from two arrays indexed by position. The count comes from
 * mTitles, so mResourceIds needs an entry for every title. Each cell's ViewHolder records its icon
 * resource id as the tag, which click handlers compare to tell the items apart.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;

/**
 * 图标加文字的操作格子（分享目标、添加菜单等）。每格的 ViewHolder 以图标资源 id 为标记，
 * 点击处理按这个 id 区分是哪一项。
 */
public class CommonAddGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final String[] mTitles;
	private final int[] mResourceIds;

	public CommonAddGridAdapter(Context context, String[] titles, int[] resourceIds) {
		mContext = context;
		mTitles = titles;
		mResourceIds = resourceIds;
	}

	@Override
	public int getCount() {
		// Only the titles set the count; a shorter resource array would fail in getView.
		return mTitles == null ? 0 : mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.grid_item_common_add, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setImageResource(mResourceIds[position]);
		holder.title.setText(mTitles[position]);
		// Set on every bind, so a recycled cell's tag always matches the icon of the position it
		// now shows.
		holder.tag = mResourceIds[position];
		return convertView;
	}

	public static class ViewHolder {
		ImageView img;
		TextView title;
		Object tag;

		/** 这一格的图标资源 id */
		public Object getTag() {
			return tag;
		}
	}
}
