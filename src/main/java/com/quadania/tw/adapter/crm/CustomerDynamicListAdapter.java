package com.quadania.tw.adapter.crm;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.crm.CustomerDynamicModel;
import com.quadania.tw.utils.DateUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 客户详情 - 动态列表，按日期（createDate）分组显示
 */
public class CustomerDynamicListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private final Context mContext;
	private List<CustomerDynamicModel> mDataList;

	public CustomerDynamicListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 只替换数据，调用方自己 notifyDataSetChanged()
	 */
	public void updateData(List<CustomerDynamicModel> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public CustomerDynamicModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_crm_dynamic, null);
		}
		CustomerDynamicModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(model.getUserName());
		((TextView) convertView.findViewById(R.id.content)).setText(model.getDynamicContent());
		((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getFromatDateFromLong2(model.getCreateTime()));
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		boolean follow = model.getDynamicBigType() == CustomerDynamicModel.DYNA_TYPE_FOLLOW;
		comment.setVisibility(follow ? View.VISIBLE : View.GONE);
		comment.setText(String.valueOf(model.getFollowCommentCount()));
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_crm_dynamic_header, null);
		}
		((TextView) convertView.findViewById(R.id.date)).setText(getItem(position).getCreateDate());
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		String date = getItem(position).getCreateDate();
		return TextUtils.isEmpty(date) ? 0 : date.hashCode();
	}
}
