/*
 * Adapter over CollectModel items in the inherited list, showing each title and one summary line.
 * The summary prefers getAbstrt and falls back to getSummary only when getAbstrt is null, so an
 * empty string from getAbstrt still wins over the summary.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.CollectModel;

/**
 * 标签下的内容列表：标题和摘要
 */
public class ListLabelAdapter extends MyBaseAdapter {
	private final Context mContext;
	private final String mUserId;

	public ListLabelAdapter(Context context, String userId) {
		this.mContext = context;
		this.mUserId = userId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_label_content, null);
		}
		CollectModel model = (CollectModel) items.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(model.getTitle());
		String summary = model.getAbstrt() != null ? model.getAbstrt() : model.getSummary();
		((TextView) convertView.findViewById(R.id.tvSummary)).setText(summary);
		return convertView;
	}
}
