/*
 * List adapter for attachment rows built from AudioModel items. Each row shows a display name, a
 * formatted size and an icon chosen from the name's file type. Inflated rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.utils.FileUtils;

import java.util.List;

/**
 * Attachment rows (files, audio, video) of a task, a comment or a summary: type icon, name and size.
 */
public class AttachAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AudioModel> mList;
    private final LayoutInflater mInflater;

    public AttachAdapter(Context context, List<AudioModel> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for an item of a null list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_attach, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.attach_icon);
            holder.name = (TextView) convertView.findViewById(R.id.attach_name);
            holder.size = (TextView) convertView.findViewById(R.id.attach_size);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioModel model = mList.get(position);
        // Prefers the original file name and falls back to the stored name. A null name becomes
        // "", so the type checks and setText always get a string.
        String name = !TextUtils.isEmpty(model.getOriginalFileName()) ? model.getOriginalFileName() : model.getFileName();
        if (name == null) {
            name = "";
        }
        holder.name.setText(name);
        // A size of zero or below shows nothing instead of "0 B".
        holder.size.setText(model.getSize() > 0 ? Formatter.formatFileSize(mContext, model.getSize()) : "");
        // Type checks run in order (picture, audio, video) and the first match wins. A name that
        // matches none keeps the unknown icon.
        int icon = R.drawable.ic_attach_unknow;
        if (FileUtils.isPic(name)) {
            icon = R.drawable.ic_attach_img;
        } else if (FileUtils.isAudio(name)) {
            icon = R.drawable.ic_attach_audio;
        } else if (FileUtils.isVideo(name)) {
            icon = R.drawable.type_video;
        }
        holder.icon.setImageResource(icon);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
    }
}
