package com.quadania.tw.activity.crm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.crm.CustomerDetailModel;
import com.quadania.tw.utils.FindConstant;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新建客户；带 "id" 时先取客户资料回填，保存为修改
 */
public class CrmCustomerCreateOrEditActivity extends BaseActionBarActivity {
	private String mUuid;
	private EditText mName, mLevel, mPhone, mEmail, mRegion, mAddress, mZipcode, mWebsite, mRemark;
	private Spinner mIndustry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crm_customer_create);
		mUuid = getIntent().getStringExtra("id");
		setTitle(TextUtils.isEmpty(mUuid) ? R.string.crm_customer_create : R.string.crm_customer_edit);
		mName = (EditText) findViewById(R.id.name);
		mLevel = (EditText) findViewById(R.id.level);
		mPhone = (EditText) findViewById(R.id.phone);
		mEmail = (EditText) findViewById(R.id.email);
		mRegion = (EditText) findViewById(R.id.region);
		mAddress = (EditText) findViewById(R.id.address);
		mZipcode = (EditText) findViewById(R.id.zipcode);
		mWebsite = (EditText) findViewById(R.id.website);
		mRemark = (EditText) findViewById(R.id.remark);
		mIndustry = (Spinner) findViewById(R.id.industry);
		String[] industries = getResources().getStringArray(R.array.crm_industry);
		String[] items = new String[industries.length + 1];
		items[0] = getString(R.string.crm_no_industry);
		System.arraycopy(industries, 0, items, 1, industries.length);
		mIndustry.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items));
		if (!TextUtils.isEmpty(mUuid)) {
			doHttpGetDetail();
		}
	}

	private void doHttpGetDetail() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("customerId", mUuid);
		XHttpClient.get(URLList.getFullUrl("/rest/crm/get-customer-detail.json"), params, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject customer = payload == null ? null : payload.optJSONObject("customer");
				if (customer != null) {
					CustomerDetailModel m = new Gson().fromJson(customer.toString(), CustomerDetailModel.class);
					mName.setText(m.getName());
					mLevel.setText(m.getCustomerLevel());
					mPhone.setText(m.getContactPersonMobile());
					mEmail.setText(m.getEmail());
					mRegion.setText(m.getRegion());
					mAddress.setText(m.getAddress());
					mZipcode.setText(m.getPostcode());
					mWebsite.setText(m.getWebsite());
					mRemark.setText(m.getRemarks());
					mIndustry.setSelection(m.getIndustry() + 1);
				}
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
			String name = mName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, R.string.crm_customer_name_empty, Toast.LENGTH_SHORT).show();
			} else {
				doHttpSave(name);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doHttpSave(String name) {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("name", name);
		params.put("customerLevel", mLevel.getText().toString().trim());
		params.put("contactPersonMobile", mPhone.getText().toString().trim());
		params.put("email", mEmail.getText().toString().trim());
		params.put("region", mRegion.getText().toString().trim());
		params.put("address", mAddress.getText().toString().trim());
		params.put("postcode", mZipcode.getText().toString().trim());
		params.put("website", mWebsite.getText().toString().trim());
		params.put("remarks", mRemark.getText().toString().trim());
		params.put("industry", mIndustry.getSelectedItemPosition() - 1);
		// 与客户列表相同：发现页选中的公司优先，否则为登录公司
		if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
			params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
		} else if (mLoginModel != null) {
			params.put("companyId", mLoginModel.getCompanyId());
		}
		String url;
		if (TextUtils.isEmpty(mUuid)) {
			url = URLList.getFullUrl("/rest/crm/add-customer.json");
		} else {
			params.put("customerId", mUuid);
			url = URLList.getFullUrl("/rest/crm/update-customer.json");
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
