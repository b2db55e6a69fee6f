/*
 * Holds one entry of a points goods list, with store, stock, sales, region and timing data plus
 * nested lists of feature records, activity entries and per-spec product variants. Values go in
 * through setters and come back through getters that return the stored field; the one derived
 * value is the point price, computed from goodsPrice each time it is read. Lists are held by
 * reference and stay null until set, while numeric fields are primitives that default to 0. Each
 * ProductItem and GoodsFeature carries its own goodsId, and nothing here checks it against the
 * outer goodsId.
 */
package com.calsafen.app.model;

import java.util.List;

/**
 * 积分商品列表
 */
public class PointGoodsItem {
    /**
     * 商品列表活动列表
     */
    private List<ActivityItem> activityList;
    /**
     * 商品列表销售量
     */
    private int actualSales;
    /**
     * 商品列表销售额
     */
    private double actualSalesAmount;
    /**
     * 商品列表条形码
     */
    private String barCode;
    /**
     * 商品列表分类路径
     */
    private String categoryPath;
    /**
     * 商品列表创建时间
     */
    private String createTime;
    /**
     * 商品列表前台推荐图片地址
     */
    private String frontConfigPic;
    /**
     * 商品列表商品简介描述
     */
    private String goodsBrief;
    /**
     * 商品列表商品特性
     */
    private List<GoodsFeature> goodsFeatures;
    /**
     * 商品列表商品id
     */
    private long goodsId;
    /**
     * 商品列表商品名称
     */
    private String goodsName;
    /**
     * 商品列表商品价格
     */
    private double goodsPrice;
    /**
     * 商品列表库存
     */
    private int goodsStock;
    /**
     * 商品列表商品类型
     */
    private int goodsType;
    /**
     * 商品列表线下商品
     */
    private int isOffline;
    /**
     * 商品列表是否可以标准搜索
     */
    private int isSearchable;
    /**
     * 商品列表主图地址
     */
    private String mainImage;
    /**
     * 商品列表市场价格
     */
    private double marketPrice;
    /**
     * 商品列表在线时间
     */
    private String onlineTime;
    /**
     * 商品列表商品规格产品id
     */
    private long productId;
    /**
     * 商品列表商品规格产品属性列表
     */
    private List<ProductItem> productList;
    /**
     * 商品列表区域
     */
    private String region;
    /**
     * 商品列表区域的完整路径名称
     */
    private String regionFullName;
    /**
     * 商品列表上架时间
     */
    private String shelfTime;
    /**
     * 商品列表状态
     */
    private int state;
    /**
     * 商品列表状态值
     */
    private String stateValue;
    /**
     * 商品列表商店id
     */
    private long storeId;
    /**
     * 商品列表商店当前是否推荐
     */
    private int storeIsRecommend;
    /**
     * 商品列表商店名称
     */
    private String storeName;
    /**
     * 商品列表虚拟销量
     */
    private int virtualSales;

    /**
     * Returns the stored list itself, null until setActivityList runs; since ActivityItem has no
     * fields, the list tells only how many entries there are.
     */
    public List<ActivityItem> getActivityList() {
        return activityList;
    }

    /**
     * Counts recorded sales only; virtualSales is a separate field and nothing here adds the two.
     */
    public int getActualSales() {
        return actualSales;
    }

    /**
     * Held as a double, so it carries binary rounding; nothing here ties it to actualSales times
     * goodsPrice.
     */
    public double getActualSalesAmount() {
        return actualSalesAmount;
    }

    /**
     * Goods-level bar code; each ProductItem has its own barCode, and no link between them is
     * checked.
     */
    public String getBarCode() {
        return barCode;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFrontConfigPic() {
        return frontConfigPic;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public List<GoodsFeature> getGoodsFeatures() {
        return goodsFeatures;
    }

    /**
     * A primitive long, so an id that was never set reads as 0 and cannot be told apart from a
     * real id 0.
     */
    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    /**
     * Goods-level stock kept apart from each ProductItem's productStock; nothing here sums the
     * variants into it.
     */
    public int getGoodsStock() {
        return goodsStock;
    }

    public int getGoodsType() {
        return goodsType;
    }

    /**
     * Stored as an int rather than a boolean, like isSearchable and storeIsRecommend, so nothing
     * here limits it to 0 or 1.
     */
    public int getIsOffline() {
        return isOffline;
    }

    public int getIsSearchable() {
        return isSearchable;
    }

    public String getMainImage() {
        return mainImage;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    // 积分价格为商品价格乘以100取整
    public int getPointPrice() {
        // The product is rounded to the nearest whole value, ties going to the even value. For
        // example, 12.5 gives 1250 and -0.5 gives -50. Results past the int range clamp to
        // Integer.MAX_VALUE or Integer.MIN_VALUE.
        return (int) Math.rint(goodsPrice * 100);
    }

    /**
     * Each productList entry carries its own productId, and nothing here checks that this one is
     * among them.
     */
    public long getProductId() {
        return productId;
    }

    /**
     * Returned by reference, so adding or removing entries through the result changes this item's
     * own list.
     */
    public List<ProductItem> getProductList() {
        return productList;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionFullName() {
        return regionFullName;
    }

    public String getShelfTime() {
        return shelfTime;
    }

    /**
     * Numeric code paired with the text in stateValue; the two are set separately and can
     * disagree.
     */
    public int getState() {
        return state;
    }

    public String getStateValue() {
        return stateValue;
    }

    public long getStoreId() {
        return storeId;
    }

    public int getStoreIsRecommend() {
        return storeIsRecommend;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getVirtualSales() {
        return virtualSales;
    }

    public void setActivityList(List<ActivityItem> activityList) {
        this.activityList = activityList;
    }

    public void setActualSales(int actualSales) {
        this.actualSales = actualSales;
    }

    public void setActualSalesAmount(double actualSalesAmount) {
        this.actualSalesAmount = actualSalesAmount;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFrontConfigPic(String frontConfigPic) {
        this.frontConfigPic = frontConfigPic;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    public void setGoodsFeatures(List<GoodsFeature> goodsFeatures) {
        this.goodsFeatures = goodsFeatures;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * This value also drives getPointPrice, which recomputes on every call. Rounding there rather
     * than casting matters: 0.29 times 100 is 28.999999999999996 as a double, which rounds to 29
     * where a plain cast would give 28. A NaN price gives 0, because Java casts NaN to int as 0.
     */
    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsStock(int goodsStock) {
        this.goodsStock = goodsStock;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public void setIsSearchable(int isSearchable) {
        this.isSearchable = isSearchable;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Keeps the caller's list object, not a copy, so later changes made by the caller show through
     * getProductList.
     */
    public void setProductList(List<ProductItem> productList) {
        this.productList = productList;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionFullName(String regionFullName) {
        this.regionFullName = regionFullName;
    }

    public void setShelfTime(String shelfTime) {
        this.shelfTime = shelfTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateValue(String stateValue) {
        this.stateValue = stateValue;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setStoreIsRecommend(int storeIsRecommend) {
        this.storeIsRecommend = storeIsRecommend;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setVirtualSales(int virtualSales) {
        this.virtualSales = virtualSales;
    }

    /**
     * One feature text tied to a goods id; its goodsId is stored apart from the enclosing item's,
     * and its own id is an int while goods ids are long.
     */
    public static class GoodsFeature {
        /**
         * 商品特性
         */
        private String feature;
        /**
         * 商品id
         */
        private long goodsId;
        /**
         * 特征id
         */
        private int id;

        public String getFeature() {
            return feature;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public int getId() {
            return id;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Declares no fields or methods, so an instance carries no data beyond its type.
     */
    public static class ActivityItem {
    }

    /**
     * One spec variant of the goods with its own price, stock, stock warning threshold, codes and
     * image; the threshold and the warning flag are both plain fields and no comparison is made
     * between them here.
     */
    public static class ProductItem {
        /**
         * 商品列表商品规格产品条形码
         */
        private String barCode;
        /**
         * 商品列表商品规格产品属性关联商品id
         */
        private long goodsId;
        /**
         * 商品列表商品规格产品属性关联商品名称
         */
        private String goodsName;
        /**
         * 商品列表商品规格产品属性关联是否默认
         */
        private int isDefault;
        /**
         * 商品列表商品规格产品属性关联商品主图片
         */
        private String mainImageUrl;
        /**
         * 商品列表商品规格产品属性关联产品编码
         */
        private String productCode;
        /**
         * 商品列表商品规格产品属性关联产品id
         */
        private long productId;
        /**
         * 商品列表商品规格产品属性关联产品规格价格
         */
        private double productPrice;
        /**
         * 商品列表商品规格产品属性关联产品规格库存
         */
        private int productStock;
        /**
         * 商品列表商品规格产品属性关联产品规格库存预警值
         */
        private int productStockWarning;
        /**
         * 商品列表商品规格产品属性关联产品规格id
         */
        private String specValueIds;
        /**
         * 商品列表商品规格产品属性关联产品规格
         */
        private String specValues;
        /**
         * 商品列表商品规格产品属性关联是否库存预警
         */
        private boolean warning;

        public String getBarCode() {
            return barCode;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public String getMainImageUrl() {
            return mainImageUrl;
        }

        public String getProductCode() {
            return productCode;
        }

        public long getProductId() {
            return productId;
        }

        /**
         * Variant price, separate from the goods-level goodsPrice; getPointPrice reads only
         * goodsPrice, so a variant price never reaches the point price.
         */
        public double getProductPrice() {
            return productPrice;
        }

        public int getProductStock() {
            return productStock;
        }

        public int getProductStockWarning() {
            return productStockWarning;
        }

        public String getSpecValueIds() {
            return specValueIds;
        }

        public String getSpecValues() {
            return specValues;
        }

        /**
         * Returns the stored flag without computing it from productStock and productStockWarning,
         * so stock 3 with threshold 5 still reports false unless setWarning(true) was called.
         */
        public boolean isWarning() {
            return warning;
        }

        public void setBarCode(String barCode) {
            this.barCode = barCode;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        /**
         * Int flag marking the default variant; nothing here enforces that only one entry in a
         * list has it set.
         */
        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public void setMainImageUrl(String mainImageUrl) {
            this.mainImageUrl = mainImageUrl;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setProductPrice(double productPrice) {
            this.productPrice = productPrice;
        }

        public void setProductStock(int productStock) {
            this.productStock = productStock;
        }

        public void setProductStockWarning(int productStockWarning) {
            this.productStockWarning = productStockWarning;
        }

        /**
         * Kept as a raw string; this class does not parse it or check it against specValues.
         */
        public void setSpecValueIds(String specValueIds) {
            this.specValueIds = specValueIds;
        }

        public void setSpecValues(String specValues) {
            this.specValues = specValues;
        }

        public void setWarning(boolean warning) {
            this.warning = warning;
        }
    }
}
