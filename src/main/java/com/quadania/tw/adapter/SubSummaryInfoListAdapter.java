/*
 * Shows summary entries as a timeline list. Each row shows the author, digest, time, attachment
 * count and connector lines. A year header appears wherever an entry's year differs from the entry
 * above it; for the first row, the comparison is with the current year. Taps on a row's content
 * area report the row position to an optional OnContentClickListener, which callers set through
 * setOnContentClickListener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.summary.SummaryDetailModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.List;

public class SubSummaryInfoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SummaryDetailModel> mDatas;
    private OnContentClickListener onContentClickListener;
    /**
     * Picks the time format in getView: "WORK_SUMMARY_WEEK" and "WORK_SUMMARY_MONTH" show
     * month-day plus time. Any other value, null included, shows only the hour and minute.
     */
    private String mType;

    public SubSummaryInfoListAdapter(Context context, List<SummaryDetailModel> list, String type) {
        mContext = context;
        mDatas = list;
        mType = type;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows, so getItem is only reached for positions within the
        // list.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public SummaryDetailModel getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The click listener is attached once, when the row is created. It reads the position from
        // the view's tag, which every bind refreshes, so a recycled row reports its current
        // position.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_sub_summary_info, null);
            holder = new ViewHolder();
            holder.year = (TextView) convertView.findViewById(R.id.year);
            holder.yearRoot = convertView.findViewById(R.id.year_root);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.dot = (ImageView) convertView.findViewById(R.id.dot);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.attach = (TextView) convertView.findViewById(R.id.attach);
            holder.contentRoot = convertView.findViewById(R.id.content_root);
            holder.holdLine = convertView.findViewById(R.id.holder_line);
            holder.upLine = convertView.findViewById(R.id.upLine);
            holder.contentRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // With no listener set, taps are ignored.
                    if(onContentClickListener != null) {
                        onContentClickListener.onClick(pos);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SummaryDetailModel model = getItem(position);
        // This must run on every bind, not only on creation, or a reused row would report the
        // position it first showed.
        holder.contentRoot.setTag(position);
        holder.name.setText(model.getUserName());

        long createTime = model.getCreateTime();
        boolean showYear = false;
        // The first row is compared with the current time. An entry from an earlier year therefore
        // opens with its year header, and one from this year does not.
        if(position == 0) {
            if(!DateUtils.isSameYear(System.currentTimeMillis(), createTime)) {
                showYear = true;
            }
        } else {
            // Each later row is compared with the row just above it. If rows 0 and 1 share a year,
            // row 1 has no header; if row 2 is from another year, row 2 gets one. Headers
            // therefore follow the list's order.
            SummaryDetailModel foreModel = getItem(position - 1);
            if(!DateUtils.isSameYear(foreModel.getCreateTime(), createTime)) {
                showYear = true;
            }
        }
        if(showYear) {
            holder.yearRoot.setVisibility(View.VISIBLE);
            // The "y" pattern prints only the year of the entry's creation time.
            holder.year.setText(TimeUtils.genDateFormatByFormatStr(createTime, "y"));
        } else {
            holder.yearRoot.setVisibility(View.GONE);
        }

        holder.content.setText(model.getDigest());

        // Starts from the hour-and-minute form. The branches below only widen it for the week and
        // month types.
        String time = TimeUtils.genDateFormatByFormatStr(createTime, "HH:mm");
        if("WORK_SUMMARY_WEEK".equals(mType)) {
            time = TimeUtils.genDateFormatByFormatStr(createTime, "MM-dd HH:mm");
        } else if("WORK_SUMMARY_MONTH".equals(mType)) {
            time = TimeUtils.genDateFormatByFormatStr(createTime, "MM-dd HH:mm");
        }
        holder.time.setText(time);

        int number = model.getAttachmentNumber();
        // A count of zero or less hides the badge instead of showing "0".
        if(number > 0) {
            holder.attach.setVisibility(View.VISIBLE);
            holder.attach.setText("" + model.getAttachmentNumber());
        } else {
            holder.attach.setVisibility(View.GONE);
        }

        // The connector line below a row is hidden on the last row. With three rows, rows 0 and 1
        // show it and row 2 hides it.
        holder.holdLine.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);

        // The first row's upper line takes the background color, so no line runs above the first
        // entry.
        int upLineColor = position == 0 ? R.color.tw_bg : R.color.tw_light_gray;
        holder.upLine.setBackgroundResource(upLineColor);

        return convertView;
    }

    /**
     * Swaps in the caller's list reference and redraws all rows. The year headers and lines are
     * recomputed because they depend on neighbouring rows and on the count.
     */
    public void updateList(List<SummaryDetailModel> list) {
        mDatas = list;
        this.notifyDataSetChanged();
    }

    public OnContentClickListener getOnContentClickListener() {
        return onContentClickListener;
    }

    /**
     * Passing null turns content taps into no-ops.
     */
    public void setOnContentClickListener(OnContentClickListener onContentClickListener) {
        this.onContentClickListener = onContentClickListener;
    }

    static class ViewHolder {
        TextView year;
        View yearRoot;
        TextView content;
        TextView name;
        ImageView dot;
        TextView time;
        TextView attach;
        View contentRoot;
        View holdLine, upLine;
    }

    /**
     * Receives the adapter position of the tapped row, which is valid for getItem until the list
     * changes.
     */
    public interface OnContentClickListener {
        void onClick(int position);
    }
}
