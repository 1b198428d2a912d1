/*
 * Adapter showing the group name of each SubSummaryGroupModel in its own row. The list is held by
 * reference. updateData swaps it without redrawing, so the host calls notifyDataSetChanged, and a
 * null list shows no rows.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.summary.SubSummaryGroupModel;

import java.util.List;

/**
 * Groups whose work summaries the user reads; one row a group, by name.
 */
public class SubSummaryGroupListAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<SubSummaryGroupModel> mDataList;

    public SubSummaryGroupListAdapter(Context context, List<SubSummaryGroupModel> dataList) {
        // The inflater is taken from the context once and reused for every row.
        mInflater = LayoutInflater.from(context);
        mDataList = dataList;
    }

    public void updateData(List<SubSummaryGroupModel> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false applies the row layout's own
            // layout params while leaving the list view to attach the row; attaching here would
            // throw, because AdapterView does not support addView.
            convertView = mInflater.inflate(R.layout.list_item_sub_summary_group, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.group_name);
        name.setText(mDataList.get(position).getGroupName());
        return convertView;
    }
}
