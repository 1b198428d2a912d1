/*
 * Feedback form. A counter tracks the content length against 500, and the done menu item submits.
 * doSubmit rejects empty or over-long trimmed content with a toast; otherwise, if checkHttp
 * passes, it posts the content, contact, system id and version code, together with the token
 * parameters, to the feedback endpoint. A response that checkError accepts shows a success toast
 * and closes the screen.
 */
package com.quadania.tw.activity;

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
import com.quadania.tw.utils.AppUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈：内容不能为空，最多 500 字
 */
public class FeedBackActivity extends BaseActionBarActivity {
	private static final String URL_FEEDBACK = "/rest/user/feedback.json";
	/**
	 * Used by both the counter and the submit check, so changing it changes both.
	 */
	private static final int MAX_LENGTH = 500;

	private EditText mContent;
	private EditText mContact;
	private TextView mShowNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.activity_mine_settings_feedback);
		mContent = (EditText) findViewById(R.id.et_content);
		mContact = (EditText) findViewById(R.id.et_contact);
		mShowNum = (TextView) findViewById(R.id.tvShowNum);
		mShowNum.setText("0/" + MAX_LENGTH);
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts untrimmed characters, while doSubmit checks the trimmed text. So 502
				// characters including 3 leading spaces show 502/500, yet still pass the check.
				mShowNum.setText(s.length() + "/" + MAX_LENGTH);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			doSubmit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doSubmit() {
		String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(mContext, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.length() > MAX_LENGTH) {
			Toast.makeText(mContext, R.string.feedback_too_long, Toast.LENGTH_SHORT).show();
			return;
		}
		// When checkHttp returns false, nothing is sent and the form stays open with its text.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("content", content);
			params.put("contact", mContact.getText().toString().trim());
			params.put("system", AppUtils.getAppSystemID(mContext));
			params.put("code", AppUtils.getVersionCode(mContext));
			XHttpClient.post(URLList.getFullUrl(URL_FEEDBACK), params,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// checkError gives null for a response it rejects. Only a non-null payload
					// counts as success; otherwise the screen stays open.
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.feedback_ok, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}
	}
}
