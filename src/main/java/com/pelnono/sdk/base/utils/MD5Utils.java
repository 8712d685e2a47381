/*
 * Hashes text with MD5 after encoding it in the given charset, and returns the digest as lowercase
 * hex.
 */
package com.pelnono.sdk.base.utils;

import java.security.MessageDigest;

/** MD5摘要
 *
 */
public class MD5Utils {

	/** 按charset编码后取MD5，返回小写十六进制；出错时返回空字符串 */
	public static String encodeString(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask stops negative bytes from printing as ffffffxx, so each byte gives
				// exactly two digits and the result is 32.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			MLog.e("MD5Utils", "encodeString:" + e.toString());
			return "";
		}
	}
}
