/*
 * Shows task log entries with the user name, the content and a relative time, and gives every name
 * column one shared width. The width is computed once in the constructor by measuring each user
 * name. Entries added to the list later do not change it until getMaxLengthItem is called again
 * and its result is applied.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.TaskLogModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.List;

public class TaskLogAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<TaskLogModel> listLog;

    private final LayoutInflater mInflater;

    /**
     * Holds the largest value from getMaxLengthItem. getView sets it as the layout width of every
     * name view, and it is 0 for an empty or null list.
     */
    private float nameWidth = 0;

    public TaskLogAdapter(Context context, List<TaskLogModel> list) {
        this.mContext = context;
        this.listLog = list;

        mInflater = LayoutInflater.from(mContext);

        nameWidth = getMaxLengthItem(); // 获取一个合适的显示人名的宽度
    }

    @Override
    public int getCount() {
        return listLog == null ? 0 : listLog.size();
    }

    @Override
    public Object getItem(int position) {
        return listLog.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_item_log, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TaskLogModel logModel = listLog.get(position);

        // Each bind resets the width, because a recycled view's params must match the shared
        // column width.
        ViewGroup.LayoutParams lp = viewHolder.tvName.getLayoutParams();
        lp.width = (int) nameWidth;
        viewHolder.tvName.setLayoutParams(lp);

        viewHolder.tvName.setText(StringUtils.checkNull(logModel.getUserName()));

        viewHolder.tvContent.setText(StringUtils.checkNull(logModel.getContent()));

        // The relative time text is built from the entry's creation time and the current time at
        // bind.
        viewHolder.tvTime.setText(TimeUtils.genTimeList(logModel.getCreatedTimeStamp(), System.currentTimeMillis()));

        return convertView;
    }

    /**
     * Measures every user name and keeps the largest, after px2dip conversion. A null or empty
     * list gives 0.
     */
    public float getMaxLengthItem() {

        float width = 0;

        if (listLog != null) {
            for (int i = 0; i < listLog.size(); i++) {
                float temp = PxUtils.px2dip(mContext, getWidth(listLog.get(i).getUserName()));
                if (temp > width) {
                    width = temp;
                }
            }
        }
        return width;
    }

    /**
     * Measures the text with the paint of a throwaway TextView sized from R.dimen.font1. It
     * returns the advance width that the paint reports.
     */
    private float getWidth(String text) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.font1));
        TextPaint textPaint = textView.getPaint();
        return textPaint.measureText(text);
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
    }
}
