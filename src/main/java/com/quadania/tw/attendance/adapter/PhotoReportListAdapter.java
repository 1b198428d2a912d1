/*
 * Binds photo-report rows into a list, each showing the report time, a location line, a thumbnail
 * grid and an upload status label. getView reuses recycled row views through the ViewHandler tag.
 * It flattens each report's detail items into one list of image URLs and sizes the grid to the
 * photo count. Grid taps open either a full-screen image viewer or PhotoReportDetailActivity. The
 * status label depends on whether the report is still local, on the signed-in user id captured
 * once in the constructor, and on upload state from AssociatedFileHelper, SharedHelper and
 * NetworkUtils.
 */
package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.adapter.PhotoListPicAdapter;
import com.quadania.tw.attendance.PhotoReportDetailActivity;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.attendance.TerminalImageReportDetailModel;
import com.quadania.tw.model.attendance.TerminalImageReportInfoModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotoReportListAdapter extends BaseAdapter {
    private Context context;
    private List<TerminalImageReportInfoModel> modelList;
    private BitmapFactory.Options opts;
    private PhotoListPicAdapter mPicAdapter;
    /**
     * Signed-in user's id, read once at construction. It is an empty string when there is no login
     * model or id, so the creator comparison in getView never calls equals on null and matches
     * only an empty creator id.
     */
    private String mUserId;

    public PhotoReportListAdapter(Context context, List<TerminalImageReportInfoModel> modelList) {
        super();
        this.context = context;
        this.modelList = modelList;
        opts = new BitmapFactory.Options();
        BitmapFactory.decodeResource(context.getResources(), R.drawable.report_paid, opts);
        LoginModel model = MyApplication.getAppInstance().getMineModel(context);
        if (model != null && model.getId() != null) {
            mUserId = model.getId();
        } else {
            mUserId = "";
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getItem, which indexes the list
        // directly.
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHandler viewHandler = null;
        // Child views are looked up only for a freshly inflated row; recycled rows carry their
        // ViewHandler in the tag. Because rows are reused, every branch below sets both visibility
        // and content so nothing from a previous item remains.
        if (convertView == null) {
            viewHandler = new ViewHandler();
            convertView = View.inflate(context, R.layout.view_photo_report_item, null);
            viewHandler.attendance_img_grid = (ExpandableHeightGridView) convertView.findViewById(R.id.attendance_img_grid);
            viewHandler.text_state = (TextView) convertView.findViewById(R.id.text_state);
            viewHandler.text_terminal = (TextView) convertView.findViewById(R.id.text_terminal);
            viewHandler.text_time = (TextView) convertView.findViewById(R.id.text_time);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        final TerminalImageReportInfoModel model = (TerminalImageReportInfoModel) getItem(position);

        // busDate must hold a decimal long, since Long.parseLong throws on null or non-numeric
        // text. The same value feeds the date, weekday and hour:minute parts.
        long busDate = Long.parseLong(model.getBusDate());
        viewHandler.text_time.setText(DateUtils.getFromatDateFromLong(busDate) + " " + DateUtils.getWeekStr(busDate)
                + " " + DateUtils.getFromatHourAndMinute(busDate));

        // The first matching case wins. If distance, X coordinate and terminal name are all
        // present, the line is the distance in meters plus the name. With only a name it is the
        // not-located string plus the name. Otherwise it is the free-form location name, or the
        // not-located string alone.
        String terminalStr = "";
        if (!TextUtils.isEmpty(model.getDistance()) && !TextUtils.isEmpty(model.getLocationX()) && !TextUtils.isEmpty(model.getTerminalName())) {
            terminalStr = "距终端" + model.getDistance() + "米 " + model.getTerminalName();
        } else if (!TextUtils.isEmpty(model.getTerminalName())) {
            terminalStr = context.getString(R.string.not_do_location) + " " + model.getTerminalName();
        } else if (!TextUtils.isEmpty(model.getLocationName())) {
            terminalStr = model.getLocationName();
        } else {
            terminalStr = context.getString(R.string.not_do_location);
        }
        viewHandler.text_terminal.setText(terminalStr);
        final List<TerminalImageReportDetailModel> listDetailModel = model.getDetailList();
        if (listDetailModel != null && !listDetailModel.isEmpty()) {
            // Every detail item's comma-separated media URLs are flattened into one ordered list,
            // e.g. details "a,b" and "c" give [a, b, c]; details with empty URLs add nothing.
            final ArrayList<String> listPics = new ArrayList<String>();
            String[] mUrlImages;
            final String uuid = model.getUuid();
            for (TerminalImageReportDetailModel detailModel : listDetailModel) {
                String imgUrl = detailModel.getMediaUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    // String.split drops trailing empty pieces, so "a,b," yields two URLs, while
                    // "a,,b" keeps an empty middle entry.
                    mUrlImages = imgUrl.split("\\,");
                    for (String urlImgage : mUrlImages) {
                        listPics.add(urlImgage);
                    }
                }
            }
            if (!listPics.isEmpty()) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // At three or more photos the grid takes two-thirds of the device width with three
                // columns; with fewer, it gets one column per photo at a third of that width each.
                // With a 1080px device: 1080/3*2 = 720 for three or more, 720*2/3 = 480 for two,
                // and 720*1/3 = 240 for one, using integer division left to right.
                if (listPics.size() >= 3) {
                    layoutParams.width = PxUtils.getDeviceWidth() / 3 * 2;
                    viewHandler.attendance_img_grid.setNumColumns(3);
                } else {
                    layoutParams.width = PxUtils.getDeviceWidth() / 3 * 2 * listPics.size() / 3;
                    viewHandler.attendance_img_grid.setNumColumns(listPics.size());
                }

                viewHandler.attendance_img_grid.setLayoutParams(layoutParams);
                viewHandler.attendance_img_grid.setVisibility(View.VISIBLE);

                // Only the first nine URLs reach the grid adapter, while the full count is passed
                // separately. mPicAdapter is overwritten on each bind, so it refers only to the
                // most recently bound row's grid.
                mPicAdapter = new PhotoListPicAdapter(context, listPics.size() > 9 ? listPics.subList(0, 9) : listPics, listPics.size(), null);
                viewHandler.attendance_img_grid.setAdapter(mPicAdapter);
                viewHandler.attendance_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The listener captures this bind's listPics and uuid and is replaced on
                        // every bind, so a recycled grid never opens another report. The image
                        // viewer gets the whole URL list, not just the nine shown, and starts at
                        // the tapped index.
                        Intent intent = null;
                        // Past the preview grid, open the full report instead of the image viewer
                        if (position > 7 && listPics.size() > 9) {
                            // The detail screen receives the report uuid under the "id" extra.
                            intent = new Intent(context, PhotoReportDetailActivity.class);
                            intent.putExtra("id", uuid);
                        } else {
                            intent = ConstantParams.getBigImageListIntent(context, listPics, listPics, 255, 255, position);
                        }
                        context.startActivity(intent);

                    }
                });
            } else {

                // Reports whose details carry no URLs hide the grid, just like reports with no
                // details.
                viewHandler.attendance_img_grid.setVisibility(View.GONE);

            }
        } else {
            viewHandler.attendance_img_grid.setVisibility(View.GONE);
        }

        // Local rows always show a label: uploading in black while isUpload is set, otherwise
        // retry in red. Server rows show one only while their upload status is proceeding and the
        // current user created them. getUploadStatus must be non-null here.
        viewHandler.text_state.setVisibility(View.VISIBLE);
        if (model.isLocal()) {
            if (model.isUpload()) {
                viewHandler.text_state.setText(context.getString(R.string.report_ing));
                viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_black));
            } else {
                viewHandler.text_state.setText(context.getString(R.string.report_error_again));
                viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_red));
            }
        } else {
            if (model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING) && mUserId.equals(model.getCreateUserid())) {
                // With no recorded error for this report's photo files, the label shows
                // waiting-for-Wi-Fi when the GPRS upload flag is 0 and Wi-Fi is unavailable, and
                // uploading otherwise.
                if (!AssociatedFileHelper.getNewInstance(context).isError(model.getUuid(), FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
                    if (SharedHelper.getFileUploadGprsFlag(context) == 0 && !NetworkUtils.isWifiAvailable(context)) {
                        viewHandler.text_state.setText(R.string.wait_wifi);
                        viewHandler.text_state.setTextColor(context.getResources().getColor(R.color.schedule_friend_color));
                    } else {
                        viewHandler.text_state.setText(context.getString(R.string.report_ing));
                        viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_black));
                    }
                } else {
                    // After an error, if the files can still be uploaded from the SD card, the
                    // label follows isUpload as for local rows. Otherwise it shows the
                    // report_error text in red.
                    if (AssociatedFileHelper.getNewInstance(context).isCanUploadFromSDCard(model.getUuid())) {
                        if (model.isUpload()) {
                            viewHandler.text_state.setText(context.getString(R.string.report_ing));
                            viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_black));
                        } else {
                            viewHandler.text_state.setText(context.getString(R.string.report_error_again));
                            viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_red));
                        }
                    } else {
                        viewHandler.text_state.setText(context.getString(R.string.report_error));
                        viewHandler.text_state.setTextColor(context.getResources().getColorStateList(R.color.tw_red));
                    }
                }
            } else {
                viewHandler.text_state.setVisibility(View.GONE);
            }
        }
        return convertView;

    }

    /**
     * Cached child views for one row, stored as the row view's tag.
     */
    class ViewHandler {

        TextView text_terminal;// 终端名称
        TextView text_time;// 时间
        ExpandableHeightGridView attendance_img_grid;
        TextView text_state;

    }

}
