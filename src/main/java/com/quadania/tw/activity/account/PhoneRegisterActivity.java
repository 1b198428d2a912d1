/*
 * Runs a three-step phone-number sign-up held in one ViewFlipper: page 0 takes the number, page 1
 * the SMS code, page 2 the password. Each step's button is gated by a shared TextWatcher and by
 * local checks, then posts to a server endpoint whose reply decides whether the flipper moves on.
 * Requesting a code starts a once-per-second Timer whose ticks pass through a static Handler to
 * the main thread to count down the resend button. A successful registration, or a direct login
 * offered when the number is already taken, stores the session, settings, company list and member
 * row, then opens MainActivity and finishes.
 */
package com.quadania.tw.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.security.TWcipher;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.MatchUtils;
import com.quadania.tw.utils.PhoneUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ErrorUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActionBarActivity implements
        View.OnClickListener {

    private Button btn_phone_next;
    private Button btn_code_next;
    private Button btn_pwd_next;
    private Button btn_recode;
    /**
     * The child index is the step: 0 is phone entry, 1 is code entry and 2 is password entry. The
     * text watcher, the home button and the HTTP callbacks all read or advance this index, so the
     * pages in the layout must stay in that order.
     */
    private ViewFlipper view_flipper;
    private TextView text_need_email;
    private TextView text_code_phone;
    private EditText edit_phone;
    private EditText edit_code;
    private EditText edit_pwd;
    private EditText edit_pwd_sure;

    /**
     * Created in initView on the main thread, so messages sent from the timer thread are handled
     * on the main thread, where btn_recode may be changed.
     */
    private MyHandler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Start value of the resend countdown. updateTime shows 59 down to 0 and re-enables the button
     * on the next tick, so the wait is about 60 seconds.
     */
    private static final int COUNT_TOTAL = 59;
    /**
     * Seconds left, shown on btn_recode. It is decremented once per tick and reset by startTask.
     */
    private int mCount;
    
    //公司成员信息
    private SharedPreferences companyInfoPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        getSupportActionBar().setTitle(R.string.user_phone_register1);
        // initView must run first because initHandler attaches listeners to the views that
        // initView looks up.
        initView();
        initHandler();
    }

    protected void initView() {
        view_flipper = (ViewFlipper) findViewById(R.id.view_flipper);
        text_need_email = (TextView) findViewById(R.id.text_need_email);
        text_code_phone = (TextView) findViewById(R.id.text_code_phone);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd_sure = (EditText) findViewById(R.id.edit_pwd_sure);
        btn_phone_next = (Button) findViewById(R.id.btn_phone_next);
        btn_code_next = (Button) findViewById(R.id.btn_code_next);
        btn_recode = (Button) findViewById(R.id.btn_recode);
        btn_pwd_next = (Button) findViewById(R.id.btn_pwd_next);

        mHandler = new MyHandler(this);
        // Prefills the number read from the device when there is one. The watcher is attached
        // later, in initHandler, so it does not fire for this setText, and the next button has to
        // be enabled here by hand.
        if (!TextUtils.isEmpty(PhoneUtils.getPhoneNumber(this))) {
            edit_phone.setText(PhoneUtils.getPhoneNumber(this));
            edit_phone.setSelection(edit_phone.getText().length());
            btn_phone_next.setEnabled(true);
        }
    }

    protected void initHandler() {
        btn_phone_next.setOnClickListener(this);
        btn_code_next.setOnClickListener(this);
        btn_recode.setOnClickListener(this);
        btn_pwd_next.setOnClickListener(this);
        text_need_email.setOnClickListener(this);

        // One watcher serves all four fields. It picks which button to update from the page shown,
        // not from which field changed.
        edit_phone.addTextChangedListener(textWatcher);
        edit_code.addTextChangedListener(textWatcher);
        edit_pwd.addTextChangedListener(textWatcher);
        edit_pwd_sure.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // On pages 0 and 1 only the changed text s is tested. On page 2 both password fields
            // are read directly, so the button turns on only when each holds at least one
            // character.
            switch (view_flipper.getDisplayedChild()) {
            case 0:
                if (TextUtils.isEmpty(s.toString())) {
                    btn_phone_next.setEnabled(false);
                } else {
                    btn_phone_next.setEnabled(true);
                }
                break;
            case 1:
                if (TextUtils.isEmpty(s.toString())) {
                    btn_code_next.setEnabled(false);
                } else {
                    btn_code_next.setEnabled(true);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(edit_pwd.getText().toString())
                        && !TextUtils.isEmpty(edit_pwd_sure.getText()
                                .toString())) {
                    btn_pwd_next.setEnabled(true);
                } else {
                    btn_pwd_next.setEnabled(false);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A failed check shows a toast and stops here. A valid number still needs the user to
        // confirm the dialog before any request is sent.
        case R.id.btn_phone_next:
            if (isInitPhone()) {
                dialogSurePhone();
            }
            break;
        // Switching to the email sign-up screen finishes this one, so going back does not return
        // to the phone flow.
        case R.id.text_need_email:
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
            break;
        case R.id.btn_code_next:
            // Only emptiness is checked locally; the server decides whether the code is right
            // before the password page appears.
            if (isInitCode()) {
                doHttpVerifyCode(edit_phone.getText().toString(),
                        edit_code.getText().toString());
            }
            break;
        // Resend passes isNext false because the user is already on the code page. Only the
        // countdown restarts, and the flipper must not move again.
        case R.id.btn_recode:
            doHttpCode(edit_phone.getText().toString(),false);
            break;
        case R.id.btn_pwd_next:
            // The password is handed over in plain form; doHttpRegister encrypts it just before
            // adding it to the request.
            if (isInitPwd()) {
                doHttpRegister(edit_phone.getText().toString(), edit_code
                        .getText().toString(), "", edit_pwd.getText().toString());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shows the number in a confirm dialog. Only the confirm button sends the first code request,
     * with isNext true; cancel has a null listener and just closes the dialog.
     */
    private void dialogSurePhone() {
    	DialogUtils.createNormalDialog(this, 0, "提示",
                "我们将发送验证码短信到这个号码:" + edit_phone.getText(), "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                        doHttpCode(edit_phone.getText().toString(),true);
                    }
                }, "取消", null).show();
    }

    /**
     * Used only once the user is past the first page, so a started sign-up is not dropped by one
     * tap. Confirming finishes the activity.
     */
    private void dialogfinishRegister() {
        DialogUtils.createNormalDialog(this, 0, "提示",
                "确定放弃注册吗?", "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                            public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, "取消", null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // On page 0 nothing has been sent yet, so home closes at once; on later pages the user
            // confirms first. Returning false after handling keeps the call from reaching the
            // superclass.
            if (view_flipper.getDisplayedChild() > 0) {
                dialogfinishRegister();
            } else {
                finish();
            }
            return false;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to send a register code to phone. isNext is true for the first request from
     * page 0 and false for a resend from page 1.
     */
    private void doHttpCode(final String phone,final boolean isNext) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/security/register-captcha.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("account", phone);
            params.put("emailRegister", 0);
            XHttpClient.post(url, params, new XHttpHandler(mContext, false,
                    null, true) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    // A null result from checkError counts as failure and shows the timeout
                    // message. Any non-null reply counts as sent.
                    JSONObject re = XHttpHelper.checkError(mContext,
                            responseBody,
                            getResources().getString(
                                    R.string.user_get_verfity_time_out), false);
                    if (re != null) {
                        text_code_phone.setText("验证码已发送到手机:" + phone);
                        // The title follows the step: register2 for the code page here, register3
                        // for the password page after verification.
                        getSupportActionBar().setTitle(
                                R.string.user_phone_register2);
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the resend button as it was.
                        startTask();
                        if(isNext) view_flipper.showNext();
                    } else {
                        ToastUtils.show(
                                PhoneRegisterActivity.this,
                                getResources().getString(
                                        R.string.user_get_verfity_time_out), 0);
                    }
                }
            });
        }
    }

    /**
     * Checks the code with the server before the password page is shown. The reply's status field
     * picks the outcome.
     */
    private void doHttpVerifyCode(final String phone, String code) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList
                    .getFullUrl("/rest/security/verify-register-captcha.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("account", phone);
            params.put("captcha", code);
            XHttpClient.post(url, params, new XHttpHandler(mContext, false,
                    null, true) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    JSONObject re = XHttpHelper.checkError(mContext,
                            responseBody, false);
                    if (re != null) {
                        // Status 0 moves to page 2. Status -3 and -4 each show their own
                        // code-error toast and keep the user on page 1. Every other value leads to
                        // a dialog stating the number is registered, with an option to log in
                        // using the same number and code.
                        int status = re.optInt("status");
                        if (status == 0) {
                            view_flipper.showNext();
                            getSupportActionBar().setTitle(
                                    R.string.user_phone_register3);
                        } else if (status == -3) {
                            ToastUtils.show(
                                    PhoneRegisterActivity.this,
                                    getResources().getString(
                                            R.string.input_right_code), 0);
                        } else if (status == -4) {
                            ToastUtils.show(
                                    PhoneRegisterActivity.this,
                                    getResources().getString(
                                            R.string.input_right_code_four), 0);
                        } else {
                        	// The reply can arrive after the user has left, and showing a dialog
                        	// on a finishing activity can fail, so the dialog is skipped then.
                        	if(!isFinishing()){
                        		DialogUtils.createNormalDialog(
                                        PhoneRegisterActivity.this,
                                        0,
                                        getResources().getString(R.string.hint),
                                        getResources().getString(
                                                R.string.user_phone_is_register),
                                        "直接登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Reads the fields again rather than reusing the
                                                // values that were verified, so any edits made since
                                                // then would be sent.
                                                doHttpLogin(
                                                        edit_phone.getText()
                                                                .toString(),
                                                        edit_code.getText()
                                                                .toString());
                                            }
                                        }, "取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        }).show();
                        	}
                        }
                    } else {
                        ToastUtils.show(
                                PhoneRegisterActivity.this,
                                getResources().getString(
                                        R.string.user_get_verfity_time_out), 0);
                    }
                }
            });
        }
    }

    /**
     * Logs in with the phone number as principal and the SMS code as captcha, and sends device
     * details with them. On success it replaces any stored session with the new one and opens
     * MainActivity. Unlike the code requests, these params are plain XHttpParams with no token.
     */
    private void doHttpLogin(final String email, String code) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/security/login.json");

            XHttpParams params = new XHttpParams(mContext);
            params.put("principal", email);
            params.put("captcha", code);
            params.put("platform", "android");// android
            params.put("mac", PhoneUtils.getMac(mContext));// mac地址
            params.put("os", PhoneUtils.getAndroidVersion());// 手机版本
            params.put("device", PhoneUtils.getModel());// 手机型号
            params.put("device_width", PxUtils.getDeviceWidth());// 屏幕宽
            params.put("device_height", PxUtils.getDeviceHeight());// 屏幕高
            params.put("imei", PhoneUtils.getImei(mContext));// imei
            params.put("imsi", PhoneUtils.getImsi(mContext));// imsi
            params.put("versionCode", AppUtils.getVersionCode(mContext));

            XHttpClient.post(url, params, true, new XHttpHandler(mContext,
                    true, getResources().getString(R.string.login_ing), false) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    InputMethodUtils.closeInputMethod(PhoneRegisterActivity.this);
                    JSONObject re = XHttpHelper.checkError(mContext,
                            responseBody,
                            getResources().getString(R.string.login_error));
                    if (re != null) {
                        // The app token arrives encrypted and is decrypted with TWcipher. An empty
                        // result counts as a failed login, and the method returns before any local
                        // data is changed.
                        String token = re.optString("__token");
                        String t = TWcipher.getInstantce()
                                .Des3Decrypt(token);
                        if(TextUtils.isEmpty(t)){
                        	Toast.makeText(mContext, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A stored profile means an earlier session exists on the device. Its
                        // shared data and database are wiped first so the new account's data is
                        // not mixed with it.
                        if(MyApplication.getAppInstance().getMineModel(PhoneRegisterActivity.this)!=null){
                        	SharedHelper.clear(PhoneRegisterActivity.this);
                            DBHelper.clearDB(PhoneRegisterActivity.this);
                        }
                        
                        //存公司成员信息
                      	try {
      						// getJSONArray throws JSONException when the value is not an array.
      						// The catch lets login continue without storing a company list.
      						if(re.has("comanyList")){
      							if(re.getJSONArray("comanyList")!=null){
      								JSONArray jsonArray = re.getJSONArray("comanyList");
      								
      								companyInfoPreferences = getSharedPreferences("about_company", MODE_PRIVATE);
      						        SharedPreferences.Editor editor = companyInfoPreferences.edit();
      						        editor.putString("company_info", jsonArray.toString());
      						        editor.commit();
      							}
      						}
      					} catch (JSONException e) {
      						e.printStackTrace();
      					}
                      	
                        JSONObject model = re.optJSONObject("user");
                        String qrcode = re.optString("qrcode");
                        String imToken = re.optString("__im_token");
                        String deviceId = re.optString("deviceId");

                        boolean isFirstLogin = re.optBoolean("isFirstLogin");
                        // An empty deviceId keeps whatever id is already stored.
                        if(!TextUtils.isEmpty(deviceId)){
                        	SharedHelper.setDeviceId(mContext, deviceId);
                        }
                        // The decrypted token is stored as the app token, while LoginModel below
                        // keeps the raw encrypted value from the reply.
                        SharedHelper.setAppToken(mContext, t);
                        SocketHelper.isAutoLogin = false;
                        SharedUtils.setString(mContext,
                                "login_name", email);

                        // save message settings
                        // 消息夜间免打扰设置
                        int messageSilentFlag = model.optInt("messageAccept");
                        // Each account setting in the user object is copied into SharedHelper.
                        // optInt yields 0 for a missing key, so absent settings are stored as 0.
                        SharedHelper.setMessageSilentFlag(mContext,
                                messageSilentFlag);
                        // 消息详情显示设置
                        int messageDetailFlag = model.optInt("messageDetail");
                        SharedHelper.setMessageDetailFlag(mContext,
                                messageDetailFlag);
                        int messageVoiceFlag = model.optInt("messageVoice");
                        SharedHelper.setMessageVoiceFlag(mContext,
                                messageVoiceFlag);
                        int messageVibrationFlag = model
                                .optInt("messageVibration");
                        SharedHelper.setMessageVibrationFlag(mContext,
                                messageVibrationFlag);
                        // save security setting
                        int allowFriendPhoneFlag = model
                                .optInt("allowFriendPhone");
                        SharedHelper.setAllowFriendCallMeFlag(mContext,
                                allowFriendPhoneFlag);
                        int allowStangerPhoneFlag = model
                                .optInt("allowStangerPhone");
                        SharedHelper.setAllowStrangerCallMeFlag(mContext,
                                allowStangerPhoneFlag);
                        int allowFriendEmailFlg = model
                                .optInt("allowFriendEmail");
                        SharedHelper.setAllowFriendEmailFlag(mContext,
                                allowFriendEmailFlg);
                        int allowStangerEmailFlg = model
                                .optInt("allowStrangerEmail");
                        SharedHelper.setAllowStrangerEmailFlag(mContext,
                                allowStangerEmailFlg);
                        int showEmailFlg = model
                                .optInt("showEmail");
                        SharedHelper.setAllowColleagueEmailFlag(mContext,
                                showEmailFlg);
                        int showEntryTimeFlg = model
                                .optInt("showEntryTime");
                        SharedHelper.setAllowColleagueDateFlag(mContext,
                                showEntryTimeFlg);
                        int showExtensionNumFlg = model
                                .optInt("showExtensionNum");
                        SharedHelper.setAllowColleagueCodeFlag(mContext,
                                showExtensionNumFlg);
                        int showJobTitleFlg = model
                                .optInt("showJobTitle");
                        SharedHelper.setAllowColleagueJobFlag(mContext,
                                showJobTitleFlg);
                        int showPhoneFlg = model
                                .optInt("showPhone");
                        SharedHelper.setAllowColleagueCallFlag(mContext,
                                showPhoneFlg);

                        SharedHelper
                                .setAppLogout(mContext, false);

                        // Builds the profile from the user JSON with Gson, then adds the qrcode,
                        // IM token and token that the reply sends outside that object, and saves
                        // the result as JSON.
                        Gson g = new Gson();
                        LoginModel m = g.fromJson(model.toString(),
                                LoginModel.class);
                        m.setQrcode(qrcode);
                        m.setImToken(imToken);
                        m.setToken(token);
                        SharedHelper.setLoginInfo(mContext, g.toJson(m));
                        SharedHelper.setAppFirstStart(mContext,
                                Integer.toString(2), false);
                        
                        // The member row is written between openDatabase and closeDatabase, which
                        // bracket each use of the helper in this file.
                        MemberDBHelper db = MemberDBHelper.getInstance();
                        db.openDatabase();
                        db.updateOrInsertMember(m);
                        db.closeDatabase();
                        ErrorUtil errorUtil = ErrorUtil.newInstance();
                		errorUtil.writeErrorLog("user id:" + m.getId() + "。 login PhoneRegisterActivity 登录成功");
                        Intent intent = new Intent(mContext, MainActivity.class);
                        
                        // Cached image paths are removed before the downloads start. If a download
                        // fails or the company has no image, no image left from an earlier company
                        // remains.
                        SharedUtils.remove(mContext, "company_loading_img");
                        SharedUtils.remove(mContext, "company_login_img");
                        CompanyInfoModel defaultCompanyInfoModel = SharedHelper
                                .getDefaultCompany(mContext);
                        if (defaultCompanyInfoModel != null) {
                            // Each image is fetched only when its URL is non-empty. Type 1 is the
                            // loading image and type 2 the login image, matching DownLoadAdTask.
                            if (!TextUtils.isEmpty(defaultCompanyInfoModel
                                    .getCompanyLoading())) {
                                // load company loading img
                                DownLoadAdTask downLoadAdTask = new DownLoadAdTask(
                                    defaultCompanyInfoModel.getCompanyLoading(), 1);
                                downLoadAdTask.executeNew();
                            }
                            if (!TextUtils.isEmpty(defaultCompanyInfoModel
                                    .getCompanyLogin())) {
                                // load company login img
                                DownLoadAdTask downLoadAdTask = new DownLoadAdTask(
                                        defaultCompanyInfoModel.getCompanyLogin(), 2);
                                downLoadAdTask.executeNew();
                            }
                        }
                        // Passes on the server's isFirstLogin flag, whereas registration always
                        // passes true.
                        intent.putExtra("isfirstlogin", isFirstLogin);
                        mContext.startActivity(intent);

                        // Finishes after starting MainActivity, and only then builds the data
                        // cache through mApp.
                        finish();

                        mApp.initDataCacheAfterLogin();
                    }

                }
            });
        }
    }

    /**
     * Registers the phone number with the verified code and the password. On success it stores the
     * session much as doHttpLogin does, announces success by broadcast and opens MainActivity as a
     * first login. The email argument carries the phone number, sent as "eop".
     */
    private void doHttpRegister(final String email, String code, final String name,
            String password) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/user/register.json");
            XHttpParams params = new XHttpParams(mContext);
            params.put("eop", email);
            params.put("captcha", code);
            params.put("platform", "android");// android
            params.put("mac", PhoneUtils.getMac(mContext));// mac地址
            params.put("os", PhoneUtils.getAndroidVersion());// 手机版本
            params.put("device", PhoneUtils.getModel());// 手机型号
            params.put("device_width", PxUtils.getDeviceWidth());
            params.put("device_height", PxUtils.getDeviceHeight());
            params.put("imei", PhoneUtils.getImei(mContext));
            params.put("imsi", PhoneUtils.getImsi(mContext));
            params.put("versionCode", AppUtils.getVersionCode(mContext));

            // The password is sent only in encrypted form. If encryption yields an empty string,
            // the request is dropped with an error toast.
            String n = TWcipher.getInstantce().Des3Encrypt(password);
            if(TextUtils.isEmpty(n)){
            	Toast.makeText(mContext, mContext.getText(R.string.op_error), Toast.LENGTH_SHORT).show();
            	return;
            }
            params.put("password", n);
            XHttpClient.post(url, params, new XHttpHandler(mContext,
                    true, getResources().getString(R.string.register_ing), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    JSONObject re = XHttpHelper.checkError(mContext,
                            responseBody,
                            getResources().getString(R.string.register_error));
                    if (re != null) {
                        JSONObject model = re.optJSONObject("user");
                        String qrcode = re.optString("qrcode");
                        String imToken = re.optString("__im_token");
                        String token = re.optString("__token");
                        String deviceId = re.optString("deviceId");
                        String t = TWcipher.getInstantce()
                                .Des3Decrypt(token);
                        if(TextUtils.isEmpty(t)){
                        	Toast.makeText(mContext, getResources().getString(R.string.login_error), Toast.LENGTH_SHORT).show();
                        	return;
                        }
                        
                      // Wipes an earlier session as login does, but only after the token has been
                      // decrypted, so a bad reply leaves the old data alone.
                      if(MyApplication.getAppInstance().getMineModel(PhoneRegisterActivity.this)!=null){
                        	SharedHelper.clear(PhoneRegisterActivity.this);
                            DBHelper.clearDB(PhoneRegisterActivity.this);
                        }
                        
                        if(!TextUtils.isEmpty(deviceId)){
                        	SharedHelper.setDeviceId(mContext, deviceId);
                        }
                        SharedHelper.setAppToken(mContext, t);

                        SocketHelper.isAutoLogin = false;
                        SharedUtils.setString(mContext,
                                "login_name", email);

                        SharedHelper
                                .setAppLogout(mContext, false);
                        Gson g = new Gson();
                        LoginModel m = g.fromJson(model.toString(),
                                LoginModel.class);
                        m.setQrcode(qrcode);
                        m.setImToken(imToken);
                        m.setToken(token);
                        SharedHelper.setLoginInfo(mContext, g.toJson(m));
                        SharedHelper.setAppFirstStart(mContext, Integer.toString(2), false);

                        MemberDBHelper db = MemberDBHelper.getInstance();
                        db.openDatabase();
                        db.updateOrInsertMember(m);
                        db.closeDatabase();
                        
                      //存公司成员信息
                      	try {
      						// Stores the same company list as login, here after the member row is
      						// written. A value that is not an array is skipped by the catch.
      						if(re.has("comanyList")){
      							if(re.getJSONArray("comanyList")!=null){
      								JSONArray jsonArray = re.getJSONArray("comanyList");
      								
      								companyInfoPreferences = getSharedPreferences("about_company", MODE_PRIVATE);
      						        SharedPreferences.Editor editor = companyInfoPreferences.edit();
      						        editor.putString("company_info", jsonArray.toString());
      						        editor.commit();
      							}
      						}
      					} catch (JSONException e) {
      						e.printStackTrace();
      					}

                        Intent intent = new Intent(mContext, MainActivity.class);
                        // A new account is always treated as a first login, unlike doHttpLogin,
                        // which forwards the server's flag.
                        intent.putExtra("isfirstlogin", true);
                        mContext.startActivity(intent);
                        // The broadcast goes out after MainActivity is started, so receivers learn
                        // that a new account exists.
                        sendBroadcast(new Intent(
                                MyBroadcastIntent.BROADCAST_INTENT_REGISTER_SUCCESS));
                        finish();
                        mApp.initDataCacheAfterLogin();
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels both the Timer and its task and removes pending messages, so a tick already
        // queued cannot call updateTime on a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Restarts the countdown. Any running Timer is cancelled and a new one is built, because a
     * cancelled Timer cannot schedule again and two live timers would tick twice per second. The
     * first tick fires at once, then one every 1000 ms.
     */
    private void startTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, so it only posts message 0; MyHandler applies
                // the change on the main thread through updateTime.
                mHandler.sendEmptyMessage(0);
            }
        };
        // Disabled at once so resend cannot be tapped before the first tick arrives.
        btn_recode.setEnabled(false);
        mCount = COUNT_TOTAL;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Ends the countdown early, restoring the plain label and enabling resend before cancelling
     * the timer and task.
     */
    private void stopTask() {
        btn_recode.setText(getResources().getString(
                R.string.user_phone_code_again));
        btn_recode.setEnabled(true);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Trace with COUNT_TOTAL 59: the first tick shows "(59)" and leaves 58, the 60th shows "(0)"
     * and leaves -1, and the 61st, about 60 seconds after the start, cancels the timer and
     * re-enables the button.
     */
    private void updateTime() {
        if (mCount < 0) {
            mTimerTask.cancel();
            mTimer.cancel();
            btn_recode.setEnabled(true);
            btn_recode.setText(getResources().getString(
                    R.string.user_phone_code_again));
        } else {
            btn_recode.setEnabled(false);
            btn_recode.setText(getResources().getString(
                    R.string.user_phone_code_again)
                    + "(" + mCount + ")");
        }
        mCount--;
    }

    /**
     * Returns true only when the number is non-empty and passes MatchUtils' mobile check. Each
     * failure shows its own toast.
     */
    private boolean isInitPhone() {
        boolean isWrite = false;
        if (TextUtils.isEmpty(edit_phone.getText().toString())) {
            ToastUtils.show(this, "请输入手机号码", 0);
            return isWrite;
        } else if (!MatchUtils.isMobilePhoneNumberValid(edit_phone.getText()
                .toString())) {
            ToastUtils.show(this, "手机号码格式错误", 0);
            return isWrite;
        }
        isWrite = true;
        return isWrite;
    }

    /**
     * Returns true for any non-empty code. Its correctness is left to doHttpVerifyCode.
     */
    private boolean isInitCode() {
        boolean isWrite = false;
        if (TextUtils.isEmpty(edit_code.getText().toString())) {
            ToastUtils.show(this, "请输入验证码", 0);
            return isWrite;
        }

        isWrite = true;
        return isWrite;
    }

    /**
     * Checks run in order and stop at the first failure: empty password, empty confirmation,
     * mismatch, fewer than 6 characters, more than 16. For example, "abc12" in both fields passes
     * the first three and fails with the too-short message; 6 to 16 characters pass.
     */
    private boolean isInitPwd() {
        boolean isWrite = false;
        if (TextUtils.isEmpty(edit_pwd.getText().toString())) {
            ToastUtils.show(this, "请输入密码", 0);
            return isWrite;
        }
        if (TextUtils.isEmpty(edit_pwd_sure.getText().toString())) {
            ToastUtils.show(this, "请再次输入密码", 0);
            return isWrite;
        }
        if (!edit_pwd.getText().toString()
                .equals(edit_pwd_sure.getText().toString())) {
            ToastUtils.show(this, "两次密码输入不相符,请重新确认密码", 0);
            return isWrite;
        }
        // Only edit_pwd's length is tested because the mismatch check above has already made both
        // fields equal.
        if (edit_pwd.getText().length() < 6) {
            ToastUtils.show(this,
                    getResources().getString(R.string.user_pwd_short), 0);
            return isWrite;
        }
        if (edit_pwd.getText().length() > 16) {
            ToastUtils.show(this,
                    getResources().getString(R.string.user_pwd_long), 0);
            return isWrite;
        }
        isWrite = true;
        return isWrite;
    }
    
    /**
     * Downloads one company image and saves its local path. Type 1, the loading image, is fetched
     * at a URL built from the screen width and height; type 2, the login image, is fetched at the
     * URL as given.
     */
    private class DownLoadAdTask extends
    AsyncTask<Void, Void, File> {
		
		private String mUrl;
		private int mType = 1;
	
		public DownLoadAdTask(String url,int type) {
			mUrl = url;
			mType = type;
		}
	
		@Override
		protected File doInBackground(Void... params) {
			File file = null;
			if(mType == 1){
				String imgUrl = ImageUtils.genUrl(mUrl, PxUtils.getDeviceWidth(),
						PxUtils.getDeviceHeight());
				file = FileUtils.downloadBitmapFromWeb(imgUrl);
			}
			else
			{
				file = FileUtils.downloadBitmapFromWeb(mUrl);
			}
			return file;
		}
	
		@Override
		protected void onPostExecute(File result) {
			LogUtils.e("Ad download onPostExecute");
			// A null file saves nothing, so the path cleared in doHttpLogin stays empty.
			if (result != null) {
				LogUtils.e("result path: " + result.getAbsolutePath());
				LogUtils.e("result url: " + mUrl);
				if(mType == 1){
					SharedHelper.setCompanyLoadingImg(mContext, result
							.getAbsolutePath());
				}
				else if(mType == 2){
					SharedHelper.setCompanyLoginImg(mContext, result
							.getAbsolutePath());
				}
			}
		}
    }

    /**
     * Static so it holds no hidden reference to the activity. The WeakReference lets a destroyed
     * activity be collected, and a tick that finds it cleared is dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<PhoneRegisterActivity> mActivity;

        public MyHandler(PhoneRegisterActivity activity) {
            mActivity = new WeakReference<PhoneRegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                PhoneRegisterActivity activity = mActivity.get();
                if (activity != null) {
                    activity.updateTime();
                }
                break;
            default:
                break;
            }
        }
    }

}
