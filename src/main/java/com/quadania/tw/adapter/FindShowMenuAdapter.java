/*
 * Lists FindMenuModel entries in a sticky-header list grouped by company. A row shows either a
 * placeholder layout, when the menu id is an empty string, or a logo, name, description and
 * checkbox. The checkbox's checked state comes from isShow and its enabled state from
 * permitUserControl. Clicking the checkbox hands the item at that position to an
 * OnMenuChangeListener registered through the setter; the adapter itself does not write the change
 * back to the model. getHeaderId takes the digits of the company id and parses them into a number.
 * getHeaderView labels each header with the company name, falling back to the must_app string.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FindShowMenuAdapter extends MyBaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater mInflater;
    private final DisplayImageOptions options;

    private FindMenuModel detailModel;
    /**
     * Stays null until setOnMenuChangeListener is called; until then, checkbox clicks only toggle
     * the box.
     */
    private OnMenuChangeListener onMenuChangeListener;
    private final Context mContext;

    public FindShowMenuAdapter(Activity mContext) {
        mInflater = LayoutInflater.from(mContext);

        // The default logo covers loading, an empty URI and failure. resetViewBeforeLoading stops
        // a recycled row from briefly showing another item's logo.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        items = new ArrayList<Object>();
        this.mContext= mContext;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        detailModel = (FindMenuModel) items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.find_show_list_menu_item, parent, false);
            holder = new ViewHolder();

            holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.text_desc);
            holder.btnRedCircle = (Button) convertView.findViewById(R.id.btnRedCircle);
            holder.cbShow = (CheckBox) convertView.findViewById(R.id.cb_show);
            holder.llMenuView = (LinearLayout) convertView.findViewById(R.id.llMenuView);
            holder.llNoMenuView = (LinearLayout) convertView.findViewById(R.id.llNoMenuView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only an exact empty string selects the placeholder; a null menu id takes the full-row
        // branch.
        if (detailModel != null && "".equals(detailModel.getMenuId())) {
            holder.llMenuView.setVisibility(View.GONE);
            holder.llNoMenuView.setVisibility(View.VISIBLE);
        } else {
            holder.llMenuView.setVisibility(View.VISIBLE);
            holder.llNoMenuView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(detailModel.getLogo(), holder.ivLogo, options, imageLoadListener);
            holder.tvTitle.setText(detailModel.getName());
            holder.tvDesc.setText(detailModel.getDescription());


            // A new click listener replaces the old one on every bind. It reads items at click
            // time using the captured position, so it reports whatever entry sits at that index
            // when clicked.
            holder.cbShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuChangeListener != null) {
                        onMenuChangeListener.onChange((FindMenuModel) items.get(position));
                    }
                }
            });

            // The badge is always hidden in this adapter.
            holder.btnRedCircle.setVisibility(View.GONE);

            // A permitUserControl of 0 disables the checkbox, and any other value enables it.
            if (detailModel.getPermitUserControl() == 0) {
                holder.cbShow.setEnabled(false);
            } else {
                holder.cbShow.setEnabled(true);
            }

            // Only an isShow of exactly 1 checks the box. The box is reset on every bind so that
            // neither a recycled row nor an earlier user toggle leaves a stale state.
            if (detailModel.getIsShow() == 1) {
                holder.cbShow.setChecked(true);
            } else {
                holder.cbShow.setChecked(false);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView ivLogo;
        TextView tvTitle;
        Button btnRedCircle;
        CheckBox cbShow;
        LinearLayout llMenuView;
        LinearLayout llNoMenuView;
        TextView tvDesc;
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

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHeaderHolder holder;
        if (convertView == null) {
            // The header view is inflated with no parent, unlike the item rows.
            convertView = View.inflate(mContext, R.layout.list_find_item_view_header, null);
            holder = new ViewHeaderHolder();
            holder.tvHeaderName = (TextView) convertView.findViewById(R.id.text_header_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHeaderHolder) convertView.getTag();
        }

        FindMenuModel model = (FindMenuModel) items.get(position);
        holder.tvHeaderName.setText(model.getCompanyName());
        // The name is set first and then overwritten when it is null or empty. For example, ""
        // shows the must_app text instead.
        if (TextUtils.isEmpty(model.getCompanyName())) {
            holder.tvHeaderName.setText(mContext.getString(R.string.must_app));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by the numeric part of the company id
        FindMenuModel model = (FindMenuModel) items.get(position);
        // A null model or an empty company id maps to 0, the same id an all-letter company id
        // yields. Those rows therefore share one header group.
        if (model == null || TextUtils.isEmpty(model.getCompanyId())) {
            return 0;
        }
        return getNumCompanyId(model.getCompanyId());

    }

    private class ViewHeaderHolder {
        TextView tvHeaderName;
    }

    /**
     * Callback that receives the model whose checkbox was clicked.
     */
    public interface OnMenuChangeListener {
        void onChange(FindMenuModel menu);
    }

    public OnMenuChangeListener getOnMenuChangeListener() {
        return onMenuChangeListener;
    }

    public void setOnMenuChangeListener(OnMenuChangeListener onMenuChangeListener) {
        this.onMenuChangeListener = onMenuChangeListener;
    }

    /**
     * Removes every non-digit character and parses what remains. For example, "x12y4" becomes 1234
     * and "abc" becomes 0. Only the first 18 digits are kept, so the parse always fits in a long.
     * Ids that differ only in their letters, such as "A12" and "B12", give the same value and
     * share a header.
     */
    private long getNumCompanyId(String companyId) {
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        String numCompanyId =  p.matcher(companyId).replaceAll("").trim();
        long l ;
        if (!TextUtils.isEmpty(numCompanyId)) {
            if (numCompanyId.length() > 18) {
                numCompanyId = numCompanyId.substring(0,18);

            }
            l = Long.parseLong(numCompanyId);
        } else {
            l = 0;
        }

        return  l;
    }
}
