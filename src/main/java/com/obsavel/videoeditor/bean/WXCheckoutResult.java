/*
 * Carries only retCode, which has no setter and so is filled by deserialisation.
 */
package com.obsavel.videoeditor.bean;

/**
 * 按openId查询订单的应答, retCode 1 为有已支付订单
 */
public class WXCheckoutResult {
    private int retCode;

    public int getRetCode() {
        return retCode;
    }
}
