package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.AttendanceRankModel;

import java.util.List;

/**
 * Binds a department's attendance ranking: rank, member name and the value counted in days or
 * hours; the current user's own row is set apart by colour.
 */
public class AttendanceRankAdapter extends BaseAdapter {
    private Context context;
    private List<AttendanceRankModel> modelList;
    private String userId;
    private boolean isHour;

    public AttendanceRankAdapter(Context context, List<AttendanceRankModel> modelList, String userId) {
        this.context = context;
        this.modelList = modelList;
        this.userId = userId;
    }

    public void setIsHour(boolean isHour) {
        this.isHour = isHour;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public AttendanceRankModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler holder;
        if (convertView == null) {
            holder = new ViewHandler();
            convertView = View.inflate(context, R.layout.attendance_rank_item, null);
            holder.rank_tv = (TextView) convertView.findViewById(R.id.rank_tv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.value_tv = (TextView) convertView.findViewById(R.id.value_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHandler) convertView.getTag();
        }
        AttendanceRankModel model = getItem(position);
        // A rank of 0 means the server sent none, so the list position stands in for it.
        holder.rank_tv.setText(String.valueOf(model.getRank() > 0 ? model.getRank() : position + 1));
        holder.name_tv.setText(model.getUserName());
        holder.value_tv.setText((model.getSignTime() == null ? "0" : model.getSignTime()) + (isHour ? "小时" : "天"));
        boolean mine = userId != null && userId.equals(model.getUserId());
        holder.name_tv.setTextColor(mine ? 0xFF2E7CD8 : 0xFF333333);
        return convertView;
    }

    private static class ViewHandler {
        TextView rank_tv;
        TextView name_tv;
        TextView value_tv;
    }
}
