/*
 * Records user-activity entries as JSON lines in a per-day text file and uploads them as a
 * multipart file through NetCore. The shared instance needs setContext, then init (device fields,
 * netIPInfo and a started small-stream NetCore), plus setConfigueDownLoadInfo, which takes the
 * base directory from the user path. d logs each entry and, while isWriteLog is true, appends it
 * on the thread pool under the obj lock. submitUserLog2Net merges the current day file into the
 * submit file under the same lock. onPostExecute then hands the submit file to NetCore, and the
 * file is deleted only on a SUCCESS reply.
 */
package com.braredex.chat.socket.Error;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Async.AsyncStringProcessEventListener;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传用户日志
 */
public class GatherUserLog {
			private static final byte[] Buffer = new byte[1024*1024];
	private static final int CONNECT_TIME_OUT = 80000;
	private static final int READ_TIME_OUT = 80000;

	
	private final String LOG_NAME = "mSDK";
	private final static String TAG = "GatherUserLog";
	/**
	 * Current day file name: "im" followed by the date as an eight-digit yyyyMMdd number. It is
	 * computed at class load and again before every write, so entries made after midnight go to a
	 * new file.
	 */
	private static String writeLogPath = "im"+getLongYearMonthDay(System.currentTimeMillis())+".txt";
	private static final String submitLogPath = "SHT_Submit_User_Log.txt";
	private static GatherUserLog instance = null;
	private Context context;
	private Object obj = new Object();
	
	private String original_path = "";
	private String phoneModel = "";
	private String phoneVersion = "";
	private String appid = "";
	private ConfigueDownLoadInfo configue;
	private NetIPInfo netIPInfo;
	private NetCore netCore;
	/**
	 * Global switch read by d; when it is false, entries only go to BnLog and nothing is written
	 * locally.
	 */
	public static boolean isWriteLog = true;
	
	/**
	 * Appended to the user-log submit base URL from netIPInfo to form the upload endpoint.
	 */
	private String LOG_UPLOAD_URL = "/rest/log/upload.json";
	
	private GatherUserLog(){
		
	}

   private void initTextName(){
		writeLogPath = "im"+getLongYearMonthDay(System.currentTimeMillis())+".txt";
   }
	
	public void init(){
		if (null != context){
			phoneModel = Build.MODEL;
			phoneVersion = Build.VERSION.RELEASE;
			netIPInfo = NetIPInfo.newInstance(context);
			initNetCore();
		}
	}
	
	public void setContext(Context item){
		context = item;
	}
	
	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item){
		configue = item;
		
		if (configue!=null){
			original_path = configue.getUserPath();
		}
	}
	
	public synchronized static GatherUserLog newInstance(){
		if (instance == null){
			instance = new GatherUserLog();
		}
		return instance;
	}

	private void initNetCore(){
		netCore = NetCore.newInstance(NetCore.STREAM.SMALLSTREAM);
		netCore.startService();
	}
	
	public String getLogPath(){
		return original_path;
	}
	
	private String getWriteLogPathFile(){
		StringBuilder tempStr = new StringBuilder();
		tempStr.append(original_path).append(File.separator).append(writeLogPath);
		return tempStr.toString();
	}
	
	private String getSubmitLogPathFile(){
		StringBuilder tempStr = new StringBuilder();
		tempStr.append(original_path).append(File.separator).append(submitLogPath);
		return tempStr.toString();
	}

	/**
	 * userToken goes into the stored record but is left out of the BnLog line.
	 */
	public void d(String content,String msgType, String userName, String userToken){
		BnLog.d(TAG, "content:"+content+" | msgType:"+msgType+" | userName:"
				+userName);
		if (isWriteLog){
			writeUserLog2Local(content, msgType, userName, userToken);
		}
	}
	
	/**
	 * The file name is refreshed here, before the record is queued, so each entry lands in the
	 * file for the day it was written.
	 */
	private void writeUserLog2Local(String content, String msgType, String userName, String userToken){
		initTextName();
		UserLogInfo temp = new UserLogInfo();
		temp.appId = appid ;
		temp.content = content;
		temp.phoneModel = phoneModel;
		temp.msgType = msgType;
		temp.netType = CommonHelpUtil.getCurrentNetType(context);
		temp.OS = phoneVersion;
		temp.sdkVersion = "Android_3.7.8";
		temp.userName = userName;
		temp.userToken = userToken;
		
		SimpleDateFormat dataformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString=dataformat.format(System.currentTimeMillis());
		temp.timeStamp = dateString;
		
		writeUserLog2Local(temp);
	}
		
	/**
	 * Unlike the error log, writing needs only a base directory; no URL check happens first.
	 */
	private void writeUserLog2Local(final UserLogInfo info){
		if (info != null && !TextUtils.isEmpty(original_path)){
			final String tempStr = info.getUserLogInfoString();
			if (!TextUtils.isEmpty(tempStr)){
				AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void , Void>(){
					
					@Override
					protected Void doInBackground(Void... params) {
						synchronized (obj) {
							FileWriter fileWriter = null;
							try {
								fileWriter = new FileWriter(new File(getWriteLogPathFile()),true);
								BufferedWriter buffer = new BufferedWriter(fileWriter);
								buffer.write(tempStr);
								buffer.newLine();
								buffer.flush();
								fileWriter.close();
								buffer.close();
							} catch (Exception  e) {
								e.printStackTrace();
							} finally {
								closeQuietly(fileWriter);
							}
							return null;
						}
					}
				};
				task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);
			}
		}
	}
	
	/**
	 * Only the file named by the current writeLogPath is merged, so files from earlier days that
	 * were never submitted stay untouched under the base directory.
	 */
	public void submitUserLog2Net(final String userName){
		final File writeFile = new File(getWriteLogPathFile());
		final File submitFile = new File(getSubmitLogPathFile());
		
		boolean isTempWrite = false;
		boolean isTempSubmit = false;
		
		if (writeFile.exists() && writeFile.isFile()){
			isTempWrite = true;
		}
		if (submitFile.exists() && submitFile.isFile()){
			isTempSubmit = true;
		}
		
		final boolean isWriteFile = isTempWrite;
		final boolean isSubFile = isTempSubmit;
		
		if ((isWriteFile || isSubFile) && !TextUtils.isEmpty(original_path)){
			AsyncTask<Void,Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {
					synchronized (obj) {
						// With a pending submit file, the day file's lines are appended to it and
						// the day file is deleted. Otherwise the day file is renamed to become the
						// submit file.
						if (isSubFile){
							if (isWriteFile){
								BufferedReader reader = null;
								BufferedWriter writer = null;
								try {
									reader = new BufferedReader(new FileReader(writeFile));
									writer = new BufferedWriter(new FileWriter(submitFile, true));
									String tempWrite = "";
									while (reader.ready()){
										tempWrite = reader.readLine();
										writer.write(tempWrite);
										writer.newLine();
									}
									reader.close();
									writer.close();
									deleteFile(getWriteLogPathFile());
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									closeQuietly(reader);
									closeQuietly(writer);
								}
							}
						}else{
							if (isWriteFile){
								writeFile.renameTo(submitFile);
							}
						}
						// Always true, even after a failed merge, so onPostExecute uploads
						// whatever submit file exists.
						return true;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result != null && result){
						submitLog2Net(userName);
					}
					super.onPostExecute(result);
				}
				
			};
			task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);
		}
	}
	
	private void deleteFile(String path){
		if (!TextUtils.isEmpty(path)){
			File file = new File(path);
			if (file.exists() && file.isFile()){
				file.delete();
			}
		}
	}
	
	private void closeQuietly(Closeable c){
		if (c != null){
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean isSubmit;
	/**
	 * Builds the form fields source, os, networkType and userId, attaches the submit file as file1
	 * named mSDK_<user>_<millis>.txt, and posts it with netCore. Any exception while building the
	 * request, including a null netIPInfo or netCore when init did not run, is caught and printed,
	 * and the file stays in place.
	 */
	private void submitLog2Net(final String user_name){
		try {
			File submitFile = new File(getSubmitLogPathFile());
			if (submitFile.exists() && submitFile.isFile() 
					&&!TextUtils.isEmpty(netIPInfo.getUserLogSubmitStreamURL())){
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("source", "ANDROID");
				params.put("os", phoneVersion);
				params.put("networkType",CommonHelpUtil.getCurrentNetType(context));
				params.put("userId", user_name);

				NetParamsReg param = NetParamsReg.build(netIPInfo.getUserLogSubmitStreamURL()+LOG_UPLOAD_URL, params);
				
				String title = LOG_NAME+"_"+user_name+"_"+String.valueOf(System.currentTimeMillis())+".txt";
				BnLog.d(TAG, title);
				param.put("file1", new FileInputStream(submitFile.getAbsolutePath()), title);
				
				netCore.doPost(param, new AsyncStringProcessEventListener<String>() {

					@Override
					public void onAsyncStart(NetParamsReg params) {
						BnLog.d(TAG,"开始请求网络");

					}

					@Override
					public void onAsyncComplished(NetParamsReg parmas,String response) {
						BnLog.d(TAG, "NetLog response : " + response);
						try {
							if (!TextUtils.isEmpty(response)){
								JSONObject obj = new JSONObject(response);
								if (obj.has("code")){
									// Only the string code SUCCESS deletes the submit file; any
									// other reply, or a parse error, keeps it for the next submit.
									if (obj.getString("code").equals("SUCCESS")){
										deleteFile(getSubmitLogPathFile());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						isSubmit = false;
					}

					@Override
					public void onAsyncFailed(NetParamsReg params,Exception paramException) {
						BnLog.d(TAG, "NetLog response faile : " + paramException.toString());
						isSubmit = false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Formats the millisecond time as yyyyMMdd in the default time zone and parses those digits
	  * as a long, so the number reads like the date itself. A four-digit year keeps the result at
	  * eight digits.
	  */
	 public static long getLongYearMonthDay(long date){
		    SimpleDateFormat myFormatter   =   new SimpleDateFormat("yyyyMMdd");
		    Date date1 = new Date(date);
		    String start = myFormatter.format(date1);
			return Long.parseLong(start);
	}
}
