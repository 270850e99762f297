package com.dallavex.android.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具类.
 *
 */
public final class Secret {

	private static final String TAG = "Secret";

	/**
	 * 对字节数组进行hash运算.
	 *
	 * @param data
	 *            字节数组
	 * @param encryptType
	 *            加密类型
	 * @return 字节数组
	 */
	public static byte[] hash(byte[] data, String encryptType) {
		// Stays null when data is null or the platform lacks encryptType, so callers must handle a
		// null result.
		byte[] bytes = null;
		if (data != null) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance(encryptType);
				messageDigest.update(data);
				// digest() also resets the instance; MD5 yields 16 bytes.
				bytes = messageDigest.digest();
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.toString());
			}
		}
		return bytes;
	}

	/**
	 * 对字节数组进行md5运算.
	 *
	 * @param data
	 *            字节数组
	 * @return 字节数组
	 */
	public static byte[] md5(byte[] data) {
		return hash(data, "MD5");
	}

	/**
	 * 对字符串进行md5运算并转成十六进制字符串.
	 *
	 * @param data
	 *            字符串
	 * @return md5的十六进制字符串
	 */
	public static String md5(String data) {
		byte[] bytes = md5(Utils.stringToBytes(data));
		return Utils.bytesToHex(bytes);
	}

}
