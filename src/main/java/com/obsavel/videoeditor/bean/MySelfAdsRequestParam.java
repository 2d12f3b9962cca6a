/*
 * Request body for the own-ad request. With only setters, the values leave the object solely
 * through reflection-based serialisation such as Gson's toJson, which uses these field names as
 * keys.
 */
package com.obsavel.videoeditor.bean;

/**
 * 自己广告请求参数
 */
public class MySelfAdsRequestParam {
    private String actionId;
    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    /**
     * appVerCode is an int, so it serialises as 0 when never set, while unset strings are left out
     * under Gson's default settings.
     */
    private int appVerCode;
    private String lang;
    private String requestId;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRequesId(String requestId) {
        this.requestId = requestId;
    }
}
