package com.sdk.okhttp;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The one OkHttpClient that the SDK's requests share. */
public class OkHttp3Utils {
	public static final OkHttpClient client = new OkHttpClient();

	public static void doGet(String url, Callback callback) {
		client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}
}
