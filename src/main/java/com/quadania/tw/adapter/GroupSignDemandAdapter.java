/*
 * Shows a group's sign demands as list rows, each with the creator's avatar, a digest, the
 * creator's name with the creation time, and a completion ratio. Rows are recycled through a
 * tagged ViewHolder. Each bind of a non-null model sets every text and colour, so a reused row
 * keeps nothing from its previous model. Tapping the avatar opens MemberDetailActivity for the
 * demand's creator. The current user's id is read from MyApplication once, at construction.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.SignCommandModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

public class GroupSignDemandAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mLInflater;

    private List<SignCommandModel> modelList;
    private final String userId;

    private final DisplayImageOptions options;

    public GroupSignDemandAdapter(Context context, List<SignCommandModel> modelList) {
        this.mContext = context;
        this.modelList = modelList;
        this.mLInflater = LayoutInflater.from(mContext);
        // Loading and a null URI show the default logo. No image is set for a failed load in these
        // options.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        userId = MyApplication.getAppInstance().getMineModel(mContext).getId();
    }

    /**
     * Keeps the given list reference and redraws. A null list gives zero rows.
     */
    public void updateData(List<SignCommandModel> modelList) {
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLInflater.inflate(R.layout.list_item_sign_command, null);
            viewHolder.avatar_img = (ImageView) convertView.findViewById(R.id.avatar_img);
            viewHolder.digest_tv = (TextView) convertView.findViewById(R.id.digest_tv);
            viewHolder.creator_time_tv = (TextView) convertView.findViewById(R.id.creator_time_tv);
            viewHolder.ratio_tv = (TextView) convertView.findViewById(R.id.ratio_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SignCommandModel model = modelList.get(position);
        if (model != null) {
            // Ended demands draw their digest in dark gray and open ones in black. Both branches
            // set the colour so a recycled row is reset.
            if (model.isEnded()) {
                viewHolder.digest_tv.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
            } else {
                viewHolder.digest_tv.setTextColor(mContext.getResources().getColor(R.color.tw_black));
            }
            // An empty digest clears the recycled row's previous text.
            if (!TextUtils.isEmpty(model.getDigest())) {
                viewHolder.digest_tv.setText(model.getDigest());
            } else {
                viewHolder.digest_tv.setText("");
            }

            if (!TextUtils.isEmpty(model.getCreateUserName())) {
                // The name and the formatted time are joined by one space. With no name, only the
                // time is shown.
                viewHolder.creator_time_tv.setText(model.getCreateUserName() + " " + CommonMethod.longToStringDate(model.getCreateTime()));
            } else {
                viewHolder.creator_time_tv.setText(CommonMethod.longToStringDate(model.getCreateTime()));
            }


            // A non-null avatar URL starts a load of the thumbnail URL. Otherwise any pending load
            // on this view is cancelled, so it cannot overwrite the default logo set next.
            if (model.getAvatarUrl() != null) {
                ImageLoader.getInstance().displayImage(model.getThumbAvatarUrl(), viewHolder.avatar_img, options, imageLoadListener);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar_img);
                viewHolder.avatar_img.setImageResource(R.drawable.default_logo);
            }

            if (!TextUtils.isEmpty(model.getRatio())) {
                // Only the exact text "100%" turns green. Any other ratio, such as "99%", is dark
                // gray, and an empty ratio clears the text.
                if (model.getRatio().equals("100%")) {
                    viewHolder.ratio_tv.setTextColor(mContext.getResources().getColor(R.color.color_green));
                } else {
                    viewHolder.ratio_tv.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                }
                viewHolder.ratio_tv.setText(model.getRatio());
            } else {
                viewHolder.ratio_tv.setText("");
            }
        }

        // Set on every bind so the click uses this row's model; its creator id goes out as the
        // "id" extra.
        viewHolder.avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MemberDetailActivity.class);
                intent.putExtra("id", model.getCreateUserId());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView avatar_img;
        TextView digest_tv;
        TextView creator_time_tv;
        TextView ratio_tv;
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
            // Only a non-null bitmap replaces the view's image, using the middle-size drawable
            // from ImageUtils. Otherwise the loader's own result stays.
            if (loadedImage != null) {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(loadedImage));
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
}
