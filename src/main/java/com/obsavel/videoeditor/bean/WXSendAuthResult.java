/*
 * Read-only answer of the token endpoint: access token, refresh token and openid, with getters
 * only, so deserialisation fills them.
 */
package com.obsavel.videoeditor.bean;

/**
 * 微信授权 access_token 接口的应答
 */
public class WXSendAuthResult {
    private String access_token;
    private String refresh_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }
}
