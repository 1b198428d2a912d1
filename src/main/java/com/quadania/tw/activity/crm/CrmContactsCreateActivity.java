package com.quadania.tw.activity.crm;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.quadania.tw.model.crm.CustomerContactModel;
import com.quadania.tw.model.crm.CustomerModel;

import org.apache.http.Header;

/**
 * 新建联系人（"model" 为所属客户）；带 "contact" 时修改该联系人
 */
public class CrmContactsCreateActivity extends BaseActionBarActivity {
	private CustomerModel mCustomer;
	private CustomerContactModel mContact;
	private EditText mName;
	private EditText mMobile;
	private EditText mJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_contacts_create);
		mCustomer = getIntent().getParcelableExtra("model");
		mContact = getIntent().getParcelableExtra("contact");
		mName = (EditText) findViewById(R.id.et_name);
		mMobile = (EditText) findViewById(R.id.et_mobile);
		mJob = (EditText) findViewById(R.id.et_job);
		TextView customer = (TextView) findViewById(R.id.tv_customer);
		if (mCustomer != null) {
			customer.setText(mCustomer.getName());
		}
		if (mContact != null) {
			setTitle(R.string.crm_contact_edit);
			mName.setText(mContact.getContactName());
			mMobile.setText(mContact.getContactMob());
			mJob.setText(mContact.getContactJob());
		} else {
			setTitle(R.string.crm_contacts_create_phone);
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
			String name = mName.getText().toString().trim();
			String mobile = mMobile.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, R.string.crm_contact_name_empty, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(mContext, R.string.crm_contact_mobile_empty, Toast.LENGTH_SHORT).show();
			} else {
				doHttpSave(name, mobile, mJob.getText().toString().trim());
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doHttpSave(String name, String mobile, String job) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("contactName", name);
		params.put("contactMob", mobile);
		params.put("contactJob", job);
		String url;
		if (mContact != null) {
			params.put("contactId", mContact.getUuid());
			url = URLList.getFullUrl("/rest/crm/update-contact.json");
		} else {
			params.put("customerId", mCustomer.getUuid());
			url = URLList.getFullUrl("/rest/crm/add-contact.json");
		}
		XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				if (XHttpHelper.checkError(mContext, responseBody) != null) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
