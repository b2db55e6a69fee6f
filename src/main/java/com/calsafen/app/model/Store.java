/*
 * Holds a shop's detail record, with @SerializedName naming the JSON key for each field. Scores,
 * isFollow and the creation time are strings and are returned unparsed. The constructor fills only
 * the identity, profile, company and score fields and leaves the rest to setters. equals and
 * hashCode both cover all 29 fields, so two stores are equal only when every value matches,
 * including the goods preview list. Each getter and setter reads or writes one field directly,
 * with no conversion or validation.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

/**
 * APP-商铺详情
 */
public class Store {

    /**
     * 是否关注
     */
    @SerializedName("isFollow")
    private String isFollow;
    /**
     * 是否自营
     */
    @SerializedName("isOwnShop")
    private int isOwnShop;
    /**
     * 自营店铺说明
     */
    @SerializedName("isOwnShopValue")
    private String isOwnShopValue;
    /**
     * 服务电话
     */
    @SerializedName("servicePhone")
    private String servicePhone;

    /**
     * 店铺的服务得分
     */
    @SerializedName("serviceScore")
    private String serviceScore;
    /**
     * 分享链接
     */
    @SerializedName("shareLink")
    private String shareLink;

    /**
     * 店铺图片编号
     */
    @SerializedName("storeBackdrop")
    private String storeBackdrop;

    /**
     * 店铺图片路径
     */
    @SerializedName("storeBackdropUrl")
    private String storeBackdropUrl;

    /**
     * 店铺图片
     */
    @SerializedName("storeBannerPcUrl")
    private String storeBannerPcUrl;

    /**
     * 店铺二维码
     */
    @SerializedName("storeQRCode")
    private String storeQRCode;

    /**
     * Kept as a string, so equals compares ids by text, not numerically.
     */
    @SerializedName("storeId")
    private String storeId;


    @SerializedName("storeName")
    private String storeName;

    /**
     * 商家logo图片编号
     */
    @SerializedName("storeLogo")
    private String storeLogo;


    /**
     * 商家简介
     */
    @SerializedName("storeDesc")
    private String storeDesc;

    /**
     * 关注人数
     */
    @SerializedName("followNumber")
    private int followNumber;

    /**
     * 完成订单
     */
    @SerializedName("orderFinishedCount")
    private int orderFinishedCount;

    /**
     * The JSON key goodsListVOList differs from the field name, so the field can be renamed
     * safely, but changing the annotation breaks the mapping.
     */
    @SerializedName("goodsListVOList")
    private List<StoreGoodsPreview> goodsPreviewList;


    /**
     * 经营企业（公司名称）
     */
    @SerializedName("companyName")
    private String companyName;
    /**
     * 收益农舍名称
     */
    @SerializedName("benefitFarmHouseName")
    private String benefitFarmHouseName;
    /**
     * 经营地址
     */
    @SerializedName("address")
    private String address;
    /**
     * 开店时间
     */
    @SerializedName("createTime")
    private String createTime;
    /**
     * 经营范围
     */
    @SerializedName("mainBusiness")
    private String mainBusiness;
    /**
     * 营业执照地址
     */
    @SerializedName("businessLicenseImage")
    private String businessLicenseImage;
    /**
     * 身份证正面
     */
    @SerializedName("personCardUp")
    private String personCardUp;
    /**
     * 身份证反面
     */
    @SerializedName("personCardDown")
    private String personCardDown;

    /**
     * 描述评分
     */
    @SerializedName("descriptionScore")
    private String descriptionScore;
    /**
     * 综合评分
     */
    @SerializedName("comprehensiveScore")
    private String comprehensiveScore;
    /**
     * 准时发货评分
     */
    @SerializedName("deliverScore")
    private String deliverScore;

    /**
     * 商家logo图片路径
     */
    @SerializedName("storeLogoUrl")
    private String storeLogoUrl;

    /**
     * Sets 18 of the 29 fields. isFollow, isOwnShop, isOwnShopValue, servicePhone, serviceScore,
     * shareLink, storeBackdrop, storeBackdropUrl, storeBannerPcUrl, storeQRCode and storeLogoUrl
     * stay null or 0 until their setters run. The list argument is stored by reference, so later
     * changes made by the caller show up in this store and in its equals and hashCode.
     */
    public Store(String storeId, String storeName, String storeLogo, String storeDesc, int followNumber, int orderFinishedCount, List<StoreGoodsPreview> goodsPreviewList, String companyName, String benefitFarmHouseName, String address, String createTime, String mainBusiness, String businessLicenseImage, String personCardUp, String personCardDown, String descriptionScore, String comprehensiveScore, String deliverScore) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.storeLogo = storeLogo;
        this.storeDesc = storeDesc;
        this.followNumber = followNumber;
        this.orderFinishedCount = orderFinishedCount;
        this.goodsPreviewList = goodsPreviewList;
        this.companyName = companyName;
        this.benefitFarmHouseName = benefitFarmHouseName;
        this.address = address;
        this.createTime = createTime;
        this.mainBusiness = mainBusiness;
        this.businessLicenseImage = businessLicenseImage;
        this.personCardUp = personCardUp;
        this.personCardDown = personCardDown;
        this.descriptionScore = descriptionScore;
        this.comprehensiveScore = comprehensiveScore;
        this.deliverScore = deliverScore;
    }
    @Override
    public boolean equals(Object o) {
        // The same instance is equal without comparing any fields.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain Store
        // even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;
        Store store = (Store) o;
        // Compares ints with ==, except isOwnShop, which Objects.equals boxes to the same effect,
        // and compares the rest with Objects.equals, which treats two nulls as equal.
        // goodsPreviewList is compared element by element, in order, through List.equals, so the
        // result also depends on StoreGoodsPreview.equals. Any field added to the class must be
        // added here and in hashCode to keep the two in step.
        return followNumber == store.followNumber && orderFinishedCount == store.orderFinishedCount && Objects.equals(storeId, store.storeId) && Objects.equals(storeName, store.storeName) && Objects.equals(storeLogo, store.storeLogo) && Objects.equals(storeDesc, store.storeDesc) && Objects.equals(goodsPreviewList, store.goodsPreviewList) && Objects.equals(companyName, store.companyName) && Objects.equals(benefitFarmHouseName, store.benefitFarmHouseName) && Objects.equals(address, store.address) && Objects.equals(createTime, store.createTime) && Objects.equals(mainBusiness, store.mainBusiness) && Objects.equals(businessLicenseImage, store.businessLicenseImage) && Objects.equals(personCardUp, store.personCardUp) && Objects.equals(personCardDown, store.personCardDown) && Objects.equals(descriptionScore, store.descriptionScore) && Objects.equals(comprehensiveScore, store.comprehensiveScore) && Objects.equals(deliverScore, store.deliverScore) && Objects.equals(storeLogoUrl, store.storeLogoUrl) && Objects.equals(serviceScore, store.serviceScore) && Objects.equals(isOwnShop, store.isOwnShop) && Objects.equals(isOwnShopValue, store.isOwnShopValue) && Objects.equals(storeBackdrop, store.storeBackdrop) && Objects.equals(storeBackdropUrl, store.storeBackdropUrl) && Objects.equals(storeBannerPcUrl, store.storeBannerPcUrl) && Objects.equals(storeQRCode, store.storeQRCode) && Objects.equals(isFollow, store.isFollow) && Objects.equals(servicePhone, store.servicePhone) && Objects.equals(shareLink, store.shareLink);
    }

    public String getAddress() {
        return address;
    }

    public String getBenefitFarmHouseName() {
        return benefitFarmHouseName;
    }

    public String getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Scores are strings, so parsing them and any fallback for bad text are up to the caller.
     */
    public String getComprehensiveScore() {
        return comprehensiveScore;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeliverScore() {
        return deliverScore;
    }

    public String getDescriptionScore() {
        return descriptionScore;
    }

    public int getFollowNumber() {
        return followNumber;
    }

    /**
     * Returns the stored list itself; editing it changes this store's equality and hash.
     */
    public List<StoreGoodsPreview> getGoodsPreviewList() {
        return goodsPreviewList;
    }

    /**
     * Returned as the raw string; nothing here converts it to a boolean.
     */
    public String getIsFollow() {
        return isFollow;
    }

    /**
     * Kept as an int, while isOwnShopValue holds a separate string that this class never derives
     * from it.
     */
    public int getIsOwnShop() {
        return isOwnShop;
    }

    public String getIsOwnShopValue() {
        return isOwnShopValue;
    }

    public String getMainBusiness() {
        return mainBusiness;
    }

    public int getOrderFinishedCount() {
        return orderFinishedCount;
    }

    public String getPersonCardDown() {
        return personCardDown;
    }

    public String getPersonCardUp() {
        return personCardUp;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    /**
     * Not a constructor argument, so it is null on a constructed Store until setServiceScore runs,
     * while the other three score getters return what the constructor received.
     */
    public String getServiceScore() {
        return serviceScore;
    }

    public String getShareLink() {
        return shareLink;
    }

    /**
     * storeBackdrop and storeBackdropUrl are independent fields; neither getter derives one from
     * the other.
     */
    public String getStoreBackdrop() {
        return storeBackdrop;
    }

    public String getStoreBackdropUrl() {
        return storeBackdropUrl;
    }

    public String getStoreBannerPcUrl() {
        return storeBannerPcUrl;
    }

    public String getStoreDesc() {
        return storeDesc;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    /**
     * Not set by the constructor, so it is null until setStoreLogoUrl runs; storeLogo is a
     * separate field.
     */
    public String getStoreLogoUrl() {
        return storeLogoUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    /**
     * Returns the stored string as is; nothing here builds or checks it.
     */
    public String getStoreQRCode() {
        return storeQRCode;
    }

    @Override
    public int hashCode() {
        // Hashes the same 29 fields that equals compares, so equal stores always hash alike.
        // Because every field has a setter, the hash changes after any set call, so a Store must
        // not be modified while it sits in a HashSet or serves as a HashMap key, or it can no
        // longer be found.
        return Objects.hash(storeId, storeName, storeLogo, storeDesc, followNumber, orderFinishedCount, goodsPreviewList, companyName, benefitFarmHouseName, address, createTime, mainBusiness, businessLicenseImage, personCardUp, personCardDown, descriptionScore, comprehensiveScore, deliverScore, storeLogoUrl, serviceScore, isOwnShop, isOwnShopValue, storeBackdrop, storeBackdropUrl, storeBannerPcUrl, storeQRCode, isFollow, servicePhone, shareLink);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBenefitFarmHouseName(String benefitFarmHouseName) {
        this.benefitFarmHouseName = benefitFarmHouseName;
    }

    public void setBusinessLicenseImage(String businessLicenseImage) {
        this.businessLicenseImage = businessLicenseImage;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setComprehensiveScore(String comprehensiveScore) {
        this.comprehensiveScore = comprehensiveScore;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeliverScore(String deliverScore) {
        this.deliverScore = deliverScore;
    }

    public void setDescriptionScore(String descriptionScore) {
        this.descriptionScore = descriptionScore;
    }

    /**
     * Accepts any int, including negatives; no range is enforced.
     */
    public void setFollowNumber(int followNumber) {
        this.followNumber = followNumber;
    }

    /**
     * Stores the caller's list by reference, as the constructor does.
     */
    public void setGoodsPreviewList(List<StoreGoodsPreview> goodsPreviewList) {
        this.goodsPreviewList = goodsPreviewList;
    }

    /**
     * No check on the value; any string, including null, is stored.
     */
    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public void setIsOwnShop(int isOwnShop) {
        this.isOwnShop = isOwnShop;
    }

    public void setIsOwnShopValue(String isOwnShopValue) {
        this.isOwnShopValue = isOwnShopValue;
    }

    public void setMainBusiness(String mainBusiness) {
        this.mainBusiness = mainBusiness;
    }

    public void setOrderFinishedCount(int orderFinishedCount) {
        this.orderFinishedCount = orderFinishedCount;
    }

    public void setPersonCardDown(String personCardDown) {
        this.personCardDown = personCardDown;
    }

    public void setPersonCardUp(String personCardUp) {
        this.personCardUp = personCardUp;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public void setServiceScore(String serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setStoreBackdrop(String storeBackdrop) {
        this.storeBackdrop = storeBackdrop;
    }

    public void setStoreBackdropUrl(String storeBackdropUrl) {
        this.storeBackdropUrl = storeBackdropUrl;
    }

    public void setStoreBannerPcUrl(String storeBannerPcUrl) {
        this.storeBannerPcUrl = storeBannerPcUrl;
    }

    public void setStoreDesc(String storeDesc) {
        this.storeDesc = storeDesc;
    }

    /**
     * Changing the id also changes equality and the hash, as any setter here does.
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public void setStoreLogoUrl(String storeLogoUrl) {
        this.storeLogoUrl = storeLogoUrl;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreQRCode(String storeQRCode) {
        this.storeQRCode = storeQRCode;
    }
}
