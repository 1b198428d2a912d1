package com.quadania.tw.activity.company;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.company.attestation.AttestInputInfoActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;

import org.apache.http.Header;

/**
 * 公司资料：修改全称、简称，进入组织结构管理与公司认证
 */
public class ComDetailEditActivity extends BaseActionBarActivity implements View.OnClickListener {
	private CompanyInfoModel mCompany;
	private TextView mName;
	private TextView mAbbreviation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_detail_edit);
		setTitle(R.string.com_detail);
		mCompany = getIntent().getParcelableExtra("company");
		if (mCompany == null) {
			finish();
			return;
		}
		mName = (TextView) findViewById(R.id.tv_name);
		mAbbreviation = (TextView) findViewById(R.id.tv_abbreviation);
		findViewById(R.id.btn_name).setOnClickListener(this);
		findViewById(R.id.btn_abbreviation).setOnClickListener(this);
		findViewById(R.id.btn_org).setOnClickListener(this);
		View attest = findViewById(R.id.btn_attest);
		attest.setOnClickListener(this);
		boolean manager = mCompany.getManageFlag() == 1;
		findViewById(R.id.btn_name).setEnabled(manager);
		findViewById(R.id.btn_abbreviation).setEnabled(manager);
		attest.setVisibility(manager ? View.VISIBLE : View.GONE);
		showData();
	}

	private void showData() {
		mName.setText(mCompany.getCompanyName());
		mAbbreviation.setText(mCompany.getAbbreviationName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_name:
			showEditDialog(true);
			break;
		case R.id.btn_abbreviation:
			showEditDialog(false);
			break;
		case R.id.btn_org: {
			Intent intent = new Intent(mContext, mCompany.getManageFlag() == 1 ? ComOrgListActivity.class
					: ComMyOrgListActivity.class);
			intent.putExtra("company", mCompany);
			startActivity(intent);
			break;
		}
		case R.id.btn_attest:
			new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.attest_input_info_title_enter),
					getString(R.string.attest_input_info_title_gover), getString(R.string.attest_input_info_title_other)},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, AttestInputInfoActivity.class);
							intent.putExtra("type", which + 1);
							intent.putExtra("company", mCompany);
							startActivity(intent);
						}
					}).show();
			break;
		}
	}

	private void showEditDialog(final boolean fullName) {
		final EditText editText = new EditText(this);
		editText.setText(fullName ? mCompany.getCompanyName() : mCompany.getAbbreviationName());
		new AlertDialog.Builder(this)
				.setTitle(fullName ? R.string.com_name : R.string.com_abbreviation)
				.setView(editText)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = editText.getText().toString().trim();
						if (TextUtils.isEmpty(value)) {
							Toast.makeText(mContext, R.string.com_name_empty, Toast.LENGTH_SHORT).show();
						} else {
							doHttpUpdate(fullName, value);
						}
					}
				}).show();
	}

	private void doHttpUpdate(final boolean fullName, final String value) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("companyUuid", mCompany.getCompanyUuid());
		String url;
		if (fullName) {
			params.put("companyName", value);
			url = URLList.getFullUrl("/rest/company/update-company-name.json");
		} else {
			params.put("abbreviationName", value);
			url = URLList.getFullUrl("/rest/registercompany/update-abbreviationname.json");
		}
		XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				if (XHttpHelper.checkError(mContext, responseBody) != null) {
					if (fullName) {
						mCompany.setCompanyName(value);
					} else {
						mCompany.setAbbreviationName(value);
					}
					SharedHelper.updateCompanyInfo(mContext, mCompany);
					showData();
					Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_UPDATE);
					intent.putExtra("uuid", mCompany.getCompanyUuid());
					sendBroadcast(intent);
				}
			}
		});
	}
}
