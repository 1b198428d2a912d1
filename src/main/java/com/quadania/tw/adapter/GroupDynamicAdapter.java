/*
 * List adapter that turns a list of GroupDynamicModel into rows showing title, content and a
 * formatted creation time. The list is held by reference and replaced through updateList, which
 * also asks the list view to redraw. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so the three child views are looked up only once per inflated row.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.GroupDynamicModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 群动态列表：每行显示动态的标题、内容和时间。
 */
public class GroupDynamicAdapter extends BaseAdapter {

	private final Context mContext;
	private List<GroupDynamicModel> mDatas;
	/**
	 * One formatter is shared by all rows and uses the device locale and time zone; for example a
	 * createTime of 0 prints as 1970-01-01 00:00 only on a UTC device.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	public GroupDynamicAdapter(Context context, List<GroupDynamicModel> datas) {
		mContext = context;
		mDatas = datas;
	}

	public void updateList(List<GroupDynamicModel> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public GroupDynamicModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_group_dynamic, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupDynamicModel model = getItem(position);
		holder.title.setText(model.getTitle());
		holder.content.setText(model.getContent());
		// getCreateTime is read as milliseconds since the epoch, which is what the Date
		// constructor expects.
		holder.time.setText(mFormat.format(new Date(model.getCreateTime())));
		return convertView;
	}

	static class ViewHolder {
		TextView title, content, time;
	}
}
