/*
 * Feeds a sticky-header list of group files, placing each row under a header chosen by how far its
 * upload time lies from now. getCount reports one row for an empty list, so that getView can show
 * a no-files hint. getHeaderId and getHeaderView hide the header for that hint row. getHeaderId
 * and getHeaderSection must apply the same thresholds, because rows that share a header id are
 * shown under one header's text. updateData replaces the list and redraws, and thumbnails load
 * through ImageLoader.
 */
package com.quadania.tw.adapter;

import android.content.Context;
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
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.List;

/**
 * 群文件 sticky 列表适配器
 */

public class GroupFileAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final LayoutInflater lif;
    private final DisplayImageOptions options;
    private List<GroupFileModel> items;
    /**
     * Durations are in seconds, to match upload times divided by 1000 in the bucketing code: 7 ×
     * 24 × 3600 = 604800.
     */
    private static final long WEEK_DURATION = 7 * 24 * 3600L; //七天
    /**
     * 30 × 24 × 3600 = 2592000 seconds; twice this value, 5184000, is the upper end of the third
     * bucket.
     */
    private static final long MONTH_DURATION = 30 * 24 * 3600L; //一个月(以30天为准)

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // On completion, default_logo is shown when the bitmap is null; otherwise the bitmap
            // is wrapped with ImageUtils.getTWSmallDrawable.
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

    public GroupFileAdapter(Context mContext, List<GroupFileModel> items) {
        this.lif = LayoutInflater.from(mContext);
        this.context = mContext;
        this.items = items;
        // default_logo stands in while loading, for an empty URL and on failure; results are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    public void updateData(List<GroupFileModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list gives no rows, but an empty list gives exactly one so the no-files hint can
        // be drawn; items.get is never reached for that row.
        if (items == null) {
            return 0;
        } else {
            return items.isEmpty() ? 1 : items.size();
        }

    }

    @Override
    public GroupFileModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean showNoData;
        // With a null list the count is 0 and no row is bound, so this branch only keeps the
        // isEmpty call below from failing.
        if (items == null) {
            showNoData = false;
        } else {
            showNoData = items.isEmpty();
        }

        if (showNoData) {
            // The hint view carries no ViewHolder tag and is inflated fresh each time rather than
            // recycled.
            convertView = lif.inflate(R.layout.view_no_data_hint, null);
            TextView tv = (TextView) convertView.findViewById(R.id.show);
            tv.setText(R.string.group_no_file);
        } else {
            GroupFileModel fileModel = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = lif.inflate(R.layout.group_common_file_list_item, null);
                holder = new ViewHolder();
                holder.getView(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled view may be the no-data hint, whose tag is null; in that case a file
                // row is inflated in its place, instead of reading fields from a missing holder.
                holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    convertView = lif.inflate(R.layout.group_common_file_list_item, null);
                    holder = new ViewHolder();
                    holder.getView(convertView);
                    convertView.setTag(holder);
                }
            }
            ImageLoader.getInstance().displayImage(fileModel.getMediaEdgeUrl(), holder.icon, options);
            holder.title.setText(fileModel.getFileName());
            // The size string gets a KB suffix with no scaling, so a size of 300 shows as 300KB.
            holder.size.setText(String.valueOf(fileModel.getSize() + "KB"));
            holder.userName.setText(fileModel.getUploadUserName());
            // The time text is relative to the device clock at the moment of binding.
            holder.createDate.setText(TimeUtils.genTimeDetail(fileModel.getUploadTime(), System.currentTimeMillis()));
        }

        return convertView;
    }


    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView size;
        TextView userName;
        TextView createDate;
        TextView operate;

        public void getView(View root) {
            icon = (ImageView) root.findViewById(R.id.icon);
            title = (TextView) root.findViewById(R.id.title);
            size = (TextView) root.findViewById(R.id.size);
            userName = (TextView) root.findViewById(R.id.userName);
            createDate = (TextView) root.findViewById(R.id.createDate);
            operate = (TextView) root.findViewById(R.id.operate);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder mHeaderHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_view_header, null);
            mHeaderHolder = new ViewHeaderHolder();
            mHeaderHolder.sectionRoot = convertView.findViewById(R.id.section_root);
            mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
        }

        // The single hint row has no file behind it, so its header is hidden rather than calling
        // getItem on an empty list.
        if (items == null || items.isEmpty()) {
            mHeaderHolder.sectionRoot.setVisibility(View.GONE);
        } else {
            GroupFileModel model = getItem(position);
            mHeaderHolder.sectionRoot.setVisibility(View.VISIBLE);
            mHeaderHolder.section.setText(getHeaderSection(model));
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The empty hint row has no file to group by; its header is hidden in getHeaderView.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        GroupFileModel model = getItem(position);
        return genHeaderId(model);
    }


    /**
     * 获取HeaderSection
     *
     * @param model
     * @return
     */
    private String getHeaderSection(GroupFileModel model) {
        String headerStr = "";

        // Both times are cut to whole seconds before comparing with the second-based durations.
        // Math.abs puts a future upload time in a bucket by its distance, just like a past one.
        // For example, an upload 10 days ago gives 864000, which is above 604800 and below
        // 2592000, so it gets the second label.
        long this_date = model.getUploadTime() / 1000;
        long this_time = System.currentTimeMillis() / 1000;

        long deffDuration = Math.abs(this_date - this_time);

        // At the boundaries, exactly 604800 s falls in the first bucket, exactly 2592000 falls in
        // the third, and 5184000 or more falls in the last.
        if (deffDuration <= WEEK_DURATION) {
            headerStr = "一周内";
        } else if (deffDuration > WEEK_DURATION && deffDuration < MONTH_DURATION) {
            headerStr = "一周前";
        } else if (deffDuration >= MONTH_DURATION && deffDuration < MONTH_DURATION * 2) {
            headerStr = "一个月前";
        } else {
            headerStr = "两个月前";
        }

        return headerStr;
    }

    /**
     * 生成一个自定义的headerId
     *
     * @param model
     * @return
     */
    private long genHeaderId(GroupFileModel model) {
        long headerID;

        //整体策略还是为了把某段时间内的变成一组
        //一周内为一组
        //一周前到一个月为一组
        //一个月前到两个月为一组
        //两个月前为一组

        long this_date = model.getUploadTime() / 1000;
        long this_time = System.currentTimeMillis() / 1000;

        long deffDuration = Math.abs(this_date - this_time);
        // Uses the same thresholds and comparisons as getHeaderSection, mapping to ids 0 to 3 in
        // order. Changing one method without the other would put rows under a header whose text
        // belongs to another bucket.
        if (deffDuration <= WEEK_DURATION) {
            headerID = 0;
        } else if (deffDuration > WEEK_DURATION && deffDuration < MONTH_DURATION) {
            headerID = 1;
        } else if (deffDuration >= MONTH_DURATION && deffDuration < MONTH_DURATION * 2) {
            headerID = 2;
        } else {
            headerID = 3;
        }

        return headerID;
    }

    public class ViewHeaderHolder {
        TextView section;
        View sectionRoot;
    }
}
