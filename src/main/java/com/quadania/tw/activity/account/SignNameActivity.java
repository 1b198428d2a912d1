/*
 * Lets the user edit their personal signature. The screen starts with the text from the
 * "sign_name" extra, and a counter shows the current length out of 50. The done menu action
 * submits the trimmed text. If that text equals the sign already in the login model, only a
 * success toast is shown. Otherwise the text is posted to the update-sign endpoint. On an accepted
 * reply, the login model is updated and saved as JSON, a broadcast is sent, and the activity
 * finishes with the new text as its result.
 */
package com.quadania.tw.activity.account;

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

import com.google.gson.Gson;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignNameActivity extends BaseActionBarActivity {
	private EditText mContent;
	private TextView tvShowNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_name);
		setTitle(R.string.my_sign);
		initView();
	}
		
	private void initView(){
		mContent = (EditText)findViewById(R.id.sign_name);
		tvShowNum = (TextView) findViewById(R.id.tvShowNum);
		// The counter is set before the extra is read, so a missing or empty extra still shows
		// "0/50".
		tvShowNum.setText("0/50");
		String signName = getIntent().getStringExtra("sign_name");
		if(!TextUtils.isEmpty(signName)){
			mContent.setText(signName);
			// Puts the cursor after the prefilled text rather than at its start.
			mContent.setSelection(signName.length());
			tvShowNum.setText(signName.length()+"/50");
		}
		mContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts the raw, untrimmed text, so "hi " shows 3/50 even though only "hi" would
				// be submitted.
				tvShowNum.setText(s.length()+"/50");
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
		boolean result = false;
		switch(item.getItemId()){
		case R.id.action_done:
			// Trimming happens before the comparison, so adding only spaces to the saved sign
			// counts as unchanged and sends no request.
			String updateStr = mContent.getText().toString().trim();
			if(updateStr.equals(mLoginModel.getSign())){
				Toast.makeText(mContext, mContext.getString(R.string.op_ok), Toast.LENGTH_SHORT).show();
			}else{
				doHttpAlterUserInfo(updateStr);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void doHttpAlterUserInfo(final String signStr){
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("sign", signStr);
		// When checkHttp fails, nothing is posted and the screen stays open.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/user/update-sign.json");
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if(payload != null){											
						//修改本地
						mLoginModel.setSign(signStr);						
						Gson gson = new Gson();
						SharedHelper.setLoginInfo(mContext, gson.toJson(mLoginModel).toString());
						sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));
						Intent intent = new Intent();
						// The result uses the key "signName", which differs from the incoming
						// "sign_name" extra.
						intent.putExtra("signName", signStr);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}
}
