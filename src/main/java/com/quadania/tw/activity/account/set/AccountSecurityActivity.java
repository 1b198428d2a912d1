/*
 * Shows the account-security menu and sends each row to the screen that changes the password,
 * email, phone or security answer. When the screen opens, rows are hidden or shown from the
 * company records in SharedHelper. The email, phone and security-answer rows each store their
 * choice (1, 2, 3) in the static FindConstant.THE_SPECIAL_WAY. They also pass it as the "from"
 * extra, and later screens read that static value to pick the verification channel.
 */
package com.quadania.tw.activity.account.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quadania.tw.R;
import com.quadania.tw.activity.account.ChangePasswordActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.utils.FindConstant;

import java.util.Iterator;
import java.util.List;

public class AccountSecurityActivity extends BaseActionBarActivity implements View.OnClickListener {
	private LinearLayout change_password;
	private LinearLayout change_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_layout);
		getSupportActionBar().setTitle(R.string.account_security);
		
		// initView must run first, because initData changes the visibility of the rows that
		// initView looks up.
		initView();
		initData();
		
	}
	
	private void initView() {
		change_password = (LinearLayout) findViewById(R.id.change_password);
		change_email = (LinearLayout) findViewById(R.id.change_email);
		change_password.setOnClickListener(this);
		change_email.setOnClickListener(this);
		findViewById(R.id.change_phone).setOnClickListener(this);
		findViewById(R.id.change_security_anwser).setOnClickListener(this);
	}
	
	private CompanyInfoModel companyInfoModel;
	/**
	 * Takes the first company flagged as default (isDefault == 1). With no list, an empty list or
	 * no default company, the id stays empty and matches nothing below.
	 */
	private void initData() {
		String defaultCompanyId = "";
		List<CompanyInfoModel> list = SharedHelper.getCompanyInfo(mContext);
		if (list != null && list.size() > 0) {
			for (CompanyInfoModel companyInfo : list) {
				if (companyInfo.getIsDefault() == 1) {
					defaultCompanyId = companyInfo.getCompanyUuid();
					break;
				}
			}
		}
		// For this one fixed company id, the password and email rows are hidden.
		if ("a0c217d49b8a40418dd5c5cf1325c710".equals(defaultCompanyId)) {
			change_password.setVisibility(View.GONE);
			change_email.setVisibility(View.GONE);
		}
		// This runs after the id check, so whenever a default company exists its emailCanUpdate
		// flag decides the email row. For example, "1" shows the email row again even for the
		// fixed id.
		CompanyInfoModel companyInfoModel = SharedHelper.getDefaultCompany(this);
		if (companyInfoModel != null) {
			if ("1".equals(companyInfoModel.getEmailCanUpdate())) {
				change_email.setVisibility(View.VISIBLE);
			} else {
				change_email.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
		case R.id.change_password:
			intent = new Intent(mContext, ChangePasswordActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.change_email:
			//修改邮箱
			FindConstant.THE_SPECIAL_WAY = 1;
			CompanyInfoModel companyInfoModel = SharedHelper.getDefaultCompany(this);
			// The verification screen opens only when emailCanUpdate is "1" or no default company
			// is stored. With any other flag, the tap does nothing except set THE_SPECIAL_WAY.
			if (companyInfoModel != null && companyInfoModel.getEmailCanUpdate() != null && "1".equals(companyInfoModel.getEmailCanUpdate())) {
				intent = new Intent();
				intent.setClass(this, SecurityCheckCommonActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
			} else {
				if (companyInfoModel == null) {
					intent = new Intent();
					intent.setClass(this, SecurityCheckCommonActivity.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				}
			}
			break;
		case R.id.change_phone:
			//修改手机
			FindConstant.THE_SPECIAL_WAY = 2;
			intent = new Intent();
			intent.setClass(this, SecurityCheckCommonActivity.class);
			intent.putExtra("from", 2);
			startActivity(intent);
			break;
		case R.id.change_security_anwser:
			//修改安全问题
			FindConstant.THE_SPECIAL_WAY = 3;
			intent = new Intent();
			intent.setClass(this, SecurityCheckCommonActivity.class);
			intent.putExtra("from", 3);
			startActivity(intent);
			break;
		}
	}

}
