/*
 * Fills a list with one row per StatisticalCollectModel, in one of two display modes picked by the
 * fromType given at construction. Mode 1001 shows the terminal name and hides the staff block;
 * mode 1002 shows the name together with a staff count. Both modes show the patrol count. Tapping
 * a visible name opens MyTerminalDetailActivity with the identifier that getView stored in the
 * name view's tag.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.attendance.terminal.MyTerminalDetailActivity;
import com.quadania.tw.model.StatisticalCollectModel;

import java.util.List;

/**
 * <p>终端名称适配器</p>
 */
public class StatisticsTerminalAdapter extends BaseAdapter {
    private Context context;
    private List<StatisticalCollectModel> modelList;
    /**
     * Fixed for the adapter's life. For a value other than 1001 or 1002, getView sets only the
     * patrol count, and the name and staff views keep whatever state the recycled row had.
     */
    private int fromType;

    public StatisticsTerminalAdapter(Context context, List<StatisticalCollectModel> modelList, int fromType) {
        this.modelList = modelList;
        this.context = context;
        this.fromType = fromType;
    }

    /**
     * Keeps the caller's list reference as given, then redraws. Passing null is allowed and shows
     * zero rows through getCount.
     */
    public void updateData(List<StatisticalCollectModel> modelList) {
        this.modelList = modelList;
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never calls getItem on it.
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public StatisticalCollectModel getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemHolder;
        // Inflates and looks up the child views only for a new row. Reused rows take their cached
        // holder from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_statistics_termianl, null);
            itemHolder = new ViewHolder();
            itemHolder.lin_staff = (LinearLayout) convertView.findViewById(R.id.lin_staff);
            itemHolder.text_num = (TextView) convertView.findViewById(R.id.text_num);
            itemHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            itemHolder.text_staff = (TextView) convertView.findViewById(R.id.text_staff);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        StatisticalCollectModel item = getItem(position);
        if (item != null) {
            // Terminal mode shows the terminal name and keys the click on getTerminalUuid.
            if (fromType == 1001) {
                itemHolder.lin_staff.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getTerminalName())) {
                    itemHolder.text_name.setText(item.getTerminalName());
                    itemHolder.text_name.setVisibility(View.VISIBLE);
                    // The tag carries the identifier that the shared click listener reads. Every
                    // row uses the same listener instance, so the tag is the only per-row state.
                    itemHolder.text_name.setTag(item.getTerminalUuid());
                    itemHolder.text_name.setOnClickListener(terminalOnclickLister);
                } else {
                    // A GONE view takes no clicks, so a tag left over from an earlier row cannot
                    // be acted on.
                    itemHolder.text_name.setVisibility(View.GONE);
                }
            } else if (fromType == 1002) {
                // This mode keys the click on getUuid rather than the terminal UUID.
                itemHolder.lin_staff.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getName())) {
                    itemHolder.text_name.setText(item.getName());
                    itemHolder.text_name.setVisibility(View.VISIBLE);
                    itemHolder.text_name.setTag(item.getUuid());
                    itemHolder.text_name.setOnClickListener(terminalOnclickLister);
                } else {
                    itemHolder.text_name.setVisibility(View.GONE);
                }
                // Appending the empty string turns the count into text, so setText receives a
                // CharSequence.
                itemHolder.text_staff.setText(item.getPatrolUserNum() + "");
            }
            itemHolder.text_num.setText(item.getPatrolNum() + "");
        }
        return convertView;
    }

    View.OnClickListener terminalOnclickLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null or empty tag does nothing. TextUtils.isEmpty is true for both cases.
            if (!TextUtils.isEmpty((String) v.getTag())) {
                Intent intent = new Intent(context, MyTerminalDetailActivity.class);
                intent.putExtra("id", (String) v.getTag());
                context.startActivity(intent);
            }
        }
    };

    class ViewHolder {
        TextView text_num, text_name, text_staff;
        LinearLayout lin_staff;
    }
}
