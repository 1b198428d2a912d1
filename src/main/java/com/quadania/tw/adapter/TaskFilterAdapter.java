/*
 * Lists filter options from BaseModel items and shows a check icon on those whose id is in
 * mListString. setListString copies the given ids into the adapter's own list and redraws.
 * getListString returns that same internal list, so changes made through it appear on the next
 * redraw. With six or more entries, the last row gets a dark background and white text.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TaskFilterAdapter extends BaseAdapter {

    private List<BaseModel> listBaseModel;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private List<String> mListString = new ArrayList<String>();

    public TaskFilterAdapter(Context context, List<BaseModel> baseModels) {
        this.mContext = context;
        this.listBaseModel = baseModels;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public List<String> getListString() {
        return mListString;
    }

    /**
     * Clears and refills the internal list, not swapping the reference, so a list returned earlier
     * by getListString stays linked to the adapter.
     */
    public void setListString(List<String> listString) {
        this.mListString.clear();
        this.mListString.addAll(listString);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBaseModel == null ? 0 : listBaseModel.size();
    }

    @Override
    public Object getItem(int position) {
        return listBaseModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_task_group_filter, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tvName = (TextView) convertView.findViewById(R.id.tvGroupName);
            mViewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        BaseModel baseModel = listBaseModel.get(position);

        System.out.println(baseModel.getId());
        mViewHolder.tvName.setText(baseModel.getName());
        // The match uses String equals on the id, so the check mark depends on exact id text.
        if (mListString.contains(baseModel.getId())) {
            mViewHolder.ivChecked.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so names line up whether or not a
            // row is checked.
            mViewHolder.ivChecked.setVisibility(View.INVISIBLE);
        }
        // Six items make the last position 5, which meets both tests and gets the dark style. With
        // five items the last position is 4, so every row stays plain.
        if (position == listBaseModel.size() - 1 && position >= 5) {
            mViewHolder.tvName.setTextColor(Color.WHITE);
            convertView.setBackgroundResource(R.drawable.round_filter_group_item_shape_dark);
        } else {
            mViewHolder.tvName.setTextColor(Color.BLACK);
            convertView.setBackgroundResource(R.drawable.round_filter_group_item_shape);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView ivChecked;
    }
}
