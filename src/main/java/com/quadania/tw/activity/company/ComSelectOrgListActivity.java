/*
 * Lets the user pick one or several organization nodes of a company from a tree list and returns
 * them as the activity result. onCreate reads the company id, selection mode and forbidden and
 * existing id strings from the intent, builds the views and tree adapter, then fetches the org
 * list over HTTP into mOrgDatas, which each refresh hands to the adapter. The adapter's checked-id
 * set is what doDone reads, while the check listener mirrors it into mSelectedNodes and, in multi
 * mode, a row of removable labels. Search mode swaps the action bar for a text field and feeds a
 * filtered subset of mOrgDatas to the adapter. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, patches mOrgDatas when orgs are added, updated or deleted.
 */
package com.quadania.tw.activity.company;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.treelist.ATreeMapListViewAdapter;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ComOrgSelectTreeAdapter;
import com.quadania.tw.helper.OrgGroupSharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class ComSelectOrgListActivity extends BaseActionBarActivity {
	
	/**
	 * Values of the selectMode extra; in single mode mSelectedNodes keeps at most one node, in
	 * multi mode each checked node is also shown as a label in mContainer.
	 */
	public static final int ORG_SELECT_SINGLE = 0;
	public static final int ORG_SELECT_MULTI = 1;
	
	/**
	 * Normal shows the title plus the done and search menu; search shows the search field and an
	 * empty menu.
	 */
	private static final int ORG_STATE_NORMAL = 0;
	private static final int ORG_STATE_SEARCH = 1;
	
	private String mCompanyUuid;
	/**
	 * Org list fetched from the server after the permission filter; search results are built from
	 * it and never replace it.
	 */
	private List<OrgGroupNode> mOrgDatas;
	private ComOrgSelectTreeAdapter mTreeAdapter;
	
	private View mEmptyView;
	private LinearLayout mContainer;
	private HorizontalScrollView mScrollView;
	private ArrayList<OrgGroupNode> mSelectedNodes;
	private ListView mListView;
	private int mSelectMode;
	private String mForbidOrgIds;
	private String mExistOrgIds;
	private int mState;
	
	private View mActionSearch;
	private EditText mActionEdit;
	private View mActionCancel;
	private List<OrgGroupNode> mSearchList;
	
	/**
	 * When true every fetched org is kept; otherwise only orgs whose id is listed in the
	 * response's myOwnerOrg array.
	 */
	private boolean isComManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org);
		Intent intent = getIntent();
		mCompanyUuid = intent.getStringExtra("companyId");
		mSelectMode = intent.getIntExtra("selectMode",ORG_SELECT_SINGLE);
		mForbidOrgIds = intent.getStringExtra("forbid");
		mExistOrgIds = intent.getStringExtra("exist");
		isComManager = intent.getBooleanExtra("isComManager", false);
		// Without a company id no views or adapter are built, but the receiver is still registered
		// so onDestroy's unregister has a match.
		if(!TextUtils.isEmpty(mCompanyUuid)){
			mState = ORG_STATE_NORMAL;
			initActionBar(mState);
			initView();
			initData();
		}
		mContext.registerReceiver(mReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE));

	}

	private void initView() {
		mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mListView = (ListView) findViewById(R.id.listView);
		// Touching the list closes the keyboard; returning false leaves scrolling and item clicks
		// to the list itself.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodUtils.closeInputMethod(ComSelectOrgListActivity.this);
				return false;
			}
		});
		mEmptyView = findViewById(R.id.empty_hint);
	}
	
	private void initActionBar(int state) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		if(state == ORG_STATE_NORMAL){
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(R.string.com_org_select_title);
		}else if(ORG_STATE_SEARCH == state){
			// The search bar is inflated once and reused, so its listeners are attached only on
			// the first switch to search mode.
			if(mActionSearch == null){
				mActionSearch = View.inflate(mContext,R.layout.view_actionbar_org_search, null);
				mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
				mActionEdit = (EditText) mActionSearch.findViewById(R.id.etSearch);
				initSearchView();
			}
			// Clearing the text runs the watcher with empty text, which calls doLoadAll, so
			// entering search mode starts from the full tree.
			mActionEdit.setText("");
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setDisplayShowCustomEnabled(true);
		    actionBar.setCustomView(mActionSearch, lp);
		    actionBar.setDisplayShowHomeEnabled(false);
		    mActionEdit.requestFocus();
			InputMethodUtils.showInputMethod(this);
		}
	}
	
	private void initSearchView() {
		
		mActionCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodUtils.closeInputMethod(ComSelectOrgListActivity.this);
				switchState(ORG_STATE_NORMAL);
				// Leaving search restores the full list without a new HTTP request.
				doLoadAll();
			}
		});
		
		mActionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String keyword = s.toString();
				// Whitespace-only input counts as empty and shows the full list.
				if(!TextUtils.isEmpty(keyword.trim())){
					doLoad(keyword.trim());
				}else{
					doLoadAll();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void doLoadAll() {
		mEmptyView.setVisibility(View.GONE);
		loadData(false);
	}

	/**
	 * Example: roots A, B child of A, C child of B, keyword matching only B's mnemonic. B is
	 * matched, searchNode adds C, and since B's parent A is not in the results, a copy of B with
	 * no parent is moved to the end, so the adapter shows B as a root with C below it.
	 */
	private void doLoad(String trim) {
		if(mSearchList == null){
			mSearchList = new ArrayList<OrgGroupNode>();
		}
		//查询
		mSearchList.clear();
		if(mOrgDatas != null){
			ArrayList<OrgGroupNode> keyNodes = new ArrayList<OrgGroupNode>();
			for(OrgGroupNode node : mOrgDatas){
				// Match is a case-insensitive substring test on the mnemonic; nodes with an empty
				// mnemonic never match directly but can still enter as descendants of a match.
				if(!TextUtils.isEmpty(node.getMnemonic()) && node.getMnemonic().toLowerCase().contains(trim.toLowerCase())){
					mSearchList.add(node);
					keyNodes.add(node);
				}
			}
			//遍历所有，根据parentID
			for(OrgGroupNode node : keyNodes){
				searchNode(mSearchList,mOrgDatas,node);
			}
			
			//把没在搜索结果里的所有子节点的父ID去掉，放在最后
			ArrayList<OrgGroupNode> childSearchList = new ArrayList<OrgGroupNode>();
			for(OrgGroupNode n : mSearchList){
				String parentId = n.getParentID();
				if(!TextUtils.isEmpty(parentId)){
					boolean hasNode = false;
					for(OrgGroupNode m : mSearchList){
						if(parentId.equals(m.getId())){
							hasNode = true;
							break;
						}
					}
					if(!hasNode){
						// A copy with a cleared parent id is used so the node in mOrgDatas keeps
						// its real parent.
						OrgGroupNode cn = new OrgGroupNode(n);
						cn.setParentID(null);
						childSearchList.add(cn);
					}
				}
			}
			if(childSearchList.size() > 0){
				// removeAll drops the list entries equal to the copies, then the copies are
				// appended so orphaned nodes come after the others.
				mSearchList.removeAll(childSearchList);
				mSearchList.addAll(childSearchList);
			}
		}
		// The empty hint is shown only for a keyword with no matches; doLoadAll and normal state
		// hide it.
		if(mSearchList.isEmpty()){
			mEmptyView.setVisibility(View.VISIBLE);
		}else{
			mEmptyView.setVisibility(View.GONE);
		}
		mTreeAdapter.updateAllListData(mSearchList);
		mTreeAdapter.notifyDataSetChanged();
	}

	//查询所有子节点
	private void searchNode(List<OrgGroupNode> container, List<OrgGroupNode> all,OrgGroupNode node) {
		for(OrgGroupNode n : all){
			if(node.getId().equals(n.getParentID())){
				if(!container.contains(n)){
					container.add(n);
				}
				searchNode(container, all, n);
			}
		}
	}

	/**
	 * Invalidating the options menu makes onPrepareOptionsMenu rebuild it for the new state.
	 */
	private void switchState(int state) {
		mState = state;
		if(mState == ORG_STATE_NORMAL){
			mEmptyView.setVisibility(View.GONE);
		}
		initActionBar(state);
		supportInvalidateOptionsMenu();
	}
	
	/** True for adding,false for removing */
	private void addOrRemoveMember(boolean contain,OrgGroupNode model){
		if(contain){
			View view = View.inflate(mContext, R.layout.view_lable_textview, null);
			TextView name = (TextView) view.findViewById(R.id.textView);
			view.setTag(model);
			view.setOnClickListener(itemClickListener);
			mContainer.addView(view);
			name.setText(model.getName());
			scrollToRight();
		}else{
			View view = mContainer.findViewWithTag(model);
			mContainer.removeView(view);
		}
	}
	
	private void scrollToRight(){
		// Posting delays the scroll until the container has laid out the new label, so FOCUS_RIGHT
		// reaches it.
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}
	
	/**
	 * Tapping a label removes it, drops the node from mSelectedNodes and edits the adapter's
	 * checked set directly before redrawing the list.
	 */
	View.OnClickListener  itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrgGroupNode model = (OrgGroupNode) v.getTag();
			if(model != null){
				mContainer.removeView(v);
				mSelectedNodes.remove(model);
				mTreeAdapter.getCheckedSet().remove(model.getId());
				mTreeAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private void initData() {
		mOrgDatas = new ArrayList<OrgGroupNode>();
		mSelectedNodes = new ArrayList<OrgGroupNode>();
		try {
			// The adapter constructor can throw IllegalArgumentException or
			// IllegalAccessException; these are only logged.
			mTreeAdapter = new ComOrgSelectTreeAdapter(mListView,mContext,mSelectMode);
			mTreeAdapter.setForbidSet(StringUtils.getSetFromIds(mForbidOrgIds));
			mTreeAdapter.setExistSet(StringUtils.getSetFromIds(mExistOrgIds));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mListView.setAdapter(mTreeAdapter);
		mTreeAdapter.setOnTreeNodeClickListener(new ATreeMapListViewAdapter.OnTreeNodeClickListener<OrgGroupNode>() {
			@Override
			public void onClick(OrgGroupNode node, int position,List<OrgGroupNode> childs) {
				// Leaf nodes toggle their check; a node with children scrolls by its child count,
				// e.g. position 3 with 4 children scrolls to position 7.
				if(childs == null || childs.isEmpty()){
					mTreeAdapter.check(node);
				}else{
					int childSize = childs.size();
					mListView.smoothScrollToPosition(position + childSize);
				}
			}
		});
		
		mTreeAdapter.setOnCheckSetChangeListener(new ComOrgSelectTreeAdapter.OnCheckSetChangeListener() {
			@Override
			public void onCheckChange(OrgGroupNode node,boolean check) {
				// Keeps mSelectedNodes in step with every check change reported by the adapter.
				if(ORG_SELECT_MULTI == mSelectMode){
					if(check){
						mSelectedNodes.add(node);
					}else{
						mSelectedNodes.remove(node);
					}
					addOrRemoveMember(check,node);
				}else if(mSelectMode == ORG_SELECT_SINGLE){
					if(check){
						mSelectedNodes.clear();
						mSelectedNodes.add(node);
					}else{
						mSelectedNodes.remove(node);
					}
				}
			}
		});
		// Shows the current, still empty list first, then starts the fetch.
		loadData(true);
	}
	
	private void loadData(boolean http){
		if (mOrgDatas != null) {
			mTreeAdapter.updateAllListData(mOrgDatas);
			mTreeAdapter.notifyDataSetChanged();
		}
		if(http){
			doHttpGetComOrgs(mCompanyUuid, 0);
		}
	}
	
	/**
	 * The request sends the user id, company uuid, the given timestamp (0 from loadData) and
	 * includeEmptyOrg=1; the handler is given a loading text.
	 */
	private void doHttpGetComOrgs(String uuid,long timestamp){
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/company/get-company-org.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId",mLoginModel.getId());
			params.put("companyUuid", uuid);
			params.put("timestamp", timestamp);
			params.put("includeEmptyOrg", 1);
			
			XHttpClient.get(url, params, new XHttpHandler(mContext,true,mContext.getString(R.string.loading),true){

				@Override
				public void onSuccess(int statusCode, Header[] header,String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,responseBody);
					if(payload != null){
						payload.optLong("lastUpdateTime");
						boolean isUpdate = payload.optBoolean("isUpdate");
						// Only when isUpdate is true is the list parsed and appended to mOrgDatas;
						// otherwise the screen is left as is.
						if(isUpdate){
							Gson gson = new Gson();
							Type listType = new TypeToken<List<OrgGroupNode>>(){}.getType();
							String listJsonStr = payload.optJSONArray("orgList").toString();
							Type rightListType = new TypeToken<List<String>>(){}.getType();
							// A missing myOwnerOrg array leaves myOwnerOrgs empty, so a
							// non-manager then gets no orgs.
							String rightJsonStr = payload.optJSONArray("myOwnerOrg") != null ? payload.optJSONArray("myOwnerOrg").toString() : null;
							Set<String> myOwnerOrgs = new HashSet<String>();
							if(!TextUtils.isEmpty(rightJsonStr)){
								ArrayList<String> rightList = gson.fromJson(rightJsonStr, rightListType);
								myOwnerOrgs.addAll(rightList);
							}
							List<OrgGroupNode> orgList = gson.fromJson(listJsonStr, listType);
							if(mOrgDatas == null) mOrgDatas = new ArrayList<OrgGroupNode>();
							if(isComManager || orgList == null){//是管理员，那没得filter，是有权限的
								mOrgDatas.addAll(orgList);
							}else{
								for(OrgGroupNode n : orgList){
									if(myOwnerOrgs.contains(n.getId())){
										mOrgDatas.add(n);
									}
								}
							}
							mTreeAdapter.updateAllListData(mOrgDatas);
							mTreeAdapter.notifyDataSetChanged();
							
							// After loading, ids already checked in the adapter are resolved to
							// nodes, added to mSelectedNodes and, in multi mode, shown as labels.
							if (!mTreeAdapter.getCheckedSet().isEmpty()) {
								for (String id : mTreeAdapter.getCheckedSet()) {
									OrgGroupNode node = mTreeAdapter.getOrgNode(id);
									if (node != null) {
										mSelectedNodes.add(node);
										if (ORG_SELECT_MULTI == mSelectMode) {
											addOrRemoveMember(true, node);
										}
									}
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * @param listJson json of org list
	 * @param updateTime timeStamp
	 * @param companyUuid uuid of company
	 */
	private void updateDataToXML(String listJson,long updateTime,String companyUuid){
		// Stores the update time and then the list JSON through OrgGroupSharedHelper, both keyed
		// by the company uuid.
		OrgGroupSharedHelper.updateOrgGroupLastUpdateTime(mContext,companyUuid, updateTime);
		OrgGroupSharedHelper.updateOrInsertOrgGroupList(mContext, companyUuid,listJson);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time, so search mode leaves it empty.
		menu.clear();
		if (mState == ORG_STATE_NORMAL) {
			getMenuInflater().inflate(R.menu.com_org_select_menu, menu);
		}else if(ORG_STATE_SEARCH  == mState){
			//空空如也
		}else{
			return super.onPrepareOptionsMenu(menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Done and search return false; other items go to the superclass.
		boolean rs = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			doDone();
			break;
		case R.id.org_search:
			doOrgSearch();
			break;
		default:
			rs = super.onOptionsItemSelected(item);
			break;
		}
		return rs;
	}
	
	/**
	 * Single mode returns the first id of the checked set as "node"; multi mode maps each checked
	 * id to its node under "nodes". RESULT_OK is set even when nothing is checked, leaving the
	 * intent without extras.
	 */
	private void doDone() {
		Set<String> contain = mTreeAdapter.getCheckedSet();
		Intent intent = new Intent();
		if (contain != null) {
			if (mSelectMode == ORG_SELECT_SINGLE && !contain.isEmpty()) {
				String id = contain.iterator().next();
				intent.putExtra("node", mTreeAdapter.getOrgNode(id));
			}
			else if (mSelectMode == ORG_SELECT_MULTI) {
				ArrayList<OrgGroupNode> selected = new ArrayList<OrgGroupNode>();
				for (String id : contain) {
					selected.add(mTreeAdapter.getOrgNode(id));
				}
				intent.putParcelableArrayListExtra("nodes", selected);
			}
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void doOrgSearch() {
		switchState(ORG_STATE_SEARCH);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate.
		mContext.unregisterReceiver(mReceiver);
	}
	
	/** 接收组织变更的广播 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nodes are matched with equals through remove and indexOf; update replaces the node
			// at its old index so list order is kept, and each case hands the full list to the
			// adapter.
			OrgGroupNode node = intent.getParcelableExtra("orgNode");
			String action = intent.getStringExtra("action");
			if (node != null) {
				if ("delete".equals(action)) {
					mOrgDatas.remove(node);
					mTreeAdapter.updateAllListData(mOrgDatas);
					mTreeAdapter.notifyDataSetChanged();
				} else if ("update".equals(action)) {
					int index = mOrgDatas.indexOf(node);
					if (index != -1) {
						mOrgDatas.remove(index);
						mOrgDatas.add(index, node);
						mTreeAdapter.updateAllListData(mOrgDatas);
						mTreeAdapter.notifyDataSetChanged();
					}
				} else if ("add".equals(action)) {
					mOrgDatas.add(node);
					mTreeAdapter.updateAllListData(mOrgDatas);
					mTreeAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
