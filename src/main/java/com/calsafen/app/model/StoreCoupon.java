/*
 * Store coupon bean with one getter and setter per field and no logic. Every numeric field is
 * boxed (Long, Integer, Double), so any of them can be null when absent and must be checked before
 * unboxing into arithmetic or comparisons. Several codes come paired with a String whose name ends
 * in Value, such as publishType with publishTypeValue, couponType with couponTypeValue, state with
 * stateValue and useType with useTypeValue. The bean keeps each pair independent and never derives
 * one from the other.
 */
package com.calsafen.app.model;

/**
 * 店铺优惠券
 */
public class StoreCoupon {
    /**
     * couponId and storeId are Long, while RecommendGood uses an int storeId, so ids from the two
     * beans need conversion before they are compared.
     */
    private Long couponId;
    private String couponName;
    private String couponContent;
    private String description;
    private Integer publishType;
    private String publishTypeValue;
    private Integer couponType;
    private String couponTypeValue;
    private Integer receivedNum;
    private Integer usedNum;
    /**
     * publishValue is a String, not a number, so any amount it carries has to be parsed by the
     * reader.
     */
    private String publishValue;
    /**
     * randomMax and randomMin are stored as given; nothing here keeps min at or below max.
     */
    private Double randomMax;
    private Double randomMin;
    /**
     * publishNum, receivedNum and usedNum are separate counters; the bean neither derives one from
     * another nor checks that used stays within received.
     */
    private Integer publishNum;
    /**
     * Times are kept as raw strings in whatever format the source sends; the bean does no parsing
     * or comparison.
     */
    private String publishStartTime;
    private String publishEndTime;
    /**
     * limitReceive is stored as-is, with no check against publishNum.
     */
    private Integer limitReceive;
    /**
     * effectiveTimeType is an Integer code, and effectiveStart and effectiveEnd are strings set
     * independently of it.
     */
    private Integer effectiveTimeType;
    private String effectiveStart;
    private String effectiveEnd;
    /**
     * cycle is an unconstrained Integer; no unit or range is enforced here.
     */
    private Integer cycle;
    private Integer state;
    private String stateValue;
    private Long storeId;
    private String storeName;
    /**
     * limitQuota is a boxed Double, so a missing quota is null rather than 0.
     */
    private Double limitQuota;
    /**
     * isRecommend and isReceive are Integer values, not booleans, so callers compare them against
     * numbers and must handle null.
     */
    private Integer isRecommend;
    private Integer isReceive;
    private Integer useType;
    private String useTypeValue;
    /**
     * goodsIds is a single String rather than a list; splitting it is left to the reader.
     */
    private String goodsIds;
    /**
     * receivePercent is a boxed Integer with no range check, so values outside 0 to 100 are kept
     * as given.
     */
    private Integer receivePercent;

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponContent() {
        return couponContent;
    }

    public void setCouponContent(String couponContent) {
        this.couponContent = couponContent;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPublishType() {
        return publishType;
    }

    public void setPublishType(Integer publishType) {
        this.publishType = publishType;
    }

    public String getPublishTypeValue() {
        return publishTypeValue;
    }

    public void setPublishTypeValue(String publishTypeValue) {
        this.publishTypeValue = publishTypeValue;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public String getCouponTypeValue() {
        return couponTypeValue;
    }

    public void setCouponTypeValue(String couponTypeValue) {
        this.couponTypeValue = couponTypeValue;
    }

    public Integer getReceivedNum() {
        return receivedNum;
    }

    public void setReceivedNum(Integer receivedNum) {
        this.receivedNum = receivedNum;
    }

    public Integer getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(Integer usedNum) {
        this.usedNum = usedNum;
    }

    public String getPublishValue() {
        return publishValue;
    }

    public void setPublishValue(String publishValue) {
        this.publishValue = publishValue;
    }

    public Double getRandomMax() {
        return randomMax;
    }

    public void setRandomMax(Double randomMax) {
        this.randomMax = randomMax;
    }

    public Double getRandomMin() {
        return randomMin;
    }

    public void setRandomMin(Double randomMin) {
        this.randomMin = randomMin;
    }

    public Integer getPublishNum() {
        return publishNum;
    }

    public void setPublishNum(Integer publishNum) {
        this.publishNum = publishNum;
    }

    public String getPublishStartTime() {
        return publishStartTime;
    }

    public void setPublishStartTime(String publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public String getPublishEndTime() {
        return publishEndTime;
    }

    public void setPublishEndTime(String publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public Integer getLimitReceive() {
        return limitReceive;
    }

    public void setLimitReceive(Integer limitReceive) {
        this.limitReceive = limitReceive;
    }

    public Integer getEffectiveTimeType() {
        return effectiveTimeType;
    }

    public void setEffectiveTimeType(Integer effectiveTimeType) {
        this.effectiveTimeType = effectiveTimeType;
    }

    public String getEffectiveStart() {
        return effectiveStart;
    }

    public void setEffectiveStart(String effectiveStart) {
        this.effectiveStart = effectiveStart;
    }

    public String getEffectiveEnd() {
        return effectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public Integer getCycle() {
        return cycle;
    }

    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getStateValue() {
        return stateValue;
    }

    public void setStateValue(String stateValue) {
        this.stateValue = stateValue;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Double getLimitQuota() {
        return limitQuota;
    }

    public void setLimitQuota(Double limitQuota) {
        this.limitQuota = limitQuota;
    }

    public Integer getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(Integer isRecommend) {
        this.isRecommend = isRecommend;
    }

    public Integer getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(Integer isReceive) {
        this.isReceive = isReceive;
    }

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public String getUseTypeValue() {
        return useTypeValue;
    }

    public void setUseTypeValue(String useTypeValue) {
        this.useTypeValue = useTypeValue;
    }

    public String getGoodsIds() {
        return goodsIds;
    }

    public void setGoodsIds(String goodsIds) {
        this.goodsIds = goodsIds;
    }

    public Integer getReceivePercent() {
        return receivePercent;
    }

    public void setReceivePercent(Integer receivePercent) {
        this.receivePercent = receivePercent;
    }
}
