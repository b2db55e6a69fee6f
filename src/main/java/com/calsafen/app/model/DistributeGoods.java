/*
 * Carries one distributed goods record as plain data: scalar fields for the goods, its store, its
 * audit and offline history and its sales figures, plus two lists whose elements are the nested
 * ActivityInfo and ProductInfo classes. Each field sits behind a getter and setter that only read
 * or assign it, with no checks, conversions or derived values, so whatever a caller sets comes
 * back unchanged. Nothing in the class ties fields to one another; the state code and its text, or
 * the goods-level and per-specification price and stock, agree only if whoever fills them keeps
 * them in step. No constructor is declared, so instances start from the implicit no-argument one
 * with Java's zero and null defaults.
 */
package com.calsafen.app.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * 分销商品
 */
public class DistributeGoods {

    /**
     * The int and long counters and ids default to 0 when never set, so an unset sales count
     * cannot be told apart from a real zero; the BigDecimal, String and List fields default to
     * null instead.
     */
    private int actualSales;//实际销量
    private BigDecimal actualSalesAmount;//实际销售金额
    private String auditComment;//审核备注
    private String auditReason;//驳回理由
    /**
     * Kept as text exactly as given; the yyyyMMddHHmmss pattern is 14 characters long, but nothing
     * here parses or checks it, and createTime below is handled the same way.
     */
    private String auditTime;//审核时间 yyyyMMddHHmmss
    private String auditor;//审核人
    private String barCode;//条码
    /**
     * One comma-separated string rather than a list, so a caller that needs the separate names or
     * ids has to split it on ',' itself; region below works the same way.
     */
    private String categoryPath;//所属三级分类名称及id路径，英文逗号分隔 // 注：只有一个
    private String createTime;//创建时间 yyyyMMddHHmmss
    private long distributeTemplateId;//分销商品模板ID
    private String distributeTemplateName;//分销商品模板名称
    private String frontConfigPic;//商品是否配置正面重点
    private String goodsBrief;//商品简介
    /**
     * activityList and productList keep whatever List reference their setter received, so entries
     * the caller adds or removes later also show through the getter.
     */
    private List<ActivityInfo> activityList;//商品参与活动
    /**
     * Money values here are BigDecimal, so compare them with compareTo: equals also compares scale
     * and treats 1.0 and 1.00 as different.
     */
    private BigDecimal commission;//佣金
    private List<String> goodsFeatures;//商品特色
    private long goodsId;//商品ID
    private String goodsName;//商品名称
    private BigDecimal goodsPrice;//商品价格
    private int goodsStock;//商品库存
    /**
     * A plain int code with no enum or range check, so any value is stored.
     */
    private int goodsType;//商品类型：零售商品，赠送商品...
    /**
     * A 1/0 int flag rather than a boolean, as is storeIsRecommend; values other than 1 and 0 are
     * stored as they are.
     */
    private int isOffline;//是否已下线1是0否
    private String mainImage;//商品主图
    private BigDecimal marketPrice;//市场价格
    private String offlineComment;//下线备注
    private String offlineReason;//下线原因
    private String onlineTime;//上线时间
    /**
     * Separate from the productId carried by each ProductInfo in productList; nothing here checks
     * that it matches any of them.
     */
    private long productId;//productId
    private List<ProductInfo> productList;//商品规格
    private String region;//地区，店铺地址三级及ID路径，英文逗号分隔
    private String regionFullName;//店铺地址中文路径，英文逗号分隔
    private String shelfTime;//上架时间
    /**
     * The codes 1 to 4 are documented but not enforced; an instance whose setState was never
     * called holds 0, which is none of them.
     */
    private int state;//申请状态(1:待提交,2:待审核,3:审核拒绝,4:审核通过)
    /**
     * Filled on its own and never derived from state, so the two can disagree.
     */
    private String stateValue;//申请状态值
    private int storeIsRecommend;//店铺是否配置推荐1是0否
    private long storeId;//店铺ID
    private String storeName;//店铺名称
    /**
     * Held apart from actualSales; the class computes no combined total of the two.
     */
    private int virtualSales;//虚拟销量

    /**
     * One activity the goods takes part in, as three long ids and a name; its goodsId is separate
     * from the enclosing record's goodsId and nothing checks that they match.
     */
    public static class ActivityInfo {
        private long activityId;//活动id
        private long goodsId;//商品id
        private long id;//活动商品ID
        private String name;//商品活动名字

        public long getActivityId() {
            return activityId;
        }

        public void setActivityId(long activityId) {
            this.activityId = activityId;
        }

        public long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(long goodsId) {
            this.goodsId = goodsId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One specification of the goods with its own code, price, stock and image; specValueIds and
     * specValues are plain strings, so pairing each id with its value depends on how the producer
     * formatted both.
     */
    public static class ProductInfo {
        private String barCode;//条码
        private long goodsId;//商品ID
        private String goodsName;//商品名称
        /**
         * A 0/1 int flag; nothing in the class stops several entries in productList from all being
         * marked 1, or none.
         */
        private int isDefault;//是否默认0否1是
        private String mainImageUrl;//规格图片
        private String productCode;//商品编码
        private long productId;
        private BigDecimal productPrice;//商品价格
        private int productStock;//商品库存
        private int productStockWarning;//商品库存预警
        private String specValueIds;//规格id
        private String specValues;//规格值
        /**
         * Set only through setWarning; the class never works it out from productStock and
         * productStockWarning, so with stock 3 and a warning level of 5 it can still read false.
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

        public BigDecimal getProductPrice() {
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
         * Uses the is prefix of the JavaBean convention for a boolean, so the bean property is
         * named warning.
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

        /**
         * Takes null as well, leaving the price unset.
         */
        public void setProductPrice(BigDecimal productPrice) {
            this.productPrice = productPrice;
        }

        public void setProductStock(int productStock) {
            this.productStock = productStock;
        }

        public void setProductStockWarning(int productStockWarning) {
            this.productStockWarning = productStockWarning;
        }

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


    /**
     * Returns the stored reference itself, which is null until setActivityList has been called, so
     * code that iterates it must handle null.
     */
    public List<ActivityInfo> getActivityList() {
        return activityList;
    }

    public int getActualSales() {
        return actualSales;
    }

    public BigDecimal getActualSalesAmount() {
        return actualSalesAmount;
    }

    public String getAuditComment() {
        return auditComment;
    }

    public String getAuditReason() {
        return auditReason;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String getAuditor() {
        return auditor;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getCategoryPath() {
        return categoryPath;
    }

    public BigDecimal getCommission() {
        return commission;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getDistributeTemplateId() {
        return distributeTemplateId;
    }

    public String getDistributeTemplateName() {
        return distributeTemplateName;
    }

    public String getFrontConfigPic() {
        return frontConfigPic;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    /**
     * Returns the stored list as it is, null until set; each entry is one feature string.
     */
    public List<String> getGoodsFeatures() {
        return goodsFeatures;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public BigDecimal getGoodsPrice() {
        return goodsPrice;
    }

    public int getGoodsStock() {
        return goodsStock;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public String getMainImage() {
        return mainImage;
    }

    public BigDecimal getMarketPrice() {
        return marketPrice;
    }

    public String getOfflineComment() {
        return offlineComment;
    }

    public String getOfflineReason() {
        return offlineReason;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public long getProductId() {
        return productId;
    }

    /**
     * Same reference that setProductList stored, or null; its entries are the ProductInfo objects
     * described above.
     */
    public List<ProductInfo> getProductList() {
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
     * Returns the raw code only; the text for it comes from getStateValue.
     */
    public int getState() {
        return state;
    }

    public String getStateValue() {
        return stateValue;
    }

    public int getStoreIsRecommend() {
        return storeIsRecommend;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getVirtualSales() {
        return virtualSales;
    }

    /**
     * Stores the caller's list without copying it, so both sides share one list afterwards.
     */
    public void setActivityList(List<ActivityInfo> activityList) {
        this.activityList = activityList;
    }

    public void setActualSales(int actualSales) {
        this.actualSales = actualSales;
    }

    public void setActualSalesAmount(BigDecimal actualSalesAmount) {
        this.actualSalesAmount = actualSalesAmount;
    }

    public void setAuditComment(String auditComment) {
        this.auditComment = auditComment;
    }

    public void setAuditReason(String auditReason) {
        this.auditReason = auditReason;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    public void setCommission(BigDecimal commission) {
        this.commission = commission;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDistributeTemplateId(long distributeTemplateId) {
        this.distributeTemplateId = distributeTemplateId;
    }

    public void setDistributeTemplateName(String distributeTemplateName) {
        this.distributeTemplateName = distributeTemplateName;
    }

    public void setFrontConfigPic(String frontConfigPic) {
        this.frontConfigPic = frontConfigPic;
    }

    public void setGoodsBrief(String goodsBrief) {
        this.goodsBrief = goodsBrief;
    }

    /**
     * Keeps the given reference; passing null clears the features.
     */
    public void setGoodsFeatures(List<String> goodsFeatures) {
        this.goodsFeatures = goodsFeatures;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(BigDecimal goodsPrice) {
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

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setMarketPrice(BigDecimal marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setOfflineComment(String offlineComment) {
        this.offlineComment = offlineComment;
    }

    public void setOfflineReason(String offlineReason) {
        this.offlineReason = offlineReason;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Keeps the given reference without copying, like setActivityList.
     */
    public void setProductList(List<ProductInfo> productList) {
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

    /**
     * Any int is accepted here, including codes outside the documented 1 to 4.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setStateValue(String stateValue) {
        this.stateValue = stateValue;
    }

    public void setStoreIsRecommend(int storeIsRecommend) {
        this.storeIsRecommend = storeIsRecommend;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setVirtualSales(int virtualSales) {
        this.virtualSales = virtualSales;
    }
}
