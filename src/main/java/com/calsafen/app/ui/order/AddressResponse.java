/*
 * Gson fills these public fields by their serialized names: state, msg, and data, whose list array
 * becomes the Address list.
 */
package com.calsafen.app.ui.order;

import com.google.gson.annotations.SerializedName;

import com.calsafen.app.model.Address;

import java.util.List;

/**
 * 地址列表接口响应（订单确认页读取）
 */
public class AddressResponse {
    @SerializedName("state")
    public int the_code;
    @SerializedName("msg")
    public String the_msg;
    @SerializedName("data")
    public AddressResult the_result;

    public static class AddressResult {
        @SerializedName("list")
        public List<Address> data;
    }
}
