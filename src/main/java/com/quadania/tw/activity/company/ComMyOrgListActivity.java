/*
 * Shows one company's organization tree in a list, loads it from the server, and filters it by
 * keyword from a search box in the action bar. onCreate builds a root node for the company from
 * the "company" extra, then sets up the views, the adapter and the first network load, in that
 * order. The adapter and mOrgDatas are shared by the search, click handling and the broadcast
 * receiver. Tapping a node opens ComOrgElementsActivity with the node's ancestors, descendants and
 * the user's edit rights; a goalId sent back reopens that screen on another node.
 */
package com.quadania.tw.activity.company;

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
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.treelist.ATreeMapListViewAdapter;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ComOrgTreeAdapter;
import com.quadania.tw.helper.OrgGroupSharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.OrgElementsModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.OrgsRightModel;
import com.quadania.tw.utils.InputMethodUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 企业组织结构列表
 *
 */
public class ComMyOrgListActivity extends BaseActionBarActivity {
	/**
	 * Request code checked in onActivityResult, so only results from the elements screen trigger
	 * navigation.
	 */
	private static final int REQ_ORG_ELEMENT = 1002;

	/**
	 * In the normal state the title and menu are shown; in the search state the action bar shows a
	 * custom search view and the menu is left empty.
	 */
	private static final int ORG_STATE_NORMAL = 0;
	private static final int ORG_STATE_SEARCH = 1;

	private ComOrgTreeAdapter mTreeAdapter;
	private ListView mListView;
	/**
	 * Flat node list from the last server reply that reported an update; search filters it and
	 * broadcasts patch it in place.
	 */
	private List<OrgGroupNode> mOrgDatas;
	private View mEmptyView;
	private View mActionSearch;
	private EditText mActionEdit;
	private View mActionCancel;

	private int mState;
	/**
	 * Reused result list for the keyword filter, cleared on every keystroke.
	 */
	private List<OrgGroupNode> mSearchList;
	private CompanyInfoModel mCompanyModel;
	/**
	 * Company node built by hand, with a null parent and the company uuid as id; it is always
	 * added last to the ancestor chain sent to the elements screen.
	 */
	private OrgGroupNode mCompanyOrgNode;
	/**
	 * Starts with no rights in initData; each server reply that reports an update replaces its set
	 * of org ids the user owns.
	 */
	private OrgsRightModel mRightModel;
	/**
	 * Set by broadcasts that need a fresh server copy, then read and cleared in onResume.
	 */
	private boolean shouldRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org);
		// The view, the adapter and the data are set up only when this extra is present.
		mCompanyModel = getIntent().getParcelableExtra("company");

		if (mCompanyModel != null) {
			mState = ORG_STATE_NORMAL;
			mCompanyOrgNode = new OrgGroupNode();
			mCompanyOrgNode.setParentID(null);
			mCompanyOrgNode.setId(mCompanyModel.getCompanyUuid());
			mCompanyOrgNode.setName(mCompanyModel.getOrgShowName());
			initActionBar(mState);
			initView();
			initData();
		}

		// Registered for three actions and unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE);
		intentFilter
				.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after closing the keyboard lets the list still scroll and get
				// clicks.
				InputMethodUtils.closeInputMethod(ComMyOrgListActivity.this); // 关闭输入法
				return false;
			}
		});
		mEmptyView = findViewById(R.id.empty_hint);
	}

	private void initActionBar(int state) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		if (state == ORG_STATE_NORMAL) {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(mCompanyModel.getAbbreviationName());
		} else if (ORG_STATE_SEARCH == state) {
			// The search view is inflated once and then reused, so its listeners are attached only
			// one time.
			if (mActionSearch == null) {
				mActionSearch = View.inflate(mContext,
						R.layout.view_actionbar_org_search, null);
				mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
				mActionEdit = (EditText) mActionSearch
						.findViewById(R.id.etSearch);
				initSearchView();
			}
			// Clearing the text fires the watcher with empty text, which restores the full list
			// before a new search.
			mActionEdit.setText("");
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mActionSearch, layoutParams);
			actionBar.setDisplayShowHomeEnabled(false);

			// Focus comes first so the keyboard that opens next types into the search box.
			mActionEdit.requestFocus();
			InputMethodUtils.showInputMethod(this); // 弹出输入法
		}
	}

	private void initSearchView() {
		mActionCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodUtils.closeInputMethod(ComMyOrgListActivity.this); // 关闭输入法
				// The state switch restores the title and menu; doLoadAll is still needed because
				// the adapter holds the search results.
				switchState(ORG_STATE_NORMAL);
				doLoadAll();
			}
		});
		mActionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = s.toString();
				// Text made only of spaces counts as empty and shows the full tree.
				if (!TextUtils.isEmpty(keyword.trim())) {
					doLoad(keyword.trim());
				} else {
					doLoadAll();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Shows the cached full list again without a network request.
	 */
	private void doLoadAll() {
		mEmptyView.setVisibility(View.GONE);
		loadData(false);
	}

	/**
	 * Builds the filtered tree in three passes: nodes whose mnemonic contains the keyword,
	 * ignoring case; then every descendant of each match; then each node whose parent is not in
	 * the result is replaced by a copy with no parent, so it shows as a root. Example: with A > B
	 * > C and a keyword that matches only B, the result is B and C; A is missing, so B becomes a
	 * parentless copy and C stays under B.
	 */
	private void doLoad(String trim) {
		if (mSearchList == null) {
			mSearchList = new ArrayList<OrgGroupNode>();
		}
		mSearchList.clear();
		if (mOrgDatas != null) {
			List<OrgGroupNode> keyNodes = new ArrayList<OrgGroupNode>();
			for (OrgGroupNode node : mOrgDatas) {
				if (!TextUtils.isEmpty(node.getMnemonic())) {
					if (node.getMnemonic().toLowerCase()
							.contains(trim.toLowerCase())) {
						mSearchList.add(node);
						keyNodes.add(node);
					}
				}
			}

			// keyNodes is walked because searchNode appends to mSearchList, which a loop over that
			// list would then be traversing.
			for (OrgGroupNode node : keyNodes) {
				searchNode(mSearchList, mOrgDatas, node);
			}

			List<OrgGroupNode> childSearchList = new ArrayList<OrgGroupNode>();
			for (OrgGroupNode n : mSearchList) {
				String parentId = n.getParentID();
				if (!TextUtils.isEmpty(parentId)) {
					boolean hasNode = false;
					for (OrgGroupNode m : mSearchList) {
						if (parentId.equals(m.getId())) {
							hasNode = true;
							break;
						}
					}
					if (!hasNode) {
						// Clearing the parent on a copy leaves the node in mOrgDatas unchanged.
						OrgGroupNode cn = new OrgGroupNode(n);
						cn.setParentID(null);
						childSearchList.add(cn);
					}
				}
			}

			if (childSearchList.size() > 0) {
				// The originals are removed by equals and the parentless copies are appended at
				// the end.
				mSearchList.removeAll(childSearchList);
				mSearchList.addAll(childSearchList);
			}
		}

		if (mSearchList.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		mTreeAdapter.updateAllListData(mSearchList);
		mTreeAdapter.notifyDataSetChanged();
	}

	/**
	 * Depth-first walk that adds every node below node; the contains check stops duplicates when
	 * matched nodes share descendants. Each level scans the whole list.
	 */
	private void searchNode(List<OrgGroupNode> container,
			List<OrgGroupNode> all, OrgGroupNode node) {
		for (OrgGroupNode n : all) {
			if (node.getId().equals(n.getParentID())) {
				if (!container.contains(n)) {
					container.add(n);
				}
				searchNode(container, all, n);
			}
		}
	}

	private void switchState(int state) {
		this.mState = state;
		if (mState == ORG_STATE_NORMAL) {
			mEmptyView.setVisibility(View.GONE);
		}
		initActionBar(state);
		// Makes onPrepareOptionsMenu rebuild the menu for the new state.
		supportInvalidateOptionsMenu();
	}

	private void initData() {
		// Starts as an empty list so loadData can show it before the server replies.
		mOrgDatas = new ArrayList<OrgGroupNode>();
		try {
			mTreeAdapter = new ComOrgTreeAdapter(mListView, mContext);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mListView.setAdapter(mTreeAdapter);

		mTreeAdapter
				.setOnTreeNodeClickListener(new ATreeMapListViewAdapter.OnTreeNodeClickListener<OrgGroupNode>() {
					@Override
					public void onClick(OrgGroupNode node, int position,
							List<OrgGroupNode> childs) {
						// A node without children opens its details; for a node with children, the
						// list scrolls to position plus child count so its last child comes into
						// view.
						if (childs == null || childs.isEmpty()) {
							doOrgElements(node);
						} else {
							int childSize = childs.size();
							mListView.smoothScrollToPosition(position
									+ childSize);
						}
					}
				});

		mTreeAdapter.setOnItemDetailClickListener(new ComOrgTreeAdapter.OnItemDetailClickListener() {
			@Override
			public void onClick(OrgGroupNode node) {
				doOrgElements(node);
			}
		});

		mRightModel = new OrgsRightModel(false, null);
		loadData(true);
	}

	/**
	 * Climbs parent ids through the adapter until an id is empty or unknown, collecting ancestors
	 * nearest first, then adds the company node. Example: for C under B under A the chain is [B,
	 * A, company].
	 */
	private void doOrgElements(OrgGroupNode node) {
		String parentId = node.getParentID();
		List<OrgGroupNode> parentNode = new ArrayList<OrgGroupNode>();
		while (!TextUtils.isEmpty(parentId)) {
			OrgGroupNode pn = mTreeAdapter.getOrgNode(parentId);
			if (pn != null) {
				parentNode.add(pn);
				parentId = pn.getParentID();
			} else {
				parentId = null;
			}
		}
		parentNode.add(mCompanyOrgNode);

		OrgElementsModel elementsModel = new OrgElementsModel();
		elementsModel.setParentNodes(parentNode);
		elementsModel.setNode(node);
		// Every descendant of the node, collected depth-first.
		elementsModel.setAllChildList(genChildList(node.getId()));

		Intent intent = new Intent(mContext, ComOrgElementsActivity.class);
		intent.putExtra("model", elementsModel); // 组织架构Model
		intent.putExtra("companyId", mCompanyModel.getCompanyUuid()); // 企业ID
		intent.putExtra("rightModel", mRightModel); // 当前用户编辑部门的权限
		startActivityForResult(intent, REQ_ORG_ELEMENT);
	}

	private List<OrgGroupNode> genChildList(String pId) {
		List<OrgGroupNode> descendants = new ArrayList<OrgGroupNode>();
		putDatas(descendants, pId);
		return descendants;
	}

	/**
	 * Depth-first: each child is added before its own children; the contains check skips nodes
	 * already collected.
	 */
	private void putDatas(List<OrgGroupNode> descendants, String parentId) {
		ArrayList<OrgGroupNode> childs = mTreeAdapter.getChilds(parentId);
		if (childs != null && !childs.isEmpty()) {
			for (OrgGroupNode node : childs) {
				if (!descendants.contains(node)) {
					descendants.add(node);
				}
				putDatas(descendants, node.getId());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_ORG_ELEMENT) {
				// goalId names the node the elements screen asks to move to; the company node is
				// never reopened here.
				String goalId = data.getStringExtra("goalId");
				OrgGroupNode node = mTreeAdapter.getOrgNode(goalId);
				if ((node != null) && !goalId.equals(mCompanyOrgNode.getId())) {
					doOrgElements(node);
				}
			}
		}
	}

	/**
	 * Refreshes the adapter from the cached list first; a request is sent only when http is true,
	 * with timestamp 0.
	 */
	private void loadData(boolean http) {
		if (mOrgDatas != null) {
			mTreeAdapter.updateAllListData(mOrgDatas);
			mTreeAdapter.notifyDataSetChanged();
		}
		if (http) {
			doHttpGetComOrgs(mCompanyModel.getCompanyUuid(), 0);
		}
	}

	private void doHttpGetComOrgs(String uuid, long timestamp) {
		// Nothing is requested when XHttpHelper.checkHttp fails.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/company/get-company-or-myownerorg.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("companyUuid", uuid);
			params.put("timestamp", timestamp);
			XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(ComMyOrgListActivity.this.mContext, responseBody);
					if (payload != null) {
						long last = payload.optLong("lastUpdateTime");
						boolean isUpdate = payload.optBoolean("isUpdate");
						// When isUpdate is false, the list and rights stay as they were.
						if (isUpdate) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<OrgGroupNode>>() {
							}.getType();
							Type rightListType = new TypeToken<List<String>>() {
							}.getType();
							// 组织架构权限
							String rightJsonStr = payload.optJSONArray("myOwnerOrg") != null ? payload.optJSONArray("myOwnerOrg").toString() : null;
							Set<String> myOwnerOrgs = new HashSet<String>();
							// A missing or empty myOwnerOrg array leaves an empty set, so the user
							// owns no org.
							if (!TextUtils.isEmpty(rightJsonStr)) {
								List<String> rightList = gson.fromJson(rightJsonStr, rightListType);
								myOwnerOrgs.addAll(rightList);
							}
							mRightModel.setRightOrgSet(myOwnerOrgs);

							// The parsed orgList replaces mOrgDatas outright, and the adapter is
							// given the new list.
							String listJsonStr = payload.optJSONArray("orgList").toString();
							mOrgDatas = gson.fromJson(listJsonStr, listType);

							mTreeAdapter.updateAllListData(mOrgDatas);
							mTreeAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	/**
	 * 更新组织架构数据到XML
	 */
	private void updateDataToXML(String listJson, long updateTime, String companyUuid) {
		// Saves the update time and the raw list JSON for this company uuid through
		// OrgGroupSharedHelper.
		OrgGroupSharedHelper.updateOrgGroupLastUpdateTime(mContext, companyUuid, updateTime);
		OrgGroupSharedHelper.updateOrInsertOrgGroupList(mContext, companyUuid, listJson);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		// The menu is cleared and rebuilt for each state; in the normal state the add item is
		// inflated but hidden, and in the search state no items are added.
		menu.clear();
		if (mState == ORG_STATE_NORMAL) {
			getMenuInflater().inflate(R.menu.com_org_menu, menu);
			MenuItem itemAdd = menu.findItem(R.id.action_new);
			itemAdd.setVisible(false);// 隐藏添加的功能
		} else if (ORG_STATE_SEARCH == mState) {

		} else {
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search and add items return false even though they are handled here.
		boolean handled = false;
		// 进入该方法都是在ORG_STATE_NORMAL的显示状态下进行的
		switch (item.getItemId()) {
			case R.id.org_search:
				doOrgSearch();
				break;
			case R.id.add_org:
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void doOrgSearch() {
		switchState(ORG_STATE_SEARCH);
	}

	/**
	 * Only org updates for this company are applied locally: delete removes the node by equals,
	 * update swaps it in at the same index to keep the order, and add just sets shouldRefresh. The
	 * other two actions also only set shouldRefresh.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE.equals(intent.getAction())) {
				OrgGroupNode node = intent.getParcelableExtra("orgNode");
				String action = intent.getStringExtra("action");
				String companyId = intent.getStringExtra("companyId");
				if ((node != null) && (mCompanyModel.getCompanyUuid().equals(companyId))) {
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
						shouldRefresh = true;
					}
				}
			} else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE.equals(intent.getAction())) {
				shouldRefresh = true;
			} else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE.equals(intent.getAction())) {
				shouldRefresh = true;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes at most once per resume, however many broadcasts arrived while the screen was
		// away.
		if (shouldRefresh) {
			doHttpGetComOrgs(mCompanyModel.getCompanyUuid(), 0);
			shouldRefresh = false;
		}
	}
}
