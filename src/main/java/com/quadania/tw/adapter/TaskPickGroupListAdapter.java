/*
 * Adapter for picking groups: each GroupModel row shows an avatar, a name and a check image. The
 * check state is not stored per row; each bind works it out by testing the group id against the
 * list given to setListSelect. setIsSign switches the name format. None of the setters redraw, so
 * the caller calls notifyDataSetChanged after changing them.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选群列表：头像、群名和勾选标记，勾选状态按 setListSelect 给的 id 列表显示；
 * 签到模式（setIsSign）下群名后加成员人数。
 */
public class TaskPickGroupListAdapter extends BaseAdapter {

	private final Context mContext;
	private List<GroupModel> mDataList;
	/**
	 * Starts empty, so no group is checked before setListSelect is called. Later lists are held by
	 * reference, so changes the caller makes show on the next redraw; null is treated as nothing
	 * checked.
	 */
	private List<String> mListSelect = new ArrayList<String>();
	private boolean mIsSign;
	private final DisplayImageOptions mOptions;

	public TaskPickGroupListAdapter(Context context, List<GroupModel> dataList) {
		mContext = context;
		mDataList = dataList;
		// A default group image shows while an avatar loads and when its URL is empty; images are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_default)
				.showImageForEmptyUri(R.drawable.group_default).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setIsSign(boolean isSign) {
		mIsSign = isSign;
	}

	public void setListSelect(List<String> listSelect) {
		mListSelect = listSelect;
	}

	public void updateData(List<GroupModel> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public GroupModel getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_pick_group, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (ImageView) convertView.findViewById(R.id.checkImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupModel model = getItem(position);
		String name = model.getName();
		if (mIsSign) {
			// In sign mode a group named "Sales" with 12 members shows as "Sales(12)".
			name = name + "(" + model.getMemberNumber() + ")";
		}
		holder.name.setText(name);
		ImageLoader.getInstance().displayImage(model.getThumAvatar(), holder.img, mOptions);
		// contains uses equals, so a group is checked only when its id matches a selected id
		// exactly.
		boolean checked = mListSelect != null && mListSelect.contains(model.getId());
		holder.check.setImageResource(checked ? R.drawable.done_true : R.drawable.icon_uncheck);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		ImageView check;
	}
}
