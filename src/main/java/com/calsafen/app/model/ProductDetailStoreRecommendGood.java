/*
 * Gson-mapped entry for a recommended goods item, with a nested FrontConfigPic object. Fields are
 * filled from JSON keys and read back through getters. getMarketPrice is the only method that
 * computes anything: it substitutes an estimate from goodsPrice when no positive market price was
 * stored.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class ProductDetailStoreRecommendGood {
    @SerializedName("goodsId")
    private String goodsId;

    @SerializedName("goodsName")
    private String goodsName;

    @SerializedName("goodsImage")
    private String goodsImage;

    @SerializedName("goodsPrice")
    private double goodsPrice;

    /**
     * Product and store ids are Strings here, while ProductDetail.Product.productId is a long and
     * ProductDetail.StoreInfo.storeId is an int, so matching across models needs conversion.
     */
    @SerializedName("defaultProductId")
    private String defaultProductId;

    @SerializedName("storeId")
    private String storeId;

    @SerializedName("storeName")
    private String storeName;

    @SerializedName("goodsType")
    private int goodsType;

    private double marketPrice;

    @SerializedName("frontConfigPic")
    private FrontConfigPic frontConfigPic;

    // Getters and Setters
    public String getDefaultProductId() {
        return this.defaultProductId;
    }

    public FrontConfigPic getFrontConfigPic() {
        return this.frontConfigPic;
    }

    public String getGoodsId() {
        return this.goodsId;
    }

    public String getGoodsImage() {
        return this.goodsImage;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public double getGoodsPrice() {
        return this.goodsPrice;
    }

    public int getGoodsType() {
        return this.goodsType;
    }

    public double getMarketPrice() {
        // A stored value above 0 is returned as is. A value of 0, a negative value or an unset
        // field falls back to goodsPrice * 1.2, so goodsPrice 10 with no market price gives 12.0.
        // The result can therefore differ from what setMarketPrice stored, and goodsPrice 0 still
        // yields 0.
        return marketPrice > 0 ? marketPrice : goodsPrice * 1.2;
    }

    public String getStoreId() {
        return this.storeId;
    }

    public String getStoreName() {
        return this.storeName;
    }

    public void setDefaultProductId(String defaultProductId) {
        this.defaultProductId = defaultProductId;
    }

    public void setFrontConfigPic(FrontConfigPic frontConfigPic) {
        this.frontConfigPic = frontConfigPic;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * A typed nested object here, whereas ProductDetail keeps its frontConfigPic as an untyped
     * Object; generalType is an int and createTime stays a raw String.
     */
    public static class FrontConfigPic {
        @SerializedName("createTime")
        private String createTime;

        @SerializedName("description")
        private String description;

        @SerializedName("generalType")
        private int generalType;

        @SerializedName("goodsId")
        private String goodsId;

        @SerializedName("typeName")
        private String typeName;

        // Getters and Setters
        public String getCreateTime() {
            return this.createTime;
        }

        public String getDescription() {
            return this.description;
        }

        public int getGeneralType() {
            return this.generalType;
        }

        public String getGoodsId() {
            return this.goodsId;
        }

        public String getTypeName() {
            return this.typeName;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setGeneralType(int generalType) {
            this.generalType = generalType;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }
}
