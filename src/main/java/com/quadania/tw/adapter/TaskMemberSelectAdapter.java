/*
 * Feeds a sticky-header member list where each row shows an avatar, a name and a checkbox marking
 * whether that member is in the selection. Rows fall under one of two headers chosen by isOften:
 * flagged members get header id -1 and the common-use label, others get 0 and the colleague label.
 * Sticky headers only group consecutive rows that share an id, so the data should be ordered by
 * that flag; sort() uses MemberModel's natural order. The selection lives in listSelect and is
 * matched by id in isSelect; the adapter only reads it. In single mode the checkboxes are hidden.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskMemberSelectAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context mContext;
    private List<MemberModel> mMembers;
    private final String mUserId;
    private final DisplayImageOptions mOptions;

    /**
     * Final and never reassigned, so a reference obtained from getListSelect keeps seeing later
     * setListSelect contents, because that method clears and refills this same list.
     */
    private final List<MemberModel> listSelect = new ArrayList<>();

    /**
     * When true, getView hides every row's checkbox, but the checked state is still written so it
     * is correct if the mode changes back.
     */
    private boolean signle;

    public List<MemberModel> getListSelect() {
        return listSelect;
    }

    /**
     * Copies the entries rather than keeping the caller's list; a null argument makes addAll throw
     * after the clear has already emptied the selection.
     */
    public void setListSelect(List<MemberModel> selectList) {
        listSelect.clear();
        listSelect.addAll(selectList);
    }

    public TaskMemberSelectAdapter(Context context, List<MemberModel> list, String userId) {
        mContext = context;
        mMembers = list;

        this.mUserId = userId;

        // Avatars are cached in memory and on disk, and default_logo is shown while loading and
        // for an empty URI.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Swaps in the new list and refreshes without sorting; use updateDataAndSort when the header
     * grouping depends on order.
     */
    public void updateData(List<MemberModel> data) {
        mMembers = data;
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place before refreshing, so the caller sees the reordered list
     * too.
     */
    public void updateDataAndSort(List<MemberModel> data) {
        this.mMembers = data;
        sort();
    }

    public void setIsSignle(boolean s) {
        signle = s;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other accessors assume the list is non-null whenever a
        // position is requested.
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public MemberModel getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void sort() {
        if (mMembers == null) {
            return;
        }
        // Requires MemberModel to be Comparable; the in-place sort is what keeps rows with the
        // same header id next to each other.
        Collections.sort(mMembers);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberModel mModel = mMembers.get(position);
        ViewHolder holder;
        // Views are inflated only on first use and the holder is cached in the tag, so every bound
        // field below must be set on each call to overwrite a recycled row.
        if (convertView == null) {
            convertView = View.inflate(mContext,R.layout.list_sticky_item_pick,null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.section = (TextView) convertView.findViewById(R.id.section);
            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.pick = (CheckBox) convertView.findViewById(R.id.pick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener swaps the loaded bitmap for the drawable that ImageUtils.getTWSmallDrawable
        // builds from it.
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
        holder.name.setText(mModel.getShowName());

        if(signle){
            holder.pick.setVisibility(View.GONE);
        }else{
            holder.pick.setVisibility(View.VISIBLE);
        }

        // Both branches are required because a recycled checkbox keeps the state of the member it
        // last showed.
        if (isSelect(mModel)) {
            holder.pick.setChecked(true);
        } else {
            holder.pick.setChecked(false);
        }

        return convertView;
    }

    /**
     * Linear scan over the selection comparing ids with equals, not object identity. For example,
     * with selected ids {"a","b"} and a model with id "b", the second item matches and the method
     * returns true. An empty selection returns false at once.
     */
    public boolean isSelect(MemberModel model) {
        if (listSelect.size() > 0) {
            for (MemberModel item : listSelect) {
                if (item.getId().equals(model.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        TextView section;
        View sectionRoot;
        CheckBox pick;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext,R.layout.list_item_view_header,null);
            holder = new ViewHeaderHolder();
            holder.sectionRoot = convertView.findViewById(R.id.section_root);
            holder.section = (TextView) convertView.findViewById(R.id.section);
            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }
        MemberModel mModel = mMembers.get(position);

        if (mModel.isOften()) {
            holder.section.setText(R.string.common_use);
        } else {
            holder.section.setText(R.string.colleague);
        }
        return convertView;
    }

    /**
     * Only the two values -1 and 0 are produced, so at most two header groups appear, and each
     * consecutive run with the same value shares one header.
     */
    @Override
    public long getHeaderId(int position) {
        MemberModel mModel = mMembers.get(position);
        if(mModel.isOften()){
            return -1;
        }else{
            return 0;
        }
    }

    public class ViewHeaderHolder {
        View sectionRoot;
        TextView section;
    }
    /**
     * Shared by all rows; only onLoadingComplete acts, and it replaces the view's image with the
     * small drawable.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String arg0, View arg1) {}
        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ((ImageView)arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
        }
        @Override
        public void onLoadingCancelled(String arg0, View arg1) {}
    };
}
