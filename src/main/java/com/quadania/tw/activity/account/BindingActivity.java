/*
 * Lists the companies the user belongs to and opens a detail screen for the tapped one. The list
 * is first filled from the company list cached by SharedHelper, then replaced by the server's
 * list, which is also written back to that cache. A company-update broadcast, registered in
 * onCreate and unregistered in onDestroy, runs the same request again. The menu opens the company
 * creation screen.
 */
package com.quadania.tw.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.company.ComCreateActivity;
import com.quadania.tw.adapter.BindingCompanyAdapter;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 我的公司：列出已加入的公司（默认公司、是否绑定），点开看公司详情；可创建公司
 */
public class BindingActivity extends BaseActionBarActivity {
	private BindingCompanyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_uploading);
		setTitle(R.string.my_company);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty_hint));
		mAdapter = new BindingCompanyAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, UnBindingDetailActivity.class);
				// The model travels as an intent extra, so CompanyInfoModel must be Serializable
				// or Parcelable for this putExtra call to compile.
				intent.putExtra("model", (CompanyInfoModel) mAdapter.getItem(position));
				startActivity(intent);
			}
		});
		// Cached companies are added before the request, so the screen has data while it runs; a
		// null cache leaves the adapter empty until the response.
		List<CompanyInfoModel> cached = SharedHelper.getCompanyInfo(mContext);
		if (cached != null) {
			mAdapter.addItems(cached);
		}
		// Each company-update broadcast triggers a refetch; this registration must be undone in
		// onDestroy.
		registerReceiver(mReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_COMPANY_UPDATE));
		doHttpGetCompanies();
	}

	private void doHttpGetCompanies() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("userId", mUserId);
		XHttpClient.get(URLList.getFullUrl("/account/my-company.json"), params, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				super.onSuccess(statusCode, header, responseBody);
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				// The array key is read as comanyList, the name the response uses; a failed check
				// or a missing key leaves both the list and the cache unchanged.
				JSONArray list = payload == null ? null : payload.optJSONArray("comanyList");
				if (list != null) {
					// The raw array text is cached so that the next opening can show it before its
					// own request returns.
					SharedHelper.setCompanyInfo(mContext, list.toString());
					List<CompanyInfoModel> companies = new Gson().fromJson(list.toString(),
							new TypeToken<List<CompanyInfoModel>>() {}.getType());
					// Clearing first makes the server list replace the cached items rather than be
					// appended to them.
					mAdapter.removeAllItems();
					mAdapter.addItems(companies);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.binding_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_create_company) {
			startActivity(new Intent(mContext, ComCreateActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread; it only repeats the request, and a successful response
			// replaces the list.
			doHttpGetCompanies();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
