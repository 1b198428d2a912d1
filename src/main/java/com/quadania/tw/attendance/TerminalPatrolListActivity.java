/*
 * Shows a list of terminal patrol records in which unsynced local records sit above pages fetched
 * from the server, with pull-to-refresh and load-more on scroll. Local records are read from
 * ReportLocalDBHelper and converted to LocationActionModel. Server pages are merged into the same
 * mListData that the adapter shows. Tapping a local record posts it to the upload endpoint, then
 * deletes it locally and, if attachments are pending, hands them to AssociatedFileService.
 * Broadcasts from the upload and offline-sync flows trigger reloads, and every upload outcome is
 * reported back through a result broadcast.
 */
package com.quadania.tw.attendance;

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
import com.quadania.tw.adapter.TerminalPatrolListAdapter;
import com.quadania.tw.attendance.terminal.TerminalDynamicDetailActivity;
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
import com.quadania.tw.model.TerminalPatrolLocalModel;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state (pageNum, hasMore, isLoadingMore) is shared by the refresh handler, the scroll
 * listener, both receivers and the network callbacks; all of them run on the main thread, so no
 * locking is used.
 */
public class TerminalPatrolListActivity extends BaseActionBarActivity {

    /**
     * Message codes for the handler, which adds or removes the load-more footer after a page
     * response.
     */
    private static final int GROUP_FOOT_SHOW = 101;
    private static final int GROUP_FOOT_HIDE = 102;
    private ListView mListView;
    private EmptyHintView empty_hint;
    private TerminalPatrolListAdapter mAdapter;
    /**
     * Created once in initView and passed to the adapter, so later clear/addAll calls change the
     * data the adapter already holds.
     */
    private List<LocationActionModel> mListData;

    /**
     * 10000 selects the "all" list, which uses the filter params passed in; any other value is
     * sent as behaviorType. It defaults to 4 when the extra is absent.
     */
    private int mType;
    private XHttpParams mParams;

    /**
     * Rebuilt in place by getLocationModel; page 1 of every server load copies it into the top of
     * mListData.
     */
    private List<LocationActionModel> localModelList;
    private PullRefreshLayout pullToRefresh;

    private boolean hasMore = false;
    /**
     * pageNum is 1-based; pageSize is sent as-is on every request.
     */
    private int pageSize = 20;
    private int pageNum = 1;
    /**
     * Set by the scroll listener before it increments pageNum. If it is still true when a request
     * finishes, onFinish undoes that increment.
     */
    private boolean isLoadingMore = false;

    private String companyId;  //企业 UUID
    private View rootView;
    /**
     * Client id of a local record to upload as soon as the screen opens; when null, no record
     * matches and nothing is auto-uploaded.
     */
    private String uploadClientId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView sets mType and empty_hint before initTitle reads them, and
        // initLocalList creates localModelList and mAdapter before getSaleDetailList's callback
        // uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_patrol_list_layout, true);
        initView();
        initTitle();
        initLocalList();
        getSaleDetailList();
        registerBroadcast();
    }

    private void initTitle() {
        // Both branches set the same empty-hint text; only the title source differs.
        if (mType == 10000) {
            setTitle(getIntent().getStringExtra("title"));
            empty_hint.setData(1, R.string.no_data_terminal_patrol);
        } else {
            setTitle(R.string.terminal_patrol_detail_list);
            empty_hint.setData(1, R.string.no_data_terminal_patrol);
        }
    }

    private void initView() {
        // One footer view is inflated here and reused; the handler attaches or detaches it
        // depending on whether more pages exist.
        rootView = View.inflate(mContext, R.layout.list_load_more, null);
        AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        rootView.setLayoutParams(lp2);
        empty_hint = (EmptyHintView) findViewById(R.id.empty_hint);
        pullToRefresh = (PullRefreshLayout) findViewById(R.id.pullToRefresh);
        mListView = (ListView) findViewById(R.id.listView);
        mListData = new ArrayList<>();

        pullToRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset to page 1 and reload local records, so the page-1 merge reflects the
                // current database contents.
                pageNum = 1;
                getLocationModel();
                getSaleDetailList();
            }
        });
        // The company comes from FindConstant when set, otherwise from the stored default company
        // when logged in; if neither applies, companyId stays null.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else {
            if (mLoginModel != null) {
                companyId = SharedHelper.getDefaultCompany(this).getCompanyUuid();
            }
        }


        // 需要自动上传的本地记录的 ClientID
        uploadClientId = getIntent().getStringExtra("clientId");
        mType = getIntent().getIntExtra("type", 4);
        mParams = (XHttpParams) getIntent().getSerializableExtra("params");
        String terminalId = getIntent().getStringExtra("terminalId");
        // terminalId is written into the passed params object, so the "all" request filters by
        // terminal; it is ignored when no params were passed.
        if (!TextUtils.isEmpty(terminalId) && mParams != null) {
            mParams.put("terminalId", terminalId);
        }

    }

    private void registerBroadcast() {
        // The upload receiver handles file-upload progress, and the sync receiver handles offline
        // sign-in sync; both are unregistered in onDestroy.
        mContext.registerReceiver(mUploadReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD));
        mContext.registerReceiver(mSyncReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_OFFLINE_SIGN_IN));
    }


    private void getLocationModel() {
        // The same list instance is cleared and refilled rather than replaced.
        if (localModelList == null) {
            localModelList = new ArrayList<>();
        } else {
            localModelList.clear();
        }

        // Only records of the "TERMINAL_PATROL" category for the current company are loaded.
        List<TerminalReportLocalModel> localModels = ReportLocalDBHelper.getSyncReportListByCompanyId(this, "TERMINAL_PATROL", companyId);
        List<LocationActionModel> actionModels = new ArrayList<>();
        Gson gson = new Gson();
        for (TerminalReportLocalModel item : localModels) {
            // Each stored record keeps its payload as JSON, which is parsed and then converted
            // into the row model the adapter shows.
            TerminalPatrolLocalModel data = gson.fromJson(item.getDataJson(), TerminalPatrolLocalModel.class);
            LocationActionModel tmpModel = TerminalPatrolLocalModel.convertToLocationActionModel(data);
            localModelList.add(tmpModel);
        }


    }

    /**
     * 获取终端巡查列表数据
     */
    private void getSaleDetailList() {
        // When the network is unavailable, the else branch rolls back paging, ends the refresh
        // animation and may show the error page.
        if (XHttpHelper.checkHttp(mContext)) {
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url;
            //判断是全部的列表还是个人
            if (mType == 10000) {
                //全部
                url = URLList.getFullUrl("/rest/basedata/sale-detail-all.json");
                if (mParams != null) {
                    // Copies the filter params passed to this screen into the token-bearing
                    // request params.
                    params.setRequestParams(mParams);
                }
            } else {
                url = URLList.getFullUrl("/rest/basedata/all-getsaledetailall-new.json");
                // The personal list is filtered by behavior type and company instead of by passed
                // params.
                params.put("behaviorType", mType);
                params.put("comUuid", companyId);
            }
            params.put("pageSize", pageSize);
            params.put("pageNum", pageNum);
            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("getBehaviordetail success:" + responseBody);
                    // checkError returns null for an error response; the else branch then shows
                    // the error page if the list is empty.
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody, false);
                    if (jsonObject != null) {
                        // Clearing the flag here on a valid response keeps the incremented
                        // pageNum; on an error response the flag stays set and onFinish rolls the
                        // page back.
                        isLoadingMore = false;
                        JSONObject result = jsonObject.optJSONObject("result");
                        if (result != null) {
                            JSONArray list = result.optJSONArray("resultList");
                            if (list != null) {
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<LocationActionModel>>() {
                                }.getType();
                                List<LocationActionModel> locationActionModels = gson.fromJson(list.toString(), listType);

                                if (pageNum == 1) {
                                    //请求数据第一页的时候清除旧数据
                                    mListData.clear();
                                    // Local records are placed first, so they always appear above
                                    // server records after a first-page load.
                                    mListData.addAll(localModelList);
                                }

                                if (locationActionModels != null && locationActionModels.size() > 0) {
                                    for (LocationActionModel m : locationActionModels) {
                                        // Duplicates are skipped through List.contains, which
                                        // relies on LocationActionModel's equals.
                                        if (!mListData.contains(m)) {
                                            mListData.add(m);
                                        }
                                    }

                                }

                                if (mListData != null) {
                                    mAdapter.updateData(mListData);
                                }
                            }
                            // A missing totalPage reads as 0, which hides the footer. With
                            // totalPage 3, pageNum 2 shows the footer (more to load), and pageNum
                            // 3 hides it.
                            int totalPage = result.optInt("totalPage");
                            if (totalPage > pageNum) {
                                //显示ListView的页脚
                                hasMore = true;
                                // hasMore is what the scroll listener checks before requesting the
                                // next page.
                                handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
                            } else {
                                //隐藏ListView的页脚
                                hasMore = false;
                                handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
                            }
                        }
                        // The empty view is attached only after the first response, so the no-data
                        // hint does not flash while the first page is loading.
                        if (mListView.getEmptyView() == null) {
                            empty_hint.setVisibility(View.VISIBLE);
                            mListView.setEmptyView(empty_hint);
                        }
                        hideNetErrorPage();
                    } else {
                        showNetErrorPage();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    showNetErrorPage();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Undoes a failed load-more. For example, if scrolling raised pageNum from 2
                    // to 3 and the request failed, it returns to 2; Math.max keeps it at 1 or
                    // above.
                    if (isLoadingMore) {
                        isLoadingMore = false;
                        pageNum = Math.max(1, pageNum - 1);
                    }
                    // The refresh header is closed after 300 ms rather than at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefresh.refreshComplete();
                        }
                    }, 300L);
                }
            });
        } else {
            if (isLoadingMore) {
                isLoadingMore = false;
                // Same rollback as in onFinish, but without the lower bound of 1.
                pageNum--;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.refreshComplete();
                }
            }, 300L);
            showNetErrorPage();
        }
    }

    private void showNetErrorPage() {
        // The full-screen error page is shown only when there is nothing to display; existing rows
        // stay visible otherwise.
        if (mListData == null || mListData.size() == 0) {
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reloads whatever pageNum is current.
                    getSaleDetailList();
                }
            });
        }
    }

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


    private void initLocalList() {
        // Local records are shown right away, before the network request returns.
        getLocationModel();


        mListData.clear();
        mListData.addAll(localModelList);
        // The first call creates the adapter and attaches the scroll listener; later calls only
        // notify the adapter.
        initList();
        for (LocationActionModel item : localModelList) {
            // Auto-upload of the record named by the "clientId" extra; the database is queried
            // again because the list holds converted models, while the upload needs the raw stored
            // record.
            if(item.getClientId().equals(uploadClientId)){
                List<TerminalReportLocalModel> localModels = ReportLocalDBHelper.getSyncReportListByCompanyId(
                        mContext, "TERMINAL_PATROL", companyId
                );
                for (TerminalReportLocalModel reportItem : localModels) {
                    if(reportItem.getClientId().equals(item.getClientId())){
                        // The row is marked as uploading before the request; doHttpSubmitPatrol
                        // clears the mark on any failure path.
                        item.setUpload(true);
                        mAdapter.notifyDataSetChanged();
                        doHttpSubmitPatrol(reportItem, item);
                    }
                }
            }
        }
    }

    private void initList() {
        if (mAdapter == null) {
            mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dp10));
            mAdapter = new TerminalPatrolListAdapter(mContext, mListData, myOnItemClick);
            mListView.addFooterView(rootView);
            mListView.setAdapter(mAdapter);
            mListView.removeFooterView(rootView);
            mListView.setOnScrollListener(myOnScrollListener);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /***********终端巡查上传**************/

    public void doHttpSubmitPatrol(TerminalReportLocalModel localModel, final LocationActionModel model) {
        // When offline, the row goes back to not uploading and result 0 is broadcast without
        // sending anything.
        if (XHttpHelper.checkHttp(mContext, false)) {
            final TerminalPatrolLocalModel data = new Gson().fromJson(localModel.getDataJson(), TerminalPatrolLocalModel.class);
            JSONArray array = new JSONArray();
            try {
                // The request body is a JSON array holding one object: type "WORK_LOG" with the
                // record's JSON as content.
                JSONObject object = new JSONObject();
                object.put("type", "WORK_LOG");
                object.put("content", data.getJson());
                array.put(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl("/rest/upload/business-json.json");
            params.put("json", array.toString());
            LogUtils.i("发送请求：\n" + url);


            //关联文件业务数据
            final AssociatedFileModel assFileModel = new AssociatedFileModel();
            assFileModel.setJsonData(new Gson().toJson(data.getDetail()));
            // createTime is stored as its string form.
            assFileModel.setBusinessDate(data.getCreateTime() + "");
            assFileModel.setBusinessName("终端巡查");
            assFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL);


            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    LogUtils.d("success:" + responseBody);
                    JSONObject jsonObject = XHttpHelper.checkError(mContext, responseBody, false);
                    if (jsonObject != null) {
                        // The server answers with a "content" array; each entry carries the new
                        // server id and a state.
                        JSONArray content = jsonObject.optJSONArray("content");
                        try {
                            if (content != null && content.length() > 0) {
                                for (int i = 0; i < content.length(); i++) {
                                    JSONObject object = content.getJSONObject(i);
                                    String uuid = object.optString("id");
                                    String state = object.optString("state");
                                    // An entry missing its id or state counts as a failure for
                                    // that entry; the loop goes on to the next one.
                                    if (TextUtils.isEmpty(state) || TextUtils.isEmpty(uuid)) {
                                        model.setUpload(false);
                                        mAdapter.notifyDataSetChanged();
                                        sendMainUploadResult(localModel.getClientId(), 0);
                                        continue;
                                    }
                                    if (state.equals("SUCCESS")) {
                                        // PROCEEDING means the record still has images to send, so
                                        // the file record, image copies and upload service are set
                                        // up; otherwise the local record is simply deleted.
                                        if (data.getUploadStatus().equals("PROCEEDING")) {
                                            // Links the file record to the new server uuid and the
                                            // local clientId. Each database helper is opened and
                                            // closed around its single operation.
                                            assFileModel.setUuid(uuid);
                                            assFileModel.setClientId(localModel.getClientId());
                                            AssociatedFileDBHelper fileDBHelper = AssociatedFileDBHelper.getInstance();
                                            fileDBHelper.openDatabase();
                                            fileDBHelper.toUpdate(assFileModel);
                                            fileDBHelper.closeDatabase();
                                            //删除本地数据
                                            ReportLocalDBHelper photoLocalDB = ReportLocalDBHelper.getInstance();
                                            photoLocalDB.openDatabase();
                                            // Deleting by clientId keeps the uploaded record from
                                            // showing again as a local row after the refresh
                                            // below.
                                            photoLocalDB.delByClientId(localModel.getClientId());
                                            photoLocalDB.closeDatabase();

                                            // Copies the record's images into the resumable-upload
                                            // folder for this uuid before the service is started.
                                            copyFile(uuid, data.getDetail());

                                            Intent intent = new Intent(mContext, AssociatedFileService.class);
                                            // Service type 1001 with the server uuid starts the
                                            // attachment upload for this record.
                                            intent.putExtra("type", 1001);
                                            intent.putExtra("uuid", uuid);
                                            mContext.startService(intent);

                                            sendMainUploadResult(localModel.getClientId(), 2);
                                        } else {
                                            ReportLocalDBHelper photoLocalDB = ReportLocalDBHelper.getInstance();
                                            photoLocalDB.openDatabase();
                                            photoLocalDB.delByClientId(localModel.getClientId());
                                            photoLocalDB.closeDatabase();
                                            //删除成功！
                                            sendMainUploadResult(localModel.getClientId(), 1);
                                        }

                                        // autoRefresh goes through onRefreshBegin, which reloads
                                        // local records and page 1, so the record reappears as a
                                        // server row.
                                        pullToRefresh.autoRefresh();
                                    } else if (state.equals("ERROR") || state.equals("FAILURE")) {
                                        model.setUpload(false);
                                        mAdapter.notifyDataSetChanged();
                                        //报错
                                        sendMainUploadResult(localModel.getClientId(), 0);
                                    }
                                }
                            } else {
                                // An empty or missing content array is treated as a failed upload.
                                model.setUpload(false);
                                mAdapter.notifyDataSetChanged();
                                sendMainUploadResult(localModel.getClientId(), 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            model.setUpload(false);
                            mAdapter.notifyDataSetChanged();
                            sendMainUploadResult(localModel.getClientId(), 0);
                        }
                    } else {
                        model.setUpload(false);
                        mAdapter.notifyDataSetChanged();
                        sendMainUploadResult(localModel.getClientId(), 0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    model.setUpload(false);
                    mAdapter.notifyDataSetChanged();
                    sendMainUploadResult(localModel.getClientId(), 0);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            model.setUpload(false);
            mAdapter.notifyDataSetChanged();
            sendMainUploadResult(localModel.getClientId(), 0);
        }
    }


    /**
     * Reports an upload outcome for a local record: 0 is failure, 1 is uploaded with no pending
     * attachments, and 2 is uploaded with attachments handed to the file service.
     */
    private void sendMainUploadResult(String clientId, int result) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT);
        intent.putExtra("result", result);
        intent.putExtra("clientId", clientId);
        sendBroadcast(intent);
    }

    private void copyFile(String uuid, List<ImageReportUploadModel> dataList) {
        // Nothing is copied when there is no server uuid or no image list.
        if (TextUtils.isEmpty(uuid) || dataList == null || dataList.isEmpty()) {
            return;
        }

        //复制图片到断点上传目录
        int index = 0;
        for (ImageReportUploadModel item : dataList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                // Each image gets a file name stamped with the current time in milliseconds plus
                // a running index, so copies made in the same millisecond keep distinct names.
                FileUtils.copy(item.getFilePath().replace("file://", ""), FileUtils.getPictureSavePathBreakUpload(uuid, item.getImageChildId()) + File.separator + "take_" + System.currentTimeMillis() + "_" + (index++) + ".jpg");
            }
        }

    }

    /**
     * Loads the next page when scrolling stops with the end of the list in view.
     */
    private final AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {

        // Updated on every onScroll call and read when the scroll state becomes idle.
        boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // hasMore comes from the last page response, and isLoadingMore stops a second
                // request while one is in flight.
                if (mLastItemVisible && hasMore && !isLoadingMore) {
                    isLoadingMore = true;
                    // The page is advanced before the request; onFinish or the offline branch
                    // moves it back if the load does not succeed.
                    pageNum++;
                    getSaleDetailList();

                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The -1 lets the next to last item count as the end. For example, with 21 items
            // counting the footer, first visible 14 and 6 visible, 14+6=20 ≥ 20, so it is true.
            mLastItemVisible = (totalItemCount > 0)
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
    };


    /**
     * Reacts to file-upload broadcasts: result 997 reloads page 1 without re-reading local
     * records, 998 is ignored, and any other result refreshes fully when the type belongs to
     * terminal patrol.
     */
    BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // A missing result reads as 0, which takes the refresh branch.
            int result = intent.getIntExtra("result", 0);

            if (result == 997) {
                pageNum = 1;
                getSaleDetailList();
            } else if (998 != result) {
                //刷新界面
                if (MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD.equals(intent.getAction())) {
                    // A null or empty type never triggers a refresh; autoRefresh also re-reads
                    // local records through onRefreshBegin.
                    if (!TextUtils.isEmpty(type) && type.startsWith(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
                        pullToRefresh.autoRefresh();
                    }
                }
            }
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread building the activity, the main
     * thread, so footer changes run on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GROUP_FOOT_SHOW: {
                    //显示ListView的页脚
                    mListView.removeFooterView(rootView);
                    mListView.addFooterView(rootView);
                    break;
                }
                case GROUP_FOOT_HIDE: {
                    //隐藏ListView的页脚
                    mListView.removeFooterView(rootView);
                    break;
                }
            }
        }
    };


    /**
     * Reloads local records and page 1 after an offline sign-in sync; a broadcast without a "type"
     * extra defaults to 256 and also reloads, while other values are ignored.
     */
    BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                int type = intent.getIntExtra("type", 256);
                switch (type) {
                    case 256:
                        pageNum = 1;
                        getLocationModel();
                        getSaleDetailList();
                        break;
                }
            }
        }
    };

    MyClickListener myOnItemClick = new MyClickListener() {
        @Override
        public void onClick(Object clickedItem) {
            // A local row uploads on tap; a server row either retries its attachment upload or
            // opens the detail page.
            LocationActionModel model = (LocationActionModel) clickedItem;
            if (model.isLocal()) {
                //点击上传按钮
                if (!model.isUpload()) {
                    // Finds the raw stored record by clientId and stops at the first match.
                    List<TerminalReportLocalModel> localModels = ReportLocalDBHelper.getSyncReportListByCompanyId(mContext, "TERMINAL_PATROL", companyId);
                    for (TerminalReportLocalModel item : localModels) {
                        if (item.getClientId().equals(model.getClientId())) {
                            model.setUpload(true);
                            mAdapter.notifyDataSetChanged();
                            doHttpSubmitPatrol(item, model);
                            break;
                        }
                    }

                }
            } else {
                // 线上数据点击时要 考虑是否是上传失败
                if (model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING) && AssociatedFileHelper.getNewInstance(TerminalPatrolListActivity.this).isCanUploadFromSDCard(model.getUuid())) {
                    //上传失败，点击重试
                    if (!model.isUpload()) {
                        // The row is marked as uploading before the service starts, so a repeat
                        // tap does nothing.
                        model.setUpload(true);
                        mAdapter.notifyDataSetChanged();
                        //重试
                        Intent intent = new Intent(mContext, AssociatedFileService.class);
                        // Service type 1004 retries the attachment upload for this uuid under the
                        // terminal patrol business type.
                        intent.putExtra("type", 1004);
                        intent.putExtra("uuid", model.getUuid());
                        intent.putExtra("businessType", FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL);
                        mContext.startService(intent);
                    }
                } else {
                    // 跳转到详情页
                    Intent intent = new Intent(TerminalPatrolListActivity.this, TerminalDynamicDetailActivity.class);
                    // The detail screen gets the server uuid and the type as the string "4".
                    intent.putExtra("id", model.getUuid());
                    intent.putExtra("type", "4");
                    startActivity(intent);
                }
            }
        }
    };


}
