/*
 * Adapter that pairs two parallel lists by index: each cell shows the icon from the first list and
 * the number from the second, using grid_item_member_count. The icon string is either the marker
 * "ic_bravo", drawn from a bundled drawable, or a URL loaded by ImageLoader. The cell count comes
 * from the icon list, so the counts list must be at least as long.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;

import java.util.List;

/**
 * 个人资料页的勋章：每个企业一个图标和勋章数；图标为 "ic_bravo" 时用本地的勋章图
 */
public class TwoWayAdapter extends BaseAdapter {

	private static final String LOCAL_ICON = "ic_bravo";

	private final Context mContext;
	private final List<String> mIcons;
	private final List<Integer> mCounts;

	public TwoWayAdapter(Context context, List<String> icons, List<Integer> counts) {
		mContext = context;
		mIcons = icons;
		mCounts = counts;
	}

	@Override
	public int getCount() {
		return mIcons.size();
	}

	@Override
	public Object getItem(int position) {
		return mIcons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.grid_item_member_count, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		String icon = mIcons.get(position);
		// Calling equals on the constant also handles a null icon, which then goes to ImageLoader.
		if (LOCAL_ICON.equals(icon)) {
			img.setImageResource(R.drawable.ic_bravo);
		} else {
			ImageLoader.getInstance().displayImage(icon, img);
		}
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(mCounts.get(position)));
		return convertView;
	}
}
