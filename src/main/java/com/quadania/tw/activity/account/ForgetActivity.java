/*
 * Resets a password in two steps. First the account, a phone number or email, is sent to get a
 * verification code. Then the code and a new password are submitted. A successful code request
 * records lastPhone and starts a 59-second countdown: a Timer thread posts a message each second,
 * and MyHandler calls updateTime(true) on the main thread. That call relabels the send button and
 * decrements mCount. Each edit of the account field reruns updateTime(false), so the countdown
 * label shows only while the field still equals lastPhone. The new password is encrypted with
 * TWcipher before posting, and the screen closes on success.
 */
package com.quadania.tw.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quadania.tw.security.TWcipher;
import com.quadania.tw.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class ForgetActivity extends BaseActionBarActivity implements View.OnClickListener {

    private EditText mEditEmail;
    private EditText mEditCode;
    private EditText mEditPassword;
    private Button mBtnRegister, mBtnSendCode;
    private TextView mTextError;
    private ScrollView mScroll;
    private LinearLayout mScrollChild;
    /**
     * Holds the account the last code was sent to. It stays null until a code request succeeds.
     */
    private String lastPhone;
    public static final String EXTAR_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        getSupportActionBar().setTitle(R.string.user_forget_pwd);
        initView();
        // initTimer runs once the views exist. It creates mHandler, which the timer task posts to.
        initTimer();
    }

    protected void initView() {
        mEditEmail = (EditText) findViewById(R.id.email);
        mEditCode = (EditText) findViewById(R.id.code);
        mEditPassword = (EditText) findViewById(R.id.pwd);
        mBtnRegister = (Button) findViewById(R.id.btn_go);
        mBtnSendCode = (Button) findViewById(R.id.send_code);
        mTextError = (TextView) findViewById(R.id.text_error);
        mScroll = (ScrollView) findViewById(R.id.s);
        mScrollChild = (LinearLayout) findViewById(R.id.i);
        mBtnRegister.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mEditEmail.addTextChangedListener(textWatcher);

        mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Content height minus viewport height. For example, 900 minus 700 gives 200,
                // which exceeds 100, so the view scrolls down by 200 unless the account field is
                // the input target. The check runs on every global layout pass.
                int offset = mScrollChild.getMeasuredHeight() - mScroll.getMeasuredHeight();
                if (offset > 100 && !mEditEmail.isInputMethodTarget())
                    scrollToBottom(mScroll, offset);
            }
        });

        // Prefills the account from the extra. This fires the text watcher, and with lastPhone
        // still null the send button gets its default state.
        mEditEmail.setText(getIntent().getStringExtra(EXTAR_ACCOUNT));

    }

    @Override
    public void onClick(View v) {
        final String email = mEditEmail.getText().toString();

        switch (v.getId()) {
            case R.id.btn_go:
                String code = mEditCode.getText().toString();
                String pwd = mEditPassword.getText().toString();
                // Checks run in order: code present, password present, then length from 6 to 16
                // inclusive. A 5-character password gets the short message and a 17-character one
                // the long message.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(mContext, getResources().getString(R.string.user_empty_verify), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(mContext, getResources().getString(R.string.user_empty_pwd), Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6) {
                    Toast.makeText(mContext, getResources().getString(R.string.user_pwd_short), Toast.LENGTH_SHORT).show();
                } else if (pwd.length() > 16) {
                    Toast.makeText(mContext, getResources().getString(R.string.user_pwd_long), Toast.LENGTH_SHORT).show();
                } else {
                    doHttpForget(email, code, pwd);
                }

                break;

            case R.id.send_code:

                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(mContext, getResources().getString(R.string.user_empty_mobile_email), Toast.LENGTH_SHORT).show();
                } else {
                    doHttpCode(email);
                }
                break;

            default:
                break;
        }
    }

    private void doHttpForget(String email, String code, String pwd) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/security/repassword.json");

            // 新建请求带签名的参数对象
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("account", email);
            params.put("captcha", code);
            // Only the encrypted password is sent. If encryption returns empty, no request is made
            // and op_error is shown.
            String pwdEncode = TWcipher.getInstantce().Des3Encrypt(pwd);

            if (TextUtils.isEmpty(pwdEncode)) {
                Toast.makeText(mContext, mContext.getText(R.string.op_error), Toast.LENGTH_SHORT).show();
            } else {
                params.put("password", pwdEncode);
                XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getText(R.string.operating).toString(), true) {

                    @Override
                    public void onSuccess(int ret, Header[] arg1, String result) {

                        // A non-null object counts as success; then op_ok is shown and the screen
                        // closes.
                        JSONObject object = XHttpHelper.checkError(ForgetActivity.this.mContext, result);
                        if (object != null) {
                            Toast.makeText(ForgetActivity.this.mContext, ForgetActivity.this.mContext.getText(R.string.op_ok), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        }
    }

    private void doHttpCode(final String phone) {

        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/security/repassword-captcha.json");

            // 新建请求带签名的参数对象
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("account", phone);
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, null, true) {

                @Override
                public void onSuccess(int ret, Header[] arg1, String result) {

                    JSONObject object = XHttpHelper.checkError(ForgetActivity.this.mContext, result, getResources().getString(R.string.user_get_verfity_time_out),
                            false);
                    if (object != null) {
                        // Recorded only on success, which ties the countdown label to this exact
                        // account text.
                        lastPhone = phone;

                        mTextError.setVisibility(View.VISIBLE);
                        mTextError.setTextColor(getResources().getColorStateList(R.color.tw_light_blue));
                        // An "@" in the account selects the email wording; anything else gets the
                        // phone wording.
                        if (phone.contains("@")) {
                            mTextError.setText(getResources().getString(R.string.send_code_for_email));
                        } else {
                            mTextError.setText(getResources().getString(R.string.send_code_for_phone));
                        }

                        // Cancelling first leaves only one countdown running when a code is
                        // requested again.
                        stopTask();
                        startTask();
                    } else {
                        mTextError.setVisibility(View.VISIBLE);
                        mTextError.setTextColor(getResources().getColorStateList(R.color.tw_red));
                        mTextError.setText(XHttpHelper.getErrorString(ForgetActivity.this.mContext, result, getResources().getString(R.string.user_get_verfity_time_out)));
                        // On failure the error shows in red and the send button returns to its
                        // enabled default.
                        stopTask();
                    }
                }
            });
        }
    }

    /**
     * Waits 500 ms on a worker thread, then scrolls through the main-thread handler, since views
     * may only be touched there. An interrupt is ignored and the scroll still happens.
     */
    public void scrollToBottom(final View scroll, final int offset) {
        LogUtils.d("scrollToBottom");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {

                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        scroll.scrollTo(0, offset);
                    }
                });
            }
        }).start();
    }

    /**
     * Created when the activity is constructed on the main thread, so its posts run on the main
     * looper.
     */
    private final Handler handler = new Handler();

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // A refresh without a tick: it updates the button for the new text but never
            // decrements mCount.
            updateTime(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs on each tick and on each account edit. Trace from startTask: mCount is 59 and the first
     * tick comes at once, so the label counts 59 down to 0. At the tick 60 seconds in, mCount is
     * -1, so the timer is cancelled and the button re-enabled. If the field holds another account
     * the button is enabled, but the timer keeps ticking.
     */
    private void updateTime(boolean flag) {
        if (!TextUtils.isEmpty(lastPhone) && lastPhone.equals(mEditEmail.getText().toString())) {
            if (mCount < 0) {
                if (mTimerTask != null)
                    mTimerTask.cancel();
                if (mTimer != null)
                    mTimer.cancel();
                mBtnSendCode.setEnabled(true);
                mBtnSendCode.setBackgroundResource(R.drawable.btn_big_blue_selector);
                mBtnSendCode.setText(getResources().getString(R.string.user_send_verify_code));
            } else {
                mBtnSendCode.setEnabled(false);
                mBtnSendCode.setBackgroundResource(R.drawable.btn_big_gray_press);
                mBtnSendCode.setText(getResources().getString(R.string.rerandom_code) + "(" + mCount + ")");
            }
        } else {
            mBtnSendCode.setText(getResources().getString(R.string.user_send_verify_code));
            mBtnSendCode.setEnabled(true);
            mBtnSendCode.setBackgroundResource(R.drawable.btn_big_blue_selector);
        }

        // The count drops after the label is drawn, so each tick shows the current value first.
        if (flag)
            mCount--;
    }

    /**
     * 验证码重发的TimerTask
     */
    TimerTask mTimerTask;
    /**
     * Timer
     */
    private Timer mTimer;
    private MyHandler mHandler;
    private int mCount;

    private static final int COUNT_TOTAL = 59;

    private void initTimer() {
        mTimer = new Timer();
        mHandler = new MyHandler(this);
    }

    private void startTask() {
        // A new Timer is needed because a cancelled Timer cannot schedule again, and stopTask
        // cancels the previous one.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                LogUtils.d("send");
                // This runs on the Timer's own thread, so it only sends message 0 and MyHandler
                // does the UI work.
                mHandler.sendEmptyMessage(0);
            }
        };
        // The button is disabled before the first tick so it cannot be pressed twice in between.
        mBtnSendCode.setEnabled(false);
        mBtnSendCode.setBackgroundResource(R.drawable.btn_big_gray_press);
        mCount = COUNT_TOTAL;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Puts the button back to its enabled default. The cancelled Timer stays in mTimer until
     * startTask replaces it.
     */
    private void stopTask() {
        mBtnSendCode.setText(getResources().getString(R.string.user_send_verify_code));
        mBtnSendCode.setEnabled(true);
        mBtnSendCode.setBackgroundResource(R.drawable.btn_big_blue_selector);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Stops the ticks and removes any queued message 0, so updateTime never runs after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * A static class holding only a WeakReference, so queued messages do not keep a destroyed
     * activity reachable. When get() returns null the tick is dropped. It is built on the main
     * thread in initTimer, so handleMessage runs there.
     */
    private static class MyHandler extends Handler {

        WeakReference<ForgetActivity> mActivity;

        public MyHandler(ForgetActivity activity) {
            mActivity = new WeakReference<ForgetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ForgetActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.updateTime(true);
                    }
                    break;

            }

        }
    }
}
