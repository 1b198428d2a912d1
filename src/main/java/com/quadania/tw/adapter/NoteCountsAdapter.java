/*
 * Adapter showing a list of integers as count cells, one per value, reusing grid_item_member_count
 * with its image hidden; String.valueOf turns a null entry into the text "null".
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;

import java.util.List;

/**
 * 个人资料页的成就：每个企业一格，显示篇数
 */
public class NoteCountsAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Integer> mCounts;

	public NoteCountsAdapter(Context context, List<Integer> counts) {
		mContext = context;
		mCounts = counts;
	}

	@Override
	public int getCount() {
		// The counts list must be non-null, since its size is read directly.
		return mCounts.size();
	}

	@Override
	public Object getItem(int position) {
		return mCounts.get(position);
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
		// The layout is shared with image cells, so the image is hidden on every bind, recycled
		// cells included.
		convertView.findViewById(R.id.img).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(mCounts.get(position)));
		return convertView;
	}
}
