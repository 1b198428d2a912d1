package com.quadania.tw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.view.MyBorderImageView;

import java.util.List;

public class TaskPicListAdapter extends BaseAdapter{
    private final DisplayImageOptions options;
    private final Context mContext;
    private List<String> mDataList;
    private final LayoutInflater mInflater;
    private boolean showDelete;
    private boolean showSmall = false;
    private final Handler handler;

    public boolean isShowSmall() {
        return showSmall;
    }

    public void setShowSmall(boolean showSmall) {
        this.showSmall = showSmall;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public TaskPicListAdapter(Context context, List<String> dataList, Handler handler) {
        this.mContext = context;
        this.mDataList = dataList;
        this.handler = handler;
        mInflater = LayoutInflater.from(mContext);
        // considerExifParams makes the loader apply EXIF orientation when decoding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).cacheInMemory(true).considerExifParams(true)
                .cacheOnDisk(true).build();
    }
    
    /**
     * Replaces the list reference and refreshes; later deletions act on this new list.
     */
    public void updateData(List<String> data) {
        this.mDataList = data;
        notifyDataSetChanged();
    }
    
    /**
     * Returns the live list, so entries removed by delete buttons are gone from the caller's
     * reference too.
     */
    public List<String> getDataList() {
        return mDataList;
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
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // previous entry can leak into this one.
        convertView = mInflater.inflate(R.layout.list_item_task_pic, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.img = (MyBorderImageView) convertView.findViewById(R.id.img);
        holder.delete = (ImageButton) convertView.findViewById(R.id.delete);
        convertView.setTag(holder);

        String uri = mDataList.get(position);
        // A null or empty entry leaves the freshly inflated row unbound.
        if(!TextUtils.isEmpty(uri)){
            if (uri.equals("plus")) {
                holder.img.setImageDrawable(null);
                holder.img.setImageResource(R.drawable.group_detail_plus_normal);
                holder.delete.setVisibility(View.GONE);
            } else if(uri.equals("minus")){
                holder.img.setImageDrawable(null);
                holder.img.setImageResource(R.drawable.group_detail_minus_normal);
                holder.delete.setVisibility(View.GONE);
            }else {
                if(uri.startsWith("http")){
                    uri = ImageUtils.midUrl(mContext, uri);
                    ImageLoader.getInstance().displayImage(uri, holder.img, options);
                }else if(uri.startsWith("file")){
                    ImageLoader.getInstance().displayImage(uri, holder.img, options);
                }else{
                    ImageLoader.getInstance().displayImage("file://" + uri, holder.img, options);
                }
                if (showDelete) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }

                // The position stored in the tag is read back on click, so the listener acts on
                // the row that was bound.
                holder.delete.setTag(position);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        // Guards against a position no longer in range, since the list can shrink
                        // between bind and click.
                        if (mDataList.size() > pos) {
                            mDataList.remove(pos);
                            // Checked after removal. For example, three entries minus one leaves
                            // size 2, which sends 4097; any other remaining size sends 4098. No
                            // message is sent without a handler, but the refresh below still
                            // happens.
                            if (handler != null && mDataList.size() == 2) {
                                Message msg = Message.obtain();
                                msg.what = 4097;
                                msg.obj = TaskPicListAdapter.this;
                                handler.sendMessage(msg);
                            } else if (handler != null) {

                                Message msg = Message.obtain();
                                msg.what = 4098;
                                msg.obj = TaskPicListAdapter.this;
                                handler.sendMessage(msg);

                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        return convertView;
    }

    public void setShowDelete(boolean flag) {
        this.showDelete = flag;
    }

    /**
     * Toggles delete mode and rebinds all rows so delete buttons appear or disappear together.
     */
    public void changeShowDelete() {
        this.showDelete = !showDelete;
        notifyDataSetChanged();
    }
    
    public class ViewHolder {
        MyBorderImageView img;
        ImageButton delete;
        ViewGroup root;
    }
}
