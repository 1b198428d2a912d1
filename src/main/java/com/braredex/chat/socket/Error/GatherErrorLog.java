/*
 * Collects SDK error reports in a local file and later uploads them as one compressed batch. The
 * shared instance from newInstance needs setContext, then init (device model, OS release and
 * netIPInfo), plus setConfigueDownLoadInfo for the base directory, before logging; init must run
 * because the write path reads netIPInfo. Each d call builds an ErrorLogInfo, serializes it and
 * appends one JSON line to the write file on the shared thread pool. submitErrorLog2Net moves
 * those lines into the submit file and posts it. Both background tasks hold the obj lock, so an
 * append and a move or upload never overlap.
 */
package com.braredex.chat.socket.Error;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.ThreadPoolUtil;
import com.braredex.chat.socket.Util.ZLibToolUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherErrorLog {
	/**
	 * A 1 MB scratch array for both the file read and the HTTP response read in submitStream2Net.
	 * It is touched only from the upload task while the obj lock is held.
	 */
	private static final byte[] Buffer = new byte[1024*1024];
	
	private static final String TAG = "GatherErrorLog";
	private static final String writeLogPath = "SHT_Write_Log";
	private static final String submitLogPath = "SHT_Submit_Log";
	private static GatherErrorLog instance = null;
	private static final int CONNECT_TIME_OUT = 80000;
	private static final int READ_TIME_OUT = 80000;
	private Context context;
	/**
	 * Lock that orders the append task against the merge-and-upload task, so the write file is
	 * never renamed or deleted in the middle of an append.
	 */
	private Object obj = new Object();
	
	private String original_path = "";
	private String phoneModel = "";
	private String phoneVersion = "";

	private String uid = "";
	private String appid = "";
	private ConfigueDownLoadInfo configue;
	private NetIPInfo netIPInfo;
	
	private GatherErrorLog(){
		
	}

	/**
	 * Does nothing unless setContext was called first, and netIPInfo then stays null for the later
	 * URL checks.
	 */
	public void init(){
		if (null != context){
			phoneModel = Build.MODEL;
			phoneVersion = Build.VERSION.RELEASE;
			netIPInfo = NetIPInfo.newInstance(context);
		}
	}
	
	public void setContext(Context item){
		context = item;
	}
	
	public void setAppidAndUid(String appid,String uid){
		this.appid = appid;
		this.uid = uid;
	}
	
	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item){
		configue = item;
		
		if (configue!=null){
			original_path = configue.getErrorPath();
		}
	}
	
	public synchronized static GatherErrorLog newInstance(){
		if (instance == null){
			instance = new GatherErrorLog();
		}
		return instance;
	}
	
	/**
	 * Joins the base directory and the fixed name. For example, base "/x" gives "/x", then the
	 * separator, then SHT_Write_Log. FileWriter does not create the directory, so it must already
	 * exist.
	 */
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

	
	public void d(String tag,String failContent){
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("TAG : ").append(tag).append("  Content : ").append(failContent);
		
		writeErrorLog2Local(tempSB.toString(), ErrorLogInfo.FailMsgType[0] ,ErrorLogInfo.FailConnectType[1]);
	}
	
	/**
	 * type picks FailMsgType[type], so only 0 or 1 are accepted; any other value throws before
	 * anything is written.
	 */
	public void d(String reason,int type){
		StringBuffer tempSB = new StringBuffer();
		tempSB.append("  reason : ").append(reason);
		
		String failContent = tempSB.toString();
		
		writeErrorLog2Local(failContent, ErrorLogInfo.FailMsgType[type] ,ErrorLogInfo.FailConnectType[1]);
	}
	
	/**
	 * Copies the device fields captured by init and the ids from setAppidAndUid, asks
	 * CommonHelpUtil for the current network type, and stamps local time as yyyy-MM-dd HH:mm:ss.
	 * If setAppidAndUid was never called, appid and uid stay empty, isValid fails and the record
	 * is dropped.
	 */
	private void writeErrorLog2Local(String failContent,String failMsgType,String failConnectType){
		ErrorLogInfo temp = new ErrorLogInfo();
		temp.failAppId = appid;
		temp.failConnectType = failConnectType;
		temp.failContent = failContent;
		temp.failModel = phoneModel;
		temp.failMsgType = failMsgType;
		temp.failNetType = CommonHelpUtil.getCurrentNetType(context);
		temp.failOS = phoneVersion;
		temp.failVersion = "Android_3.7.8";
		temp.failUid = uid;
		
		SimpleDateFormat dataformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString=dataformat.format(System.currentTimeMillis());
		temp.failTime = dateString;
		
		writeErrorLog2Local(temp);
	}
		
	/**
	 * Serialization happens on the caller's thread, and only the finished line goes to the pool.
	 * Nothing is queued while the base directory or the submit URL is empty.
	 */
	private void writeErrorLog2Local(final ErrorLogInfo info){
		if (info != null && !TextUtils.isEmpty(original_path)
				&& !TextUtils.isEmpty(netIPInfo.getLogSubmitStreamURL())){
			final String tempStr = info.getErrorLogInfoString();
			if (!TextUtils.isEmpty(tempStr)){
				AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void , Void>(){
					
					@Override
					protected Void doInBackground(Void... params) {
						synchronized (obj) {
							FileWriter fileWriter = null;
							try {
								// Append mode keeps earlier lines, so the file holds one JSON
								// object per line. finally closes the writer again if the write
								// threw.
								fileWriter = new FileWriter(new File(getWriteLogPathFile()),true);
								BufferedWriter buffer = new BufferedWriter(fileWriter);
								buffer.write(tempStr);
								buffer.newLine();
								buffer.flush();
								fileWriter.close();
								buffer.close();
							} catch (IOException e) {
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
	
	public void submitErrorLog2Net(){
		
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
			AsyncTask<Void,Void, Void> task = new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					synchronized (obj) {
						// If both files exist, the write file's lines are appended to the pending
						// submit file and the write file is deleted, so a batch left by an earlier
						// failed upload is resent with the new lines. If only the write file
						// exists, a rename makes it the submit file.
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
								} catch (IOException e) {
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
						// Runs even when the merge failed or only an older submit file existed, so
						// a leftover batch is retried on each call.
						submitStream2Net();
						return null;
					}
				}
			};
			task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);
		}
	}
	
	/**
	 * Reads the whole submit file into memory, zlib-compresses it, Base64-encodes it and posts the
	 * text as the raw body. The file is deleted only when the reply is JSON with code 0. Any other
	 * code logs the error field, and I/O or parse failures are printed, so the file stays for the
	 * next attempt.
	 */
	private void submitStream2Net(){
		File submitFile = new File(getSubmitLogPathFile());
		if (submitFile.exists() && submitFile.isFile() 
				&&!TextUtils.isEmpty(netIPInfo.getLogSubmitStreamURL())){
			HttpURLConnection conn = null;
			FileInputStream fis = null;
			OutputStream outStrm = null;
			InputStream inStrm = null;
			try {
				conn = (HttpURLConnection) new URL(netIPInfo.getLogSubmitStreamURL()).openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);
				conn.connect();
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
				String submitData = null;
				int i = 0;
				byte[] zlibData = null;
				fis = new FileInputStream(submitFile);
				while ((i = fis.read(Buffer)) > 0){
					bos.write(Buffer, 0, i);
				}
				bos.flush();
				fis.close();
				zlibData = bos.toByteArray();
				bos.close();
					
				if (zlibData != null && zlibData.length > 0){
					zlibData = ZLibToolUtil.zlibCompress(zlibData);
				}
				
				// An empty file yields no data, so no body is sent and finally just disconnects.
				if (zlibData != null && zlibData.length > 0){
					submitData = Base64.encodeToString(zlibData, Base64.DEFAULT);
				}
				if (!TextUtils.isEmpty(submitData)){
					outStrm = conn.getOutputStream();
					outStrm.write(submitData.getBytes());
					outStrm.flush();
					inStrm = conn.getInputStream();
					while ((i = inStrm.read(Buffer)) > 0){
						bos2.write(Buffer, 0, i);
					}
					bos2.flush();
					byte[] backData = bos2.toByteArray();
					bos2.close();
					inStrm.close();	
					
					String str = new String(backData);
					if (!TextUtils.isEmpty(str)){
						JSONObject obj = new JSONObject(str);
						if (obj.has("code")){
							if (obj.getInt("code") == 0){
								deleteFile(getSubmitLogPathFile());
							}else{
								if (obj.has("error")){
									String errorContent = obj.getString("error");
									BnLog.d(TAG, "errorcontent : "+errorContent);
								}
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(fis);
				closeQuietly(outStrm);
				closeQuietly(inStrm);
				if (conn != null){
					conn.disconnect();
				}
			}
		}
	}
	
	/**
	 * Covers the exception paths, where the explicit close calls were skipped; a failure while
	 * closing is printed, not thrown.
	 */
	private void closeQuietly(Closeable c){
		if (c != null){
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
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
}
