/*
 * Decides, as the Apache HttpClient retry hook, whether a failed request is sent again.
 * retryRequest first caps attempts at maxNumber, then refuses blacklisted exceptions. isInList
 * matches with isInstance, so subclasses of a listed exception count as listed.
 */
package com.braredex.chat.socket.Net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 类功能说明：Http请求错误重试机制
 */
public class NcHttpRequestRetryHandler implements HttpRequestRetryHandler {

	// 重试次数
	private static final int DEFAULT_MAX_CONNNETED = 1;
	/**请求最大次数*/
	private int maxNumber = DEFAULT_MAX_CONNNETED;

	// 请求失败报错集合(需要错误重试)
	private static HashSet<Class<?>> exceptionWhitelist = new HashSet<Class<?>>();
	// 请求失败报错集合(不需要错误重试)
	private static HashSet<Class<?>> exceptionBlacklist = new HashSet<Class<?>>();

	static {
		// 无法连接重试
		exceptionWhitelist.add(NoHttpResponseException.class);
		// 无法解析主机重试
		exceptionWhitelist.add(UnknownHostException.class);
		// 拒绝访问
		exceptionWhitelist.add(SocketException.class);

		// 已中断不可重试
		exceptionBlacklist.add(InterruptedIOException.class);
		// SSL 连接不可重试
		exceptionBlacklist.add(SSLException.class);
	}

	public NcHttpRequestRetryHandler() {

	}

	public NcHttpRequestRetryHandler(int max) {
		this.maxNumber = max;
	}

	public void setRetryNumber(int max) {
		this.maxNumber = max;
	}

	@Override
	public boolean retryRequest(IOException exception, int retryCount, HttpContext context) {
		boolean isRetry = true;
		// 重试次数达到最大次数，停止重试
		if (retryCount > maxNumber) {
			// With the default maxNumber of 1, retryCount 1 is retried and retryCount 2 is not.
			isRetry = false;
		}
		// 请求是否在黑名单
		else if (isInList(exception, exceptionBlacklist)) {
			// This is checked before the whitelist; SocketTimeoutException extends
			// InterruptedIOException, so timeouts are not retried.
			isRetry = false;
		}
		// 请求是否在白名单
		else if (isInList(exception, exceptionWhitelist)) {
			// isRetry starts true, so an exception found in neither set is retried as well; this
			// branch leaves the result unchanged.
			isRetry = true;
		}

		return isRetry;
	}

	/**
	 *功能：判断请求是否在请求集合
	 *@param Exception exp 请求类型
	 *@param HashSet<Class<?>> 请求队列
	 *@return 是否在队列
	 */
	private boolean isInList(Exception exp, HashSet<Class<?>> set) {
		boolean isInList = false;
		Iterator<Class<?>> itor = set.iterator();
		while (itor.hasNext()) {
			if (itor.next().isInstance(exp)) {
				isInList = true;
			}
		}
		return isInList;
	}
}
