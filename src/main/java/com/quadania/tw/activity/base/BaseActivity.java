package com.quadania.tw.activity.base;

/**
 * Base of the logged-in screens on a plain Activity: NoUserBaseActivity's lifecycle bookkeeping,
 * with no action bar or error layouts.
 */
public class BaseActivity extends NoUserBaseActivity {
}
