/*
 * Grid adapter over RoleModel entries showing each role name, with the name view's selected state
 * taken from the model's show flag. Selection lives in the models, not in the adapter. updateFlag
 * clears every flag in this grid's list but does not redraw, so notifyDataSetChanged is needed to
 * show the change.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.RoleModel;

import java.util.List;

/**
 * 体验页某个行业下的角色格子，选中的角色高亮
 */
public class RoleGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<RoleModel> mRoleList;

	public RoleGridAdapter(Context context, List<RoleModel> roleList) {
		mContext = context;
		mRoleList = roleList;
	}

	/** 清除本组所有角色的选中标记 */
	public void updateFlag() {
		if (mRoleList != null) {
			for (RoleModel model : mRoleList) {
				model.setShowFlag(false);
			}
		}
	}

	@Override
	public int getCount() {
		// A null role list shows no cells.
		return mRoleList == null ? 0 : mRoleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.grid_item_role, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.role_name);
		RoleModel model = mRoleList.get(position);
		name.setText(model.getName());
		// The selected state is set on every bind, so a recycled cell never keeps the highlight of
		// the role it showed before.
		name.setSelected(model.isShowFlag());
		return convertView;
	}
}
