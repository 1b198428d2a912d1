package com.quadania.tw.adapter.crm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.crm.CustomerContactModel;

import java.util.List;

/**
 * 客户详情 - 联系人列表：姓名、职位、手机
 */
public class CustomerContactListAdapter extends BaseAdapter {
	private final Context mContext;
	private List<CustomerContactModel> mDataList;

	public CustomerContactListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 只替换数据，调用方自己 notifyDataSetChanged()
	 */
	public void updateData(List<CustomerContactModel> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public CustomerContactModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_crm_contact, null);
		}
		CustomerContactModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(model.getContactName());
		((TextView) convertView.findViewById(R.id.job)).setText(model.getContactJob());
		((TextView) convertView.findViewById(R.id.mobile)).setText(model.getContactMob());
		return convertView;
	}
}
