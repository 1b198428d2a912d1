/*
 * Lists media folders. keyList gives the row order, and mapList maps each key to the media under
 * it. getKeyList and getMapList return the live collections, so callers fill them directly and
 * then refresh the adapter. Each row shows StringUtils.lastSubString of its key with the item
 * count, and uses the first item's image as the cover.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.MediaInfo;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PickImageListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A row's position is its index here. Each key needs a non-empty list in mapList, or getView
     * hides that row.
     */
    private ArrayList<String> keyList = new ArrayList<String>();
    private Map<String, ArrayList<MediaInfo>> mapList = new HashMap<String, ArrayList<MediaInfo>>();
    private int width;
    private final DisplayImageOptions options;

    public PickImageListAdapter(Context context) {
        mContext = context;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true).considerExifParams(true)
                .cacheOnDisk(true).build();
        // 计算得到每个格子的width
        width = (PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 5))/4;
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public ArrayList<MediaInfo> getItem(int position) {
        String key = keyList.get(position);
        // Returns null when the key has no entry in mapList.
        return mapList.get(key);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pick_image_item, null);
            viewHold.tv_title = (TextView) convertView.findViewById(R.id.text_content);
            viewHold.image_title = (ImageView) convertView.findViewById(R.id.image_title);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // A missing map entry or an empty list throws inside this block. That row is then hidden
        // rather than crashing the list.
        try {
            // Reset on every bind because a recycled row may have been hidden by an earlier
            // failure.
            convertView.setVisibility(View.VISIBLE);
            viewHold.tv_title.setText(StringUtils.lastSubString(keyList.get(position))+"("+getItem(position).size()+")");
            ImageLoader.getInstance().displayImage(getItem(position).get(0).getPath(), viewHold.image_title, options);

        } catch (Exception e) {
            e.printStackTrace();
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    class ViewHold {
        TextView tv_title;
        ImageView image_title;
    }

    /**
     * Returns the live list rather than a copy, so any change must be followed by
     * notifyDataSetChanged.
     */
    public ArrayList<String> getKeyList() {
        return keyList;
    }
    public Map<String, ArrayList<MediaInfo>> getMapList() {
        return mapList;
    }
}
