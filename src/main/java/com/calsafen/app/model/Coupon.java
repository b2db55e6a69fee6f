/*
 * Serializable coupon record with a getter and setter for each field and no other logic.
 * Serializable lets an instance be passed in an Intent or Bundle extra, and every field is a
 * primitive or a String, so default serialization covers the whole object.
 */
package com.calsafen.app.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    /**
     * id (int) and couponId (long) are separate fields; no setter keeps them in step.
     */
    private int id;
    private long couponId;
    private long storeId;
    private String storeName;
    private String couponName;
    private int couponType;
    private String couponTypeValue;
    /**
     * amount, randomMin and randomMax are doubles, so money values carry binary rounding: 0.1 +
     * 0.2 gives 0.30000000000000004, and display code has to round.
     */
    private double amount;
    /**
     * No setter checks that randomMin is at most randomMax.
     */
    private double randomMin;
    private double randomMax;
    /**
     * receivePercent and robbedRate are whole ints with no range check here.
     */
    private int receivePercent;
    private int robbedRate;
    /**
     * Times are Strings kept as received; nothing in this class parses or compares them.
     */
    private String expireTime;
    private String description;
    /**
     * All ids sit in one String, which this class never splits.
     */
    private String goodsIds;
    private String publishStartTime;
    private String publishEndTime;
    /**
     * useType and couponType are int codes, each paired with a ...Value string; the class stores
     * both and never derives one from the other.
     */
    private int useType;
    private String useTypeValue;
    /**
     * status is free text, not an enum, so any string is accepted.
     */
    private String status;
    private String publishValue;
    private String couponContent;
    private String name;

    public int getId() {
        return id;
    }

    public long getCouponId() {
        return couponId;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCouponName() {
        return couponName;
    }

    public int getCouponType() {
        return couponType;
    }

    public String getCouponTypeValue() {
        return couponTypeValue;
    }

    public double getAmount() {
        return amount;
    }

    public double getRandomMin() {
        return randomMin;
    }

    public double getRandomMax() {
        return randomMax;
    }

    public int getReceivePercent() {
        return receivePercent;
    }

    public int getRobbedRate() {
        return robbedRate;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getDescription() {
        return description;
    }

    public String getGoodsIds() {
        return goodsIds;
    }

    public String getPublishStartTime() {
        return publishStartTime;
    }

    public String getPublishEndTime() {
        return publishEndTime;
    }

    public int getUseType() {
        return useType;
    }

    public String getUseTypeValue() {
        return useTypeValue;
    }

    public String getStatus() {
        return status;
    }

    public String getPublishValue() {
        return publishValue;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public void setCouponTypeValue(String couponTypeValue) {
        this.couponTypeValue = couponTypeValue;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRandomMin(double randomMin) {
        this.randomMin = randomMin;
    }

    public void setRandomMax(double randomMax) {
        this.randomMax = randomMax;
    }

    public void setReceivePercent(int receivePercent) {
        this.receivePercent = receivePercent;
    }

    public void setRobbedRate(int robbedRate) {
        this.robbedRate = robbedRate;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoodsIds(String goodsIds) {
        this.goodsIds = goodsIds;
    }

    public void setPublishStartTime(String publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public void setPublishEndTime(String publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public void setUseTypeValue(String useTypeValue) {
        this.useTypeValue = useTypeValue;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPublishValue(String publishValue) {
        this.publishValue = publishValue;
    }

    public void setCouponContent(String couponContent) {
        this.couponContent = couponContent;
    }

    public void setName(String name) {
        this.name = name;
    }
}
