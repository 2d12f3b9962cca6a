/*
 * Order query request body with order number, transaction id and product id, set through setters
 * only. productId is an int, so it serialises as 0 when never set.
 */
package com.obsavel.videoeditor.bean;

/**
 * 订单查询请求参数
 */
public class WXPayRequestParam {
    private String actionId;
    private String outTradeNo;
    private String transactionId;
    private int productId;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
