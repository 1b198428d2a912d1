/*
 * Fills the home page list with found items. Each item is shown either as an image with a title or
 * as title text alone, under an optional date label. A date label appears where a row's cdt falls
 * on a different day from the previous row's, as judged by TimeUtils.isSameDay, so rows of one day
 * share a label only when they sit next to each other. A tap opens the detail screen chosen by the
 * item's theme type and is guarded against quick double taps.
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
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.model.HomeFindModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;

import java.util.List;

public class HomePageAdapter extends BaseAdapter {

    private Context mContext;
    private List<HomeFindModel> mListModel;
    private LayoutInflater mLayoutInflater;
    private final DisplayImageOptions options;

    public HomePageAdapter(Context mContext, List<HomeFindModel> listModel) {
        this.mContext = mContext;
        this.mListModel = listModel;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        // Loading and a null URI show the default logo. resetViewBeforeLoading clears a recycled
        // image first, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mListModel == null ? 0 : mListModel.size();
    }

    @Override
    public Object getItem(int position) {
        return mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_home_page, null);
            viewHolder = new ViewHolder();
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            viewHolder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
            viewHolder.tvContent1 = (TextView) convertView.findViewById(R.id.tvContent1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HomeFindModel model = mListModel.get(position);
        // An item with at least one media id shows the first one, at the mid size from
        // ImageUtils.midUrl, beside the title in tvContent. Without media, the image and tvContent
        // are hidden and the title goes into tvContent1 instead.
        if (model.getMediaIds() != null && model.getMediaIds().size() > 0) {
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent1.setVisibility(View.GONE);
            viewHolder.tvContent.setText(model.getTitle());
            String url = ImageUtils.midUrl(model.getMediaIds().get(0));
            ImageLoader.getInstance().displayImage(url, viewHolder.ivImage, options);
        } else {
            viewHolder.ivImage.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.tvContent1.setVisibility(View.VISIBLE);
            viewHolder.tvContent1.setText(model.getTitle());
        }
        //时间处理
        if (model.getCdt() != 0) {
            // Example: rows on days A, A, B get labels on rows 0 and 2, while row 1 matches row
            // 0's day and shows none.
            if (position > 0) {
                //不是同一天
                if (!TimeUtils.isSameDay(model.getCdt(), mListModel.get(position - 1).getCdt())) {
                    viewHolder.tvDay.setVisibility(View.VISIBLE);
                    // When TimeUtils.getTimeData returns text, that text alone fills tvDay and the
                    // month is hidden. Otherwise tvDay shows the day and tvMonth the month.
                    if (TimeUtils.getTimeData(model.getCdt()) != null) {
                        viewHolder.tvMonth.setVisibility(View.GONE);
                        viewHolder.tvDay.setText(TimeUtils.getTimeData(model.getCdt()));
                    } else {
                        viewHolder.tvMonth.setVisibility(View.VISIBLE);
                        viewHolder.tvDay.setText(TimeUtils.getDay(model.getCdt()));
                        viewHolder.tvMonth.setText(TimeUtils.getMonth(model.getCdt()));
                    }
                } else {
                    viewHolder.tvMonth.setVisibility(View.GONE);
                    viewHolder.tvDay.setVisibility(View.GONE);
                }
            } else {
                // The first row always gets a label, since there is no previous row to compare
                // with.
                viewHolder.tvDay.setVisibility(View.VISIBLE);
                if (TimeUtils.getTimeData(model.getCdt()) != null) {
                    viewHolder.tvMonth.setVisibility(View.GONE);
                    viewHolder.tvDay.setText(TimeUtils.getTimeData(model.getCdt()));
                } else {
                    viewHolder.tvMonth.setVisibility(View.VISIBLE);
                    viewHolder.tvDay.setText(TimeUtils.getDay(model.getCdt()));
                    viewHolder.tvMonth.setText(TimeUtils.getMonth(model.getCdt()));
                }
            }
        } else {
            viewHolder.tvMonth.setVisibility(View.GONE);
            viewHolder.tvDay.setVisibility(View.GONE);
        }

        // Set on every bind so the click captures this row's model rather than the one a recycled
        // view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastDoubleClick drops a tap that follows the previous one too quickly,
                // so one double tap does not open two screens.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    // ACTIVITY, ARTICLE, ANNOUNMNT and SURVEY each map to their own screen. A null
                    // or any other theme type falls back to the article screen.
                    if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) {//活动
                        intent.setClass(mContext, SquareDetailActivity.class);
                    } else if (model.getThemeType() != null && "ARTICLE".equals(model.getThemeType())) {//文章
                        intent.setClass(mContext, SquareDetailArticleActivity.class);
                    } else if (model.getThemeType() != null && "ANNOUNMNT".equals(model.getThemeType())) {//公告
                        intent.setClass(mContext, SquareDetailNoticeActivity.class);
                    } else if (model.getThemeType() != null && "SURVEY".equals(model.getThemeType())) {//投票
                        intent.setClass(mContext, VoteDisplayDetailActivity.class);
                    } else {//文章
                        intent.setClass(mContext, SquareDetailArticleActivity.class);
                    }
                    // Every launch carries type "LA", the item's id as squareId and its category,
                    // whichever screen was chosen.
                    intent.putExtra("type", "LA");
                    intent.putExtra("squareId", model.getId());
                    intent.putExtra("category", model.getCategory());
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Filled once per inflation of list_item_home_page and stored as the row's tag.
     */
    static class ViewHolder {
        ImageView ivImage;
        TextView tvContent;
        TextView tvContent1;
        TextView tvDay;
        TextView tvMonth;
    }

    /**
     * Turns a loaded bitmap into the small drawable from ImageUtils.getTWSmallDrawable and sets it
     * on the view.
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
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
