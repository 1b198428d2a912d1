/*
 * Collects a name and an optional note for an invitation and hands them back to the caller. A name
 * that is blank after trimming is refused with a toast, and the screen stays open.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 邀请注册前填写被邀请人的称呼和附言："defaultName" 为默认称呼。
 * 返回 RESULT_OK，带 "name" 和 "message"。
 */
public class FriendInvitedVerifyActivity extends BaseActionBarActivity {

	private EditText mName, mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_invited_verify);
		getSupportActionBar().setTitle(R.string.friend_invite_title);
		mName = (EditText) findViewById(R.id.name);
		mMessage = (EditText) findViewById(R.id.message);
		String defaultName = getIntent().getStringExtra("defaultName");
		if (!TextUtils.isEmpty(defaultName)) {
			mName.setText(defaultName);
		}
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a name made only of spaces counts as empty.
				String name = mName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(mContext, R.string.friend_invite_name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("name", name);
				// The note may be empty; it is trimmed like the name and returned as is.
				data.putExtra("message", mMessage.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
