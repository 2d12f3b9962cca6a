/*
 * Request body for the order lookup by openId, holding package, version, device and user
 * identifiers as strings. There are no getters; the values are read through field serialisation,
 * and Gson by default leaves out any field never set.
 */
package com.obsavel.videoeditor.bean;

/**
 * 按微信openId查询订单的请求参数
 */
public class WXCheckoutParam {
    private String actionId;
    private String pkgName;
    private String versionCode;
    private String versionName;
    private String imei;
    private String uuId;
    private String openId;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
