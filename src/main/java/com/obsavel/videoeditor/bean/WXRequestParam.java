/*
 * Request body for creating an order or fetching payment info, with the same package, version,
 * device and user fields as the openId lookup plus an int productId in place of openId. productId
 * serialises as 0 when unset, while unset strings are omitted under Gson's default settings.
 */
package com.obsavel.videoeditor.bean;

/**
 * 微信支付下单/支付信息请求参数
 */
public class WXRequestParam {
    private String actionId;
    private String pkgName;
    private String versionCode;
    private String versionName;
    private String imei;
    private String uuId;
    private int productId;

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

    public void setUUId(String uuId) {
        this.uuId = uuId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
