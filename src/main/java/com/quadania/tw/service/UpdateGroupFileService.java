/*
 * Runs as a started service that queues files per group and uploads them one at a time to the
 * group file endpoint. A type 1001 intent adds files for a group and starts the upload chain when
 * none is running. A type 1002 intent asks how many files are pending for a group: a nonzero count
 * is broadcast, and the service stops when every queue is empty. The current group's files sit in
 * models under mGroupId and other groups wait in linkedHasMasMap. doUpdate moves the next group
 * into models once it empties, and each upload's onFinish calls doUpdate again, so uploads run
 * strictly in sequence.
 */
package com.quadania.tw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MyFileModel;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.ToastUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateGroupFileService extends Service {
    private static final String TAG = "updategroup";
    Context mContext;

    /**
     * True from the first doHttpUpload until doUpdate runs out of files or the network check
     * fails; it keeps a second chain from starting.
     */
    private boolean isUpdate;
    /**
     * Groups waiting behind the current one, keyed by group id; the LinkedHashMap keeps them in
     * insertion order, which doUpdate follows.
     */
    private LinkedHashMap<String, List<MyFileModel>> linkedHasMasMap;
    /**
     * Files still to upload for mGroupId, taken from the head.
     */
    private LinkedList<MyFileModel> models;
    private String mGroupId;
    private String mUserId;

    private List<MyFileModel> chooseModels;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            int type = intent.getIntExtra("type", 0);
            // Files for the group in progress join models while it still has entries; otherwise
            // they go into, or merge with, that group's map entry.
            if (type == 1001) {
                mUserId = intent.getStringExtra("userId");
                chooseModels = intent.getParcelableArrayListExtra("list");
                if (chooseModels.size() > 0) {
                    if (intent.getStringExtra("groupIds").equals(mGroupId) && !models.isEmpty()) {
                        models.addAll(chooseModels);
                    } else {
                        if (linkedHasMasMap.get(intent.getStringExtra("groupIds")) != null) {
                            List<MyFileModel> list = linkedHasMasMap.get(intent.getStringExtra("groupIds"));
                            list.addAll(chooseModels);
                            // Removing before putting moves the merged group to the end of the
                            // map's order, behind groups added earlier.
                            linkedHasMasMap.remove(intent.getStringExtra("groupIds"));
                            linkedHasMasMap.put(intent.getStringExtra("groupIds"), list);
                        } else {
                            linkedHasMasMap.put(intent.getStringExtra("groupIds"), chooseModels);
                        }
                    }

                }
                // A running chain picks up the new files through onFinish and doUpdate, so only an
                // idle service starts one here.
                if (!isUpdate) {
                    doUpdate();
                }
            } else if (type == 1002) {
                // With 3 files left in models for mGroupId "g1", asking for "g1" broadcasts
                // listSize 3; a group with no queue gives 0 and falls to the stop check.
                int size = 0;
                String group = intent.getStringExtra("groupIds");
                if (group.equals(mGroupId) && !models.isEmpty()) {
                    size = models.size();
                } else {
                    if (linkedHasMasMap.get(group) != null) {
                        size = linkedHasMasMap.get(intent.getStringExtra("groupIds")).size();
                    }
                }
                if (size > 0) {
                    Intent doUpdateIntent = new Intent();
                    doUpdateIntent.setAction(MyBroadcastIntent.BROADCAST_UPDATE_GROUP_FILE);
                    doUpdateIntent.putExtra("listSize", size);
                    doUpdateIntent.putExtra("groupId", intent.getStringExtra("groupIds"));
                    sendBroadcast(doUpdateIntent);
                } else {
                    // nothing queued anywhere: the service can stop
                    Set<Map.Entry<String, List<MyFileModel>>> set = linkedHasMasMap.entrySet();
                    Iterator<Map.Entry<String, List<MyFileModel>>> it = set.iterator();
                    if (!it.hasNext() && models.isEmpty()) {
                        stopSelf();
                    }
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        models = new LinkedList<>();
        linkedHasMasMap = new LinkedHashMap<>();
    }

    /**
     * The broadcast reports the count before the next file is removed. Two files for g1 give
     * listSize 2, then the first upload; onFinish gives 1, then the second upload; onFinish with
     * both queues empty gives 0, clears isUpdate and stops the service.
     */
    private void doUpdate() {
        if (models.isEmpty()) {
            Set<Map.Entry<String, List<MyFileModel>>> set = linkedHasMasMap.entrySet();
            Iterator<Map.Entry<String, List<MyFileModel>>> it = set.iterator();
            if (it.hasNext()) {
                Map.Entry<String, List<MyFileModel>> mapentry = it.next();
                mGroupId = mapentry.getKey();
                models.addAll(mapentry.getValue());
                linkedHasMasMap.remove(mGroupId);
            }

        }
        Intent intent = new Intent();
        intent.setAction(MyBroadcastIntent.BROADCAST_UPDATE_GROUP_FILE);
        intent.putExtra("listSize", models.size());
        intent.putExtra("groupId", mGroupId);
        sendBroadcast(intent);
        if (models.isEmpty()) {
            isUpdate = false;
            stopSelf();
        } else {
            MyFileModel model = models.removeFirst();
            doHttpUpload(model);
        }
    }


    private void doHttpUpload(final MyFileModel model) {
        // If checkHttp fails, no request is sent and onFinish never runs. The file goes back to
        // the front of the queue and isUpdate is cleared, so a later 1001 intent starts a new chain.
        isUpdate = true;
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/file/upload.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("userId", mUserId);
            params.put("groupIds", mGroupId);
            String filePath = model.getFilePath();
            // The local file path serves as the multipart field name, and getFileShowName of the
            // model's name is the file name sent.
            params.put(filePath, FileUtils.getLocalInputStream(filePath), FileUtils.getFileShowName(model.getName()));
            LogUtils.d("upload group add file :" + filePath);
            XHttpClient.post(url, params, true, true, XHttpClient.DEFAULT_TIMEOUT_60000, new XHttpHandler(mContext, false, mContext.getString(R.string.uploading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // A response that fails checkError only shows a toast; the file is not
                    // requeued, and the chain continues from onFinish either way.
                    JSONObject json = XHttpHelper.checkError(mContext, response);
                    if (json == null) {
                        ToastUtils.show(mContext, model.getName() + "上传失败", 0);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    doUpdate();
                }
            });
        } else {
            models.addFirst(model);
            isUpdate = false;
        }
    }

}
