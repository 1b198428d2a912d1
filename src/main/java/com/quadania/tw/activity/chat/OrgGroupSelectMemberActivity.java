/*
 * Shows the organisation tree of one of the user's bound companies and lets the user pick another
 * company from a drop-down in the action bar. In select mode it also collects members into a
 * horizontal strip of chips and returns them to the caller. onCreate reads the extras and builds
 * the action bar and strip, then initView fetches the company list. When that step ends, initData
 * builds the tree adapter and calls loadData, which shows the cached nodes first and then asks the
 * server for changes since the stored timestamp. Tapping a node opens a screen that gets the
 * node's ancestor chain and descendants; its result may open another node, change the selection or
 * close this screen. Broadcasts either patch the in-memory node list or set a flag that onResume
 * turns into a reload.
 */
package com.quadania.tw.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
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
import android.widget.FrameLayout;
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
import com.quadania.tw.activity.company.ComMyOrgListActivity;
import com.quadania.tw.activity.company.ComOrgElementsSelectActivity;
import com.quadania.tw.activity.company.ComOrgElementsShowActivity;
import com.quadania.tw.activity.company.ComOrgListActivity;
import com.quadania.tw.activity.company.SearchMemberFromOrgActivity;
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
import com.quadania.tw.utils.PxUtils;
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
 * Needs initData to have run before any tree, menu or receiver path uses mTreeAdapter, mOrgDataMap
 * or mCompanyOrgNode.
 */
public class OrgGroupSelectMemberActivity extends BaseActionBarActivity
{

    /**
     * Request codes matched in onActivityResult: 1002 opens the element-show screen, 1003 the
     * element-select screen and 1005 the member search screen.
     */
    private static final int REQ_ORG_ELEMENT = 1002;
    private static final int REQ_ORG_ELEMENT_SELECT = 1003;
    private static final int REQ_ORG_CHILD_LIST = 1004;
    private static final int REQ_SELECT_HTTP = 1005;

    private EmptyHintView mEmptyHintView;

    /**
     * Maps a company uuid to the flat node list loaded for it in this session. loadData fills it
     * from shared preferences, doHttpGetOrgGroups fills it from the server and mReceiver patches
     * it. It is created in initData and is null before that.
     */
    private HashMap<String, ArrayList<OrgGroupNode>> mOrgDataMap;
    /**
     * Maps a company uuid to the rights built from its manage flag and owned org ids.
     * onPrepareOptionsMenu reads it to decide whether the manage item shows.
     */
    private HashMap<String, OrgsRightModel> mOrgsRightMap;

    private ComOrgTreeAdapter mTreeAdapter;

    /**
     * Company whose tree is on screen. Only loadData sets it, so it stays null until the first
     * load, and while it is null the menu has no items.
     */
    private CompanyInfoModel mCurrentModel;
    private ListView mListView;

    /**
     * Root that stands for the company itself. Its id and name are replaced whenever the company
     * changes. It is always added last to the parent chain sent to the element screens, and a
     * returned goalId equal to its id does not open a new screen.
     */
    private OrgGroupNode mCompanyOrgNode;
    private List<CompanyInfoModel> mCompanyList;

    /**
     * Built in initView: the default logo shows while an image loads or when its uri is empty, and
     * images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;

    private static final int ORG_STATE_NORMAL = 0;

    /**
     * Only ORG_STATE_NORMAL is ever assigned here. initActionBar and onPrepareOptionsMenu build
     * their content only in that state.
     */
    private int mState;
    /**
     * Custom action bar view: a company title plus an arrow. It is inflated once and reused on
     * later initActionBar calls.
     */
    private View mActionTab;

    private TextView mActionTabTitle;
    private ImageView mActionTabArrow;
    private FrameLayout mOrgGroupFl;
    private View mEmptyView;
    private HorizontalScrollView mScrollView;
    private LinearLayout mSelectContainer;
    /**
     * Read from the "selectMode" extra. When true, node taps open the element-select screen and
     * the menu shows a done item instead of the manage items.
     */
    private boolean mSelectMemberMode;
    /**
     * Each member in this list has one chip in mSelectContainer, and the chip's tag holds the
     * model. The list is sent to the element-select screen and returned by doDone.
     */
    private ArrayList<MemberModel> mSelectedMembers;

    private EditText mSearchEdit;
    /**
     * Reused by doLoad and cleared at the start of each call.
     */
    private List<OrgGroupNode> mSearchList;
    /**
     * Set by mReceiver when the current company's users or rights change. onResume clears it after
     * reloading.
     */
    private boolean shouldRefresh;
    private String mSureText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_group);
        // Both extras are optional. A missing "members" extra leaves the list null until initView
        // creates an empty one.
        mSelectMemberMode = getIntent().getBooleanExtra("selectMode", false);
        mSelectedMembers = getIntent().getParcelableArrayListExtra("members");
        mState = ORG_STATE_NORMAL;
        // The action bar tab must exist before initData sets its title and hides its arrow, and
        // before the pop dialog listeners animate the arrow.
        initActionBar(mState);
        initContainerView();
        // initView ends by starting the company list request, and the tree is built only after
        // that request.
        initView();
        IntentFilter iFilter = new IntentFilter(MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE);
        iFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE);
        iFilter.addAction(MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE);
        // Registered on mContext; onDestroy unregisters it.
        mContext.registerReceiver(mReceiver, iFilter);
        mSureText = mContext.getString(R.string.sure);
    }

    /**
     * Adds one chip per member passed in by the caller, tagged with that member so
     * itemClickListener can remove it.
     */
    private void initContainerView()
    {
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mSelectContainer = (LinearLayout) findViewById(R.id.container);
        if (mSelectedMembers != null)
        {
            for (MemberModel model : mSelectedMembers)
            {
                View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
                ImageView img = (ImageView) view.findViewById(R.id.avatar);
                TextView name = (TextView) view.findViewById(R.id.name);
                view.setTag(model);
                view.setOnClickListener(itemClickListener);
                mSelectContainer.addView(view);
                ImageLoader.getInstance().displayImage(model.getThumbAvatar(), img, mOptions, imageLoadListener);
                name.setText(model.getShowName());
            }
            // Both calls run only when members were passed in; an empty strip keeps its layout
            // width.
            scrollToRight();
            setScrollViewWidth();
        }
    }

    /**
     * Tapping a chip removes the chip and its member. The tag holds the same instance that sits in
     * mSelectedMembers, so remove finds it. The menu is then rebuilt.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            MemberModel model = (MemberModel) v.getTag();
            // Views without a member tag are ignored.
            if (model != null)
            {
                mSelectContainer.removeView(v);
                mSelectedMembers.remove(model);
                setScrollViewWidth();
                supportInvalidateOptionsMenu();
            }
        }
    };

    private void initView()
    {
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // Created here so later add and remove calls do not need a null check when no "members"
        // extra was given.
        if (mSelectedMembers == null)
        {
            mSelectedMembers = new ArrayList<MemberModel>();
        }
        mEmptyHintView = (EmptyHintView) findViewById(R.id.empty_hint_view);
        mOrgGroupFl = (FrameLayout) findViewById(R.id.org_group_fl);
        // Cached company list, used by the dialog and by initData until the HTTP response replaces
        // it.
        mCompanyList = SharedHelper.getBindingCompanys(mContext);
        mEmptyHintView.setData(0, R.drawable.ic_company_no_org);
        mListView = (ListView) findViewById(R.id.listView);
        // Closes the soft keyboard on any touch. Returning false lets the list still scroll and
        // handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                InputMethodUtils.closeInputMethod(OrgGroupSelectMemberActivity.this);
                return false;
            }
        });
        mEmptyView = findViewById(R.id.empty_hint);
        initSearchView();

        // getContentView reads mCompanyList by position, so mCompanyList and the dialog's items
        // must be replaced together, as doHttpGetCompanyList does.
        mPopDialog = new CustomPopListDialog<CompanyInfoModel>(mContext) {

            @Override
            protected View getContentView(int position, View convertView, ViewGroup parent)
            {
                CompanyInfoModel m = mCompanyList.get(position);
                ViewHolder holder;
                // Recycles row views: a new row finds its child views once and keeps them in the
                // holder tag.
                if (convertView == null)
                {
                    holder = new ViewHolder();
                    convertView = View.inflate(mContext, R.layout.list_item_org_select, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.num = (TextView) convertView.findViewById(R.id.num);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.name.setText(m.getCompanyName());
                ImageLoader.getInstance().displayImage(m.getCompanyLogo(), holder.icon, mOptions);
                return convertView;
            }

            class ViewHolder
            {
                ImageView icon;
                TextView name;
                TextView num;

            }
        };
        mPopDialog.setItems(mCompanyList);
        // Picking a company sets the title to name plus member count, for example "Sales(12)". It
        // renames the root node and reloads with a server check.
        mPopDialog.setOnPopItemSelectListener(new CustomPopListDialog.OnPopItemSelectListener() {

            @Override
            public void onItemClick(View v, int position)
            {
                mPopDialog.dismiss();
                CompanyInfoModel model = mCompanyList.get(position);
                mActionTabTitle.setText(model.getOrgShowName() + "(" + model.getComMemNum() + ")");
                String uuid = model.getCompanyUuid();
                // mCompanyOrgNode is null until initData runs, so a pick made before that only
                // changes the title.
                if (mCompanyOrgNode != null)
                {
                    mCompanyOrgNode.setId(uuid);
                    mCompanyOrgNode.setName(model.getOrgShowName());
                    loadData(model, true);
                }
            }
        });
        // The arrow turns back from -180 to 0 degrees when the list closes, and to -180 when it
        // opens (below).
        mPopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mActionTabArrow.startAnimation(createHintSwitchAnimation(true));
            }
        });

        mPopDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog)
            {
                mActionTabArrow.startAnimation(createHintSwitchAnimation(false));
            }
        });
        doHttpGetCompanyList();
    }

    private void initHintView()
    {
        if (mTreeAdapter == null || mTreeAdapter.isEmpty())
        {
            mEmptyHintView.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmptyHintView);
        }
        else
        {
            mEmptyHintView.setVisibility(View.GONE);
        }
    }

    private void scrollToRight()
    {
        mSelectContainer.post(new Runnable() {

            @Override
            public void run()
            {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    /**
     * With network access, requests the user's companies. A non-empty "comanyList" replaces the
     * list, is stored raw through SharedHelper.setCompanyInfo and refreshes the dialog. initData
     * runs from onFinish when a request is sent, or directly when checkHttp fails, so offline the
     * tree is built from the cached company list.
     */
    private void doHttpGetCompanyList()
    {
        if (XHttpHelper.checkHttp(mContext))
        {
            String url = URLList.getFullUrl("/account/my-company.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody)
                {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null)
                    {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<CompanyInfoModel>>() {
                        }.getType();
                        // optJSONArray returns null if "comanyList" is absent, and the list is then
                        // left as it is. The key spelling must match the server.
                        String listJsonStr = payload.optJSONArray("comanyList") != null ? payload.optJSONArray("comanyList").toString() : null;
                        // An empty array string keeps the previous list, the stored JSON and the
                        // dialog items.
                        if (listJsonStr != null && listJsonStr.length() > 0)
                        {
                            mCompanyList = gson.fromJson(listJsonStr, listType);
                            SharedHelper.setCompanyInfo(mContext, listJsonStr);
                            mPopDialog.setItems(mCompanyList);
                        }
                    }
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                    initData();
                }
            });
        }
        else
        {
            initData();
        }
    }

    /**
     * expanded=true turns the arrow from -180 to 0 degrees, false from 0 to -180. The turn is
     * about the view's centre and lasts 100 ms. setFillAfter keeps the final angle, so the arrow
     * stays flipped while the list is open.
     */
    private static Animation createHintSwitchAnimation(boolean expanded)
    {
        Animation animation = new RotateAnimation(expanded ? -180 : 0, expanded ? 0 : -180, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 初始化标题栏
     */
    private void initActionBar(int state)
    {
        // Clearing the title and showing the custom view leaves only the company tab in the bar.
        // Tapping the tab drops the company list down under it.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");
        if (state == ORG_STATE_NORMAL)
        {
            if (mActionTab == null)
            {
                mActionTab = View.inflate(mContext, R.layout.view_actionbar_select_tab, null);
                mActionTabTitle = (TextView) mActionTab.findViewById(R.id.title);
                mActionTabArrow = (ImageView) mActionTab.findViewById(R.id.arrow);

                mActionTab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        mPopDialog.showAsDropDown(v);
                    }
                });
            }
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(mActionTab, lp);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Created in initView. The tab's click listener and the company-list callbacks use it.
     */
    private CustomPopListDialog<CompanyInfoModel> mPopDialog;

    /**
     * The search field acts as a button that opens the member search screen. Members picked there
     * come back under REQ_SELECT_HTTP and are appended to the selection.
     */
    private void initSearchView()
    {
        mSearchEdit = (EditText) findViewById(R.id.search_edit);

        mSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SearchMemberFromOrgActivity.class);
                // The company is passed only when one is loaded. The search screen is told it is
                // in multi-select mode.
                if (mCurrentModel != null && !TextUtils.isEmpty(mCurrentModel.getCompanyUuid()))
                {
                    intent.putExtra("companyId", mCurrentModel.getCompanyUuid());
                }
                intent.putExtra("selectMode", SearchMemberFromOrgActivity.MEMBER_SELECT_MULTI);
                intent.putExtra("title", mContext.getString(R.string.search_member));
                if (mSelectedMembers != null)
                {
                    // Builds the selected ids with a trailing comma; for ids 7 and 9 this gives
                    // "7,9,". An empty selection sends an empty string.
                    StringBuilder sb = new StringBuilder();
                    for (MemberModel m : mSelectedMembers)
                    {
                        sb.append(m.getId()).append(",");
                    }
                    intent.putExtra("exist", sb.toString());
                }
                startActivityForResult(intent, REQ_SELECT_HTTP);
            }
        });

    }

    /**
     * Hides the search-empty view, shows the tree container and reloads the current company from
     * memory or preferences without a server call.
     */
    private void doLoadAll()
    {
        mEmptyView.setVisibility(View.GONE);
        mOrgGroupFl.setVisibility(View.VISIBLE);
        loadData(mCurrentModel, false);
    }

    /**
     * Filters the current company's nodes by a case-insensitive mnemonic substring, adds every
     * descendant of each match, and turns nodes whose parent is not in the result into roots.
     * Requires initData to have run and mCurrentModel to be set. Example: with "ab", a node with
     * mnemonic "XABY" matches; its children follow even if their mnemonics differ.
     */
    private void doLoad(String trim)
    {
        ArrayList<OrgGroupNode> loadList = mOrgDataMap.get(mCurrentModel.getCompanyUuid());
        if (mSearchList == null)
            mSearchList = new ArrayList<OrgGroupNode>();
        mSearchList.clear();
        if (loadList != null)
        {
            // The direct matches are kept apart so the descendant walk loops over a list that
            // searchNode does not grow; iterating mSearchList while adding to it would throw
            // ConcurrentModificationException.
            ArrayList<OrgGroupNode> keyNodes = new ArrayList<OrgGroupNode>();
            for (OrgGroupNode node : loadList)
            {
                // Nodes with an empty mnemonic never match directly, but they can still enter as
                // descendants of a match.
                if (!TextUtils.isEmpty(node.getMnemonic())
                        && node.getMnemonic().toLowerCase().contains(trim.toLowerCase()))
                {
                    mSearchList.add(node);
                    keyNodes.add(node);
                }
            }
            for (OrgGroupNode node : keyNodes)
            {
                searchNode(mSearchList, loadList, node);
            }

            // nodes whose parent is not in the result are shown as roots
            ArrayList<OrgGroupNode> childSearchList = new ArrayList<OrgGroupNode>();
            for (OrgGroupNode n : mSearchList)
            {
                String parentId = n.getParentID();
                if (!TextUtils.isEmpty(parentId))
                {
                    boolean hasNode = false;
                    for (OrgGroupNode m : mSearchList)
                    {
                        if (parentId.equals(m.getId()))
                        {
                            hasNode = true;
                            break;
                        }
                    }
                    if (!hasNode)
                    {
                        // A copy is made so that clearing the parent id does not change the node
                        // held in mOrgDataMap.
                        OrgGroupNode cn = new OrgGroupNode(n);
                        cn.setParentID(null);
                        childSearchList.add(cn);
                    }
                }
            }
            if (childSearchList.size() > 0)
            {
                mSearchList.removeAll(childSearchList);
                mSearchList.addAll(childSearchList);
            }
        }
        // mEmptyView shows only when the filter found nothing; initHintView then handles the
        // tree's own empty hint.
        if (mSearchList.isEmpty())
        {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
        }
        mTreeAdapter.updateAllListData(mSearchList);
        mTreeAdapter.notifyDataSetChanged();
        initHintView();
    }

    /**
     * Depth-first: each node in alls whose parent id equals node's id is added if absent, then its
     * own children are visited. Requires parent links to form a tree, and node ids to be non-null.
     */
    private void searchNode(List<OrgGroupNode> container, List<OrgGroupNode> alls, OrgGroupNode node)
    {
        for (OrgGroupNode n : alls)
        {
            if (node.getId().equals(n.getParentID()))
            {
                if (!container.contains(n))
                {
                    container.add(n);
                }
                searchNode(container, alls, n);
            }
        }
    }

    /**
     * Walks up from the node's parent through the adapter until a parent id is empty or unknown.
     * Nearest ancestors come first, and the company root is added last. Example: C under B under A
     * gives [B, A, company root]. The element-select screen also gets every descendant, the
     * current members and the caller's "exist" string.
     */
    private void doChildList(OrgGroupNode node)
    {
        String parentId = node.getParentID();
        List<OrgGroupNode> parentNode = new ArrayList<OrgGroupNode>();
        while (!TextUtils.isEmpty(parentId))
        {
            OrgGroupNode pn = mTreeAdapter.getOrgNode(parentId);
            if (pn != null)
            {
                parentNode.add(pn);
                parentId = pn.getParentID();
            }
            else
            {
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
        String companyUuid = null;
        if (mCurrentModel != null)
            companyUuid = mCurrentModel.getCompanyUuid();
        if (!TextUtils.isEmpty(companyUuid))
            it.putExtra("companyId", companyUuid);
        it.putParcelableArrayListExtra("members", mSelectedMembers);
        // Passes on the "exist" extra this screen received from its caller, not the ids of
        // mSelectedMembers.
        it.putExtra("exist", getIntent().getStringExtra("exist"));
        startActivityForResult(it, REQ_ORG_ELEMENT_SELECT);
    }

    /**
     * Each call resets the root node and both caches, so nodes loaded earlier in this session are
     * dropped.
     */
    private void initData()
    {

        mCompanyOrgNode = new OrgGroupNode();
        mCompanyOrgNode.setParentID(null);
        mOrgDataMap = new HashMap<String, ArrayList<OrgGroupNode>>();
        mOrgsRightMap = new HashMap<String, OrgsRightModel>();
        try
        {
            // The adapter constructor declares these checked exceptions; they are caught and
            // printed here.
            mTreeAdapter = new ComOrgTreeAdapter(mListView, mContext);

        }
        catch (IllegalArgumentException e1)
        {

            e1.printStackTrace();
        }
        catch (IllegalAccessException e1)
        {

            e1.printStackTrace();
        }
        mListView.setAdapter(mTreeAdapter);

        // A node without children opens the element-select or element-show screen depending on
        // mode. For a node with children, the list scrolls so its last child is visible: row 3
        // with 4 children scrolls to row 7.
        mTreeAdapter.setOnTreeNodeClickListener(new ATreeMapListViewAdapter.OnTreeNodeClickListener<OrgGroupNode>() {

            @Override
            public void onClick(OrgGroupNode node, int position, List<OrgGroupNode> childs)
            {
                if (childs == null || childs.isEmpty())
                {
                    if (mSelectMemberMode)
                    {
                        doChildList(node);
                    }
                    else
                    {
                        doOrgElements(node);
                    }
                }
                else
                {
                    int childSize = childs.size();
                    mListView.smoothScrollToPosition(position + childSize);

                }
            }
        });
        // The detail control opens a node's screen even when the node has children.
        mTreeAdapter.setOnItemDetailClickListener(new ComOrgTreeAdapter.OnItemDetailClickListener() {

            @Override
            public void onClick(OrgGroupNode node)
            {
                if (mSelectMemberMode)
                {
                    doChildList(node);
                }
                else
                {
                    doOrgElements(node);
                }
            }
        });
        // The default company is the first one with isDefault 1, otherwise the first in the list.
        // An empty list loads nothing, so mCurrentModel stays null and the menu stays empty.
        if (mCompanyList != null)
        {
            if (!mCompanyList.isEmpty())
            {
                CompanyInfoModel init = mCompanyList.get(0);
                for (CompanyInfoModel m : mCompanyList)
                {
                    if (1 == m.getIsDefault())
                    {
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
            // With a single company there is nothing to switch to, so the tab stops responding and
            // its arrow is hidden.
            if (1 == mCompanyList.size())
            {
                mActionTab.setClickable(false);
                mActionTabArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same ancestor chain and descendant list as doChildList, but it opens the element-show screen
     * and sends no members.
     */
    private void doOrgElements(OrgGroupNode node)
    {
        String parentId = node.getParentID();
        List<OrgGroupNode> parentNode = new ArrayList<OrgGroupNode>();
        while (!TextUtils.isEmpty(parentId))
        {
            OrgGroupNode pn = mTreeAdapter.getOrgNode(parentId);
            if (pn != null)
            {
                parentNode.add(pn);
                parentId = pn.getParentID();
            }
            else
            {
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
        String companyUuid = null;
        if (mCurrentModel != null)
            companyUuid = mCurrentModel.getCompanyUuid();
        if (!TextUtils.isEmpty(companyUuid))
            it.putExtra("companyId", companyUuid);
        startActivityForResult(it, REQ_ORG_ELEMENT);
    }

    /**
     * Returns every descendant of pId in depth-first pre-order: a child, then its subtree, then
     * the next child.
     */
    private List<OrgGroupNode> genChildList(String pId)
    {
        List<OrgGroupNode> descendants = new ArrayList<OrgGroupNode>();
        putDatas(descendants, pId);
        return descendants;
    }

    private void putDatas(List<OrgGroupNode> descendants, String parentId)
    {
        // Uses the adapter's child lookup, so only nodes currently loaded into the adapter are
        // found. The contains check stops a node from being added twice.
        ArrayList<OrgGroupNode> childs = mTreeAdapter.getChilds(parentId);
        if (childs != null && !childs.isEmpty())
        {
            for (OrgGroupNode node : childs)
            {
                if (!descendants.contains(node))
                {
                    descendants.add(node);
                }
                putDatas(descendants, node.getId());
            }
        }
    }

    /**
     * A result with no data Intent is ignored whatever its code. With RESULT_OK, a goalId names a
     * node to open next; the company root or an unknown id opens nothing. From the select screen,
     * an empty goalId means selection is finished, so its data is passed up and this screen
     * closes. Result code 1 from the select screen is passed up the same way. RESULT_CANCELED from
     * the select screen replaces the selection with the members it returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String goalId;
        if (data != null)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (requestCode == REQ_ORG_ELEMENT)
                {
                    goalId = data.getStringExtra("goalId");
                    OrgGroupNode node = mTreeAdapter.getOrgNode(goalId);
                    if (node != null && !TextUtils.isEmpty(goalId) && !goalId.equals(mCompanyOrgNode.getId()))
                    {
                        doOrgElements(node);
                    }
                }
                else if (requestCode == REQ_ORG_ELEMENT_SELECT)
                {
                    goalId = data.getStringExtra("goalId");
                    if (TextUtils.isEmpty(goalId))
                    {
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                    else
                    {
                        OrgGroupNode node = mTreeAdapter.getOrgNode(goalId);
                        if (node != null && !goalId.equals(mCompanyOrgNode.getId()))
                        {
                            doChildList(node);
                        }
                    }

                }
                else if (requestCode == REQ_SELECT_HTTP)
                {
                    // Members from the search screen are appended to the current selection, not
                    // swapped in.
                    addResultMembers(data, true);
                }
            }
            else if (resultCode == 1)
            {
                if (requestCode == REQ_ORG_ELEMENT_SELECT)
                {
                    setResult(1, data);
                    finish();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                if (requestCode == REQ_ORG_ELEMENT_SELECT)
                {
                    addResultMembers(data, false);
                }
            }
        }
    }

    /**
     * add=true appends the returned members without checking for members already present.
     * add=false replaces the list with the returned one, which may be null. Either way every chip
     * is rebuilt from the list, and the menu is refreshed.
     */
    private void addResultMembers(Intent data, boolean add)
    {
        if (add)
        {
            ArrayList<MemberModel> tempList = data.getParcelableArrayListExtra("members");
            if (tempList != null)
                mSelectedMembers.addAll(tempList);
        }
        else
        {
            // When the extra is absent the list becomes null, so the strip ends up empty.
            mSelectedMembers = data.getParcelableArrayListExtra("members");
        }
        mSelectContainer.removeAllViews();
        if (mSelectedMembers != null)
        {
            for (MemberModel model : mSelectedMembers)
            {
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
            setScrollViewWidth();
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Each chip is taken as 45 dp wide. Once there are more chips than fit in three quarters of
     * the screen, the strip is capped at that width and scrolls; otherwise it wraps its content.
     * Example: width 1080 gives 810 px; if 45 dp is 135 px, the limit is 6, so a 7th chip caps the
     * strip at 810 px.
     */
    private void setScrollViewWidth()
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        if (mSelectContainer.getChildCount() > Math.floor(PxUtils.getDeviceWidth() / 4 * 3
                / PxUtils.dip2px(mContext, 45.0f)))
        {
            params.width = PxUtils.getDeviceWidth() / 4 * 3;
            mScrollView.setLayoutParams(params);
        }
        else
        {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            mScrollView.setLayoutParams(params);
        }
    }

    /**
     * The in-memory list is used first, then the JSON stored in preferences. An empty stored
     * string puts an empty list in the map, so the next call takes the memory path. The stored
     * timestamp is read beforehand and, when http is true, sent to the server so it can answer
     * that nothing changed.
     */
    private void loadData(CompanyInfoModel company, boolean http)
    {
        mCurrentModel = company;
        // Rebuilds the menu right away, because its content depends on which company is current.
        supportInvalidateOptionsMenu();
        String companyUuid = mCurrentModel == null ? null : mCurrentModel.getCompanyUuid();
        ArrayList<OrgGroupNode> tmpDatas = mOrgDataMap.get(companyUuid);
        long timeStamp = OrgGroupSharedHelper.getOrgGroupLastUpdateTime(mContext, companyUuid);
        if (tmpDatas != null)
        {
            mTreeAdapter.updateAllListData(tmpDatas);
            mTreeAdapter.notifyDataSetChanged();
        }
        else
        {
            String listJson = OrgGroupSharedHelper.getOrgGroupJson(mContext, companyUuid);
            ArrayList<OrgGroupNode> localDatas = new ArrayList<OrgGroupNode>();
            if (!TextUtils.isEmpty(listJson))
            {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<OrgGroupNode>>() {
                }.getType();
                localDatas = gson.fromJson(listJson, listType);
            }
            // Gson returns null for the JSON text "null", which would otherwise put null in the
            // map and the adapter.
            if (localDatas != null)
            {
                mOrgDataMap.put(companyUuid, localDatas);
                mTreeAdapter.updateAllListData(localDatas);
                mTreeAdapter.notifyDataSetChanged();
            }
        }
        initHintView();
        if (http)
        {
            doHttpGetOrgGroups(mCurrentModel, timeStamp);
        }
    }

    /**
     * Sends the stored timestamp along with includeEmptyOrg 0. The owned org ids are always saved
     * and turned into rights: manage flag 0 gives false, any other value gives true. A new node
     * list is applied only when "isUpdate" is true. It is then persisted with "lastUpdateTime" and
     * cached, and it reaches the adapter only if this company is still current when the response
     * arrives.
     */
    private void doHttpGetOrgGroups(final CompanyInfoModel companyInfoModel, long timestamp)
    {
        if (XHttpHelper.checkHttp(mContext))
        {
            String url = URLList.getFullUrl("/rest/company/get-company-org.json");
            final String companyUuid = companyInfoModel == null ? null : companyInfoModel.getCompanyUuid();
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("companyUuid", companyUuid);
            params.put("timestamp", timestamp);
            params.put("includeEmptyOrg", 0);

            XHttpClient.get(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody)
                {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null)
                    {
                        // optLong gives 0 and optBoolean false when the key is absent, so such a
                        // response leaves the tree unchanged.
                        long lastUpdateTime = payload.optLong("lastUpdateTime");
                        boolean isUpdate = payload.optBoolean("isUpdate");
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<OrgGroupNode>>() {
                        }.getType();
                        Type rightListType = new TypeToken<List<String>>() {
                        }.getType();

                        // optJSONArray returns null when "myOwnerOrg" is absent, which counts as no
                        // owned orgs.
                        String rightJsonStr = payload.optJSONArray("myOwnerOrg") != null ? payload.optJSONArray("myOwnerOrg").toString() : null;
                        Set<String> myOwnerOrgs = new HashSet<String>();
                        if (!TextUtils.isEmpty(rightJsonStr))
                        {
                            ArrayList<String> rightList = gson.fromJson(rightJsonStr, rightListType);
                            myOwnerOrgs.addAll(rightList);
                        }
                        updateOwnerDataToXML(myOwnerOrgs, companyUuid);
                        if (companyInfoModel.getManageFlag() == 0)
                        {
                            mOrgsRightMap.put(companyUuid, new OrgsRightModel(false, myOwnerOrgs));
                        }
                        else
                        {
                            mOrgsRightMap.put(companyUuid, new OrgsRightModel(true, myOwnerOrgs));
                        }
                        // The rights just stored decide whether the manage item shows.
                        supportInvalidateOptionsMenu();
                        if (isUpdate)
                        {
                            String listJsonStr = payload.optJSONArray("orgList").toString();
                            ArrayList<OrgGroupNode> mJsonDatas = gson.fromJson(listJsonStr, listType);
                            updateDataToXML(listJsonStr, lastUpdateTime, companyUuid);
                            mOrgDataMap.put(companyUuid, mJsonDatas);
                            // The user may have switched companies while this request was running;
                            // only the cache is updated for a company no longer shown.
                            if (mCurrentModel != null && TextUtils.equals(companyUuid, mCurrentModel.getCompanyUuid()))
                            {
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

    /**
     * Stores the time and JSON under the company uuid; loadData reads both the next time this
     * company has no in-memory list.
     */
    private void updateDataToXML(String listJson, long updateTime, String companyUuid)
    {
        OrgGroupSharedHelper.updateOrgGroupLastUpdateTime(mContext, companyUuid, updateTime);
        OrgGroupSharedHelper.updateOrInsertOrgGroupList(mContext, companyUuid, listJson);
    }

    private void updateOwnerDataToXML(Set<String> myOwnerOrgs, String companyUuid)
    {
        OrgGroupSharedHelper.updateOrgGroupMyOwnerNodes(mContext, companyUuid, myOwnerOrgs);
    }

    /**
     * The menu is cleared and inflated again on every invalidation, so its items follow the
     * current mode, company and rights. In select mode only the done item shows, titled with
     * mSureText. Otherwise the manage item shows when the company's manage flag is 1 or the user
     * owns at least one org. Before rights arrive for a company, only the manage flag counts.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        if (mCurrentModel == null || mState != ORG_STATE_NORMAL)
            return super.onPrepareOptionsMenu(menu);
        if (mSelectMemberMode)
        {
            getMenuInflater().inflate(R.menu.org_group_select_menu, menu);
            menu.findItem(R.id.action_done).setTitle(mSureText);
        }
        else
        {
            getMenuInflater().inflate(R.menu.org_group_menu, menu);
            boolean hasMyOrgs = false;
            OrgsRightModel model = mOrgsRightMap.get(mCurrentModel.getCompanyUuid());
            if (model != null)
            {
                if (model.getRightOrgSet() != null && model.getRightOrgSet().size() > 0)
                {
                    hasMyOrgs = true;
                }
                else
                {
                    hasMyOrgs = false;
                }
            }
            menu.findItem(R.id.manage_org).setVisible(1 == mCurrentModel.getManageFlag() || hasMyOrgs);
            menu.findItem(R.id.org_search).setVisible(false);
        }
        return true;
    }

    /**
     * Only completion is handled: the loaded bitmap is replaced by the drawable built by
     * ImageUtils.getTWSmallDrawable.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener()
    {

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {

        }
    };

    /**
     * Ids other than done and manage go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {

        case R.id.action_done:
            doDone();
            break;
        case R.id.manage_org:
            // 判断是组织管理还是部分我的组
            doManageOrg();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Manage flag 1 opens the full org list; any other value opens the list of the user's own
     * orgs. Both receive the current company and are started with no result expected.
     */
    private void doManageOrg()
    {
        Intent intent = null;
        if (1 == mCurrentModel.getManageFlag())
        {
            intent = new Intent(mContext, ComOrgListActivity.class);
            intent.putExtra("company", mCurrentModel);
        }
        else
        {

            intent = new Intent(mContext, ComMyOrgListActivity.class);
            intent.putExtra("company", mCurrentModel);
        }
        mContext.startActivity(intent);
    }

    /**
     * Opens the company creation screen; no result is expected.
     */
    private void doCompanyCreate()
    {
        Intent intent = new Intent(mContext, ComCreateActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Returns the selection with result code 1. onActivityResult passes on result code 1 from the
     * select screen the same way, so the caller gets code 1 from either path.
     */
    private void doDone()
    {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("members", mSelectedMembers);
        setResult(1, intent);
        finish();
    }

    /**
     * Org updates patch the cached list for their company: delete removes the node, update swaps
     * it in at the same index, add appends it. Node matching uses OrgGroupNode equality. The
     * adapter changes only when that company is current, and nothing is written to preferences.
     * User and rights updates for the current company only set shouldRefresh, which onResume acts
     * on.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_UPDATE.equals(intent.getAction()))
            {
                OrgGroupNode node = intent.getParcelableExtra("orgNode");
                String action = intent.getStringExtra("action");
                String companyId = intent.getStringExtra("companyId");
                List<OrgGroupNode> orgDatas = mOrgDataMap.get(companyId);
                if (node != null && orgDatas != null)
                {
                    if ("delete".equals(action))
                    {
                        orgDatas.remove(node);
                    }
                    else if ("update".equals(action))
                    {
                        // An update for a node not in the list is dropped; it is not added.
                        int index = orgDatas.indexOf(node);
                        if (index != -1)
                        {
                            orgDatas.remove(index);
                            orgDatas.add(index, node);
                        }
                    }
                    else if ("add".equals(action))
                    {
                        orgDatas.add(node);
                    }
                    if (mCurrentModel.getCompanyUuid().equals(companyId))
                    {
                        mTreeAdapter.updateAllListData(orgDatas);
                        mTreeAdapter.notifyDataSetChanged();
                        initHintView();
                    }
                }
            }
            else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_USRE_UPDATE.equals(intent.getAction()))
            {
                String companyId = intent.getStringExtra("companyId");
                if (mCurrentModel != null && mCurrentModel.getCompanyUuid().equals(companyId))
                {
                    shouldRefresh = true;
                }
            }
            else if (MyBroadcastIntent.BROADCAST_COMPANY_ORG_RIGHT_UPDATE.equals(intent.getAction()))
            {
                String companyId = intent.getStringExtra("companyId");
                if (mCurrentModel != null && mCurrentModel.getCompanyUuid().equals(companyId))
                {
                    shouldRefresh = true;
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * A pending refresh reloads the current company and asks the server for changes; the flag is
     * cleared so it runs once per broadcast batch.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (shouldRefresh)
        {
            loadData(mCurrentModel, true);
            shouldRefresh = false;
        }
    }
}
