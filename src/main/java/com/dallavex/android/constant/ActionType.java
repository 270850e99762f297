package com.dallavex.android.constant;

/**
 * ActionType
 * Broadcast Action
 */
public final class ActionType {

    // 更新动态数据
    public static final String REFRESH_STATUS = "com.dallavex.android.REFRESH_STATUS";

    // 新增动态数据
    public static final String UPDATE_STATUS = "com.dallavex.android.UPDATE_STATUS";

    // 删除动态数据
    public static final String DELETE_STATUS = "com.dallavex.android.DELETE_STATUS";

    // 更新全局信息
    public static final String UPDATE_GLOBAL = "com.dallavex.android.UPDATE_GLOBAL";

    // 刷新提醒信息
    public static final String REFRESH_NOTIFY = "com.dallavex.android.REFRESH_NOTIFY";
}
