package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.AttendanceExceptionModel;

import java.util.List;

/**
 * Binds a department's attendance exception rows: member name, shift and the exception result.
 */
public class AttendanceExceptionAdapter extends BaseAdapter {
    private Context context;
    private List<AttendanceExceptionModel> modelList;

    public AttendanceExceptionAdapter(Context context, List<AttendanceExceptionModel> modelList) {
        this.context = context;
        this.modelList = modelList;
    }

    public void updateData(List<AttendanceExceptionModel> modelList) {
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public AttendanceExceptionModel getItem(int position) {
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
            convertView = View.inflate(context, R.layout.attendance_exception_item, null);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.shift_tv = (TextView) convertView.findViewById(R.id.shift_tv);
            holder.result_tv = (TextView) convertView.findViewById(R.id.result_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHandler) convertView.getTag();
        }
        AttendanceExceptionModel model = getItem(position);
        holder.name_tv.setText(model.getUserName());
        holder.shift_tv.setText(model.getShiftMame());
        holder.result_tv.setText(model.getBehaviorResult());
        return convertView;
    }

    private static class ViewHandler {
        TextView name_tv;
        TextView shift_tv;
        TextView result_tv;
    }
}
