package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.TerminalInfoModel;

import java.util.List;

/**
 * Binds the terminals near the current position: name, address and distance; the checked row
 * (the one shown on the map) carries a tick.
 */
public class NearbyTerminalAdapter extends ArrayAdapter<TerminalInfoModel> {
    private Context context;
    private List<TerminalInfoModel> modelList;
    private int checkedPosition;

    public NearbyTerminalAdapter(Context context, int resource, List<TerminalInfoModel> modelList) {
        super(context, resource, modelList);
        this.context = context;
        this.modelList = modelList;
    }

    public void setItemChecked(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public void updateData(List<TerminalInfoModel> modelList, int checkedPosition) {
        if (modelList != this.modelList) {
            clear();
            addAll(modelList);
            this.modelList = modelList;
        }
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler holder;
        if (convertView == null) {
            holder = new ViewHandler();
            convertView = View.inflate(context, R.layout.nearby_terminal_item, null);
            holder.terminal_name_tv = (TextView) convertView.findViewById(R.id.terminal_name_tv);
            holder.terminal_address_tv = (TextView) convertView.findViewById(R.id.terminal_address_tv);
            holder.terminal_distance_tv = (TextView) convertView.findViewById(R.id.terminal_distance_tv);
            holder.terminal_check_img = (ImageView) convertView.findViewById(R.id.terminal_check_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHandler) convertView.getTag();
        }
        TerminalInfoModel model = getItem(position);
        holder.terminal_name_tv.setText(model.getName());
        holder.terminal_address_tv.setText(model.getAddress());
        holder.terminal_distance_tv.setText((int) model.getDistance() + "米");
        holder.terminal_check_img.setVisibility(position == checkedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHandler {
        TextView terminal_name_tv;
        TextView terminal_address_tv;
        TextView terminal_distance_tv;
        ImageView terminal_check_img;
    }
}
