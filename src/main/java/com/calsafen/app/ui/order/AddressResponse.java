package com.calsafen.app.ui.order;

import com.calsafen.app.model.Address;

import java.util.List;

/**
 * 地址列表接口响应（订单确认页读取）
 */
public class AddressResponse {
    public int the_code;
    public String the_msg;
    public AddressResult the_result;

    public static class AddressResult {
        public List<Address> data;
    }
}
