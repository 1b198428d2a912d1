/*
 * Shows activity entries as rows of user name, description and relative time, backed by a list
 * that updateData swaps in.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.DynamicModel;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FindDynamicAdapter extends BaseAdapter {

	private List<DynamicModel> dynamicModels;
	private final Context mContext;
	private final LayoutInflater mInflater;

	public FindDynamicAdapter(Context context) {
		mContext = context;
		dynamicModels = new ArrayList<DynamicModel>();
		mInflater = LayoutInflater.from(mContext);
	}

	public class ViewHolder {
		TextView tvAuthor;
		TextView tvOperate;
		TextView tvDate;

	}

	/**
	 * Only replaces the list reference; the caller must call notifyDataSetChanged for the list
	 * view to redraw, and later changes to the passed list show up directly.
	 */
	public void updateData(List<DynamicModel> mdynamicModels) {
		this.dynamicModels = mdynamicModels;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are not reached for it.
		return dynamicModels == null ? 0 : dynamicModels.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicModels.get(position);
	}

	public List<DynamicModel> getItems() {
		return dynamicModels;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamic_item_view, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			mViewHolder.tvOperate = (TextView) convertView.findViewById(R.id.tvOperate);
			mViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		DynamicModel model = dynamicModels.get(position);
		// A null entry leaves the recycled row's texts as they were.
		if (null != model) {
			mViewHolder.tvOperate.setText(model.getDescription());
			mViewHolder.tvAuthor.setText(model.getUserName());
			// The relative time is recomputed against the current clock on every bind.
			mViewHolder.tvDate.setText(TimeUtils.genTimeList(model.getCreateTime(), System.currentTimeMillis()));

		}
		return convertView;
	}
}
