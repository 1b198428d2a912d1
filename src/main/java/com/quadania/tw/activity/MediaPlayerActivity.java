/*
 * Empty activity that inherits the action-bar base behavior and adds nothing of its own.
 */
package com.quadania.tw.activity;

import com.quadania.tw.activity.base.BaseActionBarActivity;

public class MediaPlayerActivity extends BaseActionBarActivity {

}
