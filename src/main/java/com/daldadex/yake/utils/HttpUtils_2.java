/*
 * Sends each request on a newly created async client, so no client is shared between calls;
 * results arrive only through the handler the caller passes in.
 */
package com.daldadex.yake.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 网络请求工具，每个请求用一个新客户端，各有自己的请求上下文
 */
public class HttpUtils_2 {

	public static void post(String url, ApiParams params, AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().post(url, params, handler);
	}

	public static void get(Context context, String url, ApiParams params, AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().get(context, url, params, handler);
	}
}
