/*
 * Gson maps the precheck reply's JSON state, msg and data onto the_code, the_msg and an untyped
 * the_result.
 */
package com.calsafen.app.ui.order;

import com.google.gson.annotations.SerializedName;

/**
 * 订单预检接口响应
 */
public class PrecheckResponse {
    @SerializedName("state")
    public int the_code;
    @SerializedName("msg")
    public String the_msg;
    @SerializedName("data")
    public Object the_result;
}
