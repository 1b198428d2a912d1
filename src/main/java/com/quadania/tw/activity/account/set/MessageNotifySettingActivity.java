/*
 * Shows four message-notification switches and toggles them: accepting new messages, showing
 * message detail, sound and vibration. Each is an int flag in SharedHelper, where 0 means off and
 * any other value means on. initData reads the stored flags once at creation and paints each
 * switch image (save_0 for off, save_1 for on), and onClick routes a tap on a row to one of four
 * doUpdate methods. Each of those computes the inverted flag and posts it with userId to its REST
 * endpoint. Only when the response passes XHttpHelper.checkError does it write the flag back to
 * SharedHelper, call the matching NotificationHelper init method and repaint the row. The detail
 * row sits inside detail_msg_parent_layout, so it is visible only while accepting new messages is
 * on.
 */
package com.quadania.tw.activity.account.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Each row layout is its own click target; the ImageView fields only show state and have no
 * listeners of their own.
 */
public class MessageNotifySettingActivity extends BaseActionBarActivity implements View.OnClickListener {
    private RelativeLayout new_msg_accept_layout;
    private TextView new_msg_accept_layout_desc;

    /**
     * Container of the detail-show row; hiding it whenever the accept flag is 0 also hides
     * detail_msg_show_layout.
     */
    private LinearLayout detail_msg_parent_layout;
    private RelativeLayout detail_msg_show_layout;
    private RelativeLayout nofity_sound_layout;
    private RelativeLayout notify_vibrate_layout;

    /**
     * The background drawable of these images, save_0 or save_1, is the only place the current
     * state of each switch is shown.
     */
    private ImageView notify_silent_img;
    private ImageView detail_msg_show_img;
    private ImageView notify_sound_img;
    private ImageView notify_vibrate_img;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById call there looks inside
        // it.
        setContentView(R.layout.message_notify_setting_layout);
        setTitle(getString(R.string.new_msg_notification));
        // initView must run before initData, because initData writes to the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        new_msg_accept_layout = (RelativeLayout) findViewById(R.id.new_msg_accept_layout);
        new_msg_accept_layout_desc = (TextView) findViewById(R.id.new_msg_accept_layout_desc);

        detail_msg_parent_layout = (LinearLayout) findViewById(R.id.detail_msg_parent_layout);
        detail_msg_show_layout = (RelativeLayout) findViewById(R.id.detail_msg_show_layout);
        nofity_sound_layout = (RelativeLayout) findViewById(R.id.nofity_sound_layout);
        notify_vibrate_layout = (RelativeLayout) findViewById(R.id.notify_vibrate_layout);

        notify_silent_img = (ImageView) findViewById(R.id.notify_silent_img);
        detail_msg_show_img = (ImageView) findViewById(R.id.detail_msg_show_img);
        // The field is named notify_sound_img but the layout id is nofity_sound_img, so the lookup
        // must keep the id exactly as spelled in the layout.
        notify_sound_img = (ImageView) findViewById(R.id.nofity_sound_img);
        notify_vibrate_img = (ImageView) findViewById(R.id.notify_vibrate_img);

        new_msg_accept_layout.setOnClickListener(this);
        detail_msg_show_layout.setOnClickListener(this);
        nofity_sound_layout.setOnClickListener(this);
        notify_vibrate_layout.setOnClickListener(this);
    }

    private void initData() {
        int messageSilentFlag = SharedHelper.getMessageSilentFlag(mContext);

        // Only 0 counts as off; any other stored value, for example 2, is drawn as on.
        if (messageSilentFlag == 0) {
            //closed
            notify_silent_img.setBackgroundResource(R.drawable.save_0);
            new_msg_accept_layout_desc.setText(getString(R.string.notify_new_msg_accept_desc2));

            detail_msg_parent_layout.setVisibility(View.GONE);

        } else {
            //opened
            notify_silent_img.setBackgroundResource(R.drawable.save_1);
            new_msg_accept_layout_desc.setText(getString(R.string.notify_new_msg_accept_desc1));
            detail_msg_parent_layout.setVisibility(View.VISIBLE);
            //show msg detail?
            int messageDetailFlag = SharedHelper.getMessageDetailFlag(mContext);
            if (messageDetailFlag == 0) {
                detail_msg_show_img.setBackgroundResource(R.drawable.save_0);
            } else {
                detail_msg_show_img.setBackgroundResource(R.drawable.save_1);
            }
        }
        //notify sound
        int notifySoundFlag = SharedHelper.getMessageVoiceFlag(mContext);
        if (notifySoundFlag == 0) {
            notify_sound_img.setBackgroundResource(R.drawable.save_0);
        } else {
            notify_sound_img.setBackgroundResource(R.drawable.save_1);
        }

        //notify vibrate
        int notifyVibrateFlag = SharedHelper.getMessageVibrationFlag(mContext);
        if (notifyVibrateFlag == 0) {
            notify_vibrate_img.setBackgroundResource(R.drawable.save_0);
        } else {
            notify_vibrate_img.setBackgroundResource(R.drawable.save_1);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped row; each listener set in initView lands in exactly
        // one case, and any other view is ignored.
        switch (v.getId()) {
            case R.id.new_msg_accept_layout:
                doUpdateMsgAccept();
                break;

            case R.id.detail_msg_show_layout:
                doUpdateMsgDetailShow();
                break;

            case R.id.nofity_sound_layout:
                doUpdateMsgVoice();
                break;

            case R.id.notify_vibrate_layout:
                doUpdateMsgVibrate();
                break;

            default:
                break;
        }
    }

    private void doUpdateMsgAccept() {
        // When checkHttp returns false, nothing is sent and no stored flag or image changes.
        if (XHttpHelper.checkHttp(mContext)) {
            String httpUrl = URLList.getFullUrl("/rest/user/set-message-accept.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);

            // Inverts the stored flag: stored 1 sends 0, stored 0 sends 1, and any other stored
            // value such as 2 also sends 1, so a row that initData drew as on from a 2 stays on
            // after the tap.
            int silentFlag = 1;
            if (SharedHelper.getMessageSilentFlag(mContext) == 1) {
                silentFlag = 0;
            }
            params.put("flag", silentFlag);
            // Copied into a final local so the anonymous handler can use the exact value that was
            // sent.
            final int silentFlagTmp = silentFlag;
            XHttpClient.post(httpUrl, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    // checkError yields null for a failed response; in that case the stored flag
                    // and the images stay as they were, so local state changes only after the
                    // server has accepted the new value.
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObject != null) {
                        // 操作成功
                        Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
                        // The flag is stored before NotificationHelper.initGlobalFlag runs, and
                        // the repaint below repeats the two branches of initData for the new
                        // value.
                        SharedHelper.setMessageSilentFlag(mContext, silentFlagTmp);
                        NotificationHelper.initGlobalFlag(mContext);
                        if (silentFlagTmp == 0) {
                            //now closed
                            notify_silent_img.setBackgroundResource(R.drawable.save_0);
                            new_msg_accept_layout_desc.setText(getString(R.string.notify_new_msg_accept_desc2));

                            detail_msg_parent_layout.setVisibility(View.GONE);

                        } else {
                            //now opened
                            notify_silent_img.setBackgroundResource(R.drawable.save_1);
                            new_msg_accept_layout_desc.setText(getString(R.string.notify_new_msg_accept_desc1));
                            detail_msg_parent_layout.setVisibility(View.VISIBLE);

                            //show msg detail?
                            int messageDetailFlag = SharedHelper.getMessageDetailFlag(mContext);
                            if (messageDetailFlag == 0) {
                                detail_msg_show_img.setBackgroundResource(R.drawable.save_0);
                            } else {
                                detail_msg_show_img.setBackgroundResource(R.drawable.save_1);
                            }
                        }
                    }
                }
            });
        }
    }

    private void doUpdateMsgDetailShow() {
        if (XHttpHelper.checkHttp(mContext)) {
            String httpUrl = URLList.getFullUrl("/rest/user/set-message-detail.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);

            // Same inversion as doUpdateMsgAccept: a stored 1 sends 0, and any other stored value
            // sends 1.
            int detailMsgFlag = 1;
            if (SharedHelper.getMessageDetailFlag(mContext) == 1) {
                detailMsgFlag = 0;
            }
            params.put("flag", detailMsgFlag);
            final int detailMsgFlagTmp = detailMsgFlag;
            XHttpClient.post(httpUrl, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObject != null) {
                        // 操作成功
                        Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
                        // Written only after checkError succeeds, and before initMsgDetailFlag is
                        // called.
                        SharedHelper.setMessageDetailFlag(mContext, detailMsgFlagTmp);
                        NotificationHelper.initMsgDetailFlag(mContext);
                        if (detailMsgFlagTmp == 0) {
                            //now closed
                            detail_msg_show_img.setBackgroundResource(R.drawable.save_0);
                        } else {
                            //now opened
                            detail_msg_show_img.setBackgroundResource(R.drawable.save_1);
                        }

                    }
                }
            });
        }
    }

    private void doUpdateMsgVoice() {
        if (XHttpHelper.checkHttp(mContext)) {
            String httpUrl = URLList.getFullUrl("/rest/user/set-message-voice.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);

            // Sound toggle: a stored 1 sends 0, and anything else sends 1.
            int voiceFlag = 1;
            if (SharedHelper.getMessageVoiceFlag(mContext) == 1) {
                voiceFlag = 0;
            }
            params.put("flag", voiceFlag);
            final int voiceFlagTmp = voiceFlag;
            XHttpClient.post(httpUrl, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObject != null) {
                        // 操作成功
                        Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
                        // Write, then NotificationHelper refresh, then repaint, in the same order
                        // as the other three toggles.
                        SharedHelper.setMessageVoiceFlag(mContext, voiceFlagTmp);
                        NotificationHelper.initMsgVoiceFlag(mContext);
                        if (voiceFlagTmp == 0) {
                            //now closed
                            notify_sound_img.setBackgroundResource(R.drawable.save_0);
                        } else {
                            //now opened
                            notify_sound_img.setBackgroundResource(R.drawable.save_1);
                        }

                    }
                }
            });
        }
    }

    private void doUpdateMsgVibrate() {
        if (XHttpHelper.checkHttp(mContext)) {
            String httpUrl = URLList.getFullUrl("/rest/user/set-message-vibration.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);

            // detailMsgFlag here carries the inverted vibration flag read from
            // getMessageVibrationFlag: a stored 1 sends 0, and anything else sends 1.
            int detailMsgFlag = 1;
            if (SharedHelper.getMessageVibrationFlag(mContext) == 1) {
                detailMsgFlag = 0;
            }
            params.put("flag", detailMsgFlag);
            final int vibrationFlagTmp = detailMsgFlag;
            XHttpClient.post(httpUrl, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObject != null) {
                        // 操作成功
                        Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
                        // Only a response that passes checkError gets here; the vibration flag is
                        // stored before initMsgVibrateFlag runs.
                        SharedHelper.setMessageVibrationFlag(mContext, vibrationFlagTmp);
                        NotificationHelper.initMsgVibrateFlag(mContext);
                        if (vibrationFlagTmp == 0) {
                            //now closed
                            notify_vibrate_img.setBackgroundResource(R.drawable.save_0);
                        } else {
                            //now opened
                            notify_vibrate_img.setBackgroundResource(R.drawable.save_1);
                        }

                    }
                }
            });
        }
    }
}
