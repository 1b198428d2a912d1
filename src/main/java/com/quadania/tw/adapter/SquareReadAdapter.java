/*
 * Binds a list of SquareParticipantsModel rows into list_read_item views, showing each member's
 * name and avatar and, depending on the row's status and the isRead flag, a relative time and a
 * viewed or not-viewed label. getView recycles rows through a ViewHolder kept in the view tag.
 * Avatars load through the shared Universal Image Loader instance using the options built in the
 * constructor, and imageLoadListener converts each loaded bitmap with
 * ImageUtils.getTWMiddleDrawable. Tapping a row opens MemberDetailActivity with the row's user id
 * as the "id" extra.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.List;

public class SquareReadAdapter extends BaseAdapter {

    private final LayoutInflater mLInflater;
    private final Context mContext;
    private List<SquareParticipantsModel> mDataList; // 广场成员列表
    /**
     * Set once from the constructor's bProgress. It is only consulted for rows whose status is -1,
     * where it decides whether the date line appears.
     */
    private boolean isRead = false;
    private final DisplayImageOptions options;
    
    public SquareReadAdapter(final Context context, final List<SquareParticipantsModel> dataList, boolean bProgress) {
        super();
        mContext = context;
        isRead = bProgress;
        mDataList = dataList;
        mLInflater = LayoutInflater.from(context);
        // Used by every avatar load: default_logo shows while loading and for an empty URI. The
        // view is reset before each load so a recycled row does not keep the previous member's
        // picture, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Only swaps the list reference; the list redraws once notifyDataSetChanged is called on this
     * adapter.
     */
    public void updateData(List<SquareParticipantsModel> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }
    
    public List<SquareParticipantsModel> getItems() {
        return mDataList;
    }

    @Override
    public long getItemId(int id) {
        // The row position doubles as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its child views are looked up
        // once and cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLInflater.inflate(R.layout.list_read_item, null);
            viewHolder.tvName = ((TextView) convertView.findViewById(R.id.tvName));
            viewHolder.ivAvatar = ((ImageView) convertView.findViewById(R.id.ivHeadImage));
            viewHolder.tvDate = ((TextView) convertView.findViewById(R.id.tvDate));
            viewHolder.tvStatus = ((TextView) convertView.findViewById(R.id.tvStatus));
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SquareParticipantsModel model = mDataList.get(position);
        if (model != null) {
            // The name is always overwritten, even with an empty string, so a recycled row never
            // keeps an earlier member's name.
            if (model.getUsername() != null) {
                viewHolder.tvName.setText(model.getUsername());
            } else {
                viewHolder.tvName.setText("");
            }
            
            // With a null URL no load starts, and the recycled view is reset to the default avatar.
            if (model.getUserAvatarUrl() != null) {
                ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), viewHolder.ivAvatar, options,
                        imageLoadListener);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivAvatar);
                viewHolder.ivAvatar.setImageResource(R.drawable.default_logo);
            }
            
            // Status -1 hides the label, and isRead alone decides the date line. Example: status
            // -1, isRead true, browseTime 0 gives a date built from getDtstamp.
            if(model.getStatus() == -1) {
                viewHolder.tvStatus.setVisibility(View.GONE);
                if(isRead) {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    // A browse time of 0 or less falls back to the dtstamp value.
                    if(model.getBrowseTime() > 0) {
                        viewHolder.tvDate.setText(TimeUtils.genTimeList(model.getBrowseTime(), System.currentTimeMillis()));
                    } else {
                        viewHolder.tvDate.setText(TimeUtils.genTimeList(model.getDtstamp(), System.currentTimeMillis()));
                    }
                    viewHolder.tvStatus.setVisibility(View.GONE);
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                    viewHolder.tvStatus.setVisibility(View.GONE);
                }
            } else {
                // Any status other than -1 shows the label. Status 1 adds the browse time and the
                // cyan viewed text; every other value hides the date and uses the dark-gray
                // not-viewed text.
                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                
                if(model.getStatus() == 1) {
                    viewHolder.tvDate.setVisibility(View.VISIBLE);
                    viewHolder.tvDate.setText(TimeUtils.genTimeList(model.getBrowseTime(), System.currentTimeMillis()));
                    viewHolder.tvStatus.setText("已查看");
                    viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.tw_cyan));
                } else {
                    viewHolder.tvDate.setVisibility(View.GONE);
                    viewHolder.tvStatus.setText("未查看");
                    viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                }
            }
        }
        
        // A new listener is attached on each bind, so the click uses the model for the current
        // position rather than one captured when the view was first inflated.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MemberDetailActivity.class);
                intent.putExtra("id", model.getUserId());
                mContext.startActivity(intent);
            }
        });
        
        return convertView;
    }
    
    class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvDate;
        TextView tvStatus;
    }

    /**
     * Only onLoadingComplete acts: it replaces the raw bitmap with the drawable from
     * ImageUtils.getTWMiddleDrawable. The other callbacks leave the view as the display options
     * set it.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }
    };
}
