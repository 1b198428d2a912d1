/*
 * Feeds a list of MyFileModel items to an adapter view as square thumbnails, each loaded from its
 * local path. updateData swaps the list without notifying, so the caller must call
 * notifyDataSetChanged afterwards. getView reads the isShowDelete and isVideo flags for every row,
 * adding a selection radio button and a duration label.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的图片数据adapter
 * 
 */
public class MyPictureAdapter extends BaseAdapter {

    private final Context mContext;
    private List<MyFileModel> items;
    protected LayoutInflater mInflater;
    private final DisplayImageOptions options;
    private int width;
    private boolean isShowDelete;
    private boolean isVideo;

    public MyPictureAdapter(Context context) {
        this.mContext = context;
        items = new ArrayList<MyFileModel>();
        mInflater = LayoutInflater.from(context);
        // Shows default_logo while loading and take_photo for a null or empty URI, and follows
        // EXIF orientation when decoding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.take_photo).cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true).build();
        // Side of each square cell: the device width less 5dp, split into four. On a 1080-pixel
        // screen where dip2px returns 15, (1080 - 15) / 4 gives 266 after integer division.
        width = (PxUtils.getDeviceWidth() - PxUtils.dip2px(mContext, 5.0F)) / 4;
    }

    /**
     * Keeps the list by reference and does not notify the view; a null list makes getCount return
     * 0.
     */
    public void updateData(List<MyFileModel> items) {
        this.items = items;

    }

    public List<MyFileModel> getItems() {
        return items;
    }
    
    public void clearItems(){
        // Clears the held list in place, which is also the caller's list, so it needs items to be
        // non-null.
        this.items.clear();
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyFileModel model = items.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent. The image's width and height are set to the square size
            // once here, and recycled rows keep that size.
            convertView = mInflater.inflate(R.layout.item_picture_view, null);
            viewHolder = new ViewHolder();
            viewHolder.linearVideo = (LinearLayout) convertView.findViewById(R.id.video_layout);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.ivShowPicture = convertView
                    .findViewById(R.id.ivShowPicture);
            viewHolder.rbtnSelect = convertView.findViewById((R.id.rbtnSelect));
            viewHolder.ivShowPicture.getLayoutParams().width = width;
            viewHolder.ivShowPicture.getLayoutParams().height = width;
            viewHolder.ivShowPicture.getLayoutParams().width = width;
            viewHolder.ivShowPicture.getLayoutParams().height = width;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (null != model) {
            if (isShowDelete) {
                viewHolder.rbtnSelect.setVisibility(View.VISIBLE);
                // In selection mode the radio button mirrors the model's isSelect flag.
                if (model.isSelect()) {
                    viewHolder.rbtnSelect.setChecked(true);
                } else {
                    viewHolder.rbtnSelect.setChecked(false);
                }
            } else {
                viewHolder.rbtnSelect.setVisibility(View.GONE);
            }
            // An empty path shows the empty-uri placeholder in place of any previous image.
            if (!StringUtils.isEmpty(model.getImageUrl())) {
                String imagePath = "file:///" + model.getImageUrl();
                ImageLoader.getInstance().displayImage(imagePath,
                        viewHolder.ivShowPicture, options);
            } else {
                ImageLoader.getInstance().displayImage(null,
                        viewHolder.ivShowPicture, options);
            }
            //视频展示时间
            if (isVideo){
                viewHolder.linearVideo.setVisibility(View.VISIBLE);
                viewHolder.textTime.setText(TimeUtils.convertMilliSecondToMinute2(model.getMediaTime()));
            } else {
                viewHolder.linearVideo.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views at inflation so recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        ImageView ivShowPicture;
        RadioButton rbtnSelect;
        LinearLayout linearVideo;
        TextView textTime;
    }

}
