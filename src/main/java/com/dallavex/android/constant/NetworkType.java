package com.dallavex.android.constant;

/**
 * NetworkType
 * 网络连接类型
 */
public final class NetworkType {

    // 无网络
    public static final int NONE = 0;

    // Wifi
    public static final int WIFI = 1;

    // 移动
    public static final int MOBILE = 2;
}
