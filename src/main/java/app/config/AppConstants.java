package app.config;

/**
 * 应用配置常量类
 * 用于存储项目的各项配置信息
 */
public final class AppConstants {

    /** 主域名 */
    public static final String domain = "main-host.example";

    /** 是否调试模式 */
    public static final boolean debug = false;

    /** 包名 */
    public static final String packageName = "com.fxwff.yxh17";

    /** 版本风味标识 */
    public static final String flavor = "shadow";

    /** 渠道标识 */
    public static final String channel = "yxh17";

    /** 版本名称 */
    public static final String versionName = "6.2.4190";

    /** 版本号 */
    public static final int versionCode = 4190;

    /** 渠道名称 */
    public static final String channelName = "yxh17";

    /** 品牌名称 */
    public static final String brand = "samplebrand";

    /** 旧版主域名 */
    public static final String legacyDomain = "legacy-host.example";

    /** 扩展包名 */
    public static final String extPackageName = "com.fxwff.yxh17.ext";

    /** 测试包名 */
    public static final String testPackageName = "com.example.foza.test3";

    /** 项目代码 */
    public static final String projectCode = "xdkds";

    /** 功能开关标志 */
    public static final boolean enableFlag = true;

    /** 应用ID */
    public static final String applicationId = "com.fxwff.yxh17";

    /** 签名哈希值 */
    public static final String signatureHash = "0C7EF1C64A8197E04A8FEC3586069256";
}
