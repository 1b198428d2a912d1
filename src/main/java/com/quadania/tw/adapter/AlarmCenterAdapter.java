/*
 * Feeds a list of alarm reminders into a ListView, using one of two row layouts per item. An item
 * whose business key is "-1" becomes a fixed tip row, and every other item becomes a reminder row
 * showing its time, leader name, task title and a logo fetched through the shared image loader.
 * updateData swaps the backing list and asks the list to redraw, and getCount treats a null list
 * as empty.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomTextView;

import java.util.List;

public class AlarmCenterAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlarmInfoModel> mListData;
	private final LayoutInflater mInflater;
	/**
	 * Built once and shared by every reminder row: default_logo is shown while loading and for
	 * empty URIs, and loaded images are cached both in memory and on disk.
	 */
	private final DisplayImageOptions options;

	public AlarmCenterAdapter(Context context, List<AlarmInfoModel> listData) {
		mContext = context;
		mListData = listData;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it appear after the
	 * next notifyDataSetChanged.
	 */
	public void updateData(List<AlarmInfoModel> listData) {
		mListData = listData;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return null != mListData ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public int getViewTypeCount() {
		// With two view types, ListView only hands a recycled row back to a position of the same
		// type, which is what keeps the holder casts in getView valid.
		return 2;
	}


	@Override
	public int getItemViewType(int position) {
		// Type 0 marks the tip row, used for items whose business key is "-1"; any other key gives
		// type 1.
		return mListData.get(position).getBusinessKey().equals("-1")?0:1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reminder rows inflate list_item_alarm_center once and cache its four child views in a
		// ViewHolder stored as the view tag.
		if(getItemViewType(position)==1) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.list_item_alarm_center, null);
				viewHolder = new ViewHolder();
				viewHolder.alarmImg = (ImageView) convertView.findViewById(R.id.alarm_img);
				viewHolder.alarmTime = (TextView) convertView.findViewById(R.id.alarm_time);
				viewHolder.alarmNameTv = (CustomTextView) convertView.findViewById(R.id.alarm_name_tv);
				viewHolder.alarmContentTv = (CustomTextView) convertView.findViewById(R.id.alarm_content_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AlarmInfoModel model = mListData.get(position);
			if (null != model) {
				// The remind time is turned into display text by TimeUtils before it is shown.
				viewHolder.alarmTime.setText(TimeUtils.genTimeDetail(model.getRemindTime()));
				// Empty names and titles clear the recycled view's old text.
				if (!TextUtils.isEmpty(model.getLeaderName())) {
					viewHolder.alarmNameTv.setText(model.getLeaderName());

				} else {
					viewHolder.alarmNameTv.setText("");
				}
				if (!TextUtils.isEmpty(model.getTaskTitle())) {
					viewHolder.alarmContentTv.setText(model.getTaskTitle());
				} else {
					viewHolder.alarmContentTv.setText("");
				}
				// A null or empty logo URL shows default_logo, through showImageForEmptyUri in the
				// options.
				ImageLoader.getInstance().displayImage(model.getTitleLogoUrl(), viewHolder.alarmImg, options);

			}
		}else{
			// Tip rows use history_tip_view, which holds a single text view that always gets the
			// same fixed text.
			ViewHolder2 viewHolder2;
			if(null==convertView){
				viewHolder2=new ViewHolder2();
				convertView= View.inflate(mContext, R.layout.history_tip_view,null);
				viewHolder2.tipTv= (TextView) convertView.findViewById(R.id.history_tip);
				convertView.setTag(viewHolder2);
			}else{
				viewHolder2= (ViewHolder2) convertView.getTag();
			}
			viewHolder2.tipTv.setText("以上为历史提醒");
		}


		return convertView;
	}

	/**
	 * Holders are stored as view tags so that findViewById runs only when a row is first inflated.
	 */
	public static class ViewHolder {
		ImageView alarmImg;
		TextView alarmTime;
		CustomTextView alarmNameTv;
		CustomTextView alarmContentTv;
	}

	public static class ViewHolder2{
		TextView tipTv;
	}
}
