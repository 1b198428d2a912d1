/*
 * Shows the contacts of one customer as a pull-to-refresh list and lets the user open a contact or
 * add one. The customer id comes from the "uuid" argument and is the only key for loading. A pull,
 * the start-up refresh and a successful return from the create screen all call
 * doHttpGetContactList, which replaces the whole list with the server's answer. The add button
 * only works once the host has passed the customer's detail model in through updateData. Tapping a
 * row opens that contact's detail screen by its uuid.
 */
package com.quadania.tw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.crm.CrmContactsCreateActivity;
import com.quadania.tw.activity.crm.CrmContactsDetailActivity;
import com.quadania.tw.adapter.crm.CustomerContactListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.crm.CustomerContactModel;
import com.quadania.tw.model.crm.CustomerDetailModel;
import com.quadania.tw.model.crm.CustomerModel;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrmCustomerContactFragment extends BaseFragment {

	/**
	 * Customer id read from the arguments; when it is null or empty no request is sent and any
	 * refresh that was started is just ended.
	 */
	private String mUuid;
	private PullRefreshLayout mPullRefreshLayout;
	private ListView mListView;
	private CustomerContactListAdapter mAdapter;
	/**
	 * Backing list handed to the adapter; it is created on the first successful load and cleared
	 * and refilled on later ones.
	 */
	private List<CustomerContactModel> mDataList;
	/**
	 * Set only through updateData and null until the host supplies it; newContactCreate ignores
	 * the add button while it is null.
	 */
	private CustomerDetailModel mDetailModel;
	
	/**
	 * Request code for the create screen; onActivityResult reloads the list only when this code
	 * comes back with RESULT_OK.
	 */
	public static final int REQ_CREATE_CONTACT = 10001;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_crm_customer_contact, container, false);
		// initView must run first, because initData uses the list view and refresh layout that it
		// looks up.
		initView(view);
		initData();
		return view;
	}

	private void initData() {
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		mUuid = getArguments().getString("uuid");
		mAdapter = new CustomerContactListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// No load is called directly here; the refresh reaches doHttpGetContactList through the
		// onRefreshBegin of the PtrHandler set in initView.
		mPullRefreshLayout.autoRefresh();		
	}
	
	public void updateData(CustomerDetailModel detailModel){
		mDetailModel = detailModel;		
	}
	
	public void newContactCreate(){
		if(mDetailModel!=null){
			Intent intent = new Intent(mContext,CrmContactsCreateActivity.class);
			// The create screen receives only the customer's uuid and name, wrapped in a
			// CustomerModel.
			CustomerModel model = new CustomerModel(mDetailModel.getUuid(), mDetailModel.getName());
			intent.putExtra("model", model);
			startActivityForResult(intent, REQ_CREATE_CONTACT);
		}
	}

	private void initView(View layout) {
		mPullRefreshLayout = (PullRefreshLayout) layout.findViewById(R.id.pullToRefreshView);
		mPullRefreshLayout.disableWhenHorizontalMove(true);
		mListView = (ListView) layout.findViewById(R.id.list);
		mListView.setEmptyView(layout.findViewById(R.id.empty_hint));
		layout.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				newContactCreate();
			}
		});
		mPullRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header){
				// A pull is allowed only when the list itself can still be pulled down, that is
				// when it is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				doHttpGetContactList();				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomerContactModel model = mAdapter.getItem(position);
				Intent intent = new Intent(mContext,CrmContactsDetailActivity.class);
				intent.putExtra("contactId", model.getUuid());
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void doHttpGetContactList() {
		// Without a network or a customer id, the else branch still ends the refresh so the
		// indicator does not stay up.
		if (XHttpHelper.checkHttp(mContext) && !TextUtils.isEmpty(mUuid)) {
			String url = URLList.getFullUrl("/rest/crm/get-customer-contact-list.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("customerId", mUuid);
			XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.load_ing),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject paylod = XHttpHelper.checkError(mContext, responseBody);
					// When checkError gives null, or "list" is missing or parses to null, the rows
					// already shown stay unchanged.
					if (paylod != null) {
						JSONArray list = paylod.optJSONArray("list");					
						if (list != null) {
							Type listType = new TypeToken<ArrayList<CustomerContactModel>>() {}.getType();
							List<CustomerContactModel> getList = new Gson().fromJson(list.toString(), listType);
							if (getList != null) {
								// A successful load is a full replacement, not an append: with 5
								// rows shown and 3 returned, 3 rows remain.
								if (mDataList == null) {
									mDataList = new ArrayList<CustomerContactModel>();
								} else {
									mDataList.clear();
								}
								mDataList.addAll(getList);
								mAdapter.updateData(mDataList);
								mAdapter.notifyDataSetChanged();
							}
						}

					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Ending the refresh in onFinish covers both a successful and a failed
					// request.
					mPullRefreshLayout.refreshComplete();
				}
			});
		} else {
			mPullRefreshLayout.refreshComplete();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CREATE_CONTACT){
			// The list is reloaded from the server rather than having the new contact inserted
			// locally, so row order follows the server.
			doHttpGetContactList();
		}
	}
}
