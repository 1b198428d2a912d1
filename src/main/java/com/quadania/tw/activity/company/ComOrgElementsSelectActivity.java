/*
 * Shows one level of a company organisation tree and lets the user pick members from it across
 * nested screens. onCreate reads the node, its parent path, the subtree and the current selection
 * from the intent, builds the header and list, and loads the node's members over HTTP. Tapping a
 * child department opens another instance of this screen for that node. Each instance returns the
 * shared selection through result codes: RESULT_OK for done, 1 for close and RESULT_CANCELED for
 * back, plus a "goalId" extra to jump back to an ancestor. mSelectedMembers is the one list that
 * the list adapter's checked set, the bottom strip and the button count all follow.
 */
package com.quadania.tw.activity.company;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadania.component.span.SpanBuilder;
import com.quadania.component.span.SpanLinkMovementMethod;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.MemberHorizontalListAdapter;
import com.quadania.tw.adapter.OrgMemberStickyListAdapter;
import com.quadania.tw.helper.ComOrgHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgElementsModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.SortIndexView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功    能：公司组织成员选择界面 
 */
public class ComOrgElementsSelectActivity extends BaseActionBarActivity implements View.OnClickListener {

	//页面请求码
	private static final int REQ_ORG_ELEMENTS_SELECT = 1001;
	/**
	 * Request code for the member search screen; its result is appended to the selection.
	 */
	private static final int REQ_SELECT_HTTP = 1002;
	
	private StickyListHeadersListView mList;//可粘性控件
	private EditText mSearchEdit;//搜索框
	private SortIndexView avSortView;//右侧A-Z索引
	private OrgMemberStickyListAdapter mAdapter;//高级列表适配器
	private OrgElementsModel mElementsModel;//组织model
	/**
	 * Maps a section label from mSections to a list position; it is re-read from the adapter after
	 * each data load.
	 */
	private HashMap<String, Integer> mIndexMap; //索引map
	private String mCompanyUuid;//企业UUID
	/**
	 * Member ids passed to the list adapter as already present in the organisation.
	 */
	private String mExistMemberIds;//已经存在的组织用户id
	private OrgGroupNode mNode;//当前node
	
	private View mHeader;//head控件
	private Button mBtnSure;//完成按钮
	/**
	 * This same list object is handed to the bottom strip adapter and to child screens, so it is
	 * changed in place and the strip is then notified.
	 */
	private ArrayList<MemberModel> mSelectedMembers;//已选中的组织成员
	private MemberHorizontalListAdapter mHorAdapter;//底部已经选中的组织成员列表
	private RecyclerView mRecyclerView;
	private TextView mSelectAllTv;//全选控件

	/**
	 * Stays null until the member request succeeds.
	 */
	private List<MemberModel> mMembersData;

	
	private DisplayImageOptions mOptions;//图片显示
	/**
	 * Section labels for the A-Z index bar and the sticky list headers; the first two and "#" are
	 * also labels in the index map.
	 */
	private final String[] mSections = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", 
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org_elements_select);
		Intent intent = getIntent();
		mElementsModel = intent.getParcelableExtra("model");
		mCompanyUuid = intent.getStringExtra("companyId");
		mSelectedMembers = intent.getParcelableArrayListExtra("members");
		mExistMemberIds = intent.getStringExtra("exist");
		
		// Without a model and node nothing is set up, so the screen stays empty.
		if(mElementsModel != null && mElementsModel.getNode() != null) {

			mNode = mElementsModel.getNode();
			final String orgId = mNode.getId();
			
			// initActionBar must run before initView, because initView ends in updateBtnText,
			// which uses mBtnSure created here.
			initActionBar();
			initView();
			if(!TextUtils.isEmpty(orgId)) {
				doHttpGetOrgUsers(orgId);
			}
			mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_logo)
			.showImageForEmptyUri(R.drawable.default_logo)
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		}
	
	}
	
	/**
	 * 初始化头部信息
	 */
	private void initHeader() {
		TextView pathView = (TextView) mHeader.findViewById(R.id.path);
		LinearLayout container = (LinearLayout) mHeader.findViewById(R.id.container);

		// Builds the breadcrumb before scrolling it so that the scroll to the right end reaches
		// the current node.
		initHeaderPath(pathView);

		// 默认激活最右边
		final HorizontalScrollView scrollView = (HorizontalScrollView) mHeader
				.findViewById(R.id.path_root);
		// Posted so the scroll runs after layout, when the path's full width is known.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

		// 显示内容,只解析一级目录
		List<OrgGroupNode> childs = ComOrgHelper.getChilds(
				mElementsModel.getAllChildList(), mElementsModel.getNode());
		// Shows only the direct children of the current node; deeper levels are reached by opening
		// a new screen.
		container.removeAllViews();
		if (childs != null) {
			int size = childs.size();
			for (int i = 0; i < size; i++) {
				OrgGroupNode node = childs.get(i);
				// 第一级子目录
				View item = View.inflate(mContext,
						R.layout.view_item_com_element, null);
				View btnItem = item.findViewById(R.id.btn_item);
				btnItem.setOnClickListener(itemClickListener);
				// The node stored as a tag is read back by itemClickListener.
				btnItem.setTag(node);
				TextView name = (TextView) item.findViewById(R.id.name);
				name.setText(node.getName());
				container.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				// Dividers go only between rows, so n children give n-1 dividers, inset 17dp on
				// each side.
				if (i < size - 1) {
					// 添加一条线
					View divider = new View(mContext);
					divider.setBackgroundResource(R.color.tw_light_gray);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					lp.leftMargin = PxUtils.dip2px(mContext, 17);
					lp.rightMargin = PxUtils.dip2px(mContext, 17);
					container.addView(divider, lp);
				}
			}
		}

	}

	/**
	 * 初始化路径
	 * 
	 * @param pathView
	 */
	private void initHeaderPath(TextView pathView) {
		// The parent list is nearest-first, because itemClickListener inserts the current node at
		// index 0. Inserting each parent at the front therefore reverses it: with parents [B, A]
		// and current C, the text goes "C", "B > C", "A > B > C".
		List<OrgGroupNode> parents = mElementsModel.getParentNodes();
		SpanBuilder builder = new SpanBuilder(
				mElementsModel.getNode().getName());
		if (parents != null && !parents.isEmpty()) {
			for (final OrgGroupNode parentNode : parents) {
				// 箭头 >
				builder.insert(0, " > ");
				// 名字
				builder.insertSpan(parentNode.getName(), 0, new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						if (Utils.isFastDoubleClick()) {
							return;
						}
						Intent intent = new Intent();
						// Returns the ancestor id so each screen in the chain finishes until the
						// one showing that node is reached.
						intent.putExtra("goalId", parentNode.getId());
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#4579FB"));
						ds.setUnderlineText(false);
					}
				});
			}
		}

		pathView.setText(builder);
		pathView.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A child returns null data only in ways not handled here, and those results are ignored.
		if (data !=null) {
			if (resultCode == RESULT_OK) {
				if (requestCode == REQ_ORG_ELEMENTS_SELECT ) {
					String goalId = data.getStringExtra("goalId");
					if (!TextUtils.isEmpty(goalId)) {
						// A goalId equal to this node's id means this screen is the target, so it
						// stays open.
						if (!goalId.equals(mElementsModel.getNode().getId())) {
							Intent intent = new Intent();
							intent.putExtra("goalId", goalId);
							setResult(RESULT_OK, intent);
							finish();
						}
					} else {
						// A child's done result without goalId is passed straight up, so the whole
						// chain closes with the final selection.
						setResult(RESULT_OK, data);
						finish();
					}
				} else if (requestCode == REQ_SELECT_HTTP ) {
					addResultMembers(data, true);
				} 
			} else if(resultCode == 1) {
				if (requestCode == REQ_ORG_ELEMENTS_SELECT ) {
					String goalId = data.getStringExtra("goalId");
					if (!TextUtils.isEmpty(goalId)) {
						// A breadcrumb jump from a closed child is passed up as RESULT_OK with
						// only the goalId.
						if (!goalId.equals(mElementsModel.getNode().getId())) {
							Intent intent = new Intent();
							intent.putExtra("goalId", goalId);
							setResult(RESULT_OK, intent);
							finish();
						}
					} else {
						// A close from a child keeps result code 1 and its data, so every level
						// closes.
						setResult(1, data);
						finish();
					}
				}
			} else if(resultCode == RESULT_CANCELED) {
				if (requestCode == REQ_ORG_ELEMENTS_SELECT ) {
					// Back from a child returns with its current selection, which replaces this
					// screen's selection.
					addResultMembers(data, false);
				} 
			}
		}
	}

	/**
	 * With add true the returned members are appended; with add false they replace the selection.
	 * In both cases the adapter's checked set is rebuilt from mSelectedMembers so list ticks match
	 * the strip.
	 */
	private void addResultMembers(Intent data, boolean add) {

		if(add) {
			// A search result without a "members" extra leaves the selection and the view
			// unchanged.
			ArrayList<MemberModel> tempList = data.getParcelableArrayListExtra("members");
			if(tempList == null) return;
			mSelectedMembers.addAll(tempList);
		} else {
			// A missing "members" extra empties the selection; the same list object is kept so the
			// bottom strip adapter still shows it.
			ArrayList<MemberModel> tempList = data.getParcelableArrayListExtra("members");
			mSelectedMembers.clear();
			if(tempList != null) mSelectedMembers.addAll(tempList);
		}
		
		Set<String> checkSet = mAdapter.getCheckedSet();
		checkSet.clear();
		if(null != mSelectedMembers) {
			for(MemberModel model : mSelectedMembers) {
				checkSet.add(model.getId());
			}
			mAdapter.notifyDataSetChanged();
			addOrRemoveMember();
			scrollToRight();
		}
		
		updateBtnText();
	
	}

	/**
	 * Joins ids with commas and no trailing comma, for example "a,b,c"; an empty list gives "".
	 */
	private String getSelectedIds(ArrayList<MemberModel> members) {
		StringBuilder builder = new StringBuilder("");
		MemberModel m;
		int size = members.size();
		for(int i = 0; i < size; i++) {
			m = members.get(i);
			builder.append(m.getId());
			if(i < size - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	private void initView() {

		mList = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		avSortView = (SortIndexView) findViewById(R.id.avSortView);
		
		mSelectAllTv = (TextView) findViewById(R.id.select_all_tv);
		mSelectAllTv.setOnClickListener(this);
		
		// The header is added as the list's first row, so adapter positions are the list position
		// minus one.
		mHeader = View.inflate(mContext,R.layout.view_com_org_element_header, null);
		
		initHeader();
		mList.addHeaderView(mHeader);
		
		if(mSelectedMembers == null) {
			mSelectedMembers = new ArrayList<MemberModel>();
		}
		// mMembersData is still null here; the rows arrive later through updateData after the HTTP
		// response.
		mAdapter = new OrgMemberStickyListAdapter(mContext, mMembersData, mSections);
		mAdapter.setSelectMode(true);
		mAdapter.setExistIds(mExistMemberIds);
		mList.setAdapter(mAdapter);
		mIndexMap = mAdapter.getIndexer();

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 减去列表头部
				int index = position - 1;
				if (index >= 0) {
					MemberModel model = mAdapter.getItem(index);
					if (model != null) {
						mAdapter.check(model.getId());
						// check() changes the checked set, and the set's state after the call
						// decides whether the member is added to or removed from the selection.
						if (mAdapter.getCheckedSet().contains(model.getId())) {
							mSelectedMembers.add(model);
						} else {
							mSelectedMembers.remove(model);
						}

						addOrRemoveMember();
						// Keeps the most recent selection visible at the end of the strip.
						scrollToRight();
					}
				}
			}
		});
		
		initContainerView();
		setIndexListener();
	}

	private void initContainerView() {
		
		// Marks members carried in from the previous screen as checked before the list is first
		// shown.
		Set<String> checkSet = mAdapter.getCheckedSet();
		if (null != mSelectedMembers ) {
			for(MemberModel model : mSelectedMembers) {
				checkSet.add(model.getId());
			}
			mAdapter.notifyDataSetChanged();
		} 
		
		updateBtnText();

		mRecyclerView = (RecyclerView) findViewById(R.id.hor_recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(ComOrgElementsSelectActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mHorAdapter = new MemberHorizontalListAdapter(mContext, mSelectedMembers);
		mRecyclerView.setAdapter(mHorAdapter);
		setScrollViewWidth();
		
		mHorAdapter.setOnItemClickListener(new MemberHorizontalListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The size check ignores clicks on a position the list no longer holds. Removing
				// from the strip also unticks the member in the main list.
				if (mSelectedMembers.size() > position) {
					mAdapter.setCheck(mSelectedMembers.get(position).getId(), false);
					mSelectedMembers.remove(position);
					mHorAdapter.notifyDataSetChanged();

					updateBtnText();
				}
			}
		});

		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,SearchMemberFromOrgActivity.class);
				if(!TextUtils.isEmpty(mCompanyUuid)) {
					intent.putExtra("companyId", mCompanyUuid);
				}
				if(mNode != null && !TextUtils.isEmpty(mNode.getId())) {
					intent.putExtra("orgId", mNode.getId());
				}
				intent.putExtra("selectMode", SearchMemberFromOrgActivity.MEMBER_SELECT_MULTI);
				intent.putExtra("title", mContext.getString(R.string.search_member));
				if(null != mSelectedMembers) {
					// Ids are sent with a trailing comma, for example "a,b,".
					StringBuilder sb = new StringBuilder();
					for(MemberModel m : mSelectedMembers) {
						sb.append(m.getId()).append(",");
					}
					intent.putExtra("exist", sb.toString());
				}
				// The search result comes back as REQ_SELECT_HTTP and is appended by
				// addResultMembers.
				startActivityForResult(intent, REQ_SELECT_HTTP);
			}
		});
	}
	
	/**
	 * Called after any change to mSelectedMembers so the strip, its width and the button count
	 * stay in step.
	 */
	private void addOrRemoveMember() {
		mHorAdapter.notifyDataSetChanged();
		setScrollViewWidth();
		updateBtnText();
	}

	private void updateBtnText() {
		// For example three selected members give the sure label followed by "(3)"; zero shows the
		// plain label.
		int count = mSelectedMembers == null ? 0 : mSelectedMembers.size();
		
		String text = mContext.getString(R.string.sure);
		if (count > 0) {
			text += "(" + count + ")";
		}
		mBtnSure.setText(text);
		
	}

	private void scrollToRight() {
		// With an empty strip this scrolls to position -1.
		mRecyclerView.scrollToPosition(mHorAdapter.getItemCount() - 1);
	}

	/**
	 * 查询组织下的成员
	 * 
	 * @param id
	 *            查询id
	 */
	private void doHttpGetOrgUsers(String id) {
		
		// The request is only sent when checkHttp passes.
		if(XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/company/get-org-user.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("orgId", id);
			params.put("comUuid", mCompanyUuid);
			XHttpHandler handler = new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					
					// checkError yields the parsed payload, or null when the response is an error,
					// and then nothing is changed.
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if(payload != null) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<MemberModel>>(){}.getType();
						// A missing "orgUserList" makes optJSONArray return null, which is
						// treated as an empty list.
						JSONArray userArray = payload.optJSONArray("orgUserList");
						mMembersData = userArray == null ? new ArrayList<MemberModel>() : gson.fromJson(userArray.toString(), listType);
						// Sorted by MemberModel's own ordering before the adapter builds its
						// sections, so the index map matches the rows.
						Collections.sort(mMembersData);
						mAdapter.updateData(mMembersData, false);
						// The index map is rebuilt because positions change with the new data.
						mIndexMap = mAdapter.getIndexer();
					}
				}
			};
			XHttpClient.get(url, params, handler);
		}
	}

	/**
	 * 设置字母监听,弹窗事件监听
	 */
	private void setIndexListener() {
		avSortView
				.setOnTouchAssortListener(new SortIndexView.OnTouchAssortListener() {
					// The bubble view is inflated once per listener and reused for every letter
					// touched.
					View layoutView = LayoutInflater.from(mContext).inflate(
							R.layout.alert_dialog_menu_layout, null);
					TextView text = (TextView) layoutView
							.findViewById(R.id.content);
					PopupWindow popupWindow;

					public void onTouchAssortListener(String str) {
						// Letters with no members are skipped, so the list does not move and no
						// bubble appears.
						if (mIndexMap != null && mIndexMap.containsKey(str)) {
							int index = mIndexMap.get(str);
							mList.setSelection(index);
							if (popupWindow != null) {
								
								text.setText(str);
								
							} else {
								
								// The first touch creates and shows a 70dp square bubble centred
								// on the window; later touches only change its text.
								popupWindow = new PopupWindow(
										layoutView,
										PxUtils.dip2px(mContext, 70),
										PxUtils.dip2px(mContext, 70), false);
								popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
								
							}
							text.setText(str);
						}
					}

					@Override
					public void onTouchAssortUP() {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						// Cleared so the next touch creates and shows a fresh popup.
						popupWindow = null;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent();
		// The parent reads this as RESULT_CANCELED and adopts the selection without closing
		// itself.
		intent.putParcelableArrayListExtra("members", mSelectedMembers);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = View.inflate(mContext, R.layout.view_actionbar_org_elements, null);
		view.findViewById(R.id.btn_close).setOnClickListener(this);
		((TextView)view.findViewById(R.id.title)).setText(mElementsModel.getNode().getName());
		mBtnSure = (Button) view.findViewById(R.id.btn_sure);

		mBtnSure.setOnClickListener(this);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, lp);
	}
	
	/**
	 * Result code 1 makes every parent screen close as well, passing this data up.
	 */
	private void doCancel() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("members", mSelectedMembers);
		setResult(1, intent);
		finish();
	}

	/**
	 * 完成已选择的成员信息，返回ArrayList<MemberModel>
	 */
	private void doDone() {
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("members", mSelectedMembers);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.select_all_tv://列表全选
			if (mAdapter != null) {
				if ( null == mSelectedMembers) {
					mSelectedMembers = new ArrayList<>();
				}
				// The label's current text decides the action: "select all" ticks every loaded
				// member, and anything else unticks them.
				if (mSelectAllTv.getText().toString().equals(getString(R.string.select_all))) {
					
					mSelectAllTv.setText(R.string.cancel_select_all);
					mAdapter.checkAll(); 
					if (null != mMembersData) {
						for (MemberModel m : mMembersData) {
							// contains() relies on MemberModel equality, so members already chosen
							// on another level are not added twice.
							if (!mSelectedMembers.contains(m)) {
								mSelectedMembers.add(m);
							}
						}
					}
					
				} else {
					mSelectAllTv.setText(R.string.select_all);
					mAdapter.checkNone();
					if (null != mMembersData) {
						for (MemberModel m : mMembersData) {
							// Only members of this node are removed; selections made on other
							// levels stay.
							if (mSelectedMembers.size() > 0 
									&& mSelectedMembers.contains(m)) {
								mSelectedMembers.remove(m);
							}
						}
					}
					
				}
				addOrRemoveMember();
			}
			break;
		case R.id.btn_sure:
			doDone();
			break;
		case R.id.btn_close:
			doCancel();
			break;
		}
	}
	
	/**
	 * item 的点击事件
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the child node set in initHeader.
			OrgGroupNode node = (OrgGroupNode) v.getTag();
			List<OrgGroupNode> parentNodes = new ArrayList<OrgGroupNode>();
			if (mElementsModel.getParentNodes() != null) {
				parentNodes.addAll(mElementsModel.getParentNodes());
			}
			if (parentNodes == null) {
				parentNodes.add(mElementsModel.getNode());
			} else {
				// The current node goes first, so the child screen's parent list is nearest-first,
				// as initHeaderPath expects.
				parentNodes.add(0, mElementsModel.getNode());
			}
			OrgElementsModel elementsModel = new OrgElementsModel();
			elementsModel.setParentNodes(parentNodes);
			elementsModel.setNode(node);
			// The child screen gets only the subtree under the tapped node as its own child list.
			elementsModel.setAllChildList(ComOrgHelper.getAllChilds(
					mElementsModel.getAllChildList(), node));

			Intent intent = new Intent(mContext,
					ComOrgElementsSelectActivity.class);
			intent.putExtra("model", elementsModel);
			intent.putExtra("companyId", mCompanyUuid);
			intent.putParcelableArrayListExtra("members", mSelectedMembers);
			// The child's result is handled in onActivityResult under REQ_ORG_ELEMENTS_SELECT.
			startActivityForResult(intent, REQ_ORG_ELEMENTS_SELECT);
		}
	};
	
	/**
	 * 设置底部已选成员RecyclerView的宽度
	 */
	private void setScrollViewWidth() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
		// The strip may use up to three quarters of the screen width, with each item counted as
		// 45dp. For example, with 810 px available and 135 px per item the limit is 6. Seven or
		// more members fix the width so that the strip scrolls, and fewer let it wrap its content.
		if(mSelectedMembers.size() > Math.floor((PxUtils.getDeviceWidth() / 4) * 3 / PxUtils.dip2px(mContext, 45))) {
			params.width = (PxUtils.getDeviceWidth() / 4) * 3;
			mRecyclerView.setLayoutParams(params);
		} else {
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			mRecyclerView.setLayoutParams(params);
		}
	}
}
