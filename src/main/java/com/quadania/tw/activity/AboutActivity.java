/*
 * About screen. It shows the installed version name; tapping the update row checks for a newer
 * version, and tapping the introduction row opens the feature introduction screen.
 */
package com.quadania.tw.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.AppUpdateHelper;

/**
 * 关于：显示当前版本，可检查更新、查看功能介绍
 */
public class AboutActivity extends BaseActionBarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.activity_mine_settings_about);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, getVersionName()));
		findViewById(R.id.rel_update).setOnClickListener(this);
		findViewById(R.id.rel_introduction).setOnClickListener(this);
	}

	/**
	 * Protected so that subclasses can reuse it. If the package lookup fails, an empty string is
	 * returned and onCreate still completes, with an empty version in the label.
	 */
	protected String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_update:
			// The callback reports whether a newer version was found. Only the negative case is
			// handled here, with a toast; nothing is done here when one is found.
			AppUpdateHelper.getHttpVersion(mContext, found -> {
				if (!found) {
					Toast.makeText(mContext, R.string.version_no_more_note, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.rel_introduction:
			startActivity(new Intent(mContext, MustFunctionActivity.class));
			break;
		}
	}
}
