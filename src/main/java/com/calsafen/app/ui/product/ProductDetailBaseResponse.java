/*
 * A fresh instance has state 0, so isSuccess is false until state holds 200. msg and data start
 * out null.
 */
package com.calsafen.app.ui.product;

import com.calsafen.app.model.ProductDetail;

/**
 * 商品详情接口响应：state 为 200 表示成功，msg 为失败原因
 */
public class ProductDetailBaseResponse {
    private int state;
    private String msg;
    private ProductDetail data;

    public boolean isSuccess() {
        return state == 200;
    }

    public String getMessage() {
        return msg;
    }

    public ProductDetail getData() {
        return data;
    }
}
