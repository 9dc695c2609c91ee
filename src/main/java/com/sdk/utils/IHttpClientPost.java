package com.sdk.utils;

public interface IHttpClientPost {
	void onSuccess(String response);

	void onFailure(int code, String msg);
}
