/*
 * Holds one coupon a member has received, as a serializable bean filled through setters and read
 * through getters. Every getter returns its stored field except getState, which first looks at
 * useState and falls back to the stored state field. Ids, amounts and codes are boxed types, and
 * times are kept as unparsed strings, so any of them may be null when not supplied.
 */
package com.calsafen.app.model;

import java.io.Serializable;

/**
 * 我的优惠券
 */
public class MyCoupon implements Serializable {
    private Long couponId;
    private String couponCode;
    private String couponName;
    private Long couponMemberId;
    private String cateIds;
    private String couponContent;
    private Integer couponType;
    private String couponTypeValue;
    private String description;
    /**
     * Start and end are plain strings with no parsing here, so nothing checks that start comes
     * before end.
     */
    private String effectiveStart;
    private String effectiveEnd;
    private String goodsIds;
    private Double limitQuota;
    private String orderSn;
    private String plusQualification;
    private Double publishValue;
    private String receiveTime;
    /**
     * Holds the raw use code; getState gives it priority over the state field whenever it is 1, 2
     * or 3.
     */
    private Integer useState;
    private String useTime;
    private Integer useType;
    private String useTypeValue;
    private Integer state;
    private Long storeId;
    private String storeName;

    public String getCateIds() {
        return cateIds;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public Long getCouponId() {
        return couponId;
    }

    public Long getCouponMemberId() {
        return couponMemberId;
    }

    public String getCouponName() {
        return couponName;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public String getCouponTypeValue() {
        return couponTypeValue;
    }

    public String getDescription() {
        return description;
    }

    public String getEffectiveEnd() {
        return effectiveEnd;
    }

    public String getEffectiveStart() {
        return effectiveStart;
    }

    public String getGoodsIds() {
        return goodsIds;
    }

    public Double getLimitQuota() {
        return limitQuota;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getPlusQualification() {
        return plusQualification;
    }

    public Double getPublishValue() {
        return publishValue;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    // useState 1..3 对应 state 0..2，其余情况返回 state
    public Integer getState() {
        // Switching on a null Integer would throw NullPointerException when it is unboxed, so the
        // null case has to be handled before the switch.
        if (useState == null) {
            return state;
        } else {
            // Each matched code drops by one whatever state holds, so useState 2 with state 5
            // still returns 1; codes such as 0 or 4 match no case and fall through to the return
            // below.
            switch (useState) {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 3:
                    return 2;
            }
        }
        // Reached only for codes with no case; returns null if setState was never called.
        return state;
    }

    public Long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Unlike getState, this returns the code untranslated, so callers comparing against the
     * translated scale must use getState.
     */
    public Integer getUseState() {
        return useState;
    }

    public String getUseTime() {
        return useTime;
    }

    public Integer getUseType() {
        return useType;
    }

    public String getUseTypeValue() {
        return useTypeValue;
    }

    public void setCateIds(String cateIds) {
        this.cateIds = cateIds;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponContent(String couponContent) {
        this.couponContent = couponContent;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public void setCouponMemberId(Long couponMemberId) {
        this.couponMemberId = couponMemberId;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public void setCouponTypeValue(String couponTypeValue) {
        this.couponTypeValue = couponTypeValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public void setEffectiveStart(String effectiveStart) {
        this.effectiveStart = effectiveStart;
    }

    public void setGoodsIds(String goodsIds) {
        this.goodsIds = goodsIds;
    }

    public void setLimitQuota(Double limitQuota) {
        this.limitQuota = limitQuota;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setPlusQualification(String plusQualification) {
        this.plusQualification = plusQualification;
    }

    public void setPublishValue(Double publishValue) {
        this.publishValue = publishValue;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * The stored value only shows through getState while useState is null or outside 1..3; with
     * useState 3, setState(7) leaves getState at 2.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setUseState(Integer useState) {
        this.useState = useState;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public void setUseTypeValue(String useTypeValue) {
        this.useTypeValue = useTypeValue;
    }
}
