/*
 * Expandable list adapter: each LabelGroupModel is a group row showing its group name, and its
 * labels are child rows showing label name and usage amount. Tapping a child starts
 * LabelDetailActivity with the label id as "labelId" and the group name as "groupLabelName". Ids
 * are plain positions, and hasStableIds reports them as unstable.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.account.LabelDetailActivity;
import com.quadania.tw.model.LabelGroupItemModel;
import com.quadania.tw.model.LabelGroupModel;

import java.util.List;

/**
 * 我的标签：按分组列出标签及其使用次数，点标签进入标签详情
 */
public class MineLabelListAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final List<LabelGroupModel> mDataList;

	public MineLabelListAdapter(Context context, List<LabelGroupModel> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getGroupCount() {
		// The group list must be non-null, since its size is read directly.
		return mDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<LabelGroupItemModel> labels = mDataList.get(groupPosition).getLabels();
		// A group whose label list is null reports zero children, so the list view never asks
		// getChild for it.
		return labels == null ? 0 : labels.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataList.get(groupPosition).getLabels().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which change when data is reordered, so they are declared unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_text, null);
		}
		((TextView) convertView.findViewById(R.id.text)).setText(mDataList.get(groupPosition).getGroupName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_label_count, null);
		}
		final LabelGroupItemModel label = (LabelGroupItemModel) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.name)).setText(label.getName());
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(label.getAmount()));
		// The listener is replaced on every bind because recycled child rows move between labels;
		// it captures this bind's label and group position. Because the row view handles the click
		// itself, the ExpandableListView's own child-click callback does not fire for these rows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The constructor's Context starts the activity and no FLAG_ACTIVITY_NEW_TASK is
				// added, so that Context is expected to be an Activity.
				Intent intent = new Intent(mContext, LabelDetailActivity.class);
				intent.putExtra("labelId", label.getId());
				intent.putExtra("groupLabelName", mDataList.get(groupPosition).getGroupName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
