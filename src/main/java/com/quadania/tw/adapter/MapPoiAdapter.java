/*
 * ArrayAdapter of MapPoiModel places in which one row at a time carries a check mark.
 * mCheckedPosition names that row; setItemChecked moves it and redraws the list, and getView shows
 * the check image only on the row whose position matches. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.MapPoiModel;

import java.util.List;

/**
 * 地点列表：每行显示地点标题与地址，选中的一行带勾。
 */
public class MapPoiAdapter extends ArrayAdapter<MapPoiModel> {

    private final Context mContext;
    /**
     * Starts at 0, so the first row is checked until setItemChecked is called; a position outside
     * the list, such as -1, leaves no row checked.
     */
    private int mCheckedPosition;

    public MapPoiAdapter(Context context, int resource, List<MapPoiModel> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    public void setItemChecked(int position) {
        mCheckedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.map_poi_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.poi_title_tv);
            holder.name = (TextView) convertView.findViewById(R.id.poi_name_tv);
            holder.check = (ImageView) convertView.findViewById(R.id.poi_check_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MapPoiModel item = getItem(position);
        // 第一行（当前位置）标题为 "[位置]"，有具体地名时显示地名
        holder.title.setText(!TextUtils.isEmpty(item.getCurrentTitle()) ? item.getCurrentTitle() : item.getLocationTitle());
        holder.name.setText(item.getLocationName());
        // INVISIBLE rather than GONE keeps the check image's space reserved, so row text does not
        // shift when the check moves to another row.
        holder.check.setVisibility(position == mCheckedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView name;
        ImageView check;
    }
}
