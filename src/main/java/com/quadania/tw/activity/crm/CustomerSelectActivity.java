package com.quadania.tw.activity.crm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.CustomerListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.crm.CustomerModel;
import com.quadania.tw.utils.FindConstant;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择客户："uuid" 为当前已选客户（打勾），点选后以 "result" 返回
 */
public class CustomerSelectActivity extends BaseActionBarActivity {

	private CustomerListAdapter mAdapter;
	private final List<CustomerModel> mModels = new ArrayList<CustomerModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_select);
		setTitle(R.string.crm_follow_up_customer_null);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty_hint));
		mAdapter = new CustomerListAdapter(mContext, mModels, CustomerListAdapter.CUSTOMER_SELECT_TYPE, getIntent().getStringExtra("uuid"));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("result", mAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		doHttpGetCustomers();
	}

	private void doHttpGetCustomers() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		String companyId = getIntent().getStringExtra("companyId");
		if (TextUtils.isEmpty(companyId)) {
			companyId = !TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID) ? FindConstant.FIND_MENU_COMPANY_ID
					: (mLoginModel == null ? null : mLoginModel.getCompanyId());
		}
		params.put("companyId", companyId);
		params.put("offset", 0);
		XHttpClient.get(URLList.getFullUrl("/rest/crm/get-customer-list.json"), params,
				new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONObject page = payload == null ? null : payload.optJSONObject("page");
				JSONArray content = page == null ? null : page.optJSONArray("content");
				if (content != null) {
					List<CustomerModel> list = new Gson().fromJson(content.toString(),
							new TypeToken<List<CustomerModel>>() {}.getType());
					mModels.clear();
					mModels.addAll(list);
					mAdapter.updateData(mModels);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
