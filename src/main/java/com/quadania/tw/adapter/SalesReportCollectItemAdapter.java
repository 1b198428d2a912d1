/*
 * Fills rows of a sales report summary list. The mType value given at construction decides which
 * model fields go into the name and subtitle fields, and whether tapping the left area opens a
 * terminal detail screen or a member detail screen. The id for that screen is kept as the tag of
 * left_rl and read back by the shared click listeners. Every row shows the sale amount as plain
 * text and the sale money formatted as currency. updateData swaps in a new list and redraws.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.attendance.terminal.MyTerminalDetailActivity;
import com.quadania.tw.model.SalesReportCollectModel;

import java.text.NumberFormat;
import java.util.List;

/**
 * 销售报告汇总
 */
public class SalesReportCollectItemAdapter extends BaseAdapter {

    private List<SalesReportCollectModel> mListData;
    private Context mContext;
    private final LayoutInflater mInflater;
    private final DisplayImageOptions options;
    /**
     * Report kind. It has no setter, so every row in one adapter takes the same branch of getView.
     */
    private int mType;

    public SalesReportCollectItemAdapter(Context context, List<SalesReportCollectModel> datas, int type) {
        this.mContext = context;
        this.mListData = datas;
        this.mInflater = LayoutInflater.from(context);
        this.mType = type;
        // Shows the default avatar while loading and when the URL is empty. Resetting the view
        // before loading stops a recycled row from showing the previous person's picture. Images
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_member_icon)
                .showImageForEmptyUri(R.drawable.default_member_icon).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * Replaces the list instead of copying it. A null list gives zero rows.
     */
    public void updateData(List<SalesReportCollectModel> datas) {
        this.mListData = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_sales_report_collection, null);
            viewHolder = new ViewHolder();
            viewHolder.user_img = (ImageView) convertView.findViewById(R.id.user_img);
            viewHolder.left_rl = (RelativeLayout) convertView.findViewById(R.id.left_rl);
            viewHolder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.company_ll = (LinearLayout) convertView.findViewById(R.id.company_ll);
            viewHolder.subcompany_tv = (TextView) convertView.findViewById(R.id.subcompany_tv);
            viewHolder.office_tv = (TextView) convertView.findViewById(R.id.office_tv);
            viewHolder.jobTitle_tv = (TextView) convertView.findViewById(R.id.jobTitle_tv);
            viewHolder.num1_tv = (TextView) convertView.findViewById(R.id.num1_tv);
            viewHolder.num2_tv = (TextView) convertView.findViewById(R.id.num2_tv);
            viewHolder.num3_tv = (TextView) convertView.findViewById(R.id.num3_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry in the list leaves the recycled row showing whatever was bound to it last.
        SalesReportCollectModel curModel = mListData.get(position);
        if (curModel != null) {
            if (mType == 1000) {
                // Terminal rows store the terminal id as the tag that terminalOnclickLister reads.
                viewHolder.left_rl.setTag(curModel.getTerminalId());
                viewHolder.left_rl.setOnClickListener(terminalOnclickLister);
                if (!TextUtils.isEmpty(curModel.getTerminalName())) {
                    viewHolder.name_tv.setText(curModel.getTerminalName());
                } else {
                    viewHolder.name_tv.setText("");
                }
                if (!TextUtils.isEmpty(curModel.getOrgName())) {
                    viewHolder.subcompany_tv.setText(curModel.getOrgName());
                } else {
                    viewHolder.subcompany_tv.setText("");
                }
                viewHolder.office_tv.setVisibility(View.GONE);
            } else if (mType == 1003) {
                viewHolder.user_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(curModel.getAvatarUrl(), viewHolder.user_img, options);
                viewHolder.left_rl.setOnClickListener(myOnclickLister);
                viewHolder.left_rl.setTag(curModel.getUserId());
                if (!TextUtils.isEmpty(curModel.getUserName())) {
                    viewHolder.name_tv.setText(curModel.getUserName());
                } else {
                    viewHolder.name_tv.setText("");
                }
                viewHolder.jobTitle_tv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(curModel.getJobTitle())) {
                    viewHolder.jobTitle_tv.setText(curModel.getJobTitle());
                } else {
                    viewHolder.jobTitle_tv.setText("");
                }

                if (!TextUtils.isEmpty(curModel.getOrgName())) {
                    viewHolder.subcompany_tv.setText(curModel.getOrgName());
                } else {
                    viewHolder.subcompany_tv.setText("");
                }
            } else if (mType == 1001) {
                viewHolder.user_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(curModel.getAvatarUrl(), viewHolder.user_img, options);
                viewHolder.left_rl.setOnClickListener(myOnclickLister);
                viewHolder.left_rl.setTag(curModel.getUserId());
                if (!TextUtils.isEmpty(curModel.getUserName())) {
                    viewHolder.name_tv.setText(curModel.getUserName());
                } else {
                    viewHolder.name_tv.setText("");
                }
                viewHolder.jobTitle_tv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(curModel.getJobTitle())) {
                    viewHolder.jobTitle_tv.setText(curModel.getJobTitle());
                } else {
                    viewHolder.jobTitle_tv.setText("");
                }

                if (!TextUtils.isEmpty(curModel.getOrgName())) {
                    viewHolder.subcompany_tv.setText(curModel.getOrgName());
                } else {
                    viewHolder.subcompany_tv.setText("");
                }
            } else if (mType == 1002) {
                // Organization rows have no avatar or click handler. The tree name goes in the
                // subtitle, and its container is hidden when the tree name is empty.
                viewHolder.user_img.setVisibility(View.GONE);
                viewHolder.office_tv.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(curModel.getOrgName())) {
                    // As in the other branches the name is cleared when empty, so a recycled
                    // row does not keep an earlier name.
                    viewHolder.name_tv.setText(curModel.getOrgName());
                } else {
                    viewHolder.name_tv.setText("");
                }

                if (!TextUtils.isEmpty(curModel.getTreeName())) {
                    viewHolder.subcompany_tv.setText(curModel.getTreeName());
                    viewHolder.company_ll.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.company_ll.setVisibility(View.GONE);
                }
            } else if (mType == 1004 || mType == 1008 || mType == 1009) {
                viewHolder.company_ll.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(curModel.getTerminalName())) {
                    viewHolder.name_tv.setText(curModel.getTerminalName());
                } else {
                    viewHolder.name_tv.setText("");
                }
            } else if (mType == 1007) {
                if (!TextUtils.isEmpty(curModel.getProductName())) {
                    viewHolder.name_tv.setText(curModel.getProductName());
                } else {
                    viewHolder.name_tv.setText("");
                }
                viewHolder.company_ll.setVisibility(View.GONE);
            }

            viewHolder.num1_tv.setText("" + curModel.getSaleAmount());
            // Uses the device's default locale; in a US locale, 1234.5 becomes "$1,234.50".
            String currencyFormat = NumberFormat.getCurrencyInstance().format(curModel.getSaleMoney());

            viewHolder.num2_tv.setText(currencyFormat);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated. num3_tv and
     * office_tv are looked up, but this adapter only hides office_tv.
     */
    public static class ViewHolder {
        ImageView user_img;
        RelativeLayout left_rl;
        TextView name_tv;
        LinearLayout company_ll;
        TextView subcompany_tv;
        TextView office_tv;
        TextView jobTitle_tv;
        TextView num1_tv;
        TextView num2_tv;
        TextView num3_tv;

    }

    /**
     * Shared by all member rows. It reads the user id from the clicked view's tag, and a null or
     * empty tag opens nothing.
     */
    View.OnClickListener myOnclickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty((String) v.getTag())) {
                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra("id", (String) v.getTag());
                mContext.startActivity(intent);
            }

        }
    };

    /**
     * Shared by terminal rows. It opens the terminal detail screen for the id tagged on left_rl
     * and does nothing when the tag is null or empty.
     */
    View.OnClickListener terminalOnclickLister = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty((String) v.getTag())) {
                Intent intent = new Intent(mContext, MyTerminalDetailActivity.class);
                intent.putExtra("id", (String) v.getTag());
                mContext.startActivity(intent);
            }

        }
    };
}
