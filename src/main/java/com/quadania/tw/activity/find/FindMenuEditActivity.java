/*
 * Lets the user manage which menu entries are shown. initData rebuilds numbered groups of
 * FindMenuModel from the JSON cached in the "find_menu" SharedPreferences. initMenuView flattens
 * those groups into showListMenus for the sticky-header adapter. Flipping a row's switch calls the
 * open or close endpoint and updates that model's isShow; tapping a row opens
 * FindMenuDetailActivity. A broadcast from that detail page copies its isShow back into
 * showListMenus. The receiver is registered in initData and unregistered in onDestroy, and
 * onCreate must run initView before initData because initMenuView installs the adapter on
 * lvShowMenu.
 */
package com.quadania.tw.activity.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.adapter.FindShowMenuAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.lib_zxing.activity.QrCaptureActivity;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.OpenAppModel;
import com.quadania.tw.openapp.OpenAppActivity2;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用管理
 */
public class FindMenuEditActivity extends BaseActionBarActivity{

    /**
     * Request code passed to startActivityForResult when toGoDetailPage opens the QR scanner for a
     * SYSTEM menu with url "SCAN".
     */
    private static final int REQ_QR_CODE = 101;
    private StickyListHeadersListView lvShowMenu;
    private FindShowMenuAdapter findShowMenuAdapter;
    /**
     * Menu groups keyed by consecutive integers from 0, in cache order; initMenuView reads them
     * back by index, so the keys must have no gaps.
     */
    private HashMap<Integer, List<FindMenuModel>> hsFindMenus;
    private ArrayList<FindMenuModel> listMenus;
    /**
     * Flattened rows handed to the adapter: every group's models in key order, with blank spacer
     * models inserted by initMenuView.
     */
    private ArrayList<FindMenuModel> showListMenus;
    /**
     * Filled only from the "hideList" of an edit-user-menu response.
     */
    private ArrayList<FindMenuModel> hideListMenus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView, called next, needs this layout to be set before it can find lvShowMenu.
        setContentView(R.layout.activity_find_menu_edit);
        initView();
        initData();
        initActionBar();
        initAction();
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_manger));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void initView(){
        lvShowMenu = (StickyListHeadersListView) findViewById(R.id.lvShowMenu);
        // Section headers scroll away with their rows instead of pinning to the top.
        lvShowMenu.setAreHeadersSticky(false);
    }

    private void initData(){
        listMenus = new ArrayList<>();
        showListMenus = new ArrayList<>();
        hideListMenus = new ArrayList<>();
        hsFindMenus = new HashMap<>();

        SharedPreferences menuPreferences = mContext.getSharedPreferences("find_menu", Context.MODE_PRIVATE);
        String menuInfo = menuPreferences.getString("find_menu", "");
        // An empty or whitespace-only cache skips parsing, leaving hsFindMenus empty so the list
        // starts with no rows.
        if (menuInfo != null && !"".equals(menuInfo.trim())) {
            try {
                JSONArray jsonArray = new JSONArray(menuInfo);
                int size = jsonArray.length();
                Type menuType = new TypeToken<List<FindMenuModel>>() {}.getType();
                Gson gson = new Gson();
                // Running group counter across all outer objects; for example, outer objects
                // holding 2 and 1 inner arrays give keys 0, 1 and 2.
                int hsNum = 0;
                for(int i = 0;i < size;i++){
                    JSONArray listArray = jsonArray.getJSONObject(i).optJSONArray("menuList");
                    for (int j = 0;j < listArray.length();j++){
                        JSONArray infoArray = listArray.getJSONArray(j);
                        // Each inner array is one group, turned into a List<FindMenuModel> by Gson
                        // through the TypeToken type.
                        List<FindMenuModel> listMenus = gson.fromJson(infoArray.toString(), menuType);
                        hsFindMenus.put(hsNum,listMenus);
                        hsNum ++;
                    }
                }
            } catch (JSONException e) {
                // A malformed cache stops parsing here; groups already stored in hsFindMenus stay
                // and are still shown.
                e.printStackTrace();
            }
        }

        // The flattening has to follow the parse, because initMenuView reads hsFindMenus by key.
        initMenuView();
        toRefreshList();
        // Listens for changes made on the detail page so this list's switches stay in step with
        // it.
        mContext.registerReceiver(mReceiver,new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FIND_MENU_DETAIL_STATIC_UPDATE));
    }

    private void initAction(){
        lvShowMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the row from the adapter, so position indexes the flattened showListMenus,
                // spacers included.
                FindMenuModel detailModel = (FindMenuModel) adapterView.getAdapter().getItem(position);
                if (detailModel == null)
                    return;

                // Spacer rows have an empty menuId, so tapping one does nothing.
                if (TextUtils.isEmpty(detailModel.getMenuId()))
                    return;
                Intent intent = new Intent(FindMenuEditActivity.this, FindMenuDetailActivity.class);
                intent.putExtra("model", detailModel);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the ids currently in the adapter to edit-user-menu. On success it replaces the show
     * and hide lists and overwrites hsFindMenus entries by the index of each group in the
     * response's "menuList". It changes only these fields and does not redraw the list.
     */
    private void toTellServerNewMenu(){
        String menuIds = toGetMenuIds();
        if(XHttpHelper.checkHttp(mContext)){
            String url = URLList.getFullUrl("/rest/square/edit-user-menu.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            // With no ids, the menuIds parameter is left out of the request.
            if (!"".equals(menuIds)) {
                params.put("menuIds", menuIds);
            }
            XHttpClient.post(url, params, new XHttpHandler(mContext,false,mContext.getResources().getString(R.string.loading),true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if(payload != null){
                        Type menuType = new TypeToken<List<FindMenuModel>>() {}.getType();
                        Gson gson = new Gson();
                        JSONArray showListArray = payload.optJSONArray("showList");
                        JSONArray hideListArray = payload.optJSONArray("hideList");
                        if(hideListArray != null)
                            hideListMenus = gson.fromJson(hideListArray.toString(), menuType);
                        if(showListArray != null)
                            showListMenus = gson.fromJson(showListArray.toString(), menuType);

                        JSONArray jsonArray = payload.optJSONArray("menuList");
                        // Each element of "menuList" must itself be an array; an element that is
                        // not is skipped by the catch below, and the others are still stored.
                        int size = jsonArray.length();
                        for(int i = 0;i < size;i++){
                            try {
                                JSONArray deepJsonArray = jsonArray.getJSONArray(i);
                                List<FindMenuModel> findMenuModels = gson.fromJson(deepJsonArray.toString(), menuType);
                                hsFindMenus.put(i, findMenuModels);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 关闭菜单
     */
    private void closeMenu(final FindMenuModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/square/close-menu.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("menuId", model.getMenuId());
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getResources().getString(R.string.loading),false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if (payload != null) {
                        // isShow is changed only when checkError returns a payload, so a rejected
                        // request leaves the model as it was.
                        model.setIsShow(0);
                        // Shared static flag set after any successful open or close.
                        FindConstant.IS_EDIT = true;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Redraws whether the request succeeded or not, so the switch shows the
                    // model's real isShow again after a failure.
                    findShowMenuAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // No connection: redraw at once so the switch goes back to the unchanged isShow.
            findShowMenuAdapter.notifyDataSetChanged();
        }
    }

    FindShowMenuAdapter.OnMenuChangeListener onMenuChangeListener = new FindShowMenuAdapter.OnMenuChangeListener() {
        @Override
        public void onChange(FindMenuModel model) {
            // isShow 1 means the menu is shown, so this tap hides it; any other value is treated
            // as hidden and opens it.
            if (model.getIsShow() == 1){
                closeMenu(model);
            } else {
                openMenu(model);
            }
        }
    };

    /**
     * 打开菜单
     */
    private void openMenu(final FindMenuModel model) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/square/open-menu.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mLoginModel.getId());
            params.put("menuId",model.getMenuId());
            XHttpClient.post(url, params, new XHttpHandler(mContext,true,mContext.getResources().getString(R.string.loading),false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);
                    if (payload != null) {
                        model.setIsShow(1);
                        // This redraw is repeated in onFinish, which runs for every outcome.
                        findShowMenuAdapter.notifyDataSetChanged();
                        FindConstant.IS_EDIT = true;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    findShowMenuAdapter.notifyDataSetChanged();
                }
            });
        } else {
            findShowMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(mReceiver);
    }

    /**
     * Joins the non-null menuIds of the adapter's items with commas and drops the trailing comma;
     * for example, ids "7" and "9" build "7,9," and return "7,9". With no items it returns "".
     */
    private String toGetMenuIds(){
        List<FindMenuModel> showMenuModels = findShowMenuAdapter.getItems();
        String menuIds = "";
        if (showMenuModels != null && showMenuModels.size() != 0) {
            int size = showMenuModels.size();
            for(int i = 0;i < size;i++){
                FindMenuModel findMenuModel = showMenuModels.get(i);
                if(findMenuModel != null && findMenuModel.getMenuId() != null){
                    String menuId = findMenuModel.getMenuId();
                    menuIds = menuIds + menuId +  ",";
                }
            }
            // A single id "5" gives "5," of length 2, which is cut back to "5".
            if(menuIds.length() > 1)
                menuIds = menuIds.substring(0, menuIds.length() - 1);
        }
        return menuIds;
    }

    private void toRefreshList(){
        findShowMenuAdapter.notifyDataSetChanged();
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches rows by menuId and copies only isShow from the broadcast model; rows with an
            // empty menuId, such as spacers, never match.
            if(intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_FIND_MENU_DETAIL_STATIC_UPDATE)){
                FindMenuModel findMenuModel = (FindMenuModel)intent.getParcelableExtra("model");
                for (FindMenuModel item :showListMenus){
                    if (!TextUtils.isEmpty(item.getMenuId()) && item.getMenuId().equals(findMenuModel.getMenuId())){
                        item.setIsShow(findMenuModel.getIsShow());
                        findShowMenuAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Routes a menu by its type: SYSTEM menus by their url code, EXTAPP to OpenAppActivity2, LINK
     * to the web view. Any other type or url code does nothing.
     */
    private void toGoDetailPage(FindMenuModel detailModle){
        // Ignores a tap that comes too soon after the previous one, so the same screen is not
        // opened twice.
        if (!Utils.isFastDoubleClick()) {
            Intent intent = new Intent();
            if (detailModle.getType() == null || "".equals(detailModle.getType()))
                return;
            String type = detailModle.getType();
            if ("SYSTEM".equals(type)){
                if (detailModle.getUrl() == null || "".equals(detailModle.getUrl()))
                    return;
                String url = detailModle.getUrl();
                // INDIVIDUAL, TECHNOLOGY and NEWS all open FindDetailActivity with the same
                // extras, marked as coming from "MINE".
                if ("INDIVIDUAL".equals(url) || "TECHNOLOGY".equals(url)) {
                    intent.setClass(mContext, FindDetailActivity.class);
                    intent.putExtra("model", detailModle);
                    intent.putExtra("from", "MINE");
                    mContext.startActivity(intent);
                } else if ("NEWS".equals(url)) {
                    intent.setClass(mContext, FindDetailActivity.class);
                    intent.putExtra("model", detailModle);
                    intent.putExtra("from", "MINE");
                    mContext.startActivity(intent);
                } else if ("MEDAL".equals(url)) {
                    // The medal page needs a companyId; without one the user is told to bind a
                    // company first.
                    if (detailModle.getCompanyId() != null && detailModle.getCompanyId().length() > 0) {
                        intent.setClass(mContext, BravoActivity.class);
                        intent.putExtra("companyId", detailModle.getCompanyId());
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.bravo_bind_company_first), Toast.LENGTH_SHORT).show();
                    }
                } else if ("SCAN".equals(url)) {
                    intent.setClass(mContext, QrCaptureActivity.class);
                    // The scanner is started for a result, identified by REQ_QR_CODE, unlike the
                    // other targets.
                    startActivityForResult(intent, REQ_QR_CODE);
                }
            } else if("EXTAPP".equals(type)) {
                intent.setClass(mContext, OpenAppActivity2.class);
                // Copies the openId, url and appId from the menu into an OpenAppModel for the
                // external app screen.
                OpenAppModel openAppModel = new OpenAppModel();
                openAppModel.setOpenId(detailModle.getOpenId());
                openAppModel.setUrl(detailModle.getUrl());
                openAppModel.setAppId(detailModle.getAppId());
                intent.putExtra("openAppModel", openAppModel);
                mContext.startActivity(intent);
            } else if ("LINK".equals(type)) {
                intent.setClass(mContext, CommonWebViewActivity.class);
                // The web view gets the menu's url as the intent data instead of as an extra.
                intent.setData(Uri.parse(detailModle.getUrl()));
                mContext.startActivity(intent);
            }
        }
    }

    private void initMenuView(){
        // Clearing first lets this method rebuild the list each time without repeating rows.
        showListMenus.clear();
        SquareRemindDBHelper squareRemindDBHelper = SquareRemindDBHelper.getInstance();
        // The database is opened and closed around the read of the square socket map.
        squareRemindDBHelper.openDatabase();
        squareRemindDBHelper.getAllSquareSocketMap();
        squareRemindDBHelper.closeDatabase();
        String lastCompanyId = "";
        // Reads keys 0 to size-1 in order; a missing key gives null and that index is skipped.
        int size = hsFindMenus.size();
        for(int i = 0;i < size;i++){
            List<FindMenuModel> findMenuModels = hsFindMenus.get(i);
            if (findMenuModels == null) {
                continue;
            }
            // A group's company is taken from its first model.
            String companyId = findMenuModels.get(0).getCompanyId();
            // consecutive groups of the same company are separated by an empty item
            if(i > 0 && !TextUtils.isEmpty(companyId) && lastCompanyId.equals(companyId)){
                // Spacer model: it shares the company of the group it comes before, but all its
                // other fields are empty, so clicks and broadcasts ignore it. For example, groups
                // c1:[A1,A2], c1:[B1], c2:[C1] flatten to A1, A2, spacer, B1, C1.
                FindMenuModel findMenuModel = new FindMenuModel();
                findMenuModel.setCompanyId(findMenuModels.get(0).getCompanyId());
                findMenuModel.setGroupId("");
                findMenuModel.setLogo("");
                findMenuModel.setMenuId("");
                findMenuModel.setUrl("");
                findMenuModel.setName("");
                showListMenus.add(findMenuModel);
            }
            showListMenus.addAll(findMenuModels);
            lastCompanyId = findMenuModels.get(0).getCompanyId();
        }
        // On the first call the adapter is created, given the switch listener and attached to the
        // list view; later calls only replace its items and redraw.
        if(findShowMenuAdapter == null){
            findShowMenuAdapter = new FindShowMenuAdapter(this);
            findShowMenuAdapter.addItems(showListMenus);
            findShowMenuAdapter.setOnMenuChangeListener(onMenuChangeListener);
            lvShowMenu.setAdapter(findShowMenuAdapter);
        }else{
            findShowMenuAdapter.removeAllItems();
            findShowMenuAdapter.addItems(showListMenus);
            findShowMenuAdapter.notifyDataSetChanged();
        }
    }
}
