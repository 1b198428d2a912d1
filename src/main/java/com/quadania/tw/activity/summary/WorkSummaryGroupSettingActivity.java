/*
 * Lists work-summary groups for one calendar type in two parts, enabled first and not-enabled
 * after, loaded from a REST endpoint by pull-to-refresh. It also lets the user enable a group
 * through the adapter's add action. The "type" extra sets the title and is converted with
 * CalendarUtils.getTypeValue for each request. mDataList is the combined list that the adapter,
 * the item clicks and the add action all index by position. After a group is enabled, a broadcast
 * carrying the type is sent. The receiver registered in onCreate reloads the list when the type
 * matches, and that includes this activity itself.
 */
package com.quadania.tw.activity.summary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvelin.cal.util.CalendarUtils;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.SummaryGroupSettingStickyListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.summary.SummaryGroupModel;
import com.quadania.tw.utils.FindConstant;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkSummaryGroupSettingActivity extends BaseActionBarActivity {
	
	/**
	 * Null until the first successful load that contains an enabled array. For example, 2 enabled
	 * and 3 not-enabled groups occupy positions 0–1 and 2–4.
	 */
	private List<SummaryGroupModel> mDataList;
	/**
	 * The enabled and not-enabled lists are kept apart so that enabling a group can move one model
	 * and rebuild mDataList without a new request.
	 */
	private List<SummaryGroupModel> mEnableDataList;
	private List<SummaryGroupModel> mUnableDataList;
	
	private SummaryGroupSettingStickyListAdapter mAdapter;
	
	private StickyListHeadersListView mListView;
	private PullRefreshLayout mPullRefreshLayout;
	
	/**
	 * equals is called on this in initData and in the receiver, so the "type" extra must be
	 * present.
	 */
	private String mType; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_group_setting);
		initView();
		initData();
		// This is registered after initData, so mType is set before any broadcast is handled. It
		// is unregistered in onDestroy.
		mContext.registerReceiver(receiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(receiver);
	}
	
	private void initData(){
		mType = getIntent().getStringExtra("type");
		// The day title applies to every type other than week and month.
		int hint = R.string.summary_group_setting_title_day;
		if(mType.equals("WORK_SUMMARY_WEEK"))
			hint = R.string.summary_group_setting_title_week;
		else if(mType.equals("WORK_SUMMARY_MONTH"))
			hint = R.string.summary_group_setting_title_month;
		
		getSupportActionBar().setTitle(hint);
		// mDataList is still null here; the list reaches the adapter later through updateData.
		mAdapter = new SummaryGroupSettingStickyListAdapter(mContext, mDataList);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnActionAddClickListener(new SummaryGroupSettingStickyListAdapter.OnActionAddClickListener() {
			
			@Override
			public void onClick(int postion) {
				doHttpEnableSummary(mDataList.get(postion));
			}
		});
		// This starts the refresh, which calls onRefreshBegin and so performs the first load.
		mPullRefreshLayout.autoRefresh();
	}
	
	private void initView(){
		mListView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullToRefreshView);
		mPullRefreshLayout.disableWhenHorizontalMove(true);
		
		mPullRefreshLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts a refresh only when the list can no longer scroll up, meaning it
				// is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				doHttpGetGroupListData();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SummaryGroupModel model = mDataList.get(position);
				// Only enabled groups open the detail screen; taps on other rows do nothing.
				if(1 == model.getEnable()){
					Intent intent = new Intent(mContext, WorkSummaryGroupSettingDetailActivity.class);
					intent.putExtra("model", model);
					intent.putExtra("type", mType);
					mContext.startActivity(intent);
				} 
			}
		});
		mListView.setEmptyView(findViewById(R.id.empty_hint));
	}
	
	private void doHttpGetGroupListData(){
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/work-summary/my-own-group-summary-list.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("type", CalendarUtils.getTypeValue(mType));
			// A company id from FindConstant takes priority over the logged-in user's company; if
			// neither is available, no companyId is sent.
			if(!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)){
				params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
			}else if(mLoginModel!=null){
				params.put("companyId", mLoginModel.getCompanyId());
			}
			XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.load_ing), true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					// checkError yields null for an error response, and in that case the shown
					// data is left unchanged.
					JSONObject obj = XHttpHelper.checkError(mContext, responseString);
					if(obj!=null){
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<SummaryGroupModel>>(){}.getType();
						JSONArray enableArray = obj.optJSONArray("EnableSummaryGroupList");
						JSONArray unableArray = obj.optJSONArray("UnableGroupSummaryList");
						
						// The lists are rebuilt only when the enabled array is present; otherwise
						// the previous data stays on screen.
						if(enableArray != null){
							if(mDataList == null)
								mDataList = new ArrayList<SummaryGroupModel>();
							else
								mDataList.clear();
							
							mEnableDataList = gson.fromJson(enableArray.toString(), type);
							mUnableDataList = unableArray != null ? gson.<List<SummaryGroupModel>>fromJson(unableArray.toString(), type) : null;
							
							// The enable flag is set from the array the model came from. This flag
							// is what onItemClick tests.
							if(mEnableDataList != null)
								for (SummaryGroupModel model : mEnableDataList)
									model.setEnable(1);
							
							if(mUnableDataList != null)
								for (SummaryGroupModel model : mUnableDataList) 
									model.setEnable(0);
							
							if(mEnableDataList != null)
								mDataList.addAll(mEnableDataList);
							if(mUnableDataList != null)
								mDataList.addAll(mUnableDataList);
							
							mAdapter.updateData(mDataList);
						}
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// This runs on both success and failure, so the refresh indicator always
					// stops.
					mPullRefreshLayout.refreshComplete();
				}
			});
		}
	}
	
	private void doHttpEnableSummary(final SummaryGroupModel model) {
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/work-summary/enable-summary.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("type", CalendarUtils.getTypeValue(mType));
			params.put("groupId", model.getId());
			XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					JSONObject obj = XHttpHelper.checkError(mContext, responseString);
					if(obj!=null){
						if(mEnableDataList == null)
							mEnableDataList = new ArrayList<SummaryGroupModel>();
						// The tapped model is the same object that is held in mUnableDataList, so
						// it can be removed from that list and appended to the enabled ones.
						mUnableDataList.remove(model);
						model.setEnable(1);
						model.setFlag(1);
						mEnableDataList.add(model);
						
						// The list is rebuilt in the same order as a load, enabled first, so
						// positions match what the adapter shows.
						mDataList.clear();
						mDataList.addAll(mEnableDataList);
						mDataList.addAll(mUnableDataList);
						mAdapter.updateData(mDataList);
						// This activity receives the broadcast too, and its receiver then reloads
						// the list from the server.
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_WORK_SUMMARY_GROUP_UPDATE);
						intent.putExtra("type", mType);
						mContext.sendBroadcast(intent);
					}
				}
			});
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// When the extra is missing, type is null and equals returns false, so no reload
			// happens.
			if(mType.equals(type))
				doHttpGetGroupListData();
		}
	};
	
}
