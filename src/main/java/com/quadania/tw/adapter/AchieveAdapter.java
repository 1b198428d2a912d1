/*
 * Binds a list of AchieveModel entries to timeline rows and sends taps to AchieveDetailActivity or
 * to a full-size image viewer. getView reuses rows through a ViewHolder kept in the view tag. It
 * then fills in text, a type icon, date labels, an image grid and click listeners from the item at
 * that position. Date headers depend on the item before, so the order of mListAchieve decides
 * which rows show a year. The list passed in is held by reference, and the praise request edits it
 * in place and then refreshes the rows.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AchieveModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AchieveAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: the praise callback removes and re-inserts items in this same
     * list.
     */
    private final List<AchieveModel> mListAchieve;
    /**
     * Image options with default_logo while loading and for empty URIs, view reset before loading,
     * and caching in memory and on disk.
     */
    private final DisplayImageOptions options;
    /**
     * Logged-in user's model, read once at construction; its id fills the user fields of the
     * praise request.
     */
    private final LoginModel mLoginModel;
    /**
     * Rebuilt on each bind of a row that has images, so it holds only the grid adapter of the most
     * recently bound such row.
     */
    private      AchievePicListAdapter mPicAdapter;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Uuids already counted by a successful praise in this adapter instance, so a second success
     * for the same item does not raise its count again.
     */
    private final List<String> listPraised = new ArrayList<String>();

    public AchieveAdapter(Context context, List<AchieveModel> listAchieve, String myUserId) {
        mContext = context;
        mListAchieve = listAchieve;
        mLayoutInflater = LayoutInflater.from(mContext);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.default_logo) // resource or//
                // drawable
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
    }

    @Override
    public int getCount() {
        return mListAchieve == null ? 0 : mListAchieve.size();
    }

    @Override
    public Object getItem(int position) {
        return mListAchieve.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its child views looked up. A recycled row brings its
        // holder back from the tag, so each value set below must be set on every path or the row
        // keeps the old value.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_achieve, null);
            viewHolder = new ViewHolder();
            viewHolder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
            viewHolder.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tvPraise);
            viewHolder.img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.img_grid);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.layoutFile = (RelativeLayout) convertView.findViewById(R.id.layoutFile);
            viewHolder.tvFile = (TextView) convertView.findViewById(R.id.tvFile);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            viewHolder.layoutPraise = (RelativeLayout) convertView.findViewById(R.id.layoutPraise);
            viewHolder.viewBg = convertView.findViewById(R.id.viewBg);
            viewHolder.viewBg2 = convertView.findViewById(R.id.viewBg2);
            viewHolder.layoutPrivate = (RelativeLayout) convertView.findViewById(R.id.layoutPrivate);
            viewHolder.ctvMyContent = (TextView) convertView
                    .findViewById(R.id.ctvMyContent);
            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding and leaves whatever the recycled row showed before.
        final AchieveModel model = mListAchieve.get(position);
        if (model != null) {

            if (!StringUtils.isEmpty(model.getText())) {
                viewHolder.ctvMyContent.setVisibility(View.VISIBLE);
                viewHolder.ctvMyContent.setText(model.getText(), TextView.BufferType.NORMAL);
            } else
                viewHolder.ctvMyContent.setVisibility(View.GONE);

            // Any type other than exactly "COMPANY", null included, gets the in-progress icon.
            if ("COMPANY".equals(model.getType())) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.achieve_complate);
            } else {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.achieve_doing);
            }
            // The year label works as a group header: it shows on row 0 and wherever the item
            // before is null or TimeUtils.isSameYear rejects the pair. For example, dates in 2019,
            // 2019, 2018 show the year on rows 0 and 2 and hide it on row 1. Day and month are set
            // on every row.
            if (position > 0) {
                if (mListAchieve.get(position - 1) != null && TimeUtils.isSameYear(model.getDate(), mListAchieve.get(position - 1).getDate())) {
                    viewHolder.tvYear.setVisibility(View.GONE);
                } else {
                    viewHolder.tvYear.setVisibility(View.VISIBLE);
                    viewHolder.tvYear.setText(TimeUtils.getYear(model.getDate()));
                }
                viewHolder.tvDay.setText(TimeUtils.getDay(model.getDate()));
                viewHolder.tvMonth.setText(TimeUtils.getMonth(model.getDate()));
            } else {
                viewHolder.tvYear.setVisibility(View.VISIBLE);
                viewHolder.tvYear.setText(TimeUtils.getYear(model.getDate()));
                viewHolder.tvDay.setText(TimeUtils.getDay(model.getDate()));
                viewHolder.tvMonth.setText(TimeUtils.getMonth(model.getDate()));
            }

            // Only the last row shows one of the two background views, picked by whether its year
            // label is visible. Every other row hides both, which also clears what a recycled row
            // carried.
            if (position == mListAchieve.size() - 1) {
                if (viewHolder.tvYear.getVisibility() == View.VISIBLE) {
                    viewHolder.viewBg.setVisibility(View.VISIBLE);
                    viewHolder.viewBg2.setVisibility(View.GONE);
                } else {
                    viewHolder.viewBg.setVisibility(View.GONE);
                    viewHolder.viewBg2.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.viewBg.setVisibility(View.GONE);
                viewHolder.viewBg2.setVisibility(View.GONE);
            }


            // A new grid adapter is built on each bind so the grid shows this row's URLs; with no
            // URLs the grid is hidden.
            if (model != null && model.getImageUrls() != null && model.getImageUrls().size() > 0) {
                viewHolder.img_grid.setVisibility(View.VISIBLE);
                mPicAdapter = new AchievePicListAdapter(mContext, model.getImageUrls());
                viewHolder.img_grid.setAdapter(mPicAdapter);
                viewHolder.img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Here position is the tapped cell in the grid, which shadows the row
                        // position, so the viewer opens on that image of this item's URL list.
                        Intent intent = ConstantParams.getBigImageListIntent(mContext, model.getImageUrls(), model.getImageUrls(), 255, 255, position);
                        mContext.startActivity(intent);

                    }
                });
            } else {
                viewHolder.img_grid.setVisibility(View.GONE);
            }

            // Tapping the text opens the detail screen, passing this item's uuid under the extra
            // key "id".
            viewHolder.ctvMyContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                    intent.putExtra("id", model.getUuid());
                    mContext.startActivity(intent);

                }
            });

            viewHolder.ctvMyContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                    intent.putExtra("id", model.getUuid());
                    mContext.startActivity(intent);

                }
            });


            // Taps on grid space that holds no cell also open this item's detail screen, and true
            // is returned to the grid.
            viewHolder.img_grid.setOnTouchInvalidPositionListener(new ExpandableHeightGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                    intent.putExtra("id", model.getUuid());
                    mContext.startActivity(intent);

                    return true;

                }
            });


            // A tap anywhere else on the row opens the same detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                    intent.putExtra("id", model.getUuid());
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }


    /**
     * Child views of one row, looked up once at inflation and stored in the row's tag.
     */
    class ViewHolder {
        ExpandableHeightGridView img_grid;
        TextView tvYear;
        TextView tvMonth;
        TextView tvDay;

        TextView tvPraise;

        TextView ctvMyContent;
        TextView tvTime;
        RelativeLayout layoutPraise;

        RelativeLayout layoutFile;
        TextView tvFile;
        ImageView ivIcon;
        View viewBg;
        View viewBg2;
        RelativeLayout layoutPrivate;

    }

    /**
     * Posts a thumb-up for the given accomplishment uuid when XHttpHelper.checkHttp passes. If
     * XHttpHelper.checkError accepts the response, it raises the cached count of the item at
     * position. That position is fixed at call time, so the list must not be reordered while the
     * request is pending.
     */
    private void addComentPraise(final int position, String uuid, String groupId) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/accomplishment/thumbup.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            System.out.println();
            params.put("targetUserId", mLoginModel.getId());
            params.put("accomplishmentUuid", uuid);// 作品id
            params.put("userId", mLoginModel.getId());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObject != null) {

                        AchieveModel model = mListAchieve.get(position);
                        // The uuid check allows at most one local increment per item. For example,
                        // a count of 4 becomes 5 on the first success and stays 5 after later
                        // ones. The item is removed and re-added at the same index, then
                        // notifyDataSetChanged redraws the list.
                        if (!listPraised.contains(model.getUuid())) {
                            listPraised.add(model.getUuid());
                            mListAchieve.remove(position);
                            model.setThumbupCount(model.getThumbupCount() + 1);
                            mListAchieve.add(position, model);
                            notifyDataSetChanged();
                        }


                    }
                }
            });

        }
    }


}
