/*
 * Edits a group description and returns the trimmed text with RESULT_OK when the done action is
 * tapped; leaving without done sets no result here.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

/**
 * 编辑群简介："desc" 为原简介，完成时返回 RESULT_OK 和新的 "desc"（由调用页提交）。
 */
public class GroupDescribeActivity extends BaseActionBarActivity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_describe);
		getSupportActionBar().setTitle(R.string.group_desc_title);
		mEdit = (EditText) findViewById(R.id.edit);
		String desc = getIntent().getStringExtra("desc");
		if (!TextUtils.isEmpty(desc)) {
			mEdit.setText(desc);
			// Puts the cursor after the existing text so that typing continues at the end.
			mEdit.setSelection(desc.length());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			Intent data = new Intent();
			// Trimmed; an empty description is returned as an empty string rather than refused.
			data.putExtra("desc", mEdit.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
