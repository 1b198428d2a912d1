/*
 * Opens HttpURLConnections with a 15 s connect timeout and a 30 s read timeout, through one lazily
 * created instance. A GET is connected at once. A POST writes the request entity, if there is one,
 * into the body, and the connection is returned for the caller to read the response.
 */
package com.braredex.chat.socket.Net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * HTTP 客户端：按 NetParamsReg 的方式发起 GET 或 POST 并返回连接
 */
public class NetHttpClient {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static NetHttpClient client;

	private NetHttpClient() {
	}

	/**
	 * The method is synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized NetHttpClient newInstance() {
		if (client == null) {
			client = new NetHttpClient();
		}
		return client;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/** GET 请求，url 已含查询串 */
	public HttpURLConnection handlerGetRequest(String url) throws ClientProtocolException, IOException,
			KeyManagementException, NoSuchAlgorithmException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		conn.connect();
		return conn;
	}

	/** GET 时参数拼在url上，POST 时参数（或分段上传的内容）写入请求体 */
	public HttpURLConnection getHttpURLConnection(NetParamsReg rp) throws ClientProtocolException, IOException,
			KeyManagementException, NoSuchAlgorithmException {
		if (rp.getMethod() == NetParamsReg.GET) {
			return handlerGetRequest(rp.getUrlWithQueryString());
		}
		HttpURLConnection conn = open(rp.getUrl());
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		HttpEntity entity = rp.getEntity();
		// With no entity, the POST goes out with an empty body. The Content-Type header is set
		// before getOutputStream(), because request properties cannot change once the body stream
		// is open.
		if (entity != null) {
			Header type = entity.getContentType();
			if (type != null) {
				conn.setRequestProperty("Content-Type", type.getValue());
			}
			OutputStream os = conn.getOutputStream();
			try {
				entity.writeTo(os);
				os.flush();
			} finally {
				os.close();
			}
		}
		return conn;
	}
}
