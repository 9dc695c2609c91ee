package com.sdk.utils;

import android.util.Log;

/** The SDK's log; XoSdk.setOpenXoLog("1") stops it. */
public class XLog {
	static volatile boolean open = true;

	public static void v(String msg) {
		if (open) {
			Log.v("XLog", msg);
		}
	}
}
