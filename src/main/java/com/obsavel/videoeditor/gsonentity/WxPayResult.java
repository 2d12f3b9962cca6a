/*
 * Order query answer holding a return code and an order number as private fields.
 */
package com.obsavel.videoeditor.gsonentity;

/**
 * 订单查询的应答
 */
public class WxPayResult {
    private int retCode;
    private String outTradeNo;
}
