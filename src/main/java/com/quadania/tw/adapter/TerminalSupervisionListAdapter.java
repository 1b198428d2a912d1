/*
 * Binds a list of location-action records to rows that show time, upload state, remark, address
 * and a picture grid, and turns taps on those rows into actions. getView reuses row views through
 * a ViewHolder and converts each record's start time to milliseconds. It then picks the state text
 * from whether the record is local, its upload flags and the file-upload helper's view of its
 * files. Picture taps open a full-screen image list and address taps open a map screen. Long
 * presses, or taps on empty grid space, go through showDeleteDialog, which either deletes a local
 * record from the database and the shared list or forwards the record to the click listener.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.map.SalesSystemMapShowActivity;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.listener.MyClickListener;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.signin.LocationActionModel;
import com.quadania.tw.signin.LocationDbHelper;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class TerminalSupervisionListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so removals in showDeleteDialog also change the caller's
     * list; getCount treats null as an empty list.
     */
    private List<LocationActionModel> mListData;
    private final LayoutInflater mLInflater;
    private Context mContext;
    /**
     * Replaced by a new picture adapter each time a row with pictures is bound; only the most
     * recent one is kept here.
     */
    private SignDetailPicAdapter mPicAdapter;
    /**
     * Current user's id, or an empty string when no login model or id is available; compared as
     * text against each record's creator id.
     */
    private String mUserId;
    private MyClickListener clickListener;

    public TerminalSupervisionListAdapter(Context context,
                                          List<LocationActionModel> listData, MyClickListener listener) {
        mContext = context;
        mLInflater = LayoutInflater.from(mContext);
        mListData = listData;
        clickListener = listener;
        // Read once here, so a later login change is not seen until a new adapter is created.
        LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
        if ((loginModel != null) && (loginModel.getId() != null)) {
            mUserId = loginModel.getId();
        } else {
            mUserId = "";
        }
    }

    /**
     * Swaps in a new list, which may be null, and redraws all rows.
     */
    public void updateData(List<LocationActionModel> listData) {
        mListData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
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
        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so layout parameters on the XML root are not applied.
            convertView = mLInflater.inflate(R.layout.sign_detail_item, null);
            viewHolder.attendance_content_tv = (TextView) convertView
                    .findViewById(R.id.attendance_content_tv);
            viewHolder.attendance_time_tv = (TextView) convertView
                    .findViewById(R.id.attendance_time_tv);
            viewHolder.attendance_state_tv = (TextView) convertView
                    .findViewById(R.id.attendance_state_tv);
            viewHolder.attendance_img_grid = (ExpandableHeightGridView) convertView
                    .findViewById(R.id.attendance_img_grid);
            viewHolder.attendance_address_tv = (TextView) convertView.findViewById(R.id.attendance_address_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final LocationActionModel model = mListData.get(position);
        if (model != null) {
            long startTime;
            // start times with 10 digits are in seconds
            if (String.valueOf(model.getStartTime()).length() == 10) {
                // A 10-digit second count becomes a 13-digit millisecond count; any other length,
                // including values already in milliseconds, passes through unchanged.
                startTime = model.getStartTime() * 1000L;
            } else {
                startTime = model.getStartTime();
            }
            // The row time is the date, the weekday, and the hour and minute, separated by single
            // spaces and all derived from the same millisecond value.
            viewHolder.attendance_time_tv.setText(DateUtils
                    .getFromatDateFromLong(startTime)
                    + " "
                    + DateUtils.getWeekStr(startTime)
                    + " "
                    + DateUtils.getFromatHourAndMinute(startTime));

            // Made visible first because a recycled row may have had it hidden by an earlier
            // record; only the server-record branch below hides it again.
            viewHolder.attendance_state_tv.setVisibility(View.VISIBLE);
            // Records still held locally show in-progress while isUpload is true and a red retry
            // prompt otherwise.
            if (model.isLocal()) {
                if (model.isUpload()) {
                    viewHolder.attendance_state_tv.setText(mContext
                            .getString(R.string.report_ing));
                    viewHolder.attendance_state_tv
                            .setTextColor(mContext.getResources()
                                    .getColorStateList(R.color.tw_black));
                } else {
                    viewHolder.attendance_state_tv.setText(mContext
                            .getString(R.string.report_error_again));
                    viewHolder.attendance_state_tv
                            .setTextColor(mContext.getResources()
                                    .getColorStateList(R.color.tw_red));
                }
            } else {
                // Server records show a state only while their file upload is in the proceeding
                // state and the current user created them; appending an empty string turns the
                // creator id into text for the comparison with mUserId.
                if (model.getUploadStatus().equals(
                        FindConstant.FILE_UPLOAD_STATE_PROCEEDING)
                        && mUserId.equals(model.getCreateUserid() + "")) {
                    // When the file helper has an error recorded for this uuid, the state depends
                    // on whether the files can still be re-sent from the SD card: if so, isUpload
                    // picks in-progress or the retry prompt, otherwise a plain red error is shown.
                    if (AssociatedFileHelper.getNewInstance(mContext).isError(
                            model.getUuid(),
                            FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
                        if (AssociatedFileHelper.getNewInstance(mContext)
                                .isCanUploadFromSDCard(model.getUuid())) {
                            if (model.isUpload()) {
                                viewHolder.attendance_state_tv
                                        .setText(mContext
                                                .getString(R.string.report_ing));
                                viewHolder.attendance_state_tv
                                        .setTextColor(mContext.getResources()
                                                .getColorStateList(
                                                        R.color.tw_black));
                            } else {
                                viewHolder.attendance_state_tv
                                        .setText(mContext
                                                .getString(R.string.report_error_again));
                                viewHolder.attendance_state_tv
                                        .setTextColor(mContext.getResources()
                                                .getColorStateList(
                                                        R.color.tw_red));
                            }
                        } else {
                            viewHolder.attendance_state_tv.setText(mContext
                                    .getString(R.string.report_error));
                            viewHolder.attendance_state_tv
                                    .setTextColor(mContext.getResources()
                                            .getColorStateList(R.color.tw_red));
                        }
                    } else {
                        // With no recorded error, a GPRS flag of 0 without Wi-Fi shows the
                        // wait-for-Wi-Fi text; any other flag value, or available Wi-Fi, shows
                        // in-progress.
                        if ((SharedHelper.getFileUploadGprsFlag(mContext) == 0)
                                && !NetworkUtils.isWifiAvailable(mContext)) {
                            viewHolder.attendance_state_tv
                                    .setText(R.string.wait_wifi);
                            viewHolder.attendance_state_tv.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.schedule_friend_color));
                        } else {
                            viewHolder.attendance_state_tv.setText(mContext
                                    .getString(R.string.report_ing));
                            viewHolder.attendance_state_tv
                                    .setTextColor(mContext.getResources()
                                            .getColorStateList(
                                                    R.color.tw_black));
                        }
                    }
                } else {
                    // Every other server record hides the state line.
                    viewHolder.attendance_state_tv.setVisibility(View.GONE);
                }
            }

            // Visibility is set on both branches because the row may be recycled from a record
            // whose fields differed.
            if (!TextUtils.isEmpty(model.getRemark())) {
                viewHolder.attendance_content_tv.setVisibility(View.VISIBLE);
                viewHolder.attendance_content_tv.setText(model.getRemark());
            } else {
                viewHolder.attendance_content_tv.setVisibility(View.GONE);
            }

            // With a behavior object name, the distance text is used only when the actual address
            // description is non-empty and both actual coordinates are above zero, otherwise the
            // unlocated prefix; without a name, the location name is shown, and the line is hidden
            // if that is empty too.
            if (!TextUtils.isEmpty(model.getBehaviorObjectName())) {
                if ((!TextUtils.isEmpty(model.getActualAddressDesc())) && (model.getActualAddressX() > 0) && (model.getActualAddressY() > 0)) {
                    viewHolder.attendance_address_tv.setText("距终端" + model.getDistance() + "米 " + model.getBehaviorObjectName());
                    viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.attendance_address_tv.setText("未定位 " + model.getBehaviorObjectName());
                    viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(model.getLocationName())) {
                    viewHolder.attendance_address_tv.setText(model.getLocationName());
                    viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.attendance_address_tv.setVisibility(View.GONE);
                }
            }

            // Empty or null media strings are dropped, so an array holding only blanks hides the
            // grid just as a null array does.
            String[] medias = model.getAssociatedMedias();
            if (medias != null) {
                final ArrayList<String> listPics = new ArrayList<>();
                for (int i = 0; i < medias.length; i++) {
                    if (!TextUtils.isEmpty(medias[i])) {
                        listPics.add(medias[i]);
                    }
                }

                if ((listPics != null) && (listPics.size() > 0)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The grid is two thirds of the screen wide for three or more pictures and
                    // proportionally narrower for fewer, so each cell keeps the same width; on a
                    // 1080-pixel screen, three or more pictures get 720 pixels in 3 columns, two
                    // get 720*2/3 = 480 in 2, and one gets 240 in 1, with each integer division
                    // truncating left to right.
                    if (listPics.size() >= 3) {
                        params.width = PxUtils.getDeviceWidth() / 3 * 2;
                        viewHolder.attendance_img_grid.setNumColumns(3);
                    } else {
                        params.width = PxUtils.getDeviceWidth() / 3 * 2
                                * listPics.size() / 3;
                        viewHolder.attendance_img_grid.setNumColumns(listPics
                                .size());
                    }
                    viewHolder.attendance_img_grid.setLayoutParams(params);
                    viewHolder.attendance_img_grid.setVisibility(View.VISIBLE);
                    // Each bind builds a fresh picture adapter for this row, and listPics is
                    // captured by the click listener below, so taps refer to the pictures of the
                    // record last bound to this row.
                    mPicAdapter = new SignDetailPicAdapter(mContext, listPics,
                            null);
                    viewHolder.attendance_img_grid.setAdapter(mPicAdapter);
                    viewHolder.attendance_img_grid
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    // Thumbnail URLs are derived at tap time, one per picture in
                                    // the same order, and passed with the full list and the tapped
                                    // position to the big-image screen.
                                    ArrayList<String> smallPics = new ArrayList<>();
                                    for (String s : listPics) {
                                        smallPics.add(ImageUtils.squaresUrl(
                                                mContext, s));
                                    }
                                    Intent intent = ConstantParams
                                            .getBigImageListIntent(mContext,
                                                    listPics, smallPics,
                                                    255,
                                                    255,
                                                    position);
                                    mContext.startActivity(intent);
                                }
                            });
                } else {
                    viewHolder.attendance_img_grid.setVisibility(View.GONE);
                }
            } else {
                viewHolder.attendance_img_grid.setVisibility(View.GONE);
            }

            // The map screen receives both the actual position and the terminal's position plus
            // their distance; the listener is attached even when the address line is gone, and a
            // gone view cannot be tapped.
            viewHolder.attendance_address_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SalesSystemMapShowModel location = new SalesSystemMapShowModel();
                    location.setActualAddressX(model.getActualAddressX());
                    location.setActualAddressY(model.getActualAddressY());
                    location.setActualAddressName(model.getActualAddressDesc());
                    location.setTerminalX(model.getBehaviorObjectX());
                    location.setTerminalY(model.getBehaviorObjectY());
                    location.setDistance(model.getDistance());
                    location.setTerminalLocationName(model.getBehaviorObjectName());
                    location.setType(1);
                    Intent intent = new Intent(mContext, SalesSystemMapShowActivity.class);
                    intent.putExtra("location", location);
                    mContext.startActivity(intent);
                }
            });

            // Touches on grid space with no picture take the same path as a long press on the row;
            // returning true reports the touch as handled.
            viewHolder.attendance_img_grid
                    .setOnTouchInvalidPositionListener(new ExpandableHeightGridView.OnTouchInvalidPositionListener() {
                        @Override
                        public boolean onTouchInvalidPosition(int motionEvent) {
                            showDeleteDialog(model);
                            return true;
                        }
                    });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(model);
                    // Returns true, so the long press is consumed and no normal click fires
                    // afterwards.
                    return true;
                }
            });

            // A plain tap forwards the record only when a listener exists and the header id is
            // neither -1 nor -2; records with -2 react only through showDeleteDialog, and records
            // with -1 react to neither path.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null && model.getHeaderId() != -1 && model.getHeaderId() != -2) {
                        clickListener.onClick(model);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Offers deletion only for header id -2; for any other id except -1 it forwards the record to
     * the click listener, so a long press then acts like a tap, and -1 does nothing.
     */
    private void showDeleteDialog(final LocationActionModel model) {
        if (model.getHeaderId() == -2) {
            DialogUtils.createNormalDialog(
                    mContext,
                    0,
                    mContext.getResources().getString(
                            R.string.kindly_reminder),
                    mContext.getResources().getString(
                            R.string.delete_sign_in),
                    mContext.getResources().getString(R.string.sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The database is opened just for this delete and closed again before
                            // the result is checked.
                            LocationDbHelper locationDbHelper = LocationDbHelper
                                    .getInstance();
                            locationDbHelper.openDatabase();
                            int num = locationDbHelper
                                    .deleteDataByUUID(model.getClientId());
                            locationDbHelper.closeDatabase();
                            // Success means exactly one row was deleted by client id; only then is
                            // the same record object captured at bind time removed from the shared
                            // list and every row redrawn.
                            if ((num == 1) && (mListData != null)) {
                                mListData.remove(model);
                                notifyDataSetChanged();
                                ToastUtils.show(
                                        mContext,
                                        mContext.getString(R.string.op_ok),
                                        Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.show(
                                        mContext,
                                        mContext.getString(R.string.op_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    },
                    mContext.getResources().getString(
                            R.string.cancel), null).show();
        } else {
            if (clickListener != null && model.getHeaderId() != -1) {
                clickListener.onClick(model);
            }
        }
    }

    /**
     * Caches a row's child views; getView stores it as the row view's tag.
     */
    public class ViewHolder {
        TextView attendance_time_tv;
        TextView attendance_state_tv;
        TextView attendance_content_tv;
        ExpandableHeightGridView attendance_img_grid;
        TextView attendance_address_tv;
    }
}
