package com.sdk.ysdk;

public class YsdkConfig {
	private static volatile String openid;

	/** The openid of the last WeChat login. */
	public static String getOpenid() {
		return openid;
	}

	public static void setOpenid(String openid) {
		YsdkConfig.openid = openid;
	}
}
