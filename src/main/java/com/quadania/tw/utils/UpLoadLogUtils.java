/*
 * Keeps app logs as text files in one log directory on external storage and moves them between
 * files for upload. Operation-log calls build a pipe-separated record from the logged-in user, the
 * time, page names and network type, make sure the target file exists, and append the record as
 * one line. Request failures go to a file whose name starts with its creation time in
 * milliseconds. Callers later check that prefix to decide whether a day has passed, copy or
 * line-copy a file under another name while deleting the source, and read a file back whole as
 * UTF-8. Each file name is turned into a full path by getAllPath, which prefixes the directory
 * chosen by GlobalConfig.EDITION.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.tw.GlobalConfig;
import com.quadania.tw.MyApplication;
import com.quadania.tw.model.LoginModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class UpLoadLogUtils {

    public static final String OPERATE_LOG_NAME = "mLog_Operate.txt";//操作日志数据
    public static final String CRASH_LOG_NAME = "mCrash_Run.txt";//运行崩溃日志数据
    public static final String MUST_WRITE_LOG_NAME = "mLog_Write.txt";//必须要上传的操作数据
    public static final String MUST_WRITE_CRASH_NAME = "mCrash_Write.txt";//必须要上传的崩溃数据
    public static final String CRASH_UP_NAME = "mCrash_up.txt";//上传的崩溃日志数据
    public static final String MUST_REQUEST_FAIL_LOG_NAME = "request_fail_log.txt";//请求异常数据
    public static final long UPLOAD_TIME = 10L * 60L * 1000L;//10分钟，上传的时间间隔
    public static final String SOURCE = "ANDROID";
    public static final String UPLOAD_TYPE = "1";//上传日志类型
    public static final long UPLOAD_TIME_ONE_DAY = 24L * 60L * 60L * 1000L;//一天的毫秒数
    /**
     * Built once when the class initializes, from the root returned by CommonMethod.getSDPath().
     * It ends in a slash so bare file names can be appended directly.
     */
    public static final String LOG_PRODUCT_PATH = CommonMethod.getSDPath() + "/" + GlobalConfig.FILE_ROOT_NAME + "/log/";//日志正式地址
    private static final String TEST_ENVIRONMENT = "TEST";
    public static final String LOG_TEST_PATH = CommonMethod.getSDPath() + "/" + GlobalConfig.FILE_ROOT_NAME + "/log/";//日志测试地址
    public static String PREVIOUS_ACTIVITY_NAME = "";//上一个页面ActivityId

    /**
     * Prepends the log directory to a bare file name, and uses the test prefix only when
     * GlobalConfig.EDITION equals "TEST". Both prefixes are built from the same expression, so
     * "mLog_Write.txt" resolves to the same path under either edition.
     */
    public static String getAllPath(String path) {
        String allPath = "";
        if (TEST_ENVIRONMENT.equals(GlobalConfig.EDITION)) {
            allPath = LOG_TEST_PATH + path;
        } else {
            allPath = LOG_PRODUCT_PATH + path;
        }
        return allPath;
    }

    /**
     * 创建txt数据
     *
     * @param path
     */
    public static void createLogTxt(String path) {
        try {
            //判断要保存的目录是否存在,不存在则直接生成改目录
            File file = null;
            if (TEST_ENVIRONMENT.equals(GlobalConfig.EDITION)) {
                file = new File(LOG_TEST_PATH);
            } else {
                file = new File(LOG_PRODUCT_PATH);
            }
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // only shows up when createNewFile throws below.
            if (!file.exists()) {
                file.mkdirs();
            }

            File logFile = new File(getAllPath(path));
            // createNewFile is skipped for an existing log, so calling this before every write
            // keeps earlier lines.
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 向文件中写入日志内容，以\n换行
     *
     * @param content----日志内容
     * @param pathFile---日志文件的路径
     */
    public static synchronized void writeLog(String content, String pathFile) {
        try {
            if (!StringUtils.isEmpty(content)) {
                FileWriter fileWriter = new FileWriter(getAllPath(pathFile), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(content);
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 向文件中写入日志内容，以\n换行
     *
     * @param content----日志内容
     * @param pathFile---日志文件的路径
     */
    public static synchronized void writeCrashLog(String content, String pathFile) {
        try {
            if (!StringUtils.isEmpty(content)) {
                FileWriter fileWriter = new FileWriter(getAllPath(pathFile), true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(content);
                bufferedWriter.newLine();
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 复制单个文件，复制后删除原文件
     *
     * @param oldPath String 原文件名
     * @param newPath String 复制后文件名
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(getAllPath(oldPath));
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(getAllPath(oldPath)); //读入原文件
                FileOutputStream fs = new FileOutputStream(getAllPath(newPath));
                byte[] buffer = new byte[5 * 1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                if (oldfile.exists()) {
                    oldfile.delete();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 逐行复制单个文件，跳过空行，复制后删除原文件
     *
     * @param oldPath String 原文件名
     * @param newPath String 复制后文件名
     */
    public static void copyNewFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(getAllPath(oldPath));
            if (oldfile.exists()) { //文件存在时
                // No charset is given, so lines are decoded with the platform default charset.
                BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(getAllPath(oldPath))));
                String value = "";
                while ((value = bf.readLine()) != null) {
                    value = value.trim();
                    if (!value.equals("")) {
                        FileWriter fileWriter = new FileWriter(getAllPath(newPath), true);
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                        bufferedWriter.write(value);
                        bufferedWriter.newLine();
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        fileWriter.close();
                    }
                }
                bf.close();
                if (oldfile.exists()) {
                    oldfile.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取文件内容的方法
     *
     * @param path--文件的路径
     * @return
     * @throws IOException
     */
    public static String readFileSdcardFile(String path) throws IOException {
        String res = "";
        File file = new File(getAllPath(path));
        if (file.exists()) {
            try {
                FileInputStream fin = new FileInputStream(getAllPath(path));
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                res = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {

            }
        }
        return res;
    }

    /**
     * 写操作日志数据
     *
     * @param context
     * @param currentPageName 当前页面ActivityId
     * @param prePageName     上一个页面ActivityId
     * @param stayTime        页面停留时长
     * @param objectId        操作对象ID
     * @param json            JSon格式数据
     */
    public static void toWriteOperateLog(Context context, String currentPageName, String prePageName, String stayTime, String objectId, String json) {
        createLogTxt(MUST_WRITE_LOG_NAME);
        writeLog(getLogContent(context, currentPageName, prePageName, stayTime, objectId, json), MUST_WRITE_LOG_NAME);
    }

    /**
     * 自定义上传数据
     *
     * @param context         上下文
     * @param currentPageName 当前页面ActivityId
     * @param prePageName     上一个页面ActivityId
     * @param stayTime        页面停留时长
     * @param objectId        操作对象ID
     * @param json            JSon格式数据
     */
    public static void toWriteDefineLog(final Context context, final String currentPageName, final String prePageName, final String stayTime, final String objectId, final String json) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                createLogTxt(MUST_WRITE_LOG_NAME);
                writeLog(getLogContent(context, currentPageName, prePageName, stayTime, objectId, json), MUST_WRITE_LOG_NAME);
            }
        });
        thread.start();
    }

    /**
     * 拼装要保存的log数据
     *
     * @param context         上下文
     * @param currentPageName 当前页面ActivityId
     * @param prePageName     上一个页面ActivityId
     * @param stayTime        页面停留时长
     * @param objectId        操作对象ID
     * @param json            JSon格式数据
     * @return
     */
    public static String getLogContent(Context context, String currentPageName, String prePageName, String stayTime, String objectId, String json) {
        LoginModel loginModel = MyApplication.getAppInstance().getMineModel(context);
        String userId = null;
        if (loginModel == null) {
            userId = "";
        } else {
            userId = StringUtils.checkNull(loginModel.getId());
        }
        String date = DateUtils.getFormatDataTwo(System.currentTimeMillis());
        String netType = CommonMethod.getCurrentNetType(context);
        String logContent = UPLOAD_TYPE + "|" + userId + "|" + date + "|" + StringUtils.checkNull(currentPageName) + "|" + StringUtils.checkNull(prePageName) + "|" + StringUtils.checkNull(stayTime) + "|" + StringUtils.checkNull(objectId) + "|" + StringUtils.checkNull(netType) + "|" + StringUtils.checkNull(json);
        return logContent;
    }

    /**
     * 每次请求失败，写入本地文件
     */
    public static void writeRequestFailLog(String jsonData) {
        String fileName = createRequestFailTxt(MUST_REQUEST_FAIL_LOG_NAME);
        if (!TextUtils.isEmpty(fileName)) {
            writeLog(jsonData, fileName);
        }
    }


    /**
     * 创建请求失败数据log文件
     *
     * @param path
     *
     * @return 文件名称
     */
    public static String createRequestFailTxt(String path) {
        String fileName = "";
        try {
            //判断要保存的目录是否存在,不存在则直接生成改目录
            File file = null;
            if (TEST_ENVIRONMENT.equals(GlobalConfig.EDITION)) {
                file = new File(LOG_TEST_PATH);
            } else {
                file = new File(LOG_PRODUCT_PATH);
            }
            if (!file.exists()) {
                file.mkdirs();
            }

            if (file.exists()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    if (!TextUtils.isEmpty(children[i]) && children[i].contains(MUST_REQUEST_FAIL_LOG_NAME)) {
                        fileName = children[i];
                        break;
                    }
                }
                if (TextUtils.isEmpty(fileName)) {
                    fileName = System.currentTimeMillis() + "_" + path;
                    File logFile = new File(getAllPath(fileName));

                    if (!logFile.exists()) {
                        logFile.createNewFile();
                        return fileName;
                    }
                }
            } else {
                return fileName;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 判断是否到了上传的时间，是否是一天
     *
     * @return
     */
    public static String checkRequestFileCanUpload() {
        try {
            File file = null;
            if (TEST_ENVIRONMENT.equals(GlobalConfig.EDITION)) {
                file = new File(LOG_TEST_PATH);
            } else {
                file = new File(LOG_PRODUCT_PATH);
            }
            if (file.exists()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    if (!TextUtils.isEmpty(children[i]) && children[i].contains(MUST_REQUEST_FAIL_LOG_NAME) && children[i].contains("_")) {
                        //得到请求日志文件生成的时间
                        String timeStr = children[i].substring(0, children[i].indexOf("_"));
                        // A name starting with '_' has an empty prefix and is skipped, so the
                        // search moves to the next entry. A non-numeric prefix throws
                        // NumberFormatException, which is caught and yields "".
                        if (!TextUtils.isEmpty(timeStr)) {
                            long createTime = Long.parseLong(timeStr);
                            if ((System.currentTimeMillis() - createTime) > UPLOAD_TIME_ONE_DAY) {
                                return children[i];
                            } else {//还没到一天的时间，暂不上传
                                return "";
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 得到上传异常日志的文件名称
     *
     * @return
     */
    public static String getRequestErrorFileName() {
        try {
            File file = null;
            if (TEST_ENVIRONMENT.equals(GlobalConfig.EDITION)) {
                file = new File(LOG_TEST_PATH);
            } else {
                file = new File(LOG_PRODUCT_PATH);
            }
            if (file.exists()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    if (!TextUtils.isEmpty(children[i]) && children[i].contains(MUST_REQUEST_FAIL_LOG_NAME)) {
                        return children[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
