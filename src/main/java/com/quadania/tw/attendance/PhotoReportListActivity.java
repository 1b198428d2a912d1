/*
 * Shows the current user's photo reports for one company, with offline reports still held in the
 * local database listed first and server pages after them, and lets the user upload or resume each
 * one. A pull-to-refresh rebuilds the local entries from the database and reloads the first server
 * page, and scrolling to the bottom loads the next page, keyed by the last row's business date.
 * Tapping a local row posts its stored JSON to the server, and tapping a server row whose files
 * are part-sent hands it to AssociatedFileService. The outcome of each upload is broadcast, and
 * file-upload broadcasts from the service trigger another refresh, so the list and the database
 * stay in step.
 */
package com.quadania.tw.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.adapter.PhotoReportListAdapter;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.fileupload.AssociatedFileHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.model.attendance.TerminalImageReportInfoModel;
import com.quadania.tw.model.attendance.TerminalImageReportListModel;
import com.quadania.tw.model.attendance.TerminalImageReportUploadModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照上报记录列表
 *
 */
public class PhotoReportListActivity extends BaseActionBarActivity implements
		View.OnClickListener{

    private EmptyHintView empty_hint;
	private PullRefreshLayout mPullToRefreshView;
	private ListView list;
	private PhotoReportListAdapter reportListAdapter;
	/**
	 * Always holds the local entries first, followed by every server page loaded since the last
	 * first-page load, and is the same list object the adapter was built with, so it is changed in
	 * place and never replaced.
	 */
	private List<TerminalImageReportInfoModel> modelList; //列表内容
    /**
     * Rebuilt in place by getLocationModel; it must be non-null before the first-page success
     * handler copies it, which initLocalList in onCreate ensures.
     */
    private List<TerminalImageReportInfoModel> localModelList;
	private View mFoot;
	/**
	 * Comes from the last server page and is false until the first page arrives, so no page is
	 * loaded from scrolling before then.
	 */
	private boolean hasMore; //判断是否有更多
	/**
	 * Set and cleared by the list request's onStart and onFinish, so one scroll-to-bottom cannot
	 * start a second page request while one is in flight.
	 */
	private boolean isLoading;
	private String companyId;
	private TerminalImageReportListModel imageReportListModel;
	private final static int FOOT_SHOW = 101;
	private final static int FOOT_HIDE = 102;
	/**
	 * Client id passed by the launching intent; the matching local report starts uploading as soon
	 * as the screen opens.
	 */
	private String uploadClientId;
	/**
	 * Client ids with an upload request in flight: added before the post and removed in onFinish,
	 * so a second tap on the same local row is ignored.
	 */
	private final Set<String> uploadingClientIds = new HashSet<>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_report_list,true);
		
		getSupportActionBar().setTitle(R.string.photo_report_detail);//照片上报详情

		// The order matters: initView creates modelList and reads uploadClientId, initLocalList
		// needs both and builds the adapter, and autoRefresh then loads the server data.
		initView();
		initBroadcast();
        initLocalList();
		autoRefresh();
	}
	
	private void initView() {
        empty_hint = (EmptyHintView) findViewById(R.id.empty_hint);
		mPullToRefreshView = (PullRefreshLayout) findViewById(R.id.pullToRefreshView);
		list = (ListView) findViewById(R.id.list);
        // The load-more footer is 50 dp high and is added before any adapter is set, which older
        // ListView versions require for footers; it starts hidden.
        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(
                mContext, 50f));
        mFoot.setLayoutParams(lp);
        list.addFooterView(mFoot);
        mFoot.setVisibility(View.GONE);
		mPullToRefreshView.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, list,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
                // Local entries are rebuilt before the request so the success handler puts current
                // offline records ahead of the fresh first page.
                getLocationModel();
                doGetMyPhotoReportList(false,"");
			}
		});
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    if (hasMore && !isLoading) {
                        // The server pages by date: the offset is the business date of the last
                        // row shown, and an empty offset means the first page.
                        doGetMyPhotoReportList(false, modelList.get(modelList.size()-1).getBusDate());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The footer is counted in totalItemCount, so this is true when the view reaches
                // the row just before it; with 20 rows plus the footer, total is 21, and a first
                // visible row of 15 with 6 visible gives 21 >= 20.
                mLastItemVisible = totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount >= (totalItemCount - 1));
            }
        });
        uploadClientId = this.getIntent().getStringExtra("clientId");
        // The company comes from FindConstant.FIND_MENU_COMPANY_ID when it is non-empty, otherwise
        // from the saved default company when logged in, and stays null if neither applies.
        if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)){
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        } else if (mLoginModel != null){
            companyId =SharedHelper.getDefaultCompany(PhotoReportListActivity.this).getCompanyUuid();
        }
        modelList = new ArrayList<>();
    }

	@Override
	public void onClick(View v) {
		
	}
	
	private void initBroadcast() {
		IntentFilter intentNetFilter = new IntentFilter();
		intentNetFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD); //上传文件的反馈
		// Registered through mContext and paired with the unregister in onDestroy.
		mContext.registerReceiver(this.mReportResultReceiver, intentNetFilter);
	}

	/**
	 * Posts a request for 20 reports after the given offset; the callbacks decide whether to
	 * replace the list (empty offset) or append to it, and only first-page errors show the error
	 * page.
	 */
	private void doGetMyPhotoReportList(boolean isShowDialog, final String offset) {
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList
					.getFullUrl("/rest/terminal/my-image-upload-list.json");
			if (null != mLoginModel) {
				params.put("userId", mLoginModel.getId());
			}
			params.put("companyId", companyId);
			// An empty offset asks for the newest page and also tells the success handler to
			// rebuild the list.
			params.put("offset",offset);
			params.put("limit", 20);

			XHttpClient.post(url, params, new XHttpHandler(mContext,
					isShowDialog, mContext
							.getString(R.string.loading), true) {

				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);

					JSONObject joReturn = XHttpHelper.checkError(mContext,
							content);
					if (null != joReturn) {
						String jsonList = joReturn.optString("list");
						if (!TextUtils.isEmpty(jsonList)) {
							Gson gson = new Gson();
							imageReportListModel = gson.fromJson(jsonList,
									TerminalImageReportListModel.class);
                            hasMore = imageReportListModel.isHasMore();
                            //列表底部添加loading效果
                            if (hasMore){
                                handler.obtainMessage(FOOT_SHOW).sendToTarget();
                            } else {
                                handler.obtainMessage(FOOT_HIDE).sendToTarget();
                            }
                            // On a first-page load the old rows are dropped and the local entries
                            // put back on top; pages loaded from scrolling are only appended.
                            if (TextUtils.isEmpty(offset)){
                                modelList.clear();
                                modelList.addAll(localModelList); //上拉加载不添加本地数据
                            }
                            modelList.addAll(imageReportListModel.getContent());

                            initList();
						}
                        // The empty view is attached once, after the first successful answer, so
                        // the hint does not flash before data has loaded.
                        if (list.getEmptyView() == null) {
                            empty_hint.setVisibility(View.VISIBLE);
                            list.setEmptyView(empty_hint);
                        }
                        hideNetErrorPage();
                    } else {
                        // A failed page loaded from scrolling leaves the rows already shown in
                        // place; only a failed first page can show the error page.
                        if (TextUtils.isEmpty(offset)){
                            showNoNetErrorView();
                        }
                    }
				}

                @Override
                public void onFinish() {
                    // Cleared before super.onFinish so the scroll listener can request again, and
                    // refreshComplete ends the pull animation whether the call succeeded or
                    // failed.
                    isLoading = false;
                    super.onFinish();
                    mPullToRefreshView.refreshComplete();
                }

                @Override
				public void onStart() {
					isLoading = true;
					super.onStart();
				}

				@Override
				public void onFailure(int errorNo, Header[] headers,
						String content, Throwable error) {
					super.onFailure(errorNo, headers, content, error);
					if (TextUtils.isEmpty(offset)){
						showNoNetErrorView();
					}
				}
			});
		} else {
			// With no network no callback will run, so the pull animation is ended here.
			mPullToRefreshView.refreshComplete();
			if (TextUtils.isEmpty(offset)){
				showNoNetErrorView();
			}
		}
	}
	
	private void showNoNetErrorView(){
		// The error page replaces the list only when there is nothing to show, so cached rows stay
		// visible after a failed refresh.
		if(modelList == null || modelList.isEmpty()){
			showNetErrorPage(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doGetMyPhotoReportList(true,"");
				}
			});
		}
	}

	/**
	 * 初始化列表
	 */
	private void initList() {
		// The adapter is built once around modelList; later changes to that list only need a
		// data-set notification.
		if (null == reportListAdapter) {
			reportListAdapter = new PhotoReportListAdapter(PhotoReportListActivity.this,
					modelList);
			list.setAdapter(reportListAdapter);
			list.setOnItemClickListener(onItemClickListener);
		} else {
			reportListAdapter.notifyDataSetChanged();
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions past the adapter's count belong to the load-more footer and are ignored.
			if (position >= reportListAdapter.getCount()) return;
			TerminalImageReportInfoModel model = (TerminalImageReportInfoModel) reportListAdapter.getItem(position);
			PhotoReportListActivity.this.onItemClick(model);
		}
	};

    /**
     * Local rows are uploaded, part-sent server rows are resumed, and any other server row opens
     * its detail screen.
     */
    public void onItemClick(TerminalImageReportInfoModel model){
        if (model.isLocal()){
            // The database is read again rather than using the row's stored record, so a report
            // already removed from the pending table is not posted; if none matches, nothing
            // happens.
            if (uploadingClientIds.contains(model.getClientId())) return;
            List<TerminalReportLocalModel> syncReportlist = ReportLocalDBHelper.getSyncReportListByCompanyId(
                    mContext,"TERMINAL_IMAGE",companyId);
            for (TerminalReportLocalModel terminalReportLocalModel : syncReportlist){
                if (terminalReportLocalModel.getClientId().equals(model.getClientId())){
                    model.setIsUpload(true);
                    reportListAdapter.notifyDataSetChanged();
                    doUploadData(terminalReportLocalModel,model);
                    return;
                }
            }
        } else {
            // A server row is resumed only when its status is PROCEEDING and its files can still
            // be read from the SD card; a row already marked as uploading is left alone.
            if (model.getUploadStatus().equals(FindConstant.FILE_UPLOAD_STATE_PROCEEDING)
                    &&AssociatedFileHelper.getNewInstance(PhotoReportListActivity.this).isCanUploadFromSDCard(model.getUuid())){
                //断点上传
                if (!model.isUpload()){
                    model.setIsUpload(true);
                    reportListAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(mContext, AssociatedFileService.class);
                    // The service is started with type 1004 and the report uuid, business type and
                    // child ids.
                    intent.putExtra("type", 1004);
                    intent.putExtra("uuid", model.getUuid());
                    intent.putExtra("businessType", FindConstant.ASSOCIATED_FILE_PHOTO_REPORT);
                    intent.putStringArrayListExtra("childIds", (ArrayList<String>) model.getChildIds());
                    mContext.startService(intent);
                }
            } else {
                //跳转详情
                Intent intent = new Intent(PhotoReportListActivity.this, PhotoReportDetailActivity.class);
                intent.putExtra("id", model.getUuid());
                startActivity(intent);
            }


        }
    }
	
	/**
	 * Starts the pull-refresh 300 ms later on the looper of the calling thread; the refresh
	 * callback then rebuilds local entries and loads the first page.
	 */
	public void autoRefresh(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.autoRefresh();
			}
		}, 300);
	}

	// ===================================拍照模块离线功能================================================================
    private void getLocationModel() {
        // The same list object is reused, because modelList copies from it during a first-page
        // load.
        if (localModelList==null){
            localModelList = new ArrayList<>();
        } else {
            localModelList.clear();
        }
        // Pending records are filtered by the TERMINAL_IMAGE type and the current company.
        List<TerminalReportLocalModel> syncReportlist = ReportLocalDBHelper.getSyncReportListByCompanyId(
                mContext,"TERMINAL_IMAGE",companyId);
        for (TerminalReportLocalModel model : syncReportlist){
            TerminalImageReportInfoModel infoModel = new TerminalImageReportInfoModel();
            // The first and last characters of the stored JSON are dropped before parsing, so a
            // stored "[{...}]" is read as the single object "{...}".
            TerminalImageReportUploadModel uploadModel = new Gson().fromJson(model.getDataJson().substring(1,model.getDataJson().length()-1), TerminalImageReportUploadModel.class);
            infoModel.setClientId(uploadModel.getClientId());
            // The business date is turned into a long by DateUtils and stored as its decimal
            // string, the same form the server rows carry as busDate.
            infoModel.setBusDate(DateUtils.getDateToLongHMS(uploadModel.getBusinessDate())+"");
            infoModel.setDescription(uploadModel.getDescription());
            infoModel.setDistance(uploadModel.getDistance());
            infoModel.setImageType(uploadModel.getImageType());
            infoModel.setIsDel(uploadModel.getIsDel()+"");
            infoModel.setIsExceedScope(uploadModel.getIsExceedScope());
            infoModel.setLocationName(uploadModel.getLocationName());
            infoModel.setLocationX(uploadModel.getLocationX());
            infoModel.setLocationY(uploadModel.getLocationY());
            infoModel.setTerminalName( model.getTerminalName());
            infoModel.setIsCompensation(uploadModel.getIsCompensation()+"");
            infoModel.setIsLocal(true);
            // The source record is kept so initLocalList can upload it without another database
            // read.
            infoModel.setReportLocalModel(model);
            localModelList.add(infoModel);
        }
    }

    /**
     * Posts one offline report's stored JSON; on success the local record is deleted and, if the
     * report still has files to send, they are copied and queued with AssociatedFileService, and
     * every outcome is broadcast through sendMainUploadResult.
     */
    private void doUploadData(final TerminalReportLocalModel model,final TerminalImageReportInfoModel infoModel) {
        if (XHttpHelper.checkHttp(mContext)) {

            // Marked before the request so taps on the same row are ignored until onFinish removes
            // it.
            uploadingClientIds.add(model.getClientId());
            String mUrl = URLList
                    .getFullUrl("/rest/terminal/upload-image-data.json");
            XHttpParams mParams = new XHttpParamsWithToken(mContext);

            String[] params = model.getPics().split("\\,");
            int count=0;
            for (String url : params){
                if (!url.startsWith("http")){ //过滤网络请求地址
                    count++;
                    Uri uri = Uri.parse(url);
                    String endWith = "."+FileUtils.getFileExtension(new File(uri.getPath()));
                    if (!TextUtils.isEmpty(endWith)){
                    }
                }
            }
            mParams.put("userId", mLoginModel.getId());
            // The stored JSON is sent unchanged, so the server receives the same text that was
            // saved offline.
            mParams.put("dataJson", model.getDataJson());

            final AssociatedFileModel assFileModel = new AssociatedFileModel();
            // The same outer characters are dropped as in getLocationModel, and the parsed model
            // supplies the associated-file fields and, later, the upload status and image list.
            final TerminalImageReportUploadModel jsonModel = new Gson().fromJson(model.getDataJson().substring(1,model.getDataJson().length()-1), TerminalImageReportUploadModel.class);
            if (jsonModel!=null) {
                assFileModel.setBusinessDate(DateUtils.getDateToLongHMS(jsonModel.getBusinessDate()) + "");
                assFileModel.setBusinessName("拍照上报");
                assFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT);
                assFileModel.setJsonData(new Gson().toJson(jsonModel.getDetail()));
                assFileModel.setClientId(model.getClientId());
            }

            XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, false,
                    mContext.getString(R.string.loading), true) {
                public void onSuccess(int statusCode, Header[] headers,
                                      String content) {
                    super.onSuccess(statusCode, headers, content);
                    JSONObject joReturn = XHttpHelper.checkError(mContext, content);
                    if (null != joReturn) {

                        // 上报
                        JSONArray tempArray = joReturn.optJSONArray("result");
                        JSONArray uploadImageUuidsArray = joReturn.optJSONArray("uploadImageUuids");
                        try {
                            // The first entry of "result" is treated as the report's client id and
                            // the first of "uploadImageUuids" as the business id; both must be
                            // non-empty for any database change.
                            String uuidSys = tempArray.getString(0);
                            String businessIdSys = uploadImageUuidsArray.getString(0);
                            if (!TextUtils.isEmpty(uuidSys) && !TextUtils.isEmpty(businessIdSys)){
                                // PROCEEDING in the stored report means images are still to be
                                // sent, so the file row is updated, the images are copied under
                                // the business id and the service is started with type 1001;
                                // otherwise only the offline record is deleted.
                                if (jsonModel.getUploadStatus().equals("PROCEEDING")){
                                    assFileModel.setUuid(businessIdSys);
                                    assFileModel.setClientId(uuidSys); // 返回的为ClientId
                                    AssociatedFileDBHelper assDBHelper = AssociatedFileDBHelper.getInstance();
                                    assDBHelper.openDatabase();
                                    assDBHelper.toUpdate(assFileModel);
                                    assDBHelper.closeDatabase();
                                    ReportLocalDBHelper localDBHelper = ReportLocalDBHelper.getInstance();
                                    localDBHelper.openDatabase();
                                    localDBHelper.delByClientId(uuidSys); //删除离线数据
                                    localDBHelper.closeDatabase();
                                    copyFile(businessIdSys, jsonModel.getDetail());
                                    Intent intent = new Intent(PhotoReportListActivity.this,AssociatedFileService.class);
                                    intent.putExtra("type", 1001);
                                    intent.putExtra("uuid",businessIdSys);
                                    startService(intent);
                                    sendMainUploadResult(uuidSys, 2); //上传成功
                                } else {
                                    ReportLocalDBHelper localDBHelper = ReportLocalDBHelper.getInstance();
                                    localDBHelper.openDatabase();
                                    localDBHelper.delByClientId(uuidSys); //删除离线数据
                                    localDBHelper.closeDatabase();
                                    sendMainUploadResult(uuidSys,1); //上报成功
                                }
                                // The pending list is rebuilt before the refresh so the uploaded
                                // report no longer appears as a local row.
                                getLocationModel();
                                mPullToRefreshView.autoRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMainUploadResult(model.getClientId(),0); //上传失败
                        }
                    } else {
                        sendMainUploadResult(model.getClientId(),0); //上传失败
                        // On a failed answer the row is unmarked so the user can tap it again.
                        infoModel.setIsUpload(false);
                        reportListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int errorNo, Header[] headers,
                                      String content, Throwable error) {
                    super.onFailure(errorNo, headers, content, error);
                    sendMainUploadResult(model.getClientId(),0); //上传失败
                    infoModel.setIsUpload(false);
                    reportListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    uploadingClientIds.remove(model.getClientId());
                    super.onFinish();
                }

            });

        } else {
            // With no network nothing is posted, the failure is still broadcast, and the row is
            // unmarked at once.
            sendMainUploadResult(model.getClientId(),0); //上传失败
            ToastUtils.show(this, R.string.check_net, 0);
            infoModel.setIsUpload(false);
            reportListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The result codes used here are 0 for failure, 1 when only the report data was sent, and 2
     * when files were also queued.
     */
    private void sendMainUploadResult(String clientId, int result){
        Intent intentSend = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT);
        intentSend.putExtra("result", result);
        intentSend.putExtra("clientId", clientId);
        sendBroadcast(intentSend);
    }

    /**
     * 拷贝文件
     * @param businessId
     * @param filePathModelList
     */
    private void copyFile(String businessId,
                                   List<ImageReportUploadModel> filePathModelList){
        // Nothing is copied when the business id is empty or the image list is null or empty;
        // entries without a file path are skipped.
        if (!TextUtils.isEmpty(businessId) && filePathModelList != null && !filePathModelList.isEmpty()){
            for (ImageReportUploadModel model : filePathModelList){
                if (!TextUtils.isEmpty(model.getFilePath())){
                        FileUtils.copy(model.getFilePath().replace("file://",""), FileUtils.getPictureSavePathBreakUpload(businessId,
                        		model.getImageChildId())+File.separator+"take_"+System.currentTimeMillis()+".jpg");
                }
            }
        }
    }

    /**
     * Listens for file-upload broadcasts and, for photo-report uploads only, rebuilds local
     * entries and reloads the first page 300 ms later.
     */
    protected BroadcastReceiver mReportResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD)){
                final String type = intent.getStringExtra("type");
                if (!TextUtils.isEmpty(type) && type.equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLocationModel();
                            doGetMyPhotoReportList(false,"");
                        }
                    },300);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcast.
        mContext.unregisterReceiver(mReportResultReceiver);
    }

    /**
     * Shows the offline entries before any server data arrives and starts the upload named by the
     * launching intent, if a local entry matches it.
     */
    private void initLocalList() {
        getLocationModel();
        modelList.clear();
        modelList.addAll(localModelList); //本地数据放到首位
        initList();//初始化列表
        for (TerminalImageReportInfoModel model : localModelList){
            // A null uploadClientId matches no entry, so opening the screen without that extra
            // starts no upload.
            if (model.getClientId().equals(uploadClientId)){
                model.setIsUpload(true);
                reportListAdapter.notifyDataSetChanged();
                doUploadData(model.getReportLocalModel(),model);
            }
        }
    }

    /**
     * Changes footer visibility through messages handled on the main looper.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FOOT_SHOW:
                    mFoot.setVisibility(View.VISIBLE);
                    // Removing before adding keeps a single footer even when several pages report
                    // more data.
                    list.removeFooterView(mFoot);
                    list.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    list.removeFooterView(mFoot);
                    break;
            }
        }
    };
}
