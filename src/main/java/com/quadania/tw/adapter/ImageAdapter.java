/*
 * Supplies image rows for a view that treats the adapter as endlessly long, wrapping each position
 * back onto the items held in BaseImageAdapter so that scrolling cycles through the same images.
 * Each bound row loads its URL through the shared Universal Image Loader instance with a
 * placeholder logo. Tapping a row opens a detail screen chosen by the matching model's theme type,
 * passing along the adapter's type string and the model.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.model.SquareDetailModle;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseImageAdapter {
    private final LayoutInflater mInflater;
    /**
     * An Activity rather than a plain Context, because the click handler starts activities from
     * it.
     */
    private final Activity mContext;
    private final DisplayImageOptions options;
    /**
     * Collects each ImageView created when a row is first inflated; recycled rows are not added
     * again.
     */
    private final List<ImageView> images;
    private String type = "";

    public ImageAdapter(Activity context, String type) {
        mContext = context;
        images = new ArrayList<ImageView>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        // The default logo covers the loading, empty-URL and failed states, and resetting before
        // load clears a recycled view's previous image; results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }


    @Override
    public int getCount() {
        // Reports an effectively unbounded count so the row sequence never ends; getView maps each
        // position back into the real items.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // The position itself stands for the item, because positions don't index the items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseImageAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_item, null);
            holder = new BaseImageAdapter.ViewHolder();
            holder.imgViewAd = (ImageView) convertView.findViewById(R.id.imgViewAd);
            images.add(holder.imgViewAd);
            convertView.setTag(holder);
        } else {
            holder = (BaseImageAdapter.ViewHolder) convertView.getTag();
        }
        // Wraps the position with modulo, so with 3 items position 7 shows item 1. The items and
        // models lists are read at the same wrapped index and must line up, and an empty item list
        // would make the modulo throw.
        final String imgUrl = (String) items.get(position % getItems().size());
        final SquareDetailModle detailModle = modles.get(position % getItems().size());
        imageUrls.add(imgUrl);
        ImageLoader.getInstance().displayImage(imgUrl, holder.imgViewAd, options);
        // The listener is replaced on every bind so a recycled row always opens the model it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If the theme type matches none of these values the intent has no target class
                // and is not started.
                if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {
                    intent.setClass(mContext, SquareDetailActivity.class);
                } else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {
                    intent.setClass(mContext, SquareDetailArticleActivity.class);
                } else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {
                    intent.setClass(mContext, SquareDetailNoticeActivity.class);
                } else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {
                    intent.setClass(mContext, VoteDisplayDetailActivity.class);
                }
                if (intent.getComponent() == null) {
                    return;
                }
                // The receiving activity gets the adapter's type string under "type" and the model
                // under "model".
                intent.putExtra("type", type);
                intent.putExtra("model", detailModle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


}
