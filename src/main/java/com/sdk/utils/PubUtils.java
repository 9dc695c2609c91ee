package com.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sdk.okhttp.OkHttp3Utils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PubUtils {
	/** The device id where the app may read it, else "". */
	public static String getImei(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getWxAppID(Context context) {
		return YPubUtils.getConfig(context, "WX_APP_ID");
	}

	public static String getWxSecret(Context context) {
		return YPubUtils.getConfig(context, "WX_SECRET");
	}

	/** Posts the form text params to url; the reply's body, or "" when the request fails. */
	public static String sendPost(String url, String params) {
		RequestBody body = RequestBody.create(params, MediaType.get("application/x-www-form-urlencoded"));
		try (Response response = OkHttp3Utils.client.newCall(new Request.Builder().url(url).post(body).build())
				.execute()) {
			return response.body().string();
		} catch (Exception e) {
			XLog.v("sendPost " + url + " failed: " + e);
			return "";
		}
	}
}
