/*
 * Shared setup object that checks and stores the download configuration, context and environment,
 * then starts the network, download, upload and log components in init(). newInstance only stores
 * values, so nothing starts until init() is called. changeChatEnviroment reads netIP, which only
 * init() sets, so it also needs init() first. An environment switch is pushed into NetIPInfo and
 * removes the stored device_uuid preference.
 */
package com.braredex.chat.socket;

import android.content.Context;

import com.braredex.chat.socket.Bean.NetIP.NetIPInfo;
import com.braredex.chat.socket.Component.Upload.BigStream.BigStreamUploadManager;
import com.braredex.chat.socket.Component.Upload.SmallStreamUpload;
import com.braredex.chat.socket.Error.GatherErrorLog;
import com.braredex.chat.socket.Error.GatherUserLog;
import com.braredex.chat.socket.Net.NetBigStreamCore;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Secure.Java.Java2CSecureUtil;
import com.braredex.chat.socket.Util.SharePrefrenceUtil;

public class SHTInitConfigue {
	
	private static SHTInitConfigue shtInit;
	private NetCore uploadCore;
	private NetCore downLoadCore;
	private NetIPInfo netIP;
	private DownLoadCenter downLoadCenter;
	private ConfigueDownLoadInfo info;
	private Context context;
	private BigStreamUploadManager bigUpload;
	private NetIPInfo.ChatEnviroment envi;
	private SmallStreamUpload smallUpload;
	private GatherErrorLog gatherErrorLog;
	private GatherUserLog gatherUserLog;
	private NetBigStreamCore bigStreamCore;
	private Java2CSecureUtil java2CSecure;
	
	private SHTInitConfigue()
	{
		
	}
	
	/**
	 * 
	 * @param info 配置下载相关信息   全部必须 要
	 * @param context 上下文    全部必须
	 * @param envi 配置当前测试或者已发布的环境   全部必须
	 */
   public static SHTInitConfigue newInstance(ConfigueDownLoadInfo info,Context context,NetIPInfo.ChatEnviroment envi)
   {
	   // Reuses the one instance. All three null checks run before any setter, so a rejected call
	   // leaves the earlier values in place.
	   if(shtInit==null)
	   {
		   shtInit=new SHTInitConfigue();
	   }
	   shtInit.throwNullPoint(info, "ConfigueDownLoadInfo cannot null");
	   shtInit.throwNullPoint(context, "Context cannot null");
	   shtInit.throwNullPoint(envi, "ChatEnviroment cannot null");
	   shtInit.setConfigueDownLoadInfo(info);
	   shtInit.setContext(context);
	   shtInit.setChatEnviroment(envi);
	   return shtInit;
   }
   
   public void changeChatEnviroment(NetIPInfo.ChatEnviroment envi,Context context)
   {
	   // Acts when the new value differs from either the stored value or the one NetIPInfo holds.
	   // A null envi that passes this test is caught by the check below and throws.
	   if(this.envi!=envi||netIP.getChatEnviroment()!=envi)
	   {
		   shtInit.throwNullPoint(envi, "ChatEnviroment cannot null");
		   this.setChatEnviroment(envi);
		   shtInit.setChatEnviroment(this.envi);
		   netIP.resetChatEnviroment(this.envi);
		   // Once removed, later reads of device_uuid find nothing stored.
		   SharePrefrenceUtil.removeSharePreference(context, "device_uuid");
	   }
   }
	   
   private void throwNullPoint(Object obj,String msg)throws NullPointerException
   {
	  if(obj==null)
	  {
		  throw new NullPointerException(msg);
	  }
   }
   
    private void setChatEnviroment(NetIPInfo.ChatEnviroment envi)
    {
    	this.envi=envi;
    }
	
	private void setConfigueDownLoadInfo(ConfigueDownLoadInfo info)
	{
		this.info=info;
	}
	
	private void setContext(Context context)
	{
		this.context=context;
	}
   
   public void init()
   {
	   this.java2CSecure=Java2CSecureUtil.newInstance();
	   // NetIPInfo receives the environment before any network core is started.
	   this.netIP=NetIPInfo.newInstance(context);
	   netIP.setChatEnviroment(this.envi);
	   this.uploadCore=NetCore.newInstance(NetCore.STREAM.SMALLSTREAM);
	   this.uploadCore.startService();
	   this.downLoadCore=NetCore.newInstance(NetCore.STREAM.BIGSTREAM);
	   this.downLoadCore.startService();
	   // DownLoadCenter gets info before its init, which passes info on to the image and audio
	   // downloaders.
	   this.downLoadCenter=DownLoadCenter.newInstance(context);
	   this.downLoadCenter.setConfigueDownLoadInfo(info);
	   this.downLoadCenter.init();
	   this.smallUpload=SmallStreamUpload.newInstance(context);
	   this.smallUpload.setConfigueDownLoadInfo(info);
	   this.bigUpload=BigStreamUploadManager.newInstance(context);
	   // Each log gatherer gets context and info before its own init runs.
	   this.gatherErrorLog=GatherErrorLog.newInstance();
	   this.gatherErrorLog.setContext(context);
	   this.gatherErrorLog.setConfigueDownLoadInfo(info);
	   this.gatherErrorLog.init();
	   this.gatherUserLog=GatherUserLog.newInstance();
	   this.gatherUserLog.setContext(context);
	   this.gatherUserLog.setConfigueDownLoadInfo(info);
	   this.gatherUserLog.init();
	   this.bigUpload.setConfigueDownLoadInfo(info);
	   // The big-stream core is started first and only then given info.
	   this.bigStreamCore=NetBigStreamCore.newInstance();
	   this.bigStreamCore.startService();
	   this.bigStreamCore.setConfigueDownLoadInfo(info);
   }
   
}
