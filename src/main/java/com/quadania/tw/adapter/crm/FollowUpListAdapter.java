/*
 * Shows follow-up records in a list. updateData swaps in the list that getCount and getView read,
 * but does not refresh the view, so the caller must call notifyDataSetChanged. Each row shows the
 * avatar, the creator with the follow-up type, the content, the comment count and the business
 * time. It also shows the customer name unless setFromCustomer(true) was called, and an image grid
 * when the record has images. The row background carries its model as a tag; the adapter's own
 * onClick reads that tag to open the follow-up detail screen for a result, and a grid tap opens an
 * image viewer at the tapped image.
 */
package com.quadania.tw.adapter.crm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.crm.CrmFollowUpDetailActivity;
import com.quadania.tw.model.crm.FollowUpModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.List;

public class FollowUpListAdapter extends BaseAdapter implements View.OnClickListener {

    private final DisplayImageOptions mOptions;
    private final Activity mContext;
    private List<FollowUpModel> mDataList;
    /**
     * Replaced on every bind of a row with images, so it only ever holds the adapter built most
     * recently.
     */
    private FollowUpPicAdapter mPicAdapter;

    /**
     * When true, the customer section is hidden, because every row already belongs to the customer
     * being viewed.
     */
    private boolean isFromCustomer;

    public FollowUpListAdapter(Activity context) {
        mContext = context;

        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * 是否是从客户详情页面进入
     */
    public void setFromCustomer(boolean isFromCustomer) {
        this.isFromCustomer = isFromCustomer;
    }

    /**
     * 更新数据
     */
    public void updateData(List<FollowUpModel> list) {
        this.mDataList = list;
    }

    @Override
    public int getCount() {
        // A null list (before updateData is called) counts as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public FollowUpModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so the ListView does the attaching.
            convertView = View.inflate(mContext, R.layout.list_item_crm_follow_up, null);
            holder = new ViewHolder();

            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.rel_bg = (RelativeLayout) convertView.findViewById(R.id.rel_bg);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.customer = (TextView) convertView.findViewById(R.id.customer);
            holder.img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.img_grid);
            holder.customer_root = (LinearLayout) convertView.findViewById(R.id.customer_root);

            // One listener, this adapter, serves every row's background; which record was tapped
            // comes from the tag set in getView.
            holder.rel_bg.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FollowUpModel model = mDataList.get(position);
        // The tag is refreshed on every bind, so a recycled row opens the record it now shows.
        holder.rel_bg.setTag(model);
        //头像
        ImageLoader.getInstance().displayImage(model.getAvatarUrl(), holder.img, mOptions, imageLoadListener);
        //名字> 回访类型
        holder.name.setText(model.getCreateUserName() + " > " + getTypeString(model.getFollowType()));

        //描述内容
        holder.desc.setText(model.getContent());

        //评论数
        holder.comment.setText(model.getCommentNumber() + "");
        //时间
        holder.time.setText(DateUtils.getFromatDateFromLong2(model.getBusinessTime()));

        //是否相关客户
        if (isFromCustomer) {
            holder.customer_root.setVisibility(View.GONE);
        } else {
            holder.customer_root.setVisibility(View.VISIBLE);
            holder.customer.setText(model.getCustomerName());
        }

        //图片
        List<String> imageList = model.getImageUrls();
        // A null or empty image list hides the grid, so a recycled row never shows the previous
        // record's images.
        if (imageList == null || imageList.isEmpty()) {
            holder.img_grid.setVisibility(View.GONE);
        } else {
            holder.img_grid.setVisibility(View.VISIBLE);
            // A fresh picture adapter per bind ties the grid to this record's URL list.
            mPicAdapter = new FollowUpPicAdapter(mContext, model.getImageUrls());
            holder.img_grid.setAdapter(mPicAdapter);
            holder.img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The lambda's own position parameter is the tapped grid index and hides the
                    // row position; the same URL list is passed for both list arguments.
                    Intent intent = ConstantParams.getBigImageListIntent(mContext, model.getImageUrls(), model.getImageUrls(), 255, 255, position);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_bg:
                FollowUpModel model = (FollowUpModel) v.getTag();
                Intent intent = new Intent(mContext, CrmFollowUpDetailActivity.class);
                intent.putExtra("customerFollowId", model.getUuid());
                // Request code 2 lets the hosting Activity recognise the detail screen's result in
                // onActivityResult.
                mContext.startActivityForResult(intent, 2);
                break;
        }
    }

    private String getTypeString(int type) {
        // Maps the 1-based type onto the array's 0-based index: type 1 reads index 0, and 0 or a
        // negative value gives an empty string; the type must not exceed the array length.
        return type > 0 ? FindConstant.FOLLOW_UP_TYPE[type - 1] : "";
    }

    public class ViewHolder {
        ImageView img;
        TextView name;
        TextView desc;
        RelativeLayout rel_bg;
        TextView comment;
        TextView time;
        TextView customer;
        ExpandableHeightGridView img_grid;
        LinearLayout customer_root;
    }

    /**
     * On load completion, swaps the bitmap for the small-size TW drawable; the other callbacks do
     * nothing.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            ((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }
    };

}
