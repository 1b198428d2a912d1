/*
 * Shows picked groups in a grid with a delete mode. An entry with an empty avatar and an empty
 * name becomes a minus cell: tapping it flips isDelete and redraws the grid. In delete mode every
 * cell but the last shows ivDelete. A delete tap posts what=11 with the group id to the handler
 * and removes the entry from listModel, which is the caller's list and not a copy. Delete mode
 * ends when one entry or none remains. Tapping an avatar opens GroupSimpleDetailActivity with the
 * model and its id.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.GroupSimpleDetailActivity;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.List;

public class PickedGroupAdapter extends BaseAdapter {

    private LayoutInflater mLInflater;
    private final Context mContext;
    private List<GroupModel> listModel;
    private final DisplayImageOptions options;
    private final Handler handler;
    /**
     * Shared by all cells. It is flipped by the minus cell and cleared once the list shrinks to
     * one entry or fewer.
     */
    boolean isDelete = false;

    public PickedGroupAdapter(Context context, List<GroupModel> listModel, Handler handler) {
        super();
        this.mContext = context;
        this.listModel = listModel;
        this.handler = handler;
        mLInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    public void updateData(List<GroupModel> mListModel) {
        // Keeps the given reference rather than copying it, so later deletes modify that list.
        listModel = mListModel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listModel == null ? 0 : listModel.size();
    }

    @Override
    public Object getItem(int position) {
        return listModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLInflater.inflate(R.layout.grid_picked_item, null);
            viewHolder.ivLeader = (ImageView) convertView.findViewById(R.id.ivLeader);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are filled in on every call, so a recycled view never keeps another item's data.
        if (position < listModel.size()) {
            viewHolder.ivLeader.setVisibility(View.GONE);
            if (isDelete) {
                // In delete mode the last position never shows a delete badge.
                if (position == listModel.size() - 1) {
                    viewHolder.ivDelete.setVisibility(View.GONE);
                } else {
                    viewHolder.ivDelete.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.ivDelete.setVisibility(View.GONE);
            }

            final GroupModel model = listModel.get(position);
            LogUtils.d("listModel.sise() ======= "+position);
            viewHolder.tvName.setText(model.getName());
            if (!StringUtils.isEmpty(model.getThumAvatar())) {
                // Clears the minus background that a recycled cell may still carry before loading
                // the avatar.
                viewHolder.ivAvatar.setBackgroundResource(0);
                ImageLoader.getInstance().displayImage(model.getThumAvatar(), viewHolder.ivAvatar, options,
                        imageLoadListener);
                // The listener captures this row's model as final, so the detail screen receives
                // the group that was bound here.
                viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GroupSimpleDetailActivity.class);
                        intent.putExtra("model", model);
                        intent.putExtra("id",  model.getId());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Inside this branch the avatar is already empty, so in effect this tests only for
                // an empty name.
                if (StringUtils.isEmpty(model.getThumAvatar()) && StringUtils.isEmpty(model.getName())) {
                    // Removes any avatar a recycled cell still shows, so the minus background is
                    // visible.
                    viewHolder.ivAvatar.setImageDrawable(null);
                    viewHolder.ivAvatar.setBackgroundResource(R.drawable.group_detail_minus_normal);
                    viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (isDelete) {
                                isDelete = false;
                            } else {
                                isDelete = true;
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // Clears a listener left on a recycled cell, so a cell with a name but no
                    // avatar does nothing when tapped.
                    viewHolder.ivAvatar.setOnClickListener(null);
                }

            }
            // The listener captures position and reads the id at tap time. Example: deleting
            // position 1 from [g1, g2, g3, minus] sends g2's id and leaves three entries, so
            // delete mode stays on.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendMessages(listModel.get(position).getId());
                    listModel.remove(position);
                    if(listModel.size()<=1){
                    	isDelete = false;
                    }
                    notifyDataSetChanged();
                }
            });

        }
        return convertView;
    }
    /**
     * Creates a fresh Message each time, with what 11 and the group id as obj. The handler must
     * switch on 11 to receive it.
     */
    private void sendMessages(String id){
    	Message msg = new Message();
        msg.what = 11;
        msg.obj = id;
        handler.sendMessage(msg);
    }

    /**
     * Swaps each loaded bitmap for ImageUtils.getTWMiddleDrawable before it is shown in the avatar
     * view.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Views cached per inflated cell through setTag, so recycled cells skip the findViewById
     * calls.
     */
    class ViewHolder {
        ImageView ivLeader;
        TextView tvName;
        ImageView ivAvatar;
        ImageView ivDelete;
    }

}
