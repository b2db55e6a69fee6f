package app.common;

/** 认证信息数据类 */
public final class AuthInfo {
    /**
     * The token and random value that AuthUtils.getAuthInfo reads from the stored login JSON.
     */
    public String accessToken;  // 访问令牌
    public String random;       // 随机数
}
