/*
 * Shows one terminal's details, fetched from the server by the id passed in the launching intent,
 * and lets the user act on it. getTerminalInfoDetail posts the request, and its callback fills
 * mTerminalInfoModel and the contact, employee and OA-link lists. updateView then copies the model
 * into the layout, and setListData merges the two people lists into totalModels behind header rows
 * for TerminalContactAdapter. The options menu is rebuilt from that loaded state and from
 * userEmpType, which the callback derives from the employee list. Edits made in other screens come
 * back through onActivityResult or the TERMINAL_UPDATE broadcast; these either patch
 * terminalContactsList and rebuild the merged list, or trigger a full reload.
 */
package com.quadania.tw.attendance.terminal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.attendance.ConstantAttendance;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.OaUrlModel;
import com.quadania.tw.model.attendance.TerminalContactModel;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.signin.SignInNewActivity;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomListView;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the bottom button, the map row and the add-contact row in onClick; initView
 * registers these listeners.
 */
public class MyTerminalDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

    private RelativeLayout terminal_type_ll;
    private RelativeLayout express_address_ll;
    private RelativeLayout map_location_ll;
    private LinearLayout terminal_office_ll;
    private RelativeLayout terminal_name_ll;
    private RelativeLayout province_city_ll;
    private LinearLayout terminal_contact_ll,remark_ll,add_terminal_contact_ll;
    private LinearLayout other_ll;
    private LinearLayout bottom_rl,terminal_category_ll;
    private Button terminal_inspector_btn;
    private TextView detail_terminal_name,archive_flag_tv,detail_terminal_category,
            detail_terminal_type,sample_flag_tv,compensation_tv,long_sale_tv,promote_flag_tv,
            detail_express_address, detail_map_location_title,detail_map_location_name, detail_terminal_office,
            province_city_tv,detail_remark;
    private ImageView compensation_img,long_sale_img,promote_img,sample_img;
    private ExpandableHeightGridView img_grid;

    private ScrollView scrollView;

    /**
     * mType comes from the launching intent's "type" extra and decides which rows, button texts
     * and menu entries appear. userEmpType starts at 0 and is set to 1 only in the detail
     * callback, when the signed-in user is in the employee list with emp type 1.
     */
    private int mType,userEmpType;
    /**
     * uuid is the terminal id sent as terminalId in both server calls; btnTitle is the first text
     * given to the bottom button.
     */
    private String btnTitle,uuid;
    /**
     * Null until a detail response carries terminalInfoDetail; menu, click and error-page checks
     * treat null as not yet loaded.
     */
    private TerminalInfoModel mTerminalInfoModel;

    /**
     * terminalContactsList and terminalEmpList hold the parsed server lists; totalModels is the
     * merged list that setListData rebuilds and passes to the contact adapter.
     */
    private List<TerminalContactModel> terminalContactsList,terminalEmpList,totalModels;
    private TerminalContactAdapter mContactAdapter;
    private CustomListView terminal_contact_listView;

    private SquareDetailGridAdapter mPicAdapter;
    /**
     * Media URLs in grid order, so the grid click handler can map a tapped position to the same
     * image.
     */
    private List<String> mPicData;

    /**
     * OA links returned with the detail; each becomes a submenu item whose item id is its index in
     * this list.
     */
    private List<OaUrlModel> oaUrlModels;

    /**
     * Request codes that onActivityResult uses to tell an add-contact result from a return from
     * the edit screen.
     */
    private static final int ADD_CONTACT_REQUEST=0x1001;
    private static final int TERMINAL_CHANGE_REQUEST=0x1002;

    /**
     * initView must run before initData, because initData writes to the button and list view found
     * there. The receiver registered here stays active until onDestroy unregisters it, so contact
     * changes broadcast by other screens reach this one while it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_terminal, true);
        this.setTitle(R.string.terminal_detail);
        initView();
        initData();

        registerReceiver(updateContactReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE));
    }

    private void initView() {
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        long_sale_img = (ImageView)findViewById(R.id.long_sale_img);
        promote_img = (ImageView)findViewById(R.id.promote_img);
        compensation_img = (ImageView)findViewById(R.id.compensation_img);
        sample_img = (ImageView)findViewById(R.id.sample_img);
        terminal_name_ll = (RelativeLayout) findViewById(R.id.terminal_name_ll);
        terminal_type_ll = (RelativeLayout) findViewById(R.id.terminal_type_ll);
        express_address_ll = (RelativeLayout) findViewById(R.id.express_address_ll);
        map_location_ll = (RelativeLayout) findViewById(R.id.map_location_ll);
        LinearLayout map_ll = (LinearLayout) findViewById(R.id.map_ll);
        map_ll.setGravity(Gravity.LEFT);
        terminal_office_ll = (LinearLayout) findViewById(R.id.terminal_office_ll);
        terminal_name_ll = (RelativeLayout) findViewById(R.id.terminal_name_ll);
        terminal_category_ll=(LinearLayout)findViewById(R.id.terminal_category_rel);
        province_city_ll = (RelativeLayout) findViewById(R.id.province_city_ll);
        terminal_contact_ll = (LinearLayout) findViewById(R.id.terminal_contact_ll);
        other_ll = (LinearLayout) findViewById(R.id.other_ll);
        add_terminal_contact_ll = (LinearLayout) findViewById(R.id.add_terminal_contact_ll);
        remark_ll = (LinearLayout) findViewById(R.id.remark_ll);
        bottom_rl = (LinearLayout) findViewById(R.id.bottom_rl);
        terminal_inspector_btn = (Button) findViewById(R.id.terminal_inspector_btn);
        terminal_inspector_btn.setOnClickListener(this);
        detail_terminal_name = (TextView) findViewById(R.id.detail_terminal_name);
        detail_terminal_type = (TextView) findViewById(R.id.detail_terminal_type);
        detail_terminal_category=(TextView)findViewById(R.id.terminal_category_tv);
        sample_flag_tv=(TextView)findViewById(R.id.terminal_sample_flag_tv);
        compensation_tv=(TextView)findViewById(R.id.terminal_compensation_tv);
        long_sale_tv=(TextView)findViewById(R.id.terminal_long_sale_tv);
        promote_flag_tv=(TextView)findViewById(R.id.terminal_promote_flag_tv);
        // The archive row is made visible here because updateView only sets its text and never
        // changes its visibility.
        findViewById(R.id.archive_flag_ll).setVisibility(View.VISIBLE);
        archive_flag_tv=(TextView)findViewById(R.id.terminal_archive_flag_tv);
        detail_express_address = (TextView) findViewById(R.id.detail_express_address);
        detail_map_location_title = (TextView) findViewById(R.id.detail_map_location_title);
        detail_map_location_name = (TextView) findViewById(R.id.detail_map_location_name);
        detail_terminal_office = (TextView) findViewById(R.id.detail_terminal_office);
        province_city_tv = (TextView) findViewById(R.id.province_city_tv);
        terminal_contact_listView = (CustomListView) findViewById(R.id.terminal_contact_listView);
        detail_remark = (TextView) findViewById(R.id.detail_remark);
        img_grid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
        findViewById(R.id.remark_left_tv).setVisibility(View.GONE);

        detail_map_location_title.setTextColor(getResources().getColor(R.color.color_reply));
        detail_map_location_name.setTextColor(getResources().getColor(R.color.color_reply));

        map_location_ll.setOnClickListener(this);
        add_terminal_contact_ll.setOnClickListener(this);

        // Opens the full-screen image list at the tapped index. urls holds the raw media URLs and
        // bigUrls their StringUtils.getFormatUrl forms in the same order, so arg2 points at the
        // same picture in both lists.
        img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ArrayList<String> urls = new ArrayList<String>();
                ArrayList<String> bigUrls = new ArrayList<String>();
                urls.addAll(mPicData);
                for (String string : urls) {
                    bigUrls.add(StringUtils.getFormatUrl(string));
                }

                Intent intent = ConstantParams.getBigImageListIntent(mContext,
                        bigUrls, urls,
                        PxUtils.dip2px(mContext, 100),
                        PxUtils.dip2px(mContext, 100),
                        arg2);
                mContext.startActivity(intent);
            }
        });

        // Positions index totalModels, which matches the adapter contents after setListData;
        // tapping a section header row does nothing.
        terminal_contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TerminalContactModel model = totalModels.get(position);
                if(model==null||model.getHeaderId()==HEADER_BLANK) return;
                Intent intent = new Intent(MyTerminalDetailActivity.this,TerminalContactDetailActivity.class);
                intent.putExtra("action",1);
                intent.putExtra("model",model);
                // Deletion is offered only when the terminal is loaded, its state is not 3 (the
                // state doStopTerminal sets), the current user has emp type 1 and the tapped row
                // has emp type 0.
                if(mTerminalInfoModel!=null && mTerminalInfoModel.getState()!=3 && userEmpType==1&&model.getEmpType()==0){
                    intent.putExtra("delete",true);
                }else{
                    intent.putExtra("delete",false);
                }
                startActivity(intent);

            }
        });
    }

    /**
     * Reads the launch extras, creates the empty lists and the contact adapter, and prepares the
     * shared contact header row.
     */
    private void initData() {
        mPicData = new ArrayList<String>();
        terminalContactsList = new ArrayList<TerminalContactModel>();
        terminalEmpList = new ArrayList<TerminalContactModel>();
        totalModels = new ArrayList<TerminalContactModel>();
        // Without an id the detail request is skipped, so mTerminalInfoModel stays null.
        uuid = getIntent().getStringExtra("id");
        mType = getIntent().getIntExtra("type", 0);
        btnTitle = getIntent().getStringExtra("btn_title");
        terminal_inspector_btn.setText(btnTitle);

        // setListData, which the response callback reaches, uses mContactAdapter and mBrankmodel,
        // and both are created further down in this method.
        if(!TextUtils.isEmpty(uuid))
            getTerminalInfoDetail();
        // For mType 7 and 4 the bottom bar and add-contact row are hidden and the intent's button
        // text is replaced; for 1005 and 1006 only the add-contact row is hidden.
        if (mType == 7) {
            bottom_rl.setVisibility(View.GONE);
            add_terminal_contact_ll.setVisibility(View.GONE);
            terminal_inspector_btn.setText(R.string.terminal_inspector);
        } else if(mType == 4){
            bottom_rl.setVisibility(View.GONE);
            add_terminal_contact_ll.setVisibility(View.GONE);
            terminal_inspector_btn.setText(R.string.terminal_shop_tour);
        }else if(mType==1005||mType==1006){
            add_terminal_contact_ll.setVisibility(View.GONE);
        }

        mContactAdapter = new TerminalContactAdapter(mContext,totalModels);
        terminal_contact_listView.setAdapter(mContactAdapter);
        // A global SALES_TYPE of 1000 hides the add-contact row whatever mType is.
        if(ConstantAttendance.SALES_TYPE == 1000){
            add_terminal_contact_ll.setVisibility(View.GONE);
        }

        // A single header row for the contact section; setListData inserts this same instance at
        // the front of terminalContactsList.
        mBrankmodel = new TerminalContactModel();
        mBrankmodel.setHeaderId(HEADER_BLANK);
        mBrankmodel.setHeaderName("联系人");
    }

    /**
     * Rebuilds the menu from scratch on every invalidate, because menu.clear() removes earlier
     * items and OA submenu entries would otherwise pile up. isEmpty becomes true once the menu
     * resource has been inflated, so the OA branch inflates it only if neither branch above did.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        boolean isEmpty = false;
        // For these mType values only the dynamic entry stays visible, and only once the detail
        // has loaded.
        if (mType == 4 || mType == 7 || mType == 1005 || mType == 1006) {
            if (mTerminalInfoModel != null) {
                isEmpty = true;
                getMenuInflater().inflate(R.menu.terminal_detail_more_menu, menu);
                menu.findItem(R.id.rechange_item).setVisible(false);
                menu.findItem(R.id.deactivate_item).setVisible(false);
            }
        } else {
            // Otherwise the edit and deactivate entries appear only for a terminal whose state is
            // not 3 and whose archive flag is 0, and only when the current user has emp type 1;
            // the dynamic entry is hidden.
            if (mTerminalInfoModel != null && mTerminalInfoModel.getState() != 3 && userEmpType == 1
                    && mTerminalInfoModel.getArchiveFlag() == 0) {
                isEmpty = true;
                getMenuInflater().inflate(R.menu.terminal_detail_more_menu, menu);
                menu.findItem(R.id.dynamic_item).setVisible(false);
            }
        }
        // OA links make the menu appear. When the menu is inflated only for them, the three fixed
        // entries are hidden so that only the action_do submenu remains.
        if (oaUrlModels != null && oaUrlModels.size() > 0) {
            if (!isEmpty) {
                getMenuInflater().inflate(R.menu.terminal_detail_more_menu, menu);
                menu.findItem(R.id.rechange_item).setVisible(false);
                menu.findItem(R.id.deactivate_item).setVisible(false);
                menu.findItem(R.id.dynamic_item).setVisible(false);
            }


            MenuItem action = menu.findItem(R.id.action_do);
            SubMenu subMenu = action.getSubMenu();
            // Item ids are list indexes. For example, the third link gets id 2, which
            // onOptionsItemSelected maps back to oaUrlModels.get(2). Blank names are skipped but
            // keep their index, so the mapping stays aligned.
            for (int i = 0; i < oaUrlModels.size(); i++) {
                if(!TextUtils.isEmpty(oaUrlModels.get(i).name))
                    subMenu.add(0, i, 0, oaUrlModels.get(i).name);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The fixed entries return false right after starting their screen. Deactivate breaks out to
     * the OA check, and any item id equal to an OA list index opens that link in
     * CommonWebViewActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isDone = false;
        switch (item.getItemId()){
            case R.id.dynamic_item:
                if(mTerminalInfoModel!=null) {
                    Intent in = new Intent(this, TerminalDynamicActivity.class);
                    in.putExtra("uuid", mTerminalInfoModel.getUuid());
                    in.putExtra("type", mType);
                    startActivity(in);
                }

                return isDone;
            case R.id.rechange_item:

                // Before the edit screen receives the model, the shared header row (header id 1)
                // at index 0 is removed, so only real contacts go into the model's contact list;
                // setListData puts a header back the next time it runs.
                Intent intent = new Intent(this,MyTerminalEditActivity.class);
                if(mTerminalInfoModel!=null&&terminalContactsList!=null&&terminalContactsList.size()>0){
                    if(terminalContactsList.get(0).getHeaderId()==1){
                        terminalContactsList.remove(0);
                    }
                    mTerminalInfoModel.setContactsList(terminalContactsList);
                }
                intent.putExtra("model",mTerminalInfoModel);
                startActivityForResult(intent,TERMINAL_CHANGE_REQUEST);
                return isDone;
            // A terminal already in state 3 only gets a toast; otherwise a confirmation dialog
            // runs doStopTerminal when the positive button is pressed.
            case R.id.deactivate_item:
                if(mTerminalInfoModel!=null) {
                    if(mTerminalInfoModel.getState()==3){
                        ToastUtils.show(mContext,"终端已经停用",Toast.LENGTH_SHORT);
                    }else {
                        DialogUtils.createNormalDialog(mContext, 0, getString(R.string.kindly_reminder), "确定停用该终端？", mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doStopTerminal();
                            }
                        }, getString(R.string.cancel), null).show();
                    }
                }
                break;
                default:
        }


        if(oaUrlModels!=null&&oaUrlModels.size()>0){
            for (int i = 0; i < oaUrlModels.size(); i++) {
                if (id == i) {
                    Intent intent1 = new Intent(mContext, CommonWebViewActivity.class);
                    intent1.setData(Uri.parse(oaUrlModels.get(i).url));
                    intent1.putExtra("title", "业务审批");
                    startActivity(intent1);
                    return isDone;
                }
            }
        }
        isDone = super.onOptionsItemSelected(item);
        return isDone;
    }

    /**
     * Loads the terminal detail. With no connection, or when the request finishes and still no
     * model is loaded, the network error page is shown with a retry that calls this method again.
     */
    private void getTerminalInfoDetail(){
        if(XHttpHelper.checkHttp(mContext)){
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl(
                    "/rest/terminal/get-terminalinfo-detail.json");
            params.put("terminalId", uuid);
            // companyId comes from FindConstant when it is set, otherwise from the login model; if
            // both are missing the parameter is left out.
            if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
                params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
            } else if (mLoginModel != null) {
                params.put("companyId", mLoginModel.getCompanyId());
            }

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext,true,mContext.getString(R.string.loading),true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject response = XHttpHelper.checkError(mContext, responseBody);
                            if(response!=null){
                                Gson gson = new Gson();
                                // Each part of the response is optional. A missing array or object
                                // leaves that field's previous value in place, so a reload keeps
                                // the old lists when the server omits them.
                                JSONArray contactArray = response.optJSONArray("terminalContactsList");
                                if(contactArray!=null) {
                                    Type listType = new TypeToken<List<TerminalContactModel>>() {
                                    }.getType();
                                    terminalContactsList = gson.fromJson(contactArray.toString(),listType);
                                }
                                JSONArray empArray = response.optJSONArray("terminalEmpList");
                                if(empArray!=null) {
                                    Type listType = new TypeToken<List<TerminalContactModel>>() {
                                    }.getType();
                                    terminalEmpList = gson.fromJson(empArray.toString(),listType);
                                }
                                // The two people lists are parsed before this point so that
                                // updateView, through setListData, merges the fresh lists rather
                                // than the old ones.
                                JSONObject json = response.optJSONObject("terminalInfoDetail");
                                if(json!=null) {
                                    mTerminalInfoModel = gson.fromJson(json.toString(),TerminalInfoModel.class);
                                    updateView();
                                }
                                // oaUrlModels is assigned after updateView, so the menu refresh
                                // requested inside updateView may not see the new links yet; the
                                // invalidateOptionsMenu call below rebuilds the menu with them.
                                JSONArray oaArray = response.optJSONArray("oaUrlList");
                                if(oaArray!=null){
                                    Type listType = new TypeToken<List<OaUrlModel>>() {}.getType();
                                    oaUrlModels = gson.fromJson(oaArray.toString(), listType);
                                }

                            }
                            // Runs even when checkError returned null, using whatever
                            // terminalEmpList already held. A match needs the same non-empty user
                            // id as mUserId and emp type 1; this class never sets userEmpType back
                            // to 0.
                            if (terminalEmpList != null) {
                                for (TerminalContactModel m : terminalEmpList) {
                                    if (m != null && !TextUtils.isEmpty(m.getUserId()) && !TextUtils.isEmpty(mUserId) && m.getUserId().equals(mUserId)) {
                                        if (m.getEmpType() == 1) {
                                            userEmpType = 1;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Rebuilds the menu now that the model, the OA links and userEmpType
                            // are settled for this response.
                            invalidateOptionsMenu();
                            // Scrolls back to the top after 200 ms, once the list and image grid
                            // filled above have had time to lay out.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0,0);
                                }
                            },200);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            showOrHideNetErrorPage();
                        }
                    });
        }else{
            showOrHideNetErrorPage();
        }


    }

    /**
     * Asks the server to stop the terminal and does nothing without a connection. On a valid
     * response the local model is set to state 3 and broadcast with update type 103 to listeners
     * elsewhere, and this screen closes. This activity's own receiver only reacts to types 102 and
     * 104, so it ignores this broadcast.
     */
    private void doStopTerminal(){
        if(XHttpHelper.checkHttp(mContext)){
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl(
                    "/rest/terminal/stop-terminalinfo.json");
            params.put("terminalId", uuid);

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext,true,mContext.getString(R.string.loading),true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject response = XHttpHelper.checkError(mContext, responseBody);
                            if(response!=null&&mTerminalInfoModel!=null){
                                mTerminalInfoModel.setState(3);
                                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE);
                                intent.putExtra("model", mTerminalInfoModel);
                                intent.putExtra("type", 103);
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Copies mTerminalInfoModel into the layout. Each optional text row is hidden when its value
     * is empty, so no blank rows appear.
     */
    private void updateView(){
        if(mTerminalInfoModel!=null){
            supportInvalidateOptionsMenu();
            if(!TextUtils.isEmpty(mTerminalInfoModel.getName())) {
                detail_terminal_name.setText(mTerminalInfoModel.getName());
                terminal_name_ll.setVisibility(View.VISIBLE);
            } else {
                terminal_name_ll.setVisibility(View.GONE);
            }
            String[] terminalTypeArr = getResources().getStringArray(R.array.terminal_type);
            // Terminal types 1 to 4 index the terminal_type array from 0, so type 2 shows
            // terminalTypeArr[1]; 0, a negative value or anything above 4 hides the row.
            if(mTerminalInfoModel.getTerminalType()>0&&mTerminalInfoModel.getTerminalType()<=4){
                detail_terminal_type.setText(terminalTypeArr[mTerminalInfoModel.getTerminalType()-1]);
                terminal_type_ll.setVisibility(View.VISIBLE);
            } else {
                terminal_type_ll.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(mTerminalInfoModel.getGrade())){
                terminal_category_ll.setVisibility(View.VISIBLE);
                detail_terminal_category.setText(mTerminalInfoModel.getGrade());
            } else {
                terminal_category_ll.setVisibility(View.GONE);
            }

            // Each flag equal to 1 shows 是 and its marker image; any other value shows 否 and hides
            // the image.
            if(mTerminalInfoModel.getSampleFlag()==1){
                sample_flag_tv.setText("是");
                sample_img.setVisibility(View.VISIBLE);
            }else {
                sample_flag_tv.setText("否");
                sample_img.setVisibility(View.GONE);
            }
            if(mTerminalInfoModel.getIsCompensation()==1){
                compensation_tv.setText("是");
                compensation_img.setVisibility(View.VISIBLE);
            }else {
                compensation_tv.setText("否");
                compensation_img.setVisibility(View.GONE);
            }
            if(mTerminalInfoModel.getLongSales()==1){
                long_sale_tv.setText("是");
                long_sale_img.setVisibility(View.VISIBLE);
            }else {
                long_sale_tv.setText("否");
                long_sale_img.setVisibility(View.GONE);
            }
            if(mTerminalInfoModel.getPromoteFlag()==1){
                promote_flag_tv.setText("是");
                promote_img.setVisibility(View.VISIBLE);
            }else {
                promote_flag_tv.setText("否");
                promote_img.setVisibility(View.GONE);
            }
            // The archive flag shows text only, with no image.
            if(mTerminalInfoModel.getArchiveFlag()==1){
                archive_flag_tv.setText("是");
            }else{
                archive_flag_tv.setText("否");
            }
            if(!TextUtils.isEmpty(mTerminalInfoModel.getExpressAddress())) {
                detail_express_address.setText(mTerminalInfoModel.getExpressAddress());
                express_address_ll.setVisibility(View.VISIBLE);
            } else {
                express_address_ll.setVisibility(View.GONE);
            }
            // The map row is hidden only when both address and address title are empty. A value
            // that is set is shown and recolored; an empty one leaves that text view as it was.
            if(TextUtils.isEmpty(mTerminalInfoModel.getAddress())&&TextUtils.isEmpty(mTerminalInfoModel.getAddressTitle())){
                map_location_ll.setVisibility(View.GONE);
            } else {
                map_location_ll.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(mTerminalInfoModel.getAddress())) {
                    detail_map_location_name.setText(mTerminalInfoModel.getAddress());
                    detail_map_location_name.setTextColor(getResources().getColor(R.color.color_reply));
                }
                if(!TextUtils.isEmpty(mTerminalInfoModel.getAddressTitle())) {
                    detail_map_location_title.setText(mTerminalInfoModel.getAddressTitle());
                    detail_map_location_title.setTextColor(getResources().getColor(R.color.color_reply));
                }
            }

            // Rebuilds the contact list from the lists the detail callback parsed just before this
            // call.
            setListData();

            if(!TextUtils.isEmpty(mTerminalInfoModel.getRemarks())) {
                detail_remark.setText(mTerminalInfoModel.getRemarks());
                remark_ll.setVisibility(View.VISIBLE);
            } else {
                remark_ll.setVisibility(View.GONE);
            }

            // Joins the non-empty parts with '/' and trims one trailing slash. For example,
            // province A and city B with no district or street give "A/B/", which becomes "A/B"; a
            // street that is set is appended without a slash.
            String provinceCityDis = "";
            if(!TextUtils.isEmpty(mTerminalInfoModel.getProvince())) {
                provinceCityDis = mTerminalInfoModel.getProvince()+"/";
            }
            if(!TextUtils.isEmpty(mTerminalInfoModel.getCity())) {
                provinceCityDis = provinceCityDis+ mTerminalInfoModel.getCity()+"/";
            }
            if(!TextUtils.isEmpty(mTerminalInfoModel.getDistrict())) {
                provinceCityDis = provinceCityDis + mTerminalInfoModel.getDistrict()+"/";
            }
            if(!TextUtils.isEmpty(mTerminalInfoModel.getStreet())) {
                provinceCityDis = provinceCityDis + mTerminalInfoModel.getStreet();
            }
            if(!TextUtils.isEmpty(provinceCityDis)) {
                if(provinceCityDis.endsWith("/"))
                    provinceCityDis = provinceCityDis.substring(0,provinceCityDis.length()-1);
                province_city_tv.setText(provinceCityDis);
                province_city_ll.setVisibility(View.VISIBLE);
            } else {
                province_city_ll.setVisibility(View.GONE);
            }
            // mPicData is cleared and refilled in place because the grid click handler reads it;
            // each reload sets a new adapter on the grid.
            if(mTerminalInfoModel.getMediaList()!=null&&mTerminalInfoModel.getMediaList().size()>0) {
                img_grid.setNumColumns(3);
                img_grid.setVisibility(View.VISIBLE);
                mPicData.clear();
                for (AudioModel model : mTerminalInfoModel.getMediaList()) {
                    mPicData.add(model.getUrl());
                }
                mPicAdapter = new SquareDetailGridAdapter(mContext);
                mPicAdapter.addItems(mPicData);
                img_grid.setAdapter(mPicAdapter);
            } else {
                img_grid.setVisibility(View.GONE);
            }
            // The whole other section is hidden when neither remarks nor pictures are shown.
            if(remark_ll.getVisibility() == View.GONE&&img_grid.getVisibility()==View.GONE){
                other_ll.setVisibility(View.GONE);
            } else {
                other_ll.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Shared header row for the contact section, created in initData.
     */
    private TerminalContactModel mBrankmodel;

    /**
     * Header ids tag rows in totalModels. BLANK marks section headers, which clicks ignore;
     * CONTACT marks terminal contacts; SALEER marks employees.
     */
    public static final int HEADER_BLANK = 1;
    public static final int HEADER_CONTACT = 2;
    public static final int HEADER_SALEER = 3;

    /**
     * Builds totalModels as an employee section (a new header row, then terminalEmpList with every
     * entry tagged HEADER_SALEER), then a contact section (mBrankmodel, then the contacts tagged
     * HEADER_CONTACT), and gives it to the adapter. Each section appears only when its list is
     * non-empty; for example, two employees and no contacts give three rows.
     */
    private void setListData() {
        totalModels.clear();
        if(terminalEmpList!=null&&terminalEmpList.size()>0) {
            TerminalContactModel model = new TerminalContactModel();
            model.setHeaderId(HEADER_BLANK);
            model.setHeaderName("业务员/促销员");
            totalModels.add(model);
            for (TerminalContactModel m : terminalEmpList) {
                m.setHeaderId(HEADER_SALEER);
            }
            totalModels.addAll(terminalEmpList);
        }
        if(terminalContactsList!=null) {
            for (TerminalContactModel m : terminalContactsList) {
                // The header row inside the list keeps HEADER_BLANK; every other entry is tagged
                // again, replacing whatever tag it carried.
                if (m.getHeaderId() == HEADER_BLANK)
                    continue;
                m.setHeaderId(HEADER_CONTACT);
            }
            // The header is inserted only when there is at least one contact, and the contains
            // check stops repeated rebuilds from adding it twice.
            if(terminalContactsList.size()>0&&!terminalContactsList.contains(mBrankmodel)) {
                terminalContactsList.add(0,mBrankmodel);
            }
            totalModels.addAll(terminalContactsList);
        }
        mContactAdapter.updateDate(totalModels);
        // With SALES_TYPE 1000 and no rows at all, the whole contact block is hidden; this method
        // does not show it again when rows appear later.
        if(totalModels.size()==0&&ConstantAttendance.SALES_TYPE == 1000){
            terminal_contact_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.terminal_inspector_btn:
                // Opens the sign-in screen with mType and the model, which is still null if the
                // detail has not loaded.
                Intent in = new Intent(this, SignInNewActivity.class);
                in.putExtra("type", mType);
                in.putExtra("model", mTerminalInfoModel);
                startActivity(in);
                break;
            case R.id.map_location_ll:
                // Only coordinates above zero open the map; pointX is passed as latitude and
                // pointY as longitude.
                if (mTerminalInfoModel != null && mTerminalInfoModel.getPointX() > 0 && mTerminalInfoModel.getPointY() > 0) {
                    CardLocation location = new CardLocation();
                    location.setLatitude(mTerminalInfoModel.getPointX());
                    location.setLongitude(mTerminalInfoModel.getPointY());
                    location.setLocationName(mTerminalInfoModel.getAddress());
                    if(location != null){
                        Intent it = new Intent(mContext, MapLocationShowActivity.class);
                        it.putExtra("location", location);
                        mContext.startActivity(it);
                    }
                }
                break;
            case R.id.add_terminal_contact_ll:
                // Adding a contact needs the loaded terminal's uuid; the result comes back to
                // onActivityResult under ADD_CONTACT_REQUEST.
                if(mTerminalInfoModel!=null&&!TextUtils.isEmpty(mTerminalInfoModel.getUuid())) {
                    Intent intent1 = new Intent(this, AddTerminalContactActivity.class);
                    intent1.putExtra("id", mTerminalInfoModel.getUuid());
                    startActivityForResult(intent1, ADD_CONTACT_REQUEST);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if(resultCode==RESULT_OK){
            if(requestCode==ADD_CONTACT_REQUEST) {
                // A returned contact is tagged as a contact row and appended, then the merged list
                // is rebuilt; a null contact changes nothing.
                TerminalContactModel model = data.getParcelableExtra("contact");
                if(model!=null){
                    model.setHeaderId(HEADER_CONTACT);
                    terminalContactsList.add(model);
                    setListData();
                }
            } else if(requestCode==TERMINAL_CHANGE_REQUEST) {//刷新界面
                // After an edit, the whole detail is fetched again instead of being patched
                // locally.
                getTerminalInfoDetail();
            }
        }
    }

    /**
     * Listens for terminal update broadcasts. Type 102 copies the edited fields onto every contact
     * with the same uuid, and type 104 removes the first contact with that uuid; both then rebuild
     * the merged list. Contacts without a uuid never match.
     */
    BroadcastReceiver updateContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int updateType = intent.getIntExtra("type", 0);
                if (updateType == 102) {
                    TerminalContactModel terminalContactModel = intent.getParcelableExtra("contact");
                    if(terminalContactModel!=null&&terminalContactsList!=null) {
                        for(TerminalContactModel model:terminalContactsList){
                            if(!TextUtils.isEmpty(model.getUuid())&&model.getUuid().equals(terminalContactModel.getUuid())){
                                model.setUrl(terminalContactModel.getUrl());
                                model.setContactTel(terminalContactModel.getContactTel());
                                model.setRemarks(terminalContactModel.getRemarks());
                                model.setContactName(terminalContactModel.getContactName());
                                model.setContactJob(terminalContactModel.getContactJob());
                            }
                        }
                        setListData();
                    }
                } else if (updateType == 104) {
                    TerminalContactModel terminalContactModel = intent.getParcelableExtra("contact");
                    if(terminalContactModel!=null&&terminalContactsList!=null) {
                        for(TerminalContactModel model:terminalContactsList){
                            if(!TextUtils.isEmpty(model.getUuid())&&model.getUuid().equals(terminalContactModel.getUuid())){
                                // The loop breaks right after removing, because continuing a
                                // for-each over a list that was just changed would throw
                                // ConcurrentModificationException.
                                terminalContactsList.remove(model);
                                setListData();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        if (updateContactReceiver != null)
            unregisterReceiver(updateContactReceiver);
    }

    /**
     * The retry on the error page sends the detail request again.
     */
    private void showOrHideNetErrorPage() {
        if(mTerminalInfoModel != null){
            hideNetErrorPage();
        }else{
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTerminalInfoDetail();
                }
            });
        }
    }

}
