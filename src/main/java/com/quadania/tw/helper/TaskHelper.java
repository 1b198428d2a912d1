/*
 * Uploads tasks that were saved on the device while offline, and keeps a separate JSON list of
 * pending tasks in shared preferences. initTaskHelper starts a single background worker that calls
 * doHttpSubmitTask whenever no submit is running and the network is available. doHttpSubmitTask
 * sends all TaskLocalDBHelper rows with their pictures and attached files in one request. It then
 * uses the server's per-task upload states to delete or retry rows, broadcasts the returned tasks
 * and forwards their reminders to TaskAlarmHelper. The static flags submiting and close coordinate
 * the worker with the request in flight.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.URLList;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.TaskLocalModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.SharedUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHelper {

    /**
     * Preference key for the JSON list shared by addTask, getTask, getTaskList and clearTask.
     */
    public final static String TASK_INFO = "task_info";

    public final static String LOCAL_TASK_LOCAL = "同步...";

    public final static String LOCAL_TASK_STATUS_DETAIL = "同步...";

    /**
     * Tasks from the latest successful upload response. onFinish reads this list for the sync-done
     * broadcast.
     */
    private static ArrayList<TaskModel> mTasks;

    /**
     * Set while an upload is in flight. The worker skips its turn until the handler's onFinish
     * clears it.
     */
    private static volatile boolean submiting;

    /**
     * Loop flag for the worker. Once it is set, the worker leaves after its current sleep and
     * decrements mOpenCounter, so a later initTaskHelper can start a new worker.
     */
    private static volatile boolean close = false;

    /**
     * 0 when no worker is running and 1 while one is.
     */
    private static final AtomicInteger mOpenCounter = new AtomicInteger();

    private static Context mContext;

    private static String userId;

    /**
     * Each call resets both flags and replaces the stored context and user id, even when a worker
     * is already running. A later call therefore re-targets the running worker, and can keep it
     * alive if close was set but the worker has not yet left its loop.
     */
    public static void initTaskHelper(Context context, String id) {
        LogUtils.d("initTaskHelper");
        userId = id;
        submiting = false;
        close = false;
        mContext = context;
        // The counter is claimed atomically here, so only one init call can start a worker.
        if (mOpenCounter.compareAndSet(0, 1)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LESS_FAVORABLE);
                    // 每3秒检查一次本地是否有待上传的任务
                    while (!close) {
                        // While submiting stays true, later passes do nothing but sleep, so the
                        // same rows are not sent twice at once.
                        if (!submiting) {
                            if (NetworkUtils.isNetworkAvailable(mContext)) {
                                doHttpSubmitTask(mContext);
                            }
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mOpenCounter.decrementAndGet();
                }
            }).start();
        }

    }

    public static void close() {
        close = true;
    }

    public static void doHttpSubmitTask(final Context context) {

        // Set before the rows are read. This method clears it again in the empty branch below;
        // otherwise onFinish clears it.
        submiting = true;
        TaskLocalDBHelper taskLocalDB = TaskLocalDBHelper.getInstance();
        taskLocalDB.openDatabase();
        ArrayList<TaskLocalModel> list = taskLocalDB.getAllTaskLocalList();
        taskLocalDB.closeDatabase();
        if (list != null && list.size() > 0) {
            String url = URLList.getFullUrl("/rest/task/upload-offline-tasks.json");
            JSONArray array = new JSONArray();
            ArrayList<String> picList = new ArrayList<String>();
            ArrayList<String> commonFiles = new ArrayList<String>();
            // All pending rows go in one request. Each row's JSON is added to the tasks array,
            // picture paths are collected without duplicates across rows, and common-file entries
            // are collected with duplicates kept.
            for (TaskLocalModel model : list) {
                array.put(model.getJson());
                List<String> l = model.getPictureList();
                if (l != null && l.size() > 0) {
                    for (String picPath : l) {
                        if (!picList.contains(picPath)) {
                            picList.add(picPath);
                        }
                    }
                }
                if (!TextUtils.isEmpty(model.getCommonFiles())) {
                    // getCommonFiles holds entries separated by </TASK>, and each entry is later
                    // split on <TASK> into a part name and a file path. Example:
                    // n1<TASK>/f/a.doc</TASK>n2<TASK>/f/b.doc gives the two entries
                    // n1<TASK>/f/a.doc and n2<TASK>/f/b.doc; a trailing separator adds no empty
                    // entry, because split drops trailing empty strings.
                    String[] fileArr = model.getCommonFiles().split("</TASK>");
                    if (fileArr != null && fileArr.length > 0) {
                        for (int i = 0; i < fileArr.length; i++) {
                            commonFiles.add(fileArr[i]);
                        }
                    }
                }
            }
            // The token parameters are built from the stored mContext, not from the context
            // argument.
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", userId);
            params.put("tasks", array.toString());
            if (picList != null && picList.size() > 0) {
                for (int i = 0; i < picList.size(); i++) {
                    // Only paths accepted by FileUtils.isPic are sent, and each picture uses its
                    // path as both the part name and the file name.
                    if (FileUtils.isPic(picList.get(i))) {
                        params.put(picList.get(i), BitmapUtils.inputStreamBitmap(picList.get(i)), picList.get(i));
                        LogUtils.d("picture" + i + ":" + picList.get(i));
                    }
                }
            }
            if (commonFiles != null && commonFiles.size() > 0) {
                for (String s : commonFiles) {
                    String[] arr = s.split("<TASK>");
                    // An entry that does not split into exactly two parts is left out of the
                    // request.
                    if (arr.length == 2) {
                        InputStream inputStream = null;
                        String path = arr[1];
                        try {
                            inputStream = new FileInputStream(path);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        params.put(arr[0], inputStream, arr[0]);
                    }
                }
            }
            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url, params, false, true, 60 * 1000, new XHttpHandler(context) {

                // Per-request flag. It becomes true only when a SUCCESS response was handled to
                // its end, and onFinish reports it to listeners.
                boolean isUploadSuccess = false;

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseMsg) {
                    super.onSuccess(statusCode, header, responseMsg);
                    try {
                        JSONObject o = new JSONObject(responseMsg);
                        // Any code other than SUCCESS leaves the local rows untouched, so they are
                        // sent again on a later pass.
                        if (o.optString("code").equals("SUCCESS")) {
                            JSONObject playload = o.optJSONObject("payload");
                            JSONArray list = playload.optJSONArray("taskList");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<TaskModel>>() {
                            }.getType();
                            if (mTasks == null) {
                                mTasks = new ArrayList<TaskModel>();
                            }
                            // mTasks is replaced by the parsed list, and modifyTask broadcasts it
                            // before the local rows are updated.
                            mTasks = gson.fromJson(list.toString(), listType);
                            modifyTask(mTasks);
                            JSONObject uploadStateMap = playload.optJSONObject("uploadStateMap");
                            TaskLocalDBHelper taskLocalDB = TaskLocalDBHelper.getInstance();
                            taskLocalDB.openDatabase();
                            // The rows are read again rather than reusing the list that was sent,
                            // and each uploadStateMap key is matched against the rows by client
                            // task id.
                            ArrayList<TaskLocalModel> list2 = taskLocalDB.getAllTaskLocalList();

                            if (uploadStateMap != null && list2 != null && list2.size() > 0) {
                                @SuppressWarnings("unchecked")
                                Iterator<String> it = uploadStateMap.keys();
                                while (it.hasNext()) {
                                    String key = String.valueOf(it.next());
                                    JSONObject item = uploadStateMap.optJSONObject(key);
                                    // getString throws JSONException when uploadState is missing.
                                    // The catch below logs it, and isUploadSuccess stays false.
                                    String status = item.getString("uploadState");
                                    for (TaskLocalModel model : list2) {
                                        if (key != null && key.equals(model.getClientTaskId())) {
                                            // States 1 and 0 count as done: the row is written
                                            // with its new state and then deleted. Any other state
                                            // is a failure: a row already at three or more
                                            // failures is deleted, and otherwise its count goes up
                                            // by one and it stays for the next pass. Example:
                                            // state 2 with errorCount 3 deletes the row, while
                                            // errorCount 1 becomes 2.
                                            model.setUploadState(status);
                                            // get success
                                            if (status.equals("1") || status.equals("0")) {
                                                taskLocalDB.update(model);
                                                taskLocalDB.delByClientTaskId(key);
                                            } else {
                                                if (model.getErrorCount() >= 3) {
                                                    taskLocalDB.delByClientTaskId(key);
                                                } else {
                                                    model.setErrorCount(model.getErrorCount() + 1);
                                                    taskLocalDB.update(model);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            taskLocalDB.closeDatabase();
                            // Only tasks with a remind time are passed on, and setTaskAlarm hands
                            // each one to TaskAlarmService.
                            if (mTasks != null) {
                                for (TaskModel model : mTasks) {
                                    if (!TextUtils.isEmpty(model.getRemindTime())) {
                                        TaskAlarmHelper.setTaskAlarm(mContext, model);
                                    }
                                }
                            }
                            isUploadSuccess = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Cleared in onFinish rather than in onSuccess or onFailure, which lets the
                    // worker start the next upload.
                    submiting = false;
                    Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE);
                    intent.putExtra("isUploadSuccess", isUploadSuccess);
                    // extra_tasks is only attached when this upload succeeded and the server returned
                    // tasks. isUploadSuccess is true only after a SUCCESS response was fully handled.
                    if (isUploadSuccess && mTasks != null && mTasks.size() > 0) {
                        intent.putParcelableArrayListExtra("extra_tasks", mTasks);
                    }
                    context.sendBroadcast(intent);
                }
            });
        } else {
            // With no pending rows the worker is told to stop, and only a later initTaskHelper
            // starts it again.
            close = true;
            submiting = false;
        }
    }

    /**
     * Broadcasts the uploaded tasks in a bundle with change_type 10 and position 0 on
     * BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE, sent through the stored mContext.
     */
    private static void modifyTask(ArrayList<TaskModel> list) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_taskModel", list);
        bundle.putInt("change_type", 10);
        bundle.putInt("position", 0);
        intent.putExtra("bundle", bundle);
        mContext.sendBroadcast(intent);
    }

    /**
     * Collects the distinct group ids of all the given tasks (the parameter hides the mTasks
     * field), joins them with commas and fetches those groups on a new thread through
     * HttpDataHelper. With no groups, nothing is fetched. Example: one task in g1 and g2 and
     * another in g2 give a single request for two ids, in HashSet order, such as g1,g2.
     */
    public static void updateTaskGroup(ArrayList<TaskModel> mTasks, boolean sync) {
        Set<String> groupIds = new HashSet<String>();
        for (TaskModel model : mTasks) {
            if (model.getGroupList() != null) {
                for (GroupModel groupModel : model.getGroupList()) {
                    String id = groupModel.getId();
                    if (!groupIds.contains(id)) {
                        groupIds.add(id);
                    }
                }
            }
        }
        if (groupIds.size() != 0) {
            Iterator<String> it = groupIds.iterator();
            final StringBuffer ids = new StringBuffer();
            while (it.hasNext()) {
                ids.append(it.next());
                if (it.hasNext()) {
                    ids.append(",");
                }
            }
            LogUtils.d("updateTaskGroup -- " + ids);
            new Thread(new Runnable() {

                @Override
                public void run() {

                    HttpDataHelper.httpGetGroupsById(sync, null, false, mContext, userId, ids.toString());
                }
            }).start();
        }
    }

    /**
     * Reads the stored JSON list, puts the model first and writes the whole list back, so the
     * newest task is always at index 0. An empty preference starts a new list.
     */
    public static void addTask(Context context, TaskLocalModel model) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<TaskLocalModel>>() {
        }.getType();
        String taskJson = getTask(context);
        List<TaskLocalModel> taskList;

        if (TextUtils.isEmpty(taskJson)) {
            taskList = new ArrayList<TaskLocalModel>();
        } else {
            taskList = gson.fromJson(taskJson, listType);
        }
        taskList.add(0, model);
        String saveStr = gson.toJson(taskList, listType);
        LogUtils.d("saveStr:" + saveStr);

        SharedUtils.setString(context, TASK_INFO, saveStr);
    }

    public static void clearTask(Context context) {
        // An empty string is what addTask and getTaskList treat as an empty list.
        SharedUtils.setString(context, TASK_INFO, "");
    }

    public static String getTask(Context context) {
        return SharedUtils.getString(context, TASK_INFO);
    }

    /**
     * Parses the stored list the same way addTask does. An empty preference gives an empty,
     * non-null list.
     */
    public static ArrayList<TaskLocalModel> getTaskList(Context context) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<TaskLocalModel>>() {
        }.getType();
        String taskJson = getTask(context);
        ArrayList<TaskLocalModel> taskList;

        if (TextUtils.isEmpty(taskJson)) {
            taskList = new ArrayList<TaskLocalModel>();
        } else {
            taskList = gson.fromJson(taskJson, listType);
        }
        return taskList;
    }
}
