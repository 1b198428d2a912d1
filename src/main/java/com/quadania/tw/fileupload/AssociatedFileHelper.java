/*
 * Tracks cached business uploads of five kinds (photo report, sign-in, task creation, terminal
 * supervision and terminal patrol) and reports the ones that can no longer complete. Each record
 * loaded through AssociatedFileDBHelper holds a business type and a jsonData payload. Per-type
 * methods parse that payload into MyFileModel entries for the files still on disk, then look up
 * each file's BreakPointModel through queryModel to count finished uploads. Progress strings,
 * damage checks and server-error checks each rebuild this list independently from the same
 * payload. When a record is judged broken, isSendAssociatedFileDamage posts a message to a
 * main-looper Handler, which calls sendAssociatedFileDamage to post a damage mark to the server
 * and then flag the record locally. The single shared instance also keeps an in-memory list of the
 * uuids currently being uploaded.
 */
package com.quadania.tw.fileupload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.AssociatedFileDBHelper;
import com.quadania.tw.db.BreakPointDBHelper;
import com.quadania.tw.db.ErrorAssociatedDBHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AssociatedFileModel;
import com.quadania.tw.model.BreakPointModel;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.model.attendance.ImageReportUploadModel;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 业务关联缓存补偿机制
 *
 */

public class AssociatedFileHelper {
    /**
     * Message code that isSendAssociatedFileDamage sets on outgoing messages and mHandler matches
     * before calling sendAssociatedFileDamage.
     */
    private static final int SEND_ASSOCIATED_FILE_DAMAGE = 0x01;// 文件损坏

    /**
     * Uuids of uploads in progress. addUploadCache keeps duplicates out, and getUploadUuids hands
     * out this same list, so a caller that changes the returned list changes the cache.
     */
    private List<String> uploadUuid;
    /**
     * Single shared instance, created by the first call to getNewInstance.
     */
    private static AssociatedFileHelper mHelper;
    /**
     * Context used for every database query, network check and HTTP request made through this
     * instance.
     */
    private Context mContext;

    /**
     * The instance is created lazily on the first call. Later calls return that same instance and
     * ignore the Context they pass, so whichever context comes first is the one kept.
     */
    public static AssociatedFileHelper getNewInstance(Context app) {
        if (mHelper == null) {
            mHelper = new AssociatedFileHelper(app);
        }
        return mHelper;
    }

    private AssociatedFileHelper(Context app) {
        this.mContext = app;
        // Starts with an empty upload cache. It is filled only through addUploadCache.
        uploadUuid = new ArrayList<>();
    }

    /***********************************************************
     ********************* 巡检/业务上报公有函数 *********************
     ********************************************************* */
    /**
     * 获取批量上传进度
     *
     * @param uuid
     * @return
     */
    public String getUploadProgress(String uuid) {
        // Looks the record up by uuid and uses only the first row returned.
        List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModel(mContext, uuid);
        if (listModel != null && !listModel.isEmpty()) {
            AssociatedFileModel fileModel = listModel.get(0);
            // Dispatches on the stored business type. equals is called on that value, so the
            // record must carry a non-null type.
            if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
                return getPhotoUploadProgress(fileModel);
            } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
                return getSignUploadProgress(fileModel);
            } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {
                return getTaskUploadProgress(fileModel);
            } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
                return getTerminalSupervisionProgress(fileModel);
            } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
                return getTerminalPatrolProgress(fileModel);
            }
        }
        // The empty string covers both a missing record and a business type that none of the
        // branches above match.
        return "";
    }

    /******************************************************************
     ******************************* 任务上报 ********************************
     ****************************************************************** */
    /**
     * 获取任务上报文件模型列表
     *
     * @param fileModel
     * @return
     */
    public List<MyFileModel> getTaskUploadFileModels(AssociatedFileModel fileModel) {
        List<MyFileModel> myFileModels = new ArrayList<>();
        // A null or empty payload returns an empty list instead of being split.
        if (!TextUtils.isEmpty(fileModel.getJsonData())) {
            String[] paths = fileModel.getJsonData().split("\\,");
            for (String item : paths) {
                if (!TextUtils.isEmpty(item)) {
                    String[] content = item.split(FindConstant.FILE_UUID_TAG);
                    String uuid = "", fileName = "", filePath = "";
                    // An entry needs exactly two parts and a non-empty uuid. Otherwise filePath
                    // stays "" and the existence check below drops the entry.
                    if (content.length == 2) {
                        if (!TextUtils.isEmpty(content[1])) {
                            uuid = content[1];
                            // With the marker, the text before it becomes the display name and the
                            // text after it the path. If nothing follows the marker, filePath
                            // stays empty and the entry is dropped.
                            if (content[0].contains("<TASK>")) {
                                String[] arr = content[0].split("<TASK>");
                                if (arr.length == 2) {
                                    if (!TextUtils.isEmpty(arr[1])) {
                                        filePath = arr[1];
                                        fileName = arr[0];
                                    }
                                }
                            } else {
                                filePath = content[0];
                            }
                        }
                    }
                    if (FileUtils.isFileExit(filePath.replace("file://", ""))) {
                        File file = new File(filePath.replace("file://", ""));
                        MyFileModel myFileModel = new MyFileModel();
                        // When the entry gave no display name, the name falls back to the file
                        // name on disk.
                        if (!TextUtils.isEmpty(fileName)) {
                            myFileModel.setName(fileName);
                        } else {
                            myFileModel.setName(file.getName());
                        }
                        myFileModel.setCreateDate(file.lastModified());
                        myFileModel.setFileSize(file.length());
                        myFileModel.setImageUrl(file.getAbsolutePath());
                        myFileModel.setFilePath(file.getAbsolutePath());
                        // Id, image URL and file path all hold the absolute path.
                        myFileModel.setId(file.getAbsolutePath());
                        myFileModel.setSelect(false);
                        // The entry's uuid is kept because it forms part of the key, together with
                        // path and MD5, for the BreakPointModel lookup.
                        myFileModel.setFileUuid(uuid);
                        myFileModels.add(myFileModel);
                    }
                }
            }
        }
        return myFileModels;
    }

    /**
     * Parses the payload the same way as getTaskUploadFileModels and returns "finished/total".
     * total is the raw entry count after splitting on commas, including empty middle entries and
     * entries whose file is gone. For example, "a,,b" counts 3, and if both real files are
     * finished the result is "2/3". There is no empty-payload check here, so "" splits into one
     * empty entry and gives "0/1".
     */
    private String getTaskUploadProgress(AssociatedFileModel fileModel) {
        int successNum = 0;
        String[] paths = fileModel.getJsonData().split("\\,");
        for (String item : paths) {
            if (!TextUtils.isEmpty(item)) {
                String[] content = item.split(FindConstant.FILE_UUID_TAG);
                String uuid = "", fileName = "", filePath = "";
                if (content.length == 2) {
                    if (!TextUtils.isEmpty(content[1])) {
                        uuid = content[1];
                        if (content[0].contains("<TASK>")) {
                            String[] arr = content[0].split("<TASK>");
                            if (arr.length == 2) {
                                if (!TextUtils.isEmpty(arr[1])) {
                                    filePath = arr[1];
                                    fileName = arr[0];
                                }
                            }
                        } else {
                            filePath = content[0];
                        }
                    }
                }
                if (FileUtils.isFileExit(filePath.replace("file://", ""))) {
                    File file = new File(filePath.replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    if (!TextUtils.isEmpty(fileName)) {
                        myFileModel.setName(fileName);
                    } else {
                        myFileModel.setName(file.getName());
                    }
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(uuid);

                    // The BreakPointModel built from the file model supplies the path, MD5 and
                    // uuid that key the stored upload record.
                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        // A file counts as uploaded only when its stored record is finished
                        // (isFinish 1) and already carries a media id.
                        if (!TextUtils.isEmpty(localModel.getMediaId()) && localModel.getIsFinish() == 1) {
                            successNum++;
                        }
                    }
                }
            }
        }
        return successNum + "/" + paths.length;
    }

    /**
     * Decides whether a task record has lost files. It parses the payload as above, keeps the
     * files that still exist, and counts those whose stored record has isFinish 1; unlike the
     * progress count, a media id is not required here.
     */
    private boolean isTaskUploadFileDamage(AssociatedFileModel fileModel, boolean isNeedUpload) {
        List<MyFileModel> myFileModels = new ArrayList<>();
        int uploadSuccess = 0;

        String[] paths = fileModel.getJsonData().split("\\,");
        for (String item : paths) {
            if (!TextUtils.isEmpty(item)) {
                String[] content = item.split(FindConstant.FILE_UUID_TAG);
                String uuid = "", fileName = "", filePath = "";
                if (content.length == 2) {
                    if (!TextUtils.isEmpty(content[1])) {
                        uuid = content[1];
                        if (content[0].contains("<TASK>")) {
                            String[] arr = content[0].split("<TASK>");
                            if (arr.length == 2) {
                                if (!TextUtils.isEmpty(arr[1])) {
                                    filePath = arr[1];
                                    fileName = arr[0];
                                }
                            }
                        } else {
                            filePath = content[0];
                        }
                    }
                }
                if (FileUtils.isFileExit(filePath.replace("file://", ""))) {
                    File file = new File(filePath.replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    if (!TextUtils.isEmpty(fileName)) {
                        myFileModel.setName(fileName);
                    } else {
                        myFileModel.setName(file.getName());
                    }
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(uuid);
                    myFileModels.add(myFileModel);

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (localModel.getIsFinish() == 1) {
                            uploadSuccess++;
                        }
                    }
                }
            }
        }

        // A mismatch between the entry count and the files found means some files are missing.
        // With isNeedUpload the record is flagged only once every remaining file has finished. For
        // example, with 3 entries, 2 files found and both finished, the result is true; with only
        // 1 of them finished it is false, so an upload still running is not cut short. Without
        // isNeedUpload, missing files alone return true.
        if (paths.length != myFileModels.size()) {
            if (isNeedUpload) {
                if (myFileModels.size() == uploadSuccess) {
                    LogUtils.d("error taskReport NeedUpload FileSize:" + paths.length + " ModelSize:" + myFileModels.size() + " success:" + uploadSuccess);
                    return true;
                }else {
                    return false;
                }
            } else {
                LogUtils.d("error taskReport NeedUpload FileSize:" + paths.length + " ModelSize:" + myFileModels.size());
                return true;
            }
        }
        return false;
    }

    /******************************************************************
     ******************************* 销售签到 ********************************
     ****************************************************************** */
    /**
     * 获取签到上报文件模型列表
     *
     * @param fileModel
     * @return
     */
    public List<MyFileModel> getSignUploadFileModels(AssociatedFileModel fileModel) {
        // Sign-in entries have the form path, then FILE_UUID_TAG, then uuid, with no <TASK>
        // display-name part. Entries without exactly two parts or without a uuid are dropped, as
        // are files no longer on disk.
        List<MyFileModel> myFileModels = new ArrayList<>();
        if (!TextUtils.isEmpty(fileModel.getJsonData())) {
            String[] paths = fileModel.getJsonData().split("\\,");
            for (String item : paths) {
                if (!TextUtils.isEmpty(item)) {
                    String[] content = item.split(FindConstant.FILE_UUID_TAG);
                    String uuid, filePath;
                    if (content.length == 2) {
                        if (!TextUtils.isEmpty(content[1])) {
                            uuid = content[1];
                            filePath = content[0];
                            if (FileUtils.isFileExit(filePath.replace("file://", ""))) {
                                File file = new File(filePath.replace("file://", ""));
                                MyFileModel myFileModel = new MyFileModel();
                                myFileModel.setName(file.getName());
                                myFileModel.setCreateDate(file.lastModified());
                                myFileModel.setFileSize(file.length());
                                myFileModel.setImageUrl(file.getAbsolutePath());
                                myFileModel.setFilePath(file.getAbsolutePath());
                                myFileModel.setId(file.getAbsolutePath());
                                myFileModel.setSelect(false);
                                myFileModel.setFileUuid(uuid);
                                myFileModels.add(myFileModel);
                            }
                        }
                    }
                }
            }
        }
        return myFileModels;
    }

    /**
     * Same counting as getTaskUploadProgress, using the sign-in entry format. The denominator is
     * the raw comma-split entry count, and a file counts only when it is finished and has a media
     * id.
     */
    private String getSignUploadProgress(AssociatedFileModel fileModel) {
        int successNum = 0;
        String[] paths = fileModel.getJsonData().split("\\,");
        for (String item : paths) {
            if (!TextUtils.isEmpty(item)) {
                String[] content = item.split(FindConstant.FILE_UUID_TAG);
                String uuid, filePath;
                if (content.length == 2) {
                    if (!TextUtils.isEmpty(content[1])) {
                        uuid = content[1];
                        filePath = content[0];

                        if (FileUtils.isFileExit(filePath.replace("file://", ""))) {
                            File file = new File(filePath.replace("file://", ""));
                            MyFileModel myFileModel = new MyFileModel();
                            myFileModel.setName(file.getName());
                            myFileModel.setCreateDate(file.lastModified());
                            myFileModel.setFileSize(file.length());
                            myFileModel.setImageUrl(file.getAbsolutePath());
                            myFileModel.setFilePath(file.getAbsolutePath());
                            myFileModel.setId(file.getAbsolutePath());
                            myFileModel.setSelect(false);
                            myFileModel.setFileUuid(uuid);

                            BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                            BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                                    , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                            if (localModel != null) {
                                if (!TextUtils.isEmpty(localModel.getMediaId()) && localModel.getIsFinish() == 1) {
                                    successNum++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return successNum + "/" + paths.length;
    }

    /**
     * Same rule as isTaskUploadFileDamage, applied to sign-in entries. Missing files flag the
     * record at once when isNeedUpload is false. When it is true, missing files flag it only after
     * all files still present have isFinish 1.
     */
    private boolean isSignUploadFileDamage(AssociatedFileModel fileModel, boolean isNeedUpload) {
        List<MyFileModel> myFileModels = new ArrayList<>();
        int uploadSuccess = 0;

        String[] paths = fileModel.getJsonData().split("\\,");
        for (String item : paths) {
            if (!TextUtils.isEmpty(item)) {
                String[] content = item.split(FindConstant.FILE_UUID_TAG);
                String uuid, filePath;
                if (content.length == 2) {
                    if (!TextUtils.isEmpty(content[1])) {
                        uuid = content[1];
                        filePath = content[0];
                        if (FileUtils.isFileExit(filePath.replace("file://", ""))) {
                            File file = new File(filePath.replace("file://", ""));
                            MyFileModel myFileModel = new MyFileModel();
                            myFileModel.setName(file.getName());
                            myFileModel.setCreateDate(file.lastModified());
                            myFileModel.setFileSize(file.length());
                            myFileModel.setImageUrl(file.getAbsolutePath());
                            myFileModel.setFilePath(file.getAbsolutePath());
                            myFileModel.setId(file.getAbsolutePath());
                            myFileModel.setSelect(false);
                            myFileModel.setFileUuid(uuid);
                            myFileModels.add(myFileModel);

                            BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                            BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                                    , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                            if (localModel != null) {
                                if (localModel.getIsFinish() == 1) {
                                    uploadSuccess++;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (paths.length != myFileModels.size()) {
            if (isNeedUpload) {
                if (myFileModels.size() == uploadSuccess) {
                    LogUtils.d("error signReport NeedUpload FileSize:" + paths.length + " ModelSize:" + myFileModels.size() + " success:" + uploadSuccess);
                    return true;
                }else {
                    return false;
                }
            } else {
                LogUtils.d("error signReport NoNeedUpload FileSize:" + paths.length + " ModelSize:" + myFileModels.size());
                return true;
            }
        }
        return false;
    }

    /******************************************************************
     ******************************* 终端巡检 ********************************
     ****************************************************************** */

    /**
     * 获取终端巡检文件模型列表
     *
     * @param fileModel
     * @return
     */
    public List<MyFileModel> getTerminalSupervisionFileModels(AssociatedFileModel fileModel) {
        // Terminal supervision payloads are a JSON array of ImageReportUploadModel. Gson returns
        // null for a null or empty string, which the null check below turns into an empty result.
        // Malformed JSON makes fromJson throw.
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures the generic List<ImageReportUploadModel> type
        // so that Gson can build typed list elements.
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);

        List<MyFileModel> myFileModels = new ArrayList<>();
        if (detailList != null) {
            if (!detailList.isEmpty()) {
                for (ImageReportUploadModel item : detailList) {
                    // Items without a file path are skipped here and are also left out of every
                    // file count. Items with a path whose file is gone are skipped here but still
                    // counted by the counting helpers.
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                            File file = new File(item.getFilePath().replace("file://", ""));
                            MyFileModel myFileModel = new MyFileModel();
                            myFileModel.setName(file.getName());
                            myFileModel.setCreateDate(file.lastModified());
                            myFileModel.setFileSize(file.length());
                            myFileModel.setImageUrl(file.getAbsolutePath());
                            myFileModel.setFilePath(file.getAbsolutePath());
                            myFileModel.setId(file.getAbsolutePath());
                            myFileModel.setSelect(false);
                            myFileModel.setFileUuid(item.getFileUuid());
                            myFileModels.add(myFileModel);
                        }
                    }
                }
            }
        }
        return myFileModels;
    }

    /**
     * 获取终端巡检上传进度
     *
     * @param fileModel
     * @return
     */
    private String getTerminalSupervisionProgress(AssociatedFileModel fileModel) {
        // Returns "finished/expected". The expected count comes from getPhotoReportFileNum, which
        // counts items with a non-empty path in the same way as getTerminalSupervisionFileNum. For
        // example, 4 items where one has no path and 2 of the other 3 are finished give "2/3".
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        // Like the list builder, empty or "null" input is treated as an empty list.
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);
        if (detailList == null) detailList = new ArrayList<>();

        int successNum = 0;
        for (ImageReportUploadModel item : detailList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                    File file = new File(item.getFilePath().replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(file.getName());
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(item.getFileUuid());

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (!TextUtils.isEmpty(localModel.getMediaId()) && localModel.getIsFinish() == 1) {
                            successNum++;
                        }
                    }
                }
            }
        }
        return successNum + "/" + getPhotoReportFileNum(detailList);
    }

    /**
     * 验证终端巡检是否缺失
     *
     * @param fileModel
     * @return
     */
    private boolean isTerminalSupervisionFileDamage(AssociatedFileModel fileModel, boolean isNeedUpload) {
        // Damage check for terminal supervision. It counts existing files and files whose stored
        // record has isFinish 1, then compares the existing files against the number of items that
        // have a path.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);
        if (detailList == null) detailList = new ArrayList<>();
        int uploadSuccess = 0;

        List<MyFileModel> myFileModels = new ArrayList<>();
        for (ImageReportUploadModel item : detailList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                    File file = new File(item.getFilePath().replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(file.getName());
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(item.getFileUuid());
                    myFileModels.add(myFileModel);

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (localModel.getIsFinish() == 1) {
                            uploadSuccess++;
                        }
                    }
                }
            }
        }

        // The expected count includes items whose file has since disappeared, so any deleted file
        // makes it differ from myFileModels.size().
        int reportNum = getTerminalSupervisionFileNum(detailList);
        if (reportNum != myFileModels.size() ) {
            // With isNeedUpload the record is flagged only after every surviving file has
            // finished. Without it, the mismatch alone is enough.
            if (isNeedUpload) {
                if (myFileModels.size() == uploadSuccess) {
                    LogUtils.d("error TerminalSupervision NeedUpload FileSize:" + reportNum + " ModelSize:" + myFileModels.size() + " success:" + uploadSuccess);
                    return true;
                }else {
                    return false;
                }
            } else {
                LogUtils.d("error TerminalSupervision NoNeedUpload FileSize:" + reportNum + " ModelSize:" + myFileModels.size());
                return true;
            }
        }
        return false;
    }

    /**
     * Counts items with a non-empty file path whether or not the file exists. A null or empty list
     * gives 0.
     */
    private int getTerminalSupervisionFileNum(List<ImageReportUploadModel> detailList) {
        int num = 0;
        if (detailList != null) {
            if (!detailList.isEmpty()) {
                for (ImageReportUploadModel item : detailList) {
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        num++;
                    }
                }
            }
        }
        return num;
    }

    /******************************************************************
     ******************************* 业务上报 ********************************
     ****************************************************************** */
    /**
     * 验证业务上报是否缺失
     *
     * @param fileModel
     * @return
     */
    private boolean isTerminalPatrolFileDamage(AssociatedFileModel fileModel, boolean isNeedUpload) {
        // Damage check for terminal patrol records. It follows the same steps as the terminal
        // supervision check and takes its expected count from getPhotoReportFileNum.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);
        if (detailList == null) detailList = new ArrayList<>();
        int uploadSuccess = 0;

        List<MyFileModel> myFileModels = new ArrayList<>();
        for (ImageReportUploadModel item : detailList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                    File file = new File(item.getFilePath().replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(file.getName());
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(item.getFileUuid());
                    myFileModels.add(myFileModel);

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (localModel.getIsFinish() == 1) {
                            uploadSuccess++;
                        }
                    }
                }
            }
        }

        // Expected count is the number of items with a path, so files deleted from disk create the
        // mismatch that is tested below.
        int reportNum = getPhotoReportFileNum(detailList);
        if (reportNum != myFileModels.size()) {
            if (isNeedUpload) {
                if (myFileModels.size() == uploadSuccess) {
                    LogUtils.d("error TerminalPatrol NeedUpload FileSize:" + reportNum + " ModelSize:" + myFileModels.size() + " success:" + uploadSuccess);
                    return true;
                }else {
                    return false;
                }
            } else {
                LogUtils.d("error TerminalPatrol NoNeedUpload FileSize:" + reportNum + " ModelSize:" + myFileModels.size());
                return true;
            }
        }
        return false;
    }

    /**
     * 获取业务上报文件模型列表
     *
     * @param fileModel
     * @return
     */
    public List<MyFileModel> getTerminalPatrolFileModels(AssociatedFileModel fileModel) {
        // Parses the terminal patrol JSON array and keeps only items whose file path is set and
        // still exists. Each kept item carries the uuid stored with it.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);

        List<MyFileModel> myFileModels = new ArrayList<>();
        if (detailList != null) {
            if (!detailList.isEmpty()) {
                for (ImageReportUploadModel item : detailList) {
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                            File file = new File(item.getFilePath().replace("file://", ""));
                            MyFileModel myFileModel = new MyFileModel();
                            myFileModel.setName(file.getName());
                            myFileModel.setCreateDate(file.lastModified());
                            myFileModel.setFileSize(file.length());
                            myFileModel.setImageUrl(file.getAbsolutePath());
                            myFileModel.setFilePath(file.getAbsolutePath());
                            myFileModel.setId(file.getAbsolutePath());
                            myFileModel.setSelect(false);
                            myFileModel.setFileUuid(item.getFileUuid());
                            myFileModels.add(myFileModel);
                        }
                    }
                }
            }
        }
        return myFileModels;
    }

    /**
     * 获取业务上报上传进度
     *
     * @param fileModel
     * @return
     */
    private String getTerminalPatrolProgress(AssociatedFileModel fileModel) {
        // Progress for terminal patrol records, as "finished with media id / items with a path".
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);
        if (detailList == null) detailList = new ArrayList<>();

        int successNum = 0;
        for (ImageReportUploadModel item : detailList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                    File file = new File(item.getFilePath().replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(file.getName());
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(item.getFileUuid());

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (!TextUtils.isEmpty(localModel.getMediaId()) && localModel.getIsFinish() == 1) {
                            successNum++;
                        }
                    }
                }
            }
        }
        return successNum + "/" + getPhotoReportFileNum(detailList);
    }

    /**
     * Converts picked files into patrol upload items. Nothing is produced when clientId is empty
     * or childIds is null; clientId is only used for that check and is not copied into the items.
     * fileModels itself must not be null.
     */
    public List<ImageReportUploadModel> getSDCardTerminalPatrolModels(String clientId, List<String> childIds, List<MyFileModel> fileModels) {
        List<ImageReportUploadModel> myFileModels = new ArrayList<>();
        if (!TextUtils.isEmpty(clientId)) {
            if (childIds != null) {
                for (MyFileModel item : fileModels) {
                    ImageReportUploadModel imageReportUploadModel = new ImageReportUploadModel();
                    imageReportUploadModel.setFileUuid(item.getFileUuid());
                    imageReportUploadModel.setMediaId(item.getMediaId());
                    // Each child id is matched as a substring of the file path, and later matches
                    // overwrite earlier ones. For example, with childIds [c1, c12] and a path
                    // containing "c12", both ids match and c12 is kept because it comes last.
                    for (String id : childIds) {
                        if (item.getFilePath().contains(id)) {
                            imageReportUploadModel.setImageChildId(id);
                        }
                    }
                    imageReportUploadModel.setFilePath(item.getFilePath());
                    imageReportUploadModel.setFileName(item.getName());
                    imageReportUploadModel.setDescription("");
                    myFileModels.add(imageReportUploadModel);
                }
            }
        }
        return myFileModels;
    }

    /*************** 巡检上报订单-上传终端巡检拍照(SD卡)  ***************/
    /**
     * 获取上传文件模型列表
     *
     * @param uuid
     * @return
     */
    public List<MyFileModel> getSDCardUploadFileModels(String uuid) {
        // Collects the files saved under the break-upload picture directory for this uuid. It
        // looks at that directory and one level of subdirectories only; deeper files are not read.
        List<MyFileModel> myFileModels = new ArrayList<>();
        List<File> fileList = new ArrayList<>();
        if (!TextUtils.isEmpty(uuid)) {
            File file = new File(FileUtils.getPictureSavePathBreakUpload(uuid, ""));
            if (file.exists()) {
                File[] files = file.listFiles();
                // Top-level entries that are files are taken directly. Each subdirectory
                // contributes only its own files.
                for (File f : files) {
                    if (f.isFile()) {
                        fileList.add(f);
                    } else if (f.isDirectory()) {
                        File[] fileChild = f.listFiles();
                        for (File fc : fileChild) {
                            if (fc.isFile()) {
                                fileList.add(fc);
                            }
                        }
                    }
                }
            }
            for (File item : fileList) {
                if (item.exists()) {
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(item.getName());
                    myFileModel.setCreateDate(item.lastModified());
                    myFileModel.setFileSize(item.length());
                    myFileModel.setImageUrl(item.getAbsolutePath());
                    myFileModel.setFilePath(item.getAbsolutePath());
                    myFileModel.setId(item.getAbsolutePath());
                    myFileModel.setSelect(false);
                    // A new random uuid is generated on every call, so two calls return different
                    // uuids for the same file.
                    myFileModel.setFileUuid(UUID.randomUUID().toString());
                    myFileModels.add(myFileModel);
                }
            }
        }
        return myFileModels;
    }

    /**
     * Same conversion as getSDCardTerminalPatrolModels. Each file model becomes an upload item
     * carrying its uuid, media id, path and name, an empty description, and the last child id
     * found in its path.
     */
    public List<ImageReportUploadModel> getSDCardPhotoDataModels(String clientId, List<String> childIds, List<MyFileModel> fileModels) {
        List<ImageReportUploadModel> myFileModels = new ArrayList<>();
        if (!TextUtils.isEmpty(clientId)) {
            if (childIds != null) {
                for (MyFileModel item : fileModels) {
                    ImageReportUploadModel imageReportUploadModel = new ImageReportUploadModel();
                    imageReportUploadModel.setFileUuid(item.getFileUuid());
                    imageReportUploadModel.setMediaId(item.getMediaId());
                    for (String id : childIds) {
                        if (item.getFilePath().contains(id)) {
                            imageReportUploadModel.setImageChildId(id);
                        }
                    }
                    imageReportUploadModel.setFilePath(item.getFilePath());
                    imageReportUploadModel.setFileName(item.getName());
                    imageReportUploadModel.setDescription("");
                    myFileModels.add(imageReportUploadModel);
                }
            }
        }
        return myFileModels;
    }

    /******************************************************************
     ******************************* 巡检上报 ********************************
     ****************************************************************** */
    /**
     * 获取上传文件模型列表
     *
     * @param fileModel
     * @return
     */
    public List<MyFileModel> getPhotoUploadFileModels(AssociatedFileModel fileModel) {
        // Photo report payloads are a JSON array of ImageReportUploadModel. Only items whose path
        // is set and whose file still exists become file models; each keeps the uuid stored with
        // its item.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);

        List<MyFileModel> myFileModels = new ArrayList<>();
        if (detailList != null) {
            if (!detailList.isEmpty()) {
                for (ImageReportUploadModel item : detailList) {
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                            File file = new File(item.getFilePath().replace("file://", ""));
                            MyFileModel myFileModel = new MyFileModel();
                            myFileModel.setName(file.getName());
                            myFileModel.setCreateDate(file.lastModified());
                            myFileModel.setFileSize(file.length());
                            myFileModel.setImageUrl(file.getAbsolutePath());
                            myFileModel.setFilePath(file.getAbsolutePath());
                            myFileModel.setId(file.getAbsolutePath());
                            myFileModel.setSelect(false);
                            myFileModel.setFileUuid(item.getFileUuid());
                            myFileModels.add(myFileModel);
                        }
                    }
                }
            }
        }
        return myFileModels;
    }

    /**
     * 获取图片存储目录数据
     *
     * @param uuid
     * @return
     */
    public ArrayList<String> getPhotoSDCardDir(String uuid) {
        // Returns the names of the direct subdirectories of the uuid's break-upload directory. The
        // files getSDCardUploadFileModels gathers from the second level sit inside these
        // directories, so their paths contain these names.
        ArrayList<String> fileNames = new ArrayList<>();
        File file = new File(FileUtils.getPictureSavePathBreakUpload(uuid, ""));
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    fileNames.add(f.getName());
                }
            }
        }
        return fileNames;
    }

    /**
     * 获取上传进度
     *
     * @param fileModel
     * @return
     */
    private String getPhotoUploadProgress(AssociatedFileModel fileModel) {
        // Progress for photo reports, as "finished with media id / items with a path". A null
        // result from Gson is treated as an empty list, which gives "0/0".
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);
        if (detailList == null) detailList = new ArrayList<>();

        int successNum = 0;
        for (ImageReportUploadModel item : detailList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                    File file = new File(item.getFilePath().replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(file.getName());
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(item.getFileUuid());

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (!TextUtils.isEmpty(localModel.getMediaId()) && localModel.getIsFinish() == 1) {
                            successNum++;
                        }
                    }
                }
            }
        }
        return successNum + "/" + getPhotoReportFileNum(detailList);
    }

    /**
     * 验证文件模型是否缺失
     *
     * @param fileModel
     * @return
     */
    private boolean isPhotoUploadFileDamage(AssociatedFileModel fileModel, boolean isNeedUpload) {
        // Damage check for photo reports. It compares the items that have a path against the files
        // still on disk, and uses the finished count to hold off flagging while the upload is
        // still running when isNeedUpload is set.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageReportUploadModel>>() {
        }.getType();
        List<ImageReportUploadModel> detailList = gson.fromJson(fileModel.getJsonData(), type);
        if (detailList == null) detailList = new ArrayList<>();
        int uploadSuccess = 0;

        List<MyFileModel> myFileModels = new ArrayList<>();
        for (ImageReportUploadModel item : detailList) {
            if (!TextUtils.isEmpty(item.getFilePath())) {
                if (FileUtils.isFileExit(item.getFilePath().replace("file://", ""))) {
                    File file = new File(item.getFilePath().replace("file://", ""));
                    MyFileModel myFileModel = new MyFileModel();
                    myFileModel.setName(file.getName());
                    myFileModel.setCreateDate(file.lastModified());
                    myFileModel.setFileSize(file.length());
                    myFileModel.setImageUrl(file.getAbsolutePath());
                    myFileModel.setFilePath(file.getAbsolutePath());
                    myFileModel.setId(file.getAbsolutePath());
                    myFileModel.setSelect(false);
                    myFileModel.setFileUuid(item.getFileUuid());
                    myFileModels.add(myFileModel);

                    BreakPointModel breakPointModel = new BreakPointModel(myFileModel);
                    BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                            , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
                    if (localModel != null) {
                        if (localModel.getIsFinish() == 1) {
                            uploadSuccess++;
                        }
                    }
                }
            }
        }

        int reportNum = getPhotoReportFileNum(detailList);
        if (reportNum != myFileModels.size()) {
            if (isNeedUpload) {
                if (myFileModels.size() == uploadSuccess) {
                    LogUtils.d("error photoReport NeedUpload FileSize:" + reportNum + " ModelSize:" + myFileModels.size() + " success:" + uploadSuccess);
                    return true;
                }else {
                    return false;
                }
            } else {
                LogUtils.d("error photoReport NoNeedUpload FileSize:" + reportNum + " ModelSize:" + myFileModels.size());
                return true;
            }
        }
        return false;
    }

    /**
     * Counts items with a non-empty file path, present on disk or not. It serves as the expected
     * total for the photo, supervision and patrol checks.
     */
    private int getPhotoReportFileNum(List<ImageReportUploadModel> detailList) {
        int num = 0;
        if (detailList != null) {
            if (!detailList.isEmpty()) {
                for (ImageReportUploadModel item : detailList) {
                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        num++;
                    }
                }
            }
        }
        return num;
    }

    /***********************************************************
     ******************************* 公有函数 *******************************
     ********************************************************* */
    /**
     * 查询本地文件上传模型
     *
     * @param filePath
     * @param fileMd5
     * @param uuid
     * @return
     */
    public BreakPointModel queryModel(String filePath, String fileMd5, String uuid) {
        // Returns the first stored upload record matching path, MD5 and uuid, or null when none is
        // found.
        List<BreakPointModel> modelList = BreakPointDBHelper.getSyncBreakPointModel(mContext, filePath, fileMd5, uuid);
        if (modelList != null) {
            if (!modelList.isEmpty()) {
                return modelList.get(0);
            }
        }
        return null;
    }

    /**
     * 外部操作接口
     */
    public boolean addUploadCache(String uuid) {
        // Returns true only when the uuid was newly added. A false result means it was already
        // recorded as uploading.
        if (!uploadUuid.contains(uuid)) {
            uploadUuid.add(uuid);
            return true;
        }
        return false;
    }

    public void removeUploadCache(String uuid) {
        // Removes one occurrence. Nothing happens if the uuid is absent.
        uploadUuid.remove(uuid);
    }

    public boolean isUpload(String uuid) {
        // True while the uuid is held in the in-memory cache. The cache is not persisted.
        return uploadUuid.contains(uuid);
    }

    public List<String> getUploadUuids() {
        // Returns the live cache list, not a copy.
        return uploadUuid;
    }

    public boolean isExit(String uuid) {
        // True when at least one associated record exists for the uuid. checkHasLocalModel
        // performs the same query and test.
        List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModel(mContext, uuid);
        if (listModel != null && !listModel.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean isError(String uuid, String businessType) {
        // When the record exists, missing files are checked first and server errors second. Each
        // case sends a report marked as local and returns true.
        List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModel(mContext, uuid);
        if (listModel != null && !listModel.isEmpty()) {
            // isNeedUpload is true here, so a record whose remaining files are still uploading is
            // not yet treated as damaged.
            if (isAssociatedFileDamage(uuid, listModel.get(0).getBusinessType(), true, listModel.get(0))){
                isSendAssociatedFileDamage(listModel.get(0), true, FindConstant.ASSOCIATED_FILE_ERROR_FILE);
                return true;
            }else if (isHasServiceError(listModel.get(0), listModel.get(0).getBusinessType(), true)){
                isSendAssociatedFileDamage(listModel.get(0), true, FindConstant.ASSOCIATED_FILE_ERROR_SERVICE);
                return true;
            }
            return false;
        }
        // When no record exists, a bare model holding only the uuid and business type is reported
        // as a non-local "association missing" error, and the call still returns true.
        LogUtils.d("error AssociatedFile null");
        AssociatedFileModel model = new AssociatedFileModel();
        model.setUuid(uuid);
        model.setBusinessType(businessType);
        isSendAssociatedFileDamage(model, false, FindConstant.ASSOCIATED_FILE_ERROR_ASSOCIATED_NULL);
        return true;
    }

    public boolean isCanUploadFromSDCard(String uuid) {
        // True when the SD-card scan finds at least one file for the uuid.
        List<MyFileModel> fileModels = getSDCardUploadFileModels(uuid);
        if (fileModels != null) {
            if (!fileModels.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public String getAssociatedState(AssociatedFileModel model) {
        // Uses isNeedUpload false, so missing files or any errored file change the state at once,
        // regardless of upload progress. The result is one of three fixed display strings.
        if (isAssociatedFileDamage(model.getUuid(), model.getBusinessType(), false, model)){
            return "业务文件缺失";
        } else if (isHasServiceError(model, model.getBusinessType(), false)){
            return "服务端返回错误码停止上报";
        }
        return "正常";
    }

    public void isSendAssociatedFileDamage(AssociatedFileModel fileModel, boolean isLocal, int errorType) {
        // A report is queued only when the record has not been flagged yet (isFileDamage 0) and
        // the uuid is not already in the error-association table.
        if (fileModel.getIsFileDamage() == 0 && !ErrorAssociatedDBHelper.isErrorAssociated(mContext, fileModel.getUuid())) {
            Message message = new Message();
            message.what = SEND_ASSOCIATED_FILE_DAMAGE;
            // arg1 encodes isLocal, with 0 for true and 1 for false. mHandler decodes it the same
            // way.
            message.arg1 = isLocal ? 0 : 1;
            message.arg2 = errorType;
            message.obj = fileModel;
            // A zero delay still queues the message on the main looper, so the report runs after
            // the current main-thread work and never inside the caller's stack.
            mHandler.sendMessageDelayed(message, 0L);
        }
    }

    /**
     * Handler bound to the main looper. The HTTP report in sendAssociatedFileDamage therefore
     * starts on the main thread whichever thread queued it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_ASSOCIATED_FILE_DAMAGE:
                    AssociatedFileModel fileModel = (AssociatedFileModel) msg.obj;
                    // Reverses the arg1 encoding set in isSendAssociatedFileDamage.
                    boolean isLocal = msg.arg1 == 0;
                    int errorType = msg.arg2;
                    sendAssociatedFileDamage(fileModel, isLocal, errorType);
                    break;
            }
        }
    };

    /**
     * Deletes the payload files that still exist, then the uuid's break-upload directory. An
     * unknown business type leaves the list empty, so only the directory is removed. The
     * associated database record is not touched.
     */
    public void deleteAssociatedFile(AssociatedFileModel fileModel) {
        List<MyFileModel> myFileModels = new ArrayList<>();
        if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
            myFileModels = getPhotoUploadFileModels(fileModel);
        } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
            myFileModels = getSignUploadFileModels(fileModel);
        } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {
            myFileModels = getTaskUploadFileModels(fileModel);
        } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
            myFileModels = getTerminalSupervisionFileModels(fileModel);
        } else if (fileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
            myFileModels = getTerminalPatrolFileModels(fileModel);
        }

        for (MyFileModel item : myFileModels) {
            FileUtils.deleteFile(item.getFilePath());
        }
        // The directory is removed after the files; the SD-card copies under it, found by
        // getSDCardUploadFileModels, go with it.
        FileUtils.deleteDir(new File(FileUtils.getPictureSavePathBreakUpload(fileModel.getUuid(), "")),true);
    }

    public boolean checkHasLocalModel(String uuid) {
        // Same test as isExit: true when any associated record exists for the uuid.
        List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModel(mContext, uuid);
        if (listModel != null && listModel.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Detects files that the server rejected. For each file still on disk, it prefers the stored
     * upload record and falls back to the freshly built model when none is stored. isFinish 1
     * counts as success and -1 as error. An unknown business type yields no files and returns
     * false.
     */
    public boolean isHasServiceError(AssociatedFileModel fileModel, String businessType, boolean isNeedUpload) {
        List<MyFileModel> myFileModels = new ArrayList<>();
        if (businessType.equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
            myFileModels = getPhotoUploadFileModels(fileModel);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
            myFileModels = getSignUploadFileModels(fileModel);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {
            myFileModels = getTaskUploadFileModels(fileModel);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
            myFileModels = getTerminalSupervisionFileModels(fileModel);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
            myFileModels = getTerminalPatrolFileModels(fileModel);
        }

        int successNum = 0;
        int errorNum = 0;
        for (MyFileModel item : myFileModels) {
            BreakPointModel breakPointModel = new BreakPointModel(item);
            BreakPointModel localModel = queryModel(breakPointModel.getFileModel().getFilePath()
                    , breakPointModel.getFileMd5(), breakPointModel.getFileUuid());
            if (localModel != null) {
                // Without a stored record, the status tested below is whatever the newly built
                // BreakPointModel holds.
                breakPointModel = localModel;
            }
            if (breakPointModel.getIsFinish() == 1) {
                successNum++;
            }
            if (breakPointModel.getIsFinish() == -1) {
                errorNum++;
            }
        }

        // With isNeedUpload, errors are reported only once every file has either finished or
        // errored. For example, 4 files with 2 finished and 1 errored give 3 < 4 and return false;
        // when the last one settles the result becomes true. Without isNeedUpload a single errored
        // file is enough.
        if (errorNum > 0) {
            if (isNeedUpload) {
                if (successNum + errorNum >= myFileModels.size()){
                    LogUtils.d("error AssociatedFile hasModel -1 NeedUpload");
                    return true;
                }else {
                    return false;
                }
            } else {
                LogUtils.d("error AssociatedFile hasModel -1 NoNeedUpload");
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the passed model, or loads the first record for the uuid when the model is null. When
     * neither exists, the record counts as damaged. The businessType argument, not the model's own
     * type, chooses the checker, and an unknown type returns false.
     */
    public boolean isAssociatedFileDamage(String uuid, String businessType, boolean isNeedUpload, AssociatedFileModel model) {
        AssociatedFileModel fileModel = model;
        if (fileModel == null) {
            List<AssociatedFileModel> listModel = AssociatedFileDBHelper.getSyncAssociatedFileModel(mContext, uuid);
            if (listModel != null && !listModel.isEmpty()) {
                fileModel = listModel.get(0);
            }
        }

        if (fileModel == null) {
            LogUtils.d("error AssociatedFile null");
            return true;
        }

        if (businessType.equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
            return isPhotoUploadFileDamage(fileModel, isNeedUpload);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
            return isSignUploadFileDamage(fileModel, isNeedUpload);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {
            return isTaskUploadFileDamage(fileModel, isNeedUpload);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
            return isTerminalSupervisionFileDamage(fileModel, isNeedUpload);
        } else if (businessType.equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
            return isTerminalPatrolFileDamage(fileModel, isNeedUpload);
        }

        return false;
    }

    /**
     * Tells the server that an upload was cancelled, then clears local state. It does nothing when
     * XHttpHelper.checkHttp fails. The type string picks both the endpoint and the id parameter
     * name; any other type keeps the task URL but adds no id parameter.
     */
    public static void doHttpCancel(Context context, boolean async, String uuid, String type) {
        if (XHttpHelper.checkHttp(context)) {
            String url = URLList.getFullUrl("/rest/task/update-upload-status.json");
            XHttpParams params = new XHttpParamsWithToken(context);

            if ("TASK".equals(type)) {
                url = URLList.getFullUrl("/rest/task/update-upload-status.json");
                params.put("taskId", uuid);
            } else if ("TERMINAL_IMAGE".equals(type)) {
                url = URLList.getFullUrl("/rest/terminal/update-upload-status.json");
                params.put("uuid", uuid);
            } else if ("SALE_SIGN".equals(type)) {
                url = URLList.getFullUrl("/rest/upload/update-upload-status.json");
                params.put("detailClientId", uuid);
            } else if ("TERMINAL_SUPERVISION".equals(type)){
                url = URLList.getFullUrl("/rest/tsupload/update-upload-status.json");
                params.put("businessUuid", uuid);
            }

            XHttpClient.get(url, params, async, new XHttpHandler(context, true, context.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONObject result = XHttpHelper.checkError(context, response);
                    // Local cleanup runs only when checkError returns a result, so a response it
                    // rejects leaves the record, the shared preferences and the listeners as they
                    // were.
                    if (result != null) {
                        AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
                        // The database is opened around the single delete and closed right after.
                        associatedFileDBHelper.openDatabase();
                        associatedFileDBHelper.delByUuid(uuid);
                        associatedFileDBHelper.closeDatabase();

                        // Clears the shared-preference upload entry, then notifies listeners of
                        // the upload-list change and of the cancellation. Task cancellations also
                        // send the sync-done broadcast with the uuid and isUploadSuccess set to
                        // true.
                        SharedHelper.removeFileUploadModelByUuid(context, uuid);
                        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD);
                        context.sendBroadcast(intent);
                        Intent intentCancel = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_CANCEL);
                        context.sendBroadcast(intentCancel);
                        if ("TASK".equals(type)){
                            Intent task = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE);
                            task.putExtra("isUploadSuccess", true);
                            task.putExtra("uuid", uuid);
                            context.sendBroadcast(task);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts a damage mark to the server for the record's business type. Sign-in and terminal
     * patrol use the same endpoint and the detailClientId parameter. A type that matches no branch
     * leaves the URL empty. On success, a local record gets isFileDamage 1; otherwise the uuid is
     * passed to ErrorAssociatedDBHelper.toUpdate. isSendAssociatedFileDamage checks both before
     * sending again.
     */
    public void sendAssociatedFileDamage(AssociatedFileModel associatedFileModel, boolean isLocal, int errorType) {
        if (XHttpHelper.checkHttp(mContext) && mContext != null) {
            String mUrl = "";
            XHttpParams mParams = new XHttpParamsWithToken(mContext);
            if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_PHOTO_REPORT)) {
                LogUtils.d("photo file error");
                mUrl = URLList.getFullUrl("/rest/terminal/update-damage-mark.json");
                mParams.put("uuid", associatedFileModel.getUuid());
            } else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_SIGN_IN)) {
                LogUtils.d("sign file error");
                mUrl = URLList.getFullUrl("/rest/upload/update-damage-mark.json");
                mParams.put("detailClientId", associatedFileModel.getUuid());
            } else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TASK_CREATE)) {
                LogUtils.d("task file error");
                mUrl = URLList.getFullUrl("/rest/task/update-damage-mark.json");
                mParams.put("taskId", associatedFileModel.getUuid());
            } else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_SUPERVISION)) {
                LogUtils.d("terminal supervision file error");
                mUrl = URLList.getFullUrl("/rest/tsupload/update-damage-mark.json");
                mParams.put("businessUuid", associatedFileModel.getUuid());
            }else if (associatedFileModel.getBusinessType().equals(FindConstant.ASSOCIATED_FILE_TERMINAL_PATROL)) {
                LogUtils.d("terminal patrol file error");
                mUrl = URLList.getFullUrl("/rest/upload/update-damage-mark.json");
                mParams.put("detailClientId", associatedFileModel.getUuid());
            }

            // Maps the error code to a message. For example, ASSOCIATED_FILE_ERROR_FILE sends the
            // "business files missing" text, and any code not listed sends the "unknown error"
            // text.
            String errorMessage = errorType == FindConstant.ASSOCIATED_FILE_ERROR_ASSOCIATED_NULL
                    ? "业务关联不存在" : errorType == FindConstant.ASSOCIATED_FILE_ERROR_FILE
                    ? "业务文件缺失" : errorType == FindConstant.ASSOCIATED_FILE_ERROR_SERVICE
                    ? "服务端业务出错" : "未知错误";
            mParams.put("errorMessage", errorMessage);

            // The user id is added only when a logged-in user model is available. Otherwise the
            // request goes out without it.
            LoginModel loginModel = MyApplication.getAppInstance().getMineModel(mContext);
            if (loginModel != null) {
                mParams.put("userId", loginModel.getId());
            }

            XHttpClient.post(mUrl, mParams, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject o = XHttpHelper.checkError(AssociatedFileHelper.this.mContext, responseBody);
                    if (o != null) {
                        // Choosing the update by isLocal matters: a model built in isError for a
                        // missing record has no stored row to update, so its uuid goes to the
                        // error-association table instead.
                        if (isLocal) {
                            // Setting isFileDamage to 1 and saving it makes
                            // isSendAssociatedFileDamage skip this record on later checks.
                            associatedFileModel.setIsFileDamage(1);
                            AssociatedFileDBHelper associatedFileDBHelper = AssociatedFileDBHelper.getInstance();
                            associatedFileDBHelper.openDatabase();
                            associatedFileDBHelper.update(associatedFileModel);
                            associatedFileDBHelper.closeDatabase();
                        } else {
                            ErrorAssociatedDBHelper associatedFileDBHelper = ErrorAssociatedDBHelper.getInstance();
                            associatedFileDBHelper.openDatabase();
                            associatedFileDBHelper.toUpdate(associatedFileModel.getUuid());
                            associatedFileDBHelper.closeDatabase();
                        }
                    }
                }
            });
        }
    }
}
