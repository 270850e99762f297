package com.dallavex.android.constant;

/**
 * AppConstant
 *
 * App参数
 */
public final class AppConstant {

    // 默认字符集
    public static final String DEFAULT_CHARSET = "utf-8";

    // 外部存储目录
    public static final String EXT_STORAGE_DIR = "dallavex/";

    // App Web访问地址
    public static final String APP_WEB_URL = "http://yc.example";

    // 启动页延时间
    public static final int SPLASH_DELAY_TIME = 3000;

    // 七牛图片访问地址，与图片相对路径拼接后可访问
    public static final String IMAGE_WEB_URL = "http://images.example";

    // 街道Web访问地址
    public static final String JIEDAO_WEB_URL = "http://yc.example/m/jiedao";

    // 廉政Web访问地址
    public static final String LIANZHENG_WEB_URL = "http://yc.example/m/lianzheng";

    // 支部Web访问地址
    public static final String ZHIBU_WEB_URL = "http://yc.example/m/zhibu";

    // 作品Web访问地址
    public static final String WORKS_WEB_URL = "http://yc.example/m/works";

    // 最大照片数目
    public static final int MAX_PHOTO_COUNT = 8;
}
