/*
 * Holds download and cache settings that callers collect on the nested Build and turn into an
 * instance with build(), which copies every field across. The path getters create fixed-name
 * subfolders under cacheDeskPath when first asked and return their absolute paths. They return an
 * empty string when no base path is set. The getters are synchronized on the instance, so
 * concurrent callers don't interleave folder creation.
 */
package com.braredex.chat.socket;

import android.text.TextUtils;

import com.braredex.chat.socket.Log.BnLog;

import java.io.File;

/**
 * 项目相关的配置资源
 * 
 */
public class ConfigueDownLoadInfo {

	/**
	 * Class.toString() yields "class " followed by the full class name, so log lines carry that
	 * prefix.
	 */
	private static final String TAG = ConfigueDownLoadInfo.class.toString();
	/**
	 * Copied into Build.max and kept unless setMaxThread is called.
	 */
	private static final int DEFAULT_MAX = 3;

	public boolean isCacheDisk = false;// 是否保持缓冲到磁盘
	public boolean isCacheMemory = true;// 是否保持缓冲到内存
	public int showDefaultImage = -1;// 加载默认图片
	public int showStartImage = -1;// 正在搜索的图片
	public int showEmptyUrlImage = -1;// url为空的时候显示的图片
	public int showFailImage = -1;// 搜索失败的时候显示的图片
	public String cacheDeskPath = "";
	/**
	 * Comes from Build.max, which starts at DEFAULT_MAX (3).
	 */
	public int max;

	private ConfigueDownLoadInfo(Build build) throws Exception {

		this.isCacheDisk = build.isCacheDesk;
		this.isCacheMemory = build.isCacheMemory;
		this.cacheDeskPath = build.cacheDeskPath;
		this.showDefaultImage = build.showDefaultImage;
		this.showEmptyUrlImage = build.showEmptyUrlImage;
		this.showStartImage = build.showStartImage;
		this.showFailImage = build.showFailImage;
		this.max = build.max;

		// Disk caching with no path is rejected; the exception reaches Build.build(), which logs
		// it and returns null instead of an instance.
		if (this.isCacheDisk && TextUtils.isEmpty(cacheDeskPath)) {
			this.isCacheDisk = false;
			throw new Exception(
					"if isCacheDesk is true , then chache path cannot empty");
		}
	}

	/**
	 * With a non-empty item this creates base/item if it is not already a directory and returns
	 * its absolute path. With an empty item it creates the base directory and returns
	 * cacheDeskPath exactly as stored, not made absolute.
	 */
	private String createFolder(String item) {

		String tem = this.cacheDeskPath;
		if (!TextUtils.isEmpty(item)) {

			File deskCacheDir = new File(this.cacheDeskPath + File.separator+item);
			if (deskCacheDir != null&&!deskCacheDir.isDirectory()) {
				deskCacheDir.mkdirs();
			}
			tem = deskCacheDir.getAbsolutePath();
		}
		else
		{
			File deskCacheDir = new File(this.cacheDeskPath);
			if (deskCacheDir != null&&!deskCacheDir.isDirectory()) {
				deskCacheDir.mkdirs();
			}
		}
		return tem;
	}
	/**
	 * Returns "" when no base path is set, so callers must handle an empty result; otherwise a
	 * base of "cache" gives the absolute path of cache/SHT_SmallStream, created on first use.
	 */
	public synchronized String getSmallStreamPath()
	{
		String tem="";
		if (!TextUtils.isEmpty(this.cacheDeskPath)) {

			tem=createFolder("SHT_SmallStream");
		}
		return tem;
	}
	
	/**
	 * DownLoadCenter.isDownloadFromNet checks for finished files against this folder.
	 */
	public synchronized String getBigStreamPath()
	{
		String tem="";
		if (!TextUtils.isEmpty(this.cacheDeskPath)) {

			tem=createFolder("SHT_BigStream");
		}
		return tem;
	}
	
	public synchronized String getTempPath()
	{
		String tem="";
		if (!TextUtils.isEmpty(this.cacheDeskPath)) {

			tem=createFolder("SHT_Temp");
		}
		return tem;
	}
	
	public synchronized String getErrorPath()
	{
		String tem="";
		if (!TextUtils.isEmpty(this.cacheDeskPath)) {

			tem=createFolder("SHT_ErrorLog");
		}
		return tem;
	}
	
	public synchronized String getUserPath()
	{
		String tem="";
		if (!TextUtils.isEmpty(this.cacheDeskPath)) {

			tem=createFolder("SHT_UserLog");
		}
		return tem;
	}
	
	/**
	 * 添加相应的配置信息
	 */
	public static class Build {

		/**
		 * Starts false, so disk caching is off unless setIsCacheDisk(true) is called, which then
		 * also needs a non-empty setCacheDeskPath.
		 */
		public boolean isCacheDesk;
		public boolean isCacheMemory = true;// 默认需要缓存到内存
		public String cacheDeskPath = "";
		public int max = DEFAULT_MAX;
		public int showDefaultImage = -1;// 加载默认图片
		public int showStartImage = -1;// 正在搜索的图片
		public int showEmptyUrlImage = -1;// url为空的时候显示的图片
		public int showFailImage = -1;// 搜索失败的时候显示的图片

		public Build setshowDefaultImage(int resId) {
			this.showDefaultImage = resId;
			return this;
		}

		public Build setshowshowStartImage(int resId) {
			this.showStartImage = resId;
			return this;
		}

		public Build setshowEmptyUrlImage(int resId) {
			this.showEmptyUrlImage = resId;
			return this;
		}

		public Build showFailImage(int resId) {
			this.showFailImage = resId;
			return this;
		}
		
		public Build setIsCacheDisk(boolean isCacheDisk) {
			this.isCacheDesk = isCacheDisk;
			return this;
		}

		public Build setCacheDeskPath(String path) {
			this.cacheDeskPath = path;
			return this;
		}

		public Build setIsCacheMemory(boolean isCacheMemory) {
			this.isCacheMemory = isCacheMemory;
			return this;
		}

		public Build setMaxThread(int max) {
			this.max = max;
			return this;
		}

		/**
		 * Returns null when the constructor throws, which only happens for disk caching with an
		 * empty path, so anything receiving the result must expect null.
		 */
		public ConfigueDownLoadInfo build() {

			ConfigueDownLoadInfo info = null;
			try {
				info = new ConfigueDownLoadInfo(this);
			} catch (Exception e) {

				e.printStackTrace();
				BnLog.d(TAG, e.getMessage());
			}
			return info;
		}
	}

}
