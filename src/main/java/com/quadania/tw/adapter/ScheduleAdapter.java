/*
 * Abstract list adapter that draws schedule rows, while subclasses supply the data through
 * getPositionTask and the edit hooks. getView fetches the model for a position and optional child
 * index, fills in the description, the creator name and a fixed date label, then colours the row
 * by whether the logged-in user created it and by status. Each holder keeps the status background
 * and text colours found at inflation, so a row without a model or creator can be reset to them.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.model.ScheduleModel;

public abstract class ScheduleAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public ScheduleAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	private ListView listView;

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Flat lists come through here with child position -1; the four-argument form is public so
		// it can also be called with a real child index.
		return getView(position, -1, convertView, parent);
	}

	public View getView(int position, int childPosition, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_schedule, null);

			viewHolder = new ViewHolder();
			viewHolder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			viewHolder.tvCreater = (TextView) convertView.findViewById(R.id.tvCreater);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			// Captured once per inflated row, before any status styling, so these are the layout's
			// original values and can restore recycled rows.
			viewHolder.defaultStatusBackground = viewHolder.ivStatus.getBackground();
			viewHolder.defaultCreaterColors = viewHolder.tvCreater.getTextColors();
			viewHolder.defaultDateColors = viewHolder.tvDate.getTextColors();

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so a null model leaves the old row's text in place.
		ScheduleModel model = getPositionTask(position, childPosition);
		if (model != null) {
			viewHolder.tvDesc.setText(model.getDesc());
			viewHolder.tvCreater.setText(model.getCreator() != null ? model.getCreator().getName() : "");
			viewHolder.tvDate.setText(" 全天");
		}

		if (model != null && model.getCreator() != null) {
			// The current user is matched by id equality between the creator and the model
			// MyApplication returns for this context.
			if (MyApplication.getAppInstance().getMineModel(mContext).getId().equals(model.getCreator().getId())) {
				// 是我自己创建的日程
				if (model.getStatus().equals("READY") || model.getStatus().equals("PROCEEDING")
						|| model.getStatus().equals("NOT_APPRAISED")) {
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
				} else if (model.getStatus().equals("DONE")) {
					// Only DONE maps to the done icon; the other listed statuses and any unknown
					// one fall to the same in-progress icon.
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
				} else {
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_mine_doing_new);
				}

				// Text colours are set on every bind so a recycled row never keeps the other
				// side's colour.
				viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
				viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_mine_color));
			} else {

				// 显示朋友的日程
				if (model.getStatus().equals("READY") || model.getStatus().equals("PROCEEDING")
						|| model.getStatus().equals("NOT_APPRAISED")) {
					// 未完成的日程
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
				} else if (model.getStatus().equals("DONE")) {
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_done);
				} else {
					viewHolder.ivStatus.setBackgroundResource(R.drawable.schedule_friend_doing_new);
				}
				viewHolder.tvCreater.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
				viewHolder.tvDate.setTextColor(mContext.getResources().getColor(R.color.schedule_friend_color));
			}

		} else {
			// Rows with no model or no creator go back to the captured defaults instead of keeping
			// a previous row's mine or friend styling.
			viewHolder.ivStatus.setBackgroundDrawable(viewHolder.defaultStatusBackground);
			viewHolder.tvCreater.setTextColor(viewHolder.defaultCreaterColors);
			viewHolder.tvDate.setTextColor(viewHolder.defaultDateColors);
		}

		return convertView;
	}

	/**
	 * Subclasses map a position and child index, -1 for flat rows, to a model; returning null
	 * leaves the row's text unchanged and resets its styling.
	 */
	public abstract ScheduleModel getPositionTask(int position, int childpostion);

	/**
	 * Hooks for subclasses to replace or drop the entry at a position and child index; this class
	 * does not call them itself.
	 */
	public abstract void changePostitonTask(int position, int childpostion, ScheduleModel model);

	public abstract void removePostitonTask(int position, int childpostion);

	class ViewHolder {
		ImageView ivStatus;
		TextView tvDesc;
		TextView tvCreater;
		TextView tvDate;
		Drawable defaultStatusBackground;
		ColorStateList defaultCreaterColors;
		ColorStateList defaultDateColors;
	}
}
