/*
 * Holds the state of one file upload split into 4 MB slices: the source file, the slice counters,
 * the byte progress and the signature of each slice. The constructor reads the size and extension
 * from the message's local path. The upload manager then fills in md5 and fileId. Progress is
 * written to, and restored from, a record named by md5 under a temp directory, so an interrupted
 * upload resumes at the saved slice. Stream, file, message and listener are transient and are not
 * serialized.
 */
package com.braredex.chat.socket.Component.Upload.BigStream;

import android.text.TextUtils;

import com.braredex.chat.socket.Bean.Interface.onUploadStreamEventLisenter;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Secure.Java.Md5Util;
import com.braredex.chat.socket.Util.CommonHelpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 大流定义类，视频、图片分片发送的数据
 */
public class BigStreamCell implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 流方式的标识 */
	public String file_sign;
	
	/** 发送的唯一标识 */
	public String sendId;
	
	/** 接受的唯一端标识 */
	public String receiverId;
	
	/** 单个大图片，大视频 */
	public String path;
	
	/** 单个大文件的加密字符串 */
	public String md5;
	
	/** 发送的文件ID */
	public String fileId;

	/** 总循环次数 */
	public long tFlag;

	/** 当前循环次数 */
	public int cFlag;

	/** 总长度 */
	public long tLength;

	/** 当前读取流的游标 */
	public int cLength;

	/** 当前循环打开的流 */
	public transient InputStream inputStream;

	/** 文件名 */
	public String fileName;

	/** 文件缓存 */
	public transient File mFile;

	/** 消息体 */
	public transient MessageChat msgChat;

	/** 文件后缀名 */
	public String file_ext = "file";

	/** 上传各种状态监听器 */
	private transient onUploadStreamEventLisenter uploadStreamListener;
	
	/** 当前分片已确认上传的长度 */
	public long cellLength;
	
	public int curTimes;
	
	private final static String TAG = "BigStreamCell";

	public BigStreamCell() {
	}
	
	/**
	 * Order matters here: path must be set before initFrist opens the file, and msgChat must be
	 * assigned before initMessageChat reads the sender and receiver from it.
	 */
	public BigStreamCell(MessageChat msgChat) {
		this.path = msgChat.localFilePath;
		initFrist();
		initData();
		this.uploadStreamListener = msgChat.getOnUploadStreamEventLisenter();
		this.msgChat = msgChat;
		initMessageChat();
	}
	
	private void initMessageChat(){
		sendId = msgChat.senderId;
		receiverId = msgChat.receiverId;
	}

	private void initFrist() {
		mFile = new File(path);
		tLength = mFile.length();
		fileName = mFile.getName();
		// The extension is the text after the last dot in the whole path, so /sd/v.mp4 gives mp4,
		// while a path with no dot keeps the default value file.
		String[] extStrings = path.split("\\.");
		if(extStrings.length > 1){
			file_ext = extStrings[extStrings.length - 1];
		}else{
			file_ext = "file";
		}
		cLength = 0;
		// 每个分片 4MB
		tFlag = Math.max(1L, (tLength + 4194303L) / 4194304L);
		cFlag = 0;
	}
	
	/**
	 * md5 and fileId are left in place, so clearInfo can still find the saved record after the
	 * final slice is cleared.
	 */
	public void clearData(){
		this.clearIs();
		this.fileName = "";
		this.tFlag = 0;
		this.cFlag = 0;
		this.path = "";
		this.tLength = 0;
		this.cLength = 0;
		this.cellLength = 0;
		this.curTimes = 0;
	}

	/**
	 * 初始化数据流
	 */
	public void initData() {
		curTimes = 0;
		cellLength = 0;
	}

	/**
	 * 按照每一次上传的流进行加密 md5加密规则 (盐值 + user_name + 内容md5 + fileId)
	 * 
	 * @param streamContent
	 */
	public void initFileSign(byte[] streamContent) {
		this.file_sign = getParamMd5Secure(sendId, streamContent);
	}

	/**
	 * 每次上传都需要加密
	 * 
	 * @param userName
	 * @param content
	 * @return
	 */
	private String getParamMd5Secure(String userName, byte[] content) {
		// The result is the MD5 of the salt constant, the user name, the hex MD5 of the slice and
		// fileId. fileId is first set to an empty string when unset, so the first slice of a new
		// upload is signed without an id.
		String back = "";
		String test = Md5Util.strMD5(content);
		BnLog.d(TAG, "content part3 MD5 : " + test);
		if (TextUtils.isEmpty(fileId))
			fileId = "";
		StringBuilder secure = new StringBuilder("SIGN_SALT").append(userName)
				.append(test).append(fileId);
		String testSecureString = secure.toString();
		back = Md5Util.strMD5(testSecureString);
		return back;
	}

	/**
	 * 设置上传监听器
	 * 
	 * @param item
	 */
	public void setOnUploadStreamEventLisenter(
			onUploadStreamEventLisenter item) {
		this.uploadStreamListener = item;
	}

	/**
	 * 获得上传监听器
	 * 
	 * @return
	 */
	public onUploadStreamEventLisenter getOnUploadStreamEventLisenter() {
		return uploadStreamListener;
	}

	/**
	 * 从本地读取数据
	 * 
	 * @param path
	 */
	public void loadLocalConfiguerationInfo(String path) {
		// Restores the counters and fileId from the record written by uploadObjectInfo2Local; md5
		// must already be set. If no record exists, the fresh values stay.
		if (TextUtils.isEmpty(path))
			return;
		path += File.separatorChar + md5;
		BigStreamCell temp = CommonHelpUtil
				.getObject(BigStreamCell.class, path);
		if (temp != null) {
			this.cFlag = temp.cFlag;
			this.tFlag = temp.tFlag;
			this.fileId = temp.fileId;
			this.cellLength = temp.cellLength;
			BnLog.d(TAG, "fileID------------------ : " + this.fileId);
			this.cLength = temp.cLength;
			this.tLength = temp.tLength;
			if (msgChat != null) {
				msgChat.msgContent = this.fileId;
			}
		}
	}

	/**
	 * 清空IS
	 */
	public void clearIs() {
		if (inputStream != null) {
			try {
				BnLog.d("Vediocell", "InputStream close stream");
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inputStream = null;
	}
	
	/**
	 * 把对象转移到本地
	 * @param path
	 */
	public void uploadObjectInfo2Local(String path){
		if (TextUtils.isEmpty(md5))
			return;
			// Only the resumable fields go into a fresh instance, and nothing is written when md5
			// or path is empty.
			BigStreamCell temp = new BigStreamCell();
			temp.cFlag = cFlag;
			temp.cLength = cLength;
			temp.fileId = fileId;
			temp.fileName = fileName;
			temp.md5 = md5;
			temp.path = this.path;
			temp.receiverId = this.receiverId;
			temp.sendId = this.sendId;
			temp.tFlag = tFlag;
			temp.tLength = tLength;
			temp.cLength = cLength;
			temp.cellLength = cellLength;
			if(!TextUtils.isEmpty(path)){
				path += File.separatorChar + md5;
				CommonHelpUtil.writeObject2Local(path, temp);
		}
	}
	
	/**
	 * Turns a cumulative byte count into the amount newly confirmed since the last call. With
	 * cellLength 100 and len 100: curLen 200 returns 100; curLen 250 returns 150 and moves
	 * cellLength to 250; curLen 150 returns 0.
	 */
	public long getLen(long curLen,long len){
		long returnLen = 0;
		if(curLen < cellLength + len){
			returnLen = 0;
		}else if(curLen == cellLength + len){
			cellLength += len;
			returnLen = len;
		}else if(curLen > cellLength + len){
			returnLen = curLen - cellLength;
			cellLength = curLen;
		}
		return returnLen;
	}
	
	public void clearInfo(String path){
		if(TextUtils.isEmpty(path))
			return;
		// Deleting this record makes a later upload of the same file start again from slice zero.
		path += File.separatorChar + md5;
		File f = new File(path);
		if(f.exists() && f.isFile()){
			BnLog.d(TAG, "--------------------------delete");
			f.delete();
		}
	}

}
