package app.account;

/**
 * token数据来源; stored in the token bundle as a Serializable.
 */
public enum TokenSource {
    NONE,
    WEB_VIEW, // 内置网页登录
    TCL_APPLICATION_WEB,
    TCL_APPLICATION_NATIVE // 账号服务应用
}
