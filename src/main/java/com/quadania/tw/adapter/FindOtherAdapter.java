/*
 * Grid adapter that shows each TopicModel in the inherited items list as one cell holding the
 * topic name. Cells are inflated once and then reused; callers fill the list through
 * MyBaseAdapter.addItems and refresh the grid themselves.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.TopicModel;

import java.util.ArrayList;

/**
 * 发现详情编辑时“其他话题”网格：点一项加入我的话题
 */
public class FindOtherAdapter extends MyBaseAdapter {
	private final LayoutInflater mInflater;

	public FindOtherAdapter(Context context) {
		// The constructor replaces the base list with a fresh empty one, so every instance starts
		// with no topics.
		items = new ArrayList<TopicModel>();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_other_grid_item, null);
		}
		TopicModel topicModel = (TopicModel) items.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(topicModel.getName());
		return convertView;
	}
}
