/*
 * Converts strings to bytes in the app's default charset and bytes to lowercase hex; both return
 * null for null input.
 */
package com.dallavex.android.util;

import com.dallavex.android.constant.AppConstant;

import java.io.UnsupportedEncodingException;

/**
 * 通用工具类.
 *
 */
public final class Utils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 将字符串按默认字符集(utf-8)转成字节数组.
	 *
	 * @param data
	 *            字符串
	 * @return 字节数组, data为null时返回null
	 */
	public static byte[] stringToBytes(String data) {
		byte[] bytes = null;
		if (data != null) {
			try {
				bytes = data.getBytes(AppConstant.DEFAULT_CHARSET);
			} catch (UnsupportedEncodingException e) {
				// If the configured charset name is not supported, the platform default is used
				// instead.
				bytes = data.getBytes();
			}
		}
		return bytes;
	}

	/**
	 * 将字节数组转成小写十六进制字符串, 每个字节两位.
	 *
	 * @param bytes
	 *            字节数组
	 * @return 十六进制字符串, bytes为null时返回null
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign bits the shift carries in, e.g. byte 0xA5 (-91) gives
			// indexes 10 and 5, so "a5".
			chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

}
