/*
 * Describes one banner entry as a mutable Gson-mapped bean: image and link data, pixel size,
 * identifiers and an action type. @SerializedName fixes the JSON key for most fields. goodsId,
 * image and productId have no annotation, so under Gson's default naming their keys are the field
 * names. No method validates or combines fields.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.annotations.SerializedName;

public class BannerItem {

    /**
     * Kept as a raw string; this class does not map it to any behaviour.
     */
    @SerializedName("actionType")
    private String actionType;
    /**
     * Typed Object, so Gson fills it with whatever shape the JSON holds: a map for an object, a
     * list for an array, a Double for any number. Callers must check the type before casting.
     */
    @SerializedName("extra")
    private Object extra;
    // 商品id
    private String goodsId;
    // 图片高度
    @SerializedName("height")
    private int height;
    @SerializedName("id")
    private String id;
    // 图片地址
    private String image;
    @SerializedName(value = "keyword")
    private String keyword;
    // URL连接
    @SerializedName("link")
    private String link;
    private String productId;
    @SerializedName("timeType")
    private String timeType;
    @SerializedName("url")
    private String url;
    // 图片宽度
    @SerializedName(value = "width")
    private int width;

    public String getActionType() {
        return actionType;
    }

    public Object getExtra() {
        return extra;
    }

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * Reads 0 when the key is absent, because an int cannot be null; a missing size cannot be told
     * apart from a zero one.
     */
    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLink() {
        return link;
    }

    public String getProductId() {
        return productId;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
