/*
 * Lets the user pick one or several organisation groups of a company and returns them to the
 * caller. The intent extras set the company, the selection mode and the forbidden and existing id
 * lists. initData builds the tree adapter and its listeners, then loadData fetches the groups over
 * HTTP into mOrgDatas. Check changes in the adapter keep mSelectedNodes and, in multi mode, a
 * strip of removable name chips in step. A search state swaps the action bar for an input that
 * filters mOrgDatas into mSearchList. The done action turns the adapter's checked ids into result
 * extras.
 */
package com.quadania.tw.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.treelist.ATreeMapListViewAdapter;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ComOrgSelectTreeAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.RequestGroupModel;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialOrgListSelectActivity extends BaseActionBarActivity{
	/**
	 * Values of the "selectMode" extra. In single mode a check replaces mSelectedNodes' content,
	 * while multi mode also keeps a chip per checked node in mContainer.
	 */
	public static final int ORG_SELECT_SINGLE = 0;
	public static final int ORG_SELECT_MULTI = 1;
	
	/**
	 * Values of mState, which pick the action bar layout in initActionBar and the menu in
	 * onPrepareOptionsMenu.
	 */
	private static final int ORG_STATE_NORMAL = 0;
	private static final int ORG_STATE_SEARCH = 1;
	
	private HorizontalScrollView mScrollView;
	private LinearLayout mContainer;
	private ListView mListView;
	private EditText mActionEdit;
	private View mActionCancel;
	private View mEmptyView;
	private View mActionSearch;
	private int mSelectMode;
	private int mState;
	
	
	private String mCompanyUuid;
	/**
	 * Comma-style id lists from the intent, turned into sets by StringUtils.getSetFromIds and
	 * handed to the adapter in initData.
	 */
	private String mForbidOrgIds;
	private String mExistOrgIds;
	
	/**
	 * Flat list of every fetched group; searches filter it, and each HTTP response appends to it
	 * rather than replacing it.
	 */
	private List<OrgGroupNode> mOrgDatas;
	private ArrayList<OrgGroupNode> mSelectedNodes;
	
	
	private ComOrgSelectTreeAdapter mTreeAdapter;
	/**
	 * Reused between keystrokes and cleared at the start of each doLoad.
	 */
	private List<OrgGroupNode> mSearchList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org);
		Intent intent = getIntent();
		mCompanyUuid = intent.getStringExtra("companyId");
		mSelectMode = intent.getIntExtra("selectMode", ORG_SELECT_SINGLE);
		mForbidOrgIds = intent.getStringExtra("forbid");
		mExistOrgIds = intent.getStringExtra("exist");
		// With an empty companyId only the layout is set. doDone checks for a null adapter, so the
		// done action then still finishes with RESULT_OK and an intent without extras.
		if (!TextUtils.isEmpty(mCompanyUuid)) {
			mState = ORG_STATE_NORMAL;
			initActionBar(mState);
			initView();
			initData();
		}
	}
	private void initView() {
		mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mListView = (ListView) findViewById(R.id.listView);
		mEmptyView = findViewById(R.id.empty_hint);
	}
	/**
	 * The normal state hides the custom view and shows the title. The search state inflates the
	 * search bar once and clears its text. Clearing goes through the watcher from initSearchView,
	 * so the full list is shown again. It then shows the bar centred and opens the keyboard on it.
	 */
	private void initActionBar(int state) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		if (state == ORG_STATE_NORMAL) {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("选择组织");
		} else if (ORG_STATE_SEARCH == state) {
			if (mActionSearch == null) {
				mActionSearch = View.inflate(mContext, R.layout.view_actionbar_org_search, null);
				mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
				mActionEdit = (EditText) mActionSearch.findViewById(R.id.etSearch);
				initSearchView();
			}
			mActionEdit.setText("");
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(mActionSearch, lp);
			actionBar.setDisplayShowHomeEnabled(false);
			mActionEdit.requestFocus();
			InputMethodUtils.showInputMethod(this);
		}
	}
	
	/**
	 * Cancel closes the keyboard, returns to the normal state and redraws the full list. Each text
	 * change filters on the trimmed keyword, and blank input such as "  " shows the full list
	 * instead.
	 */
	private void initSearchView() {
		mActionCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodUtils.closeInputMethod(OfficialOrgListSelectActivity.this);
				switchState(ORG_STATE_NORMAL);
				doLoadAll();
			}
		});
		mActionEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = s.toString();
				if (!TextUtils.isEmpty(keyword.trim())) {
					doLoad(keyword.trim());
				}else {
					doLoadAll();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Redraws from the cached mOrgDatas without a network call and hides the empty hint left by a
	 * search with no result.
	 */
	private void doLoadAll() {
		mEmptyView.setVisibility(View.GONE);
		loadData(false);
	}
	/**
	 * Keeps nodes whose mnemonic contains the keyword, ignoring case, so "EAST" matches "Sales
	 * East". It then adds all descendants of each match through searchNode.
	 */
	private void doLoad(String trim) {
		if (mSearchList == null) {
			mSearchList = new ArrayList<OrgGroupNode>();
		}
		mSearchList.clear();
		OrgGroupNode node;
		if (mOrgDatas != null) {
			List<OrgGroupNode> keyId = new ArrayList<OrgGroupNode>();
			for (OrgGroupNode model : mOrgDatas) {
				if (!TextUtils.isEmpty(model.getMnemonic()) && model.getMnemonic().toLowerCase().contains(trim.toLowerCase())) {
					mSearchList.add(model);
					keyId.add(model);
				}
			}
			for (OrgGroupNode model : keyId) {
				searchNode(mSearchList, mOrgDatas, model);
			}
			
			// results whose parent is not among the results are shown as roots
			List<OrgGroupNode> childSearchList = new ArrayList<>();
			for (OrgGroupNode sm : mSearchList) {
				String parentId = sm.getParentID();
				if (!TextUtils.isEmpty(parentId)) {
					boolean hasNode = false;
					for (OrgGroupNode pm : mSearchList) {
						if (parentId.equals(pm.getId())) {
							hasNode = true;
							break;
						}
					}
					if (!hasNode) {
						node  = new OrgGroupNode(sm);
						node.setParentID(null);
						childSearchList.add(node);
					}
				}
			}
			if (childSearchList.size() > 0) {
				mSearchList.removeAll(childSearchList);
				mSearchList.addAll(childSearchList);
			}
		}
		
		// The empty hint shows only when nothing matched, including when mOrgDatas is null.
		if (mSearchList.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		}else {
			mEmptyView.setVisibility(View.GONE);
		}
		mTreeAdapter.updateAllListData(mSearchList);
		mTreeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Depth-first walk: every node in all whose parent id equals node's id is added once to
	 * container. The walk then continues below it, so grandchildren and deeper levels are
	 * included. node's id must not be null.
	 */
	private void searchNode(List<OrgGroupNode> container,List<OrgGroupNode> all, OrgGroupNode node) {
		for (OrgGroupNode model : all) {
			if (node.getId().equals(model.getParentID())) {
				if (!container.contains(model)) {
					container.add(model);
				}
				searchNode(container, all, model);
			}
		}
	}
	
	/**
	 * Redraws the menu, so the done and search items vanish while searching and return afterwards.
	 */
	private void switchState(int state) {
		mState = state;
		if (mState == ORG_STATE_NORMAL) {
			mEmptyView.setVisibility(View.GONE);
		}
		initActionBar(state);
		supportInvalidateOptionsMenu();
	}
	
	
	/**
	 * Tapping a chip unchecks its node by editing the adapter's checked set directly, then redraws
	 * the list so the row shows unchecked.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			OrgGroupNode model = (OrgGroupNode) v.getTag();
			if (model != null) {
				mContainer.removeView(v);
				mSelectedNodes.remove(model);
				mTreeAdapter.getCheckedSet().remove(model.getId());
				mTreeAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * The chip carries its node as tag. Removal finds it with findViewWithTag, which compares tags
	 * with equals, so the node passed must equal the one tagged.
	 */
	private void addOrRemoveMember(boolean contain, OrgGroupNode model) {
		if (contain) {
			View view = View.inflate(mContext, R.layout.view_lable_textview, null);
			TextView name = (TextView) view.findViewById(R.id.textView);
			view.setTag(model);
			view.setOnClickListener(itemClickListener);
			mContainer.addView(view);
			name.setText(model.getName());
			scrollToRight();
		}else {
			View view = mContainer.findViewWithTag(model);
			mContainer.removeView(view);
		}
	}
	
	/**
	 * Posted so the scroll runs after the new chip is laid out; scrolling at once would use the
	 * strip's old width.
	 */
	private void scrollToRight() {
		mContainer.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}
	
	
	
	private void initData() {
		mOrgDatas = new ArrayList<>();
		mSelectedNodes = new ArrayList<>();
		try {
			// The adapter gets the list view and selection mode; its forbid and exist sets are
			// filled from the intent's id lists.
			mTreeAdapter = new ComOrgSelectTreeAdapter(mListView, mContext,mSelectMode);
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
			public void onClick(OrgGroupNode node, int position, List<OrgGroupNode> childs) {
				// A row with children scrolls its last child into view; for example, position 3
				// with 2 children scrolls to position 5. A leaf row toggles its check instead.
				if (childs != null && !childs.isEmpty()) {
					int childSize = childs.size();
					mListView.smoothScrollToPosition(position+childSize);
				}else {
					mTreeAdapter.check(node);
				}
			}
		});
		
		mTreeAdapter.setOnCheckSetChangeListener(new ComOrgSelectTreeAdapter.OnCheckSetChangeListener() {
			
			@Override
			public void onCheckChange(OrgGroupNode node, boolean check) {
				if (ORG_SELECT_MULTI == mSelectMode) {
					if (check) {
						mSelectedNodes.add(node);
					}else {
						mSelectedNodes.remove(node);
					}
					addOrRemoveMember(check, node);
				}else if (mSelectMode == ORG_SELECT_SINGLE) {
					// Single mode keeps at most one node here, since a new check clears the
					// earlier one. No chip is drawn in this mode.
					if (check) {
						mSelectedNodes.clear();
						mSelectedNodes.add(node);
					}else {
						mSelectedNodes.remove(node);
					}
				}
			}
		});
		
		// mOrgDatas is still empty here, so the list is cleared first and then filled by the HTTP
		// response.
		loadData(true);
	}
	/**
	 * Pushes the cached list to the adapter, and also starts a fetch when http is true.
	 */
	private void loadData(boolean http) {
		if (mOrgDatas != null) {
			mTreeAdapter.updateAllListData(mOrgDatas);
			mTreeAdapter.notifyDataSetChanged();
		}
		if (http) {
			doHttpGetComOrgs(mCompanyUuid,0);
		}
	}
	
	/**
	 * Runs only when XHttpHelper.checkHttp allows it. The request carries the token parameters and
	 * companyId, and the handler shows a loading message.
	 */
	private void doHttpGetComOrgs(String uuid,long timestamp) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/list-org-official-group.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("companyId", uuid);
			XHttpClient.get(url,params, new XHttpHandler(mContext,true,mContext.getString(R.string.loading),true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					// checkError yields the parsed payload, or null, in which case nothing else
					// happens.
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<RequestGroupModel>>(){}.getType();
						JSONArray listArray = payload.optJSONArray("list");
						String listJsonStr = listArray != null ? listArray.toString() : null;
						if (!TextUtils.isEmpty(listJsonStr)) {
							if (mOrgDatas == null) {
								mOrgDatas = new ArrayList<OrgGroupNode>();
							}
							List<RequestGroupModel> orgList = gson.fromJson(listJsonStr, listType);
							if (orgList != null) {
								for (RequestGroupModel m : orgList) {
									// Only id and name are copied from the response, the name also
									// as the mnemonic the search matches. Parent ids stay unset, so
									// every group is a root.
									OrgGroupNode n = new OrgGroupNode();
									n.setId(m.getGroupId());
									n.setName(m.getGroupName());
									n.setMnemonic(m.getGroupName());
									mOrgDatas.add(n);
								}
							}
						}
						// The adapter is refreshed even when the response has no "list" array.
						mTreeAdapter.updateAllListData(mOrgDatas);
						mTreeAdapter.notifyDataSetChanged();
						OrgGroupNode node;
						// Each id already checked in the adapter that resolves to a node joins
						// mSelectedNodes, with a chip in multi mode.
						if (!mTreeAdapter.getCheckedSet().isEmpty()) {
							for (String id : mTreeAdapter.getCheckedSet()) {
								node = mTreeAdapter.getOrgNode(id);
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
			});
		}
	}
	
	/**
	 * The menu is rebuilt on each invalidation. The normal state inflates the done and search
	 * items, the search state leaves the menu empty, and any other state defers to the superclass.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = true;
		menu.clear();
		if (mState == ORG_STATE_NORMAL) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.com_org_select_menu, menu);
		}else if(ORG_STATE_SEARCH != mState) {
			ret = super.onPrepareOptionsMenu(menu);
		}
		return ret;
	}

	/**
	 * Done and search are handled here and return false; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean requestDispatch = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			doDone();
			break;
		case R.id.org_search:
			doOrgSearch();
			break;
		default:
			requestDispatch = super.onOptionsItemSelected(item);
			break;
		}
		return requestDispatch;
	}
	
	/**
	 * The result is built from the adapter's checked set, not from mSelectedNodes. Single mode
	 * puts the first id's node as "node", and an empty set leaves the intent without extras. Multi
	 * mode puts every checked id's node into the "nodes" list. Either way the activity finishes
	 * with RESULT_OK.
	 */
	private void doDone() {
		Set<String> contain = mTreeAdapter != null ? mTreeAdapter.getCheckedSet() : null;
		Intent intent = new Intent();
		if (contain != null) {
			if (mSelectMode == ORG_SELECT_SINGLE && !contain.isEmpty()) {
				Iterator<String> iterator = contain.iterator();
				String id = iterator.next();
				intent.putExtra("node", mTreeAdapter.getOrgNode(id));
			}else if (mSelectMode == ORG_SELECT_MULTI) {
				OrgGroupNode node;
				ArrayList<OrgGroupNode> selected = new ArrayList<OrgGroupNode>();
				for (String id : contain) {
					node = mTreeAdapter.getOrgNode(id);
					selected.add(node);
				}
				intent.putParcelableArrayListExtra("nodes", selected);
			}
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Only switches the action bar and menu; filtering starts with the first text change.
	 */
	private void doOrgSearch() {
		switchState(ORG_STATE_SEARCH);
	}
}
