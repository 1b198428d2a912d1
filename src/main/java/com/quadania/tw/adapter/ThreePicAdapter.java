/*
 * Shows a list of image URIs or local paths as picture cells, with the sentinel entries "plus" and
 * "minus" drawn as fixed icons. Images load through Universal Image Loader with a default logo
 * while loading, and each real picture can carry a delete button whose visibility follows the
 * showDelete flag. Pressing delete removes the entry from the held list, then either redraws, or
 * posts a message carrying this adapter to the handler when a handler is set and nine entries
 * remain.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.view.MyBorderImageView;

import java.util.List;

public class ThreePicAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Optional; when null, deletions always redraw through notifyDataSetChanged.
     */
    private final Handler handler;
    private List<String> mDataList;
    private final DisplayImageOptions options;
    private boolean showDelete;
    private final boolean showDefault = false;

    public ThreePicAdapter(Context context, List<String> dataList, Handler handler) {
        mContext = context;
        mDataList = dataList;
        this.handler = handler;
        mInflater = LayoutInflater.from(mContext);
        // Loading and empty-URI placeholders use the default logo, results are cached in memory
        // and on disk, and EXIF orientation is applied.
        options =
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_logo)
                        .showImageForEmptyUri(R.drawable.default_logo)
                        .cacheInMemory(true).considerExifParams(true)
                        .cacheOnDisk(true).build();
    }

    public void updateData(List<String> data) {
        this.mDataList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no holder state
        // carries over between rows.
        final View v = mInflater.inflate(R.layout.list_item_task_pic, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.img = (MyBorderImageView) v.findViewById(R.id.img);
        holder.delete = (ImageButton) v.findViewById(R.id.delete);
        v.setTag(holder);

        final String uri = mDataList.get(position);
        // Sentinel entries show only an icon background; the image drawable is cleared and no
        // delete button is offered.
        if (uri.equals("plus")) {
            holder.img.setImageDrawable(null);
            holder.img.setBackgroundResource(R.drawable.group_detail_plus_normal);
            holder.delete.setVisibility(View.GONE);
        } else if (uri.equals("minus")) {
            holder.img.setImageDrawable(null);
            holder.img.setBackgroundResource(R.drawable.group_detail_minus_normal);
            holder.delete.setVisibility(View.GONE);
        } else {
            if (uri.startsWith("http") || uri.startsWith("file")) {
                ImageLoader.getInstance().displayImage(uri, holder.img, options);
            } else {
                // plain local path
                ImageLoader.getInstance().displayImage("file://" + uri, holder.img, options);
            }
            if (showDelete) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            // The position is stored on the button and read back in the click handler.
            holder.delete.setTag(position);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // pos is an int, so this removes by index rather than by value.
                    mDataList.remove(pos);
                    // When exactly nine entries remain and a handler exists, message 0x1001 is
                    // sent with this adapter as its object and notifyDataSetChanged is skipped
                    // here; any other size redraws directly.
                    if (handler != null && mDataList.size() == 9) {
                        Message msg = Message.obtain();
                        msg.what = 0x1001;
                        msg.obj = ThreePicAdapter.this;
                        handler.sendMessage(msg);
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
        }

        return v;
    }

    /**
     * Changes the flag without redrawing; the new visibility appears the next time rows are bound.
     */
    public void setShowDelete(boolean flag) {
        showDelete = flag;
    }

    /**
     * Toggles the flag and redraws every row at once.
     */
    public void changeShowDelete() {
        showDelete = !showDelete;
        this.notifyDataSetChanged();
    }

    public class ViewHolder {
        MyBorderImageView img;
        ImageButton delete;
    }
}
