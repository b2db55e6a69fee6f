package com.calsafen.app.ui.order;

/**
 * 订单确认接口响应，the_result 与预览数据同形
 */
public class ConfirmOrderResponse {
    public int the_code;
    public String the_msg;
    public OrderPreviewData the_result;
}
