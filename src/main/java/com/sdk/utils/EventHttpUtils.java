/*
 * Reports app activation, user creation, role creation and user login to a remote server as
 * fire-and-forget GET requests. Each public method first fills the shared static appId, gameId and
 * gameVersion from the context if they are still unset. It then gathers the device identifiers it
 * needs and builds the query string by plain concatenation. Responses are only read and logged,
 * and failures are only logged. init also keeps a persisted "event_init" flag, so the activation
 * report stops once a response has arrived.
 */
package com.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.gamehall.oaid.YsOaidPlug;
import com.sdk.okhttp.OkHttp3Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EventHttpUtils {
	/**
	 * Cached across all calls; null means not loaded yet.
	 */
	private static String appId;
	private static String gameId;
	/**
	 * Zero means not loaded yet, so a version that parses to 0 is reloaded on every call.
	 */
	private static int gameVersion;
	/**
	 * Sends the activation report only while the stored "event_init" value is "0", which is also
	 * the default when the key is unset.
	 */
	public static void init(final Context context) {
		String initString = PhoneUtil.getStringValue(context,
				"event_init", "0");
		if (initString.equals("0")) {
			if (appId == null)
				appId = YPubUtils.getAppID(context);
			if (gameId == null)
				gameId = YPubUtils.getGameID(context);
			if (gameVersion == 0)
				gameVersion = YPubUtils.parseInt(YPubUtils
						.getVersionCode(context));
            String imei = PubUtils.getImei(context);
            String androidId = PubUtils.getAndroidId(context);
            String OAID= YsOaidPlug.getInstance().getOaid();
			// Query values are concatenated without URL encoding; os is fixed to 0, and mac and
			// idfa are sent empty.
			OkHttp3Utils
					.doGet("https://sdk.example:8443/PayServer/media/activate.do?gameid="
							+ gameId
							+ "&channelid="
							+ appId
							+ "&os=0&mac=&idfa=&imei="
							+ imei
							+ "&androidid="
							+ androidId
							+ "&oaid="
							+ OAID, new Callback() {
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							String jsonString = response.body()
									.string();
							XLog.v("json:" + jsonString);
							// The flag is set only here, after any response whose status is not
							// checked. A failed call leaves it at "0", so the next init sends the
							// report again. Two init calls made before a response arrives both
							// send it.
							PhoneUtil.setString(context,
									"event_init", "1");
						}

						@Override
						public void onFailure(Call call,
								IOException e) {
							Log.v("hc", "onFailureessssss:"
									+ e);
						}
					});
		}
	}

	/**
	 * Has no persisted guard, so every call sends a request for the given user id.
	 */
	public static void createUser(final Context context,String userId) {
			if (appId == null)
				appId = YPubUtils.getAppID(context);
			if (gameId == null)
				gameId = YPubUtils.getGameID(context);
			if (gameVersion == 0)
				gameVersion = YPubUtils.parseInt(YPubUtils
						.getVersionCode(context));
            String imei = PubUtils.getImei(context);
            String androidId = PubUtils.getAndroidId(context);
            String OAID= YsOaidPlug.getInstance().getOaid();
            OkHttp3Utils
					.doGet("https://sdk.example:8443/PayServer/media/createUser.do?gameid="
							+ gameId
							+ "&channelid="
							+ appId
							+"&userid="
							+ userId
							+ "&os=0&mac=&idfa=&imei="
							+ imei
							+ "&androidid="
							+ androidId
							+ "&oaid="
							+ OAID, new Callback() {
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							String jsonString = response.body()
									.string();
							XLog.v("json:" + jsonString);
						}

						@Override
						public void onFailure(Call call,
											  IOException e) {
							Log.v("hc", "onFailureessssss:"
									+ e);
						}
					});
	}
	public static void createRole(final Context context,String roleId) {
		if (appId == null)
			appId = YPubUtils.getAppID(context);
		if (gameId == null)
			gameId = YPubUtils.getGameID(context);
		if (gameVersion == 0)
			gameVersion = YPubUtils.parseInt(YPubUtils
					.getVersionCode(context));
        String imei = PubUtils.getImei(context);
        String androidId = PubUtils.getAndroidId(context);
        String OAID= YsOaidPlug.getInstance().getOaid();
        // The user id comes from XoSdk.get_accountid() rather than from a parameter, and is sent
        // as it is.
        String userId=XoSdk.get_accountid();
		OkHttp3Utils
				.doGet("https://sdk.example:8443/PayServer/media/createRole.do?gameid="
						+ gameId
						+ "&channelid="
						+ appId
						+ "&userid="
						+userId
						+ "&roleid="
						+ roleId
						+ "&os=0&mac=&idfa=&imei="
						+ imei
						+ "&androidid="
						+ androidId
						+ "&oaid="
						+ OAID, new Callback() {
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String jsonString = response.body()
								.string();
						XLog.v("json:" + jsonString);
					}

					@Override
					public void onFailure(Call call,
										  IOException e) {
						Log.v("hc", "onFailureessssss:"
								+ e);
					}
				});
	}
	/**
	 * Sends only game, channel and user id, so it loads neither gameVersion nor device
	 * identifiers.
	 */
	public static void userLogin(final Context context) {
			if (appId == null)
				appId = YPubUtils.getAppID(context);
			if (gameId == null)
				gameId = YPubUtils.getGameID(context);
            String userId=XoSdk.get_accountid();
            OkHttp3Utils
					.doGet("https://sdk.example:8443/PayServer/media/userLogin.do?gameid="
							+ gameId
							+ "&channelid="
							+ appId
							+ "&userid="
							+ userId, new Callback() {
						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							String jsonString = response.body()
									.string();
							XLog.v("json:" + jsonString);
						}

						@Override
						public void onFailure(Call call,
											  IOException e) {
							Log.v("hc", "onFailureessssss:"
									+ e);
						}
					});
	}
}
