/*
 * Shows a grid of square sign-in pictures whose entries are strings: "plus" and "minus" are
 * control cells drawn from resources, and any other non-empty string is an image location that
 * ImageLoader loads. updateData replaces the list and refreshes the view, and getDataList returns
 * the same list the adapter renders.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;

import java.util.List;

/**
 * 签到
 */
public class SignDetailPicAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<String> mDataList;
    private final DisplayImageOptions options;
    private final Handler handler;

    public SignDetailPicAdapter(Context context, List<String> dataList, Handler mHandler) {
        super();
        mContext = context;
        mDataList = dataList;
        handler = mHandler;
        mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
                .build();
    }

    public void updateData(List<String> data) {
        mDataList = data;
        this.notifyDataSetChanged();
    }

    public List<String> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw string at that position, which may be "plus", "minus" or an image
        // location.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_sign_detail_pic, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fresh layout params are built on every bind, so each cell takes the same square size
        // whether inflated or recycled.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The cell side is a third of (two-thirds of the device width minus 10dp) in integer
        // division. For example, a 1080px width at density 3 gives 1080/3*2 = 720, then 720 - 30 =
        // 690, then 690/3 = 230px for both width and height.
        params.width = (PxUtils.getDeviceWidth() / 3 * 2 - PxUtils.dip2px(mContext, 10)) / 3;
        params.height = (PxUtils.getDeviceWidth() / 3 * 2 - PxUtils.dip2px(mContext, 10)) / 3;
        holder.img.setLayoutParams(params);

        String uri = mDataList.get(position);
        // A null or empty entry binds nothing, so a recycled view keeps whatever image it last
        // showed.
        if (!TextUtils.isEmpty(uri)) {
            if (uri.equals("plus")) {//加号
                // The drawable is cleared before the control icon is set, so a loaded photo does
                // not linger on a recycled view.
                holder.img.setImageDrawable(null);
                holder.img.setImageResource(R.drawable.group_detail_plus_normal);
            } else if (uri.equals("minus")) {//减号
                holder.img.setImageDrawable(null);
                holder.img.setImageResource(R.drawable.group_detail_minus_normal);
            } else if (uri.startsWith("http")) {
                ImageLoader.getInstance().displayImage(ImageUtils.squaresUrl(mContext, uri), holder.img, options);
            } else if (uri.startsWith("file")) {
                ImageLoader.getInstance().displayImage(uri, holder.img, options);
            } else {
                ImageLoader.getInstance().displayImage("file://" + uri, holder.img, options);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        ViewGroup root;
    }

}
