package com.sdk.utils;

import android.content.Context;

import com.sdk.okhttp.OkHttp3Utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Signs the parameters and posts them as a form to the SDK server. */
public class HttpClientHelper {
	public static final String URL = "https://sdk.example:8443/PayServer/sdk.do";

	public static void post(Context context, Map<String, String> params, final IHttpClientPost callback) {
		String sign = SignUtil.getMD5Str(
				SignUtil.createLinkString(SignUtil.paraFilter(params), true, false) + SignUtil.SIGN);
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				form.add(e.getKey(), e.getValue());
			}
		}
		form.add(SignUtil.SIGNATURE, sign);
		Request request = new Request.Builder().url(URL).post(form.build()).build();
		OkHttp3Utils.client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				if (response.isSuccessful()) {
					callback.onSuccess(body);
				} else {
					callback.onFailure(response.code(), body);
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(-1, String.valueOf(e));
			}
		});
	}
}
