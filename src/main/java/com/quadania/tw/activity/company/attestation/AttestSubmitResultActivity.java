package com.quadania.tw.activity.company.attestation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 认证提交结果："passed" 为 true 表示已通过，否则为已提交、等待审核
 */
public class AttestSubmitResultActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attest_submit_result);
		setTitle(R.string.com_attest);
		boolean passed = getIntent().getBooleanExtra("passed", false);
		((TextView) findViewById(R.id.tv_result)).setText(passed ? R.string.attest_passed : R.string.attest_submitted);
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
