/*
 * Lets a page in a WebView call Java code and get answers back. After each page load
 * onPageFinished injects BRIDGE_JS, which defines window.WebViewJavascriptBridge; the page's send
 * and callHandler serialize a message and pass it to JavascriptBridge.notice, which posts it to
 * the main thread. There dispatch picks the named handler from registerHandler's map, or the
 * constructor's default handler when no name is given. A handler's answer goes through respond,
 * which tags it with the page's callbackId and posts a javascript: URL that runs the matching page
 * callback once and deletes it.
 */
package com.quadania.tw.openapp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadania.tw.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS 桥：页面通过 window.WebViewJavascriptBridge.callHandler(name, data, callback) 调用本地注册的接口，
 * send(data, callback) 交给默认接口；本地接口的应答按 callbackId 回传给页面的 callback。
 * 页面加载完成时注入桥的脚本，消息经 addJavascriptInterface 的 "WVJBInterface" 到达本地。
 */
public class WVJBWebViewClient extends WebViewClient {

	/**
	 * The name JavascriptBridge is exposed under; BRIDGE_JS embeds the same constant, so the page
	 * calls the object that is actually registered.
	 */
	private static final String INTERFACE = "WVJBInterface";

	/** 页面端的桥：把消息交给本地，按 responseId 调用回调 */
	private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
			+ "var callbacks={},uid=0,handlers={};"
			+ "function doSend(message,cb){if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;message.callbackId=id;}"
			+ INTERFACE + ".notice(JSON.stringify(message));}"
			+ "window.WebViewJavascriptBridge={"
			+ "send:function(data,cb){doSend({data:data},cb);},"
			+ "callHandler:function(name,data,cb){doSend({handlerName:name,data:data},cb);},"
			+ "registerHandler:function(name,fn){handlers[name]=fn;},"
			+ "_handleMessageFromJava:function(json){var m=JSON.parse(json);"
			+ "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb){cb(m.responseData);}}}};"
			+ "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(ev);})();";

	/** 页面调用本地接口时交给接口的应答回调 */
	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	/** 本地接口 */
	public interface WVJBHandler {
		/**
		 * A handler may answer through the callback at once, later or never; when the page passed
		 * no callback, calling it does nothing.
		 */
		void request(Object data, WVJBResponseCallback callback);
	}

	protected final WebView webView;
	private final WVJBHandler messageHandler;
	/**
	 * Keyed by handler name; registerHandler ignores null names and handlers, and a second
	 * registration under a name replaces the first.
	 */
	private final Map<String, WVJBHandler> messageHandlers = new HashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
		this.webView = webView;
		this.messageHandler = messageHandler;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavascriptBridge(), INTERFACE);
	}

	/** 注册页面可按名称调用的本地接口 */
	public void registerHandler(String handlerName, WVJBHandler handler) {
		if (handlerName != null && handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs on every finished load because a navigation discards the earlier page's script; the
		// script itself returns early if the bridge already exists.
		view.loadUrl("javascript:" + BRIDGE_JS);
		super.onPageFinished(view, url);
	}

	/** 处理页面发来的一条消息：{handlerName, data, callbackId} */
	private void dispatch(String json) {
		JSONObject message;
		try {
			message = new JSONObject(json);
		} catch (JSONException e) {
			LogUtils.e("WVJB bad message:" + json);
			return;
		}
		String handlerName = message.optString("handlerName", null);
		// A message from send carries no handlerName, so it goes to the constructor's default
		// handler; a name with nothing registered, or a missing default, is logged and the message
		// dropped.
		WVJBHandler handler = handlerName == null ? messageHandler : messageHandlers.get(handlerName);
		if (handler == null) {
			LogUtils.e("WVJB no handler for:" + handlerName);
			return;
		}
		// Without a callbackId the page expects no answer, and the callback built here then
		// discards whatever the handler passes to it.
		final String callbackId = message.optString("callbackId", null);
		WVJBResponseCallback callback = new WVJBResponseCallback() {
			@Override
			public void callback(Object data) {
				if (callbackId != null) {
					respond(callbackId, data);
				}
			}
		};
		Object data = message.opt("data");
		// Missing data reaches handlers as JSONObject.NULL rather than Java null, so the argument
		// a handler gets is never null.
		handler.request(data == null ? JSONObject.NULL : data, callback);
	}

	/** 把应答交给页面的回调 */
	private void respond(String callbackId, Object data) {
		JSONObject response = new JSONObject();
		try {
			response.put("responseId", callbackId);
			response.put("responseData", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// JSONObject.quote turns the response JSON into a JavaScript string literal, which
		// _handleMessageFromJava parses back with JSON.parse before looking up responseId.
		final String js = "javascript:WebViewJavascriptBridge._handleMessageFromJava("
				+ JSONObject.quote(response.toString()) + ");";
		// Handlers may answer from any thread, and WebView must be driven from the UI thread, so
		// the call is posted to the main looper.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	/** 页面端 WVJBInterface.notice(json) 的入口（在 JS 线程调用，转到主线程处理） */
	class JavascriptBridge {
		@JavascriptInterface
		public void notice(final String json) {
			// notice is invoked on a WebView background thread, so the message is moved to the
			// main thread before dispatch reads the handler map or runs a handler.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(json);
				}
			});
		}
	}
}
