/*
 * Binds a list of group members to grid cells showing an avatar, a name, a delete button and a
 * creator or admin badge. Entries whose id is "plus" or "minus" are drawn as plain action tiles
 * instead. Callers swap in a new list through the update methods, which trigger a redraw. getView
 * then reuses cached cell views through ViewHolder and loads thumbnails with the shared
 * ImageLoader and imageLoadListener. The showDelete flag is read on each bind, so a change appears
 * only after the next redraw.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.List;

public class GroupDetailGridAdapter extends BaseAdapter {
    /**
     * Id of the current user; that member's cell never shows a delete button.
     */
    private final String mUserId;
    private List<MemberModel> mDataList;
    /**
     * Changed by setShowDelete and changeShowDelete, and neither of them redraws, so the caller
     * must call notifyDataSetChanged afterward.
     */
    private boolean showDelete;
    /**
     * Overwritten on every getView call, so it only holds the member of the cell being bound at
     * that moment.
     */
    private MemberModel mModel;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final GroupModel mGroupModel;
    private final DisplayImageOptions mOptions;

    public GroupDetailGridAdapter(Context context, final String userId, GroupModel groupModel, List<MemberModel> dataList) {
        mContext = context;
        mUserId = userId;
        mGroupModel = groupModel;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);

        // The default icon covers both loading and an empty avatar URL, and no fail image is set
        // here, so failed loads are handled by imageLoadListener. Memory and disk caching let
        // cells rebuilt during scrolling show avatars again without refetching.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_member_icon)
                .showImageForEmptyUri(R.drawable.default_member_icon)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void updateData(List<MemberModel> data) {
        this.mDataList = data;
        notifyDataSetChanged();
    }

    /**
     * When canAdd is true, the extra entry is appended to the very list passed in, so the caller's
     * list grows too, and calling again with the same list appends another entry.
     */
    public void updateAndSortData(List<MemberModel> data, boolean canAdd) {
        this.mDataList = data;

        if (canAdd) {
            mDataList.add(MemberModel.ADD());
        }

        notifyDataSetChanged();
    }

    public void updateAndSortData(List<MemberModel> data) {
        this.mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getId is dereferenced below, so every member in the list must have a non-null id.
        mModel = mDataList.get(position);

        ViewHolder viewHolder;
        // Each cell is inflated once and its child views are cached in a ViewHolder tag, so
        // recycled cells skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_member_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.delete = (ImageButton) convertView.findViewById(R.id.delete);
            viewHolder.imgHolder = (ImageView) convertView.findViewById(R.id.avatar_holder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String id = mModel.getId();
        if (id.equals("plus")) {
            // A recycled cell may still show a member avatar, so the image is cleared and the
            // action icon is set as the background.
            viewHolder.img.setImageDrawable(null);
            viewHolder.img.setBackgroundResource(R.drawable.group_detail_plus_normal);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.imgHolder.setVisibility(View.GONE);
        } else if (id.equals("minus")) {
            viewHolder.img.setImageDrawable(null);
            viewHolder.img.setBackgroundResource(R.drawable.group_detail_minus_normal);
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.imgHolder.setVisibility(View.GONE);
        } else {
            //显示小头像
            viewHolder.img.setBackgroundResource(0);
            ImageLoader.getInstance().displayImage(mModel.getThumbAvatar(), viewHolder.img, mOptions, imageLoadListener);

            // The delete button shows only in delete mode, and never on the current user's own
            // cell.
            if (showDelete) {
                if (!id.equals(mUserId)) {
                    viewHolder.delete.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.delete.setVisibility(View.GONE);
                }
            } else {
                viewHolder.delete.setVisibility(View.GONE);
            }

            // The position is stored in the button's tag, so the click handler finds the tapped
            // member from the tag at click time.
            viewHolder.delete.setTag(position);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    String id = mDataList.get(pos).getId();
                    LogUtils.d("minus" + id);
                }
            });

            // The creator badge takes precedence when a member is both creator and admin.
            if (mModel.getId().equals(mGroupModel.getCreatorId())) {
                viewHolder.imgHolder.setVisibility(View.VISIBLE);
                viewHolder.imgHolder.setImageResource(R.drawable.group_detail_flag_creater);
            } else if (StringUtils.containInIds(mModel.getId(), mGroupModel.getAdminMembers())) {
                viewHolder.imgHolder.setVisibility(View.VISIBLE);
                viewHolder.imgHolder.setImageResource(R.drawable.group_detail_flag_manager);
            } else {
                viewHolder.imgHolder.setVisibility(View.GONE);
            }
        }

        viewHolder.name.setText(mModel.getShowName());

        return convertView;
    }


    public void setShowDelete(boolean flag) {
        this.showDelete = flag;
    }

    public void changeShowDelete() {
        this.showDelete = !showDelete;
    }

    public class ViewHolder {
        ViewGroup root;
        ImageView img, imgHolder;
        TextView name;
        ImageButton delete;
    }

    /**
     * Used for every avatar load, and both outcomes wrap the bitmap with
     * ImageUtils.getTWSmallDrawable. On failure, the separate default_member_icon2 resource is
     * decoded and used in place of the avatar.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view != null) {
                Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_member_icon2);
                ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(b));
            }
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
