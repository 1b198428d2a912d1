/*
 * Stand-in for Umeng U-Share's WXCallbackActivity, the screen WeChat returns to after a share.
 * With no WeChat SDK there is no answer to read, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
