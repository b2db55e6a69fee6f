package com.calsafen.app.ui.order;

/**
 * 订单预检接口响应
 */
public class PrecheckResponse {
    public int the_code;
    public String the_msg;
    public Object the_result;
}
