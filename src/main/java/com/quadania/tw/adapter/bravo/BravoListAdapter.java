package com.quadania.tw.adapter.bravo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.BravoModel;

import java.util.List;

/**
 * 可颁发的勋章列表：勋章图、名称、说明和剩余数量
 */
public class BravoListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<BravoModel> mList;

	public BravoListAdapter(Context context, List<BravoModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_bravo_list, null);
			holder = new ViewHolder();
			holder.ivMedal = (ImageView) convertView.findViewById(R.id.ivMedal);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDemo = (TextView) convertView.findViewById(R.id.tvDemo);
			holder.tvRemain = (TextView) convertView.findViewById(R.id.tvRemain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BravoModel model = mList.get(position);
		holder.tvName.setText(model.getMedalName());
		holder.tvDemo.setText(model.getMedalDemo());
		holder.tvRemain.setText(String.valueOf(model.getRemain()));
		ImageLoader.getInstance().displayImage(model.getImageUrl(), holder.ivMedal);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivMedal;
		TextView tvName;
		TextView tvDemo;
		TextView tvRemain;
	}
}
