/*
 * Holds one HTTP request, with string parameters in a concurrent map and binary stream parts in a
 * list, and instances come only from build. getEntity turns these into a request body, multipart
 * when any stream part exists and URL-encoded form otherwise, and caches it, so parameters added
 * afterwards are not sent in that body. The query string, the form body and the id from allocateID
 * all use parameters sorted by key ignoring case, which makes them independent of map order.
 * initFileName derives a cache file name from the URL's last segment.
 */
package com.braredex.chat.socket.Net;

import android.text.TextUtils;
import android.util.Log;

import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Interface.onNetIOBufferListener;
import com.braredex.chat.socket.Net.Mime.Part;
import com.braredex.chat.socket.Net.Mime.ProgressMultipartEntity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetParamsReg {
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why put drops them.
	 */
	private ConcurrentHashMap<String, String> urlParams = null;// 添加String类型参数
	private ArrayList<Part> miniPart = null;// 添加二进制流文件参数
	private static String ENCODING = "UTF-8";
	private onNetIOBufferListener ioListener;
	private static final String TAG = "NetParamsReg";
	private HttpEntity entity;
	private Object obj;
	private int priority = 0;// allow import priority value
	public int method = POST;
	public static final int POST = 1, GET = 2;
	private Object requestHeader;
	/**
	 * A value of -1 marks an id not yet allocated.
	 */
	private int id = -1;// asyncrequest id
	private String fileName;
	private String idString = null;
	private String outRequestContent = "";
	private String url = null;

	private NetParamsReg() {
		urlParams = new ConcurrentHashMap();
		miniPart = new ArrayList<Part>();
	}

	public Object getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(Object requestHeader) {
		this.requestHeader = requestHeader;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setUrl(String uri) {
		this.url = uri;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns null for a null or empty URL, so callers must check the result. Null map entries are
	 * skipped, and a repeated key keeps the last value seen.
	 */
	public static NetParamsReg build(String url, Map<String, String> source) {
		NetParamsReg params = null;
		if (!TextUtils.isEmpty(url)) {
			params = new NetParamsReg();
			params.url = url;
			if (source != null) {
				for (Map.Entry<String, String> entry : source.entrySet()) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return params;
	}

	private void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}

	}

	/**
	 * Only the map's own keys are stored; the key argument is just checked for null.
	 */
	public void put(String key, Map<String, String> source) {
		if (key != null && source != null) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * The default part name is "file" followed by the current time in milliseconds.
	 */
	public void put(String key, InputStream is) {
		put(key, is, "file" + System.currentTimeMillis());
	}

	public void put(String key, InputStream is, String fileName) {
		put(key, is, fileName, null);
	}

	public void put(String key, InputStream is, String fileName,
			String contentType) {
		if (key != null && is != null) {
			miniPart.add(new Part(key, is, fileName));
			BnLog.d(TAG, "add part");
		}
	}

	public void setIOListener(onNetIOBufferListener listener) {
		this.ioListener = listener;
	}

	public HttpEntity getEntity() {
		HttpEntity entity = null;
		// An entity set with setEntity takes priority over anything built from the parameters.
		if (this.entity != null) {// if media format:image,json,audio or equal.
			entity = this.entity;
		} else {
			if (miniPart.size() > 0) {
				ProgressMultipartEntity multipartEntity;
				multipartEntity = new ProgressMultipartEntity(this);
				// add params to the multipart;
				if (!urlParams.isEmpty()) {
					// Text parameters go into the multipart body ahead of the file parts, in map
					// iteration order.
					Iterator<Map.Entry<String, String>> iterator = urlParams
							.entrySet().iterator();
					Map.Entry<String, String> entry = null;
					String key = null, value = null;
					while (iterator.hasNext()) {
						entry = iterator.next();
						key = entry.getKey();
						value = entry.getValue();
						multipartEntity.addPart(key, value);
					}
				}
				// add file content part to the multipart
				for (Part part : miniPart) {
					Log.d(TAG, "part");
					multipartEntity.addPart(part.key, part.fileNmae,
							part.is);
				}
				multipartEntity.setIOListener(ioListener);
				BnLog.d(TAG, "multipartEntity -------------------------------: "
						+ multipartEntity.isRepeatable());
				this.entity = multipartEntity;
			} else {
				/* for params request */
				try {
					// If the encoding is rejected, the entity stays null and is rebuilt on the
					// next call.
					this.entity = new UrlEncodedFormEntity(getParamsList(),
							ENCODING);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			entity = this.entity;
		}
		return entity;
	}

	private List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
		if (urlParams != null && !urlParams.isEmpty()) {
			List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>();
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				list.add(entry);
			}
			// 对key值,从小到大排序
			Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
				public int compare(Map.Entry<String, String> arg0,
						Map.Entry<String, String> arg1) {
					// Sorting case-insensitively by key puts keys b, A, c in the order A, b, c.
					return (arg0.getKey()).compareToIgnoreCase(arg1.getKey());
				}
			});
			for (Map.Entry<String, String> entry : list) {
				lparams.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			return lparams;
		}
		return lparams;
	}

	/**
	 * @return the obj
	 */
	public Object getTag() {
		return obj;
	}

	/**
	 * @param obj
	 *            the obj to set
	 */
	public void setTag(Object obj) {
		this.obj = obj;
	}

	/**
	 * @return the method
	 */
	public int getMethod() {
		return method;
	}

	/**
	 * @param method
	 *            the method to set
	 */
	public void setMethod(int method) {
		this.method = method;
	}

	public String getUrlWithQueryString() {
		String url = this.url;
		if (urlParams.size() > 0) {
			// The "?" and query are appended only when parameters exist; otherwise the bare URL is
			// returned.
			url += "?" + URLEncodedUtils.format(getParamsList(), ENCODING);
		}
		return url;
	}

	public String outRequestParams() {
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	/**
	 * @return the outRequestContent
	 */
	public String getOutRequestContent() {
		return outRequestContent;
	}

	/**
	 * @param outRequestContent
	 *            the outRequestContent to set
	 */
	public void setOutRequestContent(String outRequestContent) {
		this.outRequestContent = outRequestContent;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int allocateID() {
		int id = -1;
		initIdString();
		if (!TextUtils.isEmpty(idString)) {
			// The id is hashed once and then kept even if parameters change later, and an id set
			// earlier through setId is kept as is. For url /api/x with params b=2 and a=1,
			// idString is /api/xa1b2 and the id is its String.hashCode().
			if (this.id == -1) {
				this.id = idString.hashCode();
			}
			id = this.id;
		}
		return id;

	}

	private void initIdString() {
		String key = null, value = null;
		// The URL must be non-null here. Keys and values are appended directly after it in sorted
		// key order, with no separators.
		StringBuffer sb = new StringBuffer(url);
		if (urlParams != null && !urlParams.isEmpty()) {
			List<Map.Entry<String, String>> list = new LinkedList<Map.Entry<String, String>>();
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				list.add(entry);
			}
			// 对key值,从小到大排序
			Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
				public int compare(Map.Entry<String, String> arg0,
						Map.Entry<String, String> arg1) {
					return (arg0.getKey()).compareToIgnoreCase(arg1.getKey());
				}
			});

			for (Map.Entry<String, String> entry : list) {
				key = entry.getKey();
				value = entry.getValue();
				sb.append(key + value);
			}
		}
		idString = sb.toString();
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return the fileName
	 */
	public String getFIleName() {
		return fileName;
	}

	public String initFileName() {
		if (TextUtils.isEmpty(fileName)) {
			// Takes everything after the last '/', so /media/voice.amr gives voice.amr, and stores
			// it so later calls reuse it. A URL with no '/' is used whole.
			this.fileName = getUrl().substring(
					getUrl().lastIndexOf("/") + 1, getUrl().length());
		}
		return fileName;
	}
}
