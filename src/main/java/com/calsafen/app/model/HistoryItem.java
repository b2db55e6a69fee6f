/*
 * Holds one history entry as read by Gson. It carries ids for the log record, member, goods,
 * product, store and follow, plus a name, brief, image, price, creation time, share link and
 * follow flag. The ids and the price are primitives, so a key missing from the JSON leaves 0 or
 * 0.0 rather than null, and the flag defaults to false. toString prints every field, which is what
 * makes HistoryGroup.toString show its items in full.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 历史记录项模型
 */
public class HistoryItem {
    @SerializedName("logId")
    private long logId;

    @SerializedName("memberId")
    private long memberId;

    @SerializedName("goodsId")
    private long goodsId;

    @SerializedName("goodsName")
    private String goodsName;

    @SerializedName("goodsBrief")
    private String goodsBrief;

    @SerializedName("goodsImage")
    private String goodsImage;

    @SerializedName("productId")
    private long productId;

    /**
     * Held as a double, so a JSON integer such as 12 is read as 12.0.
     */
    @SerializedName("productPrice")
    private double productPrice;

    @SerializedName("storeId")
    private long storeId;

    /**
     * Kept as the raw JSON string; nothing here parses it.
     */
    @SerializedName("createTime")
    private String createTime;

    /**
     * Reads 0 when the key is absent, and is set independently of isFollowProduct.
     */
    @SerializedName("followId")
    private long followId;

    @SerializedName("shareLink")
    private String shareLink;

    /**
     * Gson binds this through the field and its SerializedName, so the key isFollowProduct maps
     * here even though the accessors are isFollowProduct() and setFollowProduct.
     */
    @SerializedName("isFollowProduct")
    private boolean isFollowProduct;

    public String getCreateTime() {return createTime;}

    public long getFollowId() {return followId;}

    public String getGoodsBrief() {return goodsBrief;}

    public long getGoodsId() {return goodsId;}

    public String getGoodsImage() {return goodsImage;}

    public String getGoodsName() {return goodsName;}

    public long getLogId() {return logId;}

    public long getMemberId() {return memberId;}

    public long getProductId() {return productId;}

    public double getProductPrice() {return productPrice;}

    public String getShareLink() {return shareLink;}

    public long getStoreId() {return storeId;}

    public boolean isFollowProduct() {return isFollowProduct;}

    public void setCreateTime(String createTime) {this.createTime = createTime;}

    public void setFollowId(long followId) {this.followId = followId;}

    public void setFollowProduct(boolean isFollowProduct) {this.isFollowProduct = isFollowProduct;}

    public void setGoodsBrief(String goodsBrief) {this.goodsBrief = goodsBrief;}

    public void setGoodsId(long goodsId) {this.goodsId = goodsId;}

    public void setGoodsImage(String goodsImage) {this.goodsImage = goodsImage;}

    public void setGoodsName(String goodsName) {this.goodsName = goodsName;}

    public void setLogId(long logId) {this.logId = logId;}

    public void setMemberId(long memberId) {this.memberId = memberId;}

    public void setProductId(long productId) {this.productId = productId;}

    public void setProductPrice(double productPrice) {this.productPrice = productPrice;}

    public void setShareLink(String shareLink) {this.shareLink = shareLink;}

    public void setStoreId(long storeId) {this.storeId = storeId;}

    @Override
    public String toString() {
        return "HistoryItem{" +
                "logId=" + logId +
                ", memberId=" + memberId +
                ", goodsId=" + goodsId +
                ", goodsName='" + goodsName + '\'' +
                ", goodsBrief='" + goodsBrief + '\'' +
                ", goodsImage='" + goodsImage + '\'' +
                ", productId=" + productId +
                ", productPrice=" + productPrice +
                ", storeId=" + storeId +
                ", createTime='" + createTime + '\'' +
                ", followId=" + followId +
                ", shareLink='" + shareLink + '\'' +
                ", isFollowProduct=" + isFollowProduct +
                '}';
    }
}
