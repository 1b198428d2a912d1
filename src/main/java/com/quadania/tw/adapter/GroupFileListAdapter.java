/*
 * Feeds an expandable list in which each group is a named set of files, and each child row shows a
 * file's thumbnail, name, scaled size, uploader and relative upload time. updateData swaps the
 * group list, redraws and opens the first group. Group and child views reuse tagged holders, and
 * thumbnails load through Fresco at 40dp. getFileSize turns a size string counted in K into K, M
 * or G text.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadania.tw.R;
import com.quadania.tw.model.file.GroupFileModel;
import com.quadania.tw.model.file.GroupListModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

public class GroupFileListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final LayoutInflater lif;
    private final DisplayImageOptions options;
    private List<GroupListModel> items;
    /**
     * Thresholds use the same K unit as the size string: 1024 K switches to M, and 1024 × 1024 =
     * 1048576 K switches to G.
     */
    private final double SIZE_MB=1024;
    private final double SIZE_GB=1024*1024;
    private DecimalFormat df;

    public GroupFileListAdapter(Context mContext, List<GroupListModel> items) {
        this.lif = LayoutInflater.from(mContext);
        this.context = mContext;
        this.items = items;
        // The pattern keeps exactly two decimals and at least one integer digit, so 0.5 prints as
        // 0.50.
        df = new DecimalFormat("######0.00");
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Requires a non-null list; group 0 is expanded only when at least one group exists, since an
     * empty list has no group to open.
     */
    public void updateData(List<GroupListModel> items, ExpandableListView list) {
        this.items = items;
        notifyDataSetChanged();
        if (items.size() > 0) {
            list.expandGroup(0);
        }
    }

    @Override
    public int getGroupCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group's file list must be non-null, because its size is read directly.
        return items.get(i).getGroupFileModelList().size();
    }

    @Override
    public GroupListModel getGroup(int i) {
        return items.get(i);
    }

    @Override
    public GroupFileModel getChild(int i, int i1) {
        return items.get(i).getGroupFileModelList().get(i1);
    }

    /**
     * Every group and child reports id 0 and hasStableIds is false, so the list view cannot rely
     * on ids to track rows across data changes.
     */
    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        ViewHeaderHolder mHeaderHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_expandable_header, null);
            mHeaderHolder = new ViewHeaderHolder();
            mHeaderHolder.ivNodeIcon = (ImageView) convertView.findViewById(R.id.ivNodeIcon);
            mHeaderHolder.text_header_name = (TextView) convertView.findViewById(R.id.text_header_name);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
        }
        mHeaderHolder.text_header_name.setText(getGroup(i).getGroupListName());
        // b is the expanded flag passed in by the list view; tree_ec is shown when the group is
        // open and tree_ex when it is closed.
        if (b){
            mHeaderHolder.ivNodeIcon.setImageResource(R.drawable.tree_ec);
        }else {
            mHeaderHolder.ivNodeIcon.setImageResource(R.drawable.tree_ex);
        }
        return convertView;
    }

    @Override
    public View getChildView(int group, int child, boolean b, View convertView, ViewGroup viewGroup) {
        GroupFileModel fileModel = getChild(group, child);
        ViewHolder holder;
        if (convertView == null) {
            convertView = lif.inflate(R.layout.group_common_file_list_item, null);
            holder = new ViewHolder();
            holder.getView(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view without a holder tag is replaced by a freshly inflated row, rather
            // than reading fields from a missing holder.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                convertView = lif.inflate(R.layout.group_common_file_list_item, null);
                holder = new ViewHolder();
                holder.getView(convertView);
                convertView.setTag(holder);
            }
        }
        // The request is resized to 40dp square, converted to pixels, so Fresco decodes a small
        // bitmap for the icon.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(fileModel.getMediaEdgeUrl()))
                .setResizeOptions(new ResizeOptions(PxUtils.dip2px(context, 40), PxUtils.dip2px(context, 40)))
                .build();
        // Passing the icon's previous controller lets a recycled view reuse it, and animated
        // images start playing automatically.
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setImageRequest(imageRequest)
                .setOldController(holder.icon.getController())
                .setAutoPlayAnimations(true)
                .build();
        holder.icon.setController(controller);
        holder.title.setText(fileModel.getFileName());
        holder.size.setText(getFileSize(fileModel.getSize()));
        holder.userName.setText(fileModel.getUploadUserName());
        holder.createDate.setText(TimeUtils.genTimeDetail(fileModel.getUploadTime(), System.currentTimeMillis()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView title;
        TextView size;
        TextView userName;
        TextView createDate;
        TextView operate;

        public void getView(View root) {
            icon = (SimpleDraweeView) root.findViewById(R.id.icon);
            title = (TextView) root.findViewById(R.id.title);
            size = (TextView) root.findViewById(R.id.size);
            userName = (TextView) root.findViewById(R.id.userName);
            createDate = (TextView) root.findViewById(R.id.createDate);
            operate = (TextView) root.findViewById(R.id.operate);
        }
    }

    public class ViewHeaderHolder {
        ImageView ivNodeIcon;
        TextView text_header_name;
    }


    /**
     * Parses the string as a double, so a non-numeric size throws NumberFormatException. For
     * example, "512" gives "512.0K" because the double is concatenated directly. "2048" gives 2048
     * / 1024, which prints as "2.00M", and "3145728" gives "3.00G".
     */
    private String getFileSize(String sizeStr){
        double size=Double.parseDouble(sizeStr);
        String resultSize;
        if (size<SIZE_MB){
            resultSize=String.valueOf(size+"K");
        }else if (size>=SIZE_MB && size<SIZE_GB){
            resultSize=String.valueOf(df.format(size/SIZE_MB)+"M");
        }else {
            resultSize=String.valueOf(df.format(size/SIZE_GB)+"G");
        }
        return resultSize;
    }

}
