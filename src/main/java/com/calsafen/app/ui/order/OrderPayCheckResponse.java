/*
 * Plain holder for a payment-status reply: a code, a message and a result string.
 */
package com.calsafen.app.ui.order;

/**
 * 订单支付状态查询响应，the_result 为订单状态
 */
public class OrderPayCheckResponse {
    public String the_code;
    public String the_msg;
    public String the_result;
}
