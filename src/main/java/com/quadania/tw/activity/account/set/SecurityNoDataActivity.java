/*
 * Shows a notice screen with one underlined text view, tvOtherCheckWay. Tapping it opens
 * SecurityCheckCommonActivity and closes this notice.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

public class SecurityNoDataActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private TextView tvOtherCheckWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_nodata_notice);
		getSupportActionBar().setTitle(getString(R.string.security_check));
		SetApplication.getInstance().addActivity(this);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		tvOtherCheckWay = (TextView) findViewById(R.id.tvOtherCheckWay);
		// Adds underline to the existing paint flags, keeping anti-aliasing.
		tvOtherCheckWay.getPaint().setFlags(tvOtherCheckWay.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initData() {

	}

	private void initAction() {
		tvOtherCheckWay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only tvOtherCheckWay is given this listener, so any other id reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.tvOtherCheckWay:
			startActivity(new Intent(this, SecurityCheckCommonActivity.class));
			// Finishing removes this notice from the back stack, so pressing back on the next
			// screen skips it.
			finish();
			break;

		default:
			break;
		}
	}
}
