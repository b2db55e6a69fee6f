/*
 * Read-only bean pairing a state code and message with one page of GoodsItem; with getters only,
 * this class never sets its fields.
 */
package com.calsafen.app.model;

/**
 * 商品列表接口响应：state 为 200 时 data.list 为当前页商品
 */
public class GoodsListResponse {
    private int state;
    private String msg;
    private PageData<GoodsItem> data;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public PageData<GoodsItem> getData() {
        return data;
    }
}
