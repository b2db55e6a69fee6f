package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 收藏商品实体类
 * 
 * 该类用于表示收藏商品的数据模型，包含商品的基本信息
 * 包含商品ID、商品名称、店铺信息等字段
 */
public class CollectItem {
    // 货品ID
    @SerializedName("productId")
    private long productId;
    
    // 商品名称
    @SerializedName("goodsName")
    private String goodsName;
    
    // 规格信息
    @SerializedName("goodsBrief")
    private String goodsBrief;
    
    // 店铺名称
    @SerializedName("storeName")
    private String storeName;
    
    // 图片路径
    @SerializedName("productImage")
    private String productImage;
    
    // 销量
    @SerializedName("salesNum")
    private int salesNum;
    
    // 分享链接
    @SerializedName("shareLink")
    private String shareLink;
    
    // 收藏ID
    @SerializedName("followId")
    private int followId;
    
    // 是否自营店铺
    @SerializedName("isOwnStore")
    private int isOwnStore;
    
    // 自营标识文本
    @SerializedName("isOwnStoreValue")
    private String isOwnStoreValue;
    
    // 商品价格
    @SerializedName("productPrice")
    private double productPrice;
    
    // 商品ID（goodsId）
    @SerializedName("goodsId")
    private long goodsId;
    
    // 店铺ID
    @SerializedName("storeId")
    private int storeId;

    /**
     * 获取货品ID
     * @return 货品ID
     */
    public long getProductId() {
        // productId and goodsId are separate identifiers. Use the one the target endpoint expects.
        return productId;
    }

    /**
     * 设置货品ID
     * @param productId 货品ID
     */
    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * 获取商品名称
     * @return 商品名称
     */
    public String getGoodsName() {
        return goodsName;
    }

    /**
     * 设置商品名称
     * @param goodsName 商品名称
     */
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * 获取规格信息
     * @return 规格信息
     */
    public String getGoodsBrief() {
        return goodsBrief;
    }

    /**
     * 设置规格信息
     * @param goodsBrief 规格信息
     */
    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    /**
     * 获取店铺名称
     * @return 店铺名称
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * 设置店铺名称
     * @param storeName 店铺名称
     */
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 获取图片路径
     * @return 图片路径
     */
    public String getProductImage() {
        return productImage;
    }

    /**
     * 设置图片路径
     * @param productImage 图片路径
     */
    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    /**
     * 获取销量
     * @return 销量
     */
    public int getSalesNum() {
        return salesNum;
    }

    /**
     * 设置销量
     * @param salesNum 销量
     */
    public void setSalesNum(int salesNum) {
        this.salesNum = salesNum;
    }

    /**
     * 获取分享链接
     * @return 分享链接
     */
    public String getShareLink() {
        return shareLink;
    }

    /**
     * 设置分享链接
     * @param shareLink 分享链接
     */
    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    /**
     * 获取收藏ID
     * @return 收藏ID
     */
    public int getFollowId() {
        // followId is the favourite record's own ID, which is the one needed to remove the
        // favourite. It is distinct from the product IDs.
        return followId;
    }

    /**
     * 设置收藏ID
     * @param followId 收藏ID
     */
    public void setFollowId(int followId) {
        this.followId = followId;
    }

    /**
     * 获取商品ID
     * @return 商品ID
     */
    public long getGoodsId() {
        return goodsId;
    }

    /**
     * 获取是否自营店铺
     * @return 是否自营店铺
     */
    public int getIsOwnStore() {
        // This is a numeric flag. The matching display text comes separately from
        // getIsOwnStoreValue.
        return isOwnStore;
    }

    /**
     * 设置是否自营店铺
     * @param isOwnStore 是否自营店铺
     */
    public void setIsOwnStore(int isOwnStore) {
        this.isOwnStore = isOwnStore;
    }

    /**
     * 获取自营标识文本
     * @return 自营标识文本
     */
    public String getIsOwnStoreValue() {
        return isOwnStoreValue;
    }

    /**
     * 设置自营标识文本
     * @param isOwnStoreValue 自营标识文本
     */
    public void setIsOwnStoreValue(String isOwnStoreValue) {
        this.isOwnStoreValue = isOwnStoreValue;
    }

    /**
     * 获取商品价格
     * @return 商品价格
     */
    public double getProductPrice() {
        return productPrice;
    }

    /**
     * 设置商品价格
     * @param productPrice 商品价格
     */
    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * 设置商品ID（goodsId）
     * @param goodsId 商品ID
     */
    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * 获取店铺ID
     * @return 店铺ID
     */
    public int getStoreId() {
        return storeId;
    }

    /**
     * 设置店铺ID
     * @param storeId 店铺ID
     */
    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }
}
