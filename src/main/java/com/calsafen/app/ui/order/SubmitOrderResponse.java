package com.calsafen.app.ui.order;

import java.math.BigDecimal;
import java.util.List;

/**
 * 提交订单接口响应
 */
public class SubmitOrderResponse {
    public int the_code;
    public String the_msg;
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
