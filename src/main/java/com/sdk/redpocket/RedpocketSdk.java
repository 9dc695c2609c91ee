package com.sdk.redpocket;

import android.app.Application;

import com.sdk.ysdk.YsdkConfig;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/** Tells the game's scripts how the WeChat login ended. */
public class RedpocketSdk {
	public static final int LOGIN_CALLBACK = 1;

	public static void join_Succ(String openId, Application app) {
		YsdkConfig.setOpenid(openId);
		send("success", "openId", openId);
	}

	public static void join_Fail(String msg) {
		send("fail", "msg", msg);
	}

	private static void send(String result, String key, String value) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("msgType", "wxLogin");
			ret.put("loginResult", result);
			ret.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppActivity.setTsCallback(LOGIN_CALLBACK, ret.toString());
	}
}
