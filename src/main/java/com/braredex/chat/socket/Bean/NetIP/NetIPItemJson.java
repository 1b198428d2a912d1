/*
 * Collects server settings through setters and turns them into the values
 * NetIPInfo.setNetIPItemJson2Data reads: a merged IP list, an upload URL built from the file
 * server URL, and the image server URL as the download URL. isValid checks that the required
 * settings are present.
 */
package com.braredex.chat.socket.Bean.NetIP;

import android.text.TextUtils;

public class NetIPItemJson  {
	
	private String im_server_ip;
	private String server_ip_list;
	private String im_server_ip_list;
	private String file_server_url;
	private String logSubmitURL;
	private String image_server_url;

	private int im_server_port = -1;
	private String downloadStreamURL;
	private String uploadStreamUrl;
	public NetIPInfo.ChatEnviroment type;

	public NetIPInfo.ChatEnviroment getType() {
		return type;
	}

	/**
	 * Stores the base URL from which both the upload and the user-log addresses are derived.
	 */
	public void setFile_server_ip(String file_server_url) {
		this.file_server_url = file_server_url;
	}

	public void setImage_server_url(String image_server_url) {
		this.image_server_url = image_server_url;
	}

	/**
	 * Matching ignores case; any other string, including null, leaves type null, which makes
	 * isValid return false.
	 */
	public void setType(final String typeStr) {
		this.type = null;
		if ("test".equalsIgnoreCase(typeStr)) {
			this.type = NetIPInfo.ChatEnviroment.Test;
		}else if ("sandbox".equalsIgnoreCase(typeStr)) {
			this.type = NetIPInfo.ChatEnviroment.Sandbox;
		} else if ("product".equalsIgnoreCase(typeStr)) {
			this.type = NetIPInfo.ChatEnviroment.Product;
		} else if ("experience".equalsIgnoreCase(typeStr)) {
			this.type = NetIPInfo.ChatEnviroment.Experience;
		}
	}

	public String getIm_server_ip() {
		// Joins the list and the single IP into one comma-separated value. Example: list "a,b" and
		// IP "c" give "a,b,c"; an empty list returns the IP alone, and an empty IP returns the
		// list alone.
		return TextUtils.isEmpty(im_server_ip_list)?im_server_ip:(TextUtils.isEmpty(im_server_ip)?im_server_ip_list:(im_server_ip_list + ","+im_server_ip));
	}

	public void setIm_server_ip(String im_server_ip) {
		this.im_server_ip = im_server_ip;
	}
	
	public String getIm_server_ip_list() {
		return im_server_ip_list;
	}

	public void setIm_server_ip_list(String im_server_ip_list) {
		this.im_server_ip_list = im_server_ip_list;
	}

	public int getIm_server_port() {
		return im_server_port;
	}

	public void setIm_server_port(int im_server_port) {
		this.im_server_port = im_server_port;
	}

	public String getUploadStreamUrl() {
		// Plain string concatenation, so a null file_server_url gives the text "null/im_upload".
		this.uploadStreamUrl = file_server_url + "/im_upload";
		return uploadStreamUrl;
	}
	
	public String getUserlogStreamUrl() {
		return file_server_url;
	}

	public String getDownloadStreamURL() {
		this.downloadStreamURL = image_server_url;
		return downloadStreamURL;
	}
	/**
	 * Either the single IP or the IP list is enough to count as set.
	 */
	private boolean isIm_server_ip() {
		boolean result = true;
		if (TextUtils.isEmpty(im_server_ip) && TextUtils.isEmpty(im_server_ip_list)) {
			result = false;
		}
		return result;
	}
	private boolean isIm_server_port() {
		boolean result = true;
		// -1 is the initial value and marks the port as unset.
		if (im_server_port == -1) {
			result = false;
		}
		return result;
	}
	private boolean isfile_server_url() {
		boolean result = true;
		if (TextUtils.isEmpty(file_server_url)) {
			result = false;
		}
		return result;
	}

	
	private boolean isImage_server_url() {
		boolean result = true;
		if (TextUtils.isEmpty(image_server_url)) {
			result = false;
		}
		return result;
	}

	
	private boolean isType(){
		boolean result = true;
		if (type == null) {
			result = false;
		}
		return result;
	}

	public String getLogSubmitURL() {
		return logSubmitURL;
	}

	public void setLogSubmitURL(String logSubmitURL) {
		this.logSubmitURL = logSubmitURL;
	}
	
	private boolean isLog_server_ip(){
		boolean result = true;
		if (TextUtils.isEmpty(logSubmitURL)) {
			result = true;
		}
		return result;
	}
	
	
	/**
	 * True only when a server IP or IP list, a port other than -1, the file and image server URLs,
	 * and a recognised type are all set.
	 */
	public boolean isValid(){
		boolean result= false;
		if (isIm_server_ip() && isIm_server_port() && isfile_server_url() && isImage_server_url()&&isLog_server_ip()&&isType()) {
			result = true;
		}
		return result;
	}
	
	public String getServer_ip_list() {
		return server_ip_list;
	}

	public void setServer_ip_list(String server_ip_list) {
		this.server_ip_list = server_ip_list;
	}

}
