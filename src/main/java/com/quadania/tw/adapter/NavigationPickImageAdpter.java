/*
 * Lists groups of image paths, one row per key. Each row is titled with StringUtils.lastSubString
 * of its key and the number of paths in that group. Callers fill the lists returned by getKeyList
 * and getMapList: keyList sets the row count and order, and mapList holds the paths for each key.
 * A row whose title cannot be built is hidden rather than breaking the list.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadania.tw.R;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NavigationPickImageAdpter extends BaseAdapter {

    private Context mContext;
    private final DisplayImageOptions  options;
    private int width;

    public NavigationPickImageAdpter(Context mContext) {
        this.mContext = mContext;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)// 显示的图片
                .showImageForEmptyUri(R.drawable.default_logo)// 图片链接地址为空的时候,显示的图片
                .cacheInMemory(true)// 是否缓存器到内存
                .considerExifParams(true)// 是否考虑EXIF参数
                .cacheOnDisk(true)// 是否缓存器到缓存目录
                .build();
        // Device width minus 5dp, split into four integer parts; for example, a 1080 px screen
        // where dip2px returns 15 gives (1080 - 15) / 4 = 266.
        width = (PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 5))/ 4;
    }

    @Override
    public int getCount() {
        return keyList.size();
    }

    @Override
    public ArrayList<String> getItem(int position) {
        String key = keyList.get(position);
        return mapList.get(key);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (null == convertView) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_navigation_pick_image_adpter_layout, null);
            viewHold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        
        // A key with no mapList entry makes size() throw, and the row is then hidden. Visibility
        // is first set back to VISIBLE because a recycled row may have been hidden on an earlier
        // bind.
        try {
	        convertView.setVisibility(View.VISIBLE);
	        viewHold.tv_title.setText(StringUtils.lastSubString(keyList.get(position)) + "(" + getItem(position).size() + ")");
        }catch(Exception e) {
        	e.printStackTrace();
        	convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHold {
        TextView tv_title;
    }

    public ArrayList<String> getKeyList() {
        return keyList;
    }

    public Map<String, ArrayList<String>> getMapList() {
        return mapList;
    }

    /**
     * Drives getCount and row positions; each key is looked up in mapList when its row is bound.
     */
    private ArrayList<String> keyList = new ArrayList<String>();

    private Map<String, ArrayList<String>> mapList = new HashMap<String, ArrayList<String>>();
}
