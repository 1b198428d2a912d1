/*
 * Same about screen with a different title: the superclass onCreate runs first, so this setTitle
 * replaces the one it set.
 */
package com.quadania.tw.activity;

import android.os.Bundle;

import com.quadania.tw.R;

/**
 * 关于我们：与关于页相同的版本与功能介绍，标题不同
 */
public class AboutMustActivity extends AboutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_mine_settings_aboutMust);
	}
}
