/*
 * Grid adapter that shows a square post's pictures, one cell per URL string in the items list it
 * inherits from MyBaseAdapter. getView reuses cells through a ViewHolder stored as the view tag
 * and loads each URL through ImageUtils.squaresUrl with shared cached options. getDataList gives
 * callers the same items list, cast to strings, so they fill the grid through it.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.view.MyBorderImageView;

import java.util.ArrayList;
import java.util.List;

public class SquareDetailGridAdapter extends MyBaseAdapter{

    private final Context mContext;
    private final LayoutInflater inflater;
    private final DisplayImageOptions options;

    public SquareDetailGridAdapter(Context mContext) {
        this.mContext = mContext;
        // Starts with an empty list, so the grid shows nothing until URLs are added through
        // getDataList.
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareDetailGridAdapter.ViewHolder hold;
        if (convertView == null) {
            hold = new SquareDetailGridAdapter.ViewHolder();
            // Inflated with a null parent, so layout parameters come from the grid when the cell
            // is added.
            convertView = inflater.inflate(R.layout.square_gird_item, null);
            hold.ivSquareView = (MyBorderImageView) convertView.findViewById(R.id.ivSquareView);
            convertView.setTag(hold);
        } else {
            hold = (SquareDetailGridAdapter.ViewHolder) convertView.getTag();
        }
        // A null or empty URL shows the empty-URI placeholder, so a recycled cell does not keep
        // its previous image.
        String picUrl = (String) items.get(position);// List<String>
        if (picUrl != null && !"".equals(picUrl)) {
            ImageLoader.getInstance().displayImage(ImageUtils.squaresUrl(mContext,picUrl), hold.ivSquareView,options);
        } else {
            ImageLoader.getInstance().displayImage(null, hold.ivSquareView, options);
        }
        return convertView;
    }

    static class ViewHolder {
        private MyBorderImageView ivSquareView;// 广场图片
    }

    /**
     * Returns the items object itself; the cast expects every entry to be a String, as getView
     * does.
     */
    public List<String> getDataList() {
        return (List<String>) items;
    }
}
