/*
 * Single shared entry point for fetching chat media. Big-stream file downloads go to
 * NetBigStreamCore, voice messages to AudioDownload and pictures to ImageDownload. Context and
 * NetIPInfo are set through newInstance, and the configuration through setConfigueDownLoadInfo.
 * init() then builds the helpers, so it must run before any download, play or display method.
 * Message-based calls build the URL as the NetIPInfo download base plus msgContent. They name the
 * local file with the MD5 of senderId#msgContent, so audio download and playback agree on the same
 * file name.
 */
package com.braredex.chat.socket;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.braredex.chat.socket.Bean.IMDownLoadData;
import com.braredex.chat.socket.Bean.MessageChat;
import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Component.Audio.AudioFactory;
import com.braredex.chat.socket.Component.Audio.Download.AudioDownload;
import com.braredex.chat.socket.Component.Audio.Interface.onPlayerAudioEventLisenter;
import com.braredex.chat.socket.Image.ImageDownload;
import com.braredex.chat.socket.Image.ImageSize;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.BigStreamDownload.NetBigStreamParam;
import com.braredex.chat.socket.Net.Interface.onBigStreamProcessEventLisnter;
import com.braredex.chat.socket.Net.NetBigStreamCore;
import com.braredex.chat.socket.Secure.Java.Md5Util;
import com.braredex.chat.socket.Util.CommonHelpUtil;

import java.util.HashMap;

/**
 * 下载模块信息的模块
 * 
 */
public class DownLoadCenter {
	
	private ImageDownload imageDownload;
	private static DownLoadCenter downloadCenter;
	private Context context;
	private AudioDownload audioDownload;
	private NetIPInfo netIPInfo;
	private ConfigueDownLoadInfo configureInfo;
	private NetBigStreamCore core;
	private static String TAG=DownLoadCenter.class.getSimpleName();
	private DownLoadCenter()
	{
		
	}
	
	/**
	 * Creates the single instance on first call without locking. Every call replaces its context
	 * and fetches NetIPInfo again for that context, so the last caller's context wins.
	 */
	public static DownLoadCenter newInstance(Context context)
	{
		if(downloadCenter==null)
		{
			downloadCenter=new DownLoadCenter();
		}
		downloadCenter.setContext(context);
		return downloadCenter;
	}
	
	private void setContext(Context context)
	{
		this.context=context;
		netIPInfo=NetIPInfo.newInstance(context);
	}
	
	public void setConfigueDownLoadInfo(ConfigueDownLoadInfo configuer)
	{
		this.configureInfo=configuer;
	}
	/**
	 * Call after setConfigueDownLoadInfo, since configureInfo is handed to the image and audio
	 * downloaders here. This also creates core, which the big-stream methods use without a null
	 * check. With a null context it only logs, and every helper stays unset.
	 */
	public void init()
	{
		if(this.context==null)
		{
			BnLog.d(TAG, "context is null, error");
			return;
		}
		imageDownload=ImageDownload.newInstace(context, configureInfo);
		this.audioDownload=AudioDownload.newInstance(context);
		this.audioDownload.setConfigueDownLoadInfo(configureInfo);
		core=NetBigStreamCore.newInstance();
	}
	
	/**
	 *      
	 * @param file_id 文件id
	 * @param sendId 发送者id
	 * @param ccd
	 * @param fileName 文件名
	 * @param tag 下载任务的标识
	 * @param item 回调接口
	 */
	public void downloadBigStreamFromNet(String file_id,String sendId,String ccd, String fileName,String tag, onBigStreamProcessEventLisnter item)
	{
		NetBigStreamParam param=new NetBigStreamParam(file_id, sendId, ccd, fileName,tag);
		param.setOnBigStreamProcessEventLisnter(item);
		// Only parameters that pass isValid() reach core; others are dropped without anything
		// being reported to the listener from here.
		if(param.isValid())
		{
			core.downStreamFromNet(param);
		}
	}
	
	public boolean isDownloadFromNet(String file_id,String sendId,String ccd,String fileName,String tag,onBigStreamProcessEventLisnter item)
	{
		NetBigStreamParam param=new NetBigStreamParam(file_id, sendId, ccd, fileName,tag);
		// Checks the big-stream folder from the configuration; with no cache path set, that folder
		// path is "".
		return param.isDownloadFile(configureInfo.getBigStreamPath());
	}
	
	public void cancelBigStreamDownloadIngFromNet(String tag)
	{
		// Null or empty tags are ignored rather than forwarded.
		if(!TextUtils.isEmpty(tag))
		{
			core.cancelDownloadFromNet(tag);
		}
	}
	
	/**
	 * 从网络下载声音
	 * 
	 * @param chat
	 */
	public void downLoadAudioFromNet(MessageChat chat)
	{
		if (chat == null || !chat.isValid() || this.audioDownload == null)
			return;
		// M4A is the fallback. Only a final dot-separated part of exactly "spx" selects SPX, so
		// "a/b.spx" gives SPX, while "a.SPX" or a name with no dot gives M4A.
		AudioFactory.AudioEnviroment audioEnv = AudioFactory.AudioEnviroment.M4A;
		String[] temArray = chat.msgContent.split("\\.");
		String tail = temArray[temArray.length - 1];
		if (tail.equals("spx"))
		{
			audioEnv = AudioFactory.AudioEnviroment.SPX;
		}

		
		// This MD5 name is the same key playerAudioByMessage builds, so downloading first and
		// playing later both refer to one file name.
		String fileName=Md5Util.strMD5(chat.senderId+"#"+chat.msgContent);
		String mediaUrl=this.netIPInfo.getDownloadStreamURL()+chat.msgContent;
		this.audioDownload.handlerAudio(audioEnv, mediaUrl, null, null, fileName, false, null);

	}
	
	/**
	 * 通过消息播放声音
	 * @param chat
	 * @param key
	 * @param listener
	 */
	public void playerAudioByMessage(MessageChat chat,String key,onPlayerAudioEventLisenter listener)
	{
		// Unlike downLoadAudioFromNet, this does not call chat.isValid(). It passes true, the key
		// and the listener where the download passes false and nulls.
		if (chat == null || this.audioDownload == null)
			return;
		AudioFactory.AudioEnviroment audioEnv = AudioFactory.AudioEnviroment.M4A;
		String[] temArray = chat.msgContent.split("\\.");
		String tail = temArray[temArray.length - 1];
		if (tail.equals("spx"))
		{
			audioEnv = AudioFactory.AudioEnviroment.SPX;
		}

		String fileName=Md5Util.strMD5(chat.senderId+"#"+chat.msgContent);
		String mediaUrl=this.netIPInfo.getDownloadStreamURL()+chat.msgContent;
		this.audioDownload.handlerAudio(audioEnv, mediaUrl, null, key, fileName, true, listener);
	}
	
	/**
	 * 停止播放音频
	 * 
	 */
	public void stopPlayerAudio()
	{
		if (this.audioDownload != null)
			this.audioDownload.stopAudio();
	}
	
	/**
	 * 显示图片
	 * @param url
	 * @param params
	 * @param iv
	 * @param item
	 * @param type
	 */
	public void displayImageView(String url,HashMap<String, String> params,ImageView iv,ImageDownload.onImageLoadEventLisenter item,ImageSize type)
	{
	   this.imageDownload.displayImageView(url, iv, params, item,type);	
	}
	
	
	/**
	 * 对于通过网络下载的参数的封装接口  会对Url 进行拼接
	 * @param params
	 * @param iv
	 * @param listener
	 * @param type
	 */
	public void displayImageView(HashMap<String, String> params,ImageView iv,ImageDownload.onImageLoadEventLisenter listener,ImageSize type)
	{
		if(params==null||this.imageDownload==null)
		{
			return;
		}
		// Writes compress=1 into the caller's map, so the map is changed after the call, and the
		// flag appears both in the query string and in the params passed on.
		params.put("compress", "1");
		// The image URL is the download base followed by all params encoded as a query string by
		// CommonHelpUtil.
		String image=CommonHelpUtil.getUrlWithQueryString(params, this.netIPInfo.getDownloadStreamURL());
		this.imageDownload.displayImageView(image, iv, params, listener,type);
	}
	
	/**
	 * 对于通过网络下载消息中的图片的封装接口  会对最后的名字进行封装
	 * @param msg
	 * @param iv
	 * @param item
	 * @param type
	 */
	public void displayImageView(MessageChat msg,ImageView iv,ImageDownload.onImageLoadEventLisenter item,ImageSize type)
	{
		if(msg==null||this.imageDownload==null)
		{
			return;
		}
		// An empty map is passed because the picture is addressed only by msgContent appended to
		// the base URL.
		HashMap<String, String> params=new HashMap<String, String>();
		String image=this.netIPInfo.getDownloadStreamURL()+msg.msgContent;
		//图片名字取发送者和内容拼接后的md5
		String name=Md5Util.strMD5(msg.senderId+"#"+msg.msgContent);
		
		BnLog.d(TAG, "down pic : "+msg.senderId+"#"+msg.msgContent );
		BnLog.d(TAG, "down pic md5 :"+name);
		// Passing the MD5 name means the same sender and content always map to the same cached
		// image name.
		this.imageDownload.displayImageView(image, iv, params, item, name,type);	
	}
	
	
	/**
	 * 按下载数据中的url、参数和名字显示图片
	 * @param data
	 * @param iv
	 * @param item
	 * @param type
	 */
	public void dispalyImageView(IMDownLoadData data,ImageView iv,ImageDownload.onImageLoadEventLisenter item,ImageSize type)
	{
		// Nothing here is null-checked, so data must be non-null and init must have run.
		this.imageDownload.displayImageView(data.url, iv, data.params, item,data.name,type);
	}
	

}
