/*
 * Read-only answer carrying the payment switch as an int and the product price as a string.
 */
package com.obsavel.videoeditor.gsonentity;

/**
 * 微信支付开关与价格的应答
 */
public class WxOpenResult {
    private int wxpay_status;
    private String product_price;

    public int getWxpay_status() {
        return wxpay_status;
    }

    public String getProduct_price() {
        return product_price;
    }
}
