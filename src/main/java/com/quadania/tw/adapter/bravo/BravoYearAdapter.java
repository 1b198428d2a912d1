package com.quadania.tw.adapter.bravo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;

/**
 * 勋章年份弹出列表的适配器，每行一个年份标题
 */
public class BravoYearAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] mYears;

	public BravoYearAdapter(Context context, String[] years) {
		this.mContext = context;
		this.mYears = years;
	}

	@Override
	public int getCount() {
		return mYears.length;
	}

	@Override
	public Object getItem(int position) {
		return mYears[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_bravo_year, null);
		}
		((TextView) convertView.findViewById(R.id.tvYear)).setText(mYears[position]);
		return convertView;
	}
}
