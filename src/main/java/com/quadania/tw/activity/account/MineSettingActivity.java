/*
 * Settings screen where every row is routed to this activity's onClick. Each tap opens another
 * screen, checks for an app update, toggles the cellular-upload flag, or asks to confirm logout.
 * The upload toggle reads the locally stored flag and sends the inverted value to the server. Only
 * after the server reports success does it save the new value, redraw the switch and call the
 * upload service. Logout runs mApp.doLogOut(false), then posts a logout request. The screen closes
 * when that request finishes or at once when there is no network.
 */
package com.quadania.tw.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.AboutActivity;
import com.quadania.tw.activity.AboutMustActivity;
import com.quadania.tw.activity.FeedBackActivity;
import com.quadania.tw.activity.account.set.AccountSecurityActivity;
import com.quadania.tw.activity.account.set.MessageNotifySettingActivity;
import com.quadania.tw.activity.account.set.PrivacySettingActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.TextSizeSetActivity;
import com.quadania.tw.helper.AppUpdateHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.DialogUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineSettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Its image mirrors the stored flag: save_0 for 0, save_1 otherwise.
     */
    private ImageView file_upload_switch_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_settings);
        setTitle(R.string.settings);
        initView();
    }

    private void initView() {

        file_upload_switch_btn = (ImageView) findViewById(R.id.file_upload_switch_btn);

        //初始化值

        int uploadFlag = SharedHelper.getFileUploadGprsFlag(mContext);

        // Any value other than 0 draws save_1, the same rule the toggle uses after a successful
        // change.
        if (uploadFlag == 0) {
            file_upload_switch_btn.setBackgroundResource(R.drawable.save_0);
        } else {
            file_upload_switch_btn.setBackgroundResource(R.drawable.save_1);
        }


        // Every clickable row is sent to onClick below, so a new row needs both a line here and a
        // case there.
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.account_security).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.privacy_setting).setOnClickListener(this);
        findViewById(R.id.relBinding).setOnClickListener(this);
        findViewById(R.id.relTextSize).setOnClickListener(this);
        findViewById(R.id.mBtnMsgAccept).setOnClickListener(this);
        findViewById(R.id.btn_clearcache).setOnClickListener(this);
        findViewById(R.id.btn_file_upload).setOnClickListener(this);
        findViewById(R.id.aboutMust).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delegates to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.update:
                AppUpdateHelper.getHttpVersion(this, new AppUpdateHelper.OnVersionCheckListener() {
                    @Override
                    public void onChecked(boolean findNewVersion) {
                        // A toast appears only when no newer version is found; the other case is
                        // left to AppUpdateHelper.
                        if (!findNewVersion) {
                            Toast.makeText(mContext, R.string.version_no_more_note, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.btn_file_upload://2G/3G/4G不上传开关

                // The switch is not redrawn here; it changes only after the server confirms.
                doUpdateUploadSwitch();

                break;
            case R.id.account_security://账号安全
                mContext.startActivity(new Intent(mContext, AccountSecurityActivity.class));
                break;
            case R.id.mBtnMsgAccept:

                //消息设置
                mContext.startActivity(new Intent(this, MessageNotifySettingActivity.class));
                break;
            case R.id.privacy_setting://隐私设置
                startActivity(new Intent(mContext, PrivacySettingActivity.class));
                break;

            case R.id.relBinding:

                //绑定设置
                mContext.startActivity(new Intent(this, BindingActivity.class));
                break;
            // The braces only scope this case; the break after them still ends it.
            case R.id.relTextSize: {
                //字体大小设置
                mContext.startActivity(new Intent(this, TextSizeSetActivity.class));
            }
            break;
            case R.id.btn_clearcache://清楚缓存

                startActivity(new Intent(mContext, CacheClearActivity.class));

                break;

            case R.id.feedback://意见反馈
                mContext.startActivity(new Intent(mContext, FeedBackActivity.class));
                break;
            case R.id.aboutMust://必读须知
                mContext.startActivity(new Intent(this, AboutMustActivity.class));
                break;
            case R.id.about:

                mContext.startActivity(new Intent(mContext, AboutActivity.class));
                break;

            case R.id.exit:
                exit();
                break;
            default:
                break;
        }
    }


    /**
     * Asks for confirmation first; the cancel listener is empty, so cancelling does nothing beyond
     * what the dialog itself does.
     */
    private void exit() {
        DialogUtils.createNormalDialog(
                mContext,
                -1,
                R.string.hint,
                R.string.is_exit,
                R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local logout runs before the server is told, so the server request
                        // follows it whatever the network outcome.
                        mApp.doLogOut(false);

                        doUploadLogout();
                    }
                },
                R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    //退出登陆上传数据
    private void doUploadLogout() {

        // With no network the server is not contacted and the screen simply closes.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/security/logout.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.logout_ing), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header,
                                      String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                }

                @Override
                public void onFinish() {
                    // Closing in onFinish means the screen goes away after both success and
                    // failure; onSuccess does nothing with the body.
                    super.onFinish();

                    //关闭界面
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    //移动网络下自动上传
    private void doUpdateUploadSwitch() {

        // With no network nothing happens and the switch keeps its state.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/update-cellular-upload.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            // Final so the anonymous response handler can read the value it sent.
            final int uploadFlag;
            int oldUploadFlag = SharedHelper.getFileUploadGprsFlag(mContext);
            // Inverts the stored flag: 1 sends 0, and any other stored value, such as 0, sends 1.
            if (oldUploadFlag == 1) {
                uploadFlag = 0;
            } else {
                uploadFlag = 1;
            }
            params.put("cellularUploadFlag", uploadFlag);

            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header,
                                      String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    // On an error payload checkError returns null, leaving the stored flag and the
                    // switch image unchanged.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();

                        //上传文件配置
                        SharedHelper.setFileUploadGprsFlag(mContext, uploadFlag);

                        NotificationHelper.initMsgVoiceFlag(mContext);

                        if (uploadFlag == 0) {
                            file_upload_switch_btn.setBackgroundResource(R.drawable.save_0);
                        } else {
                            file_upload_switch_btn.setBackgroundResource(R.drawable.save_1);
                        }

                        //上传文件，启动
                        MyApplication.getAppInstance().uploadUploadService();
                    }
                }

            });
        }
    }

}
