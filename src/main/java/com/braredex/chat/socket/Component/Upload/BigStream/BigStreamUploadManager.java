/*
 * Uploads chat files one at a time in 4 MB slices over the stream channel. For the active message
 * it hashes the whole file, restores any saved progress, then reads the next slice, signs it and
 * posts it with the server's file id. After each accepted slice it either saves progress and
 * continues, or finishes. A non-null bigStreamCell marks the manager as busy, later requests wait
 * in chatCache, and each reported result starts the next one. Results reach the manager listener
 * as 0 for success, 1 for cancelled and -1 for failed.
 */
package com.braredex.chat.socket.Component.Upload.BigStream;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braredex.chat.socket.Bean.Interface.onUploadStreamEventLisenter;
import com.braredex.chat.socket.Bean.Json.UploadImgJson;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Async.AsyncStringProcessEventListener;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Secure.Java.Md5Util;
import com.braredex.chat.socket.Util.CommonHelpUtil;
import com.braredex.chat.socket.Util.ThreadPoolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传管理
 * 
 */
public class BigStreamUploadManager {

	// 网络核心
	private NetCore netCore;
	// IP管理类
	private NetIPInfo netIPInfo;
	// 上传视频缓存逻辑
	private LinkedList<MessageChat> chatCache;
	// 当前上传Video Cell
	private BigStreamCell bigStreamCell;
	// 用户信息配置文件管理
	private ConfigueDownLoadInfo configueInfo;
	
	/**
	 * This 2 MB read buffer is shared by hashing and slice reading, which run one after the other
	 * for the single active upload.
	 */
	private byte[] buffer = new byte[2097152];

	public static interface onBigStreamManagerEventLisnter {
		/**
		 * 大流通道异步执行，0：成功，1：取消，-1 ：失败
		 * 
		 * @param State
		 */
		void onCallbackStateEventLisenter(int State, MessageChat chat);
	}

	// 异步回发管理
	private onBigStreamManagerEventLisnter managerListener;
	// 单例
	private static BigStreamUploadManager manager;

	private final static String TAG = "BigStreamUploadManager";

	private BigStreamUploadManager(Context context) {
		chatCache = new LinkedList<MessageChat>();
		init(context);
	}
	
	/**
	 * 取消某一个聊天列表的上传
	 * @param serialNumber
	 */
	public void cancelOnSubmitFile2Net(String serialNumber){
		// Drops each queued message whose senderNickName equals the given value and reports
		// onCancel for it. The active upload is only marked Canceling, and the progress and
		// completion callbacks finish that cancel.
		if(TextUtils.isEmpty(serialNumber))
			return;
		LinkedList<MessageChat> tempList = new LinkedList<MessageChat>();
		for(MessageChat item : chatCache){
			if(serialNumber.equals(item.senderNickName)){
				tempList.add(item);
				if(item.getOnUploadStreamEventLisenter() != null){
					item.getOnUploadStreamEventLisenter().onCancel(item);
				}
			}
		}
		chatCache.removeAll(tempList);
		if(bigStreamCell != null){
			if(bigStreamCell.msgChat != null){
				bigStreamCell.msgChat.cancel = MessageChat.MessageCancel.Canceling;
			}
		}
	}

	/**
	 * 设置上传视频的异步监听器
	 */
	public void setOnBigStreamManagerEventLisnter(
			onBigStreamManagerEventLisnter item) {
		managerListener = item;
	}

	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo item) {
		configueInfo = item;
	}

	/**
	 * 单例实现
	 * 
	 * @param context
	 * @return
	 */
	public static BigStreamUploadManager newInstance(Context context) {
		// Later calls return the existing instance and ignore their context.
		if (manager == null) {
			manager = new BigStreamUploadManager(context);
		}
		return manager;
	}

	/**
	 * 网络初始化
	 */
	private void init(Context context) {
		netCore = NetCore.newInstance(NetCore.STREAM.BIGSTREAM);
		netCore.startService();
		netIPInfo = NetIPInfo.newInstance();
	}

	/**
	 * 提交待上传到网络视频
	 * 
	 * @param msg
	 */
	public void uploadFile2Net(MessageChat msg) {
		msg.cancel = MessageChat.MessageCancel.Working;
		// Starts at once when no cell is active. Otherwise push inserts at the head of chatCache,
		// and because poll also takes from the head, the most recently queued message starts next.
		if (bigStreamCell == null)
			startUpload(getBigStreamCellByMessageChat(msg));
		else
			chatCache.push(msg);
	}
	
	private BigStreamCell getBigStreamCellByMessageChat(MessageChat msgChat){
		return new BigStreamCell(msgChat);
	}

	private void startUpload(BigStreamCell item) {
		bigStreamCell = item;
		asyncGetFileMD5();
	}
	
	/**
	 * 封装MD5加密
	 */
	private void asyncGetFileMD5() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				if (bigStreamCell.getOnUploadStreamEventLisenter() != null && bigStreamCell.msgChat != null)
					bigStreamCell.getOnUploadStreamEventLisenter()
							.onStart(bigStreamCell.msgChat);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				asyncInflateVedioCell();
			}

			@Override
			protected Void doInBackground(Void... params) {
				getFileMD5();
				// The hash comes first because it names the saved progress record, and loading
				// that record may move cFlag past slices the server already accepted.
				if(!TextUtils.isEmpty(bigStreamCell.md5)){
					bigStreamCell.loadLocalConfiguerationInfo(configueInfo.getTempPath());
				}
				return null;
			}
		};
		task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);
	}

	/**
	 * 异步读取当前分片后上传
	 */
	private void asyncInflateVedioCell() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				inflateVedioCell();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// This runs after inflateVedioCell has set inputStream and file_sign, so the
				// request carries both.
				excute();
			}
		};
		task.executeOnExecutor(ThreadPoolUtil.getInstance().getThreadPoolExecutor(), new Void[3]);
	}

	/**
	 * 获得大视频流参数
	 * 
	 * @return
	 */
	private HashMap<String, String> getMapParamByBigStreamCell() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_name", bigStreamCell.sendId);
		map.put("file_sign", bigStreamCell.file_sign);
		map.put("temp", CommonHelpUtil.getSerialNumber());
		String ext = bigStreamCell.file_ext;
		map.put("file_ext", ext);
		// file_id is left out on the first slice of a new upload; after that, the id the server
		// returned ties each later slice to the same file.
		if (!TextUtils.isEmpty(bigStreamCell.fileId)) {
			map.put("file_id", bigStreamCell.fileId);
		}
		return map;
	}

	/**
	 * 上传视频
	 * 
	 */
	protected void excute() {
		HashMap<String, String> map = getMapParamByBigStreamCell();
		NetParamsReg param = NetParamsReg.build(netIPInfo.getUploadStreamUrl(),
				map);
		param.put("file", bigStreamCell.inputStream);
		param.setTag(bigStreamCell.msgChat);
		netCore.doPost(param, new AsyncStringProcessEventListener<String>() {

			@Override
			public void onAsyncStart(NetParamsReg params) {
			}

			@Override
			public void onAsyncUpBufferd(NetParamsReg params, long current,
					long buffered, long total) {
				MessageChat tempChat = (MessageChat) params.getTag();
				// getLen yields only the new bytes, so cLength counts each byte of the file once
				// across all slices.
				bigStreamCell.cLength += bigStreamCell.getLen(current, buffered);
				if (tempChat != null
						&& tempChat.cancel == MessageChat.MessageCancel.Working) {
					onUploadStreamEventLisenter item = tempChat
							.getOnUploadStreamEventLisenter();
					long tempTotal = bigStreamCell.tLength;
					long tempCurrent = (long) bigStreamCell.cLength;
					if (item != null) {
						// Shown progress stays below the total: above 99% of tLength it is scaled
						// by 0.99, e.g. 995 of 1000 shows 985.
						if (tempCurrent > tempTotal * 0.99) {
							tempCurrent = (long) (tempCurrent * 0.99);
						}
						item.upBufferd(tempChat, tempCurrent, buffered,
								tempTotal);
					}
					BnLog.d(
							TAG,
							"total value is : " + tempTotal
									+ "\ncurrent value is : " + tempCurrent
									+ "\n" + "fileId : " + tempChat.msgContent);
				} else if (tempChat != null
						&& tempChat.cancel == MessageChat.MessageCancel.Canceling) {
					onUploadStreamEventLisenter item = tempChat
							.getOnUploadStreamEventLisenter();
					// Setting CancelDone first means onCancel fires on just the first progress
					// event after a cancel.
					tempChat.cancel = MessageChat.MessageCancel.CancelDone;
					if (item != null) {
						item.onCancel(tempChat);
					}
				}
			}

			@Override
			public void onAsyncComplished(NetParamsReg params, String result) {
				BnLog.d(TAG, "complished : " + result);
				MessageChat tempChat = (MessageChat) params.getTag();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jobj = new JSONObject(result);
						UploadImgJson back = new UploadImgJson(jobj);
						if (back != null && back.isSuccess()
								&& !TextUtils.isEmpty(back.file_id)) {
							tempChat.msgContent = back.file_id;
							tempChat.remarkTag = back.videoFirstFrameImage;
							bigStreamCell.fileId = back.file_id;
							// cFlag counts from zero, so a 3-slice file finishes when cFlag is 2.
							if (bigStreamCell.cFlag == (bigStreamCell.tFlag - 1)) {
								// The saved record is deleted only on success, so a cancelled
								// upload keeps it for a later resume.
								bigStreamCell.clearData();
								if(tempChat.cancel == MessageChat.MessageCancel.Canceling || tempChat.cancel == MessageChat.MessageCancel.CancelDone){
									onCallBackState2Linsenter(
											1, tempChat);
								}else{
									bigStreamCell.clearInfo(configueInfo.getTempPath());
									onCallBackState2Linsenter(
											0, tempChat);
								}
							} else {
								bigStreamCell.cFlag++;
								bigStreamCell.initData();
								// Progress is saved after cFlag advances, so a restart resumes at
								// the next unsent slice.
								bigStreamCell.uploadObjectInfo2Local(configueInfo.getTempPath());
								if (tempChat.cancel == MessageChat.MessageCancel.Canceling
										|| tempChat.cancel == MessageChat.MessageCancel.CancelDone) {
									onCallBackState2Linsenter(
											1,
											tempChat);
								} else {
									asyncInflateVedioCell();
								}
							}
						} else {
							onCallBackState2Linsenter(
									-1,
									tempChat);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onCallBackState2Linsenter(
								-1,
								tempChat);
					}
				} else {
					onCallBackState2Linsenter(
							-1, tempChat);
				}
			}

			@Override
			public void onAsyncFailed(NetParamsReg params, Exception exp) {
				BnLog.d(TAG, "upload error");
				MessageChat tempChat = (MessageChat) params.getTag();
				onCallBackState2Linsenter(
						-1, tempChat);
			}

		});
	}

	/**
	 * 回调状态到上层
	 */
	private void onCallBackState2Linsenter(int state, MessageChat chat) {
		// Clearing the active cell lets the queued message start, and lets later uploadFile2Net
		// calls start directly. The next upload is launched before the caller is notified of this
		// result.
		bigStreamCell = null;
		if (!chatCache.isEmpty()) {
			MessageChat msgChat = chatCache.poll();
			if (msgChat != null) {
				startUpload(getBigStreamCellByMessageChat(msgChat));
			}
		}

		if (managerListener != null)
			managerListener.onCallbackStateEventLisenter(state, chat);
		// onCancel is sent here only while the state is still Canceling, that is, when no progress
		// event has already reported it.
		if(state == 1){
			if (chat.getOnUploadStreamEventLisenter() != null) {
				onUploadStreamEventLisenter tempL = chat.getOnUploadStreamEventLisenter();
				if (tempL != null && chat.cancel == MessageChat.MessageCancel.Canceling){
					tempL.onCancel(chat);
					chat.cancel = MessageChat.MessageCancel.CancelDone;
				}
			}
		}
	}

	/**
	 * 读取流
	 */
	private void inflateVedioCell() {
		// The previous slice's stream is closed before the next one is built.
		bigStreamCell.clearIs();
		ByteArrayOutputStream tempOs = null;
		FileInputStream mFileIS = null;
		try {
			int lastLength = 0;
			int readLen = 0;
			tempOs = new ByteArrayOutputStream();
			mFileIS = new FileInputStream(bigStreamCell.mFile);
			// 跳过已上传的分片
			mFileIS.skip((long) bigStreamCell.cFlag * 4194304);
			// Reads until the slice holds 4194304 bytes, and the read that would pass that limit
			// adds only the remainder. With the 2 MB buffer, two full reads fill the slice and the
			// third writes zero bytes and stops. The last slice holds whatever remains.
			while ((readLen = mFileIS.read(buffer)) > 0) {
				lastLength = tempOs.toByteArray().length;
				if ((lastLength + readLen) > 4194304) {
					tempOs.write(buffer, 0, (4194304 - lastLength));
					break;
				} else {
					tempOs.write(buffer, 0, readLen);
				}
			}
			ByteArrayInputStream tempIs = new ByteArrayInputStream(tempOs.toByteArray());
			BnLog.d(TAG, "size: " + tempOs.toByteArray().length);
			bigStreamCell.inputStream = tempIs;
			// The signature covers exactly the bytes that will be sent.
			bigStreamCell.initFileSign(tempOs.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (tempOs != null)
				try {
					BnLog.d(TAG, "ByteArrayOutputStream close file Stream");
					tempOs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (mFileIS != null) {
				try {
					BnLog.d(TAG, "close file Stream");
					mFileIS.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 得到文件的MD5
	 * 
	 */
	private void getFileMD5() {
		StringBuffer tempString = new StringBuffer();
		try {
			FileInputStream tempFis = new FileInputStream(new File(bigStreamCell.path));
			int readLen = -1;
			while ((readLen = tempFis.read(buffer)) > 0)
				tempString.append(Md5Util.strMD5(buffer, 0, readLen));
			tempString.append(bigStreamCell.receiverId).append(bigStreamCell.sendId);// 加入了receiverId;
			String param = tempString.toString();
			String md5 = Md5Util.strMD5(param);
			bigStreamCell.md5 = md5;
			tempFis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
