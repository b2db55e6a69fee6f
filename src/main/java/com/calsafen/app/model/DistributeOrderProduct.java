/*
 * Holds one product line of a distribution order as a mutable bean, with a default constructor,
 * one getter and one setter per field, and a toString that prints every field. Nothing is derived
 * or checked. Each getter returns exactly what the last setter or deserializer stored, and an
 * unset field reads as 0, 0.0 or null. The gift and comment flags are ints, and the after-sales
 * data is five separate strings, so callers decide what each value means.
 */
package com.calsafen.app.model;

public class DistributeOrderProduct {
    /**
     * Identifier of this order line, kept apart from goodsId and productId; as a primitive long,
     * an unset value reads as 0 rather than null.
     */
    private long orderProductId;
    private String goodsName;
    /**
     * Unit price only: nothing here multiplies it by productNum, so a line of 3 items at 12.5
     * still reads 12.5.
     */
    private double productShowPrice; // 商品售价
    private int productNum;
    private long goodsId;
    private long productId;
    private String specValues;
    private String productImage; // 商品图片

    /**
     * An int rather than a boolean, so setIsComment accepts any value and the meaning of each code
     * is left to callers.
     */
    private int isComment; // 是否已经评论

    /**
     * No setter touches any other field, so related values such as afsState and afsStateValue have
     * to be set one by one.
     */
    private String afsButton;
    private String afsButtonValue;
    private String afsSn;
    private String afsState;
    private String afsStateValue;

    private int isGift; // 是否是赠品
    private long storeId;
    private String storeName;
    /**
     * Primitive long, so an unset member id reads as 0 and cannot be told apart from a real 0.
     */
    private long distributeMemberId;

    /**
     * Kept apart from productShowPrice; this class never subtracts it from any price.
     */
    private double shopPointAmount; // 下单时使用的嘟嘟值

    /**
     * A String here, while GoodsItem stores goodsType as an Integer, so comparing the two needs a
     * conversion.
     */
    private String goodsType; // 商品类型

    public String getAfsButton() {return afsButton;}

    public String getAfsButtonValue() {return afsButtonValue;}

    public String getAfsSn() {return afsSn;}

    public String getAfsState() {return afsState;}

    public String getAfsStateValue() {return afsStateValue;}

    public long getDistributeMemberId() {return distributeMemberId;}

    public long getGoodsId() {return goodsId;}

    public String getGoodsName() {return goodsName;}

    public String getGoodsType() {return goodsType;}

    public int getIsComment() {return isComment;}

    public int getIsGift() {return isGift;}

    public long getOrderProductId() {return orderProductId;}

    public long getProductId() {return productId;}

    public String getProductImage() {return productImage;}

    public int getProductNum() {return productNum;}

    public double getProductShowPrice() {return productShowPrice;}

    public double getShopPointAmount() {return shopPointAmount;}

    public String getSpecValues() {return specValues;}

    public long getStoreId() {return storeId;}

    public String getStoreName() {return storeName;}

    public void setAfsButton(String afsButton) {this.afsButton = afsButton;}

    public void setAfsButtonValue(String afsButtonValue) {this.afsButtonValue = afsButtonValue;}

    public void setAfsSn(String afsSn) {this.afsSn = afsSn;}

    public void setAfsState(String afsState) {this.afsState = afsState;}

    public void setAfsStateValue(String afsStateValue) {this.afsStateValue = afsStateValue;}

    public void setDistributeMemberId(long distributeMemberId) {this.distributeMemberId = distributeMemberId;}

    public void setGoodsId(long goodsId) {this.goodsId = goodsId;}

    public void setGoodsName(String goodsName) {this.goodsName = goodsName;}

    public void setGoodsType(String goodsType) {this.goodsType = goodsType;}

    public void setIsComment(int isComment) {this.isComment = isComment;}

    public void setIsGift(int isGift) {this.isGift = isGift;}

    public void setOrderProductId(long orderProductId) {this.orderProductId = orderProductId;}

    public void setProductId(long productId) {this.productId = productId;}

    public void setProductImage(String productImage) {this.productImage = productImage;}

    public void setProductNum(int productNum) {this.productNum = productNum;}

    public void setProductShowPrice(double productShowPrice) {this.productShowPrice = productShowPrice;}

    public void setShopPointAmount(double shopPointAmount) {this.shopPointAmount = shopPointAmount;}

    public void setSpecValues(String specValues) {this.specValues = specValues;}

    public void setStoreId(long storeId) {this.storeId = storeId;}

    public void setStoreName(String storeName) {this.storeName = storeName;}

    @Override
    public String toString() {
        // Concatenates every field in declaration order with string fields in single quotes, so a
        // null goodsName prints as goodsName='null'; doubles use Java's default form, so a price
        // of 10 prints as 10.0.
        return "DistributeOrderProduct{" +
                "orderProductId=" + orderProductId +
                ", goodsName='" + goodsName + '\'' +
                ", productShowPrice=" + productShowPrice +
                ", productNum=" + productNum +
                ", goodsId=" + goodsId +
                ", productId=" + productId +
                ", specValues='" + specValues + '\'' +
                ", productImage='" + productImage + '\'' +
                ", isComment=" + isComment +
                ", afsButton='" + afsButton + '\'' +
                ", afsButtonValue='" + afsButtonValue + '\'' +
                ", afsSn='" + afsSn + '\'' +
                ", afsState='" + afsState + '\'' +
                ", afsStateValue='" + afsStateValue + '\'' +
                ", isGift=" + isGift +
                ", storeId=" + storeId +
                ", storeName='" + storeName + '\'' +
                ", distributeMemberId=" + distributeMemberId +
                ", shopPointAmount=" + shopPointAmount +
                ", goodsType='" + goodsType + '\'' +
                '}';
    }
}
