/*
 * Confirms a login made by scanning a QR code. The launching intent gives "data", the scanned
 * text, from which the login prefix is stripped to get a uuid, and may also give "errorMsg" from
 * an earlier failed authorisation. With no error, the button posts the uuid to a login endpoint
 * and closes the screen on success. With an error, the button opens the QR scanner, and a valid
 * scan is posted to an authorisation endpoint. On success that call clears the error and restores
 * the login state; on failure it shows the server's errorMsg or a default message. mErrorMsg alone
 * decides what the single button does.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.utils.QrCodeUtils;
import com.quadania.tw.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoLoginActivity extends BaseActivity {

    /**
     * Removed from the scanned text to leave the uuid; String.replace removes every occurrence of
     * it, not just a leading one.
     */
    private static final String TW_CODE_HEAD_LOGIN = "mustErcode:ercodeLogin:";
    /**
     * Tags the scanner launch so that onActivityResult can recognise its result.
     */
    private static final int REQ_QR_CODE = 101;
    
    private Button btnLogin;
    private TextView tvNote;
    private TextView tvClose;
    private String mErrorMsg;// 别人授权失败原因
    /**
     * Raw scanned text, taken first from the intent and then replaced by each successful scan
     * result.
     */
    private String mData;
    private String mUuid;// 授权用户ID
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gologin);
        
        initView();
    }

    private void initView() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvNote = (TextView)findViewById(R.id.tvNote);
        tvClose = (TextView)findViewById(R.id.text_close);
        
        Intent mIntent = getIntent();
        if (mIntent.hasExtra("data")) {
            mData = mIntent.getStringExtra("data");
            // mUuid is set only when a non-null "data" extra exists; otherwise it stays null until
            // a scan goes through requestFirst.
            if (mData != null)
                mUuid = mData.replace(TW_CODE_HEAD_LOGIN, "");
        }
        if (mIntent.hasExtra("errorMsg")) {
            mErrorMsg = mIntent.getStringExtra("errorMsg");
        }

        // An empty or missing error message means login mode; any other text is shown as the note,
        // and the button becomes a retry.
        if (StringUtils.isEmpty(mErrorMsg)) {
            tvNote.setText(getString(R.string.scan_login_note));
            btnLogin.setText(getString(R.string.login));
        } else {
            tvNote.setText(mErrorMsg);
            btnLogin.setText(getString(R.string.repeat));
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mErrorMsg is checked at click time rather than when the listener is set, so once
                // requestFirst clears it, the same button sends the login request.
                if (StringUtils.isEmpty(mErrorMsg)) {       
                    requestLogin();
                } else {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, QrCaptureActivity.class);
                    startActivityForResult(mIntent, REQ_QR_CODE);
                }
            }
        });
        
        tvClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled scan leaves the note, the button and mErrorMsg
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQ_QR_CODE:
                mData = data.getStringExtra("data");
                // When the scanned text fails the login check, only the note changes; mErrorMsg
                // stays set, so the button still opens the scanner.
                if (QrCodeUtils.onlyDisposeLogin(mContext, mData)) {
                    requestFirst(mData);
                } else {
                    tvNote.setText("二维码格式不正确");
                }
                break;
            }

        }
    }
    
    /**
     * 扫描TW二维码登录
     */
    private void requestLogin() {
        if(XHttpHelper.checkHttp(this)){
            final String url = URLList.getFullUrl("/17A427F758C842B29D0BC8026B0ED9A0BB37D5511437450CB0DB93A1830F5D8C.json");
            
            XHttpParams params = new XHttpParamsWithToken(this);
            // The uuid comes from the intent data or from the latest successful scan, whichever
            // set mUuid last.
            params.put("uuid", mUuid);

            XHttpClient.post(url, params,
                            new XHttpHandler(this, true,
                                    getString(R.string.loading), true) {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // The button is disabled in onStart and enabled again in
                                    // onFinish, so a second tap cannot send a duplicate login
                                    // while one is in progress.
                                    btnLogin.setClickable(false);
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] header, String responseBody) {
                                    JSONObject jsonObject = XHttpHelper.checkError(
                                            mContext, responseBody);
                                    if (jsonObject != null) {
                                        Toast.makeText(GoLoginActivity.this,
                                                        getResources().getString(R.string.scan_login_success),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                        // The screen closes only after the server accepts the
                                        // login; on rejection it stays open, and onFinish enables
                                        // the button again.
                                        finish();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    btnLogin.setClickable(true);
                                }

                            });
        }
    }
    
    /**
     * 授权
     */
    private void requestFirst(String data) {
        // The uuid is taken again from the new scan, so a later login request sends this value
        // instead of the one from the intent.
        mUuid = data.replace(TW_CODE_HEAD_LOGIN, "");
        if (XHttpHelper.checkHttp(mContext)) {
            final String url = URLList
                    .getFullUrl("/82D54457892845DAA341B4887D2F5997FFC16F4F0C724E499B10660A5BC7F700.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("uuid", mUuid);

            XHttpClient.post(url, params, new XHttpHandler(mContext,
                            true, mContext.getResources().getString(R.string.loading), true) {

                        @Override
                        public void onSuccess(int statusCode,
                                Header[] header, String responseBody) {
                            JSONObject jsonObject = XHttpHelper.checkError(
                                            mContext, responseBody, false);
                            if (jsonObject != null) {
                                // Clearing mErrorMsg switches the button from rescanning to
                                // logging in, because the click listener reads it on each tap.
                                mErrorMsg = null;
                                tvNote.setText(getString(R.string.scan_login_note));
                                btnLogin.setText(getString(R.string.login));
                            } else {
                                // On rejection, the raw body is parsed again to look for
                                // payload.errorMsg. optString returns "" when the payload has no
                                // errorMsg key, so the note can end up blank; the default message
                                // is used only when there is no payload object.
                                if (!StringUtils.isEmpty(responseBody)) {
                                    JSONObject payloadObject = null;
                                    try {
                                        JSONObject contentObeject = new JSONObject(
                                                responseBody);
                                        String errorMsg;
                                        if (contentObeject != null) {
                                            payloadObject = contentObeject
                                                    .optJSONObject("payload");
                                            if (payloadObject != null) {
                                                errorMsg = payloadObject
                                                        .optString("errorMsg");
                                            } else {
                                                errorMsg = mContext
                                                        .getResources()
                                                        .getString(
                                                                R.string.login_permission_failed);
                                            }
                                        } else {
                                            errorMsg = mContext
                                                    .getResources()
                                                    .getString(
                                                            R.string.login_permission_failed);
                                        }
                                        // mErrorMsg is left unchanged on failure. requestFirst is
                                        // reached only from a scan, which happens only while
                                        // mErrorMsg is non-empty, so the button keeps opening the
                                        // scanner.
                                        tvNote.setText(errorMsg);
                                        btnLogin.setText(getString(R.string.repeat));

                                    } catch (Exception e) {
                                        // A body that is not valid JSON makes the JSONObject
                                        // constructor throw, and the default permission-failed
                                        // message is shown instead.
                                        e.printStackTrace();
                                        tvNote.setText(mContext.getResources().getString(
                                                R.string.login_permission_failed));
                                        btnLogin.setText(getString(R.string.repeat));
                                    }

                                }

                            }
                        }
                    });
        }
    }
    
}
