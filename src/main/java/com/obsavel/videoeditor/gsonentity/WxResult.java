/*
 * Read-only order creation answer: the order number plus app id, partner id, prepay id, nonce,
 * timestamp, package value and signature, all strings.
 */
package com.obsavel.videoeditor.gsonentity;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单的应答
 */
public class WxResult {
    private String outTradeNo;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so the JSON key package is mapped onto packageX through
     * SerializedName.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
