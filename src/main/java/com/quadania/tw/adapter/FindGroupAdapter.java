/*
 * Binds group models to rows showing an avatar, a name and a member count that is derived by
 * splitting a comma-separated member string. Avatars load through Universal Image Loader with
 * default_logo as the fallback. A completed bitmap is passed through ImageUtils.getTWSmallDrawable
 * before display.
 */
package com.quadania.tw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;

public class FindGroupAdapter extends MyBaseAdapter {
    private final LayoutInflater lif;

    // ViewHolder static类使得对象能够独立于其外部类的对象,防止出现内存泄露
    static class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        TextView tvPersonCount;
    }

    /**
     * Shows default_logo while loading, for an empty URI and on failure. Views are reset before
     * each load, and images are cached in memory and on disk.
     */
    private final DisplayImageOptions options;

    /**
     * Replaces the inherited items list with a new empty one; the activity is used only to get the
     * inflater.
     */
    public FindGroupAdapter(Activity mContext) {
        lif = LayoutInflater.from(mContext);
        items = new ArrayList<GroupModel>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = lif.inflate(R.layout.cover_group_item, null);
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvPersonCount = (TextView) convertView.findViewById(R.id.tvPersonCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast assumes items holds only GroupModel entries.
        GroupModel detailModle = (GroupModel) items.get(position);

        // With a null avatar URL the loader shows the empty-URI default logo on the recycled row.
        if (detailModle != null) {
            ImageLoader.getInstance().displayImage(detailModle.getThumAvatar(), holder.ivLogo, options,
                    imageLoadListener);
        }
        if (detailModle != null && detailModle.getMembers() != null) {
            // The count is the number of comma-separated parts: "a,b,c" gives 3, and an empty
            // string still gives 1 because split returns one empty element.
            String[] temp = detailModle.getMembers().split(",");
            int size = temp.length;
            holder.tvPersonCount.setText(size +"");
        }
        // A null name leaves the recycled row's previous title, as a null member string leaves its
        // previous count.
        if (detailModle != null && detailModle.getName() != null) {
            holder.tvTitle.setText(detailModle.getName());
        }

        return convertView;
    }

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {

        }

        // Nothing is done here; the showImageOnFail setting in options already puts default_logo
        // in place on failure.
        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // A completed load with no bitmap falls back to default_logo set directly, without the
            // getTWSmallDrawable wrapping used for real bitmaps.
            if(arg2 == null) {
                ((ImageView) arg1).setImageResource(R.drawable.default_logo);
            } else {
                ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
            }
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }
    };
}
