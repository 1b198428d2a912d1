/*
 * Shows one company's terminal supervision records as a paged list, with local reports that have
 * not been uploaded mixed in with the rows from the server. Pull-to-refresh, the two broadcast
 * receivers and scrolling to the end all call getTerminalSupervisionList, after first resetting or
 * advancing pageNum. On page one the success handler clears the list and adds the unsent local
 * reports before the server rows. Tapping a local row posts its stored JSON and, when it has
 * pictures, passes them to AssociatedFileService. Upload outcomes come back as broadcasts, and the
 * list is refreshed.
 */
package com.quadania.tw.attendance.inspector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TerminalSupervisionListAdapter;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.listener.MyClickListener;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.TerminalSupervisionPhotoModel;
import com.quadania.tw.model.TerminalSupervisionReportData;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.signin.LocationActionModel;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 终端督查列表
 *
 */
public class TerminalSupervisionListActivity extends BaseActionBarActivity {

    /**
     * Backing list shared with the adapter. After a page-one reply it holds the local unsent
     * reports first and then the server rows. Each later page appends its rows to the end.
     */
    private List<LocationActionModel> mListData;
    /**
     * Local reports from the last getDataFromDB call, already converted to list rows.
     */
    private List<LocationActionModel> mDBListData;

    private TerminalSupervisionListAdapter mAdapter;
    private ListView mListView;

    /**
     * Load-more footer. The handler adds it or removes it according to the server's hasMore flag.
     */
    private View rootView;
    /**
     * Message codes that only the handler reads, to show or hide the footer.
     */
    private static final int GROUP_FOOT_SHOW = 0x65;
    private static final int GROUP_FOOT_HIDE = 0x66;

    /**
     * Copied from the server's hasMore flag. The scroll listener clears it while a next-page
     * request is pending, and rollbackPage sets it again when that request fails.
     */
    private boolean hasMore = false;
    private int pageSize = 20;
    /**
     * One-based page index. The value 1 also tells the success handler to clear the list and merge
     * the local reports.
     */
    private int pageNum = 1;

    private PullRefreshLayout pullToRefresh;
    private EmptyHintView empty_hint;

    /**
     * Set in initView before the first request. It is sent with the list request and filters the
     * local reports in both database lookups.
     */
    private String companyId;


    /**
     * initView must run first: it creates empty_hint, which initTitle uses, and it sets companyId,
     * which the first request needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_supervision_list_layout, true);
        initView();
        initTitle();
        getTerminalSupervisionList();
        registerBroadcast();
    }


    private void initTitle() {
        setTitle(R.string.terminal_inspector_detail_list);
        empty_hint.setData(1, R.string.no_data_terminal_inspector);
    }

    private void initView() {
        // Footer row with a fixed height of 50dp, converted to pixels for this screen.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50.0f));
        rootView.setLayoutParams(lp2);

        empty_hint = (EmptyHintView) findViewById(R.id.empty_hint);

        pullToRefresh = (PullRefreshLayout) findViewById(R.id.pullToRefresh);

        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp10));

        mListData = new ArrayList<>();
        mAdapter = new TerminalSupervisionListAdapter(mContext, mListData,myOnItemClick);
        // Adding the footer before setAdapter makes ListView wrap the adapter in its header/footer
        // wrapper. Older ListView versions need that wrapper so the handler can add and remove the
        // footer later. Removing it right away keeps it hidden until the server reports more
        // pages.
        mListView.addFooterView(rootView);
        mListView.setAdapter(mAdapter);
        mListView.removeFooterView(rootView);
        mListView.setOnScrollListener(myOnScrollListener);

        // Pull-down is allowed only while the list is scrolled to the top. Each pull reloads from
        // page one.
        pullToRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pageNum = 1;
                getTerminalSupervisionList();
            }
        });

        // Uses the menu's company id when one is set, otherwise the default company if a user is
        // logged in. If neither applies, companyId stays null.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if(mLoginModel != null){
            companyId = SharedHelper.getDefaultCompany(this).getCompanyUuid();
        }
    }


    /**
     * Both receivers are registered on mContext and are unregistered in onDestroy.
     */
    private void registerBroadcast() {
        mContext.registerReceiver(mUploadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD));
        mContext.registerReceiver(mSyncReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_OFFLINE_SIGN_IN));
    }


    //上传结果通知后刷新列表
    BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing result extra defaults to 0. Result 997 reloads page one directly, and 998
            // is ignored. Any other result reloads only when the action is the file-upload one and
            // type starts with the terminal supervision prefix. autoRefresh goes through
            // onRefreshBegin, so that path also resets pageNum to 1.
            String type = intent.getStringExtra("type");
            int result = intent.getIntExtra("result", 0);

            if (result == 997) {
                pageNum = 1;
                getTerminalSupervisionList();
            } else if (998 != result && MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD.equals(intent.getAction())) {
                if (!TextUtils.isEmpty(type) && type.startsWith(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
                    pullToRefresh.autoRefresh();
                }
            }
        }
    };

    /**
     * Footer changes go through messages on this handler.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW:
                    // The footer is removed before it is added, so a second SHOW message never
                    // leaves two footers.
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;

                case GROUP_FOOT_HIDE:
                    mListView.removeFooterView(rootView);
                    break;

                default:
                    break;
            }
        }
    };

    //离线签到同步后刷新列表
    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // A missing type extra defaults to 0x100. Because of that, a broadcast without the
                // extra also reloads page one.
                int type = intent.getIntExtra("type", 0x100);

                if (type == 0x100) {
                    pageNum = 1;
                    getTerminalSupervisionList();
                }
            }
        }
    };


    /**
     * Loads the next page only when scrolling stops with the end of the list in view and the last
     * reply said more pages exist.
     */
    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (mLastItemVisible) {
                    if (hasMore) {
                        // pageNum is raised before the request and lowered again if the request
                        // fails; paging pauses until the reply arrives.
                        hasMore = false;
                        pageNum++;
                        getTerminalSupervisionList();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer. Example: with 20 rows plus the footer, total is
            // 21; firstVisibleItem 12 and visibleItemCount 8 give 20 >= 20, so the end counts as
            // visible.
            mLastItemVisible = (totalItemCount > 0) &&
                    (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };

    MyClickListener myOnItemClick = new MyClickListener() {
        @Override
        public void onClick(Object object) {
            // The adapter hands back the LocationActionModel of the tapped row.
            LocationActionModel model = (LocationActionModel) object;

            // For a local row, the stored report is found by clientId among this company's unsent
            // reports. The isUpload flag stops a second tap from posting it again. If no stored
            // report matches, the tap does nothing.
            if (model.isLocal()) {
                if (!model.isUpload()) {
                    List<TerminalReportLocalModel> mTdataList = ReportLocalDBHelper.getSyncReportListByCompanyId(mContext, "TERMINAL_SUPERVISION", companyId);

                    for (TerminalReportLocalModel item : mTdataList) {
                        if (item.getClientId().equals(model.getClientId())) {
                            model.setUpload(true);   //设置状态显示正在上传中
                            mAdapter.notifyDataSetChanged();
                            doTerminalSupervisionReport(item, model);
                            break;
                        }
                    }
                }
            } else {
                // A server row restarts its file upload only when its status is proceeding and the
                // helper says its files can still be read from the SD card. If the upload is
                // already marked running, the tap does nothing. Any other server row opens the
                // detail screen.
                if (model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING)
                        && AssociatedFileHelper.getNewInstance(TerminalSupervisionListActivity.this).isCanUploadFromSDCard(model.getUuid())) {
                    if (!model.isUpload()) {
                        model.setUpload(true);   //设置状态显示正在上传中
                        mAdapter.notifyDataSetChanged();

                        // The service gets the row's uuid and the terminal supervision business
                        // type, with operation type 1004.
                        Intent intent = new Intent(mContext, AssociatedFileService.class);
                        intent.putExtra("type", 1004);
                        intent.putExtra("uuid", model.getUuid());
                        intent.putExtra("businessType", FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION);
                        mContext.startService(intent);
                    }
                } else {
                    //进入终端督查详情
                    Intent intent = new Intent(TerminalSupervisionListActivity.this, TerminalSupervisionDetailActivity.class);
                    intent.putExtra("uuid",model.getUuid());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 将数据库中的数据转成列表需要的数据格式
     */
    private List<LocationActionModel> getDataFromDB() {

        // Each stored dataJson must hold a JSON array with at least one
        // TerminalSupervisionReportData. Only its first element is read.
        List<TerminalReportLocalModel> localModels = ReportLocalDBHelper.getSyncReportListByCompanyId(
                this, "TERMINAL_SUPERVISION",companyId);
        List<LocationActionModel> modelsNew = new ArrayList<>();

        Type listType = new TypeToken<List<TerminalSupervisionReportData>>() {
        }.getType();
        for (TerminalReportLocalModel item : localModels) {
            List<TerminalSupervisionReportData> dataList = new Gson().fromJson(item.getDataJson(), listType);
            // The content is serialized back to JSON and parsed again so that Gson's generic
            // result becomes a TerminalSupervisionPhotoModel. That model is then turned into a row
            // that carries the record's clientId.
            String json = new Gson().toJson(dataList.get(0).getContent());
            TerminalSupervisionPhotoModel data = new Gson().fromJson(json, TerminalSupervisionPhotoModel.class);
            LocationActionModel tmpModel = data.convertToLocationActionModel(item.getClientId(), data);
            modelsNew.add(tmpModel);
        }

        return modelsNew;
    }


    private void getTerminalSupervisionList() {

        // With no network, the pull indicator is stopped after 300 ms, any page advance is undone
        // and the error page is shown.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/tsupload/all-supervision-data.json");

            // This request reads mLoginModel.getId() without a null check, so a logged-in user is
            // required here.
            params.put("userId", mLoginModel.getId());
            params.put("companyId", companyId);
            params.put("pageSize", pageSize);
            params.put("pageNum", pageNum);

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            LogUtils.d("getBehaviordetail success:" + responseBody);
                            // A null payload from checkError means the server reported an error.
                            // It is handled like a failed request: the page rolls back and the
                            // error page is shown.
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody, false);

                            if (payload != null) {
                                JSONObject result = payload.optJSONObject("result");

                                if (result != null) {
                                    // 更新服务端获取的数据
                                    JSONArray list = result.optJSONArray("content");

                                    if (list != null) {
                                        Gson gson = new Gson();
                                        Type listType = new TypeToken<List<LocationActionModel>>() {
                                        }.getType();

                                        // Server rows are in result.content. When content is
                                        // absent, the list is left unchanged but hasMore is still
                                        // updated.
                                        List<LocationActionModel> locationActionModels = gson.fromJson(list.toString(), listType);

                                        // For page one, the local unsent reports go in before the
                                        // server rows, so they appear at the top.
                                        if(pageNum == 1){
                                            mListData.clear();
                                            getUnUploadData();      //如果是刷新，需要拿本地未上传的数据
                                        }

                                        if (locationActionModels != null && locationActionModels.size() > 0) {
                                            mListData.addAll(locationActionModels);
                                        }

                                        if (mListData != null) {
                                            mAdapter.updateData(mListData);
                                        }
                                    }

                                    // A missing hasMore flag counts as false, which hides the
                                    // footer and stops paging.
                                    hasMore = result.optBoolean("hasMore", false);
                                    if (hasMore) {
                                        hasMore = true;
                                        handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
                                    } else {
                                        hasMore = false;
                                        handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
                                    }
                                }

                                // The empty hint is attached only after the first successful
                                // reply, so it does not flash while the first page loads.
                                if (mListView.getEmptyView() == null) {
                                    empty_hint.setVisibility(View.VISIBLE);
                                    mListView.setEmptyView(empty_hint);
                                }

                                hideNetErrorPage();
                            } else {
                                rollbackPage();
                                showNetErrorPage();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, header, responseBody, throwable);
                            rollbackPage();
                            showNetErrorPage();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Ends the pull indicator 300 ms after the request finishes, whether
                            // it succeeded or failed.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    pullToRefresh.refreshComplete();
                                }
                            }, 300);
                        }

                    });
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefresh.refreshComplete();
                }
            }, 300);
            rollbackPage();
            showNetErrorPage();
        }
    }

    /**
     * The full-screen error page appears only while the list is empty; with rows present, a
     * failure leaves them on screen. Retry reuses the current pageNum.
     */
    private void showNetErrorPage(){
        if (mListData == null || mListData.size() == 0) {
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTerminalSupervisionList();
                }
            });
        }
    }

    /**
     * Unregisters the two receivers that registerBroadcast attached in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSyncReceiver != null) {
            unregisterReceiver(mSyncReceiver);
        }

        if (mUploadReceiver != null) {
            unregisterReceiver(mUploadReceiver);
        }
    }

    /**
     * Undoes the increment from the scroll listener. Example: page 3 fails, pageNum goes back to 2
     * and hasMore becomes true, so the next scroll to the end asks for page 3 again. A failure on
     * page 1 changes nothing here.
     */
    private void rollbackPage() {
        if (pageNum > 1) {
            pageNum--;
            hasMore = true;
        }
    }

    /**
     * Called only for page one, right after the list is cleared, so local reports are never added
     * twice.
     */
    private void getUnUploadData() {
        //从服务器拿到数据后，合并本地未上传的数据
        mDBListData = getDataFromDB();

        if (mDBListData != null && mListData != null) {
            mListData.addAll(mDBListData);
            mAdapter.updateData(mListData);
        }
    }


    /**
     * Posts one stored report's JSON with steps "1,2,3,4". The result is broadcast and the tapped
     * row's uploading flag is cleared on any failure.
     */
    private void doTerminalSupervisionReport(final TerminalReportLocalModel localModel, final LocationActionModel model) {

        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/tsupload/business-json.json");

            if (mLoginModel != null) {
                params.put("userId", mLoginModel.getId());
            }

            params.put("clientId", localModel.getClientId());
            params.put("step", "1,2,3,4");
            params.put("json", localModel.getDataJson());

            // The pics field is a comma-separated path list. Each path gets a new random file
            // uuid, and the list is stored as the JSON data of the associated-file record.
            String picPath = localModel.getPics();
            List<ImageReportUploadModel> detailList = new ArrayList<>();

            if (!TextUtils.isEmpty(picPath)) {
                String paths[] = picPath.split("\\,");
                for (String path : paths) {
                    ImageReportUploadModel imageReportUploadModel = new ImageReportUploadModel();
                    imageReportUploadModel.setFilePath(path);
                    imageReportUploadModel.setFileUuid(UUID.randomUUID().toString());
                    detailList.add(imageReportUploadModel);
                }
            }

            String jsonData = new Gson().toJson(detailList);

            /**
             * Associated File Tables
             */
            final AssociatedFileModel assFileModel = new AssociatedFileModel();

            // The business date is the record's timestamp, or the current time in milliseconds as
            // text when the record has none.
            assFileModel.setBusinessDate(!TextUtils.isEmpty(localModel.getTimeStamp()) ? localModel.getTimeStamp() : System.currentTimeMillis() + "");
            assFileModel.setBusinessName("终端督查");
            assFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION);
            assFileModel.setJsonData(jsonData);

            XHttpClient.post(url, params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.wait_load_ing), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(mContext, responseBody);

                            if (payload != null) {
                                String businessUuid = payload.optString("businessUuid");

                                //两种情况，没图片或者有图片
                                if (TextUtils.isEmpty(localModel.getPics()) || TextUtils.isEmpty(businessUuid)) {
                                    ReportLocalDBHelper photoLocalDB = ReportLocalDBHelper.getInstance();
                                    photoLocalDB.openDatabase();
                                    photoLocalDB.delByClientId(localModel.getClientId());
                                    photoLocalDB.closeDatabase();

                                    sendMainUploadResult(localModel.getClientId(), 1);

                                } else {
                                    assFileModel.setUuid(businessUuid);
                                    assFileModel.setClientId(localModel.getClientId());

                                    AssociatedFileDBHelper fileDBHelper = AssociatedFileDBHelper.getInstance();
                                    fileDBHelper.openDatabase();
                                    fileDBHelper.toUpdate(assFileModel);
                                    fileDBHelper.closeDatabase();

                                    ReportLocalDBHelper photoLocalDB = ReportLocalDBHelper.getInstance();
                                    photoLocalDB.openDatabase();
                                    photoLocalDB.delByClientId(localModel.getClientId());
                                    photoLocalDB.closeDatabase();

                                    //复制断点上传的文件
                                    copyFile(businessUuid, localModel.getPics());

                                    // Starts AssociatedFileService with operation type 1001 and
                                    // the main business uuid. That uuid matches the saved
                                    // associated-file record and the directory the pictures were
                                    // copied into.
                                    Intent intent = new Intent(TerminalSupervisionListActivity.this, AssociatedFileService.class);
                                    intent.putExtra("type", 1001);
                                    intent.putExtra("uuid", businessUuid); //主业务UUID，通知服务器上传完毕图片
                                    startService(intent);

                                    sendMainUploadResult(localModel.getClientId(), 2);
                                }

                                // Reloading page one replaces the local row with the server's copy
                                // of the report.
                                pullToRefresh.autoRefresh();
                            } else {
                                // Broadcasts result 0 and clears the uploading flag, so the user
                                // can tap the row again.
                                sendMainUploadResult(localModel.getClientId(), 0);
                                model.setUpload(false);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, header, responseBody, throwable);
                            sendMainUploadResult(localModel.getClientId(), 0);
                            model.setUpload(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
        } else {
            sendMainUploadResult(localModel.getClientId(), 0);
            model.setUpload(false);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Broadcasts the main upload outcome for one clientId. This code sends 0 on failure, 1 for a
     * report without pictures, and 2 once picture upload has been handed to the service.
     */
    private void sendMainUploadResult(String clientId, int result) {

        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT);
        intent.putExtra("result", result);
        intent.putExtra("clientId", clientId);
        sendBroadcast(intent);
    }

    private void copyFile(String uuid, String pics) {

        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(pics)) {
            String paths[] = pics.split("\\,");

            for (String item : paths) {
                if (!TextUtils.isEmpty(item)) {
                    FileUtils.copy(item.replace("file://", ""), FileUtils.getPictureSavePathBreakUpload(uuid, "") +
                            File.separator + "take_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString() + ".jpg");
                }
            }
        }
    }


}
