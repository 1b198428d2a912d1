/*
 * Shows a list of terminals, lets the user pick one, and returns it to the caller as the "model"
 * extra of a RESULT_OK result. The "action" extra picks one of two modes. In search mode each
 * query goes to the server: a paged branch-company lookup when type is 4, otherwise a lookup by
 * area. In the other mode the user's own terminals are first shown from a JSON copy cached in the
 * local report database, then replaced from the server, and the search text filters them locally.
 * Every load starts from the pull-to-refresh handler, and initShowTerminal trims each list to
 * state-2 terminals before the adapter receives it.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.ConstantAttendance;
import com.quadania.tw.db.ReportDataDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.ReportDataLocalModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TerminalSelectActivity extends BaseActionBarActivity {

    /**
     * 创建/修改请求
     **/
    public final int CREATE_REQUEST = 0x1001;
    private ListView mListView;
    /**
     * Load-more footer. initView adds it hidden, and it is removed from the list whenever a
     * branch-company search ends.
     */
    private View mFoot;
    private PullRefreshLayout mRefreshLayout;
    private boolean hasMore = false;

    /**
     * Master list shared by every load path. The cache and own-terminal paths replace it with a
     * new Gson list, and the search paths clear and refill it. initShowTerminal also shrinks it in
     * place, so the adapter only sees a new instance through updateData.
     */
    private List<TerminalInfoModel> mTerminalInfoModels;
    /**
     * Reused buffer for the local name filter in updateData, so filtering never removes items from
     * the master list.
     */
    private List<TerminalInfoModel> mSearchModels;
    private MyTerminalAdapter mAdapter;

    private RelativeLayout rel_search;//搜索栏
    private ImageView search_btn;//搜索按钮

    private EditText search_edit;
    /**
     * Paging cursor for the branch-company search: the uuid of the last terminal in the previous
     * page. It is reset to "" before a search restarts from the first page.
     */
    private String lastTerminalId;

    private View emptyView;

    public static final int ACTION_SEARCH = 0x1002;
    public static final int ACTION_SELECT = 0x1003;

    /**
     * Stays 0 when the intent has no "action" extra. 0 is not ACTION_SEARCH, so the activity then
     * behaves as in select mode.
     */
    private int action;
    /**
     * A value of 4 routes searches to the branch-company endpoint.
     */
    private int mType;
    /**
     * Caller's position. At the default of 0, or at any value not above 0, initDistance computes
     * no distances and does no sorting.
     */
    private double latitude;
    private double longitude;
    private boolean isWorker;

    private TerminalInfoModel selectModel;
    private String companyId;

    /**
     * Cached JSON read from the local database. doGetMyTerminalInfo compares it with the server
     * array to skip reparsing and resaving identical data.
     */
    private String terminalListJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_select);
        setTitle(R.string.select_terminal);
        initView();
        initData();
    }

    private void initView() {
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.terminal_refresh_layout);
        emptyView = findViewById(R.id.empty_hint);
        rel_search = (RelativeLayout) findViewById(R.id.rel_search);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_btn = (ImageView) findViewById(R.id.search_btn);
        mListView = (ListView) findViewById(R.id.listView);
        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        // The footer's height is fixed at 59 dp, converted to pixels for the current screen.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 59));
        mFoot.setLayoutParams(lp);
        mFoot.setVisibility(View.GONE);
        mListView.setFooterDividersEnabled(false);
        // Adding a footer makes the ListView wrap mAdapter in a HeaderViewListAdapter, which is
        // why onItemClick unwraps it before reading items.
        mListView.addFooterView(mFoot);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyTerminalAdapter adapter = (MyTerminalAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
                TerminalInfoModel model = adapter.getItem(position);
                // Terminals in state 3 cannot be picked, and a click on them does nothing.
                if (model != null && model.getState() != 3) {
                    Intent intent = new Intent();
                    intent.putExtra("model", model);
                    // The result is set before finish. finish does not end this method, so the
                    // save below still runs.
                    setResult(RESULT_OK, intent);
                    finish();
                    // For sales types 1000 and 1001 the chosen terminal's uuid is also stored
                    // under type "TERMINAL_UUID", with an empty member code.
                    if(ConstantAttendance.SALES_TYPE == 1000 || ConstantAttendance.SALES_TYPE == 1001){
                        ReportDataLocalModel localModel = new ReportDataLocalModel();
                        localModel.setUserId(mLoginModel.getId());
                        localModel.setCompanyId(companyId);
                        localModel.setMemberCode("");
                        localModel.setDataJson(model.getUuid());
                        localModel.setTypeCode("TERMINAL_UUID");
                        setReportData(localModel);
                    }
                }
            }
        });
        mRefreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A search-mode refresh clears the list and the cursor so results reload from the
                // first page, not appended to old ones.
                if (action == ACTION_SEARCH) {
                    lastTerminalId = "";
                    mTerminalInfoModels.clear();
                    doSearchFromNet();
                } else {
                    doGetMyTerminalInfo();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only allowed while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event that is not a key-down is consumed and ignored, so one Enter
                // press runs the search once, not once per down and up.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // The keyboard's search action and Enter both run updateData without checking for
                // empty text. Only the button checks, and it shows a toast instead.
                if (EditorInfo.IME_ACTION_SEARCH == actionId ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    updateData();
                    return true;
                }
                return false;
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(search_edit.getText().toString())) {
                    updateData();
                } else {
                    ToastUtils.show(mContext, R.string.empty_key_words, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initData() {
        mTerminalInfoModels = new ArrayList<>();
        mSearchModels = new ArrayList<>();
        // The adapter starts on this empty list instance. Later lists that replace
        // mTerminalInfoModels reach it only through mAdapter.updateData.
        mAdapter = new MyTerminalAdapter(mContext, mTerminalInfoModels, true);
        mListView.setAdapter(mAdapter);
        // Each extra is read only when present. Otherwise its field keeps the Java default: 0,
        // false or null.
        if (getIntent().hasExtra("type")) {
            mType = getIntent().getIntExtra("type", 0);
        }
        if (getIntent().hasExtra("action")) {
            action = getIntent().getIntExtra("action", ACTION_SELECT);
        }
        if (getIntent().hasExtra("isWorker")) {
            isWorker = getIntent().getBooleanExtra("isWorker", false);
            mAdapter.setIsSelect(isWorker);
        }
        if (getIntent().hasExtra("longitude")) {
            longitude = getIntent().getDoubleExtra("longitude", 0);
        }
        if (getIntent().hasExtra("latitude")) {
            latitude = getIntent().getDoubleExtra("latitude", 0);
        }
        if (getIntent().hasExtra("model")) {
            selectModel = getIntent().getParcelableExtra("model");
            mAdapter.setSelectModel(selectModel);
        }
        // The companyId lookup order is the find-menu id, then the default company, then the login
        // company. doGetMyTerminalInfo uses a different order, so its request can name a
        // different company than the one used here.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if (SharedHelper.hasDefaultCompany(mContext)) {
            companyId = SharedHelper.getDefaultCompany(this).getCompanyUuid();
        } else if (mLoginModel != null) {
            companyId = mLoginModel.getCompanyId();
        }

        // Only select mode uses the cache. Search mode always starts empty and waits for the
        // network.
        if (action != ACTION_SEARCH) {
            List<ReportDataLocalModel> list = getReportData();
            if (list != null && !list.isEmpty()) {
                // Only the first matching row is used.
                terminalListJson = list.get(0).getDataJson();
            }

            if (!TextUtils.isEmpty(terminalListJson)) {
                Type listType = new TypeToken<List<TerminalInfoModel>>() {
                }.getType();
                mTerminalInfoModels = new Gson().fromJson(terminalListJson, listType);
                // The cached list is shown at once, before any network load. With the search box
                // still empty, updateData shows the whole list after the state filter and distance
                // sort.
                updateData();
            }
        }
        // The refresh handler set in initView does the actual network load when the refresh
        // starts.
        autoRefresh();
    }

    public void autoRefresh() {
        // The Handler belongs to the calling thread's looper, so the refresh starts 300 ms later
        // on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 300);
    }

    //获取当前用户拥有的终端信息列表
    private void doGetMyTerminalInfo() {
        // When the network check fails, no request is sent. The refresh indicator is closed after
        // 300 ms so the pull animation does not hang.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/terminal/my-terminalinfo.json");
            // The id is held in a final local so the success callback caches the response under
            // the company that was actually requested.
            final String requestCompanyId;
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                requestCompanyId = FindConstant.FIND_MENU_COMPANY_ID;
            } else if (!TextUtils.isEmpty(SharedHelper.getFindMenuCompanyId(mContext))) {
                requestCompanyId = SharedHelper.getFindMenuCompanyId(mContext);
            } else if (mLoginModel != null && !TextUtils.isEmpty(mLoginModel.getCompanyId())) {
                requestCompanyId = mLoginModel.getCompanyId();
            } else {
                // With no company id available, no request is sent. onFinish then never runs, so
                // the refresh indicator is completed here.
                mRefreshLayout.refreshComplete();
                return;
            }
            params.put("companyId", requestCompanyId);
            // Sales type 1001 sends empType 1 and 1000 sends empType 2. Any other sales type sends
            // no empType.
            if(ConstantAttendance.SALES_TYPE == 1001){
                params.put("empType", 1);
            }else if(ConstantAttendance.SALES_TYPE == 1000){
                params.put("empType", 2);
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject returnObject = XHttpHelper.checkError(mContext, responseBody);
                    if (returnObject != null) {
                        JSONArray jsonArray = returnObject.optJSONArray("terminalinfolist");
                        // The check is an exact string match. If the server returns the same array
                        // as the cache, nothing is reparsed, saved or redrawn, and the cached list
                        // stays on screen. Any difference, even in order only, triggers a full
                        // update.
                        if (jsonArray != null && (TextUtils.isEmpty(terminalListJson) || !terminalListJson.equals(jsonArray.toString()))) {
                            Type listType = new TypeToken<List<TerminalInfoModel>>() {
                            }.getType();
                            mTerminalInfoModels = new Gson().fromJson(jsonArray.toString(), listType);
                            ReportDataLocalModel model = new ReportDataLocalModel();
                            // The row is keyed by user id, company, sales type (stored as member
                            // code) and type "TERMINAL". These are the keys getReportData queries,
                            // so the next launch can show this data before the network returns.
                            model.setUserId(mLoginModel.getId());
                            model.setCompanyId(requestCompanyId);
                            model.setMemberCode(ConstantAttendance.SALES_TYPE + "");
                            model.setDataJson(jsonArray.toString());
                            model.setTypeCode("TERMINAL");
                            setReportData(model);
                            // updateData reapplies the current search text, the state filter and
                            // the distance sort to the new list.
                            updateData();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                    // The empty view is attached once, the first time a load ends with no
                    // terminals. The check reads the master list, not the filtered list on screen.
                    if ((mTerminalInfoModels == null || mTerminalInfoModels.size() == 0) && mListView.getEmptyView() == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(emptyView);
                    }
                }
            });
        } else {
            // Offline: same delayed close of the refresh indicator as in doGetMyTerminalInfo.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.refreshComplete();
                }
            }, 300);
        }
    }

    private void doSearchFromNet() {
        if (mType == 4) {
            doSearchBranchCompanyTerminal();
        } else {
            doSearchTerminalByArea();
        }
    }

    //获取当前区域下的终端信息列表
    private void doSearchTerminalByArea() {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/terminal/my-terminalinfo-by-area.json");
            // This path uses the companyId chosen in initData, while the branch lookup below
            // chooses its own.
            params.put("companyId", companyId);
            params.put("name", search_edit.getText().toString());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject returnObject = XHttpHelper.checkError(mContext, responseBody);
                    if (returnObject != null) {
                        // Each successful response replaces the whole list, with no paging. No
                        // distance sort is applied in search mode.
                        mTerminalInfoModels.clear();
                        JSONArray jsonArray = returnObject.optJSONArray("terminalinfolist");
                        if (jsonArray != null) {
                            Type listType = new TypeToken<List<TerminalInfoModel>>() {
                            }.getType();
                            List<TerminalInfoModel> mDatas = new Gson().fromJson(jsonArray.toString(), listType);
                            if (mDatas != null) {
                                mTerminalInfoModels.addAll(mDatas);
                            }
                        }
                        initShowTerminal(mTerminalInfoModels);
                        mAdapter.updateData(mTerminalInfoModels);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                    if ((mTerminalInfoModels == null || mTerminalInfoModels.size() == 0) && mListView.getEmptyView() == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(emptyView);
                    }
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.refreshComplete();
                }
            }, 300);
        }
    }

    //查询当前公司下关联的分公司下的所有的终端
    private void doSearchBranchCompanyTerminal() {
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/terminal/get-branch-company-terminal.json");
            params.put("name", search_edit.getText().toString());
            // The company fallback here skips the default company and goes straight from the
            // find-menu id to the login company.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (mLoginModel != null) {
                params.put("companyId", mLoginModel.getCompanyId());
            }
            // The cursor is only sent after a first page has loaded. An empty cursor asks for the
            // first page.
            if (!TextUtils.isEmpty(lastTerminalId)) {
                params.put("terminalId", lastTerminalId);
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody);
                    if (jsonObject != null) {
                        // Results arrive nested under "page", with a "hasMore" flag and a
                        // "content" array.
                        JSONObject page = jsonObject.optJSONObject("page");
                        if (page != null) {
                            hasMore = page.optBoolean("hasMore");
                            JSONArray jsonArray = page.optJSONArray("content");
                            if (jsonArray != null) {
                                Type listType = new TypeToken<List<TerminalInfoModel>>() {
                                }.getType();
                                List<TerminalInfoModel> mDatas = new Gson().fromJson(jsonArray.toString(), listType);
                                if (mDatas != null && mDatas.size() > 0) {
                                    // Each page is appended to the list. The cursor comes from the
                                    // last item of the raw page, before initShowTerminal filters
                                    // out any terminals.
                                    mTerminalInfoModels.addAll(mDatas);
                                    lastTerminalId = mDatas.get(mDatas.size() - 1).getUuid();
                                }
                                initShowTerminal(mTerminalInfoModels);
                                mAdapter.updateData(mTerminalInfoModels);
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The footer is removed after every branch search, whether the search
                    // succeeded or not.
                    mListView.removeFooterView(mFoot);
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.refreshComplete();
                    }
                    if ((mTerminalInfoModels == null || mTerminalInfoModels.size() == 0) && mListView.getEmptyView() == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(emptyView);
                    }
                }
            });
        } else {
            mListView.removeFooterView(mFoot);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.refreshComplete();
                }
            }, 300);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply to CREATE_REQUEST reloads the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == CREATE_REQUEST) {
                autoRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * In search mode, any new query restarts the server search from page one. In select mode the
     * list is filtered locally by a case-sensitive String.contains on the name. For example, the
     * text "Mart" keeps "Mart East" but drops "mart west".
     */
    private void updateData() {
        if (action == ACTION_SEARCH) {
            lastTerminalId = "";
            mTerminalInfoModels.clear();
            doSearchFromNet();
        } else {
            if (mTerminalInfoModels == null) {
                return;
            }
            String result = search_edit.getText().toString();
            if (!TextUtils.isEmpty(result)) {
                mSearchModels.clear();
                for (TerminalInfoModel item : mTerminalInfoModels) {
                    if (item.getName().contains(result)) {
                        mSearchModels.add(item);
                    }
                }
                // Filtering the copy leaves the master list whole. With an empty search text,
                // though, initShowTerminal runs on the master list itself and permanently drops
                // its non-state-2 items.
                initShowTerminal(mSearchModels);
                initDistance(mSearchModels);
                mAdapter.updateData(mSearchModels);
            } else {
                initShowTerminal(mTerminalInfoModels);
                initDistance(mTerminalInfoModels);
                mAdapter.updateData(mTerminalInfoModels);
            }
        }
    }

    /**
     * Sets each terminal's distance from the caller in whole metres, rounded down (152.7 m becomes
     * 152), then sorts nearest first. pointX is passed as latitude and pointY as longitude.
     * Collections.sort is stable, so terminals at equal distance keep their earlier order.
     */
    private void initDistance(List<TerminalInfoModel> list) {
        if (longitude > 0 && latitude > 0 && list != null && !list.isEmpty()) {
            for (TerminalInfoModel item : list) {
                item.setDistance((int) Math.floor(AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(item.getPointX(), item.getPointY()))));
            }
            // Returns -1, 0 or 1 by comparing the two integer distances, which gives ascending
            // order.
            Comparator comp = new Comparator() {
                public int compare(Object o1, Object o2) {
                    TerminalInfoModel p1 = (TerminalInfoModel) o1;
                    TerminalInfoModel p2 = (TerminalInfoModel) o2;
                    int result;
                    if (p1.getDistance() > p2.getDistance()) {
                        result = 1;
                    } else if ((p1.getDistance() == p2.getDistance())) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                    return result;
                }
            };
            Collections.sort(list, comp);
        }
    }

    // Removes every terminal whose state is not 2 from the list
    private void initShowTerminal(List<TerminalInfoModel> list) {
        // Each pass scans the whole list, remembers the last item whose state is not 2, and
        // removes it after the loop; removing outside the for-each avoids a
        // ConcurrentModificationException. Passes repeat until one finds nothing. For example,
        // states [2,1,2,3] take three passes: the state-3 item is removed first, then the state-1
        // item, and the third pass finds none. Removing n items costs n+1 full scans.
        boolean isNeedInit = true;
        while (isNeedInit) {
            TerminalInfoModel model = null;
            for (TerminalInfoModel item : list) {
                if (item.getState() != 2) {
                    model = item;
                }
            }
            if (model != null) {
                list.remove(model);
            } else {
                isNeedInit = false;
            }
        }
    }

    /**
     * Writes the row through toUpdate, opening the shared database helper before the write and
     * closing it after, on every call.
     */
    private void setReportData(ReportDataLocalModel model) {
        ReportDataDBHelper photoLocalDB = ReportDataDBHelper.getInstance();
        photoLocalDB.openDatabase();
        photoLocalDB.toUpdate(model);
        photoLocalDB.closeDatabase();
    }

    /**
     * Queries by user id, the companyId from initData, the sales type as a string and type
     * "TERMINAL". These match the keys doGetMyTerminalInfo writes, except that it may write under
     * a different company id.
     */
    private List<ReportDataLocalModel> getReportData() {
        return ReportDataDBHelper.getSyncReportList(this, mLoginModel.getId(), companyId,
                ConstantAttendance.SALES_TYPE + "", "TERMINAL");
    }
}
