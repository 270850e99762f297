package com.dallavex.android.util;

import java.util.Locale;

/**
 * 协议工具类.
 * 
 */
public class Scheme {
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	public static final String FILE = "file";
	public static final String UNKNOWN = "";

	// HTTPS comes before HTTP, which is its prefix.
	private static String[] Schemes = { HTTPS, HTTP, FILE, UNKNOWN };

	/**
	 * 查看Uri对应的Scheme类型.
	 *
	 * @param uri
	 *            Uri
	 * @return Scheme
	 */
	public static String ofUri(String uri) {
		for (String scheme : Schemes) {
			if (uri.toLowerCase(Locale.getDefault()).startsWith(scheme)) {
				return scheme;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Transfer Scheme to Uri.
	 *
	 * @param scheme
	 *            Scheme
	 * @param path
	 *            path to prefix with the scheme
	 * @return Uri
	 */
	public static String wrap(String scheme, String path) {
		return scheme + "://" + path;
	}

	/**
	 * Transfer Uri to Scheme.
	 *
	 * @param scheme
	 *            Scheme
	 * @param uri
	 *            Uri starting with the scheme
	 * @return the Uri without the scheme prefix
	 */
	public static String crop(String scheme, String uri) {
		return uri.substring((scheme + "://").length());
	}
}
