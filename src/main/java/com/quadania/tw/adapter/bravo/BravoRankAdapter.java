/*
 * Shows a ranking list where each row has an avatar, a name, a count and a rank badge. getView
 * reuses row views through ViewHolder and loads avatars with the shared ImageLoader, using the
 * options built in the constructor. Each loaded bitmap passes through imageLoadListener, which
 * swaps in the drawable from ImageUtils.getTWSmallDrawable. Tapping an avatar opens
 * BravoUserDetailActivity for that row's user, unless that user id matches mUserId or mOwnId.
 */
package com.quadania.tw.adapter.bravo;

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
import com.quadania.tw.activity.bravo.BravoUserDetailActivity;
import com.quadania.tw.model.BravoRankModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;

import java.util.List;

// 玩好排行榜列表的Adapter
public class BravoRankAdapter extends BaseAdapter {

    private Context mContext;
    private List<BravoRankModel> mListModel;
    private LayoutInflater mLayoutInflater;
    /**
     * Compared with each row's user id when an avatar is tapped, as is mOwnId; a match on either
     * keeps the tap from opening anything. It must be non-null by then because equals is called on
     * it.
     */
    private String mUserId ;
    private String mOwnId;
    private DisplayImageOptions options;
    /**
     * Passed on unchanged as the "companyId" extra of the detail screen intent.
     */
    private String companyId;

    public BravoRankAdapter(Context ctx, List<BravoRankModel> mListModel, String userid, String ownId, String companyId) {
        this.mContext = ctx;
        this.mListModel = mListModel;
        this.mUserId = userid;
        this.mOwnId = ownId;
        this.companyId = companyId;
        mLayoutInflater = LayoutInflater.from(mContext);
        // default_logo shows while an avatar loads and when its URI is empty.
        // resetViewBeforeLoading clears a recycled row's old avatar before the new one arrives.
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
        // A null list counts as zero rows. getItem and getView index the list directly, so they
        // rely on this count to never ask for a row that isn't there.
        return mListModel == null ? 0
                : mListModel.size();
    }

    @Override
    public Object getItem(int i) {
        return mListModel.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == view) {
            view = mLayoutInflater.inflate(R.layout.list_item_bravo_rank, null);
            holder = new ViewHolder();
            holder.ivHead = (ImageView)view.findViewById(R.id.ivHead);
            holder.tvRank = (TextView)view.findViewById(R.id.tvRank);
            holder.tvCount = (TextView)view.findViewById(R.id.tvCount);
            holder.tvName = (TextView)view.findViewById(R.id.tvName);
            // The holder rides in the view's tag, so a recycled row skips the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the click listener below captures the model of this bind.
        final BravoRankModel model = mListModel.get(i);

        // A fresh listener is set on every bind and replaces the one from the row's previous item,
        // so a tap on a recycled view uses the current model.
        holder.ivHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //如果不是自己的话，进入玩好详情页
                if (!mUserId.equals(model.getUserId()) && !mOwnId.equals(model.getUserId())) {

                    // The extras carry the tapped user's id, isFromUserDetail set to false, and
                    // this adapter's companyId.
                    Intent intent = new Intent(mContext, BravoUserDetailActivity.class);
                    intent.putExtra("userId", model.getUserId());
                    intent.putExtra("isFromUserDetail", false);
                    intent.putExtra("companyId", companyId);
                    mContext.startActivity(intent);
                }

            }
        });

        // With no avatar URL, any load still pending for this recycled ImageView is cancelled so
        // it cannot land later. The image is then cleared and default_logo is shown as the
        // background instead.
        if (StringUtils.isEmpty ( model.getAvatarUrl()) ) {
            ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
            holder.ivHead.setImageDrawable(null);
            holder.ivHead.setBackgroundResource(R.drawable.default_logo);
        } else {
            ImageLoader.getInstance().displayImage(model.getAvatarUrl(), holder.ivHead, options, imageLoadListener);
        }

        holder.tvName.setText(model.getName());
        // Concatenating with "" hands setText a String; an int would be taken as a resource id.
        holder.tvCount.setText(model.getCount()+"");

        // Cleared first because a recycled row may still show an earlier rank number.
        holder.tvRank.setText("");
        if (model.getRank() == 1) {
            holder.tvRank.setBackgroundResource(R.drawable.bravo_rank_first);
        } else if (model.getRank() == 2) {
            holder.tvRank.setBackgroundResource(R.drawable.bravo_rank_second);
        } else if (model.getRank() == 3) {
            holder.tvRank.setBackgroundResource(R.drawable.bravo_rank_third);
        } else {
            // Removes a top-three badge a recycled row may still carry, then prints the plain
            // rank, e.g. 4 shows "4".
            holder.tvRank.setBackground(null);
            holder.tvRank.setText(model.getRank()+"");
        }

        return view;
    }

    /**
     * Only onLoadingComplete acts, replacing the decoded bitmap with
     * ImageUtils.getTWSmallDrawable's drawable. The cast holds because only ImageViews are passed
     * to displayImage here.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener(){

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ((ImageView)view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(final String arg0, final View arg1) {
        }
    };

    /**
     * Keeps the four child views of one inflated row so they are looked up once per view.
     */
    static class ViewHolder {
        ImageView ivHead;//赞赏人头像
        TextView tvRank;//赞赏人排名
        TextView tvCount;//赞赏的总数量
        TextView tvName;//赞赏人名称
    }

}
