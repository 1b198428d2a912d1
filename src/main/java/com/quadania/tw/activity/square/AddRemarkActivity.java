/*
 * Adds or edits the remark of the square entry named by the squareId extra, showing a live
 * character count out of 20 and posting the text when the done item is tapped. On success it
 * returns the sent remark together with the sortNumber it was given, so the caller can update that
 * entry, and then finishes. isSending is set in onStart and cleared in onFinish or onFailure.
 * While it is set, a second submit is refused.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加备注
 */
public class AddRemarkActivity extends BaseActionBarActivity {
	private EditText etContent;
	private TextView tvShowNum;
	private String squareId = "";
	private String remark;
	private int sortNumber;
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remark);
		Intent intent = getIntent();
		squareId = intent.getStringExtra("squareId");
		// -1 when the caller gives no sortNumber; the value is only sent back in the result.
		sortNumber = intent.getIntExtra("sortNumber", -1);
		remark = intent.getStringExtra("remark");
		findViewById();
	}

	/**
	 * 实例化布局
	 */
	private void findViewById() {
		etContent = (EditText) findViewById(R.id.etContent);
		tvShowNum = (TextView) findViewById(R.id.tvShowNum);
		
		// A null or empty remark means add mode; otherwise the screen opens in edit mode with the
		// old text filled in.
		if(TextUtils.isEmpty(remark)){
			getSupportActionBar().setTitle(R.string.add_remark);
			tvShowNum.setText("0/20");
		} else {
			getSupportActionBar().setTitle(R.string.edit_remark);
			etContent.setText(remark);
			tvShowNum.setText(remark.length()+"/20");
			// Puts the cursor after the old text so typing continues at the end.
			etContent.setSelection(remark.length());
		}
		etContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts the characters of the current text, so a 5-character remark shows "5/20";
				// nothing here limits the length.
				tvShowNum.setText(s.length()+"/20");
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public void onPause() {
		// The keyboard is closed whenever the screen loses focus.
		InputMethodUtils.closeInputMethod(this);
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			InputMethodUtils.closeInputMethod(this);
			// An empty remark is refused with a message, and while isSending is set a tap does
			// nothing.
			if (StringUtils.isEmptyAndNull(etContent.getText().toString())) {
				Toast.makeText(this, "备注内容不能为空", Toast.LENGTH_LONG).show();
			} else if (!(isSending)) {
				doSubmit();
			}
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;

	}
	
	private void doSubmit() {
		XHttpParams params = new XHttpParamsWithToken(this);
		params.put("id", squareId);
		params.put("userId", mLoginModel.getId());
		params.put("remark", etContent.getText());
		String url = URLList.getFullUrl("/rest/square/update-activity-remark.json");
		XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

			@Override
			public void onStart() {
				super.onStart();
				isSending = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject response = XHttpHelper.checkError(AddRemarkActivity.this.mContext, responseBody);
				if (response != null) {
					Toast.makeText(AddRemarkActivity.this, "发布成功", Toast.LENGTH_LONG).show();
					Intent intent = getIntent();
					// Returns the text still in the field, which matches what was just posted.
					intent.putExtra("remark", etContent.getText().toString());
					intent.putExtra("sortNumber", sortNumber);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				isSending = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
				super.onFailure(statusCode, header, responseBody, throwable);
				// Also cleared on failure, so the user can tap done again.
				isSending = false;
			}
			
		});
	}

}
