/*
 * Second step of changing the account's phone number or email: it shows the masked target address,
 * runs a 60-second resend countdown, and submits the typed code to update the account. The
 * previous screen passes the address in the "PhoneEmail" extra and a mode in "from". The static
 * FindConstant.THE_SPECIAL_WAY (2 phone, 1 email) picks the title and the update endpoint. A Timer
 * thread posts a message each second to MyHandler on the main thread. MyHandler redraws the send
 * button and, on the first tick of a user-triggered countdown, asks the server for a new code. On
 * a successful update the cached login model is changed and a dialog leads to SetApplication's
 * exit call.
 */
package com.quadania.tw.activity.account.set;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class MailPhoneDeepDetailCommonActivity extends BaseActionBarActivity implements View.OnClickListener {

    private TextView tvHint;
    private EditText etInput;
    private Button btnSendCode;
    private Button btnNextStep;
    private TextView tvOtherCheckWay;

    /**
     * Code text read from etInput when Next is tapped; toUpdateMailorPhoneCode sends it as
     * verificationCode.
     */
    private String randomCode;
    /**
     * Target phone number or email from the "PhoneEmail" extra; it stays null when the extra is
     * absent, which TextUtils.isEmpty treats as no address.
     */
    private String PhoneEmail;

    /**
     * Stays true until the user taps the send button; while true, countdown ticks never request a
     * code, because on entry the previous screen has already sent one.
     */
    private boolean isFirst = true;
    /**
     * Mode from the "from" extra: 2 is phone, 1 is email, 3 defers to THE_SPECIAL_WAY, and any
     * other value (0 when the extra is missing) shows the no-data dialog.
     */
    private int fromFlag;

    /**
     * Countdown start in seconds; the tick that leaves mCount at COUNT_TOTAL - 1 is the first tick
     * of a run.
     */
    private static final int COUNT_TOTAL = 60;
    /**
     * Seconds left. It is only touched on the main thread, in startTask and in updateTime via
     * MyHandler, and it drops below zero to end the countdown.
     */
    private int mCount;
    /**
     * One Timer per activity, made in initView; each countdown schedules a new task on it, and
     * onDestroy cancels it.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Receives the Timer thread's ticks on the main thread, so that view changes happen on the UI
     * thread.
     */
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailphone_common);
        
        Intent intent = getIntent();
        fromFlag = intent.getIntExtra("from", 0);

        if (intent.hasExtra("PhoneEmail"))
        {
            PhoneEmail = intent.getStringExtra("PhoneEmail");
        }

        // The title follows the global mode, not fromFlag; with any other mode the action bar
        // keeps its default title.
        if (FindConstant.THE_SPECIAL_WAY == 2) {
            getSupportActionBar().setTitle(getString(R.string.change_phone_num));
        } else if (FindConstant.THE_SPECIAL_WAY == 1) {
            getSupportActionBar().setTitle(getString(R.string.change_email_num));
        }
        
        // Registers this screen with SetApplication, the same object whose exit is called after a
        // successful change.
        SetApplication.getInstance().addActivity(this);
        // Order matters: initData may call startTask, which needs mTimer and mHandler from
        // initView; initAction wires the buttons only after that.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        mTimer = new Timer();
        mHandler = new MyHandler(this);

        tvHint = (TextView) findViewById(R.id.tvHint);
        etInput = (EditText) findViewById(R.id.etInput);
        btnSendCode = (Button) findViewById(R.id.btnSendCode);
        btnNextStep = (Button) findViewById(R.id.btnNextStep);

        tvOtherCheckWay = (TextView) findViewById(R.id.tvOtherCheckWay);
        // ORs in the underline flag so the link-style text keeps its existing paint flags.
        tvOtherCheckWay.getPaint().setFlags(tvOtherCheckWay.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Fills the hint with a masked address chosen by fromFlag and, for mode 3, by THE_SPECIAL_WAY.
     * A missing address opens a reminder dialog instead, and mode 3 with neither 1 nor 2 sets
     * nothing.
     */
    private void initData() {
        //判断通过手机
        if (2 == fromFlag) {
        	if (!StringUtils.isEmpty(PhoneEmail))
        	{
        		String phoneNum = CommonMethod.getFormatPhoneNum(PhoneEmail);
                tvHint.setText(getResources().getString(R.string.input_hint) + phoneNum);
        	}else
        	{
        		toShowNoData(getResources().getString(R.string.phone_no_data));
        	}
        }
        //判断通过邮箱
        else if (1 == fromFlag) {
        	if (!StringUtils.isEmpty(PhoneEmail))
        	{
        		String mailNum = CommonMethod.getFormatMailNum(PhoneEmail);
                tvHint.setText(getResources().getString(R.string.input_hint) + mailNum);
        	}else
        	{
        		toShowNoData(getResources().getString(R.string.mail_no_data));
        	}
        }
        //判断通过通用时
        else if(3 == fromFlag)
    	{
    		//手机修改模式
    		if (FindConstant.THE_SPECIAL_WAY == 2)
    		{
    			if (!StringUtils.isEmpty(PhoneEmail))
            	{
            		String phoneNum = CommonMethod.getFormatPhoneNum(PhoneEmail);
                    tvHint.setText(getResources().getString(R.string.input_hint) + phoneNum);
            	}else
            	{
            		toShowNoData(getResources().getString(R.string.phone_no_data));
            	}
    		}
    		//邮箱修改模式
    		else if (FindConstant.THE_SPECIAL_WAY == 1)
    		{
    			if (!StringUtils.isEmpty(PhoneEmail))
            	{
            		String mailNum = CommonMethod.getFormatMailNum(PhoneEmail);
                    tvHint.setText(getResources().getString(R.string.input_hint) + mailNum);
            	}else
            	{
            		toShowNoData(getResources().getString(R.string.mail_no_data));
            	}
    		}
    	}
        else {
            toShowNoData(getResources().getString(R.string.question_no_data));
        }

        // This runs for every fromFlag, so the countdown starts whenever an address was passed,
        // even after the question_no_data dialog. Because isFirst is still true, this first run
        // sends no request.
        if (TextUtils.isEmpty(PhoneEmail)) {
            Toast.makeText(mContext,
                    getResources().getString(R.string.user_empty_mobile_email),
                    Toast.LENGTH_SHORT).show();
        } else {
            startTask();
        }
    }
    
    /**
     * Passes the reminder title, the given message and the confirm label to
     * CommonMethod.secondDialogShow.
     */
    private void toShowNoData(String content) {
        CommonMethod.secondDialogShow(this,
                getResources().getString(R.string.kindly_reminder),
                content,
                getResources().getString(R.string.sure));

    }

    private void initAction() {
        btnSendCode.setOnClickListener(this);
        btnNextStep.setOnClickListener(this);
        tvOtherCheckWay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendCode:
                if (TextUtils.isEmpty(PhoneEmail)) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.user_empty_mobile_email),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Clearing isFirst makes the first tick of the new countdown call getRandomCode.
                // The button stays disabled until that countdown ends, so a second run cannot
                // begin meanwhile.
                isFirst = false;
                startTask();
                break;
            case R.id.btnNextStep:
                // The typed code is kept in a field so that the request built in
                // toUpdateMailorPhoneCode can read it.
                randomCode = etInput.getText().toString();
                if (TextUtils.isEmpty(randomCode)) {
                    Toast.makeText(mContext,
                            getResources().getString(R.string.get_random_code),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                toUpdateMailorPhoneCode();
                break;
            case R.id.tvOtherCheckWay:
                // Switches to the other verification screen and closes this one; its countdown is
                // then cancelled in onDestroy.
                startActivity(new Intent(MailPhoneDeepDetailCommonActivity.this,
                        SecurityCheckCommonActivity.class));
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current task and mTimer itself are both cancelled here.
        if (mTimerTask != null)
            mTimerTask.cancel();
        if (mTimer != null)
            mTimer.cancel();
    }

    // 获取验证码
    private void getRandomCode() {
        String url = "";
        XHttpParams params = new XHttpParamsWithToken(this);
        
        // Each branch fills the URL and params the same way as its match in initData. If fromFlag
        // is 3 and the mode is neither 1 nor 2, nothing is sent.
        if (2 == fromFlag)
        {
            url = URLList.getFullUrl("/rest/account-safe/send-mobile-verification-code.json");
            params.put("userId", mLoginModel.getId());
            params.put("mobile", PhoneEmail);
        }
        else if (1 == fromFlag)
        {
            url = URLList.getFullUrl("/rest/account-safe/send-email-verification-code.json");
            params.put("userId", mLoginModel.getId());
            params.put("email", PhoneEmail);
        }
        else if(3 == fromFlag)
    	{
    		//手机修改模式
    		if (FindConstant.THE_SPECIAL_WAY == 2)
    		{
    			url = URLList.getFullUrl("/rest/account-safe/send-mobile-verification-code.json");
                params.put("userId", mLoginModel.getId());
                params.put("mobile", PhoneEmail);
    		}
    		//邮箱修改模式
    		else if (FindConstant.THE_SPECIAL_WAY == 1)
    		{
    			url = URLList.getFullUrl("/rest/account-safe/send-email-verification-code.json");
                params.put("userId", mLoginModel.getId());
                params.put("email", PhoneEmail);
    		}
    		else
    		{
    			return;
    		}
    	}
        else
        {
            return;
        }
        
        // The request is posted only when XHttpHelper.checkHttp passes. The reply goes only to
        // checkError, and the countdown already running does not depend on the result.
        if (XHttpHelper.checkHttp(this)) {
            XHttpClient.post(url, params, 
                new XHttpHandler(this, true, getString(R.string.loading), true) {
    
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    XHttpHelper.checkError(
                            MailPhoneDeepDetailCommonActivity.this, responseBody);
                }
            });
        }
    }

    // 修改账号信息
    private void toUpdateMailorPhoneCode() {
        String url = "";
        XHttpParams params = new XHttpParamsWithToken(this);
        
        // The endpoint is chosen from THE_SPECIAL_WAY rather than fromFlag, so any mode other than
        // 1 or 2 returns without sending.
        if (FindConstant.THE_SPECIAL_WAY == 2)
        {
            url = URLList.getFullUrl("/rest/user/update-user-mobile.json");
            params.put("userId", mLoginModel.getId());
            params.put("mobile", PhoneEmail);
            params.put("verificationCode", randomCode);
        }
        else if (FindConstant.THE_SPECIAL_WAY == 1)
        {
            url = URLList.getFullUrl("/rest/user/update-user-email.json");
            params.put("userId", mLoginModel.getId());
            params.put("email", PhoneEmail);
            params.put("verificationCode", randomCode);
        }
        else
        {
            return;
        }
        
        if (XHttpHelper.checkHttp(this)) {
            XHttpClient.post(url, params, 
                new XHttpHandler(this, true, getString(R.string.loading), true) {
    
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    // A non-null result from checkError counts as success; only then is the cached
                    // login model given the new address and the confirmation dialog shown.
                    JSONObject jo = XHttpHelper.checkError(
                            MailPhoneDeepDetailCommonActivity.this, responseBody);
                    if (null != jo) {
                        if (FindConstant.THE_SPECIAL_WAY == 2)
                        {
                            mLoginModel.setPhone(PhoneEmail);
                        }
                        else if (FindConstant.THE_SPECIAL_WAY == 1)
                        {
                            mLoginModel.setEmail(PhoneEmail);
                        }
                        
                        showDialogView(getResources().getString(R.string.kindly_reminder), 
                                getResources().getString(R.string.op_ok), 
                                getResources().getString(R.string.sure));
                    }

                }
            });
        }

    }
    
    /**
     * The dialog's only listener dismisses it and then calls SetApplication's exit with this
     * activity.
     */
    public void showDialogView(String title, String note, String ok) {
        DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SetApplication.getInstance().exit(MailPhoneDeepDetailCommonActivity.this);
            }
        };

        Dialog dlg = DialogUtils.createNormalDialog(this,
                0,
                title,
                note,
                ok,
                listen,
                null,null);

        dlg.show();
    }

    /**
     * Starts a countdown: it disables the button, resets mCount to 60 and schedules a new task
     * that fires at once and then every 1000 ms. The task only posts message 0 because views must
     * not be touched from the Timer thread.
     */
    private void startTask() {
        mTimerTask = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        };
        btnSendCode.setEnabled(false);
        mCount = COUNT_TOTAL;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Runs once per tick. Starting from mCount 60, ticks 1 to 61 show 60 down to 0 and leave
     * mCount at -1. Tick 62, about 61 s after the start, cancels the task, re-enables the button
     * and shows the resend label. The Timer itself stays alive for the next run.
     */
    private void updateTime() {

        if (mCount < 0) {
            mTimerTask.cancel();
            btnSendCode.setEnabled(true);
            btnSendCode.setText(getResources().getString(R.string.get_new_code));
        } else {
            btnSendCode.setText(mCount
                    + getResources().getString(R.string.code_later_get));
            mCount--;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        MailPhoneDeepDetailCommonActivity mContext;
        WeakReference<MailPhoneDeepDetailCommonActivity> mActivity;

        public MyHandler(MailPhoneDeepDetailCommonActivity activity) {
            mActivity = new WeakReference<MailPhoneDeepDetailCommonActivity>(activity);
            mContext = mActivity.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // updateTime runs before the check, so on the first tick mCount has just
                    // dropped from 60 to 59 and equals COUNT_TOTAL - 1. That is the only tick of a
                    // run that can request a code, and only once the send button has cleared
                    // isFirst.
                    mContext.updateTime();
                    // 首次进入时验证码已由上一页发送，仅重新获取时请求
                    if (mCount == COUNT_TOTAL - 1 && !isFirst) {
                        getRandomCode();
                        isFirst = false;
                    }
                    break;
            }
        }

    }

}
