/*
 * Shows and edits one summary group's settings for a day, week or month summary: the enable, show
 * and remind flags. onCreate binds the views first, then initData reads the group model and type
 * from the launching intent, fills the titles, hints and the three check boxes, and only after
 * that attaches change listeners. Each box change sends one GET request through XHttpClient, and a
 * successful response sends a BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE broadcast carrying the
 * type. A successful enable change also moves the show box and may clear the remind box, which
 * fires their own listeners and requests in turn.
 */
package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvelin.cal.util.CalendarUtils;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.summary.SummaryGroupModel;

import org.apache.http.Header;
import org.json.JSONObject;

public class WorkSummaryGroupSettingDetailActivity extends BaseActionBarActivity {
    private TextView mEnbaleTitle, mEnbaleHint, mShowHint, mRemindHint;
    private CheckBox mEnableCheck, mShowCheck, mRemindCheck;
    /**
     * Group passed in the intent extra "model"; when it is null the views keep their layout
     * defaults and every request method returns without sending anything.
     */
    private SummaryGroupModel mSummaryGroupModel;
    /**
     * Summary type from the intent extra "type": "WORK_SUMMARY_WEEK" and "WORK_SUMMARY_MONTH" are
     * matched here and any other value is treated as day; it is also converted by CalendarUtils
     * into the request's type parameter and echoed in the update broadcast.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_group_setting_detail);
        initView();
        initData();
    }

    private void initData() {
        mSummaryGroupModel = getIntent().getParcelableExtra("model");
        mType = getIntent().getStringExtra("type");
        //Title
        if (mSummaryGroupModel != null) {
            getSupportActionBar().setTitle(mSummaryGroupModel.getName());
            String typeValueStr;
            // The defaults cover the day case; week and month replace both the unit string and the
            // remind-day text used in the remind hint.
            int typeValue = R.string.day;
            String hintRemindStr = "天";
            if (mType.equals("WORK_SUMMARY_WEEK")) {
                typeValue = R.string.week;
                hintRemindStr = "周五";
            } else if (mType.equals("WORK_SUMMARY_MONTH")) {
                typeValue = R.string.month;
                hintRemindStr = "月最后一天";
            }
            // The unit string fills the single argument of the title, enable and show formats,
            // while the remind hint format takes the unit and the remind-day text as two
            // arguments.
            typeValueStr = mContext.getResources().getString(typeValue);
            mEnbaleTitle.setText(String.format(mContext.getString(R.string.summary_group_setting_detail_enable_title_format), typeValueStr));
            mEnbaleHint.setText(String.format(mContext.getString(R.string.summary_group_setting_detail_enable_hint_format), typeValueStr));
            mShowHint.setText(String.format(mContext.getString(R.string.summary_group_setting_detail_show_hint_format), typeValueStr));
            mRemindHint.setText(String.format(mContext.getString(R.string.summary_group_setting_detail_remind_hint_format), typeValueStr, hintRemindStr));
            //CheckBox
            mEnableCheck.setChecked(mSummaryGroupModel.getEnable() == 1);
            mShowCheck.setChecked(mSummaryGroupModel.getFlag() == 1);
            mRemindCheck.setChecked(mSummaryGroupModel.getRemindFlag() == 1);
        }
        //SetListener
        mEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doHttpCheckEnable(isChecked);
            }
        });

        mShowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doHttpCheckShow(isChecked);
            }
        });
        mRemindCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doHttpCheckRemind(isChecked);
            }
        });
    }

    /**
     * Sets or removes the reminder for this group, sending the group id as businessKey and a
     * remindType from CalendarUtils.getTypeValue2, unlike the other two requests which use
     * getTypeValue.
     */
    private void doHttpCheckRemind(boolean isChecked) {
        // 提醒设置
        if (XHttpHelper.checkHttp(mContext) && mSummaryGroupModel != null) {
            String url = URLList.getFullUrl("/rest/remind/setup-report-remind.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("remindType", CalendarUtils.getTypeValue2(mType));
            params.put("businessKey", mSummaryGroupModel.getId());
            // isDel is the inverse of the box: unchecking sends 1 and checking sends 0.
            params.put("isDel", !isChecked ?1:0);
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext,
                            responseString);
                    // A non-null result from checkError is treated as success, and only then is
                    // the update broadcast sent with the type.
                    if (jsonObject != null) {
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE);
                        intent.putExtra("type", mType);
                        mContext.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Must run before initData, which writes into these views and attaches listeners to the check
     * boxes.
     */
    private void initView() {
        mEnbaleTitle = (TextView) findViewById(R.id.enable_title);
        mEnableCheck = (CheckBox) findViewById(R.id.enable_check);
        mShowCheck = (CheckBox) findViewById(R.id.show_check);
        mEnbaleHint = (TextView) findViewById(R.id.enable_hint);
        mShowHint = (TextView) findViewById(R.id.show_hint);
        mRemindCheck = (CheckBox) findViewById(R.id.remind_check);
        mRemindHint = (TextView) findViewById(R.id.remind_hint);
    }

    /**
     * Adds or cancels the show flag by choosing one of two endpoints from the new state; both take
     * the same type and groupId parameters.
     */
    private void doHttpCheckShow(boolean isChecked) {
        if (XHttpHelper.checkHttp(mContext) && mSummaryGroupModel != null) {
            String url = URLList.getFullUrl("/rest/work-summary/cancel-summary-concern.json");
            if (isChecked) {
                url = URLList.getFullUrl("/rest/work-summary/add-summary-concern.json");
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("type", CalendarUtils.getTypeValue(mType));
            params.put("groupId", mSummaryGroupModel.getId());
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext,
                            responseString);
                    if (jsonObject != null) {
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE);
                        intent.putExtra("type", mType);
                        mContext.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Enables or closes the summary for this group through one of two endpoints; isChecked is
     * final because the response handler reads it.
     */
    private void doHttpCheckEnable(final boolean isChecked) {
        if (XHttpHelper.checkHttp(mContext) && mSummaryGroupModel != null) {
            String url = URLList.getFullUrl("/rest/work-summary/close-summary.json");
            if (isChecked) {
                url = URLList.getFullUrl("/rest/work-summary/enable-summary.json");
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("type", CalendarUtils.getTypeValue(mType));
            params.put("groupId", mSummaryGroupModel.getId());
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext,
                            responseString);
                    if (jsonObject != null) {
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE);
                        intent.putExtra("type", mType);
                        mContext.sendBroadcast(intent);

                        // After a successful change the show box follows the enable state.
                        // setChecked fires the listener only when the state differs, so enabling
                        // with show unchecked sends an add-summary-concern request, and enabling
                        // with show already checked sends nothing more. Disabling also clears a
                        // checked remind box, which sends a remind request with isDel 1.
                        mShowCheck.setChecked(isChecked);
                        if (mRemindCheck.isChecked() && !isChecked) {
                            mRemindCheck.setChecked(isChecked);
                        }
                    }
                }
            });
        }
    }
}
