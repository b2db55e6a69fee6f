/*
 * Gson fills the fields from the reply's state, msg and data keys by their serialized names.
 */
package com.calsafen.app.ui.order;

import com.google.gson.annotations.SerializedName;

/**
 * 订单确认接口响应，the_result 与预览数据同形
 */
public class ConfirmOrderResponse {
    @SerializedName("state")
    public int the_code;
    @SerializedName("msg")
    public String the_msg;
    @SerializedName("data")
    public OrderPreviewData the_result;
}
