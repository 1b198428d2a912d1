/*
 * Hosts a WebView that loads the page named by an OpenAppModel from the fragment arguments and
 * links that page to native features. Page scripts reach handler objects registered in
 * OpenWebViewClient, and those handlers call the public methods here, which open activities,
 * dialogs or the recorder. Results come back through onActivityResult or dialog listeners, are
 * uploaded through HttpManager where needed, and are answered through the same handler's
 * callbackWithParams or callbackError. The openId is fetched over HTTP when the model lacks one
 * and is pushed to the page by doJs. A MyHandler tick timer hides the loading dialog after a
 * timeout.
 */
package com.quadania.tw.openapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.account.FileSelectActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.VideoCaptureActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.photo.TakePhotoJsActivity;
import com.quadania.tw.activity.photo.TakePhotoOnlyActivity;
import com.quadania.tw.fragment.BaseFragment;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.OpenAppModel;
import com.quadania.tw.model.OpenAppSelectModel;
import com.quadania.tw.openapp.handler.ChooseCheckBoxOrRadioHandler;
import com.quadania.tw.openapp.handler.ChooseFileHandler;
import com.quadania.tw.openapp.handler.ChooseImageHandler;
import com.quadania.tw.openapp.handler.ChooseSelectHandler;
import com.quadania.tw.openapp.handler.CloseHandler;
import com.quadania.tw.openapp.handler.FilePreviewHandler;
import com.quadania.tw.openapp.handler.GetDateTimeHandler;
import com.quadania.tw.openapp.handler.GetNerworkTypeHandler;
import com.quadania.tw.openapp.handler.GetOpenIdHandler;
import com.quadania.tw.openapp.handler.HandlerList;
import com.quadania.tw.openapp.handler.HideMenuHandler;
import com.quadania.tw.openapp.handler.LoadingHideHandler;
import com.quadania.tw.openapp.handler.LoadingShowHandler;
import com.quadania.tw.openapp.handler.LocationHandler;
import com.quadania.tw.openapp.handler.OpenLocationHandler;
import com.quadania.tw.openapp.handler.RecordHandler;
import com.quadania.tw.openapp.handler.ScanHandler;
import com.quadania.tw.openapp.handler.ShowMenuHandler;
import com.quadania.tw.richtext.edit.OnActionRecorderListener;
import com.quadania.tw.richtext.edit.RecordActionView;
import com.quadania.tw.richtext.http.HttpManager;
import com.quadania.tw.richtext.http.OnUploadFileListener;
import com.quadania.tw.richtext.http.OnUploadMediaListener;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.QrCodeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.SendMorePopView;
import com.quadania.tw.view.datedialog.DataTimeDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装webview   可用于其他地方显示html代码
 */
public class OpenAppWebFragment2 extends BaseFragment {
    private static final String TAG = "openapp";
    /**
     * Starting value of the progress bar before the first progress callback; onProgressChanged
     * uses the same floor of 10 as a literal.
     */
    private static final int MIN_PROGRESS = 10;
    /**
     * Each request code picks a branch in onActivityResult, so the codes must differ from each
     * other, from FILECHOOSER_RESULTCODE (1) and from 61443, which also has a branch there.
     */
    private static final int CODE_SCAN = 0xD4A2;
    private static final int CODE_CHOOSE_IMG = 0xB046;
    private static final int CODE_CHOOSE_CHECK_BOX_OR_RADIO = 0xB048;
    /**
     * REQ_CAPTURE_VIDEO and the three codes after it are started from the showActionPopView menu
     * and all end in the branch that uploads files and answers mChooseFileHandler.
     */
    private static final int REQ_CAPTURE_VIDEO = 0xB04A;
    private static final int REQ_FILE_IMAGE = 0xB04B; // 图片
    private static final int REQ_FILE_CAMERA = 0xB04C; // 相机
    private static final int REQ_SELECT_FILES = 0xB049; // 文件
    /**
     * Shares the image branch with CODE_CHOOSE_IMG, but its result is always read as a single
     * "imgPath" extra.
     */
    private static final int REQ_WATERMARK_CAMERA = 0xB04D;

    /**
     * Taken from the model first; doHttpGetAppToken may replace it, and doJs sends it to the page
     * only while it is non-empty.
     */
    private String mOpenId;

    /**
     * Read from the "zoom" argument (default false) and applied to the WebView settings in
     * initView.
     */
    private boolean builtInZoomControls;
    /**
     * Set true on each page finish and never reset; doJs only logs it.
     */
    private boolean mPageLoaded;
    /**
     * Its host decides whether a scanned link is loaded in this WebView or handed to QrCodeUtils.
     */
    private String initUrl;
    /**
     * Assigned only in onCreate, where it is set to initUrl; doRefresh reloads only while it is
     * non-empty.
     */
    private String currentUrl;

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private OpenWebViewClient mWebviewClient;
    /**
     * Anchor view for showing actionPopView.
     */
    private View mRoot;

    // Handler
    private ScanHandler mScanHandler = new ScanHandler(this);
    /**
     * These handlers are kept in fields, unlike the ones created inline in OpenWebViewClient,
     * because their results arrive later from activity results or dialogs and must be passed to
     * the same object that was registered.
     */
    private RecordHandler mRecordHandler = new RecordHandler(this);
    private ChooseImageHandler mChooseImageHandler = new ChooseImageHandler(this);
    private ChooseFileHandler mChooseFileHandler = new ChooseFileHandler(this);
    private GetOpenIdHandler mGetOpenIdHandler = new GetOpenIdHandler(this);
    private GetDateTimeHandler mGetDateTimeHandler = new GetDateTimeHandler(this);
    private ChooseSelectHandler mChooseSelectHandler = new ChooseSelectHandler(this);

    private ChooseCheckBoxOrRadioHandler mChooseCheckBoxOrRadioHandler = new ChooseCheckBoxOrRadioHandler(this);

    /**
     * Created in onCreate with mOnActionRecorderListener; startRecord opens its action mode and
     * the listener uploads the finished recording.
     */
    private RecordActionView mRecordActionView;

    private OpenAppModel mOpenAppModel;
    private String mAppId;
    /**
     * The host activity cast in onCreate; a host that does not implement OpenAppInterface makes
     * onCreate throw ClassCastException.
     */
    private OpenAppInterface mOpenAppInterface;
    /**
     * Optional host listeners; when null, loading and title events are simply not forwarded.
     */
    private OnClickUrlLoadingListener onClickUrlLoadingListener;
    private OnReceivedTitleListener onReceivedTitleListener;

    /**
     * Drives the loading-dialog timeout; its pending ticks are cleared in onDestroy.
     */
    private MyHandler myHandler;

    /**
     * Timeout in milliseconds, used when showLoadingDialog gets an outTime of zero or less.
     */
    private final int DEFAULT_OUT_TIME = 30 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a parcelable under "model"; without it getAppId throws. initUrl
        // and currentUrl both start at the model's URL.
        Bundle b = getArguments();
        mOpenAppModel = b.getParcelable("model");
        builtInZoomControls = b.getBoolean("zoom", false);
        mAppId = mOpenAppModel.getAppId();
        initUrl = mOpenAppModel.getUrl();
        mOpenId = mOpenAppModel.getOpenId();
        currentUrl = initUrl;
        mOpenAppInterface = (OpenAppInterface) getActivity();
        mRecordActionView = new RecordActionView(mContext);
        mRecordActionView.setOnActionRecorderListener(mOnActionRecorderListener);

        // MyHandler's constructor takes a BaseActionBarActivity, so mContext must be that type;
        // the handler keeps it only through a weak reference.
        myHandler = new MyHandler(mContext);
    }

    /**
     * Runs when a recording ends. It shows the URI in a toast, uploads the file at the URI's path
     * with the user id, and on the single-file success sends {"url": url} to mRecordHandler; the
     * list variant of onSuccess does nothing.
     */
    OnActionRecorderListener mOnActionRecorderListener = new OnActionRecorderListener() {

        @Override

        public void onFinish(String uri, long millDuration) {
            ToastUtils.show(mContext, "uri : " + uri.toString(), Toast.LENGTH_LONG);

            HttpManager.doSubmitRecord(mContext, mUserId, true, Uri.parse(uri).getPath(), new OnUploadMediaListener() {
                @Override
                public void onSuccess(String file, String url) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("url", url);
                    mRecordHandler.callbackWithParams(map);
                }

                @Override
                public void onSuccess(ArrayList<String> files) {

                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before the root is returned, so mWebView exists by the time onResume and
        // the public methods use it.
        mRoot = inflater.inflate(R.layout.fragment_open_app, container, false);
        initView(mRoot);
        return mRoot;
    }

    /**
     * Sets up the progress bar and the WebView, attaches both clients, starts an openId fetch when
     * the model has an appId but no openId, and then loads initUrl right away. The fetch runs in
     * parallel with the load, so the openId reaches the page either from the fetch callback's doJs
     * or from doJs in a later onPageFinished, whichever runs after the value is set.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View root) {
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(MIN_PROGRESS);

        mWebView = (WebView) root.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the bridge handlers and for the javascript: URL that doJs
        // loads.
        webSettings.setJavaScriptEnabled(true);
        // 加载缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //支持放大缩小
        webSettings.setBuiltInZoomControls(builtInZoomControls); // 显示放大缩小 controler
        // The on-screen zoom buttons can only show while built-in zoom controls are enabled, which
        // depends on the "zoom" argument.
        webSettings.setDisplayZoomControls(true); // 显示缩放控件

        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题

        webSettings.setDefaultFontSize(18);
        // A text zoom of 100 keeps page text at its authored size regardless of the system font
        // scale.
        webSettings.setTextZoom(100);
        // 设置自己的useragent  就是访问网页时webview header里面的 user agent
        String ua = webSettings.getUserAgentString();
        // A fixed suffix is appended after the default string, so every request's User-Agent
        // header carries it.
        webSettings.setUserAgentString(ua + " MustWebView/android");
        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page load
        // some insecure subresources such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // 设置这个之后 超链接不会跳到系统webview 而是显示在这个webview里面
        mWebviewClient = new OpenWebViewClient(mWebView);
        mWebView.setWebViewClient(mWebviewClient);

        LogUtils.d(TAG, initUrl);
        // Only a missing openId with a known appId triggers the fetch; when the model already has
        // an openId, doJs sends it after the page finishes.
        if (TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mAppId)) {
            doHttpGetAppToken();
        }
        mWebView.loadUrl(initUrl);
    }

    /**
     * 获取 第三方登陆的 openId
     */
    public void doHttpGetAppToken() {
        if(TextUtils.isEmpty(mAppId)) {
            mGetOpenIdHandler.callbackError();
            return;
        }
        if(!XHttpHelper.checkHttp(mContext)){
            return;
        }
        String url = URLList.getFullUrl("/api/open-id/get.json");
        XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
        params.put("appId", mAppId);
        XHttpClient.post(url, params, new XHttpHandler(mContext, false, null, true) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                XHttpHelper.checkError(mContext, responseBody);
                // checkError returns the parsed payload or null; on null mOpenId keeps its old
                // value and no callback is sent.
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getResources().getString(R.string.data_load_error));
                if (payload != null) {
                    // optString yields "" when the key is missing, and doJs then answers with an
                    // error instead of sending an empty id.
                    mOpenId = payload.optString("openId");
                    LogUtils.e("get_openId:" + mOpenId);
                    doJs();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, header, responseBody, throwable);
                mGetOpenIdHandler.callbackError();
            }
        });
    }


    /**
     * 显示日期时间对话框
     */
    public void showDateTimeDialog(String type, String date) {

        // The dialog's listener receives either a time string, sent to the page as {"data":
        // timeStr}, or null, which is answered with an error.
        DataTimeDialog.getDataTime(mContext, type, date, new DataTimeDialog.OnDataTimeSelectListener() {
            @Override
            public void dataTimeSelected(String timeStr) {
                if (timeStr != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("data", timeStr);
                    mGetDateTimeHandler.callbackWithParams(map);
                } else {
                    mGetDateTimeHandler.callbackError();
                }
            }
        });
    }

    /**
     * Answers mGetOpenIdHandler and also calls the page's global getOpenId function, but only
     * while the fragment is attached and an openId exists; otherwise it sends an error. It runs on
     * every onPageFinished, so each page load pushes the id again. If a page finishes while the
     * fetch is still pending, it answers with an error first, and the fetch's success later sends
     * the id.
     */
    private void doJs() {
        LogUtils.e("mPageLoaded" + mPageLoaded + ",mOpenId:" + mOpenId);
        if (isAdded() && !TextUtils.isEmpty(mOpenId)) {
            LogUtils.e("loadUrl:js");
            HashMap<String, Object> map = new HashMap<>();
            map.put("openId", mOpenId);
            mGetOpenIdHandler.callbackWithParams(map);
            // JSONObject.quote escapes the value into a JS string literal, so an id ab"c becomes
            // getOpenId("ab\"c"); and cannot break out of the call.
            mWebView.loadUrl("javascript:getOpenId(" + JSONObject.quote(mOpenId) + ");");
        } else {
            mGetOpenIdHandler.callbackError();
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /** 页面要求显示右上角菜单（交给宿主页面） */
    public void showOptionMenu() {
        if (mOpenAppInterface != null) {
            mOpenAppInterface.showOptionMenu();
        }
    }

    /** 页面要求隐藏右上角菜单 */
    public void hideOptionMenu() {
        if (mOpenAppInterface != null) {
            mOpenAppInterface.hideOptionMenu();
        }
    }

    /**
     * Needs the view to exist; before onCreateView mWebView is still null.
     */
    public void setBuiltInZoomControls(boolean enable) {
        mWebView.getSettings().setBuiltInZoomControls(enable);
    }

    public OnClickUrlLoadingListener getOnClickUrlLoadingListener() {
        return onClickUrlLoadingListener;
    }

    public void setOnClickUrlLoadingListener(OnClickUrlLoadingListener onClickUrlLoadingListener) {
        this.onClickUrlLoadingListener = onClickUrlLoadingListener;
    }

    public OnReceivedTitleListener getOnReceivedTitleListener() {
        return onReceivedTitleListener;
    }

    public void setOnReceivedTitleListener(
            OnReceivedTitleListener onReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener;
    }

    public void doRefresh() {
        // clearCache(true) also removes disk-cached files, so the reload fetches the page again
        // from the network.
        mWebView.clearCache(true);
        if (!TextUtils.isEmpty(currentUrl)) {
            mWebView.reload();
        }
    }

    /**
     * Returns false when there is no history, telling the caller that nothing was handled.
     */
    public boolean goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public boolean goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Removing every pending message stops a queued tick from hiding a dialog after the
        // fragment is gone; the pop view is dismissed so its window does not outlive the host.
        super.onDestroy();
        myHandler.removeCallbacksAndMessages(null);

        if (actionPopView != null && actionPopView.isShowing()) {
            actionPopView.dismiss();
        }
    }

    @Override
    public void onResume() {
        // Passes the fragment lifecycle to the WebView so its processing pauses and resumes with
        // the fragment.
        mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    /**
     * Maps load progress to the bar: at most 10 shows the bar pinned at 10, 11 to 99 shows the
     * real value, and 100 hides it. For example, 5 is shown as 10, 55 as 55, and 100 hides the
     * bar.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress <= 10) {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(10);

            } else if (newProgress > 10 && newProgress < 100) {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);

            } else if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);

            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Forwards the page title to the host listener when one is set, for example so the
            // host can show it in its action bar.
            if (onReceivedTitleListener != null) {
                onReceivedTitleListener.onReceivedTitle(view, title);
            }
            super.onReceivedTitle(view, title);
        }


        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            LogUtils.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg)");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            LogUtils.d(TAG, "openFileChoose( ValueCallback uploadMsg, String acceptType )");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LogUtils.d(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * Used from API 21. It stores the array callback and ignores fileChooserParams. Returning
         * true commits this code to calling the callback, which onActivityResultAboveL does with
         * the picked URIs or null.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            LogUtils.d(TAG, "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            mUploadCallbackAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }
    }

    /**
     * Only one of these callbacks is set per chooser request; onActivityResult prefers the array
     * callback and clears whichever one it answers.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Bridge client for the page. The handler passed to super toasts any data it receives and
     * replies with a fixed string. The constructor then pairs each HandlerList name with a handler
     * object. Field-held handlers are reused so later results reach the same object; the others
     * are created per client.
     */
    class OpenWebViewClient extends WVJBWebViewClient {
        public OpenWebViewClient(WebView webView) {
            super(webView, new WVJBWebViewClient.WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback jsCallback) {
                    // 如果js发送消息，这个方法可以作为回调
                    Toast.makeText(mContext, "ObjC Received message from JS:" + data, Toast.LENGTH_LONG)
                            .show();
                    jsCallback.callback("Response for message from ObjC!");
                }
            });

            // 注册 JS 调用的本地接口
            registerHandler(HandlerList.GET_LOCATION, new LocationHandler(OpenAppWebFragment2.this));    // 注册位置接口
            registerHandler(HandlerList.CLOSE_WINDOW, new CloseHandler(OpenAppWebFragment2.this));  // 注册关闭页面接口
            registerHandler(HandlerList.SHOW_OPTION_MENU, new ShowMenuHandler(OpenAppWebFragment2.this));   // 注册显示菜单接口
            registerHandler(HandlerList.HIDE_OPTION_MENU, new HideMenuHandler(OpenAppWebFragment2.this));   // 注册隐藏菜单接口
            registerHandler(HandlerList.GET_DATE_TIME, mGetDateTimeHandler);// 注册获取日期时间接口
            registerHandler(HandlerList.CHOOSE_CHECK_BOX_OR_RADIO, mChooseCheckBoxOrRadioHandler);// 注册多选或者单选
            registerHandler(HandlerList.CHOOSE_SELECT, mChooseSelectHandler);// 注册单选
            registerHandler(HandlerList.SCAN, mScanHandler);// 注册扫描
            registerHandler(HandlerList.START_RECORD, mRecordHandler);// 注册录音
            registerHandler(HandlerList.CHOOSE_IMAGE, mChooseImageHandler);// 注册选择图片
            registerHandler(HandlerList.CHOOSE_FILE, mChooseFileHandler);// 注册选择文件
            registerHandler(HandlerList.GET_NETWORKTYPE, new GetNerworkTypeHandler(OpenAppWebFragment2.this));   // 注册获取网络状态
            registerHandler(HandlerList.GET_OPENID, mGetOpenIdHandler);   // 注册获取openId
            registerHandler(HandlerList.OPEN_LOCATION ,new OpenLocationHandler(OpenAppWebFragment2.this));
            registerHandler(HandlerList.FILE_PREVIEW ,new FilePreviewHandler(OpenAppWebFragment2.this));
            registerHandler(HandlerList.SHOW_LOADING ,new LoadingShowHandler(OpenAppWebFragment2.this));
            registerHandler(HandlerList.HIDE_LOADING ,new LoadingHideHandler(OpenAppWebFragment2.this));
        }

        // 截获页面加载事件
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The listener is only notified; the return value always comes from the superclass, so
            // a listener cannot stop a navigation.
            if (onClickUrlLoadingListener != null) {
                onClickUrlLoadingListener.onLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.e("onPageFinished:" + url);
            // doJs runs before the listener and super, so the page gets the openId as soon as it
            // has finished loading.
            mPageLoaded = true;
            doJs();
            if (onClickUrlLoadingListener != null) {
                onClickUrlLoadingListener.onLoadFinished(view, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so a page with an invalid certificate is not
            // shown at all.
            handler.cancel();// 证书无效时不加载
        }
    }

    /**
     * Set by the host through setOnClickUrlLoadingListener; onLoading fires before each
     * intercepted navigation and onLoadFinished after each finished page.
     */
    public interface OnClickUrlLoadingListener {
        public void onLoading(WebView webView, String url);

        public void onLoadFinished(WebView webView, String url);
    }

    public interface OnReceivedTitleListener {
        public void onReceivedTitle(WebView webView, String title);
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive. Message 100
     * is a one-second tick that adds 1000 to outTimeCount and reschedules until the count reaches
     * outTime; then message 101 hides the dialog. With outTime 30000, ticks run at 0 to 29 s, and
     * the tick at 29 s brings the count to 30000, so the dialog hides about 29 s after it was
     * shown. With outTime 2500, it hides at the 2 s tick.
     */
    static class MyHandler extends Handler {

        WeakReference<BaseActionBarActivity> mActivityReference;
        private int outTime;
        private int outTimeCount = 0;

        public MyHandler(BaseActionBarActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        /**
         * Resets the counter, so it must be called before the ticks are restarted or an old count
         * would shorten the new timeout.
         */
        public void setOutTime(int outTime) {
            this.outTime = outTime;
            outTimeCount = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null once the activity is collected, in which case message 101 does nothing.
            BaseActionBarActivity activity = mActivityReference.get();
            switch (msg.what) {
                case 100:
                    outTimeCount += 1000;
                    if (outTimeCount < outTime) {
                        sendEmptyMessageDelayed(100, 1000);
                    } else {
                        removeMessages(100);
                        sendEmptyMessage(101);
                    }
                    break;

                case 101:
                    if (activity != null) {
                        activity.hideLoadingDialog();
                    }
                    break;
            }
        }
    }

    /**
     * 上层 点击了扫一扫
     *
     * @param handleByMust 后续操作是否 有JS处理 还是直接处理
     */
    public void openScan(boolean handleByMust) {
        // handleByMust travels to the scan activity and is read back from its result to decide who
        // handles the code.
        Intent it = new Intent(mContext, QrCaptureActivity.class);
        it.putExtra("handleByMust", handleByMust);
        startActivityForResult(it, CODE_SCAN);
    }

    /**
     * Routes every result by request code. Scan results go to the page or are opened here. Image
     * results are uploaded and answered through mChooseImageHandler. File-chooser results go to
     * the stored WebView callback. Selection results go to mChooseCheckBoxOrRadioHandler. The four
     * action-menu codes upload files and answer mChooseFileHandler. In each branch except the
     * checkbox one, a cancelled or empty result gives an error callback to the pending handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 扫描返回结果 */
        if (requestCode == CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the result intent is read directly, so the scan activity must
                // return one.
                String code = data.getStringExtra("data");
                // Defaults to true when the extra is missing, which sends the raw code to the
                // page.
                boolean handleByMust = data.getBooleanExtra("handleByMust", true);
                if (!TextUtils.isEmpty(code)) {
                    if (handleByMust) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("result", code);
                        mScanHandler.callbackWithParams(map);
                    } else {
                        // 如果是本应用页面的链接
                        String authority = Uri.parse(code).getAuthority();
                        // Only codes that start with "http" (so "https" too) and whose host equals
                        // initUrl's host are loaded here. For example, with an initial page on
                        // host h1, a code on host h1 opens in this WebView, while a code on host
                        // h2 or plain text goes to QrCodeUtils.
                        if (code.startsWith("http") && authority != null && authority.equals(Uri.parse(initUrl).getAuthority())) {
                            mWebView.loadUrl(code); // 加载二维码中的链接
                        } else {
                            // 其他链接和文本按扫一扫处理，不进本页的 WebView
                            QrCodeUtils.disposeCode(mContext, code);
                        }
                    }
                } else {
                    mScanHandler.callbackError();
                }
            } else {
                mScanHandler.callbackError();
            }
        } else if (requestCode == CODE_CHOOSE_IMG || requestCode == 61443 || requestCode == REQ_WATERMARK_CAMERA) {
            /** 选择图片返回结果 */
            if (resultCode == Activity.RESULT_OK) {
                // Covers CODE_CHOOSE_IMG, 61443 and REQ_WATERMARK_CAMERA. A picker result gives a
                // "selectList" of paths, while a result flagged isFromCamera, or any
                // watermark-camera result, gives one "imgPath". The paths are uploaded with the
                // user id and type 1, and the uploaded names are sent as a JSON array under
                // "urls".
                if (data != null) {
                    ArrayList<String> picUrls = null;
                    boolean isFromCamera = data.getBooleanExtra("isFromCamera", false);
                    if (!isFromCamera && requestCode != REQ_WATERMARK_CAMERA) {
                        picUrls = data.getStringArrayListExtra("selectList");
                    } else {
                        String fileUrl = data.getStringExtra("imgPath");
                        if (!TextUtils.isEmpty(fileUrl)) {
                            picUrls = new ArrayList<>();
                            picUrls.add(fileUrl);
                        }
                    }
                    if (picUrls != null && picUrls.size() > 0) {
                        HttpManager.doSubmitImage(mContext, mUserId, 1, picUrls, new OnUploadMediaListener() {
                            // Only the list variant answers the page; this single-file variant
                            // does nothing.
                            @Override
                            public void onSuccess(String file, String url) {
                            }

                            @Override
                            public void onSuccess(ArrayList<String> files) {
                                if (files != null) {
                                    JSONArray array = new JSONArray();
                                    for (String s : files) {
                                        array.put(s);
                                    }
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("urls", array);
                                    mChooseImageHandler.callbackWithParams(map);
                                } else {
                                    mChooseImageHandler.callbackError();
                                }
                            }
                        });
                    } else {
                        mChooseImageHandler.callbackError();
                    }
                } else {
                    mChooseImageHandler.callbackError();
                }
            } else {
                mChooseImageHandler.callbackError();
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no pending callback there is nothing to answer, for example when a result comes
            // back after the callback was already used.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // Null means cancelled (non-OK result or no intent), and passing null lets the WebView
            // close its chooser request.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared so the next chooser request starts with a fresh callback.
                mUploadMessage = null;
            }
        } else if (requestCode == CODE_CHOOSE_CHECK_BOX_OR_RADIO) {
            // An OK result whose "result" extra is empty sends neither a success nor an error
            // callback.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("data", result);
                    mChooseCheckBoxOrRadioHandler.callbackWithParams(map);
                }
            } else {
                mChooseCheckBoxOrRadioHandler.callbackError();
            }
        } else if (requestCode == REQ_FILE_CAMERA || requestCode == REQ_CAPTURE_VIDEO || requestCode == REQ_FILE_IMAGE || requestCode == REQ_SELECT_FILES) {
            // Names are only filled for REQ_SELECT_FILES; the other codes pass an empty list.
            // Camera and video read "path", the image picker reads "selectList", and the file
            // picker fills names and paths in the same order, so index i of each list describes
            // the same file.
            final ArrayList<String> fileNames = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> fileList = new ArrayList<>();
                if (requestCode == REQ_FILE_CAMERA) {
                    String fileUrl = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(fileUrl)) {
                        fileList.add(fileUrl);
                    }
                } else if (requestCode == REQ_FILE_IMAGE) {
                    ArrayList<String> picUrls = data.getStringArrayListExtra("selectList");
                    if (picUrls != null) {
                        fileList.addAll(picUrls);
                    }
                } else if (requestCode == REQ_CAPTURE_VIDEO) {
                    String fileUrl = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(fileUrl)) {
                        fileList.add(fileUrl);
                    }
                } else if (requestCode == REQ_SELECT_FILES) {
                    ArrayList<MyFileModel> fileModes = data.getParcelableArrayListExtra("fileModes");
                    if (fileModes != null) {
                        for (MyFileModel mfm : fileModes) {
                            fileNames.add(FileUtils.getFileShowName(mfm.getName()));
                            fileList.add(mfm.getFilePath());
                        }
                    }
                }
                // An empty list, for example when the camera returned no path, is answered with an
                // error instead of an upload.
                if (fileList != null && fileList.size() > 0) {
                    // File uploads are keyed by mAppId rather than the user id, and the returned
                    // JSON array is sent to the page under "data".
                    HttpManager.doSubmitFile(mContext, mAppId, fileList, fileNames, new OnUploadFileListener() {
                        @Override
                        public void onSuccess(JSONArray array) {
                            if (array != null) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("data", array);
                                mChooseFileHandler.callbackWithParams(map);
                            } else {
                                mChooseFileHandler.callbackError();
                            }
                        }
                    });

                } else {
                    mChooseFileHandler.callbackError();
                }
            } else {
                mChooseFileHandler.callbackError();
            }
        }

    }

    /**
     * Builds the URI array for the API 21+ callback. For a multiple selection it copies every
     * ClipData item, but a non-null data string then replaces that array with a single URI. For
     * example, two clip items and no data string give two URIs, while a data string gives one. A
     * non-OK result or missing intent passes null, and the callback is always cleared afterwards.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * 调用 网页选择图片。
     *
     * @param maxNum 最大选择数
     */
    public void chooseImage(int maxNum) {
        // The result comes back under CODE_CHOOSE_IMG and is read from "selectList" unless it is
        // flagged as coming from the camera.
        Intent intents = ConstantParams.getChooseImageIntent(mContext, 0, null, maxNum);
        startActivityForResult(intents, CODE_CHOOSE_IMG);
    }

    /**
     * 进入拍照
     */
    public void gotoTakePhotoJsActivity(int watermark) {
        // The result comes back under REQ_WATERMARK_CAMERA, whose branch reads a single "imgPath".
        Intent intent = new Intent(mContext, TakePhotoJsActivity.class);
        intent.putExtra("watermark", watermark);
        startActivityForResult(intent, REQ_WATERMARK_CAMERA);
    }

    /**
     * 显示大图
     *
     * @param url 大图url
     */
    public void gotoImagePreviewActivity(String url) {
        // Opens the full image with a thumbnail URL made from it and a 50dp width and height taken
        // from the dimension resources.
        Intent intent = ConstantParams.getBigImageIntent(mContext,
                url, ImageUtils.thumUrl(url), getResources().getDimensionPixelOffset(R.dimen.dp50), getResources().getDimensionPixelOffset(R.dimen.dp50));
        startActivity(intent);
    }

    /**
     * 进入文件预览界面
     */
    public void gotoFilePreviewActivity(CollectModel model) {
        Intent fileIntent = new Intent(mContext,
                CollectFilePreviewActivity.class);
        // The "from" marker tells the preview screen that the model is a collect item.
        fileIntent.putExtra("collect", model);
        fileIntent.putExtra("from", FindConstant.FROM_COLLECT);
        startActivity(fileIntent);
    }

    /**
     * 进入视频播放界面
     */
    public void gotoVideoPreviewActivity(String url) {
        Intent intent = new Intent(mContext, VideoPreviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 显示多选单选
     *
     * @param list       数据源
     * @param selectList 选中项
     * @param max        最大选择数
     * @param min        最小选择数
     */
    public void chooseCheckBoxOrRadio(String type, ArrayList<OpenAppSelectModel> list, ArrayList<OpenAppSelectModel> selectList, int max, int min) {
        // Only the exact type "checkbox" passes max and min; any other value is treated as a
        // single choice with max 1 and no min. A null type throws on equals.
        Intent intent = new Intent(mContext, OpenSelectActivity.class);
        if (type.equals("checkbox")) {
            intent.putExtra("max", max);
            intent.putExtra("min", min);
        } else {
            intent.putExtra("max", 1); // 如果是 单选的话，就限定 最大为1
        }
        intent.putParcelableArrayListExtra("datas", list);
        intent.putParcelableArrayListExtra("selectList", selectList);
        startActivityForResult(intent, CODE_CHOOSE_CHECK_BOX_OR_RADIO);
    }


    /**
     * 显示单选对话框
     */
    public void chooseSelect(final ArrayList<OpenAppSelectModel> list) {
        // A null list returns without opening a dialog or answering the page. The dialog lists the
        // item names, and the clicked index maps back to the same position in the list. For
        // example, tapping the second name sends a one-element JSON array holding the second
        // model's toJson, as a string under "data".
        if (list != null) {
            String[] items = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                OpenAppSelectModel o = list.get(i);
                items[i] = o.getName();
            }
            DialogUtils.createListDialog(mContext, 0, "单选", items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (list.get(which) != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(list.get(which).toJson());
                        map.put("data", jsonArray.toString());
                        mChooseSelectHandler.callbackWithParams(map);
                    } else {
                        mChooseSelectHandler.callbackError();
                    }
                }
            }).show();
        }
    }

    public void startRecord() {
        // The upload and callback happen later in mOnActionRecorderListener.onFinish.
        mRecordActionView.startActionMode();
    }

    /**
     * 选择其他发送方式
     */
    public SendMorePopView actionPopView = null;

    /**
     * The popup is built once and reused. The ids given to the grid items (0 image, 12 camera, 1
     * video, 9 file) must match the ids checked in the click listener. It is only shown when not
     * already showing, anchored to mRoot.
     */
    public void showActionPopView() {
        if (actionPopView == null) {
            actionPopView = new SendMorePopView(mContext, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1) {

                @Override
                public List<SendMorePopView.SendGridModel> initGridDatas() {
                    List<SendMorePopView.SendGridModel> list = new ArrayList<SendMorePopView.SendGridModel>();
                    list.add(new SendMorePopView.SendGridModel(0, R.drawable.chat_image_selector, R.string.chat_send_more_image));
                    list.add(new SendMorePopView.SendGridModel(12, R.drawable.chat_camera_selector, R.string.chat_send_more_camera));
                    list.add(new SendMorePopView.SendGridModel(1, R.drawable.chat_video_selector, R.string.chat_send_more_video));
                    list.add(new SendMorePopView.SendGridModel(9, R.drawable.chat_file_selector, R.string.chat_send_more_file));
                    return list;
                }

            };

            actionPopView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.frame_bg));
            actionPopView.setOnSendMoreItemClickListener(new SendMorePopView.OnSendMoreItemClickListener() {

                @Override
                public void onClick(int index) {
                    // A fast repeated tap is ignored entirely, including the dismiss.
                    if (!Utils.isFastDoubleClick()) {
                        if (index == 0) {
                            // Limits the image picker to 9 images; the result returns under
                            // REQ_FILE_IMAGE.
                            doSendImage(9);

                        } else if (index == 1) {
                            doSendVideo();
                        } else if (index == 9) {
                            doSendFile();
                        } else if (index == 12) {
                            doCamera();
                        }
                        actionPopView.dismiss();
                    }
                }
            });
            actionPopView.setOutsideTouchable(true);
        }

        if (!actionPopView.isShowing()) {
            actionPopView.showAtLocation(mRoot);
        }
    }

    /**
     * 发送小视频
     */
    private void doSendVideo() {
        Intent intent = new Intent(mContext,
                VideoCaptureActivity.class);
        // Its result is read from the "path" extra in the file-upload branch.
        startActivityForResult(intent, REQ_CAPTURE_VIDEO);

    }

    /**
     * 发送图片
     */
    private void doSendImage(int maxNum) {
        Intent intents = ConstantParams.getChooseImageIntent(mContext, 0, null, maxNum);
        startActivityForResult(intents, REQ_FILE_IMAGE);
    }

    /**
     * 浏览本地文件
     */
    private void doSendFile() {
        Intent intent = new Intent(mContext, FileSelectActivity.class);
        intent.putExtra("action", "selectFilesNoPic");
        // The result comes back as a MyFileModel list under "fileModes", which provides both
        // display names and paths.
        startActivityForResult(intent, REQ_SELECT_FILES);
    }

    /**
     * 调用相机
     */
    protected void doCamera() {
        Intent intent = new Intent(mContext, TakePhotoOnlyActivity.class);
        // Its result is read from the "path" extra in the file-upload branch.
        startActivityForResult(intent, REQ_FILE_CAMERA);
    }

    /**
     * 显示加载对话框
     *
     * @param dialogMessage
     */
    public void showLoadingDialog(String dialogMessage, int outTime) {
        // Does nothing while the host is finishing. The order matters: setOutTime resets the
        // counter, and removeCallbacksAndMessages drops ticks from an earlier call, so two timers
        // never count at once. The first tick is then sent immediately.
        if (mContext != null && !mContext.isFinishing()) {
            mContext.showLoadingDialog(dialogMessage, false);
            if (outTime <= 0) {
                myHandler.setOutTime(DEFAULT_OUT_TIME);
            } else {
                myHandler.setOutTime(outTime);
            }
            myHandler.removeCallbacksAndMessages(null);
            myHandler.sendEmptyMessage(100);
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoadingDialog() {
        if (mContext != null) {
            // Does not stop the timer, so a queued tick can later call hideLoadingDialog again
            // when the timeout is reached.
            mContext.hideLoadingDialog();
        }
    }

    /**
     * 该 fragment 的 依托 activity 必须要实现的接口
     */
    public interface OpenAppInterface {
        /**
         * showOptionMenu and hideOptionMenu are called from the methods of the same names, which
         * the menu handlers reach.
         */
        void showOptionMenu();

        void hideOptionMenu();

        void doMenu();
    }

    /**
     * 关闭本页面
     */
    public void closeWindow() {
        // Finishes the whole host activity, not just this fragment.
        mContext.finish();
    }

}
