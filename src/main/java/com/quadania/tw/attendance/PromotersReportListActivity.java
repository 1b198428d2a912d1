/*
 * Lists the user's terminal reports for one company, showing reports saved in the local database
 * ahead of pages fetched from the server. A pull to refresh reloads the local records into
 * localModelList and requests the first page with an empty offset. Scrolling to the bottom
 * requests the next page, using the last item's busDate as the offset. modelList backs the adapter
 * and is the shared state: a first-page response replaces its contents with local items followed
 * by server items, while later pages append to it. Tapping a local item uploads its stored JSON
 * and then refreshes, and tapping a server item opens the detail screen.
 */
package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.attendance.adapter.PromotersReportListAdapter;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalReportInfoModel;
import com.quadania.tw.model.attendance.TerminalReportListModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.model.attendance.TerminalReportUploadModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.EmptyHintView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotersReportListActivity extends BaseActionBarActivity implements View.OnClickListener {

    private EmptyHintView empty_hint;

    private PullRefreshLayout mPullToRefreshView;

    private ListView sticky_list;

    /**
     * Footer row for "load more"; FOOT_SHOW and FOOT_HIDE are the message codes the handler uses
     * to add or remove it.
     */
    private View mFoot;
    private static final int FOOT_SHOW = 101;    //显示加载更多按钮
    private static final int FOOT_HIDE = 102;    //清除加载更多按钮

    /**
     * The most recently parsed page; only its hasMore flag and its content are read.
     */
    private TerminalReportListModel imageReportListModel;
    /**
     * Rebuilt from the database by getLocationModel and placed at the head of modelList on each
     * first-page load.
     */
    private List<TerminalReportInfoModel> localModelList;
    /**
     * The same instance is given to the adapter, so changes followed by notifyDataSetChanged
     * update the list; it is never reassigned after initView.
     */
    private List<TerminalReportInfoModel> modelList;
    /**
     * Set in onStart and cleared in onFinish, so the scroll listener does not start a second page
     * request while one is running.
     */
    private boolean isLoading;
    private boolean hasMore;
    private PromotersReportListAdapter reportListAdapter;

    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_promoters_report_list, true );
        getSupportActionBar().setTitle( R.string.promoters_report_detail );

        // initView must create modelList before initLocalList fills it, so local reports appear
        // before any network reply; autoRefresh then starts the first server load.
        initView();
        initLocalList();
        autoRefresh();
    }

    private void initView(){
        empty_hint = (EmptyHintView) findViewById( R.id.empty_hint );
        mPullToRefreshView = (PullRefreshLayout)findViewById( R.id.pullToRefreshView );
        sticky_list = (ListView) findViewById( R.id.sticky_list );

        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        // The footer is 50dp tall, converted to pixels.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);
        sticky_list.addFooterView(mFoot);
        sticky_list.setDividerHeight( getResources().getDimensionPixelOffset( R.dimen.dp10 ) );
        // Hidden until a page reports that more data exists.
        mFoot.setVisibility(View.GONE);

        mPullToRefreshView.setPtrHandler( new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View headre) {
                // Pull to refresh is allowed only when the list is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, sticky_list, headre);
            }

            @Override
            public void onRefreshBegin( PtrFrameLayout frame ) {
                // Local records are reloaded before the request, so the first-page response merges
                // the current local list.
                getLocationModel();
                doGetMyPhotoReportList( false, "" );
            }
        } );

        //监听下方listview滚动状态
        sticky_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当listview滚动停止时加载更多
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && hasMore && !isLoading) {
                    // The offset is the busDate of the last row; with 20 rows, that is the item at
                    // index 19.
                    doGetMyPhotoReportList( false, modelList.get(modelList.size() - 1).getBusDate() );
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当最后一个显示可视化条目时
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });

        // A company id from FindConstant takes precedence; otherwise the default company is used,
        // and only when a login model exists.
        if( !TextUtils.isEmpty( FindConstant.FIND_MENU_COMPANY_ID ) ){
            companyId = FindConstant.FIND_MENU_COMPANY_ID;
        }else if( mLoginModel != null ){
            companyId = SharedHelper.getDefaultCompany( this ).getCompanyUuid();
        }

        modelList = new ArrayList<TerminalReportInfoModel>();

    }

    @Override
    public void onClick(View v){

    }

    /**
     * 获取我的上报记录列表
     * @param isShowDialog 是否显示加载框
     */
    private void doGetMyPhotoReportList( final boolean isShowDialog, final String offset ){
        // An empty offset marks a first-page load, which resets the list and is the only kind that
        // can show the network error page.
        if( XHttpHelper.checkHttp(mContext) ){
            XHttpParams params = new XHttpParamsWithToken(mContext);
            String url = URLList.getFullUrl( "/rest/terminal/my-data-upload-list.json" );
            if( mLoginModel != null ){
                params.put( "userId", mLoginModel.getId() );
            }
            params.put( "companyId", companyId );
            params.put( "offset", offset );
            // Page size is 20 items.
            params.put( "limit", 20 );
            XHttpClient.post(url, params, new XHttpHandler(mContext, isShowDialog, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject checkJObj = XHttpHelper.checkError(mContext, responseBody);
                    if( checkJObj != null ){
                        String list = checkJObj.optString( "list" );
                        // An empty "list" value leaves modelList and the footer unchanged.
                        if( !TextUtils.isEmpty( list ) ){
                            imageReportListModel = new Gson().fromJson(list, TerminalReportListModel.class);
                            hasMore = imageReportListModel.isHasMore();
                            if( hasMore ){
                                handler.obtainMessage( FOOT_SHOW ).sendToTarget();
                            }else{
                                handler.obtainMessage(FOOT_HIDE).sendToTarget();
                            }

                            // On a first-page load the list is reset with local items first; for
                            // example, 2 local items and 20 server items give 22 rows, and the
                            // next page appends after them.
                            if( TextUtils.isEmpty( offset ) ){
                                modelList.clear();
                                modelList.addAll( localModelList );
                            }
                            modelList.addAll( imageReportListModel.getContent() );

                            initList();
                        }
                        // The empty view is attached once, after the first successful response, so
                        // the hint is not shown before data has arrived.
                        if( sticky_list.getEmptyView() == null ){
                            empty_hint.setVisibility( View.VISIBLE );
                            sticky_list.setEmptyView( empty_hint );
                        }
                        hideNetErrorPage();
                    }else{
                        // Failures on later pages keep the rows already loaded and show no error
                        // page.
                        if( TextUtils.isEmpty(offset) ){
                            showNoNetErrorView();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    isLoading = false;
                    super.onFinish();
                    // This ends the pull header for both first-page and later-page requests.
                    mPullToRefreshView.refreshComplete();
                }

                @Override
                public void onStart() {
                    isLoading = true;
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    if( TextUtils.isEmpty(offset) ){
                        showNoNetErrorView();
                    }
                }
            });
        }else{
            // With no network the refresh header is stopped here, because no callback will run.
            mPullToRefreshView.refreshComplete();
            if( TextUtils.isEmpty(offset)){
                showNoNetErrorView();
            }
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position at or past the adapter count is the footer row.
            if( position >= reportListAdapter.getCount() ){
                return;
            }
            final TerminalReportInfoModel model = (TerminalReportInfoModel) reportListAdapter.getItem( position );
            if( model.isLocal() ){
                // isUpload marks an upload in progress, so repeated taps are ignored.
                if( model.isUpload() ){
                    return;
                }
                // The stored record is found again in the database by clientId; if none matches,
                // the tap does nothing.
                List<TerminalReportLocalModel> localModelList = ReportLocalDBHelper.getSyncReportListByCompanyId(mContext, "SALES_MEMBER", companyId);
                for( TerminalReportLocalModel localModel : localModelList ){
                    if( localModel.getClientId().equals(model.getClientId()) ){
                        // The flag is set before the request and reset on every failure path, so
                        // the row can be tapped again to retry.
                        model.setIsUpload( true );
                        reportListAdapter.notifyDataSetChanged();
                        doUploadData( localModel, model );
                        break;
                    }
                }

            }else{
                Intent intent = new Intent(PromotersReportListActivity.this, PromotersReportDetailActivity.class);
                intent.putExtra( "id", model.getUuid() );
                startActivity( intent );
            }
        }
    };

    /**
     * The adapter is created on the first call only; later calls just notify it of changes to
     * modelList.
     */
    private void initList(){
        if( reportListAdapter == null ){
            reportListAdapter = new PromotersReportListAdapter( this, modelList );
            sticky_list.setAdapter( reportListAdapter );
            sticky_list.setOnItemClickListener( onItemClickListener );
        }else{
            reportListAdapter.notifyDataSetChanged();
        }
    }

    //列表Handler类
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_HIDE:
                    //移除底部
                    sticky_list.removeFooterView(mFoot);
                    break;
                case FOOT_SHOW:    //添加底部
                    mFoot.setVisibility(View.VISIBLE);
                    //防止重复添加
                    sticky_list.removeFooterView(mFoot);
                    sticky_list.addFooterView(mFoot);
                    break;
            }

        }
    };

    private void showNoNetErrorView(){
        // The error page is shown only when there are no rows, so local reports stay visible while
        // offline.
        if( modelList == null || modelList.isEmpty() ){
            //显示网络错误界面
            showNetErrorPage(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGetMyPhotoReportList(true, "");
                }
            });
        }
    }

    /**
     * 自动刷新
     */
    public void autoRefresh(){
        // The refresh is started after a 300ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.autoRefresh();
            }
        }, 300);
    }

    private void getLocationModel(){
        if( localModelList == null ){
            localModelList = new ArrayList<TerminalReportInfoModel>();
        }else{
            localModelList.clear();
        }
        List<TerminalReportLocalModel> localModels = ReportLocalDBHelper.getSyncReportListByCompanyId(mContext, "SALES_MEMBER", companyId);
        for( TerminalReportLocalModel localModel : localModels ){

            TerminalReportInfoModel model = new TerminalReportInfoModel();
            // The first and last characters of the stored JSON are dropped before it is parsed as
            // a single object; doUploadData sends the full string unchanged.
            String json = localModel.getDataJson().substring( 1 , localModel.getDataJson().length() - 1 );
            TerminalReportUploadModel terminalReportUploadModel = new Gson().fromJson( json, TerminalReportUploadModel.class );
            model.setClientId( terminalReportUploadModel.getClientId() );
            // The business date is stored as a string of its long value, the same form that is
            // used as the paging offset and parsed by the detail screen.
            model.setBusDate( "" + DateUtils.getDateToLongHMS( terminalReportUploadModel.getBusinessDate() ) );
            model.setDistance( terminalReportUploadModel.getDistance() );
            model.setDataType( terminalReportUploadModel.getDataType() );
            model.setIsExceedScope( terminalReportUploadModel.getIsExceedScope() );
            model.setLocationName( terminalReportUploadModel.getLocationName() );
            model.setLocationX( terminalReportUploadModel.getLocationX() );
            model.setLocationY( terminalReportUploadModel.getLocationY() );
            model.setTerminalName( localModel.getTerminalName() );
            // isLocal makes a tap on this row start an upload instead of opening the detail
            // screen.
            model.setIsLocal( true );
            localModelList.add( model );
        }
    }

    private void doUploadData( final TerminalReportLocalModel localModel, final TerminalReportInfoModel infoModel ){
        if( XHttpHelper.checkHttp(mContext) ){
            String mUrl = URLList.getFullUrl( "/rest/terminal/terminal-upload-data.json" );
            XHttpParams mParams = new XHttpParamsWithToken( mContext );
            mParams.put( "userId", mLoginModel.getId() );
            // The raw stored JSON is sent exactly as it was saved.
            mParams.put(  "dataJson", localModel.getDataJson() );
            XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    JSONObject checkJObj = XHttpHelper.checkError(mContext, responseBody);
                    if( checkJObj != null ){
                        JSONArray array = checkJObj.optJSONArray( "result" );

                        try {
                            // The first entry of "result" is read as the clientId of the stored
                            // record; that record is deleted and the local list rebuilt, and the
                            // refresh that follows reloads the first page without it.
                            String clientId = array.getString( 0 );
                            if( !TextUtils.isEmpty( clientId ) ){
                                ReportLocalDBHelper reportLocalDB = ReportLocalDBHelper.getInstance();
                                // The database is opened only for this delete and closed
                                // immediately after it.
                                reportLocalDB.openDatabase();
                                reportLocalDB.delByClientId( clientId );
                                reportLocalDB.closeDatabase();
                                getLocationModel();
                                mPullToRefreshView.autoRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // A rejected response clears the flag so the row can be retried.
                        infoModel.setIsUpload( false );
                        reportListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    infoModel.setIsUpload( false );
                    reportListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }else{
            // With no network a toast is shown and the flag is reset, because no request was made.
            ToastUtils.show( this, R.string.check_net,Toast.LENGTH_SHORT);
            infoModel.setIsUpload( false );
            reportListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows cached local reports immediately, before the first network response arrives.
     */
    private void initLocalList(){
        getLocationModel();
        modelList.clear();
        modelList.addAll( localModelList );
        initList();
    }

}
