/*
 * Reads and writes int and string values in the private SharedPreferences file "SHT_Socket_Chat",
 * and persists a user snapshot under "baseinfo_key". To write, the code copies four UserInfo
 * fields into a fresh object, Java-serializes it, encrypts it with SocketConst.Base.EncriptKey
 * when Java2CSecureUtil's flag is on, and stores it as URL-safe Base64 text. Reading reverses
 * those steps in the opposite order, and it deletes the stored entry when the object cannot be
 * restored.
 */
package com.braredex.chat.socket.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.braredex.chat.socket.Bean.BaseInfo;
import com.braredex.chat.socket.Bean.UserInfo;
import com.braredex.chat.socket.Secure.Java.Java2CSecureUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePrefrenceUtil {
	
	public static String VERSION_FIRST_LOGIN = "version_first_login";
	
	/**
	 * 获取整型的设置值
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntSharePreference(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("SHT_Socket_Chat", Context.MODE_PRIVATE);
		// A missing key returns -1, so a stored -1 cannot be told apart from an absent value.
		int contentInt = sp.getInt(key, -1);
		return contentInt;
	}
	
	/**
	 * 设置整型的设置值
	 * @param context
	 * @param key
	 */
	public static void setIntSharePreference(Context context,String key,int value){
		SharedPreferences sp = context.getSharedPreferences("SHT_Socket_Chat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		// commit() writes synchronously before returning, so a read right after it sees the new
		// value.
		editor.commit();
	}
	
	/**
	 * 取值
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getSharePreference(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("SHT_Socket_Chat", Context.MODE_PRIVATE);
		// A missing key returns null, which getBaseInfo treats as empty.
		return sp.getString(key, null);
	} 
	
	/**
	 * 设置值
	 * @param context
	 * @param key
	 */
	public static void setSharePreference(Context context,String key,String value){
		SharedPreferences sp = context.getSharedPreferences("SHT_Socket_Chat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 删除值
	 * @param context
	 * @param key
	 */
	public static void removeSharePreference(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences("SHT_Socket_Chat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 获取保存的IM应用的基本信息
	 * @param context
	 * @return
	 */
	public static BaseInfo getBaseInfo(Context context){
		String str = getSharePreference(context, "baseinfo_key");
		BaseInfo info = null;
		if(!TextUtils.isEmpty(str)){
			Java2CSecureUtil java2CUtil = Java2CSecureUtil.newInstance();
			// The URL_SAFE flag must match the one used by writeBaseInfo2XML, or decoding yields
			// different bytes.
			byte[] baseArray = Base64.decode(str.getBytes(), Base64.URL_SAFE);
			
			
			// Decryption runs only when the flag is on, so data written with the flag off and read
			// with it on, or the reverse, will not deserialize.
			byte[] decodeArray = java2CUtil.getIsEncrypt()?java2CUtil.decode(
					SocketConst.Base.EncriptKey, baseArray):baseArray;
					
			ByteArrayInputStream arrayInputStream = null;
			ObjectInputStream objectInputStream = null;
			try {
				arrayInputStream = new ByteArrayInputStream(decodeArray);
				objectInputStream = new ObjectInputStream(arrayInputStream);
				info = (BaseInfo) objectInputStream.readObject();
			} catch (IOException e) {
				e.printStackTrace(); 
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally{
				try {
					if(arrayInputStream != null){
						arrayInputStream.close();
					}
					if(objectInputStream != null){
						objectInputStream.close();
					}	
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			// A failed restore deletes the entry, so later calls return null without retrying the
			// bad data.
			if(info == null){
				removeSharePreference(context, "baseinfo_key");		
			}
		}
		return info;
	}
	
	/**
	 * 写入到XML文件中
	 * @param context
	 */
	public static void writeBaseInfo2XML(Context context ,BaseInfo info){
		
		// The cast needs info to be a UserInfo, otherwise it throws ClassCastException; an invalid
		// one writes nothing and keeps the old stored value.
		UserInfo temp = (UserInfo)info;
		
		if(temp.isValid()){
			Java2CSecureUtil java2Cutil = Java2CSecureUtil.newInstance();
			
			// Only these four fields are copied, so any other UserInfo state is not persisted.
			UserInfo tempInfo = new UserInfo();
			tempInfo.app_info = temp.app_info;
			tempInfo.app_version = temp.app_version;
			tempInfo.user_name = temp.user_name;
			tempInfo.user_token = temp.user_token;
			
			byte[] base64Byte;
			
			ByteArrayOutputStream arrayOutputStream = null;
			ObjectOutputStream objectOutputStream = null;
			try {
				 
				arrayOutputStream = new ByteArrayOutputStream();
				objectOutputStream = new ObjectOutputStream(arrayOutputStream);
				objectOutputStream.writeObject(tempInfo);
				// Flushing before toByteArray makes sure the buffered object data is in the array.
				objectOutputStream.flush();
				
				base64Byte = arrayOutputStream.toByteArray();
				
			} catch (IOException e) {
				// On a serialization failure the method returns before storing, so the previous
				// entry stays in place.
				return ;
			} finally{

				try {
					if(arrayOutputStream != null){
						arrayOutputStream.close();
					}
					if(objectOutputStream != null){
						objectOutputStream.close();
					}	
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			byte[] encodeByte = java2Cutil.getIsEncrypt()?java2Cutil.encode(
					SocketConst.Base.EncriptKey, base64Byte):base64Byte;
			// base64Byte holds the raw serialized bytes; Base64 is applied only here, after any
			// encryption.
			String contentStr = new String(Base64.encode(encodeByte, Base64.URL_SAFE));
			setSharePreference(context, "baseinfo_key", contentStr);
		}

	}
}
