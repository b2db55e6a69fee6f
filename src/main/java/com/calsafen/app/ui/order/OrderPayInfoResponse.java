/*
 * Holds a payment-info reply whose result wraps a list of amount entries, each pairing a pay
 * amount with a delivery-fee amount, both kept as strings.
 */
package com.calsafen.app.ui.order;

import java.util.List;

/**
 * 订单支付信息响应
 */
public class OrderPayInfoResponse {
    public String the_code;
    public String the_msg;
    public OrderPayInfoResult the_result;

    public static class OrderPayInfoResult {
        public List<PayAmount> data;
    }

    public static class PayAmount {
        public String payAmount;
        public String expressAmount;
    }
}
