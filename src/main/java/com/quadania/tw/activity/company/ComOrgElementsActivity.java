/*
 * Shows one department of a company: a clickable path of its ancestors, rows for its direct
 * sub-departments, and its members sorted with a letter index bar. The launching intent supplies
 * an OrgElementsModel, a company id and an optional rights model; onCreate builds the header and
 * list, then fetches members over HTTP. Tapping a sub-department starts another instance for
 * result, and tapping an ancestor in the path returns a "goalId" that each instance passes back
 * up, finishing, until the instance showing that node is reached. A broadcast receiver keeps the
 * department lists, title and rights in step with edits made on other screens, and onResume
 * refetches members when a broadcast marked them stale.
 */
package com.quadania.tw.activity.company;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.quadania.tw.model.OrgsRightModel;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.SortIndexView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ComOrgElementsActivity extends BaseActionBarActivity {
	
	/**
	 * Request code for a child department screen; only its results are read, for the "goalId"
	 * extra.
	 */
	private static final int REQ_ORG_ELEMENTS= 1001;
	/**
	 * Request code passed when opening the member-add screen in doAddMember.
	 */
	private static final int REQ_ORG_ADD_MEMBER= 1002;
	/**
	 * Action states: onPrepareOptionsMenu inflates a different menu for each, and the same value
	 * is passed to the adapter.
	 */
	private static final int ACTION_NORMAL  = 0;
	private static final int ACTION_TODO  = 1;
	/**
	 * Upper limit on checked members in doGroupChat; a value of -1 turns the limit check off.
	 */
	private int mSendChatMaxNum = 200;
    private SortIndexView avSortView;
	/**
	 * Maps a section label to a list position for the index bar; reread from the adapter after
	 * every data update so positions match the current order.
	 */
	private HashMap<String, Integer> mIndexMap;
	/**
	 * Section labels given to the adapter; the index bar only scrolls for labels found as keys in
	 * mIndexMap.
	 */
	private final String[] mSections = new String[] { "↑","☆","A", "B", "C",
			"D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#" };  
	
	/**
	 * Holds the current node, its ancestors with the direct parent at index 0, and the list of all
	 * its descendants.
	 */
	private OrgElementsModel mElementsModel;
	/**
	 * Null means no restriction: both right checks then return true.
	 */
	private OrgsRightModel mRightModel;
	private StickyListHeadersListView mList;
    private ComOrgMemberStickyListAdapter mAdapter;
    /**
     * Replaced as a whole by each successful member fetch and extended by doHttpAddMember; the
     * adapter is built with it in initView.
     */
    private ArrayList<OrgMemberModel> mMembersData;
    private String mCompanyUuid;

	private View mBtnGroupChat;
    private TextView mChatBtnText;
	private View mHeader;
	
	/**
	 * Starts at ACTION_NORMAL, the int default, and doStateNormal sets it back to that value.
	 */
	private int mActionState;
	private int mActionHeight;
	/**
	 * Set by the receiver when members of this company change, and cleared in onResume after a
	 * refetch.
	 */
	private boolean shouldRefresh;
	private boolean mDefaultSelAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_com_org_elements);
		
		// All three extras are read here; the model and rights model must be Parcelable extras put
		// by the caller.
		Intent intent = getIntent();
		mElementsModel = intent.getParcelableExtra("model");
		mCompanyUuid = intent.getStringExtra("companyId");
		mRightModel = intent.getParcelableExtra("rightModel");
		
		// Without a model and node, no views are set up and nothing is fetched, though the
		// receiver below is still registered.
		if(mElementsModel != null && mElementsModel.getNode() != null) {
			OrgGroupNode node = mElementsModel.getNode();
			String orgName = node.getName();
			String orgId = node.getId();
			if(TextUtils.isEmpty(orgName)) {
				getSupportActionBar().setTitle(R.string.org_group_member);
			} else {
				getSupportActionBar().setTitle(orgName);
			}
			
			initView();
			// Members are fetched only when the node has a non-empty id.
			if (!TextUtils.isEmpty(orgId)) {
				doHttpGetOrgUsers(orgId);
			}
		}
		
		// Registered on mContext for three actions; onDestroy unregisters the same receiver, so
		// these two calls must stay paired.
		IntentFilter intentFilter = new IntentFilter(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE);
		intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
		mContext.registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * With no rights model every node is editable; otherwise the rights model is asked about the
	 * current node id, so mElementsModel and its node must be set.
	 */
	private boolean hasRight() {
	    if (mRightModel == null) return true;
        return mRightModel.hasRight(mElementsModel.getNode().getId());
	}
	/**
	 * Company-wide management right, taken from the rights model's all-rights flag.
	 */
	private boolean hasComManageRight() {
	    if (mRightModel == null) return true;
	    return mRightModel.isRightAll();
	}
	
	/**
	 * Rebuilds the path text and the sub-department rows from mElementsModel; the receiver calls
	 * it again after each change to the lists.
	 */
	private void initHeader() {
		TextView pathView = (TextView) mHeader.findViewById(R.id.path);
		
		LinearLayout container = (LinearLayout) mHeader.findViewById(R.id.container);
		
		//路径部分
		initHeaderPath(pathView);
		//初始保证可见性
		final HorizontalScrollView scrollView = 
		        (HorizontalScrollView) mHeader.findViewById(R.id.path_root);
		// Posted so the scroll runs after layout has measured the path, leaving its right end, the
		// current node, in view.
		scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
		
		//下属部门
		List<OrgGroupNode> childs = ComOrgHelper.getChilds(mElementsModel.getAllChildList(), mElementsModel.getNode());
		
		// Clears old rows first so repeated calls do not duplicate them.
		container.removeAllViews();
		if (childs != null) {
			int size = childs.size();
			for (int i = 0; i < size; i++) {
				OrgGroupNode node = childs.get(i);
				// Each row's button carries its node as a tag, which itemClickListener reads back.
				View item = View.inflate(mContext, R.layout.view_item_com_element, null);
				View btnItem = item.findViewById(R.id.btn_item);
				btnItem.setOnClickListener(itemClickListener);
				btnItem.setTag(node);
				TextView name = (TextView) item.findViewById(R.id.name);
				name.setText(node.getName());
				container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Dividers go only between rows, so n rows get n-1 dividers, each 1 px high and
				// inset 17 dp on both sides.
				if (i < size - 1) {
				    View divider = new View(mContext);
				    divider.setBackgroundResource(R.color.tw_light_gray);
				    LinearLayout.LayoutParams lp = 
				            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				    lp.leftMargin = PxUtils.dip2px(mContext, 17);
				    lp.rightMargin = PxUtils.dip2px(mContext, 17);
				    container.addView(divider, lp);
				}
			}
		}
	}
	
	/**
	 * Builds the path right to left: it starts with the current name, then for each ancestor,
	 * nearest first, inserts " > " and the clickable ancestor name at position 0. With parents [B,
	 * A] and node C, B gives "B > C" and A then gives "A > B > C".
	 */
	private void initHeaderPath(TextView pathView) {
		List<OrgGroupNode> parents = mElementsModel.getParentNodes();
		
		SpanBuilder builder = new SpanBuilder(mElementsModel.getNode().getName());
		if (parents != null && !parents.isEmpty()) {
			for (OrgGroupNode node : parents) {
				builder.insert(0, " > ");
				final OrgGroupNode n = node;
				builder.insertSpan(node.getName(), 0, new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Ignores a second tap that comes too quickly after the first.
						if(!Utils.isFastDoubleClick()) {
							// Returns the tapped ancestor's id and finishes; each caller's
							// onActivityResult keeps finishing until the screen for that id is on
							// top.
							Intent intent = new Intent();
							intent.putExtra("goalId", n.getId());
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						// Link colour for ancestor names, with the underline turned off.
						ds.setColor(Color.parseColor("#4579FB"));
						ds.setUnderlineText(false);
					}
				});
			}
		}
		pathView.setText(builder);
		// Without a link movement method the ClickableSpans would not receive taps.
		pathView.setMovementMethod(SpanLinkMovementMethod.getDefaultInstance());
	}
	
	/**
	 * Opens a sub-department: the tapped node becomes the new current node, this node becomes its
	 * direct parent, and descendants are narrowed to the tapped node's subtree.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			OrgGroupNode node = (OrgGroupNode) v.getTag();
			
			// A new list, so inserting the current node does not change this screen's own ancestor
			// list.
			List<OrgGroupNode> parentNodes = new ArrayList<OrgGroupNode>();
			parentNodes.addAll(mElementsModel.getParentNodes());
			if (parentNodes == null) {
				parentNodes.add(mElementsModel.getNode());
			} else {
				parentNodes.add(0, mElementsModel.getNode());
			}
			
			OrgElementsModel em = new OrgElementsModel();
			em.setParentNodes(parentNodes);
			em.setNode(node);
			// Only nodes under the tapped node are passed on, taken from this screen's descendant
			// list.
			em.setAllChildList(ComOrgHelper.getAllChilds(mElementsModel.getAllChildList(), node));
			
			Intent it = new Intent(mContext, ComOrgElementsActivity.class);
			it.putExtra("model", em);
			it.putExtra("companyId", mCompanyUuid);
			// The child gets a new OrgsRightModel built from the current one, or null, which the
			// child reads as unrestricted.
			OrgsRightModel rightModel = null;
			if (mRightModel != null) {
			    rightModel = new OrgsRightModel(mRightModel);
			}
			it.putExtra("rightModel", rightModel);
			ComOrgElementsActivity.this.startActivityForResult(it, REQ_ORG_ELEMENTS);
		}
	};
	
	/**
	 * Handles only successful results from child department screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if(requestCode == REQ_ORG_ELEMENTS) {
			    String goalId = data.getStringExtra("goalId");
			    //当下级部门中无效id返回后，不finish
			    if (!TextUtils.isEmpty(goalId) && !goalId.equals(mElementsModel.getNode().getId())) {
			        Intent intent = new Intent();
	                intent.putExtra("goalId", goalId);
	                setResult(RESULT_OK, intent);
	                finish();
			    }
			}
		}
	}
	
	/**
	 * Joins member ids with commas, e.g. ids 1, 2, 3 give "1,2,3"; an empty list gives an empty
	 * string.
	 */
	private String getSelectedIds(ArrayList<MemberModel> members) {
		String ids = "";
		
		StringBuilder builder = new StringBuilder();
		builder.append(ids);
		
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
	 * Same comma join as getSelectedIds, but a null list gives an empty string.
	 */
	private String getOrgSelectedIds(ArrayList<OrgMemberModel> members) {
        String ids = "";
        
        StringBuilder builder = new StringBuilder();
        builder.append(ids);
        
        if (members != null) {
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
	 * Adds the given members to this department on the server; on success it adds the ones not
	 * already listed, re-sorts, rebinds the adapter and announces the change to other screens.
	 */
	private void doHttpAddMember(final ArrayList<MemberModel> members) {
		// Nothing is sent when the network check fails.
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/company/add-member-for-org.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("orgId", mElementsModel.getNode().getId());
			params.put("memberIdSet", getSelectedIds(members));
			XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						ToastUtils.show(mContext, R.string.op_ok, 0);
						for (MemberModel model : members) {
						    if (!mMembersData.contains(model)) {
						        mMembersData.add(new OrgMemberModel(model));
						    }
						}
						// Sorting comes before updateData because the index positions read next
						// depend on list order.
						Collections.sort(mMembersData);
						mAdapter.updateData(mMembersData);
						mIndexMap = mAdapter.getIndexer();
						
						// This screen's own receiver also gets this broadcast and sets
						// shouldRefresh, so members are refetched on the next onResume.
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
						intent.putExtra("companyId", mCompanyUuid);
						mContext.sendBroadcast(intent);
					}
				}
			});
		}
	}
	
	/**
	 * Binds views, the header and the adapter, and wires list taps, adapter actions, the group
	 * chat button and the index bar.
	 */
	private void initView() {
		mBtnGroupChat = findViewById(R.id.btn_group_chat);
		mChatBtnText = (TextView) findViewById(R.id.chat_text);
		mList = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		avSortView = (SortIndexView) findViewById(R.id.avSortView);
		
		// The header is filled before it is added, and it takes list position 0.
		mHeader = View.inflate(mContext, R.layout.view_com_org_element_header, null);
		initHeader();
		
		mList.addHeaderView(mHeader);
		
		mAdapter = new ComOrgMemberStickyListAdapter(mContext, mCompanyUuid, mMembersData, mSections);
		mAdapter.setHasEditRight(hasRight());
		mList.setAdapter(mAdapter);
		mIndexMap = mAdapter.getIndexer();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from the list include the header, so 1 is subtracted; a tap on the
				// header gives -1 and is ignored.
				int index = arg2 - 1;
				if(index >= 0) {
					MemberModel model = mAdapter.getItem(index);
					// Members whose id is a system admin id do not open a detail screen.
					if (model != null && !MemberModel.isSysAdminId(model.getId())) {
						Intent it = new Intent(mContext, MemberDetailActivity.class);
						it.putExtra("id", model.getId());
						mContext.startActivity(it);
					}
				}
			}		
		});
		mAdapter.setOnItemActionListener(new ComOrgMemberStickyListAdapter.OnItemActionListener() {

            @Override
            public void onActionEdit(int position) {
                // The adapter reports a position into mMembersData, the same list given to
                // updateData.
                OrgMemberModel memberModel = mMembersData.get(position);
                if (memberModel != null) {
                    Intent intent = new Intent(mContext, ComOrgMemberManageActivity.class);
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
                // The button label shows how many are checked, e.g. three checked members give the
                // chat label followed by "(3)".
                if (set.isEmpty()) {
                    chatText = mContext.getString(R.string.org_group_chat);
                    mChatBtnText.setText(chatText);
                } else {
                    chatText = mContext.getString(R.string.org_group_chat) + "(" + set.size() + ")";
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
	 * Checks run in order: nothing checked shows a hint, more than the limit shows the limit,
	 * exactly one opens a private chat, and two or more create a group with an empty name.
	 */
	private void doGroupChat() {
        int maxNum = mSendChatMaxNum;
        Set<String> idSet = mAdapter.getCheckedSet();
        if (idSet.isEmpty()) {
            Toast.makeText(mContext, R.string.empty_select_hint, Toast.LENGTH_SHORT).show();
        } else if (idSet.size() > maxNum && maxNum != -1) {
            String tooMoreHint = mContext.getString(R.string.org_group_member_too_more_hint)
                    + maxNum;
            Toast.makeText(mContext, tooMoreHint, Toast.LENGTH_SHORT).show();
        } else if (1 == idSet.size()) {
            String privateId = idSet.iterator().next();
            Intent intent = new Intent(mContext, ChatPrivateActivity.class);
            intent.putExtra("id", privateId);
            startActivity(intent);
            finish();
        } else {
            doHttpCreateGroup(StringUtils.getIdsFromSet(idSet), "");
        }
    }
	/**
	 * Fetches this department's members and replaces the list with them, sorted, then refreshes
	 * the adapter and the index map.
	 */
	private void doHttpGetOrgUsers(String id){
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/company/get-org-user.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			params.put("orgId", id);
			params.put("comUuid", mCompanyUuid);
			XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if(payload!=null){
						Gson gson = new Gson();
						Type listType = new TypeToken<List<OrgMemberModel>>(){}.getType();
						JSONArray userArray = payload.optJSONArray("orgUserList");
						// A reply without "orgUserList" gives an empty list; otherwise Gson parses
						// the array into OrgMemberModel objects.
						mMembersData = userArray == null ? new ArrayList<OrgMemberModel>() : (ArrayList<OrgMemberModel>) gson.fromJson(userArray.toString(), listType);
						// Collections.sort uses OrgMemberModel's natural order, which the section
						// index then follows.
						Collections.sort(mMembersData);
						mAdapter.updateData(mMembersData);
						mIndexMap = mAdapter.getIndexer();
					}
				}
			});
		}
	}
	
	/**
	 * Creates a chat group with the given receivers; on success it stores the group locally, opens
	 * its detail screen and closes this one.
	 */
	private void doHttpCreateGroup(String receiverIds, String groupName) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/create.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("receiverIds", receiverIds);
            params.put("groupName", groupName);
            XHttpClient.post(url, params, new XHttpHandler(mContext, true,
                    mContext.getString(R.string.group_create), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header,
                        String responseBody) {
                    JSONObject payload = XHttpHelper
                            .checkError(mContext, responseBody);
                    if (payload != null) {
                        // Static flag so the group list reloads when it is shown again.
                        GroupListActivity.shouldRefresh = true;
                        JSONObject obj = payload.optJSONObject("group");
                        Gson gson = new Gson();
                        GroupModel model = gson.fromJson(obj.toString(),
                                GroupModel.class);
                        // A zero last-operate time is replaced with the current time before the
                        // group is saved.
                        if(model.getLastOperateDatetime() == 0) {
                            model.setLastOperateDatetime(System.currentTimeMillis());
                        }
                        // The database is opened, written and closed around a single upsert.
                        GroupDBHelper groupDB = GroupDBHelper.getInstance();
                        groupDB.openDatabase();
                        groupDB.updateOrInsertGroup(model);
                        groupDB.closeDatabase();

                        Intent intent = new Intent(mContext, GroupChatDetailActivity.class);
                        intent.putExtra("id", model.getId());
                        mContext.startActivity(intent);
                        
                        ComOrgElementsActivity.this.finish();
                    }
                }
            });
        }
    }
	//索引栏
	private void setIndexListener() { 
        // The listener keeps its inflated popup layout and the popup itself across calls within
        // one touch.
        avSortView.setOnTouchAssortListener(new SortIndexView.OnTouchAssortListener() {  
        	View layoutView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_menu_layout, null);  
            TextView text = (TextView) layoutView.findViewById(R.id.content);
            PopupWindow popupWindow;
            
            @Override  
            public void onTouchAssortListener(String str) {
            	// Letters with no list position are ignored, so the list does not move and no
            	// popup appears.
            	if(mIndexMap != null && mIndexMap.containsKey(str)) {
            		int index = mIndexMap.get(str);
            		mList.setSelection(index);
                    // The first matching letter of a touch creates a centred 70 dp popup; later
                    // letters only change its text.
                    if (popupWindow != null) {  
                        text.setText(str);  
                    } else {
                        popupWindow = new PopupWindow(layoutView, PxUtils.dip2px(mContext, 70), PxUtils.dip2px(mContext, 70), false); 
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);  
                    }
                    text.setText(str);
            	}
            }  
            
            @Override  
            public void onTouchAssortUP() {  
            	// Lifting the finger dismisses the popup and drops it, so the next touch creates a
            	// fresh one.
            	if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }  
        });  
    }
	
	/**
	 * Chooses the menu from mActionState and the rights of the user.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared because it is inflated again each time it is invalidated.
        menu.clear();
        boolean prepared = false;
        if(mActionState == ACTION_NORMAL) {
            final boolean hasRight = hasRight();
            final boolean hasComManageRight = hasComManageRight();
            // Either right gives the full menu with items hidden per right; new department needs
            // the company right, the other three the department right. Without either only the
            // chat menu is shown.
            if (hasComManageRight || hasRight) {
                getMenuInflater().inflate(R.menu.com_org_elements_menu, menu);
                //根据权限控制处理菜单项
                menu.findItem(R.id.new_org).setVisible(hasComManageRight);
                menu.findItem(R.id.member_add).setVisible(hasRight);
                menu.findItem(R.id.member_new).setVisible(hasRight);
                menu.findItem(R.id.org_manage).setVisible(hasRight);
            } else {
                getMenuInflater().inflate(R.menu.com_org_elements_menu_chat, menu);
            }
            prepared = true;
        } else if(ACTION_TODO == mActionState) {
            getMenuInflater().inflate(R.menu.done_menu, menu);
            prepared = true;
        }
        
        // Returns false for an unknown state, so no menu is shown.
        return prepared;
    }
	
	/**
	 * Ids not handled here go to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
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
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
	/**
	 * Opens the member-add screen for this department for result.
	 */
	private void doAddMember() {
		Intent intent = new Intent(mContext, ComOrgMemberAddActivity.class);
		intent.putExtra("companyId", mCompanyUuid);
        intent.putExtra("isComManager", hasComManageRight());
        // Current member ids are passed as a comma-joined string under "exist".
        intent.putExtra("exist", getOrgSelectedIds(mMembersData));
		intent.putExtra("orgNode", mElementsModel.getNode());
		startActivityForResult(intent, REQ_ORG_ADD_MEMBER);
	}
    /**
     * Returns to the normal state: menu redrawn, adapter reset and group chat button hidden.
     */
    private void doStateNormal() {
        mActionState = ACTION_NORMAL;
        supportInvalidateOptionsMenu();
        mAdapter.setActionState(ACTION_NORMAL);
        switchGroupChatBtn(false);
    }
    private void doNewMember() {
        Intent intent = new Intent(mContext, ComOrgMemberCreateEopActivity.class);
        intent.putExtra("companyId", mCompanyUuid);
        intent.putExtra("isComManager", hasComManageRight());
        intent.putExtra("orgNode", mElementsModel.getNode());
        mContext.startActivity(intent);
    }
    /**
     * Opens department management with type 0 for the current node.
     */
    private void doManageOrg() {
        Intent intent = new Intent(mContext, ComOrgManageActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("companyId", mCompanyUuid);
        intent.putExtra("node", mElementsModel.getNode());
        // A parent is passed only when there is more than one ancestor; the direct parent sits at
        // index 0.
        if (mElementsModel.getParentNodes() != null 
                && mElementsModel.getParentNodes().size() > 1) {
            intent.putExtra("parentNode", mElementsModel.getParentNodes().get(0));
        }
        // All descendant ids are passed as one comma-joined string.
        intent.putExtra("childIds", getOrgNodeIds(mElementsModel.getAllChildList()));
        intent.putExtra("isComManager", hasComManageRight());
        mContext.startActivity(intent);
    }
    /**
     * Joins node ids with commas, e.g. nodes 5 and 9 give "5,9"; an empty list gives an empty
     * string.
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
    /**
     * Opens department management with type 1 and the current node as parent of the new
     * department.
     */
    private void doNewOrg() {
        Intent intent = new Intent(mContext, ComOrgManageActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("companyId", mCompanyUuid);
        intent.putExtra("isComManager", hasComManageRight());
        intent.putExtra("parentNode", mElementsModel.getNode());
        mContext.startActivity(intent);
    }
    /**
     * Passes the whole member list to the member list screen for choosing chat partners.
     */
    private void doSendChat() {        
        Intent it = new Intent(mContext, OrgMemberListActivity.class);
        it.putParcelableArrayListExtra("members", mMembersData);
        it.putExtra("orgName", mContext.getString(R.string.opt_member_chat));
        // A fixed limit of 200 is passed, the same value mSendChatMaxNum starts with.
        it.putExtra("chatMax", 200);
        mContext.startActivity(it);
    }
    
    private void switchGroupChatBtn(boolean show) {
    	mBtnGroupChat.setVisibility(show? View.VISIBLE: View.GONE);
    }
    
    /**
     * Applies changes broadcast from other screens: department edits, member changes and changes
     * to rights.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//组织有改动
			if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE.equals(intent.getAction())) {
				OrgGroupNode node = intent.getParcelableExtra("orgNode");
				String action = intent.getStringExtra("action");
				String companyId = intent.getStringExtra("companyId");
				
				// Broadcasts without a node or for another company are ignored.
				if (node == null || !mCompanyUuid.equals(companyId)) return;
				
				
				// The change applies to the descendant list when the node, or its parent, is a
				// descendant, or when its parent is the current node.
				String parentId = node.getParentID();
				List<OrgGroupNode> datas = mElementsModel.getAllChildList();
				boolean contain = false;
				for (OrgGroupNode n : datas) {
					if (n.getId().equals(node.getId()) || n.getId().equals(parentId)) {
						contain = true;
						break;
					}
				}
				if (contain || mElementsModel.getNode().getId().equals(parentId)) {
					contain = true;
				} else {
					contain = false;
				}
				// Otherwise the ancestor list is searched for the node itself, and any later edit
				// is applied to that list instead.
				if (!contain) {
						for (OrgGroupNode n : mElementsModel.getParentNodes()) {
							if (n.getId().equals(node.getId())) {
								contain = true;
								datas = mElementsModel.getParentNodes(); 
								break;
							}
					}
				}
				if (contain) {
					// Delete removes the node, update replaces it at the same index to keep order,
					// and add appends it; the header is rebuilt after each. Matching relies on
					// OrgGroupNode's equals.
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
				
				
				// 当前一层级的更改
				if (mElementsModel.getNode().getId().equals(node.getId())) {
					if ("delete".equals(action)) {
						finish();
					} else if ("update".equals(action)) {
						mElementsModel.setNode(node);
						
						String orgName = node.getName();
						if(TextUtils.isEmpty(orgName)) {
							getSupportActionBar().setTitle(R.string.org_group_member);
						} else {
							getSupportActionBar().setTitle(orgName);
						}
					}
				}
			} else if(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE.equals(intent.getAction())) {
				// Member changes only set a flag; onResume does the refetch, so screens lower in
				// the stack reload when they come back.
				String companyId = intent.getStringExtra("companyId");
				if (mCompanyUuid.equals(companyId)) {
				    shouldRefresh = true;
	            }
			} else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE
                    .equals(intent.getAction())) {
			    // Only type 1 broadcasts for this company with a rights model and an org id are
			    // applied.
			    int type = intent.getIntExtra("type", -1);
			    String companyId = intent.getStringExtra("companyId");
			    String orgId = intent.getStringExtra("orgId");
			    String action = intent.getStringExtra("action");
			    if (type == 1 && mCompanyUuid.equals(companyId)) {
			        boolean remove = "remove".equals(action);
			        if (mRightModel != null && !TextUtils.isEmpty(orgId)) {
			            Set<String> orgSet = mRightModel.getRightOrgSet();
			            // Removing a right finishes this screen once neither the company right nor
			            // the right for this department remains; adding creates the set when it is
			            // absent.
			            if (remove) {
			                if (orgSet != null) {
			                    orgSet.remove(orgId);
			                    if (!hasComManageRight() && !hasRight()) {
			                        finish();
			                        return;
			                    }
			                }
			            } else {
			                if (orgSet == null) {
			                    orgSet = new HashSet<String>();
			                }
			                orgSet.add(orgId);
			                mRightModel.setRightOrgSet(orgSet);
			            }
			            // The menu and the adapter's edit right are refreshed to match the new
			            // rights.
			            supportInvalidateOptionsMenu();
			            mAdapter.setHasEditRight(hasRight());
			            mAdapter.notifyDataSetChanged();
			        }
			    }
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		mContext.unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Refetches at most once per flag, since the flag is cleared here.
	    if (shouldRefresh) {
	        doHttpGetOrgUsers(mElementsModel.getNode().getId());
	        shouldRefresh = false;
	    }
	}
}
