/*
 * Shows an open app's web page in a fragment under a custom action bar that holds the page title
 * and a close button. onCreate takes the page from an OpenAppModel extra, or else builds one from
 * a message that is passed in or looked up by app id in the message database; in that case it also
 * marks the app's messages read. It then adds the web fragment. The back key and the home button
 * step back through the WebView history before closing the screen. The fragment calls back through
 * OpenAppInterface to show, hide or open the options item, and those calls rely on mMenu, which is
 * set only in onCreateOptionsMenu.
 */
package com.quadania.tw.openapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.model.OpenAppModel;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.LogUtils;

public class OpenAppActivity2 extends BaseActionBarActivity implements OpenAppWebFragment2.OpenAppInterface {

    private Menu mMenu;
    private TextView mTitleTextView;
    private ImageView mCloseImageView;
    private OpenAppModel mOpenAppModel;
    private OpenAppWebFragment2 mWebFragment;
    /**
     * Fallback title from the "title" extra; replaced by each usable page title the fragment
     * reports.
     */
    private String mTitle;
    private SysMessageModel mMessageModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        initActionBar();

        Intent intent = getIntent();
        mOpenAppModel = intent.getParcelableExtra("openAppModel");
        mTitle = intent.getStringExtra("title");
        // Runs before the fragment exists, so the page loads with an emptied cookie store.
        synCookies();

        // The message path is used only when no OpenAppModel came in the intent.
        if (mOpenAppModel == null) {

            mMessageModel = intent.getParcelableExtra("model");
            String id = intent.getStringExtra("id");
            // 不知有无 MessageModel 只知有无 id, 那么根据 id 去查询
            if (mMessageModel == null) {
                // With only an id, the app's last stored message is loaded; the database is opened
                // just around this query.
                if (id != null) {
                    MessageDBHelper db = MessageDBHelper.getInstance();
                    db.openDatabase();
                    mMessageModel = db.getSysDao().getLastMessageByAppId(id);
                    db.closeDatabase();
                }
            }
            if (mMessageModel != null) {
                mOpenAppModel = new OpenAppModel();
                // Mass messages open the news article's source URL; every other type opens the
                // app's home page.
                if (mMessageModel.getType().equals(MessageBase.TYPE_MASS)) {
                    mOpenAppModel.setUrl(mMessageModel.getMassModel().getMassNewsModel().getContentSourceUrl());
                } else {
                    mOpenAppModel.setUrl(mMessageModel.getHomePage());
                }
                mOpenAppModel.setAppId(mMessageModel.getAppId());
            }

            // The message's app id takes precedence over the extra. With no message and an empty
            // or null id, nothing is marked read.
            if (mMessageModel != null || !TextUtils.isEmpty(id)) {
                if (mMessageModel != null) {
                    id = mMessageModel.getAppId();
                }
                readOpenMessage(id);
            }
        }

        // If no model could be built, no fragment is added and only the action bar shows.
        if (mOpenAppModel != null) {
            // Loading text stays until the fragment reports a title.
            updateTitle(getResources().getString(R.string.load_ing));
            initWebFragment();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        View view = View.inflate(mContext, R.layout.view_actionbar_webview, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        actionBar.setCustomView(view, lp);
        // The custom bar's more-actions area stays hidden; only the title and the close icon are
        // used.
        view.findViewById(R.id.more_action_layout).setVisibility(View.GONE);
        mCloseImageView = (ImageView) view.findViewById(R.id.iv_close);
        mTitleTextView = (TextView) view.findViewById(R.id.webView_titie_tv);
        mCloseImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * read message
     */
    private void readOpenMessage(String appId) {
        // Marks the app's messages read in the local database, broadcasts the change with type and
        // id, then passes the id to HttpDataHelper.httpReadOpenApp.
        MessageDBHelper db = MessageDBHelper.getInstance();
        db.openDatabase();
        db.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_OPEN_APP, appId);
        db.closeDatabase();

        Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
        it.putExtra("type", MessageBase.TYPE_OPEN_APP);
        it.putExtra("id", appId);
        mContext.sendBroadcast(it);

        HttpDataHelper.httpReadOpenApp(mContext, true, appId);
    }

    /**
     * An empty argument falls back to mTitle; if both are empty, the current text stays.
     */
    public void updateTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        } else if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
        }
    }

    private void initWebFragment() {
        mWebFragment = new OpenAppWebFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", mOpenAppModel);
        // The fragment is told to keep zoom off.
        bundle.putBoolean("zoom", false);
        mWebFragment.setArguments(bundle);
        mWebFragment.setOnReceivedTitleListener(new OpenAppWebFragment2.OnReceivedTitleListener() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles and titles starting with "[object" (such as "[object Object]") are
                // ignored, so the previous title is shown again.
                if(!title.isEmpty() && title.startsWith("[object") == false){
                    mTitle = title;
                }
                updateTitle(mTitle);
            }
        });

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment goes into the chat_root container of activity_web.
        transaction.add(R.id.chat_root, mWebFragment).commit();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the fragment first so that requests it started reach it.
        mWebFragment.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:

                // The break inside this block leaves the switch and skips finish(), so home only
                // steps back while history exists.
                if(mWebFragment != null) {
                    WebView webView = mWebFragment.getWebView();
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        result = true;
                        break;
                    }
                }
                // Without history, home closes the screen; result stays false.
                finish();

                break;
            case R.id.refresh:

                if(mWebFragment != null) mWebFragment.doRefresh();

                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * 重写开放应用消息界面的返回键, 不进行 finish Activity , 而是WebView中内容的返回
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebFragment != null) {
            WebView webView = mWebFragment.getWebView();
            if (webView!=null){
                if (webView.canGoBack()) {
                    // An open action popup is dismissed before the page goes back.
                    if(mWebFragment != null && mWebFragment.actionPopView != null && mWebFragment.actionPopView.isShowing()){
                        mWebFragment.actionPopView.dismiss();
                    }
                    webView.goBack();
                    return true;
                }
            }
        }

        // Other keys, and back with no history, use the default handling, which for back closes
        // the screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.web_list_menu, menu);

        // Kept for showOptionMenu, hideOptionMenu and doMenu, which need this method to have run
        // first.
        mMenu = menu;

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("onNewIntent");
        // The new intent's id is only logged; the page shown does not change.
        String id = intent.getStringExtra("id");
        if(id != null){
            LogUtils.d("id:"+id);
        }
    }

    @Override
    public void showOptionMenu() {
        MenuItem item = mMenu.findItem(R.id.options);
        item.setVisible(true);
    }

    @Override
    public void hideOptionMenu() {
        MenuItem item = mMenu.findItem(R.id.options);
        item.setVisible(false);
    }

    @Override
    public void doMenu() {
        mMenu.getItem(0);
        MenuItem item = mMenu.findItem(R.id.options);

        // In the same way to expand the action view as if the user selected it
        // from the Android action bar.


        item.expandActionView();
        // Fires the item's action as if the user had tapped it.
        mMenu.performIdentifierAction(item.getItemId(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void synCookies() {
        // createInstance must come before getInstance; removeAllCookie then clears every stored
        // cookie, and sync writes the change out.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();// 移除
        CookieSyncManager.getInstance().sync();
    }

}
