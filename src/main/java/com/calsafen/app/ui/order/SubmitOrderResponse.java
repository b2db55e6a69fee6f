/*
 * Gson maps the submit-order reply's state, msg and data onto these fields. The data part carries
 * the payment serial paySn and a list of per-order amounts held as BigDecimal, so money values
 * keep exact decimal digits.
 */
package com.calsafen.app.ui.order;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * 提交订单接口响应
 */
public class SubmitOrderResponse {
    @SerializedName("state")
    public int the_code;
    @SerializedName("msg")
    public String the_msg;
    @SerializedName("data")
    public SubmitResult the_result;

    public static class SubmitResult {
        public String paySn;
        public List<OrderAmount> data;
    }

    public static class OrderAmount {
        public BigDecimal payAmount;
        public BigDecimal totalAmount;
        public BigDecimal expressAmount;
    }
}
