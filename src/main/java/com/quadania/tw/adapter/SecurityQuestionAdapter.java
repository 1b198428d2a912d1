/*
 * Adapter showing each QuestionModel's question text in a one-line text row, reusing recycled
 * rows. updateData replaces the list reference without redrawing, so the host calls
 * notifyDataSetChanged afterward. A null list counts as empty.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.QuestionModel;

import java.util.List;

/**
 * 可选的密保问题列表
 */
public class SecurityQuestionAdapter extends BaseAdapter {

	private final Context mContext;
	private List<QuestionModel> mQuestions;

	public SecurityQuestionAdapter(Context context, List<QuestionModel> questions) {
		mContext = context;
		mQuestions = questions;
	}

	public void updateData(List<QuestionModel> questions) {
		mQuestions = questions;
	}

	@Override
	public int getCount() {
		return mQuestions == null ? 0 : mQuestions.size();
	}

	@Override
	public Object getItem(int position) {
		// The QuestionModel comes back typed as Object, so callers cast it.
		return mQuestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_text, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(mQuestions.get(position).getQuestion());
		return convertView;
	}
}
