/*
 * Binds a list of square posts to rows that show a logo, a title with an optional hot marker, a
 * brief, the sender plus a relative time, and like and comment counts. getView reads one
 * SquareDetailModle per row and picks the logo source from its category: an edge-graph URL or a
 * fixed drawable per theme type for COMPANY, or the sender avatar for group, individual and
 * technology posts. It also wires the avatar to open MemberDetailActivity. The static
 * isFromCompany flag is shared by every instance; it picks the row layout and decides how
 * imageLoadListener puts loaded bitmaps into the ImageView.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;

public class FindCommonAdapter extends MyBaseAdapter {

    private final LayoutInflater lif;

    private final Context context;
    /**
     * Shows default_logo while loading, for an empty URI and on failure. Views are reset before
     * each load, so a recycled row never shows the previous row's logo while the new one loads.
     * Images are cached in memory and on disk.
     */
    private final DisplayImageOptions options;
    /**
     * Static, so one value governs every adapter instance. It is read only when a row is first
     * inflated and again on each image callback, so rows recycled from earlier binds keep the
     * layout they were inflated with.
     */
    public static boolean isFromCompany = true;

    // ViewHolder static类使得对象能够独立于其外部类的对象,防止出现内存泄露
    static class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        TextView tvBrief;
        ImageView ivThumb, ivMsg;
        TextView tvFromWho;
        TextView tvMsgCount;
        TextView tvThumbCount;
        TextView tvHot;
    }

    /**
     * Replaces the inherited items list with a new empty one; context is kept for resources and
     * for starting the member detail activity.
     */
    public FindCommonAdapter(Activity mContext) {
        lif = LayoutInflater.from(mContext);
        context = mContext;
        items = new ArrayList<SquareDetailModle>();
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).showImageOnFail(R.drawable.default_logo).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The cast assumes items holds only SquareDetailModle entries.
        final SquareDetailModle detailModle = (SquareDetailModle) items.get(position);
        // A new view and holder are built only when there is nothing to recycle; the holder is
        // stored as the view's tag so later binds skip the findViewById calls.
        if (convertView == null) {
            if (isFromCompany) {
                convertView = lif.inflate(R.layout.find_company_list_item, null);

            } else {
                convertView = lif.inflate(R.layout.find_uncompany_list_item, null);
            }
            holder = new ViewHolder();
            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvBrief = (TextView) convertView.findViewById(R.id.tvBrief);

            holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            holder.tvThumbCount = (TextView) convertView.findViewById(R.id.tvThumbCount);
            holder.ivMsg = (ImageView) convertView.findViewById(R.id.ivMsg);
            holder.tvMsgCount = (TextView) convertView.findViewById(R.id.tvMsgCount);
            holder.tvFromWho = (TextView) convertView.findViewById(R.id.tvFromWho);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (detailModle != null) {
            if (detailModle.getAbstrt() != null && !"".equals(detailModle.getAbstrt())) {
                holder.tvBrief.setText(detailModle.getAbstrt());
            } else {
                // Explicitly blanking the brief matters because the row may be recycled and would
                // otherwise keep the previous post's text.
                holder.tvBrief.setText("");
            }
            long createTime = detailModle.getCreateDatetime();
            // The time text is computed against the current clock on every bind, so it changes as
            // the list is redrawn.
            String createDate = TimeUtils.genTimeList(createTime, System.currentTimeMillis());
            // When the sender is null or empty, tvFromWho shows only the time.
            if (detailModle.getFromWho() != null && !"".equals(detailModle.getFromWho())) {
                String from = detailModle.getFromWho().trim();
                // The trimmed name is shortened only when it is longer than four characters:
                // "abcdefg" becomes "abc...", while "abcd" is kept whole.
                if(!TextUtils.isEmpty(from) && from.length() > 4) {
                    from = from.substring(0,3) + "...";
                }
                // The name and the time are joined with no separator.
                holder.tvFromWho.setText(from+ createDate);
            } else {
                holder.tvFromWho.setText(createDate);
            }
            holder.tvTitle.setText(detailModle.getTitle());

            if (detailModle.isHotspot()) {

                Drawable drawable = context.getResources().getDrawable(R.drawable.square_hot);
                //设置边界
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.tvTitle.setCompoundDrawables(null, null, drawable, null);

            } else {
                // Clears the marker so a recycled row from a hot post does not keep it.
                holder.tvTitle.setCompoundDrawables(null, null, null, null);
            }

            // Drops any listener from an earlier bind so that only the categories below can open a
            // member page; rows of other or null categories get no image load here and keep
            // whatever the ImageView last showed.
            holder.ivLogo.setOnClickListener(null);
            if(detailModle.getCategory() != null && "COMPANY".equals(detailModle.getCategory())) {
                // A non-empty edge-graph URL wins; otherwise the theme type selects one of the
                // fixed drawable URIs, and any other or null theme type uses the final one.
                if (detailModle.getEdgeGraphUrl() != null && !"".equals(detailModle.getEdgeGraphUrl())) {
                    ImageLoader.getInstance().displayImage(detailModle.getEdgeGraphUrl(), holder.ivLogo, options, imageLoadListener);
                } else if (detailModle.getThemeType() != null && "COLLECTION".equals(detailModle.getThemeType())) {
                    ImageLoader.getInstance().displayImage("drawable://2130838550", holder.ivLogo, options, imageLoadListener);
                } else if (detailModle.getThemeType() != null && "ACTIVITY".equals(detailModle.getThemeType())) {
                    ImageLoader.getInstance().displayImage("drawable://2130838547", holder.ivLogo, options, imageLoadListener);
                } else if (detailModle.getThemeType() != null && "SURVEY".equals(detailModle.getThemeType())) {
                    ImageLoader.getInstance().displayImage("drawable://2130838552", holder.ivLogo, options, imageLoadListener);
                } else if (detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {
                    ImageLoader.getInstance().displayImage("drawable://2130838548", holder.ivLogo, options, imageLoadListener);
                } else if (detailModle.getThemeType() != null && "ARTICLE".equals(detailModle.getThemeType())) {//文章
                    ImageLoader.getInstance().displayImage("drawable://2130838549", holder.ivLogo, options, imageLoadListener);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130837831", holder.ivLogo, options, imageLoadListener);
                }
            }else if(detailModle.getCategory() != null && ("GROUP_SHARE".equals(detailModle.getCategory()) || "INDIVIDUAL".equals(detailModle.getCategory())
                    || "TECHNOLOGY".equals(detailModle.getCategory()))) {//TW圈、个人观点
                // With a null avatar URL the empty-URI default logo is shown.
                if (detailModle.getSenderAvatarUrl() != null) {
                    // The avatar URL is turned into a thumbnail URL by ImageUtils.thumUrl before
                    // loading.
                    ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(detailModle.getSenderAvatarUrl()),holder.ivLogo, options, imageLoadListener);
                } else {
                    ImageLoader.getInstance().displayImage(null, holder.ivLogo, options, imageLoadListener);
                }
                // The click listener is set only for these categories; it is cleared above for
                // every other row.
                holder.ivLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sender id is read when the click happens, from the model captured
                        // for this bind, and passed under the extra key "id".
                        String userId = detailModle.getSenderId();
                        Intent viewIntent = new Intent(context,
                                MemberDetailActivity.class);
                        viewIntent.putExtra("id", userId);
                        context.startActivity(viewIntent);
                    }
                });
            }
        }


        // Announcements hide both counters with INVISIBLE, which keeps their space in the layout
        // so the row's shape does not change.
        if( (detailModle!=null && detailModle.getThemeType()!=null) && "ANNOUNMNT".equals(detailModle.getThemeType())){
            //公告不显示点赞和评论数量
            holder.ivThumb.setVisibility(View.INVISIBLE);
            holder.tvThumbCount.setVisibility(View.INVISIBLE);
            holder.ivMsg.setVisibility(View.INVISIBLE);
            holder.tvMsgCount.setVisibility(View.INVISIBLE);
        }else{
            // All four views must be made visible again because a recycled row may last have shown
            // an announcement.
            holder.ivThumb.setVisibility(View.VISIBLE);
            holder.tvThumbCount.setVisibility(View.VISIBLE);
            holder.ivMsg.setVisibility(View.VISIBLE);
            holder.tvMsgCount.setVisibility(View.VISIBLE);
            if (detailModle != null) {
                // A null or empty count is shown as "0"; a non-numeric value is shown as
                // "0" by toGetFormatDate.
                if (detailModle.getComentCnt() != null && !"".equals(detailModle.getComentCnt())) {
                    holder.tvMsgCount.setText(toGetFormatDate(detailModle.getComentCnt()));
                } else {
                    holder.tvMsgCount.setText("0");
                }
                if (detailModle.getPraiseCnt() != null && !"".equals(detailModle.getPraiseCnt())) {
                    holder.tvThumbCount.setText(toGetFormatDate(detailModle.getPraiseCnt()));
                } else {
                    holder.tvThumbCount.setText("0");
                }
            }
        }

        return convertView;
    }

    /**
     * One listener serves every row; arg1 is the ImageView passed to displayImage.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {

        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            // In non-company mode the default logo is decoded and sent through
            // ImageUtils.getTWSmallDrawable, the same path loaded bitmaps take in that mode.
            if(null != arg1){
                if(isFromCompany){
                    ((ImageView)arg1).setImageResource(R.drawable.default_logo);
                }else{
                    ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.default_logo)));
                }

            }

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            // A completed load with no bitmap is handled like a failure and shows the default
            // logo.
            if(arg2 == null) {
                if(isFromCompany){
                    ((ImageView) arg1).setImageResource(R.drawable.default_logo);
                }else{
                    ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.default_logo)));
                }

            } else {
                // Company mode shows the bitmap as loaded; otherwise it is wrapped by
                // ImageUtils.getTWSmallDrawable.
                if(isFromCompany){
                    ((ImageView) arg1).setImageBitmap(arg2);
                }else{
                    ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
                }
            }
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }
    };


    /**
     * Turns a count string into display text; values from 10000 upward use the 万 unit.
     */
    private String toGetFormatDate(String data) {

        if(data != null && CommonMethod.isNum(data)) {
            Double tempDate = Double.parseDouble(data);
            // Below 10000 the input string is returned unchanged, not reformatted from the parsed
            // double.
            if (tempDate < 10000) {
                //如果小于10000，则原数返回
            } else if (tempDate == 10000) {
                //如果等于10000，则以万为单位
                data = "1.0万";
            } else if (tempDate > 10000 && tempDate < 100000) {
                // Truncates to one decimal in units of 万: 12345 gives 123450 / 10000 = 12.345,
                // cast to 12, divided to 1.2, so "1.2万"; 19999 gives 1.9, not 2.0.
                Double mDate = (int) (tempDate * 10 / 10000) / 10.0;
                data = mDate.toString() + "万";
            } else {
                // Anything from 100000 upward collapses to the same fixed text.
                data = "10万多";
            }
        } else {
            // A null value, or one CommonMethod.isNum rejects, is shown as "0".
            data = "0";
        }
        return data;
    }
}
