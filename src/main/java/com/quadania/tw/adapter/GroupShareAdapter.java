/*
 * Binds a group's shares to rows of a sticky-header list and shows one hint row when the list is
 * empty. getCount reports one row for an empty list, which sends getView into its hint branch;
 * that row's visibility follows the flag set through setIsShowEmptyView. Data rows are recycled
 * through a tagged ViewHolder and filled from each SquareDetailModle: summary, sender with a time,
 * title with an optional hot marker, an avatar loaded through the shared ImageLoader, and comment
 * and praise counts shortened by toGetFormatDate. Every row has header id 0 and the header view
 * hides its content, so the sticky header shows nothing.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.EmptyHintView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupShareAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater lif;

    private final Context context;

    /**
     * Replaced by updateData. A null list gives zero rows and an empty list gives the single hint
     * row.
     */
    private List<SquareDetailModle> items;

    /**
     * Stored by setLabelAndKeyword, which does not refresh the list.
     */
    private String mLabel;
    private String mKeyword;

    /**
     * The flag is read only when the hint row is built, so it takes effect on the next getView;
     * this setter does not refresh the list itself.
     */
    public void setIsShowEmptyView(boolean isShowEmptyView) {
        this.isShowEmptyView = isShowEmptyView;
    }

    private boolean isShowEmptyView = false;

    /**
     * Passed unchanged to EmptyHintView together with emptyResId each time the hint row is built.
     */
    private int emptyResType;
    private int emptyResId;

    /**
     * Built once per adapter and reused for every avatar load.
     */
    private final DisplayImageOptions options;

    /** A group's shares, with the group's own empty hint. */
    public GroupShareAdapter(Activity mContext, List<SquareDetailModle> items) {
        // Uses hint type 1 and the group_no_share string for the empty row.
        this(mContext, items, 1, R.string.group_no_share);
    }

    public GroupShareAdapter(Activity mContext, List<SquareDetailModle> items, int emptyType, int emptyResId) {
        this.lif = LayoutInflater.from(mContext);
        this.context = mContext;
        this.items = items;
        this.emptyResType = emptyType;
        this.emptyResId = emptyResId;

        // The default logo covers loading, a null URI and a failed load. resetViewBeforeLoading
        // clears a recycled ImageView first, so it does not briefly show the previous row's
        // avatar. Results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setLabelAndKeyword(String label, String keyword) {
        mLabel = label;
        mKeyword = keyword;
    }

    /**
     * Holds the two views of list_item_view_header. It is stored as the header's tag so a reused
     * header skips the lookups.
     */
    public class ViewHeaderHolder {
        TextView section;
        View sectionRoot;
    }

    /**
     * Keeps the given list reference and redraws. An empty list switches the adapter to the hint
     * row.
     */
    public void updateData(List<SquareDetailModle> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<SquareDetailModle> getModels() {
        return items;
    }

    @Override
    public int getCount() {
        // Null gives 0 rows. An empty list gives 1 so the hint row can be drawn. Otherwise there
        // is one row per item.
        return items == null ? 0 : (items.isEmpty() ? 1 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-empty list takes the data branch and an empty list takes the hint branch.
        if (items == null || !items.isEmpty()) {
            final SquareDetailModle detailModle = items.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = lif.inflate(R.layout.find_uncompany_list_item, null);
                holder = new ViewHolder();
                holder.getView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled view without a holder tag, such as the hint row, which never sets
                // one, is replaced by a fresh item layout.
                if (holder == null) {
                    convertView = lif.inflate(R.layout.find_uncompany_list_item, null);
                    holder = new ViewHolder();
                    holder.getView(convertView);
                    convertView.setTag(holder);
                }
            }

            if (detailModle != null) {
                if (detailModle.getAbstrt() == null || "".equals(detailModle.getAbstrt())) {
                    holder.tvBrief.setText("");
                } else {
                    holder.tvBrief.setText(detailModle.getAbstrt());
                }
                long createTime = detailModle.getCreateDatetime();
                // This time is joined to the trimmed sender name as "name:time" below.
                String createDate = TimeUtils.genTimeList(createTime, System.currentTimeMillis());
                // When the sender is blank the line is cleared so a recycled row shows no stale
                // text.
                if (detailModle.getFromWho() != null && !"".equals(detailModle.getFromWho())) {
                    String from = detailModle.getFromWho().trim();
                    holder.tvFromWho.setText(from + ":" + createDate);
                } else {
                    holder.tvFromWho.setText("");
                }

                holder.tvTitle.setText(detailModle.getTitle());

                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first. The else branch removes the marker from a recycled
                // row.
                if (detailModle.isHotspot()) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.square_hot);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.tvTitle.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.tvTitle.setCompoundDrawables(null, null, null, null);
                }

                // With no avatar URL any pending load is cancelled and the default logo is shown.
                if (detailModle.getSenderAvatarUrl() != null) {
                    ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(detailModle.getSenderAvatarUrl()), holder.ivLogo, options, imageLoadListener);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(holder.ivLogo);
                    holder.ivLogo.setImageResource(R.drawable.default_logo);
                }

                // Set on every bind so the click captures this row's model; a recycled view would
                // otherwise open the sender of the row it showed before. The sender id goes out as
                // the "id" extra.
                holder.ivLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userId = detailModle.getSenderId();
                        Intent intent = new Intent(context, MemberDetailActivity.class);
                        intent.putExtra("id", userId);
                        context.startActivity(intent);
                    }
                });
            }

            // Announcements hide the praise and comment icons and their counts. INVISIBLE keeps
            // their space, so the row layout does not shift between announcement and other rows.
            if (detailModle != null && detailModle.getThemeType() != null && "ANNOUNMNT".equals(detailModle.getThemeType())) {
                holder.ivThumb.setVisibility(View.INVISIBLE);
                holder.tvThumbCount.setVisibility(View.INVISIBLE);
                holder.ivMsg.setVisibility(View.INVISIBLE);
                holder.tvMsgCount.setVisibility(View.INVISIBLE);
            } else {
                holder.ivThumb.setVisibility(View.VISIBLE);
                holder.tvThumbCount.setVisibility(View.VISIBLE);
                holder.ivMsg.setVisibility(View.VISIBLE);
                holder.tvMsgCount.setVisibility(View.VISIBLE);
                if (detailModle != null) {
                    // Blank counts clear the counter text of a recycled row.
                    if (detailModle.getComentCnt() != null && !"".equals(detailModle.getComentCnt())) {
                        holder.tvMsgCount.setText(toGetFormatDate(detailModle.getComentCnt()));
                    } else {
                        holder.tvMsgCount.setText("");
                    }
                    if (detailModle.getPraiseCnt() != null && !"".equals(detailModle.getPraiseCnt())) {
                        holder.tvThumbCount.setText(toGetFormatDate(detailModle.getPraiseCnt()));
                    } else {
                        holder.tvThumbCount.setText("");
                    }
                }
            }
        } else {
            // The hint row ignores convertView and is inflated fresh on each call. It gets no
            // holder tag, so if it is later recycled into a data row, the tag check above replaces
            // it.
            convertView = lif.inflate(R.layout.activity_empty, null);

            EmptyHintView emptyHintView = new EmptyHintView(context, emptyResType, emptyResId, true);
            LinearLayout llt = (LinearLayout) convertView.findViewById(R.id.empty_layout);
            llt.addView(emptyHintView);
            convertView.setOnClickListener(null);
            // GONE hides the hint while the single row counted by getCount stays in the list.
            if (isShowEmptyView) {
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Shortens a count string into units of 万 (ten thousand). Null, or text that
     * CommonMethod.isNum rejects, gives "0". Values below 10000 are returned unchanged, and
     * exactly 10000 gives "1.0万". Up to 99999 the value is cut to one decimal: 12345 →
     * 12345*10/10000 = 12.345 → 12 → 1.2 → "1.2万", and 99999 → "9.9万". Values of 100000 and above
     * give "10万多".
     */
    private String toGetFormatDate(String data) {
        if (data != null && CommonMethod.isNum(data)) {
            Double tempDate = Double.parseDouble(data);
            if (tempDate < 10000) {
                return data;
            } else if (tempDate == 10000) {
                return "1.0万";
            } else if (tempDate > 10000 && tempDate < 100000) {
                // The int cast truncates rather than rounds, so 15990 → 15.99 → 15 → "1.5万", not
                // "1.6万".
                Double mDate = (int) (tempDate * 10 / 10000.0) / (10.0);
                return mDate.toString() + "万";
            } else {
                return "10万多";
            }
        } else {
            return "0";
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder mHeaderHolder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_view_header, null);
            mHeaderHolder = new ViewHeaderHolder();

            mHeaderHolder.sectionRoot = convertView.findViewById(R.id.section_root);
            mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);

            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
        }

        mHeaderHolder.sectionRoot.setVisibility(View.GONE);
        mHeaderHolder.section.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // All rows share header id 0, so the list treats them as one section.
        return 0;
    }

    /**
     * Holds the item views of find_uncompany_list_item. getView fills it once per inflation and
     * stores it as the row's tag.
     */
    static class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        TextView tvBrief;
        ImageView ivThumb;
        TextView tvThumbCount;
        ImageView ivMsg;
        TextView tvMsgCount;
        TextView tvFromWho;

        /**
         * Looks up all eight row views in root. It must run before the holder is used to bind a
         * model.
         */
        public void getView(View root) {
            ivLogo = (ImageView) root.findViewById(R.id.ivLogo);
            tvTitle = (TextView) root.findViewById(R.id.tvTitle);
            tvBrief = (TextView) root.findViewById(R.id.tvBrief);
            ivThumb = (ImageView) root.findViewById(R.id.ivThumb);
            tvThumbCount = (TextView) root.findViewById(R.id.tvThumbCount);
            ivMsg = (ImageView) root.findViewById(R.id.ivMsg);
            tvMsgCount = (TextView) root.findViewById(R.id.tvMsgCount);
            tvFromWho = (TextView) root.findViewById(R.id.tvFromWho);
        }
    }

    /**
     * Colours each case-insensitive match of label, then of keyWord, in title, and sets the result
     * on view. Both strings are compiled as regular expressions, so characters such as "." or "("
     * act as pattern syntax. A null or empty string skips its pass.
     */
    private void setKeyWordText(TextView view, String title, String label, String keyWord) {
        SpannableStringBuilder mStyledTitle = new SpannableStringBuilder(title);

        if (!TextUtils.isEmpty(label)) {
            Pattern mPattern = Pattern.compile(label, Pattern.CASE_INSENSITIVE);
            Matcher mMatcher = mPattern.matcher(mStyledTitle);
            while (mMatcher.find()) {
                // Label matches use the keywork_match_red colour resource.
                // SPAN_EXCLUSIVE_INCLUSIVE lets a span grow over text inserted at its end.
                mStyledTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.keywork_match_red)), mMatcher.start(), mMatcher.end(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        if (!TextUtils.isEmpty(keyWord)) {
            Pattern mPattern = Pattern.compile(keyWord, Pattern.CASE_INSENSITIVE);
            Matcher mMatcher = mPattern.matcher(mStyledTitle);
            while (mMatcher.find()) {
                mStyledTitle.setSpan(new ForegroundColorSpan(Color.RED), mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        view.setText(mStyledTitle);
    }

    /**
     * Passed to each avatar load. On completion it shows the bitmap as the small drawable from
     * ImageUtils.getTWSmallDrawable, or the default logo when no bitmap arrived.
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
}
