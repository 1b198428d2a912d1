/*
 * Shows the organisation tree of one of the user's companies, lets the user switch companies from
 * an action-bar drop-down, filters the tree by mnemonic, and opens the attendance summary for a
 * tapped department. onCreate builds the action bar and views, then fetches the company list;
 * initData runs after that request and picks the starting company. loadData shows cached nodes at
 * once, from the per-company map or from saved JSON, and may then ask the server for changes newer
 * than the saved timestamp. mOrgDataMap, mCurrentModel and mTreeAdapter are shared by the search,
 * result and broadcast paths. Broadcasts either edit the cached lists directly or set a flag that
 * onResume turns into a reload.
 */
package com.quadania.tw.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.treelist.ATreeMapListViewAdapter;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.company.ComCreateActivity;
import com.quadania.tw.activity.company.ComMyOrgListActivity;
import com.quadania.tw.activity.company.ComOrgElementsSelectActivity;
import com.quadania.tw.activity.company.ComOrgElementsShowActivity;
import com.quadania.tw.activity.company.ComOrgListActivity;
import com.quadania.tw.activity.company.ComOrgManageActivity;
import com.quadania.tw.adapter.ComOrgTreeAdapter;
import com.quadania.tw.helper.OrgGroupSharedHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.model.OrgElementsModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.OrgsRightModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.view.CustomPopListDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class DepGroupActivity extends BaseActionBarActivity {

    /**
     * Request codes passed to startActivityForResult. REQ_ORG_ELEMENT_SELECT goes with
     * ComOrgElementsSelectActivity in doChildList, and REQ_ORG_ELEMENT goes with
     * ComOrgElementsShowActivity in doOrgElements.
     */
    private static final int REQ_ORG_ELEMENT_SELECT = 1003;
    private static final int REQ_ORG_ELEMENT = 1002;
    private static final int REQ_ORG_CHILD_LIST = 1004;

    /**
     * Action-bar modes. switchState stores one of them in mState, and both initActionBar and
     * onPrepareOptionsMenu branch on it.
     */
    private static final int ORG_STATE_NORMAL = 0;
    private static final int ORG_STATE_SEARCH = 1;

    private int mState;
    private View mActionSearch;
    private View mActionCancel;
    private EditText mActionEdit;

    /**
     * Result list for the search filter. It is created once and cleared on each keystroke, so the
     * adapter keeps getting the same list object.
     */
    private List<OrgGroupNode> mSearchList;
    private View mActionTab;
    private TextView mActionTabTitle;
    /**
     * Backs the company drop-down by position. It starts empty and is replaced by the parsed
     * server list, and initData picks the starting company from it.
     */
    private List<CompanyInfoModel> mCompanyList;
    private CustomPopListDialog<CompanyInfoModel> mPopDialog;

    /**
     * Org nodes cached per company uuid, filled from saved JSON or the server. Broadcasts edit
     * these lists in place, and the search filter reads from them.
     */
    private HashMap<String, ArrayList<OrgGroupNode>> mOrgDataMap;
    private ListView mListView;
    private DisplayImageOptions mOptions;
    private ComOrgTreeAdapter mTreeAdapter;
    /**
     * Company whose tree is on screen. Only loadData assigns it, so it stays null until initData
     * or the drop-down selects a company.
     */
    private CompanyInfoModel mCurrentModel;
    /**
     * Set by the receiver when the current company's users or rights change; onResume consumes it.
     */
    private boolean shouldRefresh;
    /**
     * Per-company rights, built from the company's manage flag and the org ids the server lists as
     * owned by the user.
     */
    private HashMap<String, OrgsRightModel> mOrgsRightMap;
    /**
     * Synthetic root node standing for the current company: its id is the company uuid and its
     * parent is null. It is appended as the last entry of every parent chain, and a goalId equal
     * to its id is ignored in onActivityResult.
     */
    private OrgGroupNode mCompanyOrgNode;
    private View mEmptyView;
    /**
     * Rotated by the dialog's show and dismiss listeners to flip between pointing up and down.
     */
    private ImageView mActionTabArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_group);
        // The state must be set before initActionBar, because that method picks the custom view
        // from it; this call also creates mActionTabTitle and mActionTabArrow, which initView and
        // initData use.
        mState = ORG_STATE_NORMAL;
        initActionBar(mState);
        initView();
        // The receiver is registered on mContext here and unregistered in onDestroy, so the pair
        // spans the activity's whole life.
        IntentFilter intentFilter = new IntentFilter(
                MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE);
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    private void initView() {

        // Shows the default logo while loading and when the URI is empty, and caches images both
        // in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        mListView = (ListView) findViewById(R.id.listView);

        // Any touch on the list hides the soft keyboard. Returning false leaves the event to the
        // list, so scrolling and item clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.closeInputMethod(DepGroupActivity.this);
                return false;
            }
        });

        mEmptyView = findViewById(R.id.empty_hint);

        // Company picker. Rows are read from mCompanyList by position, so when the server list
        // replaces mCompanyList, setItems is called again to keep the dialog and the field in
        // step.
        mPopDialog = new CustomPopListDialog<CompanyInfoModel>(mContext) {

            @Override
            protected View getContentView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                CompanyInfoModel m = mCompanyList.get(position);
                // Standard holder reuse: a row view is inflated only when there is no recycled
                // view to fill.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(mContext, R.layout.list_item_org_select, null);
                    holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
                    holder.name = ((TextView) convertView.findViewById(R.id.name));
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(m.getCompanyName());
                ImageLoader.getInstance().displayImage(m.getCompanyLogo(), holder.icon, mOptions);
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView name;
                TextView num;
            }
        };
        // An empty list is set first so the dialog has items before the company request returns.
        mCompanyList = new ArrayList<CompanyInfoModel>();
        mPopDialog.setItems(mCompanyList);
        mPopDialog
                .setOnPopItemSelectListener(new CustomPopListDialog.OnPopItemSelectListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        mPopDialog.dismiss();
                        CompanyInfoModel model = mCompanyList.get(position);
                        mActionTabTitle.setText(model.getOrgShowName());
                        String uuid = model
                                .getCompanyUuid();
                        if (mCompanyOrgNode != null) {
                            mCompanyOrgNode
                                    .setId(uuid);
                            mCompanyOrgNode
                                    .setName(model.getOrgShowName());
                            loadData(model, true);
                        }
                    }
                });
        // Dismissing rotates the arrow back (expanded true), and showing rotates it away (expanded
        // false).
        mPopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActionTabArrow.startAnimation(createHintSwitchAnimation(true));
            }
        });
        mPopDialog
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mActionTabArrow.startAnimation(createHintSwitchAnimation(false));
                    }
                });
        // The company list is requested before initData, because initData chooses the starting
        // company from mCompanyList.
        doHttpGetCompanyList();
    }

    private void doHttpGetCompanyList() {
        // When the connectivity check fails, initData runs at once with the empty company list, so
        // no company is chosen and the tree stays empty.
        if (XHttpHelper.checkHttp(mContext)) {
            final String url = URLList.getFullUrl("/account/my-company.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext
                    .getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    // checkError yields null for an error payload, which leaves mCompanyList
                    // unchanged.
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<CompanyInfoModel>>() {
                        }.getType();
                        // A missing array gives null here, so the previous list and the saved
                        // company info stay as they were.
                        String listJsonStr = payload.optJSONArray("comanyList") != null ? payload.optJSONArray("comanyList").toString() : null;
                        if (listJsonStr != null && listJsonStr.length() > 0) {
                            mCompanyList = gson.fromJson(listJsonStr, listType);
                            SharedHelper.setCompanyInfo(mContext, listJsonStr);
                            mPopDialog.setItems(mCompanyList);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // initData is called from onFinish rather than onSuccess, so setting up the
                    // tree does not depend on a payload that passes checkError.
                    initData();
                }
            });
        } else {
            initData();
        }
    }

    /**
     * Rotates about the view's centre for 100 ms: from -180 to 0 degrees when expanded is true,
     * and from 0 to -180 when it is false. fillAfter keeps the end angle, so the arrow stays
     * flipped while the dialog is open.
     */
    private static Animation createHintSwitchAnimation(boolean expanded) {
        Animation animation = new RotateAnimation(expanded ? -180 : 0, expanded ? 0 : -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    private void initActionBar(int state) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // 设置标题
        actionBar.setTitle("");
        if (state == ORG_STATE_NORMAL) {
            // Each custom view is inflated only once and reused on later switches, so its
            // listeners are attached only once.
            if (mActionTab == null) {
                mActionTab = View.inflate(mContext, R.layout.view_actionbar_select_tab, null);
                mActionTabTitle = (TextView) mActionTab.findViewById(R.id.title);
                mActionTabArrow = (ImageView) mActionTab.findViewById(R.id.arrow);
                mActionTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopDialog.showAsDropDown(v);
                    }
                });
            }
            // The same layout params are used in both modes: wrap width, full height, centred.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(mActionTab, lp);
            // The home button is shown in normal mode and hidden in search mode, where the cancel
            // view takes its place.
            actionBar.setDisplayShowHomeEnabled(true);
        } else if (ORG_STATE_SEARCH == state) {
            if (mActionSearch == null) {
                mActionSearch = View
                        .inflate(mContext, R.layout.view_actionbar_org_search, null);
                mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
                mActionEdit = (EditText) mActionSearch.findViewById(R.id.etSearch);
                // initSearchView needs mActionCancel and mActionEdit, so it runs only after both
                // are looked up.
                initSearchView();
            }
            // Entering search mode starts from an empty field; this change goes through the
            // TextWatcher added in initSearchView.
            mActionEdit.setText("");
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(mActionSearch, lp);
            actionBar.setDisplayShowHomeEnabled(false);
            mActionEdit.requestFocus();
            InputMethodUtils.showInputMethod(this);
        }
    }

    private void initSearchView() {
        // Cancel hides the keyboard, returns to normal mode and restores the full tree from the
        // cache, without a network call.
        mActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.closeInputMethod(DepGroupActivity.this);
                switchState(ORG_STATE_NORMAL);
                doLoadAll();
            }
        });
        mActionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is trimmed before use. For example, "  ab " filters by "ab", while "
                // " counts as empty and restores the full list.
                String keyword = s.toString();
                if (!TextUtils.isEmpty(keyword.trim())) {
                    doLoad(keyword.trim());
                } else {
                    doLoadAll();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Shows the current company's whole cached tree again (http false) and hides the no-result
     * hint that doLoad may have shown.
     */
    private void doLoadAll() {
        mEmptyView.setVisibility(View.GONE);
        loadData(mCurrentModel, false);
    }

    /**
     * Filters the current company's cached nodes: nodes whose mnemonic contains the keyword
     * (ignoring case), plus all of their descendants. Matches whose parent is not in the result
     * are re-rooted. Example: with A→B→C and only B matching, the list is [B], then [B, C]; B's
     * parent A is absent, so a parentless B' replaces B at the end, giving [C, B']. mCurrentModel
     * must be non-null here.
     */
    private void doLoad(String trim) {
        ArrayList<OrgGroupNode> loadList = mOrgDataMap.get(mCurrentModel.getCompanyUuid());
        if (mSearchList == null) {
            mSearchList = new ArrayList<OrgGroupNode>();
        }
        mSearchList.clear();

        // With no cached list for this company, the result stays empty and the empty hint is
        // shown.
        if (loadList != null) {
            // 助记码包含关键字（忽略大小写）的节点
            ArrayList<OrgGroupNode> keyNodes = new ArrayList<OrgGroupNode>();
            for (OrgGroupNode node : loadList) {
                if (!TextUtils.isEmpty(node.getMnemonic())
                        && node.getMnemonic().toLowerCase().contains(trim.toLowerCase())) {
                    mSearchList.add(node);
                    keyNodes.add(node);
                }
            }
            // 寻找匹配节点的所有孩子
            // 先用匹配节点的id寻找parentId等于该id的节点，放入匹配列表中
            // 再在上一步找到的节点集中寻找新节点的孩子节点，递归下去
            for (OrgGroupNode node : keyNodes) {
                searchNode(mSearchList, loadList, node);
            }

            // 父节点不在结果集中的节点，复制一份并把parentId置空，作为游离节点
            // 最后用游离节点替换原节点，放在列表末尾
            ArrayList<OrgGroupNode> childSearchList = new ArrayList<OrgGroupNode>();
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
                        // A new node built from n gets the null parent, so the node kept in
                        // mOrgDataMap keeps its parentID.
                        OrgGroupNode cn = new OrgGroupNode(n);
                        cn.setParentID(null);
                        childSearchList.add(cn);
                    }
                }
            }
            if (childSearchList.size() > 0) {
                // removeAll finds the originals through OrgGroupNode.equals; addAll then puts the
                // parentless nodes last.
                mSearchList.removeAll(childSearchList);
                mSearchList.addAll(childSearchList);
            }
        }
        if (mSearchList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // The adapter now holds the filtered list until doLoadAll or loadData gives it the full
        // one.
        mTreeAdapter.updateAllListData(mSearchList);
        mTreeAdapter.notifyDataSetChanged();
    }

    /**
     * Depth-first walk: each node in all whose parentID equals node's id is added if not already
     * present, then searched in turn. The contains check stops duplicates when a descendant also
     * matched the keyword directly. node's id must be non-null.
     */
    private void searchNode(List<OrgGroupNode> container, List<OrgGroupNode> all, OrgGroupNode node) {
        for (OrgGroupNode n : all) {
            if (node.getId().equals(n.getParentID())) {
                if (!container.contains(n)) {
                    container.add(n);
                }
                searchNode(container, all, n);
            }
        }
    }

    /**
     * Besides storing the state, this swaps the action-bar view and invalidates the menu, so
     * onPrepareOptionsMenu rebuilds it for the new state.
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
     * Builds the ancestor chain nearest-first by walking parent ids through the adapter. The walk
     * stops at an empty id or an id the adapter does not know, and the company root is added last.
     * Example: for C under B under top-level A, the chain is [B, A, company root]. The chain, the
     * node and all of its descendants go to the selection screen.
     */
    private void doChildList(OrgGroupNode node) {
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
        elementsModel.setAllChildList(genChildList(node.getId()));
        Intent it = new Intent(mContext, ComOrgElementsSelectActivity.class);
        it.putExtra("model", elementsModel);
        String companyUuid;
        if (mCurrentModel != null) {
            companyUuid = mCurrentModel.getCompanyUuid();
        } else {
            companyUuid = null;
        }
        if (!TextUtils.isEmpty(companyUuid)) {
            it.putExtra("companyId", companyUuid);
        }
        // The "exist" extra is forwarded unchanged from the intent that started this activity.
        it.putExtra("exist", getIntent().getStringExtra("exist"));
        startActivityForResult(it, REQ_ORG_ELEMENT_SELECT);
    }

    private void initData() {
        // Every company shares this one root node; its id and name are changed whenever the
        // company changes.
        mCompanyOrgNode = new OrgGroupNode();
        mCompanyOrgNode.setParentID(null);
        mOrgDataMap = new HashMap<String, ArrayList<OrgGroupNode>>();
        mOrgsRightMap = new HashMap<String, OrgsRightModel>();
        // The adapter's constructor declares reflection exceptions, which are only printed here.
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
                    public void onClick(OrgGroupNode node, int position, List<OrgGroupNode> childs) {
                        if (childs != null && !childs.isEmpty()) {
                            int childSize = childs.size();
                            mListView.smoothScrollToPosition(position + childSize);
                        } else {
                            Intent intent = new Intent(DepGroupActivity.this, DepAttendanceCollectActivity.class);
                            intent.putExtra("dep_uuid", node.getId());
                            intent.putExtra("com_uuid", mCurrentModel.getCompanyUuid());
                            intent.putExtra("dep_name", node.getName());
                            startActivity(intent);
                        }
                    }
                });
        // The detail button opens the attendance summary for any node, including ones that have
        // children.
        mTreeAdapter.setOnItemDetailClickListener(new ComOrgTreeAdapter.OnItemDetailClickListener() {
            @Override
            public void onClick(OrgGroupNode node) {
                Intent intent = new Intent(DepGroupActivity.this, DepAttendanceCollectActivity.class);
                intent.putExtra("dep_uuid", node.getId());
                intent.putExtra("com_uuid", mCurrentModel.getCompanyUuid());
                intent.putExtra("dep_name", node.getName());
                startActivity(intent);
            }
        });

        // The first company is the fallback; the first one with isDefault equal to 1 wins over it.
        // It is loaded with a network refresh.
        if (mCompanyList != null) {
            if (!mCompanyList.isEmpty()) {
                CompanyInfoModel init = mCompanyList.get(0);
                for (CompanyInfoModel m : mCompanyList) {
                    if (1 == m.getIsDefault()) {
                        init = m;
                        break;
                    }
                }
                String uuid = init
                        .getCompanyUuid();
                mCompanyOrgNode.setId(uuid);
                mCompanyOrgNode
                        .setName(init.getOrgShowName());
                loadData(init, true);
                mActionTabTitle.setText(init.getOrgShowName());

            }

            // With a single company there is nothing to switch to, so the tab stops responding and
            // its arrow is hidden.
            if (1 == mCompanyList.size()) {
                mActionTab.setClickable(false);
                mActionTabArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same ancestor-chain and descendant building as doChildList, but it opens the read-only
     * element screen and does not forward "exist".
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
        elementsModel.setAllChildList(genChildList(node.getId()));
        Intent it = new Intent(mContext, ComOrgElementsShowActivity.class);
        it.putExtra("model", elementsModel);
        String companyUuid;
        if (mCurrentModel != null) {
            companyUuid = mCurrentModel.getCompanyUuid();
        } else {
            companyUuid = null;
        }
        if (!TextUtils.isEmpty(companyUuid)) {
            it.putExtra("companyId", companyUuid);
        }
        startActivityForResult(it, REQ_ORG_ELEMENT);
    }

    /**
     * Returns every descendant of pId in depth-first pre-order, without duplicates, using the
     * adapter's child lookup.
     */
    private List<OrgGroupNode> genChildList(String pId) {
        List<OrgGroupNode> descendants = new ArrayList<OrgGroupNode>();
        putDatas(descendants, pId);
        return descendants;
    }

    /**
     * Recurses through the adapter's child lists. Each child is added only if absent, then its own
     * children are walked.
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
        // For REQ_ORG_ELEMENT, the returned goalId opens the element screen again for that node.
        // This is skipped when the node is unknown to the adapter or is the company root.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_ORG_ELEMENT) {
                String goalId = data.getStringExtra("goalId");
                OrgGroupNode node = mTreeAdapter.getOrgNode(goalId);
                if (node != null && !TextUtils.isEmpty(goalId)
                        && !goalId.equals(mCompanyOrgNode.getId())) {
                    doOrgElements(node);
                }
            } else if (requestCode == REQ_ORG_ELEMENT_SELECT) {
                // An empty goalId from the selection screen means a final choice: the data is
                // handed back as this activity's own result and the activity closes. Otherwise the
                // selection screen opens again for the goal node.
                String goalId = data.getStringExtra("goalId");
                if (TextUtils.isEmpty(goalId)) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    OrgGroupNode node = mTreeAdapter.getOrgNode(goalId);
                    if (node != null && !goalId.equals(mCompanyOrgNode.getId())) {
                        doChildList(node);
                    }
                }
            }
        } else if (resultCode == 1) {
            if (requestCode == REQ_ORG_ELEMENT_SELECT) {
                setResult(1, data);
                finish();
            }
        }
    }

    /**
     * Makes company current and shows its nodes, first from the in-memory map and otherwise from
     * saved JSON, which is then cached in the map. With http true, it also asks the server for
     * changes. The menu is invalidated because onPrepareOptionsMenu depends on mCurrentModel being
     * non-null.
     */
    private void loadData(CompanyInfoModel company, boolean http) {
        mCurrentModel = company;
        supportInvalidateOptionsMenu();
        String companyUuid;
        if (mCurrentModel == null) {
            companyUuid = null;
        } else {
            companyUuid = mCurrentModel.getCompanyUuid();
        }

        ArrayList<OrgGroupNode> tmpDatas = mOrgDataMap.get(companyUuid);
        // The saved timestamp is read regardless of which cache hits; the server request uses it
        // to report only newer changes.
        long timeStamp = OrgGroupSharedHelper.getOrgGroupLastUpdateTime(mContext,
                companyUuid);
        if (tmpDatas != null) {
            mTreeAdapter.updateAllListData(tmpDatas);
            mTreeAdapter.notifyDataSetChanged();
        } else {
            String listJson = OrgGroupSharedHelper.getOrgGroupJson(mContext, companyUuid);
            ArrayList<OrgGroupNode> localDatas = new ArrayList<OrgGroupNode>();
            // Empty saved JSON leaves an empty list, which is still cached, so this company shows
            // an empty tree until the server answers.
            if (!TextUtils.isEmpty(listJson)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<OrgGroupNode>>() {
                }.getType();
                localDatas = gson.fromJson(listJson, listType);
            }
            // The null check covers a parse that yields null; then nothing is cached and the
            // adapter keeps its previous data.
            if (localDatas != null) {
                mOrgDataMap.put(companyUuid, localDatas);
                mTreeAdapter.updateAllListData(localDatas);
                mTreeAdapter.notifyDataSetChanged();
            }
        }

        if (http) {
            doHttpGetOrgGroups(mCurrentModel, timeStamp);
        }
    }

    /**
     * Always saves and records the user's owned org ids for the company. The org list is replaced
     * only when the server sets isUpdate, and it is saved together with its lastUpdateTime for the
     * next timestamp.
     */
    private void doHttpGetOrgGroups(final CompanyInfoModel companyInfoModel, final long timestamp) {
        if (XHttpHelper.checkHttp(mContext)) {
            final String url = URLList
                    .getFullUrl("/rest/company/get-company-or-myownerorg-majorposition.json");
            final String companyUuid = companyInfoModel == null ? null : companyInfoModel
                    .getCompanyUuid();
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("companyUuid", companyInfoModel
                    .getCompanyUuid());
            params.put("timestamp", timestamp);
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext
                    .getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        long lastUpdateTime = payload.optLong("lastUpdateTime");
                        boolean isUpdate = payload.optBoolean("isUpdate");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<OrgGroupNode>>() {
                        }.getType();

                        Type rightListType = new TypeToken<List<String>>() {
                        }.getType();

                        String rightJsonStr = payload.optJSONArray("myOwnerOrg") != null ? payload.optJSONArray("myOwnerOrg").toString() : null;
                        Set<String> myOwnerOrgs = new HashSet<String>();
                        if (!TextUtils.isEmpty(rightJsonStr)) {
                            ArrayList<String> rightList = gson.fromJson(rightJsonStr, rightListType);
                            myOwnerOrgs.addAll(rightList);
                        }
                        updateOwnerDataToXML(myOwnerOrgs, companyUuid);
                        // A manage flag of 0 records rights as not managing; any other value
                        // counts as managing.
                        if (companyInfoModel
                                .getManageFlag() == 0) {
                            mOrgsRightMap.put(companyUuid, new OrgsRightModel(
                                    false, myOwnerOrgs));
                        } else {
                            mOrgsRightMap.put(companyUuid, new OrgsRightModel(
                                    true, myOwnerOrgs));
                        }

                        DepGroupActivity.this.supportInvalidateOptionsMenu();

                        if (isUpdate) {
                            // When isUpdate is true, orgList is expected to be present.
                            String listJsonStr = payload.optJSONArray("orgList").toString();
                            ArrayList<OrgGroupNode> mJsonDatas = gson.fromJson(listJsonStr, listType);
                            updateDataToXML(listJsonStr, lastUpdateTime, companyUuid);
                            mOrgDataMap.put(companyUuid, mJsonDatas);
                            // The request may finish after the user has switched companies. The
                            // map is updated for the requested company, but the tree is redrawn
                            // only if that company is still current: a late reply for company X
                            // while Y is shown updates X's cache only.
                            if (mCurrentModel != null
                                    && TextUtils.equals(companyUuid, mCurrentModel.getCompanyUuid())) {
                                mTreeAdapter.updateAllListData(mJsonDatas);
                                mTreeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the update time before the list; the time is what loadData later sends as the
     * timestamp.
     */
    private void updateDataToXML(String listJson, long updateTime, String companyUuid) {
        OrgGroupSharedHelper.updateOrgGroupLastUpdateTime(mContext, companyUuid,
                updateTime);
        OrgGroupSharedHelper.updateOrInsertOrgGroupList(mContext, companyUuid,
                listJson);
    }

    private void updateOwnerDataToXML(Set<String> myOwnerOrgs, String companyUuid) {
        OrgGroupSharedHelper.updateOrgGroupMyOwnerNodes(mContext, companyUuid,
                myOwnerOrgs);
    }

    /**
     * The menu is rebuilt from scratch each time. Without a company it falls back to super. Normal
     * mode inflates the org menu with manage_org hidden. Search mode returns true with an empty
     * menu, leaving the action bar to the search view.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (mCurrentModel == null)
            return super.onPrepareOptionsMenu(menu);
        if (mState == ORG_STATE_NORMAL) {
            getMenuInflater().inflate(R.menu.org_group_menu, menu);
            menu.findItem(R.id.manage_org).setVisible(false);
            return true;
        } else if (ORG_STATE_SEARCH == mState) {
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean juge;
        // Both handled items return false after acting; any other item falls through to super.
        switch (item.getItemId()) {
            case R.id.org_search:
                doOrgSearch();
                juge = false;
                break;
            case R.id.manage_org:
                doManageOrg();
                juge = false;
                break;
            default:
                juge = super.onOptionsItemSelected(item);
                break;
        }
        return juge;
    }

    private void doAddOrg() {
        Intent intent = new Intent(mContext, ComOrgManageActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("companyId", mCurrentModel.getCompanyUuid());
        mContext.startActivity(intent);
    }

    /**
     * A manage flag of 1 opens the full org list; any other value opens only the user's own orgs.
     */
    private void doManageOrg() {
        Intent intent;
        if (1 == mCurrentModel.getManageFlag()) {
            intent = new Intent(mContext, ComOrgListActivity.class);
            intent.putExtra("company", mCurrentModel);
        } else {
            intent = new Intent(mContext, ComMyOrgListActivity.class);
            intent.putExtra("company", mCurrentModel);
        }
        mContext.startActivity(intent);
    }

    private void doCompanyCreate() {
        Intent intent = new Intent(mContext, ComCreateActivity.class);
        mContext.startActivity(intent);
    }

    private void doOrgSearch() {
        switchState(ORG_STATE_SEARCH);
    }

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // 格式统一
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies a single-node change to the cached list for companyId. An update replaces
            // the node at its old index, so order is kept; indexOf and remove rely on
            // OrgGroupNode.equals. The tree is redrawn only when the change is for the company on
            // screen.
            if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE.equals(intent.getAction())) {
                OrgGroupNode node = intent.getParcelableExtra("orgNode");
                String action = intent.getStringExtra("action");
                String companyId = intent.getStringExtra("companyId");
                List<OrgGroupNode> orgDatas = mOrgDataMap.get(companyId);
                if (node != null && orgDatas != null) {
                    if ("delete".equals(action)) {
                        orgDatas.remove(node);
                    } else if ("update".equals(action)) {
                        int index = orgDatas.indexOf(node);
                        if (index != -1) {
                            orgDatas.remove(index);
                            orgDatas.add(index, node);
                        }
                    } else if ("add".equals(action)) {
                        orgDatas.add(node);
                    }
                    if (mCurrentModel.getCompanyUuid().equals(companyId)) {
                        mTreeAdapter.updateAllListData(orgDatas);
                        mTreeAdapter.notifyDataSetChanged();
                    }
                }

            } else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE.equals(intent
                    .getAction())) {
                String companyId = intent.getStringExtra("companyId");
                if (mCurrentModel != null
                        && mCurrentModel.getCompanyUuid().equals(companyId)) {
                    shouldRefresh = true;
                }
            } else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE.equals(intent
                    .getAction())) {
                String companyId = intent.getStringExtra("companyId");
                if (mCurrentModel != null
                        && mCurrentModel.getCompanyUuid().equals(companyId)) {
                    shouldRefresh = true;

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload includes a network fetch; the flag is cleared afterwards so later resumes do
        // not repeat it.
        if (shouldRefresh) {
            loadData(mCurrentModel, true);
            shouldRefresh = false;
        }
    }
}
