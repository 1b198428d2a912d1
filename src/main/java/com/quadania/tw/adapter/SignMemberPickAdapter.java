/*
 * Backs a list of members that can be picked by tapping, and tracks the picks as a set of member
 * ids. Ids passed to setExistIds are locked. Their rows show done_false, and check and setCheck
 * ignore them, so those two methods never put a locked id into the checked set. Other rows show
 * done_true or icon_uncheck depending on mCheckSet. Each change made through check or setCheck
 * calls the listener with that same set and then refreshes the list. Tapping a row's avatar opens
 * MemberDetailActivity for the member shown in that row.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SignMemberPickAdapter extends BaseAdapter {

    private final Context mContext;
    private List<MemberModel> mMembers;
    private final DisplayImageOptions mOptions;
    private final String mUserId;
    /**
     * Ids currently picked. getCheckedSet and the listener both receive this same object, so
     * changes made through either of them are seen here too.
     */
    private final Set<String> mCheckSet;
    /**
     * Locked ids. setExistIds only adds to this set, so ids accumulate across calls.
     */
    private Set<String> mExistSet;
    private OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener;

    /**
     * On success, the loaded bitmap is replaced by the drawable that ImageUtils.getTWSmallDrawable
     * builds from it. The other events leave the loader's own handling in place.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

    public SignMemberPickAdapter(Context context, List<MemberModel> members, String userId) {
        mContext = context;
        mMembers = members;
        mUserId = userId;
        mCheckSet = new HashSet<String>();
        mExistSet = new HashSet<String>();
        // Rows show default_logo while an avatar loads and when its URL is empty. Loaded images
        // are cached both in memory and on disk.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_logo) // resource or drawable
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void updateData(List<MemberModel> members) {
        mMembers = members;
        notifyDataSetChanged();
    }

    /**
     * The given list is sorted in place, so the caller's list is reordered as well.
     */
    public void updateDataAndSort(List<MemberModel> members) {
        mMembers = members;
        sort();
    }

    /**
     * A null result from StringUtils.getSetFromIds leaves the locked set unchanged and skips the
     * refresh.
     */
    public void setExistIds(String existIds) {
        Set<String> existSet = StringUtils.getSetFromIds(existIds);
        if (existSet != null) {
            mExistSet.addAll(existSet);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mMembers == null ? 0 : mMembers.size();
    }

    @Override
    public MemberModel getItem(int i) {
        return mMembers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Collections.sort uses MemberModel's natural ordering. A null list is skipped without a
     * refresh.
     */
    public void sort() {
        if (mMembers != null) {
            Collections.sort(mMembers);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final MemberModel mModel = mMembers.get(i);
        if (view == null) {
            view = View.inflate(mContext, R.layout.list_item_sign_member_pick, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.actionRoot = view.findViewById(R.id.action_root);
            holder.checkImg = (ImageView) view.findViewById(R.id.checkImg);
            // The listener is created once per inflated row and reads the position from the
            // avatar's tag instead of capturing i. A recycled row can then serve other positions.
            holder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    MemberModel model = getItem(position);
                    Intent intent = new Intent(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getId());
                    mContext.startActivity(intent);
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The tag is refreshed on every bind so that a recycled row opens the member it now
        // displays.
        holder.img.setTag(i);
        String id = mModel.getId();
        // Locked beats checked: an id present in both sets still shows done_false.
        if (mExistSet.contains(id)) {
            holder.checkImg.setImageResource(R.drawable.done_false);
        } else if (mCheckSet.contains(id)) {
            holder.checkImg.setImageResource(R.drawable.done_true);
        } else {
            holder.checkImg.setImageResource(R.drawable.icon_uncheck);
        }
        ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), holder.img, mOptions, imageLoadListener);
        holder.name.setText(mModel.getFullName());
        return view;
    }

    public OrgMemberStickyListAdapter.OnCheckSetChangeListener getOnCheckSetChangeListener() {
        return onCheckSetChangeListener;
    }

    public void setOnCheckSetChangeListener(OrgMemberStickyListAdapter.OnCheckSetChangeListener onCheckSetChangeListener) {
        this.onCheckSetChangeListener = onCheckSetChangeListener;
    }

    /**
     * Sets the state instead of toggling it. For an unlocked id, the listener fires and the list
     * refreshes even when nothing changed, e.g. setCheck(id, true) on an id already checked. A
     * locked id produces no callback and no refresh.
     */
    public void setCheck(String id, boolean whetherCheck) {
        if (!mExistSet.contains(id)) {
            if (whetherCheck) {
                mCheckSet.add(id);
            } else {
                mCheckSet.remove(id);
            }
            if (onCheckSetChangeListener != null) {
                onCheckSetChangeListener.onCheckChange(mCheckSet);
            }
            notifyDataSetChanged();
        }
    }

    public Set<String> getCheckedSet() {
        return mCheckSet;
    }

    /**
     * Toggles an unlocked id: a checked id is removed, any other is added. The listener then
     * receives the updated set.
     */
    public void check(String id) {
        if (!mExistSet.contains(id)) {
            if (mCheckSet.contains(id)) {
                mCheckSet.remove(id);
            } else {
                mCheckSet.add(id);
            }
            if (onCheckSetChangeListener != null) {
                onCheckSetChangeListener.onCheckChange(mCheckSet);
            }
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        View actionRoot;
        ImageView checkImg;
    }
}
