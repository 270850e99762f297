package com.dallavex.android.constant;

/**
 * ApiType
 * Api类型
 */
public final class ApiType {

    // 获取验证码
    public static final String GET_VERIFY_CODE = "/api/v1/get_verify_code";

    // 校验验证码
    public static final String CHECK_VERIFY_CODE = "/api/v1/check_verify_code";

    // 登录
    public static final String SIGN_IN = "/api/v1/sign_in";

    // 退出
    public static final String SIGN_OUT = "/api/v1/sign_out";

    // 重置密码
    public static final String RESET_PASSWORD = "/api/v1/reset_password";

    // 获取七牛Token
    public static final String QINIU_TOKEN = "/api/v1/qiniu_token";

    // 获取全局信息
    public static final String GET_GLOBAL = "/api/v1/global";

    // 点赞
    public static final String LIKE = "/api/v1/like";

    // 发布评论
    public static final String PUBLISH_COMMENT = "/api/v1/comments/create";

    // 发布动态
    public static final String PUBLISH_STATUS = "/api/v1/statuses/create";

    // 编辑个人信息
    public static final String UPDATE_USER = "/api/v1/user/update";

    // 编辑动态
    public static final String UPDATE_STATUS = "/api/v1/statuses/%d/update";

    // 删除动态
    public static final String DELETE_STATUS = "/api/v1/statuses/%d/delete";

    // 修改密码
    public static final String UPDATE_PASSWORD = "/api/v1/user/update_password";

    // 获取首页Banner
    public static final String GET_HOME_BANNERS = "/api/v1/home/banners";

    // 获取学习Banner
    public static final String GET_STUDY_BANNERS = "/api/v1/learn/banners";

    // 获取动态类型
    public static final String GET_STATUSES_CATEGORIES = "/api/v1/statuses/categories";

    // 获取公告
    public static final String GET_ANNOUNCEMENTS = "/api/v1/announcements";

    // 获取动态
    public static final String GET_STATUSES = "/api/v1/statuses";

    // 获取评论
    public static final String GET_COMMENTS = "/api/v1/comments";

    // 获取个人动态
    public static final String GET_USER_STATUS_CREATED = "/api/v1/users/%s/statuses/created";

    // 获取个人收藏
    public static final String GET_USER_STATUS_FAVOURITED = "/api/v1/users/%s/statuses/favourited";

    // 获取个人评论
    public static final String GET_USER_STATUS_COMMENTED = "/api/v1/users/%s/statuses/commented";

    // 获取动态详情
    public static final String GET_STATUS_DETAIL = "/api/v1/statuses/%d";

    // 获取用户详情
    public static final String GET_USER_DETAIL = "/api/v1/users/%s";

    // 获取部门详情
    public static final String GET_DEPARTMENT_DETAIL = "/api/v1/departments/%d";

    // 获取部门成员
    public static final String GET_DEPARTMENT_MEMBERS = "/api/v1/departments/%d/members";

    // 获取廉政机构
    public static final String GET_AGENCIES = "/api/v1/lianzheng";

    // 获取党员之星
    public static final String GET_STARS = "/api/v1/stars";

    // 获取热点
    public static final String GET_HOTSPOTS = "/api/v1/hotspot";

    // 获取先锋阵地
    public static final String GET_STATIONS = "/api/v1/pins";

    // 获取魅力作品
    public static final String GET_WORKS = "/api/v1/works";

    // 获取学习课表
    public static final String GET_EPISODES = "/api/v1/episodes";

    // 获取心灵鸡汤
    public static final String GET_STONES = "/api/v1/stone";

    // 获取图书列表
    public static final String GET_BOOKS = "/api/v1/books";

    // 获取图书详情
    public static final String GET_BOOK_DETAIL = "/api/v1/books/%d";

    // 获取个人信息
    public static final String GET_USER_RAW = "/api/v1/user/raw";

    // 获取动态原始数据
    public static final String GET_STATUS_RAW = "/api/v1/statuses/%d/raw";
}
