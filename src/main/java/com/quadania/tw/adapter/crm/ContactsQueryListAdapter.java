/*
 * Shows contact search results as rows with an avatar, name, customer name, a department/job line
 * and a phone button. The adapter itself listens for clicks on every row's phone button. getView
 * stores the row's ContactsModel in that button's tag, and onClick reads it back and hands it to
 * callPhone. callPhone offers a choice dialog when both a landline and a mobile number exist, and
 * otherwise dials the one present. updateData swaps in a new list and refreshes the views.
 */
package com.quadania.tw.adapter.crm;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.quadania.tw.model.crm.ContactsModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表展示搜索人脉
 */
public class ContactsQueryListAdapter extends BaseAdapter
        implements View.OnClickListener {

    private final Context mContext;
    private final DisplayImageOptions mOptions;
    private List<ContactsModel> mDataList;
    /**
     * Overwritten on every getView call, so it only holds the row being bound. Clicks read the
     * button tag instead, because by click time this field points at whatever row was bound last.
     */
    private ContactsModel mModel;
    /**
     * getListSelect hands out this same list instance, so changes a caller makes are seen by every
     * other holder of it.
     */
    private final List<String> listSelect = new ArrayList<String>();

    public List<String> getListSelect() {
        return listSelect;
    }

    public ContactsQueryListAdapter(Context context, List<ContactsModel> params) {
        this.mContext = context;
        mDataList = params;
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Keeps the given list itself rather than a copy; null is accepted and shows zero rows.
     */
    public void updateData(List<ContactsModel> params) {
        mDataList = params;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ContactsModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        mModel = mDataList.get(position);
        if (view == null) {
            view = View.inflate(mContext,
                    R.layout.list_sticky_contacts_item, null);
            holder = new ViewHolder();
            holder.image_header = (ImageView) view.findViewById(R.id.image_header);
            holder.text_name = (TextView) view.findViewById(R.id.text_name);
            holder.text_company = (TextView) view.findViewById(R.id.text_company);
            holder.text_position = (TextView) view.findViewById(R.id.text_position);

            holder.view_model_phone = view.findViewById(R.id.view_model_phone);
            // The listener is attached once per inflated view. Because the adapter is the single
            // handler, the contact must come through the tag.
            holder.view_model_phone.setOnClickListener(this);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The tag is reset on every bind so a recycled button dials the contact now shown.
        holder.view_model_phone.setTag(mModel);

        // The URL is passed even when empty; for that case the options name default_logo.
        ImageLoader.getInstance().displayImage(mModel.getImgUrl(), holder.image_header,
                mOptions, imageLoadListener);

        holder.text_name.setText(mModel.getContactName());
        holder.text_company.setText(mModel.getCustomerName());

        // The department and job are joined with "/". For example, dept "Sales" and job "Manager"
        // give "Sales/Manager", job alone gives "Manager", and with neither the line is hidden.
        // Both branches set visibility because a recycled row may carry the other state.
        if (TextUtils.isEmpty(mModel.getContactJob()) && TextUtils.isEmpty(mModel.getContactDept())) {
            holder.text_position.setVisibility(View.GONE);
        } else {
            String positionStr = "";
            if (!TextUtils.isEmpty(mModel.getContactDept()))
                positionStr += mModel.getContactDept();
            if (!TextUtils.isEmpty(mModel.getContactJob()))
                positionStr += (TextUtils.isEmpty(positionStr) ?
                        mModel.getContactJob() : "/" + mModel.getContactJob());

            holder.text_position.setVisibility(View.VISIBLE);
            holder.text_position.setText(positionStr);
        }

        // The button is hidden when neither number exists, so onClick only fires for contacts with
        // at least one number.
        if (TextUtils.isEmpty(mModel.getContactTel()) && TextUtils.isEmpty(mModel.getContactMob())) {
            holder.view_model_phone.setVisibility(View.GONE);
        } else {
            holder.view_model_phone.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // This is the model stored by getView for the clicked row.
        ContactsModel mModel = (ContactsModel) v.getTag();
        callPhone(mModel);
    }

    /**
     * On a completed load the bitmap is replaced by ImageUtils.getTWSmallDrawable's result; the
     * other callbacks do nothing.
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
        public void onLoadingCancelled(final String arg0, final View arg1) {
        }
    };

    /**
     * 用来记录列表项的视图
     */
    public class ViewHolder {
        ImageView image_header;
        TextView text_name;
        TextView text_company;
        TextView text_position;

        /**
         * A plain View whose tag holds the ContactsModel of the row it was last bound to.
         */
        View view_model_phone;
    }

    /**
     * 拨打电话
     */
    private void callPhone(final ContactsModel mModel) {
        // When both numbers exist, the dialog lists the landline first and the mobile second, so
        // which == 0 dials the landline.
        if (!TextUtils.isEmpty(mModel.getContactTel()) && !TextUtils.isEmpty(mModel.getContactMob())) {
            DialogUtils.createListDialog(mContext, 0,
                    mContext.getString(R.string.crm_contacts_create_phone),
                    new String[]{mModel.getContactTel(), mModel.getContactMob()},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == 0) {
                                PhoneUtils.toCall(mContext, mModel.getContactTel());
                            } else {
                                PhoneUtils.toCall(mContext, mModel.getContactMob());
                            }

                        }
                    }).show();
        } else if (!TextUtils.isEmpty(mModel.getContactTel())) {
            PhoneUtils.toCall(mContext, mModel.getContactTel());
        } else {
            // Reached when the landline is empty. Since the button shows only if some number
            // exists, the mobile is set here.
            PhoneUtils.toCall(mContext, mModel.getContactMob());
        }
    }

}
