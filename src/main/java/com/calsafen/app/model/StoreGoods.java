/*
 * Describes one goods entry as a mutable bean that Gson fills through the annotated keys, or that
 * code builds with the four-argument constructor. That constructor sets only goodsId, goodsName,
 * goodsImage and price. It leaves goodsPrice at 0.0, goodsType, saleNum and salesVolume at 0, and
 * marketPrice and the remaining strings null. There is no no-argument constructor, so Gson
 * allocates parsed instances without running any constructor.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class StoreGoods {
    @SerializedName("defaultProductId")
    private String defaultProductId;

    @SerializedName("goodsId")
    private String goodsId;

    @SerializedName("goodsImage")
    private String goodsImage;

    @SerializedName("goodsName")
    private String goodsName;

    /**
     * A primitive double that reads 0.0 when absent, held apart from the textual price field.
     * Setting one never changes the other.
     */
    @SerializedName("goodsPrice")
    private double goodsPrice;

    @SerializedName("goodsType")
    private int goodsType;

    /**
     * A boxed Double, so an absent or null marketPrice stays null instead of 0.0. Unboxing it into
     * a double without a null check throws NullPointerException.
     */
    @SerializedName("marketPrice")
    private Double marketPrice;

    @SerializedName("price")
    private String price;

    /**
     * saleNum and salesVolume are separate ints, and each reads 0 when its own key is absent.
     */
    @SerializedName("saleNum")
    private int saleNum;

    @SerializedName("salesVolume")
    private int salesVolume;

    @SerializedName("storeName")
    private String storeName;

    // getters / setters
    public String getDefaultProductId() { return defaultProductId; }
    public void setDefaultProductId(String defaultProductId) { this.defaultProductId = defaultProductId; }

    public String getGoodsId() { return goodsId; }
    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }

    public String getGoodsImage() { return goodsImage; }
    public void setGoodsImage(String goodsImage) { this.goodsImage = goodsImage; }

    public String getGoodsName() { return goodsName; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }

    public double getGoodsPrice() { return goodsPrice; }
    public void setGoodsPrice(double goodsPrice) { this.goodsPrice = goodsPrice; }

    public int getGoodsType() { return goodsType; }
    public void setGoodsType(int goodsType) { this.goodsType = goodsType; }

    public Double getMarketPrice() { return marketPrice; }
    public void setMarketPrice(Double marketPrice) { this.marketPrice = marketPrice; }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }

    public int getSaleNum() { return saleNum; }
    public void setSaleNum(int saleNum) { this.saleNum = saleNum; }

    public int getSalesVolume() { return salesVolume; }
    public void setSalesVolume(int salesVolume) { this.salesVolume = salesVolume; }

    public String getStoreName() { return storeName; }
    public void setStoreName(String storeName) { this.storeName = storeName; }

    public StoreGoods(String goodsId, String goodsName, String goodsImage, String price) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsImage = goodsImage;
        this.price = price;
    }
}
