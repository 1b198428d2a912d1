package com.quadania.tw.activity.company;

import android.content.Intent;
import android.os.Bundle;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgGroupNode;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * 给部门 "orgNode" 添加成员：先在公司同事里多选（"exist" 中的人不可再选），再提交到该部门
 */
public class ComOrgMemberAddActivity extends BaseActionBarActivity {
	private static final int REQ_SELECT = 1001;

	private String mCompanyId;
	private OrgGroupNode mOrgNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCompanyId = getIntent().getStringExtra("companyId");
		mOrgNode = getIntent().getParcelableExtra("orgNode");
		if (savedInstanceState == null) {
			Intent intent = new Intent(mContext, SearchMemberFromOrgActivity.class);
			intent.putExtra("companyId", mCompanyId);
			intent.putExtra("selectMode", SearchMemberFromOrgActivity.MEMBER_SELECT_MULTI);
			intent.putExtra("title", getString(R.string.org_add_member));
			intent.putExtra("exist", getIntent().getStringExtra("exist"));
			startActivityForResult(intent, REQ_SELECT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<MemberModel> members = data == null ? null : data.<MemberModel>getParcelableArrayListExtra("members");
		if (requestCode != REQ_SELECT || resultCode != RESULT_OK || members == null || members.isEmpty()
				|| !XHttpHelper.checkHttp(mContext)) {
			finish();
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (MemberModel m : members) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(m.getId());
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("companyUuid", mCompanyId);
		params.put("orgId", mOrgNode == null ? "" : mOrgNode.getId());
		params.put("userIds", ids.toString());
		XHttpClient.post(URLList.getFullUrl("/rest/company/add-member-for-org.json"), params,
				new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				if (XHttpHelper.checkError(mContext, responseBody) != null) {
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
					intent.putExtra("companyId", mCompanyId);
					sendBroadcast(intent);
					setResult(RESULT_OK);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				finish();
			}
		});
	}
}
