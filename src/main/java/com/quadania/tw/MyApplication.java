/*
 * Serves as the process-wide Application object: it configures image loading in every process, and
 * in the main process only it starts the database library, video, emoji, instant messaging, push,
 * social login, broadcast receivers and lifecycle tracking. Login state is held in the lazily
 * loaded mMineModel, read from SharedHelper and shared by the logout routines, push alias calls
 * and message receivers. A lifecycle counter detects foreground/background switches and reports
 * them to the server and socket. Message broadcasts from other components are turned into rebuilt
 * session models and sent back out under application-level actions. Logout runs in two steps: an
 * immediate logout broadcast, then data cleanup 500 ms later on the handler.
 */
package com.quadania.tw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yixia.camera.VideoManager;
import com.quadania.component.at.AtUtils;
import com.quadania.component.emoji.EmojiManager;
import com.quadania.tw.activity.GuideActivity;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.FileUploadingActivity;
import com.quadania.tw.attendance.AttendanceHelper;
import com.quadania.tw.db.DBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.helper.NotificationHelper;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.helper.TaskHelper;
import com.quadania.tw.http.HttpAddress;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.AuthImageDownloader;
import com.quadania.tw.imageLoader.ImagePipelineConfigFactory;
import com.quadania.tw.imageLoader.MustImageDecoder;
import com.quadania.tw.mipushapi.MiUtils;
import com.quadania.tw.mipushapi.huaweipushapi.HuaweiPushHelp;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.NoReadNumModel;
import com.quadania.tw.model.session.SessionModel;
import com.quadania.tw.persistent.SessionDBHelper;
import com.quadania.tw.persistent.convert.SessionBuilder;
import com.quadania.tw.service.AssociatedFileService;
import com.quadania.tw.service.MyBroadcastReceiver;
import com.quadania.tw.service.TerminalReportService;
import com.quadania.tw.socket.SocketHelper;
import com.quadania.tw.utils.AppShortCutUtil;
import com.quadania.tw.utils.AppUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.NetworkUtils;
import com.quadania.tw.utils.UpLoadLogUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reachable from anywhere through getAppInstance once onCreate has assigned the static instance.
 */
public class MyApplication extends Application {
    /**
     * Set at the start of onCreate, so getAppInstance returns null only if called before the
     * application is created.
     */
    private static MyApplication instance;

    /**
     * Only ever set to true, by clearData during logout and cache clearing.
     */
    private boolean needReset = false;
    /**
     * Written only by the lifecycle callbacks: true when the started-activity count drops to zero,
     * false when the first activity starts again.
     */
    private boolean isBackground = false;
    /**
     * Created only in the main process, so it stays null elsewhere unless setNoReadNumModel is
     * called; the badge code checks for null before use.
     */
    private NoReadNumModel noReadNumModel;


    /**
     * Ordered list of activity names with the most recently added or refreshed name last, which
     * getTopActivity treats as the top of the stack.
     */
    private List<String> activityNameList = new ArrayList<>();
    /**
     * Activities tracked for the file upload flow; addToUploadCacheList uses it to keep a single
     * FileUploadingActivity chain alive.
     */
    private List<BaseActionBarActivity> uploadCacheActivitys = new ArrayList<>();

    /**
     * onCreate runs once per process, so image loader and Fresco setup happen in every process,
     * while everything inside the isMainProcess block is limited to the main process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Universal Image Loader config: 480x800 in-memory decode bound, 5 threads at slightly
        // below normal priority, a 2 MB frequency-limited memory cache, a 50 MB / 1000-file disk
        // cache named by MD5, and LIFO so the most recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800) // default = device screen
                // dimensions
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).diskCacheFileCount(1000)// 缓存的File数量
                .defaultDisplayImageOptions(defaultOptions).memoryCacheSize(4 * 1024 * 1024)
                .imageDecoder(new MustImageDecoder(false))
                .imageDownloader(new AuthImageDownloader(this))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions).diskCacheSize(50 * 1024 * 1024).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        initFresco();

        if (isMainProcess()) {
            // 初始化数据库文件
            SQLiteDatabase.loadLibs(this);
            // Video files go to the VIDEO cache directory that FileUtils resolves;
            // initDataCacheAfterLogin sets this path again after login.
            VideoManager.init(this, FileUtils.getCaCheFilePath(FindConstant.VIDEO));
            noReadNumModel = new NoReadNumModel();
            EmojiManager.init(getApplicationContext());
            SocketHelper.initIMConfig(getApplicationContext());
            // Called before initMiPush, so that if the socket is closed and login info exists,
            // getMineModel has already loaded mMineModel when initMiPush sets the alias.
            initIMHelper();
            reportData();
            // Registered only here, so foreground/background tracking and state reports happen
            // only in the main process.
            registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            initBroadCast();
            initCloudChannel(this);
            // 注册小米云推
            initMiPush();
            initSocialSDK();
        }
    }

    /**
     * Compares the current process name with the package name; an empty or unresolved name counts
     * as not main.
     */
    private boolean isMainProcess() {
        String processName = AppUtils.getCurProcessName(this);
        if (!TextUtils.isEmpty(processName) && processName.equals(getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the QQ and WeChat app ids and secrets from manifest meta-data and hands them to
     * PlatformConfig; only the ids are logged.
     */
    private void initSocialSDK() {
        String qqAppId = AppUtils.getMetaDataString(this, "QQ_APPID");
        String qqAppSecret = AppUtils.getMetaDataString(this, "QQ_APPSECRET");
        String wxAppId = AppUtils.getMetaDataString(this, "WEIXIN_APPID");
        String wxAppSecret = AppUtils.getMetaDataString(this, "WEIXIN_APPSECRET");
        LogUtils.d("SocialSDK:" + qqAppId + "," + wxAppId);
        PlatformConfig.setQQZone(qqAppId, qqAppSecret);
        PlatformConfig.setWeixin(wxAppId, wxAppSecret);
    }

    /**
     * Opens the IM socket only when SocketHelper reports it closed and a login model is stored, so
     * calling it again while connected or logged out does nothing.
     */
    public void initIMHelper() {
        if (SocketHelper.checkClosed()) {
            LoginModel loginModel = getMineModel(this);
            if (loginModel != null) {
                SocketHelper.initSocketHelper(getApplicationContext(), this, loginModel.getId());
            }
        }
    }

    /**
     * Fresco uses the pipeline configuration built by ImagePipelineConfigFactory; it runs
     * alongside the Universal Image Loader set up in onCreate.
     */
    public void initFresco() {
        Fresco.initialize(this,
                ImagePipelineConfigFactory.getImagePipelineConfig(this));
    }

    /**
     * Precondition: login info must already be stored, because the result of getMineModel is
     * dereferenced for the push alias id.
     */
    public void initDataCacheAfterLogin() {
        VideoManager.setVideoPath(FileUtils.getCaCheFilePath(FindConstant.VIDEO));
        MiUtils.setAlias(getApplicationContext(), getMineModel(this).getId());
    }

    /**
     * Cached login model; null means logged out or not yet loaded. The logout routines null it
     * last so earlier steps can still read the user id.
     */
    private LoginModel mMineModel;

    /**
     * Lazy cache: the first call reads SharedHelper and later calls return the same object until
     * updateMineModel reloads it or logout clears it.
     */
    public LoginModel getMineModel(Context context) {

        if (mMineModel == null)
            mMineModel = SharedHelper.getLoginInfoModel(context);
        return mMineModel;
    }

    /**
     * Forces a reload from SharedHelper, e.g. after login info has been rewritten.
     */
    public void updateMineModel(Context context) {
        mMineModel = SharedHelper.getLoginInfoModel(context);
    }

    /**
     * Logged in means SharedHelper returns a stored login model; this call also fills the cache as
     * a side effect.
     */
    public boolean hasLogin() {
        return getMineModel(this) != null;
    }

    /**
     * Merges the member fields into the cached model and persists the whole model back to
     * SharedHelper as Gson JSON; returns false and changes nothing when no model is cached or the
     * argument is null.
     */
    public synchronized boolean updateMineModel(MemberModel model) {
        if (mMineModel != null && model != null) {
            mMineModel.updateData(model);
            SharedHelper.setLoginInfo(this, new Gson().toJson(mMineModel));
            return true;
        }
        return false;
    }

    public static MyApplication getAppInstance() {
        return instance;
    }

    public void clearData() {
        needReset = true;
    }

    /**
     * 是否容灾恢复
     *
     * @param completely
     */
    public void doLogOut(boolean completely) {
        // Listeners get the logout broadcast at once, while the data wipe is delayed 500 ms
        // through MyHandler, giving receivers time to react before stored data disappears.
        sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_LOGOUT));
        MyHandler.sendEmptyMessageDelayed(100, 500);
        // Both branches open GuideActivity with FLAG_ACTIVITY_NEW_TASK, which is needed to start
        // an activity from the application context; only the non-complete branch also sets the
        // first-start flag under key "2".
        if (!completely) {

            SharedHelper.setAppFirstStart(this, Integer.toString(2), true);
            Intent it = new Intent(this, GuideActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } else {
            Intent it = new Intent(this, GuideActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
    }

    /**
     * Built with the no-argument constructor while the Application is being constructed, so it
     * binds to the main looper and doLogOutDataDeal runs on the UI thread.
     */
    Handler MyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 is the only one handled; it is the delayed message posted by doLogOut.
            switch (msg.what) {
                case 100:
                    doLogOutDataDeal();
                    break;
            }
        };
    };

    /**
     * 下线数据处理
     */
    private synchronized void doLogOutDataDeal() {
        // The null check makes a repeated run a no-op, since mMineModel is nulled at the end;
        // steps that need the user id (alias removal, group log update) come before that.
        if (mMineModel != null) {
            // Runs before SharedHelper.clear because it reads the pending expression data from
            // SharedHelper.
            reportUserExpressions();
            MiUtils.removeAlias(this, mMineModel.getId());
            stopFileUploadService();
            stopSignInUploadService();
            XHttpClient.cancleAllRequest();
            HttpDataHelper.httpUpdateGroupOperLog(true, null, this, mMineModel.getId());
            NotificationHelper.clear(this);
            HuaweiPushHelp.getInstance().clear(this);
            // From here on, stored preferences, the database, tasks, sockets and token params are
            // wiped, and the logout flag is written after the clear so it survives.
            SharedHelper.clear(this);
            DBHelper.clearDB(this);
            TaskHelper.clearTask(this);
            SocketHelper.close();
            TaskHelper.close();
            AttendanceHelper.close();
            clearExpExtraData();
            clearData();
            XHttpParamsWithToken.clear();
            SharedHelper.setAppLogout(this, true);
            mMineModel = null;
        }
    }

    /**
     * Like doLogOutDataDeal but leaves SharedHelper data, the database and mMineModel in place; it
     * stops services, closes connections, resets the experience environment and marks the app
     * logged out.
     */
    public synchronized void doLogOutClearDisk() {
        if (mMineModel != null) {
            reportUserExpressions();
            stopFileUploadService();
            stopSignInUploadService();
            XHttpClient.cancleAllRequest();
            HttpDataHelper.httpUpdateGroupOperLog(true, null, this, mMineModel.getId());
            HuaweiPushHelp.getInstance().clear(this);
            NotificationHelper.clear(this);
            TaskHelper.clearTask(this);
            SocketHelper.close();
            TaskHelper.close();
            clearExpExtraData();
            MiUtils.removeAlias(this, mMineModel == null ? "" : mMineModel.getId());
            SharedHelper.setAppLogout(this, true);
        }
    }

    /**
     * @description 清除体验版的一些数据
     */
    private synchronized void clearExpExtraData() {
        // Returns to the default environment: ping is required again, the experience flag is off,
        // the stored and in-memory server address are emptied, and the IM environment goes back to
        // GlobalConfig.IM_ENVIROMENT.
        SharedHelper.setNeedPing(this, true);
        SharedHelper.setExpEnviroment(this, false);
        SharedHelper.setServerAddress(this, "");
        HttpAddress.setServerAddress("");
        SocketHelper.changeChatEnviroment(GlobalConfig.IM_ENVIROMENT, this);
    }

    /**
     * Clears the database and preferences and marks logout, but keeps sockets, services and
     * mMineModel untouched.
     */
    public synchronized void doLogOutClearCache() {
        if (mMineModel != null) {
            reportUserExpressions();
            DBHelper.clearDB(this);
            HuaweiPushHelp.getInstance().clear(this);
            SharedHelper.clear(this);
            clearData();
            XHttpParamsWithToken.clear();
            SharedHelper.setAppLogout(this, true);
        }
    }

    /**
     * 返回手机宽度 单位像素
     *
     * @return
     */
    public int getPhoneWidth() {
        // Reads the metrics of the default display through the instance's WindowManager and
        // returns only widthPixels, in pixels.
        int width = 0;
        int height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        return width;
    }

    // 上传需要删除的表情
    private void reportUserExpressions() {
        // Sends only when expression data is stored and XHttpHelper.checkHttp passes; the payload
        // is {"expressions": data} posted as the "json" parameter with token params.
        String data = SharedHelper.getUserExpressions(this);
        if (!TextUtils.isEmpty(data) && XHttpHelper.checkHttp(this, false)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("expressions", data);
                String url = URLList.getFullUrl("/rest/user/update-or-save-expressions.json");
                XHttpParams params = new XHttpParamsWithToken(this);
                params.put("json", jsonObject.toString());
                XHttpClient.post(url, params, true, new XHttpHandler(this, false, null, false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] header, String responseBody) {
                        super.onSuccess(statusCode, header, responseBody);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 上报状态
     */
    private void doHttpUpdateUserState(boolean state) {
        // Needs a cached login model, a stored token and network; otherwise nothing is sent.
        // appState is 1 for foreground (true) and 2 for background (false), stamped with the
        // current time in milliseconds.
        if (mMineModel != null && !TextUtils.isEmpty(SharedHelper.getAppToekn(this)) && XHttpHelper.onlyCheckHttp(this)) {
            String url = URLList.getFullUrl("/rest/user/app/updae-app-state.json");
            XHttpParams params = new XHttpParamsWithToken(this);
            params.put("appState", state ? 1 : 2);
            params.put("updateTime", System.currentTimeMillis());
            XHttpClient.post(url, params, true, true, new XHttpHandler(this, false) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                }
            });
        }
    }

    /**
     * MultiDex.install must run in attachBaseContext, before onCreate, so classes in secondary dex
     * files can load on devices without native multidex.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * 初始化华为推送
     */
    public void initHuaWeiPush(Activity activity) {
        // Takes an Activity because the Huawei helper is initialised with one; skipped while no
        // login model is cached.
        LogUtils.i("HUA_WEI_PUSH", "initHuaWeiPush");
        if (mMineModel != null)
            HuaweiPushHelp.getInstance().initHuaweiPush(activity);
    }

    /**
     * Registration runs only when shouldInit confirms this pid is the main process, but the logger
     * and alias steps below run whenever this method is called.
     */
    protected void initMiPush() {
        if (shouldInit()) {
            MiPushClient.registerPush(this, "MI_APP_ID_PLACEHOLDER", "MI_APP_KEY_PLACEHOLDER");
        }

        // Routes MiPush SDK logging to Log.d under tag "MiPush"; setTag is ignored.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("MiPush", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("MiPush", content);
            }
        };
        Logger.setLogger(this, newLogger);
        // The alias is set only if mMineModel was loaded earlier, e.g. by getMineModel in
        // initIMHelper; otherwise initDataCacheAfterLogin sets it after login.
        if (mMineModel != null) {
            LogUtils.d("MI SDK Alias " + mMineModel.getId());
            MiUtils.setAlias(getApplicationContext(), mMineModel.getId());
        }
    }

    /**
     * Registers with the cloud push service; both success and failure are only logged, so a
     * failure does not stop startup.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.d("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }


    /**
     * Searches the running processes for one whose pid equals this process and whose name is the
     * package name; with no match it returns false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    // 更新成栈顶
    private void upActivityName(String item) {
        // Moves an existing name to the end, e.g. [A, B, C] refreshed with B becomes [A, C, B];
        // unknown names are ignored.
        if (item != null && activityNameList.contains(item)) {
            activityNameList.remove(item);
            activityNameList.add(item);
        }
    }

    /**
     * Adds a new name at the end or moves an existing one there, then logs the list joined by
     * commas with no trailing comma, e.g. "A,C,B", together with the current page.
     */
    public void addActivityName(String item) {
        if (item != null) {
            if (!activityNameList.contains(item)) {
                activityNameList.add(item);
            } else {
                upActivityName(item);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < activityNameList.size(); i++) {
                if (i == activityNameList.size() - 1) {
                    sb.append(activityNameList.get(i));
                } else {
                    sb.append(activityNameList.get(i)).append(",");
                }
            }
            toWriteLog(item, sb.toString());
        }
    }

    /**
     * Removes the name wherever it sits; unknown or null names leave the list unchanged.
     */
    public void removeActivityName(String item) {
        if (item != null && activityNameList.contains(item)) {
            activityNameList.remove(item);
        }
    }

    /**
     * The last entry is treated as the top activity; an empty list yields an empty string rather
     * than null.
     */
    public String getTopActivity() {
        if (activityNameList != null && activityNameList.size() > 0)
            return activityNameList.get(activityNameList.size() - 1);
        return "";
    }

    /**
     * 加入到 上传的缓存列表中
     *
     * @param context
     */
    public void addToUploadCacheList(Context context) {
        // Keeps one upload chain: when a FileUploadingActivity is already tracked and another
        // arrives, every tracked activity is finished and the list cleared before adding, e.g. [X
        // upload, Y] plus upload Z gives [Z] with X and Y finished. With an empty list only a
        // FileUploadingActivity is added; otherwise the context must be a BaseActionBarActivity
        // for the cast.
        if (uploadCacheActivitys != null && uploadCacheActivitys.size() > 0) {
            boolean haveContains = false;
            for (BaseActionBarActivity a : uploadCacheActivitys) {
                if (a instanceof FileUploadingActivity) {
                    haveContains = true;
                    break;
                }
            }
            if (haveContains && context instanceof FileUploadingActivity) {
                for (BaseActionBarActivity a : uploadCacheActivitys) {
                    a.finish();
                }
                uploadCacheActivitys.clear();
            }
            uploadCacheActivitys.add((BaseActionBarActivity) context);
        } else {
            if (context instanceof FileUploadingActivity)
                uploadCacheActivitys.add((BaseActionBarActivity) context);
        }
    }

    /**
     * Removing an activity that is not tracked leaves the list unchanged.
     */
    public void removeToUploadCacheList(Context context) {
        if (uploadCacheActivitys.size() > 0) {
            uploadCacheActivitys.remove((BaseActionBarActivity) context);
        }
    }

    /**
     * 写操作日志到本地日志
     **/
    private void toWriteLog(final String currentPage, final String activityNames) {
        // Each call starts a new thread so the operation log write stays off the caller's thread.
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    UpLoadLogUtils.toWriteOperateLog(getBaseContext(), currentPage,
                            activityNames, "", null, null);
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * count is the number of started, not yet stopped activities: going from 0 to 1 means the app
     * came to the foreground, and dropping back to 0 means it went to the background.
     */
    ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
        int count;

        @Override
        public void onActivityStopped(Activity activity) {
            // On reaching zero: mark background, report state 2, tell the socket the app left, and
            // set the launcher badge to "0" if logged out, otherwise messageNum + squareNum (e.g.
            // 3 + 2 gives "5").
            count--;
            if (count == 0) {
                isBackground = true;
                doHttpUpdateUserState(false);
                SocketHelper.sendAndroidLeaveOrActive(false);
                if(noReadNumModel!=null){
                    AppShortCutUtil.addNumShortCutNoXiaomi(MyApplication.getAppInstance(), false,
                            SharedHelper.getAppLogout(MyApplication.getAppInstance()) == true ? "0" : (noReadNumModel.messageNum + noReadNumModel.squareNum) + "", false);
                }
                LogUtils.d(">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before incrementing, so only the first started activity triggers the
            // foreground work: state 1 report, socket active, upload service start and badge reset
            // to "0".
            if (count == 0) {
                isBackground = false;
                // 上报用户状态
                doHttpUpdateUserState(true);
                SocketHelper.sendAndroidLeaveOrActive(true);
                // 开始上传
                associatedFileData();
                AppShortCutUtil.addNumShortCutNoXiaomi(MyApplication.getAppInstance(), false,
                        "0", false);
                LogUtils.d(">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
            }
            count++;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    };

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * Starts TerminalReportService with type 1003 in the "type" extra; called once from onCreate
     * in the main process.
     */
    private void reportData() {
        Intent it = new Intent(this, TerminalReportService.class);
        it.putExtra("type", 1003);
        startService(it);
    }

    /**
     * 开始上传
     */
    public void associatedFileData() {
        // Starts AssociatedFileService with type 1002 in the "type" extra; called on each return
        // to the foreground and from uploadUploadService.
        Intent intent = new Intent(this, AssociatedFileService.class);
        intent.putExtra("type", 1002);
        startService(intent);
    }

    /**
     * Stopping happens by broadcast, so only receivers registered for the stop action react.
     */
    public void stopFileUploadService() {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILE_UPLOAD_STOP);
        sendBroadcast(intent);
    }

    public void stopSignInUploadService() {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_SIGNIN_UPLOAD_STOP);
        sendBroadcast(intent);
    }

    /**
     * 上传服务状态控制,包括是否在wifi下上传
     */
    public void uploadUploadService() {
        // Uploads stop only when Wi-Fi is unavailable and the mobile-data flag is 0; Wi-Fi
        // available, or flag not 0, starts the upload service. For example, on mobile data with
        // flag 1 the service is started.
        if (!NetworkUtils.isWifiAvailable(this) && SharedHelper.getFileUploadGprsFlag(this) == 0) {
            getAppInstance().stopFileUploadService();
        } else {
            getAppInstance().associatedFileData();
        }
    }

    private ClipboardManager clipboardManager;

    /**
     * Registers the message and read receivers and the clipboard listener, in the main process
     * only since onCreate calls this only there.
     */
    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE);
        intentFilter.addAction(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
        registerReceiver(messageReceiver, intentFilter);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
    }

    /**
     * When copied text contains at-mention ids (AtUtils.getAtIds is not empty), the clipboard is
     * replaced with AtUtils.getCopyStr of that text; empty or null clips are left alone.
     */
    ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            String string = "";
            if (clipboardManager != null && clipboardManager.getText() != null) {
                string = clipboardManager.getText().toString();
            }
            if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(AtUtils.getAtIds(string))) {
                clipboardManager.setText(AtUtils.getCopyStr(string));
            }
        }
    };

    /**
     * Acts only in the main process and only while a login model is cached; the session builders
     * below need the user id.
     */
    BroadcastReceiver messageReceiver = new MyBroadcastReceiver() {
        @Override
        public void onDelReceive(Context context, Intent intent) {
            String processName = AppUtils.getCurProcessName(context);
            String pkgName = AppUtils.getPackageName(getApplicationContext());
            LogUtils.d("this is messageReceiver from processName :" + processName + ",pkgName:" + pkgName);
            if (!TextUtils.isEmpty(processName) && processName.equals(pkgName)) {
                if (mMineModel == null) {
                    return;
                }
                if (MyBroadcastIntent.BROADCAST_INTENT_FILTER_MESSAGE.equals(intent.getAction())) {
                    boolean messageRemind = intent.getBooleanExtra("messageRemind", false);
                    boolean atMe = intent.getBooleanExtra("atMe", false);
                    ArrayList<MSessionKey> sessionKeyArrayList = intent.getParcelableArrayListExtra("sessionList");
                    // With a list of session keys only those sessions are refreshed one by one;
                    // without it every session is rebuilt through updateMessage.
                    if (sessionKeyArrayList != null) {
                        updateSessionData(sessionKeyArrayList, messageRemind, atMe);
                    } else {
                        updateMessage(messageRemind, atMe);
                    }
                } else if (MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE.equals(intent.getAction())) {
                    String id = intent.getStringExtra("id");
                    String type = intent.getStringExtra("type");
                    // A SessionModel is built only to derive the session key from the id and type
                    // extras; refreshRead2Session then updates that session and the result is
                    // rebroadcast as read.
                    SessionModel sessionModel = new SessionModel();
                    sessionModel.setSessionType(type);
                    sessionModel.setSessionId(id);
                    new SessionBuilder(getApplicationContext(), mMineModel.getId(), true).refreshRead2Session(sessionModel.generateSessionKey(), new SessionBuilder.OnSessionBuilderListener() {
                        @Override
                        public void onBuilder(SessionModel sessionModel, SessionModel subscriptionModel) {
                            sendMessageReadBroadCast(sessionModel, subscriptionModel);
                        }
                    });
                }
            }
        }
    };

    /**
     * One builder is shared across all keys, and each refreshed key gets its own broadcast
     * carrying that key and the built models.
     */
    private void updateSessionData(ArrayList<MSessionKey> sessionKeyArrayList, final boolean msgRemind, final boolean atMe) {
        SessionBuilder builder = new SessionBuilder(getApplicationContext(), mMineModel.getId(), true);
        for (final MSessionKey key : sessionKeyArrayList) {
            builder.refreshMessage2SessionCheckAdd(key, new SessionBuilder.OnSessionBuilderListener() {
                @Override
                public void onBuilder(SessionModel sessionModel, SessionModel subscriptionModel) {
                    sendMessageBroadCast(msgRemind, atMe, key, null, null, sessionModel, subscriptionModel);
                }
            });
        }
    }

    /**
     * 刷新消息
     */
    private void updateMessage(final boolean msgRemind, final boolean atMe) {
        // Entry point that allows one retry when the rebuilt session count does not match the
        // database.
        updateMessage(msgRemind, atMe, true);
    }

    /**
     * Compares the number of stored session keys with the number of rebuilt models; on a mismatch
     * it rebuilds once with canRetry false and reminders off. For example, 10 stored keys but 9
     * models triggers a rebuild, and the second result is broadcast even if the counts still
     * differ. Subscription sessions are checked the same way against their own key list.
     */
    private void updateMessage(final boolean msgRemind, final boolean atMe, final boolean canRetry) {
        LogUtils.d("update message");
        SessionBuilder sessionBuilder = new SessionBuilder(getApplicationContext(), mMineModel.getId(), true);
        sessionBuilder.refreshAllSession(new SessionBuilder.OnSessionsBuilderListener() {
            @Override
            public void onBuilder(List<SessionModel> sessionModels, List<SessionModel> subscriptionModels) {
                if (sessionModels != null) {
                    SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                    sessionDBHelper.openDatabase();
                    List<MSessionKey> keyList = sessionDBHelper.getMSessionKeyList();
                    sessionDBHelper.closeDatabase();
                    if (keyList.size() == sessionModels.size()) {
                        sendMessageBroadCast(msgRemind, atMe, null, sessionModels, null, null, null);
                    } else if (canRetry) {
                        updateMessage(false, atMe, false);
                    } else {
                        sendMessageBroadCast(msgRemind, atMe, null, sessionModels, null, null, null);
                    }
                }
                if (subscriptionModels != null) {
                    SessionDBHelper sessionDBHelper = SessionDBHelper.getInstance();
                    sessionDBHelper.openDatabase();
                    List<MSessionKey> keyListSubscription = sessionDBHelper.getSubscriptionMSessionKeyList();
                    sessionDBHelper.closeDatabase();
                    if (keyListSubscription.size() == subscriptionModels.size()) {
                        sendMessageBroadCast(msgRemind, atMe, null, null, subscriptionModels, null, null);
                    } else if (canRetry) {
                        updateMessage(false, atMe, false);
                    } else {
                        sendMessageBroadCast(msgRemind, atMe, null, null, subscriptionModels, null, null);
                    }
                }
            }
        });
    }

    /**
     * The single key goes out as "sessionList" only together with at least one built model; the
     * lists are copied into ArrayLists because putParcelableArrayListExtra requires that type.
     * Remind and at-me flags are always included.
     */
    private void sendMessageBroadCast(boolean isRemind, boolean isAt, MSessionKey mSessionKeyList, List<SessionModel> sessionModels, List<SessionModel> subscriptionModels, SessionModel sessionModel, SessionModel subscriptionModel) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_APPLICATION_FILTER_MESSAGE);
        if (mSessionKeyList != null && (sessionModel != null || subscriptionModel != null)) {
            intent.putExtra("sessionList", mSessionKeyList);
            if (sessionModel != null) {
                intent.putExtra("model", sessionModel);
            }
            if (subscriptionModel != null) {
                intent.putExtra("subscriptionModel", subscriptionModel);
            }
        }
        if (sessionModels != null) {
            ArrayList<SessionModel> sessionModelArrayList = new ArrayList();
            sessionModelArrayList.addAll(sessionModels);
            intent.putParcelableArrayListExtra("models", sessionModelArrayList);
        }
        if (subscriptionModels != null) {
            ArrayList<SessionModel> subscriptionModelArrayList = new ArrayList();
            subscriptionModelArrayList.addAll(subscriptionModels);
            intent.putParcelableArrayListExtra("subscriptionModels", subscriptionModelArrayList);
        }
        intent.putExtra("messageRemind", isRemind);
        intent.putExtra("atMe", isAt);
        sendBroadcast(intent);
    }

    /**
     * Either model extra is left out when its model is null, so receivers must allow for both
     * being absent.
     */
    private void sendMessageReadBroadCast(SessionModel sessionModel, SessionModel subscriptionModel) {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_APPLICATION_READ_MESSAGE);
        if (sessionModel != null) {
            intent.putExtra("model", sessionModel);
        }
        if (subscriptionModel != null) {
            intent.putExtra("subscriptionModel", subscriptionModel);
        }
        sendBroadcast(intent);
    }


    public NoReadNumModel getNoReadNumModel() {
        return noReadNumModel;
    }

    public void setNoReadNumModel(NoReadNumModel noReadNumModel) {
        this.noReadNumModel = noReadNumModel;
    }

    /**
     * 初始化未读数
     */
    public void initNoReadNum() {
        // Sets the launcher badge to messageNum + squareNum; does nothing when no unread model
        // exists, which is the case outside the main process.
        if (noReadNumModel != null)
            AppShortCutUtil.addNumShortCutNoXiaomi(MyApplication.getAppInstance(), false,
                    (noReadNumModel.messageNum + noReadNumModel.squareNum) + "", false);
    }

    /**
     * Applied on every resource lookup: a stored size of 1 restores the default configuration, any
     * other value sets fontScale to 0.9 + scale × 0.1, e.g. 2 gives 1.1 and 0 gives 0.9.
     */
    @Override
    public Resources getResources() {
        int scale = SharedHelper.getMustTextSize(this);
        Configuration config = new Configuration();
        Resources res = super.getResources();
        if (scale == 1) {
            config.setToDefaults();
        } else {
            config.fontScale = 0.9F + scale * 0.1F;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

}
