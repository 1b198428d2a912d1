package com.quadania.tw.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.OrgGroupNode;

import org.apache.http.Header;

/**
 * 在部门 "orgNode" 下新建成员账号：姓名与手机号或邮箱
 */
public class ComOrgMemberCreateEopActivity extends BaseActionBarActivity {
	private EditText mName;
	private EditText mEop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org_member_create);
		setTitle(R.string.org_new_member);
		mName = (EditText) findViewById(R.id.et_name);
		mEop = (EditText) findViewById(R.id.et_eop);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_done) {
			return super.onOptionsItemSelected(item);
		}
		String name = mName.getText().toString().trim();
		String eop = mEop.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, R.string.name_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(eop)) {
			Toast.makeText(mContext, R.string.eop_empty, Toast.LENGTH_SHORT).show();
		} else if (XHttpHelper.checkHttp(mContext)) {
			final String companyId = getIntent().getStringExtra("companyId");
			OrgGroupNode node = getIntent().getParcelableExtra("orgNode");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("companyUuid", companyId);
			params.put("orgId", node == null ? "" : node.getId());
			params.put("name", name);
			params.put("eop", eop);
			XHttpClient.post(URLList.getFullUrl("/rest/user/app/add.json"), params,
					new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					if (XHttpHelper.checkError(mContext, responseBody) != null) {
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
						intent.putExtra("companyId", companyId);
						sendBroadcast(intent);
						finish();
					}
				}
			});
		}
		return true;
	}
}
