package com.quadania.tw.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.quadania.tw.model.OrgMemberModel;

import org.apache.http.Header;

/**
 * 部门成员管理："model" 为成员，"orgNode" 为部门；可设为部门管理员，或移出该部门
 */
public class ComOrgMemberManageActivity extends BaseActionBarActivity implements View.OnClickListener {
	private OrgMemberModel mMember;
	private OrgGroupNode mOrgNode;
	private String mCompanyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org_member_manage);
		setTitle(R.string.org_member_manage);
		mMember = getIntent().getParcelableExtra("model");
		mOrgNode = getIntent().getParcelableExtra("orgNode");
		mCompanyId = getIntent().getStringExtra("companyId");
		((TextView) findViewById(R.id.tv_name)).setText(mMember == null ? "" : mMember.getName());
		((TextView) findViewById(R.id.tv_org)).setText(mOrgNode == null ? "" : mOrgNode.getName());
		findViewById(R.id.btn_admin).setOnClickListener(this);
		findViewById(R.id.btn_remove).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mMember == null || mOrgNode == null || !XHttpHelper.checkHttp(mContext)) {
			return;
		}
		final boolean remove = v.getId() == R.id.btn_remove;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("companyUuid", mCompanyId);
		params.put("orgId", mOrgNode.getId());
		params.put("userId", mMember.getId());
		String url = URLList.getFullUrl(remove ? "/rest/company/remove-member-for-org.json" : "/rest/company/add-org-admin.json");
		XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				if (XHttpHelper.checkError(mContext, responseBody) != null) {
					Intent intent = new Intent(remove ? MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE
							: MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
					intent.putExtra("companyId", mCompanyId);
					sendBroadcast(intent);
					finish();
				}
			}
		});
	}
}
