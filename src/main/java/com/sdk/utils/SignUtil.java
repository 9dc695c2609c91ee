/*
 * Helpers for building request parameters and hashing them. paraFilter drops empty values and the
 * sign key. createLinkString joins the remaining pairs as key=value with "&", optionally sorted
 * and URL-encoded. getMD5Str hashes a string to lowercase hex. SIGN holds a key that setAppKey
 * replaces; no method here combines these steps.
 */
package com.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 签名相关的函数
 */
public class SignUtil {
	/** 密钥*/
	public static String SIGN = "YOUR_SIGN_KEY";
	
	public static final String QSTRING_EQUAL = "=";
	public static final String QSTRING_SPLIT = "&";
	public static final String SIGNATURE = "sign";

	/**
	 * 除去数组中的空值和签名参数
	 * @param oldmap 签名参数组
	 * @return 去掉空值与签名参数后的新签名参数组
	 */
	public static Map<String, String> paraFilter(Map<String, String> oldmap) {
		Map<String, String> map = new HashMap<String, String>();
		
		if (oldmap != null && oldmap.size() > 0) {

			Iterator<String> keys =  oldmap.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String val = oldmap.get(key);
				// Drops null, "", the literal "null" and any key equal to "sign" in any case. For
				// example {a=1, b=, Sign=x} becomes {a=1}. A new map is returned and the input is
				// left as it was; null or empty input gives an empty map.
				if (val != null && !val.equals("") && !key.equalsIgnoreCase("sign") && !val.equals("null")) {
					map.put(key, val);
				}
			}
			System.out.println(map);
		}
		return map;
	}
	
	
	
	/**
	 * 把数组所有元素按需排序，并按照“参数=参数值”的模式用“&”字符拼接成字符串
	 * @param params 需要排序并参与字符拼接的参数组
	 * @return 拼接后字符串
	 */
	public static String createLinkString(Map<String, String> params, boolean isSort, boolean isUrlEncoder) {

		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order, which is case-sensitive, so "B" sorts before "a". Unsorted output
		// follows the map's iteration order.
		if (isSort) {
			Collections.sort(keys);
		}
		
		StringBuilder prestr = new StringBuilder();
		String value = null;
		
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			value = params.get(key);
			if (isUrlEncoder) {
				// An encoding failure leaves the value as it was.
				try { value = URLEncoder.encode(value, "utf-8"); } catch (UnsupportedEncodingException e) {}
			}
			// {a=1, b=2} gives "a=1&b=2"; an empty map gives "".
			if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
				prestr.append(key).append(QSTRING_EQUAL).append(value);
			} else {
				prestr.append(key).append(QSTRING_EQUAL).append(value).append(QSTRING_SPLIT);
			}
		}

		return prestr.toString();
	}


	private static String byteArrayToHexString(byte b[]) {
		StringBuffer resultsb = new StringBuffer();

		for (int i = 0; i < b.length; i++)
			resultsb.append(byteToHexString(b[i]));

		return resultsb.toString();
	}

	private static String byteToHexString(byte b) {
		// Byte -1 becomes 255, so d1 = 15 and d2 = 15, giving "ff". Each byte yields two
		// characters, so an MD5 digest becomes 32.
		int n = b;
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
	
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String getMD5Str(String str) {

		String md5valueStr = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("utf-8"));
			md5valueStr = byteArrayToHexString(digest);

		} catch (Exception e) {
            e.printStackTrace();
		}
		return md5valueStr;
	}

	
	/**
	 * 设置应用密钥
	 * @param sign
	 */
	public static void setAppKey(String sign) {
		// Null is ignored and the previous key stays.
		if(sign!=null) {
			SIGN = sign;
		}
	}
}
