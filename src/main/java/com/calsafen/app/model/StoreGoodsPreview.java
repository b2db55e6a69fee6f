/*
 * Bean for a goods preview with id, name, image, price and sales volume, each a plain getter and
 * setter pair with no validation.
 */
package com.calsafen.app.model;

/**
 * 店铺列表中的预览商品
 */
public class StoreGoodsPreview {
    private String goodsId;
    private String goodsName;
    private String goodsImage;
    /**
     * price is kept as a String, unlike RecommendGood's Double, so it is shown as given and must
     * be parsed before any arithmetic.
     */
    private String price;
    /**
     * Boxed, so null when absent.
     */
    private Integer salesVolume;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Integer getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(Integer salesVolume) {
        this.salesVolume = salesVolume;
    }
}
