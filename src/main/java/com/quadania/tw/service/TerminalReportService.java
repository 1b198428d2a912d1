/*
 * Uploads locally queued terminal reports to the server each time the service is started with type
 * 1003 while a user is logged in. Each pass reads pending rows of six report types from
 * ReportLocalDBHelper through five report methods, and posts each row as its own asynchronous
 * request. terminalMap, keyed by client id, holds every record whose request is in flight, so a
 * later start does not send it again. On success the local row is deleted; for image, supervision
 * and patrol reports an associated file record may be saved and AssociatedFileService started to
 * upload the pictures. Outcomes of those three kinds are broadcast through sendMainUploadResult.
 */
package com.quadania.tw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.ReportLocalDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.TerminalPatrolLocalModel;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.model.attendance.TerminalImageReportUploadModel;
import com.quadania.tw.model.attendance.TerminalReportLocalModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端数据上报
 */
public class TerminalReportService extends Service{
    private static final String TAG="TerminalReportService";
    /**
     * Records whose upload request is in flight, keyed by client id. A do...Report method adds the
     * record before posting, and removes it in the handler's onFinish or at once when there is no
     * network. isReporting reads it to skip duplicates.
     */
    private HashMap<String,TerminalReportLocalModel> terminalMap;
    /**
     * The application context, not the service itself. It is used for HTTP checks, request
     * parameters, string resources and the local report queries.
     */
    private Context mContext;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this work only runs through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent!=null){
            // A missing extra reads as 0. Only 1003 triggers uploads; any other value falls
            // through and does nothing.
            int type=intent.getIntExtra("type",0);
            switch (type){
                case 1003:
                    LogUtils.d(TAG,"TerminalReportService onStartCommand");
                    // Most requests send the logged-in user's id from getMineModel, so nothing is
                    // sent before login.
                    if(MyApplication.getAppInstance().hasLogin()){
                        // Each call only queues asynchronous posts and returns, so the requests of
                        // all five kinds can complete in any order.
                        photoReport();
                        promoterReport();
                        salesReport();
                        terminalSupervisionReport();
                        terminalPatrolReport();
                    }
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs once before the first onStartCommand. The map therefore exists for every
        // start and lasts across repeated starts while the service lives, which is what lets the
        // in-flight check work between passes.
        mContext=getApplicationContext();
        terminalMap=new HashMap<>();
    }


    /**
     * 处理拍照数据
     */
    private void doPhotoReportData(final TerminalReportLocalModel terminalLocalModel) {
        // The entry is added before the network check, so isReporting treats the record as busy
        // until one of the two removal points below runs.
        terminalMap.put(terminalLocalModel.getClientId(),terminalLocalModel);
        if (XHttpHelper.checkHttp(mContext)) {
            String mUrl = URLList.getFullUrl("/rest/terminal/upload-image-data.json");
            XHttpParams mParams = new XHttpParamsWithToken(mContext);
            String [] picUrls=terminalLocalModel.getPics().split("\\,");
            int num=0;
            for(String item:picUrls){
                if(!item.startsWith("http")){
                    num++;
                    Uri u=Uri.parse(item);
                    String extensionName="."+FileUtils.getFileExtension(new File(u.getPath()));
                    if(TextUtils.isEmpty(extensionName)){
                    }
                }
            }



            // userId identifies the uploader; dataJson is the stored report text, sent unchanged.
            mParams.put("userId",MyApplication.getAppInstance().getMineModel(this).getId());
            mParams.put("dataJson",terminalLocalModel.getDataJson());
            // The file record is filled with business data now; its uuid and client id are only
            // known from the server response and are set in onSuccess.
            final AssociatedFileModel associatedFileModel=new AssociatedFileModel();
            // The first and last characters of the stored JSON are dropped before parsing it as a
            // single object. For example, [{"a":1}] is parsed as {"a":1}. The parsed detail list
            // becomes the file record's JSON.
            TerminalImageReportUploadModel terminalImageReportUploadModel=new Gson().fromJson(terminalLocalModel.getDataJson().substring(1,terminalLocalModel.getDataJson().length()-1),TerminalImageReportUploadModel.class);
            if(terminalImageReportUploadModel!=null){
                // The report's business date is turned into a long by DateUtils and stored as its
                // decimal string.
                associatedFileModel.setBusinessDate(""+ DateUtils.getDateToLongHMS(terminalImageReportUploadModel.getBusinessDate()));
                associatedFileModel.setBusinessName("拍照上报");
                associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT);
                associatedFileModel.setJsonData(new Gson().toJson(terminalImageReportUploadModel.getDetail()));
            }
            XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    super.onSuccess(i, headers, s);
                    // A null from checkError is handled as a failed upload and broadcasts result
                    // 0.
                    JSONObject result = XHttpHelper.checkError(mContext,s);
                    if(result!=null){
                        JSONArray resultArray=result.optJSONArray("result");
                        // Only the first element of each array is used. result[0] is the request
                        // uuid, and uploadImageUuids[0] is the business uuid given to the file
                        // record and the file service.
                        JSONArray imageUuids=result.optJSONArray("uploadImageUuids");
                        if(resultArray!=null&&resultArray.length()>0){
                            try {
                                String requestUuid=resultArray.getString(0);
                                String businessUuid=imageUuids.getString(0);
                                // Both ids must be non-empty; otherwise the local row is kept and
                                // result 0 is sent, so a later start retries it.
                                if(!TextUtils.isEmpty(requestUuid)&&!TextUtils.isEmpty(businessUuid)){
                                    // With status PROCEEDING, the file record is saved, the local
                                    // row deleted and image upload started (result 2). Any other
                                    // status only deletes the row (result 1). The row is deleted
                                    // by the server's requestUuid, while the broadcast carries the
                                    // local client id.
                                    if(terminalImageReportUploadModel.getUploadStatus().equals("PROCEEDING")){
                                        associatedFileModel.setUuid(businessUuid);
                                        associatedFileModel.setClientId(requestUuid);
                                        // The file record is written before the local row is
                                        // deleted and before the service is started with
                                        // businessUuid, so the record already exists when that
                                        // service runs.
                                        AssociatedFileDBHelper fileDBHelper= AssociatedFileDBHelper.getInstance();
                                        fileDBHelper.openDatabase();
                                        fileDBHelper.toUpdate(associatedFileModel);
                                        fileDBHelper.closeDatabase();
                                        ReportLocalDBHelper photoLocalDB=ReportLocalDBHelper.getInstance();
                                        photoLocalDB.openDatabase();
                                        photoLocalDB.delByClientId(requestUuid);
                                        photoLocalDB.closeDatabase();
                                        //启动服务，上传图片
                                        Intent intent=new Intent(TerminalReportService.this,AssociatedFileService.class);
                                        intent.putExtra("type",1001);
                                        intent.putExtra("uuid",businessUuid);
                                        startService(intent);
                                        // Result codes across this service: 2 when the file
                                        // service was started, 1 when the row was deleted without
                                        // it, 0 on every failure path.
                                        sendMainUploadResult(terminalLocalModel.getClientId(),2);
                                    }else{
                                        ReportLocalDBHelper photoLocalDB=ReportLocalDBHelper.getInstance();
                                        photoLocalDB.openDatabase();
                                        photoLocalDB.delByClientId(requestUuid);
                                        photoLocalDB.closeDatabase();
                                        sendMainUploadResult(terminalLocalModel.getClientId(),1);
                                    }
                                }else{
                                    sendMainUploadResult(terminalLocalModel.getClientId(),0);
                                }
                            } catch (JSONException e) {
                                // getString throws when an array is shorter than expected, for
                                // example an empty uploadImageUuids. The row then stays queued and
                                // result 0 is sent.
                                e.printStackTrace();
                                sendMainUploadResult(terminalLocalModel.getClientId(),0);
                            }
                        }else{
                            sendMainUploadResult(terminalLocalModel.getClientId(),0);
                        }
                    }else{
                        sendMainUploadResult(terminalLocalModel.getClientId(),0);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, String faiMsg, Throwable error) {
                    super.onFailure(i, headers, faiMsg, error);
                    // Network or HTTP failure leaves the local row in place for the next start.
                    sendMainUploadResult(terminalLocalModel.getClientId(),0);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure. Clearing the entry lets a
                    // later start retry a record whose row was not deleted.
                    terminalMap.remove(terminalLocalModel.getClientId());
                }
            });
        }else{
            // With no network no request is made, so onFinish never runs and the guard entry must
            // be cleared here.
            sendMainUploadResult(terminalLocalModel.getClientId(),0);
            terminalMap.remove(terminalLocalModel.getClientId());
        }
    }
    /**
     * 个人销量上报的执行
     */
    private void doPromotersReportData(final TerminalReportLocalModel terminalLocalModel)
    {
        // Sales member reports send no broadcast on any path. Success only shows up as the local
        // row disappearing.
        terminalMap.put(terminalLocalModel.getClientId(),terminalLocalModel);
        if (XHttpHelper.checkHttp(mContext))
        {
            String mUrl = URLList.getFullUrl("/rest/terminal/terminal-upload-data.json");
            XHttpParams mParams = new XHttpParamsWithToken(mContext);
            mParams.put("userId",MyApplication.getAppInstance().getMineModel(this).getId());
            mParams.put("dataJson",terminalLocalModel.getDataJson());
            XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    super.onSuccess(i, headers, s);
                    JSONObject result = XHttpHelper.checkError(mContext,s);
                    if(result!=null){
                        JSONArray array = result.optJSONArray("result");
                        try
                        {
                            // A missing result array gives a null uuid and nothing is deleted. An
                            // empty array makes getString throw; the exception is only printed,
                            // and the row stays queued.
                            String uuid = array!=null?array.getString(0):null;
                            if(!TextUtils.isEmpty(uuid)){
                                ReportLocalDBHelper rldb = ReportLocalDBHelper.getInstance();
                                rldb.openDatabase();
                                // Deletes the row whose client id equals the returned uuid. If
                                // that differs from this record's client id, this row remains and
                                // is sent again on a later start.
                                rldb.delByClientId(uuid);
                                rldb.closeDatabase();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    terminalMap.remove(terminalLocalModel.getClientId());
                }
            });
        } else
        {
            // Offline: nothing is sent and nothing is broadcast; only the in-flight guard is
            // released.
            terminalMap.remove(terminalLocalModel.getClientId());
        }
    }

    /**
     * 处理销售上报的数据处理
     */
    private void doSalesReportData(final TerminalReportLocalModel terminalLocalModel)
    {
        // Shared by the INVENTORY and SALES_QUANTITY queues, which both post to the same endpoint
        // with the same parameters.
        terminalMap.put(terminalLocalModel.getClientId(),terminalLocalModel);
        if (XHttpHelper.checkHttp(mContext))
        {
            String mUrl = URLList.getFullUrl("/rest/terminal/upload-product-data.json");
            XHttpParams mParams = new XHttpParamsWithToken(mContext);
            mParams.put("userId",MyApplication.getAppInstance().getMineModel(this).getId());
            mParams.put("dataJson",terminalLocalModel.getDataJson());
            XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    super.onSuccess(i, headers, s);
                    JSONObject result = XHttpHelper.checkError(mContext,s);
                    if(result!=null){
                        JSONArray array = result.optJSONArray("result");
                        try
                        {
                            String uuid = array!=null?array.getString(0):null;
                            // An empty or missing uuid deletes nothing, so the record is retried
                            // on the next start.
                            if(!TextUtils.isEmpty(uuid)){
                                ReportLocalDBHelper rldb = ReportLocalDBHelper.getInstance();
                                rldb.openDatabase();
                                rldb.delByClientId(uuid);
                                rldb.closeDatabase();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    terminalMap.remove(terminalLocalModel.getClientId());
                }
            });

        } else
        {
            // Offline: the guard is released without a broadcast, as in the sales member path.
            terminalMap.remove(terminalLocalModel.getClientId());
        }
    }


    /**
     * 处理终端督查的上报数据
     *
     */
    private void doTerminalSupervisionReport(final TerminalReportLocalModel terminalLocalModel)
    {
        // Here the local client id is also sent as a request parameter, and later deletion uses
        // that same local id rather than an id from the response.
        terminalMap.put(terminalLocalModel.getClientId(),terminalLocalModel);
        if (XHttpHelper.checkHttp(mContext))
        {
            XHttpParams params=new XHttpParamsWithToken(mContext);
            String url= URLList.getFullUrl("/rest/tsupload/business-json.json");
            params.put("userId",MyApplication.getAppInstance().getMineModel(this).getId());
            params.put("clientId",terminalLocalModel.getClientId());
            params.put("step","1,2,3,4");
            params.put("json",terminalLocalModel.getDataJson());
            String picPath=terminalLocalModel.getPics();
            final List<ImageReportUploadModel> detailList=new ArrayList<>();
            // Each comma-separated path becomes one detail entry with its own random file uuid.
            // For example, "a.jpg,b.jpg" gives two entries with different uuids. Empty pics gives
            // an empty list, serialized as "[]".
            if(!TextUtils.isEmpty(picPath)){
                String [] strArray=picPath.split("\\,");
                for (String item:strArray){
                    ImageReportUploadModel imageReportUploadModel=new ImageReportUploadModel();
                    imageReportUploadModel.setFilePath(item);
                    imageReportUploadModel.setFileUuid(UUID.randomUUID().toString());
                    detailList.add(imageReportUploadModel);
                }
            }

            String jsonData=new Gson().toJson(detailList);
            final AssociatedFileModel associatedFileModel=new AssociatedFileModel();
            // The stored timestamp is used as the business date when present; otherwise the
            // current time in milliseconds is used.
            associatedFileModel.setBusinessDate(""+(!TextUtils.isEmpty(terminalLocalModel.getTimeStamp())?terminalLocalModel.getTimeStamp():System.currentTimeMillis()+""));
            associatedFileModel.setBusinessName("终端督查");
            associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION);
            associatedFileModel.setJsonData(jsonData);
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.wait_load_ing), true) {

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    super.onSuccess(i, headers, s);
                    JSONObject result = XHttpHelper.checkError(mContext,s);
                    // optString returns an empty string for a missing key, so a response without
                    // businessUuid takes the no-upload branch below.
                    String businessUuid=result!=null?result.optString("businessUuid"):null;
                    if(result!=null){
                        // Image upload starts only when the report has photos and the server
                        // returned a business uuid. Otherwise the row is deleted and result 1 is
                        // sent, so a report without photos counts as done.
                        if(!TextUtils.isEmpty(terminalLocalModel.getPics())&&!TextUtils.isEmpty(businessUuid)){
                            associatedFileModel.setUuid(businessUuid);
                            associatedFileModel.setClientId(terminalLocalModel.getClientId());
                            AssociatedFileDBHelper fileDBHelper= AssociatedFileDBHelper.getInstance();
                            fileDBHelper.openDatabase();
                            fileDBHelper.toUpdate(associatedFileModel);
                            fileDBHelper.closeDatabase();
                            ReportLocalDBHelper photoLocalDB=ReportLocalDBHelper.getInstance();
                            photoLocalDB.openDatabase();
                            photoLocalDB.delByClientId(terminalLocalModel.getClientId());
                            photoLocalDB.closeDatabase();
                            //启动服务，上传图片
                            Intent intent=new Intent(TerminalReportService.this,AssociatedFileService.class);
                            intent.putExtra("type",1001);
                            // The file service is started with the business uuid as "uuid" here.
                            intent.putExtra("uuid",businessUuid);
                            startService(intent);
                            sendMainUploadResult(terminalLocalModel.getClientId(),2);
                        }else{
                            ReportLocalDBHelper photoLocalDB=ReportLocalDBHelper.getInstance();
                            photoLocalDB.openDatabase();
                            photoLocalDB.delByClientId(terminalLocalModel.getClientId());
                            photoLocalDB.closeDatabase();
                            sendMainUploadResult(terminalLocalModel.getClientId(),1);
                        }
                    }else{
                        // A null checkError result keeps the row queued and reports 0.
                        sendMainUploadResult(terminalLocalModel.getClientId(),0);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure and releases the guard so the record can be
                    // picked up again.
                    terminalMap.remove(terminalLocalModel.getClientId());
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable error) {
                    super.onFailure(i, headers, s, error);
                    // Failure keeps the local row, so it is retried on a later start.
                    sendMainUploadResult(terminalLocalModel.getClientId(),0);
                }
            });

        } else
        {
            sendMainUploadResult(terminalLocalModel.getClientId(),0);
            // No network: report 0 and release the guard here, since no handler will run.
            terminalMap.remove(terminalLocalModel.getClientId());
        }

    }

    /**
     * Sends one patrol record. Unlike the image path, the whole stored dataJson is parsed as a
     * TerminalPatrolLocalModel, and its inner JSON is wrapped as the content of a single WORK_LOG
     * entry.
     */
    public void doTerminalPatrolReport(final TerminalReportLocalModel localModel){
        terminalMap.put(localModel.getClientId(),localModel);
        if(XHttpHelper.checkHttp(mContext,false)){
            TerminalPatrolLocalModel terminalPatrolLocalModel= new Gson().fromJson(localModel.getDataJson(),TerminalPatrolLocalModel.class);
            JSONArray jsonArray=new JSONArray();
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("type","WORK_LOG");
                jsonObject.put("content",terminalPatrolLocalModel.getJson());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            XHttpParams params=new XHttpParamsWithToken(mContext);
            String url= URLList.getFullUrl("/rest/upload/business-json.json");
            // Only the json array is posted; no userId or clientId parameter is added for this
            // kind.
            params.put("json",jsonArray.toString());
            LogUtils.i("发送请求：\n"+url);
            final AssociatedFileModel associatedFileModel=new AssociatedFileModel();
            // The detail list becomes the file record's JSON, and the model's createTime is used
            // as its business date.
            associatedFileModel.setJsonData(new Gson().toJson(terminalPatrolLocalModel.getDetail()));
            associatedFileModel.setBusinessDate(terminalPatrolLocalModel.getCreateTime()+"");
            associatedFileModel.setBusinessName("终端巡查");
            associatedFileModel.setBusinessType(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL);

            XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    LogUtils.d("success:"+responseBody);
                    JSONObject result= XHttpHelper.checkError(mContext,responseBody,false);
                    if(result!=null){
                        // The response lists entries in "content", each with an "id" (the business
                        // uuid) and a "state".
                        JSONArray jsonArray=result.optJSONArray("content");
                        try {
                            if(jsonArray!=null&&jsonArray.length()>0){
                                // Each entry is handled on its own. For example, two SUCCESS
                                // entries with status PROCEEDING give two file record updates, two
                                // service starts and two result-2 broadcasts for the same client
                                // id.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject object=jsonArray.getJSONObject(i);
                                    String businessUuid=object.optString("id");
                                    String type=object.optString("state");
                                    if(!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(businessUuid)){
                                        if(type.equals("SUCCESS")){
                                            // PROCEEDING means pictures still need uploading: save
                                            // the file record, delete the row by the local client
                                            // id, and start the file service. Any other status
                                            // only deletes the row and reports 1.
                                            if(terminalPatrolLocalModel.getUploadStatus().equals("PROCEEDING")){
                                                associatedFileModel.setUuid(businessUuid);
                                                associatedFileModel.setClientId(localModel.getClientId());
                                                AssociatedFileDBHelper fileDBHelper=AssociatedFileDBHelper.getInstance();
                                                fileDBHelper.openDatabase();
                                                fileDBHelper.toUpdate(associatedFileModel);
                                                fileDBHelper.closeDatabase();
                                                ReportLocalDBHelper photoLocalDB=ReportLocalDBHelper.getInstance();
                                                photoLocalDB.openDatabase();
                                                photoLocalDB.delByClientId(localModel.getClientId());
                                                photoLocalDB.closeDatabase();
                                                //启动服务，上传图片
                                                Intent intent=new Intent(mContext, AssociatedFileService.class);
                                                intent.putExtra("type", 1001);
                                                intent.putExtra("uuid",businessUuid);
                                                mContext.startService(intent);
                                                sendMainUploadResult(localModel.getClientId(),2);
                                            }else{
                                                ReportLocalDBHelper photoLocalDB=ReportLocalDBHelper.getInstance();
                                                photoLocalDB.openDatabase();
                                                photoLocalDB.delByClientId(localModel.getClientId());
                                                photoLocalDB.closeDatabase();
                                                sendMainUploadResult(localModel.getClientId(),1);
                                            }
                                        }else{
                                            // Any state other than SUCCESS reports 0 and keeps the
                                            // row, so it is sent again on a later start.
                                            sendMainUploadResult(localModel.getClientId(),0);
                                        }
                                    }else{
                                        sendMainUploadResult(localModel.getClientId(),0);
                                    }
                                }
                            }else{
                                // A missing or empty content array counts as failure and the row
                                // is kept.
                                sendMainUploadResult(localModel.getClientId(),0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMainUploadResult(localModel.getClientId(),0);
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    sendMainUploadResult(localModel.getClientId(),0);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Releases the guard after success or failure, as in the other report kinds.
                    terminalMap.remove(localModel.getClientId());
                }
            });
        }else{
            sendMainUploadResult(localModel.getClientId(),0);
            terminalMap.remove(localModel.getClientId());
        }
    }

    /**
     * 发送上报结果
     * @param clientId
     * @param type
     */
    private void sendMainUploadResult(String clientId,int type){
        // Receivers of this action read "result" (0, 1 or 2 as described above) and "clientId" to
        // match a record.
        Intent intent=new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_MAIN_UPLOAD_RESULT);
        intent.putExtra("result",type);
        intent.putExtra("clientId",clientId);
        sendBroadcast(intent);
    }

    /**
     * 判断是否正在上报
     * @param list
     * @return
     */
    private boolean isReporting(TerminalReportLocalModel list)
    {
        // Returns true while a request for this client id is in flight. Because the do...Report
        // methods add the record synchronously before posting, a client id repeated within one
        // list, or across the two sales lists in one pass, is also sent only once.
        return terminalMap.get(list.getClientId()) != null;
    }


    /**
     * 执行终端巡查的上报
     *
     */
    private void terminalPatrolReport(){
        // getSyncReportList selects pending rows by type string. A null or empty list means
        // nothing is sent for that kind.
        List<TerminalReportLocalModel> tmp= ReportLocalDBHelper.getSyncReportList(mContext,"TERMINAL_PATROL");
        if(tmp!=null&&!tmp.isEmpty()){
            for (TerminalReportLocalModel item : tmp)
            {
                if (!isReporting(item))
                {
                    doTerminalPatrolReport(item);
                }
            }
        }
    }
    /**
     * 执行终端督查的上报
     *
     */
    private void terminalSupervisionReport()
    {
        // Supervision rows are queued under TERMINAL_SUPERVISION; rows already in flight are
        // skipped.
        List<TerminalReportLocalModel> tmp=ReportLocalDBHelper.getSyncReportList(mContext,"TERMINAL_SUPERVISION");
        if(tmp!=null&&!tmp.isEmpty()){
            for (TerminalReportLocalModel item : tmp)
            {
                if (!isReporting(item))
                {
                    doTerminalSupervisionReport(item);
                }
            }
        }
    }



    /**
     * 执行拍照上报
     *
     */
    private void photoReport()
    {
        // Image report rows are queued under TERMINAL_IMAGE and go through doPhotoReportData one
        // request per row.
        List<TerminalReportLocalModel> tmp=ReportLocalDBHelper.getSyncReportList(mContext, "TERMINAL_IMAGE");
        if (null != tmp && !tmp.isEmpty()){
            for (TerminalReportLocalModel item : tmp){
                if (!isReporting(item)){
                    doPhotoReportData(item);
                }
            }
        }
    }


    /**
     * 执行促销员的上报
     *
     */
    private void promoterReport()
    {
        // Sales member rows are posted through doPromotersReportData, which sends no result
        // broadcast.
        List<TerminalReportLocalModel> tmp=ReportLocalDBHelper.getSyncReportList(mContext,"SALES_MEMBER");
        if (null != tmp && !tmp.isEmpty())
        {
            for (TerminalReportLocalModel item : tmp)
            {
                if (!isReporting(item))
                {
                    doPromotersReportData(item);
                }
            }
        }

    }

    /**
     * 执行销售的上报
     *
     */
    private void salesReport()
    {
        // INVENTORY rows are sent first; their requests are still in flight while the
        // SALES_QUANTITY list is read below.
        List<TerminalReportLocalModel> tmp=ReportLocalDBHelper.getSyncReportList(mContext,"INVENTORY");
        if (null != tmp && !tmp.isEmpty())
        {
            for (TerminalReportLocalModel item : tmp)
            {
                if (!isReporting(item))
                {
                    doSalesReportData(item);
                }
            }
        }
        // SALES_QUANTITY rows reuse the same upload method; isReporting skips any client id
        // already queued from the INVENTORY list.
        tmp=ReportLocalDBHelper.getSyncReportList(mContext,"SALES_QUANTITY");
        if (null != tmp && !tmp.isEmpty())
        {
            for (TerminalReportLocalModel item : tmp)
            {
                if (!isReporting(item))
                {
                    doSalesReportData(item);
                }
            }
        }
    }
}
