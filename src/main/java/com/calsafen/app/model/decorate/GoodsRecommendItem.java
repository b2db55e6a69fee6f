/*
 * Models a goods recommendation block as a Gson-mapped bean. It holds layout settings such as
 * paddings, icon style, show type and sales display, its own single-goods fields, and a nested
 * list of GoodsItem entries. The outer class and the static GoodsItem share several of the same
 * keys, so one goods JSON shape maps onto either. Every field has an explicit @SerializedName key.
 * No method derives or checks anything, and unset values stay at Java defaults.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsRecommendItem {


    @SerializedName("actualSales")
    private int actualSales;
    /**
     * A long here, while BannerItem and NavigationItem.Action hold goods ids as Strings; these
     * classes never convert between the two forms.
     */
    @SerializedName("goodsId")
    private long goodsId;
    @SerializedName("goodsName")
    private String goodsName;
    /**
     * Both paddings are ints. A fractional JSON number makes Gson's parse fail rather than round
     * the value.
     */
    @SerializedName("goodsPadding")
    private int goodsPadding;
    /**
     * A primitive double, so an absent price reads 0.0, the same as a real price of zero; compare
     * the boxed marketPrice in GoodsItem.
     */
    @SerializedName("goodsPrice")
    private double goodsPrice;
    
    @SerializedName("goodsType")
    private int goodsType;
    @SerializedName("iconStyle")
    private String iconStyle;

    /**
     * Null, not an empty list, when the JSON has no list key, so callers iterating it need a null
     * check first.
     */
    @SerializedName("list")
    private List<GoodsItem> list;
    // 主图url
    @SerializedName("mainImage")
    private String mainImage;
    @SerializedName("productId")
    private long productId;
    // 上架时间
    @SerializedName("shelfTime")
    private String shelfTime;
    /**
     * Kept as a string, apart from the int actualSales; no conversion between the two happens
     * here.
     */
    @SerializedName("showSales")
    private String showSales;
    @SerializedName("showType")
    private String showType;
    @SerializedName("wrapperPadding")
    private int wrapperPadding;

    public int getActualSales() {
        return actualSales;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsPadding() {
        return goodsPadding;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getIconStyle() {
        return iconStyle;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * object.
     */
    public List<GoodsItem> getList() {
        return list;
    }

    public String getMainImage() {
        return mainImage;
    }

    public long getProductId() {
        return productId;
    }

    public String getShelfTime() {
        return shelfTime;
    }

    public String getShowSales() {
        return showSales;
    }

    public String getShowType() {
        return showType;
    }

    public int getWrapperPadding() {
        return wrapperPadding;
    }

    public void setActualSales(int actualSales) {
        this.actualSales = actualSales;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPadding(int goodsPadding) {
        this.goodsPadding = goodsPadding;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setIconStyle(String iconStyle) {
        this.iconStyle = iconStyle;
    }

    public void setList(List<GoodsItem> list) {
        this.list = list;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setShelfTime(String shelfTime) {
        this.shelfTime = shelfTime;
    }

    public void setShowSales(String showSales) {
        this.showSales = showSales;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setWrapperPadding(int wrapperPadding) {
        this.wrapperPadding = wrapperPadding;
    }

    /**
     * One entry in the outer list. It repeats the outer single-goods keys, adds marketPrice, and
     * has no layout fields.
     */
    public static class GoodsItem {
        @SerializedName("actualSales")
        private int actualSales;
        @SerializedName("goodsId")
        private long goodsId;
        @SerializedName("goodsName")
        private String goodsName;
        @SerializedName("goodsPrice")
        private double goodsPrice;
        @SerializedName("goodsType")
        private int goodsType;
        // 主图url
        @SerializedName("mainImage")
        private String mainImage;
        /**
         * Boxed Double, unlike goodsPrice. An absent or JSON-null market price therefore stays
         * null instead of becoming 0.0, and unboxing it without a null check throws
         * NullPointerException.
         */
        @SerializedName("marketPrice")
        private Double marketPrice;
        @SerializedName("productId")
        private long productId;
        // 上架时间
        @SerializedName("shelfTime")
        private String shelfTime;

        public int getActualSales() {
            return actualSales;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public double getGoodsPrice() {
            return goodsPrice;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public String getMainImage() {
            return mainImage;
        }

        public Double getMarketPrice() {
            return marketPrice;
        }

        public long getProductId() {
            return productId;
        }

        /**
         * Returned as the raw JSON string; no date parsing happens in this class.
         */
        public String getShelfTime() {
            return shelfTime;
        }

        public void setActualSales(int actualSales) {
            this.actualSales = actualSales;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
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

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public void setMarketPrice(Double marketPrice) {
            this.marketPrice = marketPrice;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setShelfTime(String shelfTime) {
            this.shelfTime = shelfTime;
        }
    }
}
