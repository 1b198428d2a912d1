/*
 * Collects a verification note and an optional remark and returns both to the caller with
 * RESULT_OK. The caller can hide the remark row, but its trimmed text is still returned.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 验证信息填写页：好友请求或入群申请前填写附言（和好友备注）。
 * 返回 RESULT_OK，结果里带 "message" 和 "remark"；"remarkEnable" 为 false 时不显示备注。
 */
public class FriendVerifyActivity extends BaseActionBarActivity {

	private EditText mMessage;
	private EditText mRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verify);
		getSupportActionBar().setTitle(R.string.friend_verify_title);
		mMessage = (EditText) findViewById(R.id.message);
		mRemark = (EditText) findViewById(R.id.remark);
		// Defaults to true, so a caller has to pass false explicitly to hide the remark.
		boolean remarkEnable = getIntent().getBooleanExtra("remarkEnable", true);
		findViewById(R.id.remark_root).setVisibility(remarkEnable ? View.VISIBLE : View.GONE);
		// Pre-fills the note with the logged-in user's name when a login model is available;
		// otherwise the field keeps its layout content.
		if (mLoginModel != null) {
			mMessage.setText(getString(R.string.friend_verify_default_message, mLoginModel.getName()));
		}
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("message", mMessage.getText().toString().trim());
				data.putExtra("remark", mRemark.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
