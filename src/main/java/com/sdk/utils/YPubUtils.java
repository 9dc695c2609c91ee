package com.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class YPubUtils {
	/** The channel id, HG_CHANNEL_ID of assets/xo.config. */
	public static String getAppID(Context context) {
		return getConfig(context, "HG_CHANNEL_ID");
	}

	public static String getGameID(Context context) {
		return getConfig(context, "GameID");
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The value of a "KEY:value" line of assets/xo.config (GBK), or "" when there is none. */
	static String getConfig(Context context, String key) {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open("xo.config"), "gbk"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key + ":")) {
					return line.substring(key.length() + 1).trim();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
