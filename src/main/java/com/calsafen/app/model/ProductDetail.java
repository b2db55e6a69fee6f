/*
 * Holds one product detail response as a tree of mutable objects. The top-level goods fields sit
 * alongside nested static classes for variants, their spec pairs, store, delivery, promotion,
 * features, parameters and spec groups. Every field is reached through a plain getter and setter
 * with no checks or copying, so a returned list is the same instance the object holds. Three
 * derived methods at the end read that state: getCurrentProduct picks between the two Product
 * fields, and isFlashSale and getActivityStatus read promotionActivityInfo with fallbacks for
 * null. Reference fields stay null until set, and no call order is required.
 */
package com.calsafen.app.model;

import java.util.List;

/**
 * Product Detail Model - Maps to the product detail API response
 */
public class ProductDetail {

    // ==================== Core Fields ====================
    private String goodsId;
    private String goodsName;
    private String goodsBrief;
    private String goodsDetails;

    // Product information
    private Product defaultProduct;
    /**
     * getCurrentProduct prefers this field whenever it is non-null; when both are set,
     * defaultProduct is ignored there.
     */
    private Product actualProductInfo;

    // Types and status
    private int goodsType;
    /**
     * Primitive ints such as goodsType and state read as 0 when never set, so a 0 here cannot be
     * told apart from an absent value.
     */
    private int state;
    /**
     * These are Integer ids, while PromotionActivityInfo.activityId is a String, so matching the
     * two needs a conversion such as String.valueOf.
     */
    private List<Integer> activityIds;

    // ==================== Product Variants ====================
    private List<Product> allProducts;

    // ==================== Store Information ====================
    private StoreInfo storeInf;

    // ==================== Service and Delivery ====================
    private List<ServiceLabel> serviceLabels;
    /**
     * A single delivery block rather than a list; its own fields are mostly untyped, see
     * DeliverInfo.
     */
    private DeliverInfo deliverInfo;

    // ==================== Promotion Information ====================
    private PromotionActivityInfo promotionActivityInfo;

    // ==================== Other Fields ====================
    private int sales;
    /**
     * Times such as shelfTime are kept as raw Strings; this class does no parsing or time-zone
     * handling.
     */
    private String shelfTime;
    private String shareLink;
    private String shareImage;
    /**
     * Fields typed Object, here and in the nested classes, keep whatever shape the mapper
     * produced, so check the runtime type before casting.
     */
    private Object commission;
    private String benefitFarmHouseName;
    private int brandId;
    private String brandName;
    private Object integral;
    private Object groupBuy;
    private boolean followGoods;  // Favorite status
    private List<GoodsFeature> goodsFeatures;
    private List<GoodsParameter> goodsParameterList;
    private String categoryPath;
    /**
     * Spec value ids are held as strings, whereas SpecValue.specValueId and
     * ProductSpecItem.specValueId are ints, so comparisons need an explicit conversion: the String
     * "12" never equals the Integer 12.
     */
    private List<String> effectSpecValueIds;
    private List<Spec> specs;
    /**
     * Boxed, unlike sales, so it can be null; assigning a null value to an int unboxes it and
     * throws NullPointerException.
     */
    private Integer soldCount;
    private Object frontConfigPic;
    private Object distributeTemplateId;

    // ==================== Recommended Products ====================
    private List<RecommendGood> recommendList;

    // ==================== Inner Classes ====================

    public static class Product {
        /**
         * One purchasable variant; the same type fills defaultProduct, actualProductInfo and each
         * allProducts entry. productId is a long, while the spec ids in ProductSpecItem are ints.
         */
        private long productId;
        /**
         * marketPrice and productPrice are doubles, so money arithmetic on them carries binary
         * rounding: 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double marketPrice;
        private List<String> goodsPics;
        private List<ProductSpecItem> productSpecs;
        /**
         * Stock per variant as a primitive int that reads 0 when absent;
         * PromotionActivityInfo.activityStock is a separate count and is not linked to this one
         * here.
         */
        private int productStock;
        private Object limitBuyCount;
        /**
         * Drives isActivityProduct; any non-empty value, even a single space, marks the variant as
         * an activity product.
         */
        private String sourceProductId;
        private Object promotionId;
        private Object promotionType;
        private Object comparePrice;
        private int actualSales;
        /**
         * specValueIds and specValues are separate from the getSpecValueIds and getSpecValues
         * fields below; each value is stored and returned independently.
         */
        private String specValueIds;
        private String specValues;
        private double productPrice;
        /**
         * Because these field names begin with get, their accessors are getGetSpecValues and
         * getGetSpecValueIds; getSpecValues() returns specValues, not this field.
         */
        private String getSpecValues;
        private String getSpecValueIds;

        // Getters
        public long getProductId() { return productId; }
        public double getMarketPrice() { return marketPrice; }
        public List<String> getGoodsPics() { return goodsPics; }
        public List<ProductSpecItem> getProductSpecs() { return productSpecs; }
        public int getProductStock() { return productStock; }
        public Object getLimitBuyCount() { return limitBuyCount; }
        public String getSourceProductId() { return sourceProductId; }
        public Object getPromotionId() { return promotionId; }
        public Object getPromotionType() { return promotionType; }
        public Object getComparePrice() { return comparePrice; }
        public int getActualSales() { return actualSales; }
        public String getSpecValueIds() { return specValueIds; }
        public String getSpecValues() { return specValues; }
        public double getProductPrice() { return productPrice; }
        public String getGetSpecValues() { return getSpecValues; }
        public String getGetSpecValueIds() { return getSpecValueIds; }

        // Setters
        public void setProductId(long productId) { this.productId = productId; }
        public void setMarketPrice(double marketPrice) { this.marketPrice = marketPrice; }
        public void setGoodsPics(List<String> goodsPics) { this.goodsPics = goodsPics; }
        public void setProductSpecs(List<ProductSpecItem> productSpecs) { this.productSpecs = productSpecs; }
        public void setProductStock(int productStock) { this.productStock = productStock; }
        public void setLimitBuyCount(Object limitBuyCount) { this.limitBuyCount = limitBuyCount; }
        public void setSourceProductId(String sourceProductId) { this.sourceProductId = sourceProductId; }
        public void setPromotionId(Object promotionId) { this.promotionId = promotionId; }
        public void setPromotionType(Object promotionType) { this.promotionType = promotionType; }
        public void setComparePrice(Object comparePrice) { this.comparePrice = comparePrice; }
        public void setActualSales(int actualSales) { this.actualSales = actualSales; }
        public void setSpecValueIds(String specValueIds) { this.specValueIds = specValueIds; }
        public void setSpecValues(String specValues) { this.specValues = specValues; }
        public void setProductPrice(double productPrice) { this.productPrice = productPrice; }
        public void setGetSpecValues(String getSpecValues) { this.getSpecValues = getSpecValues; }
        public void setGetSpecValueIds(String getSpecValueIds) { this.getSpecValueIds = getSpecValueIds; }

        /**
         * Example: a null or "" sourceProductId gives false, and "123" gives true; isEmpty does
         * not trim, so "  " also gives true.
         */
        public boolean isActivityProduct() {
            return sourceProductId != null && !sourceProductId.isEmpty();
        }
    }

    /**
     * One spec name/value pair chosen by a variant, listed in Product.productSpecs; its
     * specValueId has the same int type as SpecValue.specValueId in the specs groups.
     */
    public static class ProductSpecItem {
        private int specId;
        private int specValueId;
        private String specValue;
        private String specName;

        public int getSpecId() { return specId; }
        public int getSpecValueId() { return specValueId; }
        public String getSpecValue() { return specValue; }
        public String getSpecName() { return specName; }

        public void setSpecId(int specId) { this.specId = specId; }
        public void setSpecValueId(int specValueId) { this.specValueId = specValueId; }
        public void setSpecValue(String specValue) { this.specValue = specValue; }
        public void setSpecName(String specName) { this.specName = specName; }
    }

    /**
     * In the store block, the three scores are Strings, so numeric use needs parsing. storeId is
     * an int here, while ProductDetailStoreRecommendGood.storeId is a String.
     */
    public static class StoreInfo {
        private String descriptionScore;
        private String deliverScore;
        private String serviceScore;
        private String storeGradeName;
        private int storeId;
        private String storeLogo;
        private String storeName;
        /**
         * This boolean is read through isFollowStore and written through setFollowStore, so there
         * is no getIsFollowStore accessor.
         */
        private boolean isFollowStore;
        private int followNumber;
        /**
         * An int flag read through getIsOwnStore; this class attaches no meaning to its values
         * beyond storing them.
         */
        private int isOwnStore;

        public String getDescriptionScore() { return descriptionScore; }
        public String getDeliverScore() { return deliverScore; }
        public String getServiceScore() { return serviceScore; }
        public String getStoreGradeName() { return storeGradeName; }
        public int getStoreId() { return storeId; }
        public String getStoreLogo() { return storeLogo; }
        public String getStoreName() { return storeName; }
        public boolean isFollowStore() { return isFollowStore; }
        public int getFollowNumber() { return followNumber; }
        /**
         * Returns the same value as getFollowNumber, autoboxed to Integer, so it is never null and
         * gives 0 when followNumber was never set.
         */
        public Integer getFollowCount() { return followNumber; }
        public int getIsOwnStore() { return isOwnStore; }

        public void setDescriptionScore(String descriptionScore) { this.descriptionScore = descriptionScore; }
        public void setDeliverScore(String deliverScore) { this.deliverScore = deliverScore; }
        public void setServiceScore(String serviceScore) { this.serviceScore = serviceScore; }
        public void setStoreGradeName(String storeGradeName) { this.storeGradeName = storeGradeName; }
        public void setStoreId(int storeId) { this.storeId = storeId; }
        public void setStoreLogo(String storeLogo) { this.storeLogo = storeLogo; }
        public void setStoreName(String storeName) { this.storeName = storeName; }
        public void setFollowStore(boolean isFollowStore) { this.isFollowStore = isFollowStore; }
        public void setFollowNumber(int followNumber) { this.followNumber = followNumber; }
        public void setIsOwnStore(int isOwnStore) { this.isOwnStore = isOwnStore; }
    }

    public static class ServiceLabel {
        private String labelName;
        private String description;

        public String getLabelName() { return labelName; }
        public String getDescription() { return description; }

        public void setLabelName(String labelName) { this.labelName = labelName; }
        public void setDescription(String description) { this.description = description; }
    }

    /**
     * transTime and cityName are untyped Objects; expressFee is a primitive that reads 0.0 when
     * not supplied, which cannot be told apart from a fee of 0.
     */
    public static class DeliverInfo {
        private Object transTime;
        private Object cityName;
        private double expressFee;

        public Object getTransTime() { return transTime; }
        public Object getCityName() { return cityName; }
        public double getExpressFee() { return expressFee; }

        public void setTransTime(Object transTime) { this.transTime = transTime; }
        public void setCityName(Object cityName) { this.cityName = cityName; }
        public void setExpressFee(double expressFee) { this.expressFee = expressFee; }
    }

    /**
     * The outer class reads this promotion block in isFlashSale (type) and getActivityStatus
     * (status); startTime and endTime stay raw Strings and are not compared to the clock here.
     */
    public static class PromotionActivityInfo {
        private String activityId;
        private String activityName;
        private int type;             // Activity type: 50=flash sale
        private int status;           // Activity status
        private int activityStock;    // Activity stock
        private int limitBuyNum;      // Limit purchase count
        private double activityPrice; // Activity price
        private String startTime;     // Start time
        private String endTime;       // End time

        public String getActivityId() { return activityId; }
        public String getActivityName() { return activityName; }
        public int getType() { return type; }
        public int getStatus() { return status; }
        public int getActivityStock() { return activityStock; }
        public int getLimitBuyNum() { return limitBuyNum; }
        public double getActivityPrice() { return activityPrice; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }

        public void setActivityId(String activityId) { this.activityId = activityId; }
        public void setActivityName(String activityName) { this.activityName = activityName; }
        public void setType(int type) { this.type = type; }
        public void setStatus(int status) { this.status = status; }
        public void setActivityStock(int activityStock) { this.activityStock = activityStock; }
        public void setLimitBuyNum(int limitBuyNum) { this.limitBuyNum = limitBuyNum; }
        public void setActivityPrice(double activityPrice) { this.activityPrice = activityPrice; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
    }

    /**
     * A feature line carrying its own String goodsId; id is an int that reads 0 when absent.
     */
    public static class GoodsFeature {
        private int id;
        private String feature;
        private String goodsId;

        public int getId() { return id; }
        public String getFeature() { return feature; }
        public String getGoodsId() { return goodsId; }

        public void setId(int id) { this.id = id; }
        public void setFeature(String feature) { this.feature = feature; }
        public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    }

    /**
     * A name/value pair of Strings; either may be null when the response omits it.
     */
    public static class GoodsParameter {
        private String parameterName;
        private String parameterValue;

        public String getParameterName() { return parameterName; }
        public String getParameterValue() { return parameterValue; }

        public void setParameterName(String parameterName) { this.parameterName = parameterName; }
        public void setParameterValue(String parameterValue) { this.parameterValue = parameterValue; }
    }

    /**
     * A selectable spec group, held in the outer specs list, that pairs specName with its list of
     * SpecValue options.
     */
    public static class Spec {
        private int specId;
        private String specName;
        private List<SpecValue> specValueList;

        public int getSpecId() { return specId; }
        public String getSpecName() { return specName; }
        public List<SpecValue> getSpecValueList() { return specValueList; }

        public void setSpecId(int specId) { this.specId = specId; }
        public void setSpecName(String specName) { this.specName = specName; }
        public void setSpecValueList(List<SpecValue> specValueList) { this.specValueList = specValueList; }
    }

    /**
     * One option inside Spec.specValueList; its int specValueId differs in type from the String
     * entries in effectSpecValueIds.
     */
    public static class SpecValue {
        private int specValueId;
        private String specValue;
        private Object image;
        /**
         * checkState is an int that this class stores without interpreting; image is untyped.
         */
        private int checkState;

        public int getSpecValueId() { return specValueId; }
        public String getSpecValue() { return specValue; }
        public Object getImage() { return image; }
        public int getCheckState() { return checkState; }

        public void setSpecValueId(int specValueId) { this.specValueId = specValueId; }
        public void setSpecValue(String specValue) { this.specValue = specValue; }
        public void setImage(Object image) { this.image = image; }
        public void setCheckState(int checkState) { this.checkState = checkState; }
    }

    // ==================== Getters ====================

    public String getGoodsId() { return goodsId; }
    public String getGoodsName() { return goodsName; }
    public String getGoodsBrief() { return goodsBrief; }
    public String getGoodsDetails() { return goodsDetails; }
    public Product getDefaultProduct() { return defaultProduct; }
    public Product getActualProductInfo() { return actualProductInfo; }
    public int getGoodsType() { return goodsType; }
    public int getState() { return state; }
    public List<Integer> getActivityIds() { return activityIds; }
    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    public List<Product> getAllProducts() { return allProducts; }
    public StoreInfo getStoreInf() { return storeInf; }
    public List<ServiceLabel> getServiceLabels() { return serviceLabels; }
    public DeliverInfo getDeliverInfo() { return deliverInfo; }
    public int getSales() { return sales; }
    public String getShelfTime() { return shelfTime; }
    public String getShareLink() { return shareLink; }
    public String getShareImage() { return shareImage; }
    public Object getCommission() { return commission; }
    public String getBenefitFarmHouseName() { return benefitFarmHouseName; }
    public int getBrandId() { return brandId; }
    public String getBrandName() { return brandName; }
    public Object getIntegral() { return integral; }
    public Object getGroupBuy() { return groupBuy; }
    public List<GoodsFeature> getGoodsFeatures() { return goodsFeatures; }
    public List<GoodsParameter> getGoodsParameterList() { return goodsParameterList; }
    public String getCategoryPath() { return categoryPath; }
    public List<String> getEffectSpecValueIds() { return effectSpecValueIds; }
    public List<Spec> getSpecs() { return specs; }
    public Integer getSoldCount() { return soldCount; }
    public Object getFrontConfigPic() { return frontConfigPic; }
    public Object getDistributeTemplateId() { return distributeTemplateId; }
    public List<RecommendGood> getRecommendList() { return recommendList; }
    public boolean isFollowGoods() { return followGoods; }

    // ==================== Setters ====================

    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public void setGoodsBrief(String goodsBrief) { this.goodsBrief = goodsBrief; }
    public void setGoodsDetails(String goodsDetails) { this.goodsDetails = goodsDetails; }
    public void setDefaultProduct(Product defaultProduct) { this.defaultProduct = defaultProduct; }
    public void setActualProductInfo(Product actualProductInfo) { this.actualProductInfo = actualProductInfo; }
    public void setGoodsType(int goodsType) { this.goodsType = goodsType; }
    public void setState(int state) { this.state = state; }
    public void setActivityIds(List<Integer> activityIds) { this.activityIds = activityIds; }
    /**
     * Stores the caller's list without copying; later changes to that list show through
     * getAllProducts.
     */
    public void setAllProducts(List<Product> allProducts) { this.allProducts = allProducts; }
    public void setStoreInf(StoreInfo storeInf) { this.storeInf = storeInf; }
    public void setServiceLabels(List<ServiceLabel> serviceLabels) { this.serviceLabels = serviceLabels; }
    public void setDeliverInfo(DeliverInfo deliverInfo) { this.deliverInfo = deliverInfo; }
    public void setSales(int sales) { this.sales = sales; }
    public void setShelfTime(String shelfTime) { this.shelfTime = shelfTime; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }
    public void setShareImage(String shareImage) { this.shareImage = shareImage; }
    public void setCommission(Object commission) { this.commission = commission; }
    public void setBenefitFarmHouseName(String benefitFarmHouseName) { this.benefitFarmHouseName = benefitFarmHouseName; }
    public void setBrandId(int brandId) { this.brandId = brandId; }
    public void setBrandName(String brandName) { this.brandName = brandName; }
    public void setIntegral(Object integral) { this.integral = integral; }
    public void setGroupBuy(Object groupBuy) { this.groupBuy = groupBuy; }
    public void setFollowGoods(boolean followGoods) { this.followGoods = followGoods; }
    public void setGoodsFeatures(List<GoodsFeature> goodsFeatures) { this.goodsFeatures = goodsFeatures; }
    public void setGoodsParameterList(List<GoodsParameter> goodsParameterList) { this.goodsParameterList = goodsParameterList; }
    public void setCategoryPath(String categoryPath) { this.categoryPath = categoryPath; }
    public void setEffectSpecValueIds(List<String> effectSpecValueIds) { this.effectSpecValueIds = effectSpecValueIds; }
    public void setSpecs(List<Spec> specs) { this.specs = specs; }
    public void setSoldCount(Integer soldCount) { this.soldCount = soldCount; }
    public void setFrontConfigPic(Object frontConfigPic) { this.frontConfigPic = frontConfigPic; }
    public void setDistributeTemplateId(Object distributeTemplateId) { this.distributeTemplateId = distributeTemplateId; }
    public void setRecommendList(List<RecommendGood> recommendList) { this.recommendList = recommendList; }
    /**
     * Setting null here makes isFlashSale return false and getActivityStatus return -1.
     */
    public PromotionActivityInfo getPromotionActivityInfo() { return promotionActivityInfo; }
    public void setPromotionActivityInfo(PromotionActivityInfo promotionActivityInfo) { this.promotionActivityInfo = promotionActivityInfo; }

    // ==================== Utility Methods ====================

    /**
     * Get current product info (prefer actualProductInfo)
     */
    public Product getCurrentProduct() {
        // Example: with actualProductInfo null and defaultProduct set, this returns
        // defaultProduct. With both null it returns null, so callers that read price or stock from
        // the result must check for null.
        return actualProductInfo != null ? actualProductInfo : defaultProduct;
    }

    /**
     * Check if flash sale activity
     */
    public boolean isFlashSale() {
        // The null check runs first, so a missing promotion gives false instead of a
        // NullPointerException; any type other than 50, such as 0 from an unset field, also gives
        // false.
        return promotionActivityInfo != null && promotionActivityInfo.getType() == 50;
    }

    /**
     * Get activity status (-1: no activity)
     */
    public int getActivityStatus() {
        // Returns -1 only when promotionActivityInfo is null; otherwise the stored status passes
        // through unchanged, including 0 when status was never set.
        return promotionActivityInfo != null ? promotionActivityInfo.getStatus() : -1;
    }
}
