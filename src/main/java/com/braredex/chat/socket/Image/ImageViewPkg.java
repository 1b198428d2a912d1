/*
 * Holds the fields of one image display request, with helpers that derive its request id and a
 * cache file name from url.
 */
package com.braredex.chat.socket.Image;

import android.widget.ImageView;

import com.braredex.chat.socket.Net.NetParamsReg;

import java.util.Map;

/**
 * 一次图片显示请求：地址、参数、目标View、回调与缓存文件名
 */
public class ImageViewPkg {
	public String url;
	public Map<String, String> params;
	public ImageView view;
	public ImageDownload.onImageLoadEventLisenter _l;
	public int id = -1;
	/** 被同一View的新请求取代时置为1000 */
	public int flag;
	public String fileName;
	public ImageSize imageSize;

	/**
	 * 与网络请求 NetParamsReg 的 id 相同（由地址和参数算出），用于把下载结果对应回等待的请求
	 */
	public int allocateID() {
		return NetParamsReg.build(url, params).allocateID();
	}

	/** 地址最后一段作为文件名 */
	public String initFileName() {
		// A url ending in "/b.png" yields "b.png". Without a slash, lastIndexOf returns -1 and the
		// whole url is kept.
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
