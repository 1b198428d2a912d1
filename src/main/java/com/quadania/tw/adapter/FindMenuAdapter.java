package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Adapter for the sectioned menu list. Consecutive items whose company ids reduce to the same
 * number share one sticky header.
 */
public class FindMenuAdapter extends MyBaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater mInflater;
    private final DisplayImageOptions options;

    private FindMenuModel detailModel;
    private Context mContext;

    public FindMenuAdapter(Activity context) {
        mInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        items = new ArrayList<Object>();
        this.mContext = context;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_find_item_view_header, null);
            holder = new ViewHeaderHolder();
            holder.tvHeaderName = (TextView) convertView.findViewById(R.id.text_header_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }

        // When the company name is empty, the header falls back to the must_app string.
        FindMenuModel model = (FindMenuModel) items.get(position);
        holder.tvHeaderName.setText(model.getCompanyName());
        if(TextUtils.isEmpty(model.getCompanyName())) {
            holder.tvHeaderName.setText(mContext.getString(R.string.must_app));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by the numeric part of the company id
        FindMenuModel model = (FindMenuModel) items.get(position);

        // A null item or an empty company id maps to header 0. That is the same group as an id
        // containing no digits.
        if (model == null || TextUtils.isEmpty(model.getCompanyId())) {
            return 0;
        }

        return getNumCompanyId(model.getCompanyId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        detailModel = (FindMenuModel) items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.find_list_menu_item, parent, false);
            holder = new ViewHolder();

            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.text_desc);
            holder.red = (TextView) convertView.findViewById(R.id.red);
            holder.sysRed = (TextView) convertView.findViewById(R.id.sys_red);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.llMenuView = (RelativeLayout) convertView.findViewById(R.id.llMenuView);
            holder.llNoMenuView = (LinearLayout) convertView.findViewById(R.id.llNoMenuView);
            holder.sendRoot = convertView.findViewById(R.id.sender_root);
            holder.sendAvatar = (ImageView) convertView.findViewById(R.id.send_avatar);
            holder.view_last_line = convertView.findViewById(R.id.view_last_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bottom divider is shown only on the last row. It is set on every bind because rows
        // are recycled.
        if (position == items.size() - 1) {
            holder.view_last_line.setVisibility(View.VISIBLE);
        } else {
            holder.view_last_line.setVisibility(View.GONE);
        }

        // An item whose menu id is exactly "" is drawn as a placeholder row with none of the menu
        // content.
        if (detailModel != null && "".equals(detailModel.getMenuId())) {
            holder.llMenuView.setVisibility(View.GONE);
            holder.llNoMenuView.setVisibility(View.VISIBLE);
        } else {
            holder.llMenuView.setVisibility(View.VISIBLE);
            holder.llNoMenuView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(detailModel.getThumbLogo(), holder.ivLogo, options,
                    imageLoadListener);
            holder.tvTitle.setText(detailModel.getName());

            holder.tvDesc.setText(detailModel.getDescription());      // 描述(栏位)
            //是否显示红点

            if (detailModel.getIsShow() == 1) {
                boolean showNum = true;
                int msgCount = detailModel.getMsgCnt();
                // Counts of zero or below hide the number badge.
                if (msgCount <= 0) {
                    holder.red.setVisibility(View.GONE);
                } else {
                    // showNum is always true, so a positive count always shows the number.
                    if (showNum) {
                        holder.red.setVisibility(View.VISIBLE);
                        holder.red.setText(msgCount+"");
                    } else {
                        holder.red.setVisibility(View.GONE);
                    }
                }
                // The sender avatar and the system dot appear only when the menu-level red-point
                // flag is 1.
                if (1 == detailModel.getMenuExistRedPoint()) {
                    holder.sendRoot.setVisibility(View.VISIBLE);
                    holder.sysRed.setVisibility( (1 == detailModel.getMenuExistRedPoint()) ? View.VISIBLE
                            : View.GONE);
                    ImageLoader.getInstance().displayImage(detailModel.getNewThumbAvatar(), holder.sendAvatar, options, imageLoadListener);
                } else {
                    holder.sendRoot.setVisibility(View.GONE);
                }

            } else {
                // When an item is not shown, all three badges are hidden, so a recycled row
                // carries none of them over.
                holder.sendRoot.setVisibility(View.GONE);
                holder.red.setVisibility(View.GONE);
                holder.sysRed.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        TextView red;
        ImageView ivArrow;
        RelativeLayout llMenuView;
        LinearLayout llNoMenuView;
        TextView tvDesc;
        View sendRoot;
        ImageView sendAvatar;
        TextView sysRed;

        View view_last_line;
    }

    private class ViewHeaderHolder {
        TextView tvHeaderName;
    }

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the default logo is decoded and wrapped the same way as a loaded image,
            // so failed rows match successful ones in look.
            if (view != null) {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.default_logo);
                ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(defaultBitmap));
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage ) {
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

    /**
     * Strips every non-digit from the company id and parses what is left. For example, "c-123"
     * gives 123, and an id with no digits gives 0.
     */
    private long getNumCompanyId(String companyId) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String numCompanyId =  p.matcher(companyId).replaceAll("").trim();
        long l ;
        if (!TextUtils.isEmpty(numCompanyId)) {
            // Ids longer than 18 digits are folded: the first 17 digits are parsed and the rest
            // are added to them. For example, "12345678901234567890" gives 12345678901234567 + 890
            // = 12345678901235457.
            if (numCompanyId.length() > 18) {
                String companyId1 = numCompanyId.substring(0,17);
                l = Long.parseLong(companyId1)+Long.parseLong(numCompanyId.substring(17));
            } else {
                l = Long.parseLong(numCompanyId);
            }
        } else {
            l = 0;
        }

        return l;
    }
}
