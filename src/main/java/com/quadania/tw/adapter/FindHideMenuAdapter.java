/*
 * Binds FindMenuModel entries from the inherited items list into rows that show a logo and a name,
 * plus either an unread badge with an arrow or an add icon. The isShowDelete flag chooses which of
 * these the row shows. getView reuses rows through a ViewHolder kept as the view's tag and starts
 * an asynchronous logo load with shared display options. The shared listener then swaps the loaded
 * bitmap for a drawable built by ImageUtils. The flag is read on each getView call, so changing it
 * affects only rows bound afterwards.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;

public class FindHideMenuAdapter extends MyBaseAdapter {

    private final LayoutInflater mInflater;
    private final DisplayImageOptions options;

    private FindMenuModel detailModel;
    private final Context mContext;
    /**
     * When true, rows show the add icon instead of the badge and arrow. The field is public, so it
     * can be set directly as well as through the setter.
     */
    public boolean isShowDelete = false;

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    public FindHideMenuAdapter(Activity mContext) {
        mInflater = LayoutInflater.from(mContext);

        // The default logo is shown while loading, for an empty URI and on failure.
        // resetViewBeforeLoading clears a recycled ImageView so the previous item's logo is not
        // shown while the new one loads.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The inherited items list holds plain Objects and starts empty; getView casts each entry
        // to FindMenuModel, so entries of any other type throw ClassCastException.
        items = new ArrayList<Object>();
        this.mContext= mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // detailModel is a shared field overwritten on each call, so it is only meaningful for the
        // row currently being bound.
        detailModel = (FindMenuModel) items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false so the parent's layout params are applied while the list
            // itself adds the row.
            convertView = mInflater.inflate(R.layout.find_hide_list_menu_item, parent, false);
            holder = new ViewHolder();

            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.btnRedCircle = (Button) convertView.findViewById(R.id.btnRedCircle);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.ivADD = (ImageView)convertView.findViewById(R.id.ivADD);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a null entry nothing is rebound, so a recycled row keeps its previous content and a
        // fresh one shows the layout defaults.
        if (detailModel != null) {

            ImageLoader.getInstance().displayImage(detailModel.getLogo(), holder.ivLogo, options,
                    imageLoadListener);

            // In delete mode the badge is hidden whatever the message count is.
            if (isShowDelete) {
                holder.tvTitle.setText(detailModel.getName());
                holder.btnRedCircle.setVisibility(View.GONE);
                holder.ivArrow.setVisibility(View.GONE);
                holder.ivADD.setVisibility(View.VISIBLE);
            } else {

                holder.tvTitle.setText(detailModel.getName());

                int msgCount = detailModel.getMsgCnt();

                // The badge only signals that messages exist; for example, a count of 0 hides it
                // while 3 or -1 shows it, and the number itself is not displayed.
                if (msgCount == 0) {
                    holder.btnRedCircle.setVisibility(View.GONE);
                } else {
                    holder.btnRedCircle.setVisibility(View.VISIBLE);
                }

                // Every visibility is set in both branches so that a recycled row never keeps the
                // other mode's state.
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.ivADD.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        Button btnRedCircle;
        ImageView ivArrow;
        ImageView ivADD;
    }

    /**
     * One listener is shared by all rows; the view it receives is the ImageView that was passed to
     * displayImage.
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
            // A null bitmap falls back to the default logo; otherwise the bitmap is wrapped by
            // ImageUtils before display.
            if (loadedImage == null) {
                ((ImageView) view).setImageResource(R.drawable.default_logo);
            } else {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
