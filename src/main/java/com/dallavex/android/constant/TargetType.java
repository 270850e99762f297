package com.dallavex.android.constant;

/**
 * TargetType
 * 目标类型
 */
public final class TargetType {

    // 动态
    public static final String STATUS = "Status";
}
