package com.sdk.utils;

public class XoSdk {
	/** The account that the login saved. */
	public static String get_accountid() {
		return LoginUitls.getStringValue(LoginUitls.accountName);
	}

	/** "1" closes the SDK's log; anything else opens it. */
	public static void setOpenXoLog(String isClose) {
		XLog.open = !"1".equals(isClose);
	}
}
