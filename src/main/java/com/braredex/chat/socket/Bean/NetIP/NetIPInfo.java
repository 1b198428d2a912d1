/*
 * Keeps one shared set of chat server endpoints (a comma-separated address list, a port, and
 * upload, download and log URLs) for a selected environment, filled from a NetIPItemJson or from a
 * cached snapshot. newInstance returns the static singleton and, in its Context form, sets the
 * context used for SharedPreferences access. setChatEnviroment reads the snapshot, stored as
 * Java-serialized bytes in URL-safe Base64, and adopts it when its environment matches, otherwise
 * replaces it with the current state. Each getter falls back to a per-environment default when its
 * field is unset, and isExpired treats data older than thirty minutes as stale.
 */
package com.braredex.chat.socket.Bean.NetIP;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.braredex.chat.socket.Util.SharePrefrenceUtil;
import com.braredex.chat.socket.Util.SocketConst;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public  class NetIPInfo implements Serializable {
	private String netAddress;
	/**
	 * -1 marks the port as unset; getNetPort then replaces it with the environment default.
	 */
	private int netPort = -1;
	// 上传的路径
	private String uploadStreamUrl;
	private String logSubmitURL;
	/**
	 * Transient, so a snapshot read back from preferences has no context; only the singleton's
	 * context is used for preference access.
	 */
	private transient Context context;
	
	private String downloadStreamURL;
	
	private String userLogSubmitURL;

	private static final long serialVersionUID = 1L;
	/**
	 * Preference key under which the Base64 text of the serialized snapshot is stored.
	 */
	private static final String NETIPINFO = "netIpInfo_isEncript_1";
	private static final int NetIPInfo_Version = 1;	//如果修改了NetIPInfo的内容，需要对NETIPINFO改名，这样升级的用户就可以重新获取最新的
	/**
	 * Selector codes passed to getDefaultIPString, one per endpoint kind.
	 */
	private static final int NetAddress = 1;
	private static final int NetPort = 2;
	private static final int UploadStreamUrl = 3;
	private static final int DownloadStreamURL = 4;
	private static final int UserLogSubmitSreamURL = 6;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
	 */
	private static final int EXPIRE = 1000 * 60 * 30;

	private static final int LogSubmitSreamURL = 5;
	
	/**
	 * Singleton shared by both newInstance overloads; it is created on first use.
	 */
	private static NetIPInfo info;

	private ChatEnviroment type = ChatEnviroment.Product;

	/**
	 * -1 means no data has been fetched; setNetIPItemJson2Data stamps the current time, and
	 * resetChatEnviroment clears it back to -1.
	 */
	private long time  = -1;
	
	public enum ChatEnviroment {
		Test, Sandbox, Product, Experience,
	}

	/**
	 * True in every instance built here; a serialized snapshot that lacks this field deserializes
	 * it as false, which getIsSameVersion then rejects.
	 */
	private boolean isEcript = true;


	/**
	 * Stale when the timestamp lies in the future, is unset, or is more than thirty minutes old.
	 * Example: time 1,000,000 and now 2,900,000 give 1,000,000 + 1,800,000 = 2,800,000 <
	 * 2,900,000, so the data is expired. For time -1 the first test is false and the second one
	 * fires.
	 */
	public boolean isExpired(){
		boolean result = false;
		long now = System.currentTimeMillis();
		if(now  < time ){
			result = true;
		}else  if(time == -1){
			result = true;
		}else if( time + EXPIRE < now){
			result = true;
		}
		return result;
	}


	/**
	 * These checks treat a null or empty string, or a port of -1, as unset.
	 */
	private boolean isNetAddress() {
		boolean result = true;
		if (TextUtils.isEmpty(netAddress)) {
			result = false;
		}
		return result;
	}

	private boolean isNetPort() {
		boolean result = true;
		if (netPort == -1) {
			result = false;
		}
		return result;
	}	

	private boolean isUploadStreamUrl() {
		boolean result = true;
		if (TextUtils.isEmpty(uploadStreamUrl)) {
			result = false;
		}
		return result;
	}
	
	private boolean isLogSubmitStreamURL(){
		boolean result = true;
		if (TextUtils.isEmpty(logSubmitURL)) {
			result = false;
		}
		return result;
	}
	
	private boolean isUserLogSubmitStreamURL(){
		boolean result = true;
		if (TextUtils.isEmpty(userLogSubmitURL)) {
			result = false;
		}
		return result;
	}
	
	private boolean isDownloadStreamURL() {
		boolean result = true;
		if (TextUtils.isEmpty(downloadStreamURL)) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Private, so outside code reaches an instance only through newInstance.
	 */
	private NetIPInfo() {
		super();
	}
	
	
	/**
	 * Switches environment and marks the data expired, without touching preferences; the endpoint
	 * fields keep their current values until replaced.
	 */
	public void resetChatEnviroment(ChatEnviroment item){
		type = item;
		time = -1;
	}
	
	/**
	 * A null argument selects Product. Needs the context from newInstance(Context), because it
	 * reads and may rewrite the stored snapshot.
	 */
	public void setChatEnviroment(ChatEnviroment item) {
		if(item != null){
			type =  item;
		}else {
			type = ChatEnviroment.Product;
		}
		
		NetIPInfo temp = getNetIPInfoFromXML();
		// The snapshot is used only if it decoded, carries the same isEcript flag, and has a
		// non-null environment.
		if (temp != null && getIsSameVersion(temp)&& temp.isType()) {
			if (temp.type == type) {
				// Same environment: the endpoints and timestamp are adopted, so expiry keeps
				// counting from when they were fetched.
				copyDataFromSerializable(temp);
			}else {
				// Different environment: the old snapshot is dropped and the current in-memory
				// fields are stored under the new environment.
				SharePrefrenceUtil.removeSharePreference(context, NETIPINFO);
				writeNetIPInfo2XML();
			}
		}else {
			SharePrefrenceUtil.removeSharePreference(context, NETIPINFO);
			writeNetIPInfo2XML();
		}
	}

	/**
	 * Compares the isEcript flags of the snapshot and this instance.
	 */
	private boolean getIsSameVersion(NetIPInfo temp) {
		int tempInt = temp.isEcript?1:0;
		int isEcriptInt = isEcript?1:0;
		return  tempInt == isEcriptInt;
	}
	
	public ChatEnviroment  getChatEnviroment(){
		return type;
	}
	
	/**
	 * Copies the endpoints and timestamp but not the environment or the context; callers copy only
	 * when the environments already match.
	 */
	private void copyDataFromSerializable(NetIPInfo item) {
		this.downloadStreamURL = item.downloadStreamURL;
		this.netAddress = item.netAddress;
		this.netPort = item.netPort;
		this.uploadStreamUrl = item.uploadStreamUrl;
		this.time = item.time;
		this.logSubmitURL = item.logSubmitURL;
		this.userLogSubmitURL = item.userLogSubmitURL;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Each call replaces the stored context, so the most recent caller's context is the one used
	 * for preferences.
	 */
	public static NetIPInfo newInstance(Context context) {
		if (info == null) {
			info = new NetIPInfo();
		}
		info.setContext(context);
		return info;
	}
	
	/**
	 * Leaves the context as set by an earlier call, or null if none was given.
	 */
	public static NetIPInfo newInstance() {
		if (info == null) {
			info = new NetIPInfo();
		}
		return info;
	}

	private boolean isType(){
		boolean result = true;
		if (type == null) {
			result = false;
		}
		return result;
	}


	/**
	 * The address field may hold several addresses split on commas; position picks one. Example:
	 * "a,b" with position 1 gives "b", while position 2 falls back to the environment default.
	 * Unlike the other getters, the default is not stored.
	 */
	public String getNetAddress(int position) {
		String result = "";
		if (!isNetAddress()) {
			result = getDefaultIPString(NetAddress);
		}else {
			String[] netAddresss = netAddress.split(",");
			if (position < netAddresss.length) {
				result = netAddresss[position];
			}else {
				result = getDefaultIPString(NetAddress);
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 when unset, even though getNetAddress still yields a default. String.split drops
	 * trailing empty entries, so "a,b," counts 2.
	 */
	public int getNetAddressNum(){
		int result = 0;
		if (!isNetAddress()) {
		}
		else {
			String[] netAddresss = netAddress.split(",");
			result = netAddresss.length;
		}
		return result;
	}
	
	public void setNetAddress(String netAddress) {
		this.netAddress = netAddress;
	}
	public int getNetPort() {
		if (!isNetPort()) {
			// The default port comes as text and is parsed here; the parsed value is stored, so
			// later calls skip the default lookup.
			netPort = new Integer( getDefaultIPString(NetPort)) ;
		}
		return netPort;
	}
	public void setNetPort(int netPort) {
		this.netPort = netPort;
	}
	

	public String getUploadStreamUrl() {
		if (!isUploadStreamUrl()) {
			// The default is stored in the field and then counts as set, so a later
			// resetChatEnviroment does not replace it.
			uploadStreamUrl = getDefaultIPString(UploadStreamUrl);
		}
		return uploadStreamUrl;
	}
	
	public String getLogSubmitStreamURL() {
		if (!isLogSubmitStreamURL()) {
			// The log defaults are empty for every environment, so this field stays unset and the
			// getter returns an empty string on each call.
			logSubmitURL = getDefaultIPString(LogSubmitSreamURL);
		}
		return logSubmitURL;
	}
	
	public String getUserLogSubmitStreamURL() {
		if (!isUserLogSubmitStreamURL()) {
			userLogSubmitURL = getDefaultIPString(UserLogSubmitSreamURL);
		}
		return userLogSubmitURL;
	}
	
	public void setUploadStreamUrl(String uploadStreamUrl) {
		this.uploadStreamUrl = uploadStreamUrl;
	}
	public String getDownloadStreamURL() {
		if (!isDownloadStreamURL()) {
			downloadStreamURL = getDefaultIPString(DownloadStreamURL);
		}
		return downloadStreamURL;
	}
	public void setDownloadStreamURL(String downloadStreamURL) {
		this.downloadStreamURL = downloadStreamURL;
	}
	
	/**
	 * Chooses a value by endpoint code, then by environment. An unknown code or a null environment
	 * returns an empty string.
	 */
	private String getDefaultIPString(int IPType){
		String result = "";
		switch (IPType) {
		case  NetAddress:
			if (type == ChatEnviroment.Product) {
				result = SocketConst.NetInfo.getNetAddressProduct();
			}else if (type == ChatEnviroment.Sandbox) {
				result = SocketConst.NetInfo.getNetAddressSandbox();
			}else if (type == ChatEnviroment.Test) {
				result =  SocketConst.NetInfo.getNetAddressTest();
			}else if ( type == ChatEnviroment.Experience) {
				result = SocketConst.NetInfo.getNetAddressExperience();
			}
			break;
			
		case NetPort:
			if (type == ChatEnviroment.Product) {
				result = SocketConst.NetInfo.getNetPortProduct();
			}else if (type == ChatEnviroment.Sandbox) {
				result = SocketConst.NetInfo.getNetPortSandbox();
			}else if (type == ChatEnviroment.Test) {
				result =  SocketConst.NetInfo.getNetPortTest();
			}else if ( type == ChatEnviroment.Experience) {
				result = SocketConst.NetInfo.getNetPortExperience();
			}
			break;
			
		case UploadStreamUrl:
			if (type == ChatEnviroment.Product) {
				result = "http://203.0.113.1:8889/im_upload";
			}else if (type == ChatEnviroment.Sandbox) {
				result = "http://203.0.113.2:8890/im_upload";
			}else if (type == ChatEnviroment.Test) {
				result =  "http://203.0.113.3:8890/im_upload";
			}else if ( type == ChatEnviroment.Experience) {
				result = "http://203.0.113.4:8890/im_upload";
			}
			break;
			
		case DownloadStreamURL:
			// The download default is the same in every environment.
			if (type == ChatEnviroment.Product) {
				result = "http://image.example";
			}else if (type == ChatEnviroment.Sandbox) {
				result = "http://image.example";
			}else if (type == ChatEnviroment.Test) {
				result = "http://image.example";
			}else if ( type == ChatEnviroment.Experience) {
				result = "http://image.example";
			}
			break;
			
		case LogSubmitSreamURL:{
			if (type == ChatEnviroment.Product) {
				result = "";
			}else if (type == ChatEnviroment.Sandbox) {
				result = "";
			}else if (type == ChatEnviroment.Test) {
				result =  "";
			}else if ( type == ChatEnviroment.Experience) {
				result = "";
			}
		}
			break;
			
		case UserLogSubmitSreamURL:{
			if (type == ChatEnviroment.Product) {
				result = "";
			}else if (type == ChatEnviroment.Sandbox) {
				result = "";
			}else if (type == ChatEnviroment.Test) {
				result =  "";
			}else if ( type == ChatEnviroment.Experience) {
				result = "";
			}
		}
			break;
			
		}
		return result;
	}

	/**
	 * Reverses writeNetIPInfo2XML. Returns null when the preference is empty, or when
	 * deserialization fails with an I/O or class error, which is only logged.
	 */
	private NetIPInfo getNetIPInfoFromXML() {
		String contentStr = SharePrefrenceUtil.getSharePreference(context, NETIPINFO);
		NetIPInfo info = null;
		if (!TextUtils.isEmpty(contentStr)){
			// URL_SAFE must match the flag used when encoding in writeNetIPInfo2XML.
			byte[] decoder = Base64.decode(contentStr.getBytes(), Base64.URL_SAFE);
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try {
				bais = new ByteArrayInputStream(decoder);
				ois = new ObjectInputStream(bais);
				info = (NetIPInfo) ois.readObject();
			}catch(IOException iOException){
				iOException.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}
					if (ois != null) {
						ois.close();
					}
				}catch(IOException iOException){
					iOException.printStackTrace();
				}
			}
		}
		return info;
	}
	
	
	/**
	 * Copies the endpoints from the JSON and stamps the current time, so isExpired is false for
	 * the next thirty minutes. The environment is not changed and nothing is written to
	 * preferences here.
	 */
	public void setNetIPItemJson2Data(NetIPItemJson json){
		this.downloadStreamURL = json.getDownloadStreamURL();
		this.netAddress = json.getIm_server_ip();
		this.netPort = json.getIm_server_port();
		this.uploadStreamUrl = json.getUploadStreamUrl();
		this.logSubmitURL = json.getLogSubmitURL();
		this.userLogSubmitURL = json.getUserlogStreamUrl();
		this.time = System.currentTimeMillis();
	}

	public void writeNetIPInfo2XML() {
		// A fresh copy holding only the endpoints, timestamp and environment is what gets
		// serialized.
		NetIPInfo info = new NetIPInfo();
		info.time = this.time;
		info.downloadStreamURL = this.downloadStreamURL;
		info.uploadStreamUrl = this.uploadStreamUrl;
		info.netAddress = netAddress;
		info.netPort = netPort;
		info.type = this.type;
		info.logSubmitURL = this.logSubmitURL;
		info.userLogSubmitURL = this.userLogSubmitURL;
		
		
		ByteArrayOutputStream byteArrayOut = null;
		ObjectOutputStream oo = null;
		try {
			byteArrayOut = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(byteArrayOut);
			oo.writeObject(info);
			// ObjectOutputStream buffers its output, so it must be flushed before toByteArray or
			// the encoded bytes could be incomplete.
			oo.flush();
			String contentStr = new String(Base64.encode(byteArrayOut.toByteArray(), Base64.URL_SAFE));
			// On an IOException nothing is stored and the previous preference value stays as it
			// was.
			SharePrefrenceUtil.setSharePreference(context, NETIPINFO, contentStr);
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (byteArrayOut != null) {
					byteArrayOut.close();
				}
				if (oo!=null) {
					oo.close();
				}
			}catch(IOException iOException){
				iOException.printStackTrace();
			}
		}
		
		
	}
}
