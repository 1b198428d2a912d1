package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 群可见范围："mGroupModel" 为群资料，"rangeNames"/"rangeIds" 为当前范围。
 * 可选仅群成员可见，或本公司可见；提交成功后返回 RESULT_OK，带更新后的三项。
 */
public class GroupVisibleActivity extends BaseActionBarActivity {

	private GroupModel mGroupModel;
	private RadioButton mRbPrivate, mRbCompany;
	private String mRangeNames, mRangeIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_visible);
		getSupportActionBar().setTitle(R.string.group_visible_title);
		Intent it = getIntent();
		mGroupModel = it.getParcelableExtra("mGroupModel");
		mRangeNames = it.getStringExtra("rangeNames");
		mRangeIds = it.getStringExtra("rangeIds");
		mRbPrivate = (RadioButton) findViewById(R.id.rb_private);
		mRbCompany = (RadioButton) findViewById(R.id.rb_company);
		if (mGroupModel.getPublicFlag() == 1 && "COMPANY".equals(mGroupModel.getRangeType())) {
			mRbCompany.setChecked(true);
		} else {
			mRbPrivate.setChecked(true);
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
			doSubmit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doSubmit() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		final boolean company = mRbCompany.isChecked();
		final String rangeIds = company ? mLoginModel.getCompanyId() : "";
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		params.put("groupId", mGroupModel.getId());
		params.put("publicFlag", company ? 1 : 0);
		params.put("rangeType", company ? "COMPANY" : "");
		params.put("rangeIds", rangeIds);
		XHttpClient.post(URLList.getFullUrl(URLList.URL_CHAT_GROUP_PUBLICFLAG), params,
				new XHttpHandler(mContext, true, getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody, getString(R.string.op_error));
				if (payload != null) {
					mGroupModel.setPublicFlag(company ? 1 : 0);
					mGroupModel.setRangeType(company ? "COMPANY" : "");
					mRangeIds = rangeIds;
					mRangeNames = company ? mRbCompany.getText().toString() : "";
					Intent data = new Intent();
					data.putExtra("mGroupModel", mGroupModel);
					data.putExtra("rangeNames", mRangeNames);
					data.putExtra("rangeIds", mRangeIds);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}
}
