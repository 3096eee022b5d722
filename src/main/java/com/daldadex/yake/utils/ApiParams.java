/*
 * Adds chainable put methods to the HTTP library's request parameters; withFile logs a missing
 * file and keeps the chain going without that part.
 */
package com.daldadex.yake.utils;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 接口请求参数，可链式添加
 */
public class ApiParams extends RequestParams {

	public ApiParams with(String key, String value) {
		put(key, value);
		return this;
	}

	public ApiParams withFile(String key, File file) {
		try {
			put(key, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return this;
	}
}
