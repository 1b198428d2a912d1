/*
 * Shows a list of selectable options, each row a name and a check box checked when getSelect() is
 * 1. Tapping a check box reports only the row position to the OnCheckedChangeListener given at
 * construction. The adapter itself writes nothing to the model. updateData swaps the list and
 * redraws at once.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.listener.OnCheckedChangeListener;
import com.quadania.tw.model.OpenAppSelectModel;

import java.util.List;

public class OpenSelectItemAdapter extends BaseAdapter {

    class ViewHolder {
        TextView item_content_tv;
        CheckBox pick_cb;
    }

    private final Context mContext;

    public List<OpenAppSelectModel> getDatas() {
        return mDatas;
    }

    private List<OpenAppSelectModel> mDatas;
    private final OnCheckedChangeListener mListener;
    private int mMax;

    public void updateData(List<OpenAppSelectModel> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public OpenSelectItemAdapter(List<OpenAppSelectModel> datas,int max, OnCheckedChangeListener linster) {
        // Rows are inflated with the application context taken from MyApplication, not with a
        // context from the caller.
        this.mContext = MyApplication.getAppInstance();
        this.mDatas = datas;
        this.mListener = linster;
        this.mMax = max;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public OpenAppSelectModel getItem(int position) {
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
            convertView = View.inflate(mContext, R.layout.open_select_item_layout,
                    null);
            holder = new ViewHolder();
            holder.item_content_tv = (TextView) convertView.findViewById(R.id.item_content_tv);
            holder.pick_cb = (CheckBox) convertView.findViewById(R.id.pick_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        OpenAppSelectModel mItem = getItem(position);
        if(mItem != null) {
	        // An empty name clears the old text of a recycled row.
	        if(!TextUtils.isEmpty(mItem.getName())) {
	        	holder.item_content_tv.setText(mItem.getName());
	        } else {
	        	holder.item_content_tv.setText("");
	        }
	        // The checked state is set on every bind so a recycled check box shows this item's
	        // state; any getSelect() value other than 1 shows unchecked.
	        holder.pick_cb.setChecked(mItem.getSelect() == 1);
        }
        
        // The CheckBox toggles its own state before onClick runs. The listener then gets the
        // position read from the tag, which is refreshed on each bind.
        holder.pick_cb.setTag(position);
        holder.pick_cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onCheckedChanged((Integer) v.getTag());
            }
        });
        return convertView;
    }
}
