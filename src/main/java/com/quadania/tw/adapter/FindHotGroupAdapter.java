/*
 * Shows GroupModel entries as rows with an avatar, a name, a member count in parentheses and a
 * creator line that carries a formatted creation time. getView reuses rows through a ViewHolder
 * kept as the view's tag. On every bind it collapses the row's expandable menu and hides its
 * operation controls. It also writes the current position into the tags of the rename, exit and
 * menu-operation views, so anything reading those tags gets the row's item index. The avatar loads
 * asynchronously and is replaced by a drawable built by ImageUtils once loading completes.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;

public class FindHotGroupAdapter extends MyBaseAdapter {
    private final LayoutInflater mInflater;

    private GroupModel detailModel;
    private final DisplayImageOptions mOptions;

    private final Context context;

    public FindHotGroupAdapter(Activity mContext) {
        context = mContext;
        mInflater = LayoutInflater.from(mContext);

        // ic_friend_group is shown while loading and for an empty URI. No failure image is
        // configured in these options.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_friend_group).showImageForEmptyUri(
                        R.drawable.ic_friend_group).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
                .build();

        items = new ArrayList<Object>();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires every entry in items to be a GroupModel.
        detailModel = (GroupModel) items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.find_hotgroup_item, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.create = (TextView) convertView.findViewById(R.id.create);

            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);

            holder.viewMenuOper = convertView.findViewById(R.id.view_menu_oper);

            holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);
            holder.viewRename = convertView.findViewById(R.id.view_rename);
            holder.viewExit = convertView.findViewById(R.id.view_exit);

            // The menu container carries the arrow ImageView as its tag, which links the menu to
            // its indicator; this is set once, when the row is created.
            holder.viewMenu.setTag(holder.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position tags are rewritten on every bind rather than only on inflation, because a
        // recycled row now stands for a different item.
        holder.viewRename.setTag(position);
        holder.viewExit.setTag(position);
        // Setting the height to zero and requesting layout collapses any menu left expanded from
        // the row's previous item. The hidden icon, the hidden operation view and the reset
        // up-arrow image clear the rest of that state.
        holder.viewMenu.getLayoutParams().height = 0;
        holder.viewMenu.requestLayout();
        holder.viewMenuOper.setTag(position);
        holder.icon.setVisibility(View.GONE);
        holder.viewMenuOper.setVisibility(View.GONE);
        holder.icon.setImageResource(R.drawable.ic_task_oper_enter_up);

        ImageLoader.getInstance().displayImage(detailModel.getThumAvatar(), holder.img, mOptions, imageLoadListener);
        holder.name.setText(detailModel.getName());

        // Members is a comma-separated string whose pieces are counted. For example, "a,b,c" gives
        // 3, and "a,b," gives 2 because split drops trailing empty pieces; null gives 0.
        int memberCnt = (detailModel.getMembers() == null) ? 0 : detailModel.getMembers().split(",").length;

        holder.memberCount.setText("(" + memberCnt + ")");

        long createTimeStamp = detailModel.getCreatedTimeStamp();
        // genTimeList receives both the creation timestamp and the current clock.
        String createDate = TimeUtils.genTimeList(createTimeStamp, System.currentTimeMillis());

        // The text is the creater resource string, ": ", the literal "TW" passed through
        // checkNull, a space, and the date text.
        holder.create.setText(context.getResources().getString(R.string.creater) + ": "
                + StringUtils.checkNull("TW") + " " + StringUtils.checkNull(createDate));

        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        TextView create;

        View sectionRoot;
        TextView memberCount;
        ImageView icon;

        View viewMenuOper;
        View viewMenu;
        View viewRename;
        View viewExit;
    }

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
