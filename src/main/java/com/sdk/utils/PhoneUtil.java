package com.sdk.utils;

import android.content.Context;

/** Values kept on the phone, in the "xo_phone" preferences. */
public class PhoneUtil {
	private static final String PREFS = "xo_phone";

	public static String getStringValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
