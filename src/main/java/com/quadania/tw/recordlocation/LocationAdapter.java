/*
 * Binds a list of LocationModel records to rows, each showing a Chinese action label chosen from
 * the operation type, the hour and minute of the begin time, and the address. updateData swaps in
 * a new list and redraws. getView reuses rows through a ViewHolder kept in the row tag.
 */
package com.quadania.tw.recordlocation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.signin.LocationModel;
import com.quadania.tw.utils.DateUtils;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
	private List<LocationModel> objects;
	private int resource;
	private Context context;

	public LocationAdapter(Context context, List<LocationModel> objects) {

		this.objects = objects;
		this.context = context;
	}
	
	public void updateData(List<LocationModel> listData) {
		this.objects = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the three text views of one row so that a reused row skips findViewById.
	 */
	class ViewHolder {
		TextView actionTypeTv;
		TextView time;
		TextView location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationModel lm = objects.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_detail_listview, null);
			holder.actionTypeTv = (TextView) convertView.findViewById(R.id.action_type_tv);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.location = (TextView) convertView
					.findViewById(R.id.location);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.time.setText(DateUtils.getFromatHourAndMinute(lm.getOperateBeginTime()));
		// Each label comes from a Constant code. CLOCK_IN (1) gives the sign-in label,
		// PUNCH_THE_CLOCK (88) gives the sign-out label, and STOP, SHOP_INSPECTION,
		// VISITING_DEALER, MOVE and EXCEPTION each have their own label.
		if (lm.getOperateType() == Constant.CLOCK_IN) {
			holder.actionTypeTv.setText("上班\n签到");
		} else if (lm.getOperateType() == Constant.PUNCH_THE_CLOCK) {
			holder.actionTypeTv.setText("下班\n签退");
		} else if (lm.getOperateType() == Constant.MOVE) {
			holder.actionTypeTv.setText("移动");
		} else if (lm.getOperateType() == Constant.SHOP_INSPECTION) {
			holder.actionTypeTv.setText("巡店");
		} else if (lm.getOperateType() == Constant.VISITING_DEALER) {
			holder.actionTypeTv.setText("拜访经销商");
		} else if (lm.getOperateType() == Constant.STOP) {
			holder.actionTypeTv.setText("停留");
		} else if (lm.getOperateType() == Constant.EXCEPTION) {
			holder.actionTypeTv.setText("异常");
		}
		// An empty address clears the recycled row's earlier address.
		if (!TextUtils.isEmpty(lm.getAddressDescription())) {
			holder.location.setText(lm.getAddressDescription());
		} else {
			holder.location.setText("");
		}
		return convertView;
	}

}
