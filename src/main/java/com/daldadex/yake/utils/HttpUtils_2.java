package com.daldadex.yake.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 网络请求工具，全局共用一个客户端
 */
public class HttpUtils_2 {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, ApiParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void get(Context context, String url, ApiParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}
}
