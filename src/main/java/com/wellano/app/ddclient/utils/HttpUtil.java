/*
 * Sends all of the app's HTTP calls through two shared clients, one asynchronous and one blocking.
 * Both are subclassed so that getUrl rewrites every request's address just before it is sent. The
 * login token travels as a "token" header. The async path writes it into the shared client's
 * default headers before each call, while the blocking path attaches it to the single request.
 * Requests made directly on getAsyncClient() still get the address rewrite, but they get a fresh
 * token only if setHeader is called first.
 */
package com.wellano.app.ddclient.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求
 * 系统属性 ddclient.server（如 http://127.0.0.1:8080）设置时，所有请求的协议+主机+端口都换成它，路径和参数不变。
 */
public class HttpUtil {

	/** 异步请求，回调在主线程 */
	private static AsyncHttpClient asyncClient = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// Every request the client sends passes through here, so GETs and POSTs are all
			// redirected the same way.
			changeServer(uriRequest);
			return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	};

	/** 同步请求，回调在调用线程，返回前已执行 */
	private static SyncHttpClient syncClient = new SyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			changeServer(uriRequest);
			return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	};

	public static void asyncGet(String url, RequestParams params, JsonHttpResponseHandler handler) {
		// Refreshed on every call, so a login or logout takes effect on the next request without
		// rebuilding the client.
		setHeader(asyncClient);
		asyncClient.get(url, params, handler);
	}

	public static void asyncPost(String url, RequestParams params, JsonHttpResponseHandler handler) {
		setHeader(asyncClient);
		asyncClient.post(url, params, handler);
	}

	/**
	 * 同步GET，在工作线程调用
	 */
	public static void syncGet(String url, RequestParams params, JsonHttpResponseHandler handler) {
		// token随请求发送，不改动共用的client（可能多个线程同时使用）
		syncClient.get(null, url, getHeaders(), params, handler);
	}

	public static AsyncHttpClient getAsyncClient() {
		return asyncClient;
	}

	/**
	 * 设置token请求头
	 * @param client
	 */
	public static void setHeader(AsyncHttpClient client) {
		String token = CommonUtil.getUserToken();
		if (token != null && !"".equals(token)) {
			client.addHeader("token", token);
		} else {
			// Removing the header when there is no token keeps a logged-out session from sending
			// the previous user's value.
			client.removeHeader("token");
		}
	}

	private static Header[] getHeaders() {
		String token = CommonUtil.getUserToken();
		if (token != null && !"".equals(token)) {
			return new Header[] { new BasicHeader("token", token) };
		}
		// Returns null, not an empty array, when there is no token.
		return null;
	}

	/**
	 * 按 ddclient.server 替换请求地址
	 */
	private static void changeServer(HttpUriRequest uriRequest) {
		// Only requests of this type expose setURI; any other request keeps its original address.
		if (uriRequest instanceof HttpRequestBase) {
			((HttpRequestBase) uriRequest).setURI(URI.create(getUrl(uriRequest.getURI().toString())));
		}
	}

	/**
	 * ddclient.server 设置时，用它替换地址的协议+主机+端口，路径和参数不变；未设置时原样返回
	 */
	public static String getUrl(String url) {
		String server = System.getProperty("ddclient.server");
		if (server == null || "".equals(server)) {
			return url;
		}
		// The trailing slash is dropped so that joining it with a path that starts with "/"
		// doesn't give a double slash.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int start = url.indexOf("://");
		// The path starts at the first "/" after the scheme separator, and everything before it
		// (scheme, host and port) is replaced. If the URL has no "://", or no slash after it, the
		// result is the server value with nothing appended.
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
