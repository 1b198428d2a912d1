/*
 * Lists shifts as "HH:mm - HH:mm" rows, with a shift label on the first row only. updateData swaps
 * in a new list and triggers a redraw. getView reuses recycled rows via the ViewHolder tag and
 * formats each ShiftModel's six-character start and end times.
 */
package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.ShiftModel;

import java.util.ArrayList;

public class ShiftAdapter extends BaseAdapter {
    private ArrayList<ShiftModel> listModel;
    private Context mContext;

    public ShiftAdapter(Context mContext, ArrayList<ShiftModel> listModel) {
        this.mContext = mContext;
        this.listModel = listModel;
    }

    /**
     * Replaces the backing list reference rather than copying it, then notifies the list so its
     * rows rebuild. Passing null shows zero rows.
     */
    public void updateData(ArrayList<ShiftModel> listModel) {
        this.listModel = listModel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView, which index the list directly, are
        // not reached.
        return listModel == null ? 0 : listModel.size();
    }

    @Override
    public Object getItem(int position) {
        return listModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are found once per inflated row; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_shift, null);
            viewHolder.shift_name_tv = (TextView) convertView.findViewById(R.id.shift_name_tv);
            viewHolder.left_tv = (TextView) convertView.findViewById(R.id.left_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the label. The others use INVISIBLE, which unlike GONE keeps
        // the view's space in the layout. Both states are set because rows are recycled.
        if (0 == position) {
            viewHolder.left_tv.setVisibility(View.VISIBLE);
            viewHolder.left_tv.setText("班次");
        } else {
            viewHolder.left_tv.setVisibility(View.INVISIBLE);
        }

        ShiftModel mShiftModel = listModel.get(position);
        if (mShiftModel != null) {
            String startTime = "";
            // A time is used only when it has exactly six characters, taking the first two as
            // hours and the next two as minutes, so "083000" becomes "08:30". Any other length
            // leaves that part empty, giving text such as " - 17:30".
            if (!TextUtils.isEmpty(mShiftModel.getGoWorkTime()) && mShiftModel.getGoWorkTime().length() == 6) {
                String time = mShiftModel.getGoWorkTime();
                if (time.length() >= 2) {
                    startTime = time.substring(0, 2);
                }

                if (time.length() >= 4) {
                    startTime += ":" + time.substring(2, 4);
                }
            }

            String endTime = "";
            if (!TextUtils.isEmpty(mShiftModel.getOffWorkTime()) && mShiftModel.getOffWorkTime().length() == 6) {
                String time = mShiftModel.getOffWorkTime();
                if (time.length() >= 2) {
                    endTime = time.substring(0, 2);
                }

                if (time.length() >= 4) {
                    endTime += ":" + time.substring(2, 4);
                }
            }
            viewHolder.shift_name_tv.setText(startTime + " - " + endTime);
        }
        return convertView;
    }

    class ViewHolder {
        TextView shift_name_tv;
        TextView left_tv;
    }
}
