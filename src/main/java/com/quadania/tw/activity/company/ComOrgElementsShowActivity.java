/*
 * Shows one node of a company's organization tree: a breadcrumb path of its ancestors, a list of
 * its direct child nodes, and a sticky-header, letter-indexed list of the node's members fetched
 * from the server. The node, its ancestor chain and its descendant list arrive as an
 * OrgElementsModel extra. Tapping a child opens another instance of this activity for result.
 * Tapping an ancestor in the path finishes with a "goalId" result, which each instance passes back
 * up until it reaches the one showing that node. After every member update the adapter's indexer
 * is re-read into mIndexMap, and a broadcast receiver either patches the cached tree or flags a
 * member reload for onResume.
 */
package com.quadania.tw.activity.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.span.SpanBuilder;
import com.quadania.component.span.SpanLinkMovementMethod;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.ChatPrivateActivity;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.GroupListActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.chat.OrgMemberListActivity;
import com.quadania.tw.adapter.ComOrgMemberStickyListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.helper.ComOrgHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgElementsModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.OrgMemberModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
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

public class ComOrgElementsShowActivity extends BaseActionBarActivity {

	/**
	 * Upper bound on checked members in doGroupChat; a value of -1 there turns the check off.
	 */
	private int mSendChatMaxNum = 200;

	/**
	 * The two action states choose which menu onPrepareOptionsMenu inflates, and the state is also
	 * passed to the adapter.
	 */
	private static final int ACTION_NORMAL = 0;
	private static final int ACTION_TODO = 1;

	private int mActionState;

	/**
	 * Request code for a child-node instance started by itemClickListener; its "goalId" result is
	 * handled in onActivityResult.
	 */
	private static final int REQ_ORG_ELEMENTS = 1001;


	/**
	 * Request code for the member picker started by doAddMember.
	 */
	private static final int REQ_ORG_ADD_MEMBER = 1002;

	/**
	 * Maps a section label to a list position, taken from the adapter's indexer; it is replaced
	 * after every updateData because positions shift.
	 */
	private HashMap<String, Integer> mIndexMap;

	private int mActionHeight;

	/**
	 * Section labels passed to the adapter for its sticky headers and indexer.
	 */
	private final String[] mSections = { "↑", "☆", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	private StickyListHeadersListView mList;
	private View mHeader;
	private SortIndexView avSortView;
	private TextView mChatBtnText;

	private boolean mDefaultSelAll;

	private OrgElementsModel mElementsModel;

	private ComOrgMemberStickyListAdapter mAdapter;
	/**
	 * Starts null and is replaced wholesale by doHttpGetOrgUsers; the adapter is built with the
	 * same reference.
	 */
	private ArrayList<OrgMemberModel> mMembersData;

	private View mBtnGroupChat;
	private String mCompanyUuid;
	/**
	 * Set by mReceiver when a member-update broadcast names this company; onResume consumes it.
	 */
	private boolean shouldRefresh;

	/**
	 * Gates the edit, add and manage entries; because it returns false, the adapter gets no edit
	 * right and those menu entries stay hidden.
	 */
	private boolean hasRight() {
		return false;
	}
	
	/**
	 * Gates new-org creation and is passed on as "isComManager"; because it returns false, the
	 * reduced chat menu is chosen.
	 */
	private boolean hasComManageRight() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_org_elements);

		Intent intent = getIntent();
		mElementsModel = intent.getParcelableExtra("model");
		mCompanyUuid = intent.getStringExtra("companyId");
		// View setup and the member fetch run only when the intent carries a model with a node,
		// but the receiver below is registered either way, to match the unregister in onDestroy.
		if (null != mElementsModel && null != mElementsModel.getNode()) {
			OrgGroupNode node = mElementsModel.getNode();
			String orgName = node.getName();
			String orgId = node.getId();
			if (TextUtils.isEmpty(orgName)) {
				getSupportActionBar().setTitle(R.string.org_group_member);
			} else {
				getSupportActionBar().setTitle(orgName);
			}
			initView();

			// Members are fetched only for a node that has an id.
			if (!TextUtils.isEmpty(orgId)) {
				doHttpGetOrgUsers(orgId);
			}
		}
		// One receiver handles both tree changes and member changes; it is removed in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE);
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * Rebuilds the path text and one clickable row per direct child; mReceiver calls it again
	 * after tree edits, and removeAllViews keeps the rows from doubling.
	 */
	private void initHeader() {
		TextView pathView = (TextView) mHeader.findViewById(R.id.path);
		LinearLayout container = (LinearLayout) mHeader
				.findViewById(R.id.container);
		initHeaderPath(pathView);
	
		// 滚到最右侧
		final HorizontalScrollView scrollView = (HorizontalScrollView) mHeader
				.findViewById(R.id.path_root);
		// Posting defers the scroll until after layout, so fullScroll sees the measured path width
		// and the current node ends up visible at the right edge.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});


		// Only direct children of the current node are listed, picked from its full descendant
		// list.
		List<OrgGroupNode> childs = ComOrgHelper.getChilds(
				mElementsModel.getAllChildList(), mElementsModel.getNode());

		container.removeAllViews();

		if (childs != null) {
			int size = childs.size();
			for (int i = 0; i < size; i++) {
				OrgGroupNode node = childs.get(i);
				View item = View.inflate(mContext,
						R.layout.view_item_com_element, null);

				View btnItem = item.findViewById(R.id.btn_item);
				btnItem.setOnClickListener(itemClickListener);
				// The tag carries the node to itemClickListener, which opens the next level.
				btnItem.setTag(node);

				TextView name = (TextView) item.findViewById(R.id.name);
				name.setText(node.getName());
				container.addView(item, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Dividers go only between rows: three children get two 1px dividers inset by 17dp
				// on each side.
				if (i < size - 1) {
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
	 * Builds "Root > Mid > Current" by inserting at position 0, so parents must be ordered nearest
	 * first. With parents [Mid, Root], "Current" becomes "Mid > Current" and then "Root > Mid >
	 * Current".
	 */
	private void initHeaderPath(TextView pathView) {
		List<OrgGroupNode> parents = mElementsModel.getParentNodes();
		SpanBuilder builder = new SpanBuilder(mElementsModel.getNode()
				.getName());
		if (null != parents && !parents.isEmpty()) {
			for (final OrgGroupNode node : parents) {
				builder.insert(0, " > ");
				builder.insertSpan(node.getName(), 0, new ClickableSpan() {

					@Override
					public void onClick(View widget) {

						// The double-click guard keeps a quick second tap from setting the result
						// and finishing twice.
						if (!Utils.isFastDoubleClick()) {
							Intent intent = new Intent();
							// The tapped ancestor's id travels back through onActivityResult of
							// each level until the instance showing that id is reached.
							intent.putExtra("goalId", node.getId());
							ComOrgElementsShowActivity.this.setResult(
									RESULT_OK, intent);
							ComOrgElementsShowActivity.this.finish();
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// Link color without an underline, so the path reads as breadcrumbs.
						ds.setColor(getResources().getColor(R.color.tw_blue2));
						ds.setUnderlineText(false);
					}
				});
			}
		}
		pathView.setText(builder);
		// ClickableSpan only gets taps when the TextView has a link movement method.
		pathView.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled child, such as one closed with Back, leaves this screen as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQ_ORG_ELEMENTS) {
			String goalId = data.getStringExtra("goalId");
			if (TextUtils.isEmpty(goalId)) {
				return;
			}
			// If the target is this node, the screen stays open; otherwise the result is forwarded
			// and this screen finishes. For example, with path A > B > C, tapping A in C closes C;
			// B forwards because A differs from B, and A stays open.
			if (!goalId.equals(mElementsModel.getNode().getId())) {
				Intent intent = new Intent();
				intent.putExtra("goalId", goalId);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Joins ids with commas and no trailing separator: ids 3, 7, 9 give "3,7,9". An empty list
	 * gives "".
	 */
	private String getSelectedIds(ArrayList<MemberModel> members) {
		StringBuilder builder = new StringBuilder("");
		int size = members.size();
		for (int i = 0; i < size; i++) {
			MemberModel m = members.get(i);
			builder.append(m.getId());
			if (i < size - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Same joining as getSelectedIds, but a null list also yields "".
	 */
	private String getOrgSelectedIds(ArrayList<OrgMemberModel> members) {
		StringBuilder builder = new StringBuilder("");
		if (null != members) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				MemberModel m = members.get(i);
				builder.append(m.getId());
				if (i < size - 1) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Adds the given members to the current org on the server, then merges them into the local
	 * list instead of fetching it again.
	 */
	private void doHttpAddMember(final ArrayList<MemberModel> members) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/company/add-member-for-org.json");
			final XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("orgId", mElementsModel.getNode().getId());
			params.put("memberIdSet", getSelectedIds(members));

			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.loading), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (null != payload) {
						ToastUtils.show(mContext, R.string.op_ok,
								Toast.LENGTH_SHORT);

						// contains relies on the models' equality, so members already listed are
						// skipped; new ones are wrapped as OrgMemberModel.
						for (MemberModel m : members) {
							if (!mMembersData.contains(m)) {
								mMembersData.add(new OrgMemberModel(m));
							}
						}
						// Sorting before updateData keeps each letter section contiguous, and the
						// indexer is re-read because positions changed.
						Collections.sort(mMembersData);
						mAdapter.updateData(mMembersData);
						mIndexMap = mAdapter.getIndexer();

						// This activity's own receiver also gets this broadcast and sets
						// shouldRefresh, so the next onResume re-fetches from the server.
						Intent intent = new Intent(
								MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
						intent.putExtra("companyId", mCompanyUuid);
						mContext.sendBroadcast(intent);
					}
				}
			});
		}
	}

	private void initView() {

		mBtnGroupChat = findViewById(R.id.btn_group_chat);
		mChatBtnText = (TextView) findViewById(R.id.chat_text);
		mList = (StickyListHeadersListView) this.findViewById(R.id.sticky_list);
		avSortView = (SortIndexView) this.findViewById(R.id.avSortView);

		mHeader = View.inflate(mContext, R.layout.view_com_org_element_header,
				null);
		// The header is built before it is attached; in the list it takes position 0, which
		// onItemClick has to allow for.
		initHeader();
		mList.addHeaderView(mHeader);

		mAdapter = new ComOrgMemberStickyListAdapter(mContext, mCompanyUuid,
				mMembersData, mSections);

		mAdapter.setHasEditRight(hasRight());
		mList.setAdapter(mAdapter);

		mIndexMap = mAdapter.getIndexer();

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 is the header, so list position 5 maps to adapter item 4, and a tap
				// on the header is ignored.
				position = position - 1;
				if (position < 0) {
					return;
				}
				MemberModel model = mAdapter.getItem(position);
				if (null == model) {
					return;
				}
				// System admin ids open no detail screen.
				if (!MemberModel.isSysAdminId(model.getId())) {
					Intent it = new Intent(mContext, MemberDetailActivity.class);
					it.putExtra("id", model.getId());
					mContext.startActivity(it);
				}
			}
		});

		mAdapter.setOnItemActionListener(new ComOrgMemberStickyListAdapter.OnItemActionListener() {

			@Override
			public void onActionEdit(int position) {
				// The position indexes mMembersData, the same list that was handed to the adapter.
				OrgMemberModel memberModel = mMembersData.get(position);
				if (null != memberModel) {
					Intent intent = new Intent(mContext,
							ComOrgMemberManageActivity.class);
					intent.putExtra("model", memberModel);
					intent.putExtra("orgNode", mElementsModel.getNode());
					intent.putExtra("companyId", mCompanyUuid);
					intent.putExtra("isComManager", hasComManageRight());
					mContext.startActivity(intent);

				}
			}

			@Override
			public void onActionCheck(Set<String> set) {
				String chatText;
				// The button label shows the checked count: with three checked it reads the base
				// label plus "(3)".
				if (set.isEmpty()) {
					chatText = mContext.getString(R.string.org_group_chat);
					mChatBtnText.setText(chatText);
				} else {
					chatText = mContext.getString(R.string.org_group_chat)
							+ "(" + set.size() + ")";
					mChatBtnText.setText(chatText);
				}

			}
		});

		mBtnGroupChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGroupChat();
			}
		});
		setIndexListener();
	}

	/**
	 * Starts a chat with the checked members: a private chat for one member,
	 * otherwise a newly created group.
	 */
	private void doGroupChat() {
		int maxNum = mSendChatMaxNum;
		Set<String> idSet = mAdapter.getCheckedSet();
		if (idSet.isEmpty()) {
			Toast.makeText(mContext, R.string.empty_select_hint,
					Toast.LENGTH_SHORT).show();
		} else if (idSet.size() > maxNum && maxNum != -1) {
			String tooMoreHint = mContext
					.getString(R.string.org_group_member_too_more_hint)
					+ maxNum;
			Toast.makeText(mContext, tooMoreHint, Toast.LENGTH_SHORT).show();
		} else if (1 == idSet.size()) {
			// A single checked member opens a private chat with that id, and this screen closes.
			String privateId = idSet.iterator().next();
			Intent intent = new Intent(mContext, ChatPrivateActivity.class);
			intent.putExtra("id", privateId);
			startActivity(intent);
			finish();
		} else {
			// Two or more members create a group with an empty name from the joined ids.
			doHttpCreateGroup(StringUtils.getIdsFromSet(idSet), "");
		}

	}

	/**
	 * Loads the node's members for this company; onCreate calls it and onResume calls it again
	 * after a member-change broadcast.
	 */
	private void doHttpGetOrgUsers(String id) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/company/get-org-user.json");
			final XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("orgId", id);
			params.put("comUuid", mCompanyUuid);
			XHttpClient.get(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (null != payload) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<OrgMemberModel>>() {
						}.getType();
						// Replaces the list with a new object, so the adapter's old reference is
						// stale and updateData must follow; a missing "orgUserList" gives an empty
						// list.
						JSONArray userArray = payload.optJSONArray("orgUserList");
						mMembersData = userArray == null ? new ArrayList<OrgMemberModel>()
								: gson.fromJson(userArray.toString(), listType);
						Collections.sort(mMembersData);
						mAdapter.updateData(mMembersData);
						mIndexMap = mAdapter.getIndexer();
					}
				}
			});
		}
	}

	/**
	 * Creates a chat group, saves it locally, opens its chat and closes this screen.
	 */
	private void doHttpCreateGroup(String receiverIds, String groupName) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/group/create.json");
			final XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("receiverIds", receiverIds);
			params.put("groupName", groupName);

			XHttpClient.post(url, params, new XHttpHandler(mContext, true,
					mContext.getString(R.string.group_create), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext,
							responseBody);
					if (null != payload) {
						// The static flag tells the group list to reload the next time it is
						// shown.
						GroupListActivity.shouldRefresh = true;
						JSONObject obj = payload.optJSONObject("group");
						Gson gson = new Gson();
						GroupModel model = gson.fromJson(obj.toString(),
								GroupModel.class);
						// A group returned with a zero last-operate time is stamped with the
						// current time before it is stored.
						if (model.getLastOperateDatetime() == 0l) {
							model.setLastOperateDatetime(System
									.currentTimeMillis());
						}

						// The shared helper is opened, written and closed in that order around the
						// single upsert.
						GroupDBHelper groupDB = GroupDBHelper.getInstance();
						groupDB.openDatabase();
						groupDB.updateOrInsertGroup(model);
						groupDB.closeDatabase();

						Intent intent = new Intent(mContext,
								GroupChatDetailActivity.class);
						intent.putExtra("id", model.getId());

						mContext.startActivity(intent);

						finish();
					}

				}
			});
		}
	}

	/**
	 * Builds the child's model: the ancestor list gets the current node prepended so it stays
	 * nearest first, and only the tapped child's descendants are passed on. At B with parents [A],
	 * tapping C gives parents [B, A] and node C.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OrgGroupNode node = ((OrgGroupNode) v.getTag());

			List<OrgGroupNode> parentNodes = new ArrayList<OrgGroupNode>();
			if (null != mElementsModel.getParentNodes()) {
				parentNodes.addAll(mElementsModel.getParentNodes());
			}
			if (null == parentNodes) {
				parentNodes.add(mElementsModel.getNode());
			} else {
				parentNodes.add(0, mElementsModel.getNode());
			}

			OrgElementsModel elementsModel = new OrgElementsModel();
			elementsModel.setParentNodes(parentNodes);
			elementsModel.setNode(node);
			elementsModel.setAllChildList(ComOrgHelper.getAllChilds(
					mElementsModel.getAllChildList(), node));

			Intent it = new Intent(mContext, ComOrgElementsShowActivity.class);
			it.putExtra("model", elementsModel);
			it.putExtra("companyId", mCompanyUuid);
			ComOrgElementsShowActivity.this.startActivityForResult(it,
					REQ_ORG_ELEMENTS);
		}
	};

	/**
	 * The popup is created on the first touch of a label that has a section, shown as a 70dp
	 * square in the window center, relabeled on each later touch, and dismissed and dropped on
	 * lift. Labels that are not in mIndexMap are ignored.
	 */
	private void setIndexListener() {
		avSortView.setOnTouchAssortListener(new SortIndexView.OnTouchAssortListener() {

			PopupWindow popupWindow;
			View layoutView = LayoutInflater.from(mContext).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			@Override
			public void onTouchAssortListener(String str) {
				if (null != mIndexMap && mIndexMap.containsKey(str)) {
					int index = mIndexMap.get(str);
					// Jumps the list to the first row of the touched section.
					mList.setSelection(index);
					if (popupWindow != null) {
						text.setText(str);
					} else {
						popupWindow = new PopupWindow(
								layoutView,
								PxUtils.dip2px(mContext, 70),
								PxUtils.dip2px(mContext, 70),
								false);
						popupWindow.showAtLocation(getWindow().getDecorView(),
								Gravity.CENTER, 0, 0);
					}
					text.setText(str);
				}
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first matters because this runs on every invalidate, and otherwise the items
		// would pile up.
		menu.clear();
		if (mActionState == ACTION_NORMAL) {
			boolean hasComManageRight = hasComManageRight();
			boolean hasAddRight = hasRight();
			// With neither right, only the chat menu is shown.
			if(!hasComManageRight && !hasAddRight){
				getMenuInflater().inflate(R.menu.com_org_elements_menu_chat, menu);
				return true;
			}else{
				getMenuInflater().inflate(R.menu.com_org_elements_menu, menu);
				// 是否有添加人员/新建人员的权限
				menu.findItem(R.id.new_org).setVisible(
						hasComManageRight);
				menu.findItem(R.id.member_add).setVisible(
						hasAddRight);
				menu.findItem(R.id.member_new).setVisible(
						hasAddRight);
				// 是否有机构管理权限
				menu.findItem(R.id.org_manage).setVisible(hasAddRight);
			}

		} else if (ACTION_TODO == mActionState) {
			getMenuInflater().inflate(R.menu.done_menu, menu);
		} else {
			// Any other state returns false, which shows no menu.
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Handled items return true; any other item falls through to the base class.
		switch (item.getItemId()) {
		case R.id.member_add:
			doAddMember();
			break;
		case R.id.action_done:
			doStateNormal();
			break;
		case R.id.member_chat:
			doSendChat();
			break;
		case R.id.new_org:
			doNewOrg();
			break;
		case R.id.member_new:
			doNewMember();
			break;
		case R.id.org_manage:
			doManageOrg();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			return result;
		}
		return true;
	}

	private void doAddMember() {
		Intent intent = new Intent(mContext, ComOrgMemberAddActivity.class);
		intent.putExtra("companyId", mCompanyUuid);
		intent.putExtra("isComManager", hasComManageRight());

		// The current members' ids go along as one comma-separated string under "exist".
		intent.putExtra("exist", getOrgSelectedIds(mMembersData));
		intent.putExtra("orgNode", mElementsModel.getNode());

		startActivityForResult(intent, REQ_ORG_ADD_MEMBER);
	}

	/**
	 * Returns to normal mode: the state is reset, the menu rebuilt, the adapter switched back and
	 * the group-chat button hidden.
	 */
	private void doStateNormal() {
		mActionState = ACTION_NORMAL;
		supportInvalidateOptionsMenu();
		mAdapter.setActionState(ACTION_NORMAL);
		switchGroupChatBtn(false);
	}

	private void doNewMember() {
		Intent intent = new Intent(mContext,ComOrgMemberCreateEopActivity.class);
		intent.putExtra("companyId", mCompanyUuid);
		intent.putExtra("isComManager", hasComManageRight());
		intent.putExtra("orgNode", mElementsModel.getNode());
		mContext.startActivity(intent);
	}

	/**
	 * Opens org management with type 0 for the current node, along with its descendant ids.
	 */
	private void doManageOrg() {
		Intent intent = new Intent(mContext, ComOrgManageActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("companyId", mCompanyUuid);
		intent.putExtra("node", mElementsModel.getNode());
		// "parentNode" is sent only when there is more than one ancestor; element 0 is the nearest
		// one.
		if (mElementsModel.getParentNodes() != null
				&& mElementsModel.getParentNodes().size() > 1) {
			intent.putExtra("parentNode", mElementsModel.getParentNodes().get(0));
		}
		intent.putExtra("childIds",
				getOrgNodeIds(mElementsModel.getAllChildList()));
		intent.putExtra("isComManager", hasComManageRight());
		mContext.startActivity(intent);
	}

	/**
	 * Comma-joins node ids, such as "4,9"; the list must not be null.
	 */
	private String getOrgNodeIds(List<OrgGroupNode> list) {
		StringBuilder builder = new StringBuilder("");
		int size = list.size();
		for (int i = 0; i < size; i++) {
			OrgGroupNode node = list.get(i);
			builder.append(node.getId());
			if (i < size - 1) {
				builder.append(",");
			}
		}
		return builder.toString();
	}

	private void doNewOrg() {
		Intent intent = new Intent(mContext, ComOrgManageActivity.class);
		// Type 1 creates a new org, with the current node as its parent.
		intent.putExtra("type", 1);
		intent.putExtra("companyId", mCompanyUuid);
		intent.putExtra("isComManager", hasComManageRight());

		intent.putExtra("parentNode", mElementsModel.getNode());
		mContext.startActivity(intent);
	}

	private void doSendChat() {
		Intent it = new Intent(mContext, OrgMemberListActivity.class);
		// Passes the whole member list and a cap of 200 to the member chat picker.
		it.putParcelableArrayListExtra("members", mMembersData);
		it.putExtra("orgName", mContext.getString(R.string.opt_member_chat));
		it.putExtra("chatMax", 200);
		mContext.startActivity(it);
	}

	private void switchGroupChatBtn(boolean show) {
		mBtnGroupChat.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Tree changes without a node or for another company are ignored.
			if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE.equals(intent
					.getAction())) {
				OrgGroupNode node = (OrgGroupNode) intent
						.getParcelableExtra("orgNode");
				String action = intent.getStringExtra("action");
				String companyId = intent.getStringExtra("companyId");

				if (node == null
						|| !mCompanyUuid.equals(companyId)) {
					return;
				}
				// The change is relevant if the node or its parent is among the cached
				// descendants, or if its parent is the current node.
				String parentId = node.getParentID();
				List<OrgGroupNode> datas = mElementsModel.getAllChildList();
				boolean contain = false;
				for (OrgGroupNode n : datas) {
					if (n.getId().equals(node.getId())
							|| n.getId().equals(parentId)) {
						contain = true;
						break;
					}
				}
				if (!contain
						&& (mElementsModel.getNode().getId().equals(parentId))) {
					contain = true;
				}
				// If the node is one of the ancestors, the edit applies to the ancestor list
				// instead, which feeds the path text.
				if (!contain && null != mElementsModel.getParentNodes()) {
					for (OrgGroupNode n : mElementsModel.getParentNodes()) {
						if (n.getId().equals(node.getId())) {
							contain = true;
							datas = mElementsModel.getParentNodes();
							break;
						}
					}
				}
				if (contain) {
					// remove and indexOf depend on the nodes' equality; an update swaps the node
					// in at the same index, so the order is kept.
					if ("delete".equals(action)) {
						datas.remove(node);
						initHeader();
					} else if ("update".equals(action)) {
						int index = datas.indexOf(node);
						if (index != -1) {
							datas.remove(index);
							datas.add(index, node);
							initHeader();
						}
					} else if ("add".equals(action)) {
						datas.add(node);
						initHeader();
					}
				}
				// Changes to the shown node itself: a delete closes the screen, and an update
				// replaces the node and retitles the bar.
				if (mElementsModel.getNode().getId().equals(node.getId())) {
					if ("delete".equals(action)) {
						finish();
					} else if ("update".equals(action)) {
						mElementsModel.setNode(node);
						String orgName = node.getName();
						if (TextUtils.isEmpty(orgName)) {
							getSupportActionBar().setTitle(
									R.string.org_group_member);
						} else {
							getSupportActionBar().setTitle(orgName);
						}
					}
				}
			} else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE
					.equals(intent.getAction())) {
				// Member changes only set a flag; the reload waits for onResume, so hidden screens
				// do not fetch.
				String companyId = intent.getStringExtra("companyId");
				if (mCompanyUuid.equals(companyId)) {
					shouldRefresh = true;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared as soon as the request is started; the fetch itself runs
		// asynchronously.
		if (shouldRefresh) {
			doHttpGetOrgUsers(mElementsModel.getNode().getId());
			shouldRefresh = false;
		}
	}
}
