/*
 * Keeps login-related strings and counters in the private "xo_login" preferences. When certain
 * counts are reached, it asks a server whether to prompt the user to bind a phone. getInstance
 * must run first with an Activity: it stores that Activity and opens the preferences, and until
 * then the getters return "" or 0. setIntValue bumps a counter and passes the new count to
 * getRegisterNum, which may post a request limited to one per 6 seconds. A reply with code "100"
 * and status "0" shows a non-cancelable PromptBindPhoneDialog when no account or password is
 * stored.
 */
package com.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.gamehall.oaid.YsOaidPlug;
import com.sdk.Login.PromptBindPhoneDialog;
import com.sdk.ysdk.YsdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUitls {
	public static final String loginType = "loginMac";
	public static final String payType = "paySuccess";
	private static LoginUitls instance;
	private static Activity _activity;
	private static SharedPreferences sf;
	public static final String bindType = "bindType";
	public static final String bindNumber = "bindNumber";
	public static final String bindBuyNumber = "bindBuyNumber";

	public static final String accountName = "accountName";
	public static final String accountPwd = "accountPwd";
	public static final String accountSave = "accountSave";

	/**
	 * The first Activity passed is kept for good; later calls with another Activity return the
	 * same instance and ignore it.
	 */
	public static LoginUitls getInstance(Activity activity) {
		if (instance == null) {
			_activity = activity;
			instance = new LoginUitls();
			sf = activity.getSharedPreferences("xo_login", Context.MODE_PRIVATE);
		}
		return instance;
	}

	/**
	 * Writes synchronously with commit. If getInstance never ran, _activity is null, the exception
	 * is swallowed, and nothing is stored.
	 */
	public static void setStringValue(String key, String value) {
		try {
			if (sf == null || sf.equals("")) {
				sf = _activity.getSharedPreferences("xo_login", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sf.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {

		}

	}

	public static String getStringValue(String key) {
		if (sf == null || sf.equals("")) {
			return "";
		}
		return sf.getString(key, "");
	}

	/**
	 * The value argument is not used. The stored count goes up by one (2 becomes 3), and the new
	 * count drives the prompt check.
	 */
	public static void setIntValue(String key, int value) {
		try {
			if (sf == null || sf.equals("")) {
				sf = _activity.getSharedPreferences("xo_login", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = sf.edit();
			int login = sf.getInt(key, 0);
			editor.putInt(key, login + 1);
			editor.commit();
			getInstance(_activity).getRegisterNum(key, sf.getInt(key, 0));
		} catch (Exception e) {

		}

	}

	public static int getIntValue(String key) {
		if (sf == null || sf.equals("")) {
			return 0;
		}
		return sf.getInt(key, 0);
	}

	/**
	 * Bound to the thread that creates the instance; mRunnable is posted through it.
	 */
	Handler handler=new Handler();
	/**
	 * For loginType, counts 3, 5, 7 and anything above 7 trigger a request, while 4 and 6 do not.
	 * For payType, count 1 and any count from 3 up trigger it, but 2 does not. Other keys do
	 * nothing.
	 */
	private void getRegisterNum(String key, int needLogin) {
		if (key.equals(loginType)) {
			if (needLogin == 3 || needLogin == 5 || needLogin == 7) {
				showRegister(key);
			}else if(needLogin>7){
				showRegister(key);
			}
		} else if (key.equals(payType)) {
			if (needLogin == 1) {
				showRegister(key);
			} else if (needLogin >= 3) {
				showRegister(key);
			}
		}
	}

	private void showRegister(String key) {
		getServerType(key);
	}

	private void getServerType(final String type) {
		String imei = PubUtils.getImei(_activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", imei);
		params.put("mid", "10801");
		params.put("type", type);
		params.put("MAC2", "");
		params.put("OAID", YsOaidPlug.getInstance().getOaid());
		params.put("uaType","account");
		params.put("_androidid", PubUtils.getAndroidId(_activity));
		// at most one request every 6 seconds
		if(System.currentTimeMillis()-lastRequestTime<=6000){
            return;
        }
        // Recorded before posting, so a failed request still blocks retries for 6 seconds.
        lastRequestTime=System.currentTimeMillis();
		HttpClientHelper.post(_activity, params, new IHttpClientPost() {
			@Override
			public void onSuccess(String response) {
				XLog.v("open_regist succ" + response);
				parseOpenJson(response);
			}

			@Override
			public void onFailure(int code, String msg) {
				XLog.v("open_regist fail " + msg);
			}
		});

	}

	/**
	 * Static but relies on _activity, so getInstance must have run first. The server receives
	 * bindType as "type".
	 */
	public static void openBindMac(final String type, final String accountMac, final String bindType) {
		String imei = PubUtils.getImei(_activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", imei);
		params.put("mid", "10802");
		params.put("openid", YsdkConfig.getOpenid());
		params.put("accountid", accountMac);
		params.put("type", bindType);
		XLog.v(params.toString());
		HttpClientHelper.post(_activity, params, new IHttpClientPost() {
			@Override
			public void onSuccess(String response) {
				XLog.v("opendid bind succ" + response);
				parseBindJson(response);
			}

			@Override
			public void onFailure(int code, String msg) {
				XLog.v("opendid fail " + msg);
			}
		});

	}

	/**
	 * Throttle timestamp in milliseconds; in effect global, since only one instance is created.
	 */
	private long lastRequestTime=0;
	private OpenRegist parseOpenJson(String res) {
		OpenRegist openRegist = new OpenRegist();
		try {

			JSONObject jsonObject = new JSONObject(res);
			// Without a non-null "content" field nothing is read and an empty OpenRegist is
			// returned; malformed JSON is logged.
			if (jsonObject.has("content") && !jsonObject.isNull("content")) {
				if (jsonObject.has("code") && !jsonObject.isNull("code")) {
					openRegist.setCode(jsonObject.getString("code"));
				}
				if (jsonObject.has("status") && !jsonObject.isNull("status")) {
					openRegist.setStatus(jsonObject.getString("status"));
				}
				if (jsonObject.has("description")
						&& !jsonObject.isNull("description")) {
					openRegist.setDescription(jsonObject
							.getString("description"));
				}
				// Only the exact strings "100" and "0" trigger the prompt check.
				if ("100".equals(openRegist.getCode())&& "0".equals(openRegist.getStatus())){
					handler.post(mRunnable);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			XLog.v("parse login json error");
		}
		return openRegist;
	}
	Runnable mRunnable=new Runnable() {
		@Override
		public void run() {
			String yueId = PhoneUtil.getStringValue(_activity,
                    "account", "");
			String passWord = PhoneUtil.getStringValue(_activity,
					"pwd", "");
			// Prompts only when both stored values are empty; if either is set, it just logs.
			// runOnUiThread keeps the dialog on the UI thread.
			if(yueId.equals("")&&passWord.equals("")){
				try {
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							PromptBindPhoneDialog regist=new PromptBindPhoneDialog(_activity);
							regist.setCancelable(false);
							regist.show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				XLog.v("is login success");
			}
		}
	};
	private static void parseBindJson(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			XLog.v(jsonObject.toString());
			// A missing or null "isClose" leaves the XoSdk setting unchanged.
			if (jsonObject.has("isClose") && !jsonObject.isNull("isClose")) {
				XoSdk.setOpenXoLog(jsonObject.getString("isClose"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			XLog.v("parse login json error");
		}
	}

	/**
	 * Inner holder for the code, status and description strings of the register reply.
	 */
	class OpenRegist {
		private String code;
		private String description;
		private String status;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

	}

}
