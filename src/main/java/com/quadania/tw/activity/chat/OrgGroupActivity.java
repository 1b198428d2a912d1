/*
 * Shows the organization tree of one of the user's bound companies, and lets the user switch
 * companies from a drop-down in the action bar. The company list comes from shared preferences
 * first, then from the server, and only after that request finishes does initData build the
 * adapter and load the default company. Each company's org nodes are cached in mOrgDataMap, saved
 * as JSON through OrgGroupSharedHelper, and refreshed from the server with the last update
 * timestamp. A search mode filters the nodes locally by mnemonic. In member-select mode, tapping a
 * node opens a selection screen, and the chosen members are carried back and forth as chips until
 * a result is returned. A broadcast receiver either patches the cached nodes or flags a reload for
 * onResume.
 */
package com.quadania.tw.activity.chat;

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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quadania.tw.activity.company.ComDetailEditActivity;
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
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.OrgElementsModel;
import com.quadania.tw.model.OrgGroupNode;
import com.quadania.tw.model.OrgsRightModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.view.CustomPopListDialog;
import com.quadania.tw.view.EmptyHintView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds two states, normal tree and keyword search, kept in mState; the action bar view and the
 * options menu are rebuilt whenever that state changes.
 */
public class OrgGroupActivity extends BaseActionBarActivity {
    private static final int ORG_STATE_NORMAL = 0;
    private static final int ORG_STATE_SEARCH = 1;

    /** 组织架构元素显示结果 */
    private static final int REQ_ORG_ELEMENT = 1002;

    /**
     * Request code for ComOrgElementsSelectActivity; onActivityResult treats its OK, 1 and
     * CANCELED results differently to move between nodes, finish, or sync the selected members.
     */
    private static final int REQ_ORG_ELEMENT_SELECT = 1003;

    /** 下级列表 */
    private static final int REQ_ORG_CHILD_LIST = 1004;

    /** 公司列表 **/
    private List<CompanyInfoModel> mCompanyList;

    /** 公司组织数据 **/
    private HashMap<String, ArrayList<OrgGroupNode>> mOrgDataMap;

    /** 公司权限数据 **/
    private HashMap<String, OrgsRightModel> mOrgsRightMap;

    /** 当前选中的公司 **/
    private CompanyInfoModel mCurrentModel;

    /**
     * Synthetic root node with a null parent whose id and name are set to the current company; it
     * ends every ancestor chain passed to the element screens, and onActivityResult compares
     * goalId against its id. It is created in initData, so it is null until the company list
     * request has finished.
     */
    private OrgGroupNode mCompanyOrgNode;

    private View mActionTab;
    private TextView mActionTabTitle;
    private ImageView mActionTabArrow;

    private View mActionSearch;
    private View mActionCancel;
    private EditText mActionEdit;

    private EmptyHintView mEmptyHintView;
    private View mEmptyView;
    private ListView mListView;
    private CustomPopListDialog<CompanyInfoModel> mPopDialog;

    private ComOrgTreeAdapter mTreeAdapter;

    /**
     * Set by the receiver when the current company's users or rights change; onResume then reloads
     * the data and clears it.
     */
    private boolean shouldRefresh;

    /**
     * 当前状态
     * 
     * <pre>
     *    0：正常状态
     *    1：搜索状态
     * </pre>
     * */
    private int mState;
    /**
     * Shared image options with a default logo for loading and empty URIs, built in initView and
     * used for company logos and member avatars.
     */
    private DisplayImageOptions mOptions;

    // 用于搜索时组织节点的临时存放
    private List<OrgGroupNode> mSearchList;

    /**
     * True when the caller passed selectMode; leaf and detail taps then open the member selection
     * screen instead of the read-only element screen.
     */
    private boolean mSelectMemberMode;

    /**
     * Members chosen so far; shown as chips in mSelectContainer, handed to and replaced by the
     * selection screen, and returned by doDone. initView replaces a missing extra with an empty
     * list.
     */
    private ArrayList<MemberModel> mSelectedMembers;

    private HorizontalScrollView mScrollView;
    private LinearLayout mSelectContainer;

    /**
     * Base title of the done menu item; onPrepareOptionsMenu appends the selected count to it.
     */
    private String mSureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_group);

        // Both extras come from the caller; members may be absent, in which case no chips are
        // drawn.
        mSelectMemberMode = getIntent().getBooleanExtra("selectMode", false);
        mSelectedMembers = getIntent().getParcelableArrayListExtra("members");

        mState = ORG_STATE_NORMAL;
        // The action bar must be built before initData runs, because initData writes the company
        // name into mActionTabTitle and may hide mActionTabArrow.
        initActionBar(mState);

        initContainerView();
        // initView ends by requesting the company list, and initData runs only once that request
        // finishes.
        initView();

        // 注册用户组织架构的变更
        IntentFilter intentFilter = new IntentFilter(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE);
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
        // Registered on mContext and unregistered in onDestroy, so the receiver lives for the
        // whole activity.
        mContext.registerReceiver(mReceiver, intentFilter);
        mSureText = mContext.getString(R.string.sure);
    }

    private void initContainerView() {
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mSelectContainer = (LinearLayout) findViewById(R.id.container);

        // Draws one chip per preselected member. Each chip carries its MemberModel as its tag so a
        // click can remove the matching entry.
        if (mSelectedMembers != null) {
            for (MemberModel model : mSelectedMembers) {
                View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
                ImageView img = (ImageView) view.findViewById(R.id.avatar);
                TextView name = (TextView) view.findViewById(R.id.name);
                view.setTag(model);
                view.setOnClickListener(itemClickListener);
                mSelectContainer.addView(view);

                ImageLoader.getInstance().displayImage(model.getThumbAvatar(), img, mOptions, imageLoadListener);
                name.setText(model.getShowName());
            }

            // Moves the strip to the newest chip once layout has run.
            scrollToRight();
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set when the chip was inflated identifies which member to drop from both the
            // view and the list.
            MemberModel model = (MemberModel) v.getTag();
            if (model != null) {
                mSelectContainer.removeView(v);
                mSelectedMembers.remove(model);
                // Rebuilds the menu so the done item shows the new count.
                supportInvalidateOptionsMenu();
            }
        }
    };

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

    };

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The org update broadcast carries a node, an action of delete, update or add, and the
            // company it belongs to; only a company already cached in mOrgDataMap is patched.
            if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE.equals(intent.getAction())) {
                OrgGroupNode node = intent.getParcelableExtra("orgNode");
                String action = intent.getStringExtra("action");
                String companyId = intent.getStringExtra("companyId");
                List<OrgGroupNode> orgDatas = mOrgDataMap.get(companyId);
                if (node != null && orgDatas != null) {
                    // 刷新数据
                    if ("delete".equals(action)) {
                        orgDatas.remove(node);
                    } else if ("update".equals(action)) {
                        // Replacing the node in place keeps its position in the list. Both indexOf
                        // and remove rely on OrgGroupNode equality to match the incoming node
                        // against the cached one.
                        int index = orgDatas.indexOf(node);
                        if (index != -1) {
                            orgDatas.remove(index);
                            orgDatas.add(index, node);
                        }
                    } else if ("add".equals(action)) {
                        orgDatas.add(node);
                    }

                    // The cache is always patched, but the list is redrawn only when the broadcast
                    // concerns the company on screen.
                    if (mCurrentModel.getCompanyUuid().equals(companyId)) {
                        mTreeAdapter.updateAllListData(orgDatas);
                        mTreeAdapter.notifyDataSetChanged();
                        initHintView();
                    }
                }
            } else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE.equals(intent.getAction())) {
                String companyId = intent.getStringExtra("companyId");
                if (mCurrentModel != null && mCurrentModel.getCompanyUuid().equals(companyId)) {
                    // User or rights changes are not applied here; onResume reloads the whole
                    // company, from cache plus a server request, the next time the screen is
                    // shown.
                    shouldRefresh = true;
                }
            } else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE.equals(intent.getAction())) {
                String companyId = intent.getStringExtra("companyId");
                if (mCurrentModel != null && mCurrentModel.getCompanyUuid().equals(companyId)) {
                    shouldRefresh = true;
                }
            }
        }
    };

    private void initView() {
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
        // Guarantees a non-null list so chip removal, the menu count and doDone can use it without
        // checks.
        if (mSelectedMembers == null) {
            mSelectedMembers = new ArrayList<MemberModel>();
        }

        // Cached company list, so the drop-down has items even if the network request fails.
        mCompanyList = SharedHelper.getBindingCompanys(mContext);
        findViewById(R.id.search_ll).setVisibility(View.GONE);

        mEmptyHintView = (EmptyHintView) findViewById(R.id.empty_hint_view);
        mEmptyHintView.setData(0, R.drawable.ic_company_no_org);

        mListView = (ListView) findViewById(R.id.listView);
        // Touching the list hides the keyboard. Returning false leaves the touch to the list, so
        // scrolling and clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodUtils.closeInputMethod(OrgGroupActivity.this);
                return false;
            }
        });

        mEmptyView = findViewById(R.id.empty_hint);
        // Drop-down of companies showing each one's logo and name; rows are recycled through a
        // ViewHolder stored in the row's tag.
        mPopDialog = new CustomPopListDialog<CompanyInfoModel>(mContext) {
            @Override
            protected View getContentView(int position, View convertView, ViewGroup parent) {
                CompanyInfoModel m = mCompanyList.get(position);
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(OrgGroupActivity.this.mContext, R.layout.list_item_org_select, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(m.getCompanyName());
                ImageLoader.getInstance().displayImage(m.getCompanyLogo(), holder.icon, OrgGroupActivity.this.mOptions);
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView name;
                TextView num;
            }
        };
        mPopDialog.setItems(mCompanyList);
        mPopDialog.setOnPopItemSelectListener(new CustomPopListDialog.OnPopItemSelectListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Switching company updates the title, moves the synthetic root to the new company
                // and reloads, with a server request. The mCompanyOrgNode check skips loading if
                // the pick happens before initData has run.
                mPopDialog.dismiss();
                CompanyInfoModel model = mCompanyList.get(position);
                mActionTabTitle.setText(model.getOrgShowName() + "(" + model.getComMemNum() + ")");
                String uuid = model.getCompanyUuid();
                if (mCompanyOrgNode != null) {
                    mCompanyOrgNode.setId(uuid);
                    mCompanyOrgNode.setName(model.getOrgShowName());
                    loadData(model, true);
                }
            }
        });
        mPopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Rotates the arrow back when the drop-down closes, and the other way when it
                // opens.
                mActionTabArrow.startAnimation(createHintSwitchAnimation(true));
            }
        });
        mPopDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mActionTabArrow.startAnimation(createHintSwitchAnimation(false));
            }
        });

        doHttpGetCompanyList();
    }

    private void initHintView() {
        // && binds tighter than ||, so the hint is hidden either when the adapter has rows or
        // whenever search mode is on; search uses mEmptyView for its own empty state.
        if (mTreeAdapter != null && !mTreeAdapter.isEmpty() || mState == ORG_STATE_SEARCH) {
            mEmptyHintView.setVisibility(View.GONE);
        } else {
            mEmptyHintView.setVisibility(View.VISIBLE);
            // Registering the hint as the list's empty view lets the ListView toggle it when the
            // data changes later.
            mListView.setEmptyView(mEmptyHintView);
        }
    }

    private void scrollToRight() {
        // Posting delays the scroll until chips just added have been measured; scrolling at once
        // would stop short of the last chip.
        mSelectContainer.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void doHttpGetCompanyList() {
        // When there is no network, initData runs at once with the cached company list.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/account/my-company.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(OrgGroupActivity.this.mContext, responseBody);
                    if (payload != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<CompanyInfoModel>>() {
                        }.getType();
                        String listJsonStr = payload.optJSONArray("comanyList") != null ? payload.optJSONArray("comanyList").toString() : null;
                        if (listJsonStr != null && listJsonStr.length() > 0) {
                            mCompanyList = (List<CompanyInfoModel>) gson.fromJson(listJsonStr, listType);
                            // Saves the raw JSON array so the next launch can start from this
                            // list.
                            SharedHelper.setCompanyInfo(OrgGroupActivity.this.mContext, listJsonStr);
                            mPopDialog.setItems(mCompanyList);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the tree is always
                    // initialised from whichever company list is current.
                    initData();
                }
            });
        } else {
            initData();
        }
    }

    private static Animation createHintSwitchAnimation(boolean expanded) {
        // With expanded true the arrow turns from -180 back to 0 degrees; with false it turns from
        // 0 to -180, pivoting on its own centre over 100 ms.
        Animation animation = new RotateAnimation(expanded ? -180 : 0, expanded ? 0 : -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        // Keeps the final angle after the animation ends, so the arrow stays rotated while the
        // drop-down is open.
        animation.setFillAfter(true);
        return animation;
    }

    private void initActionBar(int state) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");
        // Action bar views are inflated once and reused; each state swap only changes which custom
        // view is attached.
        if (state == ORG_STATE_NORMAL) {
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
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            actionBar.setCustomView(mActionTab, lp);
            actionBar.setDisplayShowHomeEnabled(true);
        } else if (ORG_STATE_SEARCH == state) {
            if (mActionSearch == null) {
                mActionSearch = View.inflate(mContext, R.layout.view_actionbar_org_search, null);
                mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
                mActionEdit = (EditText) mActionSearch.findViewById(R.id.etSearch);
                initSearchView();
            }
            // Clearing the text fires the TextWatcher added in initSearchView, which calls
            // doLoadAll, so entering search mode starts from the full tree.
            mActionEdit.setText("");
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            actionBar.setCustomView(mActionSearch, lp);
            actionBar.setDisplayShowHomeEnabled(false);
            // Focuses the search box and opens the keyboard so the user can type at once.
            mActionEdit.requestFocus();
            InputMethodUtils.showInputMethod(this);

        }
    }

    private void initSearchView() {
        mActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves search mode and reloads the current company from memory without a
                // server request.
                InputMethodUtils.closeInputMethod(OrgGroupActivity.this);
                switchState(ORG_STATE_NORMAL);
                doLoadAll();
            }
        });
        mActionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString();
                // Every change filters locally. Blank or whitespace-only text restores the full
                // tree instead of matching everything.
                if (!TextUtils.isEmpty(keyword.trim())) {
                    doLoad(keyword.trim());
                } else {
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

    private void doLoadAll() {
        // Hides the no-results view left over from a search that found nothing.
        mEmptyView.setVisibility(View.GONE);
        loadData(mCurrentModel, false);
    }

    private void doLoad(String trim) {
        // Searches only the in-memory nodes of the current company; if none are cached the result
        // is empty.
        ArrayList<OrgGroupNode> loadList = mOrgDataMap.get(mCurrentModel.getCompanyUuid());
        if (mSearchList == null) {
            mSearchList = new ArrayList<OrgGroupNode>();
        }
        mSearchList.clear();
        if (loadList != null) {
            ArrayList<OrgGroupNode> keyNodes = new ArrayList<OrgGroupNode>();
            for (OrgGroupNode node : loadList) {
                // Matches are case-insensitive substring hits on the mnemonic; nodes with no
                // mnemonic never match.
                if (!TextUtils.isEmpty(node.getMnemonic()) && node.getMnemonic().toLowerCase().contains(trim.toLowerCase())) {
                    mSearchList.add(node);
                    keyNodes.add(node);
                }
            }

            // 开始递归
            for (OrgGroupNode node : keyNodes) {
                // Adds every descendant of every match, so a matching department shows with its
                // whole subtree.
                searchNode(mSearchList, loadList, node);
            }

            // 父级不在搜索列表中的节点需要作为根节点处理
            ArrayList<OrgGroupNode> childSearchList = new ArrayList<OrgGroupNode>();
            // Example: with A, then B under A, then C under B, and only B matching, the list holds
            // B and C. B's parent A is absent, so B gets a copy with a null parent, while C keeps
            // B as its parent. The nested scan is quadratic in the number of results.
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
                        OrgGroupNode cn = new OrgGroupNode(n);
                        cn.setParentID(null);
                        childSearchList.add(cn);
                    }
                }
            }

            if (childSearchList.size() > 0) {
                // The copies must be matched to the originals by OrgGroupNode equality for
                // removeAll to drop the originals; the copies are then appended at the end as
                // roots.
                mSearchList.removeAll(childSearchList);
                mSearchList.addAll(childSearchList);
            }
        }
        if (mSearchList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        // The adapter is given the filtered list, so the tree shows only the results until
        // doLoadAll restores the cached list.
        mTreeAdapter.updateAllListData(mSearchList);
        mTreeAdapter.notifyDataSetChanged();
        initHintView();
    }

    private void searchNode(List<OrgGroupNode> container, List<OrgGroupNode> all, OrgGroupNode node) {
        // Depth-first walk over the flat list by parent id. The contains check stops duplicates
        // when matches share subtrees, but the walk still goes down into nodes already present.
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
        mState = state;
        if (mState == ORG_STATE_NORMAL) {
            // Leaving search mode clears any leftover no-results view; the menu is rebuilt because
            // search mode shows no items.
            mEmptyView.setVisibility(View.GONE);
        }
        initActionBar(state);
        supportInvalidateOptionsMenu();
    }

    private void doChildList(OrgGroupNode node) {
        String parentId = node.getParentID();
        List<OrgGroupNode> parentNode = new ArrayList<OrgGroupNode>();
        // Climbs from the node's parent toward the top through the adapter's index, nearest
        // ancestor first. For C under B under A this gives B, then A; it stops at the first id the
        // adapter cannot resolve.
        while (!TextUtils.isEmpty(parentId)) {
            OrgGroupNode pn = mTreeAdapter.getOrgNode(parentId);
            if (pn != null) {
                parentNode.add(pn);
                parentId = pn.getParentID();
            } else {
                parentId = null;
            }
        }
        // 加入默认初始组织节点
        parentNode.add(mCompanyOrgNode);

        OrgElementsModel elementsModel = new OrgElementsModel();
        elementsModel.setParentNodes(parentNode);
        elementsModel.setNode(node);
        // Hands over the node's whole subtree, collected from the adapter.
        elementsModel.setAllChildList(genChildList(node.getId()));

        Intent it = new Intent(mContext, ComOrgElementsSelectActivity.class);
        it.putExtra("model", elementsModel);
        String companyUuid = null;
        if (mCurrentModel != null) {
            companyUuid = mCurrentModel.getCompanyUuid();
        }
        if (!TextUtils.isEmpty(companyUuid)) {
            it.putExtra("companyId", companyUuid);
        }
        // Passes the current selection and the caller's exist extra through, so the selection
        // screen can show and change them.
        it.putParcelableArrayListExtra("members", mSelectedMembers);
        it.putExtra("exist", getIntent().getStringExtra("exist"));
        startActivityForResult(it, REQ_ORG_ELEMENT_SELECT);
    }

    private void initData() {
        // The root node's parent id is set to null so it sits above every top-level org node.
        mCompanyOrgNode = new OrgGroupNode();
        String companyNodeId = null;
        mCompanyOrgNode.setParentID(companyNodeId); // 公司根节点

        // The caches are created here, so loadData, doLoad and the receiver depend on this method
        // having run.
        mOrgDataMap = new HashMap<String, ArrayList<OrgGroupNode>>();
        mOrgsRightMap = new HashMap<String, OrgsRightModel>();

        try {
            mTreeAdapter = new ComOrgTreeAdapter(mListView, mContext);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mListView.setAdapter(mTreeAdapter);

        mTreeAdapter.setOnTreeNodeClickListener(new ATreeMapListViewAdapter.OnTreeNodeClickListener<OrgGroupNode>() {
            @Override
            public void onClick(OrgGroupNode node, int position, List<OrgGroupNode> childs) {
                // Leaf nodes open the element screen, choosing select or show by mode. Nodes with
                // children only scroll, so the children below them come into view.
                if (childs == null || childs.isEmpty()) {
                    if (mSelectMemberMode) {
                        doChildList(node);
                    } else {
                        doOrgElements(node);
                    }
                } else {
                    int childSize = childs.size();
                    // Scrolls to the row that lies childSize rows below the tapped one, that is
                    // the last of its direct children.
                    mListView.smoothScrollToPosition(position + childSize); // 滚动至最下方
                }
            }
        });
        // The detail button opens the element screen even for nodes that have children.
        mTreeAdapter.setOnItemDetailClickListener(new ComOrgTreeAdapter.OnItemDetailClickListener() {
            @Override
            public void onClick(OrgGroupNode node) {
                if (mSelectMemberMode) {
                    doChildList(node);
                } else {
                    doOrgElements(node);
                }
            }
        });

        if (mCompanyList != null) {
            if (!mCompanyList.isEmpty()) {
                CompanyInfoModel init = mCompanyList.get(0);
                for (CompanyInfoModel m : mCompanyList) {
                    // Picks the first company whose isDefault is 1, or the first in the list if
                    // none is flagged.
                    if (1 == m.getIsDefault()) {
                        init = m;
                        break;
                    }
                }
                String uuid = init.getCompanyUuid();
                mCompanyOrgNode.setId(uuid);
                mCompanyOrgNode.setName(init.getOrgShowName());
                loadData(init, true);
                mActionTabTitle.setText(init.getOrgShowName() + "(" + init.getComMemNum() + ")");
            }
            // With only one company the drop-down is disabled and its arrow hidden.
            if (1 == mCompanyList.size()) {
                mActionTab.setClickable(false);
                mActionTabArrow.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 对组织架构元素行为进行处理
     */
    private void doOrgElements(OrgGroupNode node) {
        // Builds the same ancestor chain as doChildList, but opens the read-only element screen
        // and passes no member data.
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
        // 加入默认初始组织节点
        parentNode.add(mCompanyOrgNode);

        OrgElementsModel elementsModel = new OrgElementsModel();
        elementsModel.setParentNodes(parentNode);
        elementsModel.setNode(node);
        elementsModel.setAllChildList(genChildList(node.getId()));

        Intent it = new Intent(mContext, ComOrgElementsShowActivity.class);
        it.putExtra("model", elementsModel);
        String companyUuid = null;
        if (mCurrentModel != null) {
            companyUuid = mCurrentModel.getCompanyUuid();
        }
        if (!TextUtils.isEmpty(companyUuid)) {
            it.putExtra("companyId", companyUuid);
        }
        startActivityForResult(it, REQ_ORG_ELEMENT);
    }

    // 生成子图
    private List<OrgGroupNode> genChildList(String pId) {
        // Collects every descendant of pId depth-first, each node before its own children; an id
        // with no children yields an empty list.
        List<OrgGroupNode> descendants = new ArrayList<OrgGroupNode>();
        putDatas(descendants, pId);
        return descendants;
    }

    /**
     * 递归寻找子节点
     */
    private void putDatas(List<OrgGroupNode> descendants, String parentId) {
        // Uses the adapter's parent-to-children lookup, so only nodes currently loaded in the
        // adapter are found.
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
        // Every branch needs a returned intent; a child that finishes without one leaves this
        // screen unchanged.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == REQ_ORG_ELEMENT) {
                    if (mTreeAdapter != null) {
                        // The element screen can ask to jump to another node by id. The jump is
                        // ignored if the id is unknown, empty, or the company root, which has no
                        // entry to show.
                        String goalId = data.getStringExtra("goalId");
                        OrgGroupNode node = mTreeAdapter.getOrgNode(goalId);
                        if (node != null && !TextUtils.isEmpty(goalId) && !goalId.equals(mCompanyOrgNode.getId())) {
                            doOrgElements(node);
                        }
                    }
                } else if (requestCode == REQ_ORG_ELEMENT_SELECT) {
                    String goalId = data.getStringExtra("goalId");
                    // An empty goalId means the selection is finished, so the child's intent is
                    // forwarded unchanged as this activity's result.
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
                // Result code 1 is the same code doDone sets, so a confirmation made on the child
                // screen is passed straight up to the caller.
                if (requestCode == REQ_ORG_ELEMENT_SELECT) {
                    setResult(1, data);
                    finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (requestCode == REQ_ORG_ELEMENT_SELECT) {
                    // On cancel the child returns its edited member list; the chips are rebuilt
                    // from it and replace whatever was shown before.
                    mSelectedMembers = data.getParcelableArrayListExtra("members");
                    mSelectContainer.removeAllViews();

                    if (mSelectedMembers != null) {
                        for (MemberModel model : mSelectedMembers) {
                            View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
                            ImageView img = (ImageView) view.findViewById(R.id.avatar);
                            TextView name = (TextView) view.findViewById(R.id.name);
                            view.setTag(model);
                            view.setOnClickListener(itemClickListener);
                            mSelectContainer.addView(view);

                            ImageLoader.getInstance().displayImage(model.getThumbAvatar(), img, mOptions, imageLoadListener);
                            name.setText(model.getShowName());
                        }

                        scrollToRight();
                    }

                    // Refreshes the count in the done item.
                    supportInvalidateOptionsMenu();
                }
            }
        }
    }

    /**
     * Shows the company from memory if cached, otherwise from saved JSON, and then, if http is
     * true, asks the server for changes since the saved timestamp.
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

        // 获取当前缓存的
        ArrayList<OrgGroupNode> tmpDatas = mOrgDataMap.get(companyUuid);
        // Read before any request so the server can be told which version is held locally.
        long timeStamp = OrgGroupSharedHelper.getOrgGroupLastUpdateTime(mContext, companyUuid);

        if (tmpDatas != null) {
            mTreeAdapter.updateAllListData(tmpDatas);
            mTreeAdapter.notifyDataSetChanged();
        } else {
            // 从xml中获取
            String listJson = OrgGroupSharedHelper.getOrgGroupJson(mContext, companyUuid);
            ArrayList<OrgGroupNode> localDatas = new ArrayList<OrgGroupNode>();
            // If nothing is saved, an empty list is cached and shown; Gson can return null for a
            // literal JSON null, hence the later null check.
            if (!TextUtils.isEmpty(listJson)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<OrgGroupNode>>() {
                }.getType();
                localDatas = (ArrayList<OrgGroupNode>) gson.fromJson(listJson, listType);
            }
            if (localDatas != null) {
                mOrgDataMap.put(companyUuid, localDatas);
                mTreeAdapter.updateAllListData(localDatas);
                mTreeAdapter.notifyDataSetChanged();
            }
        }
        // Updates the hint after the adapter's data has changed.
        initHintView();
        if (http) {
            doHttpGetOrgGroups(mCurrentModel, timeStamp);
        }
    }

    private void doHttpGetOrgGroups(CompanyInfoModel companyInfoModel, long timestamp) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/company/get-company-org.json");

            String companyUuid;
            if (companyInfoModel == null) {
                companyUuid = null;
            } else {
                companyUuid = companyInfoModel.getCompanyUuid();
            }

            XHttpParams params = new XHttpParamsWithToken(mContext);
            // includeEmptyOrg 0 is sent as is; the timestamp lets the server answer with isUpdate
            // false when nothing changed.
            params.put("userId", mLoginModel.getId());
            params.put("companyUuid", companyUuid);
            params.put("timestamp", timestamp);
            params.put("includeEmptyOrg", 0);

            // Captures the company that was requested, so the response is stored under that
            // company even if the user switches companies before it arrives.
            final String uuid = companyUuid;
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(OrgGroupActivity.this.mContext, responseBody);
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
                            ArrayList<String> rightList = (ArrayList<String>) gson.fromJson(rightJsonStr, rightListType);
                            myOwnerOrgs.addAll(rightList);
                        }
                        // The set of owned orgs is saved on every successful response, even one
                        // with no tree changes, and an empty array clears it.
                        updateOwnerDataToXML(myOwnerOrgs, uuid);

                        // A manageFlag of 0 records the user as a non-manager of the company; the
                        // owned org set still decides whether org management appears in the menu.
                        if (companyInfoModel.getManageFlag() == 0) {
                            mOrgsRightMap.put(uuid, new OrgsRightModel(false, myOwnerOrgs));
                        } else {
                            mOrgsRightMap.put(uuid, new OrgsRightModel(true, myOwnerOrgs));
                        }
                        supportInvalidateOptionsMenu();

                        // When isUpdate is false the cached tree stays as it is.
                        if (isUpdate) {
                            String listJsonStr = payload.optJSONArray("orgList").toString();
                            ArrayList<OrgGroupNode> mJsonDatas = (ArrayList<OrgGroupNode>) gson.fromJson(listJsonStr, listType);
                            // 先更改到本地
                            updateDataToXML(listJsonStr, lastUpdateTime, uuid);
                            // 更改内存数据
                            mOrgDataMap.put(uuid, mJsonDatas);
                            // The new tree is drawn only if the company requested is still the one
                            // on screen.
                            if (mCurrentModel != null && TextUtils.equals(uuid, mCurrentModel.getCompanyUuid())) {
                                mTreeAdapter.updateAllListData(mJsonDatas);
                                mTreeAdapter.notifyDataSetChanged();
                                initHintView();
                            }
                        }
                    }
                }
            });
        }
    }

    private void updateDataToXML(String listJson, long updateTime, String companyUuid) {
        // Saves the server's lastUpdateTime together with the list it describes, for the next
        // request to send.
        OrgGroupSharedHelper.updateOrgGroupLastUpdateTime(mContext, companyUuid, updateTime);
        OrgGroupSharedHelper.updateOrInsertOrgGroupList(mContext, companyUuid, listJson);
    }

    /** 更新我所拥有的权限的组织节点 **/
    private void updateOwnerDataToXML(Set<String> myOwnerOrgs, String companyUuid) {
        OrgGroupSharedHelper.updateOrgGroupMyOwnerNodes(mContext, companyUuid, myOwnerOrgs);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        // The menu is rebuilt from nothing on every invalidate. Without a loaded company, or in
        // search mode, it keeps no items of its own.
        menu.clear();
        if (mCurrentModel != null) {
            if (mState == ORG_STATE_NORMAL) {
                if (mSelectMemberMode) {
                    getMenuInflater().inflate(R.menu.org_group_select_menu, menu);
                    int size = 0;
                    if (mSelectedMembers != null) {
                        size = mSelectedMembers.size();
                    }
                    // Example: with three members selected the title becomes the sure text
                    // followed by (3); with none it is the sure text alone.
                    menu.findItem(R.id.action_done).setTitle(size > 0 ? mSureText + "(" + size + ")" : mSureText);
                } else {
                    boolean orgManager = false;
                    OrgsRightModel model = mOrgsRightMap.get(mCurrentModel.getCompanyUuid());
                    if (model != null) {
                        // A user counts as an org manager when they own at least one org node. The
                        // rights map has an entry only after a successful org request for the
                        // company.
                        if (model.getRightOrgSet() != null && model.getRightOrgSet().size() > 0) {
                            orgManager = true;
                        } else {
                            orgManager = false;
                        }
                    }
                    // Company managers get both items. Owners of org nodes get only org
                    // management. Everyone else gets no management menu.
                    if (1 == mCurrentModel.getManageFlag()) {
                        getMenuInflater().inflate(R.menu.company_org_manage_menu, menu);
                        menu.findItem(R.id.company_manage).setVisible(true);
                        menu.findItem(R.id.org_manage).setVisible(true);
                    } else if (orgManager) {
                        getMenuInflater().inflate(R.menu.company_org_manage_menu, menu);
                        menu.findItem(R.id.company_manage).setVisible(false);
                        menu.findItem(R.id.org_manage).setVisible(true);
                    }
                }
            } else if (ORG_STATE_SEARCH != mState) {
                result = super.onPrepareOptionsMenu(menu);
            }
        } else {
            result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Routes menu items to their actions; other ids, such as home, fall through to the base
        // class.
        switch (item.getItemId()) {
        case R.id.action_done:
            doDone();
            break;
        case R.id.org_manage:
            doManageOrg();
            break;
        case R.id.org_search:
            doOrgSearch();
            break;
        case R.id.company_manage:
            doCompanyOrg();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    private void doCompanyOrg() {
        Intent it = new Intent(this, ComDetailEditActivity.class);
        // Opens the company detail editor for the company on screen.
        it.putExtra("company", mCurrentModel);
        startActivity(it);
    }

    private void doAddOrg() {
        Intent intent = new Intent(mContext, ComOrgManageActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("companyId", mCurrentModel.getCompanyUuid());
        mContext.startActivity(intent);
    }

    private void doManageOrg() {
        Intent intent;
        // Company managers see the full org list, while other users see the orgs they own.
        if (1 == mCurrentModel.getManageFlag()) {
            intent = new Intent(mContext, ComOrgListActivity.class);
            intent.putExtra("company", mCurrentModel);
        } else {
            intent = new Intent(mContext, ComMyOrgListActivity.class);
            intent.putExtra("company", mCurrentModel);
        }
        mContext.startActivity(intent);
    }

    // 创建公司
    private void doCompanyCreate() {
        Intent intent = new Intent(mContext, ComCreateActivity.class);
        mContext.startActivity(intent);
    }

    private void doDone() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("members", mSelectedMembers);
        // Result code 1 carries the final member list back to the caller; onActivityResult
        // forwards the same code when a child screen finishes the selection.
        setResult(1, intent);
        finish();
    }

    private void doOrgSearch() {
        switchState(ORG_STATE_SEARCH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the memory cache and asks the server again when a broadcast reported user
        // or rights changes for the company on screen.
        if (shouldRefresh) {
            loadData(mCurrentModel, true);
            shouldRefresh = false;
        }
    }
}
