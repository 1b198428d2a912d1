/*
 * Lets the user pick companies from a list and returns the choice as two comma-joined strings,
 * "names" and "ids". onCreate reads the current selection and the optional "companyId" and
 * "visibleType" extras from the launching intent. getCompany then fills showPicCompanyModels,
 * either from one locally stored company or from a server response filtered by visibleType.
 * initView seeds the parallel companyNames and companyIds lists from the incoming strings and
 * loads the adapter. onItemClick toggles entries in those lists, and the done action joins them
 * back and returns them with RESULT_OK.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.PicCompanyListAdapter;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.utils.FindConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择可见公司
 */
public class PicCompanyActivity extends BaseActionBarActivity implements
		AdapterView.OnItemClickListener {

	private ListView mList;
	private PicCompanyListAdapter mAdapter;

	private List<String> companyNames;
	private List<String> companyIds;
	private List<CompanyInfoModel> showPicCompanyModels;
	private String mCompanyId;

	private String names;
	private String ids;

	private String visibleType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_company);
		mList = (ListView) findViewById(android.R.id.list);
		getSupportActionBar().setTitle(getString(R.string.select_company));
		Intent intent = getIntent();
		mCompanyId = intent.getStringExtra("companyId");
		names = intent.getStringExtra("names");
		ids = intent.getStringExtra("ids");
		// Without this extra the field keeps its empty default, which makes getCompanyInfo add
		// both returned lists.
		if (intent.hasExtra("visibleType")) {
			visibleType = intent.getStringExtra("visibleType");
		}

		// The adapter gets the incoming ids string before any rows exist; rows are added later by
		// initView.
		mAdapter = new PicCompanyListAdapter(this, ids);
		mList.setAdapter(mAdapter);
		companyNames = new ArrayList<String>();
		companyIds = new ArrayList<String>();
		showPicCompanyModels = new ArrayList<CompanyInfoModel>();
		// On the local path the list is filled synchronously here; on the server path it is filled
		// later, in the response callback.
		initAction();
		getCompany();
	}

	private void initAction() {
		mList.setOnItemClickListener(this);

	}

	// 获取可选公司：FROM_WHERE 为 6、7 时只取单个公司（mCompanyId 为空则用 FIND_MENU_COMPANY_ID），
	// 否则请求本公司和集团群列表
	private void getCompany() {
		if (FindConstant.FROM_WHERE == 6 || FindConstant.FROM_WHERE == 7) {
			CompanyInfoModel cim;
			if (!TextUtils.isEmpty(mCompanyId)) {
				cim = SharedHelper.getCompanyInfoByUuid(mContext, mCompanyId);
			} else {
				cim = SharedHelper.getCompanyInfoByUuid(mContext,
						FindConstant.FIND_MENU_COMPANY_ID);
			}
			// When no stored company matches, initView is never called, so the selection lists
			// stay empty and pressing done shows the select-company toast.
			if (cim != null) {
				showPicCompanyModels.add(cim);
				initView();
			}

		} else {
			getCompanyInfo();
		}
	}

	// 请求本公司和所在集团群的公司列表
	// visibleType 为 COMPANY 只显示本公司，GROUP_COMPANY 只显示集团群，"" 全部显示
	private void getCompanyInfo() {
		// Without a connection nothing is requested and initView is not run.
		if (XHttpHelper.checkHttp(this)) {
			String url = URLList.getFullUrl("/rest/company/my-group-bind-company.json");
			XHttpParams params = new XHttpParamsWithToken(this);
			params.put("userId", mLoginModel.getId());
			XHttpClient.post(url, params,
					new XHttpHandler(this, true, getString(R.string.loading), true) {

				@Override
							public void onSuccess(int statusCode, Header[] header,
									String responseBody) {
								// A null result from checkError means nothing is added and the
								// view is not refreshed.
								JSONObject content = XHttpHelper.checkError(PicCompanyActivity.this.mContext, responseBody);
								if (content != null) {
									JSONArray companyArray = content.optJSONArray("companyList");
									if (companyArray != null) {
										Gson gson = new Gson();
										Type type = new TypeToken<List<CompanyInfoModel>>() {
										}.getType();
										List<CompanyInfoModel> tempModels = gson
												.fromJson(companyArray.toString(),
														type);
										// For example, with visibleType "GROUP_COMPANY" the parsed
										// companyList is dropped here and only groupCompanyList is
										// kept below.
										if ("COMPANY".equals(visibleType)) {
											showPicCompanyModels
													.addAll(tempModels);
										} else if ("".equals(visibleType)) {
											showPicCompanyModels
													.addAll(tempModels);
										}
									}
									JSONArray groupCompanyArray = content.optJSONArray("groupCompanyList");
									if (groupCompanyArray != null) {
										Gson gson = new Gson();
										Type type = new TypeToken<List<CompanyInfoModel>>() {
										}.getType();
										List<CompanyInfoModel> groupModel = gson
												.fromJson(groupCompanyArray
														.toString(), type);
										if ("GROUP_COMPANY"
												.equals(visibleType)) {
											showPicCompanyModels
													.addAll(groupModel);
										} else if ("".equals(visibleType)) {
											showPicCompanyModels
													.addAll(groupModel);
										}
									}
									// Runs whenever the response had no error, even if neither
									// array was present, so the selection lists are still seeded.
									initView();
								}
							}
			});
		}
	}

	private void initView() {
		// Names and ids are paired by position. An empty incoming string splits into one empty
		// element, which becomes an empty entry in each list.
		String[] comNames = names.split(",");
		String[] comIds = ids.split(",");
		if (comNames != null && comNames.length > 0)
			for (int i = 0; i < comNames.length; i++) {
				companyNames.add(comNames[i]);
			}
		if (comIds != null && comIds.length > 0)
			for (int i = 0; i < comIds.length; i++) {
				companyIds.add(comIds[i]);
			}
		if (mAdapter != null && showPicCompanyModels != null) {
			// Clearing first means reloading replaces the rows rather than appending duplicates.
			mAdapter.removeAllItems();
			mAdapter.addItems(showPicCompanyModels);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			// The returned strings are rebuilt entirely from the lists and overwrite the values
			// read in onCreate.
			names = "";
			ids = "";

			if ((companyNames != null && companyNames.size() > 0)
					|| (companyIds != null && companyIds.size() > 0)) {
				for (String str : companyNames) {
					names = names + str + ",";
				}
				for (String str : companyIds) {
					ids = ids + str + ",";
				}
				// Worked example: with incoming ids "" and a picked id "1", companyIds is ["",
				// "1"], so the loop gives ",1,". Trimming the end gives ",1", and trimming the
				// start gives "1".
				if (names.endsWith(",")) {
					names = names.substring(0, names.length() - 1);
					if (names.startsWith(",")) {
						names = names.substring(1, names.length());
					}
				}
				if (ids.endsWith(",")) {
					ids = ids.substring(0, ids.length() - 1);
					if (ids.startsWith(",")) {
						ids = ids.substring(1, ids.length());
					}
				}
			}
			// With nothing selected the activity stays open and only shows a toast.
			if (ids == null || "".equals(ids)) {
				Toast.makeText(this, getString(R.string.select_company_note),
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("names", names);
				intent.putExtra("ids", ids);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			// Other items go to the superclass; for the done item ret stays false.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CompanyInfoModel detailModle = (CompanyInfoModel) parent.getAdapter()
				.getItem(position);
		CheckBox cbBox = (CheckBox) view.findViewById(R.id.check);
		// The row's checkbox state decides the action. List.remove(Object) drops the first equal
		// string, so the name and the id are each removed by value, independently.
		if (cbBox.isChecked()) {
			cbBox.setChecked(false);

			companyNames.remove(detailModle.getCompanyName());
			companyIds.remove(detailModle.getCompanyUuid());
		} else {
			cbBox.setChecked(true);
			companyNames.add(detailModle.getCompanyName());
			companyIds.add(detailModle.getCompanyUuid());

		}

	}

}
