/*
 * Holds the same twenty-seven store profile fields as StoreDetailResponse.StoreDetail, with the
 * same names and types, but as a mutable bean with a setter for every field. No field carries
 * @SerializedName, so under Gson's default naming it binds the same JSON keys by field name.
 * Renaming a field here changes the key it reads. Nothing in the class copies from or to
 * StoreDetail, so moving data across means calling each setter in turn.
 */
package com.calsafen.app.model;

public class StoreInfo {
    private String address;
    private String benefitFarmHouseName;
    private String businessLicenseImage;
    private String companyName;
    /**
     * The four score fields are strings, so sorting or averaging needs parsing first, and that
     * parsing has to handle empty or non-numeric text.
     */
    private String comprehensiveScore;
    /**
     * Kept as raw text; no date parsing or format check happens in this class.
     */
    private String createTime;
    private String deliverScore;
    private String descriptionScore;
    /**
     * followNumber and orderFinishedCount are ints that read 0 until set, so a 0 does not show
     * whether a value was ever supplied.
     */
    private int followNumber;
    /**
     * Text, not a boolean, so checks compare against the exact string that was stored.
     */
    private String isFollow;
    /**
     * isOwnShop and isOwnShopValue are set independently. Neither setter updates the other, so a
     * caller changing one keeps the pair in step itself.
     */
    private int isOwnShop;
    private String isOwnShopValue;
    private String mainBusiness;
    private int orderFinishedCount;
    private String personCardDown;
    private String personCardUp;
    private String servicePhone;
    private String serviceScore;
    private String shareLink;
    /**
     * storeBackdrop and storeBackdropUrl, like storeLogo and storeLogoUrl, are distinct fields
     * that nothing links, so setting one leaves its partner unchanged.
     */
    private String storeBackdrop;
    private String storeBackdropUrl;
    private String storeBannerPcUrl;
    /**
     * A long, so an id such as 3000000000, beyond int's 2147483647, is held without overflow.
     */
    private long storeId;
    private String storeLogo;
    private String storeLogoUrl;
    private String storeName;
    private String storeQRCode;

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

    public String getIsFollow() {
        return isFollow;
    }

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

    public String getServiceScore() {
        return serviceScore;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getStoreBackdrop() {
        return storeBackdrop;
    }

    public String getStoreBackdropUrl() {
        return storeBackdropUrl;
    }

    public String getStoreBannerPcUrl() {
        return storeBannerPcUrl;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public String getStoreLogoUrl() {
        return storeLogoUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreQRCode() {
        return storeQRCode;
    }

    /**
     * Each setter stores the value as given, with no checks, so null and empty strings are kept as
     * they are.
     */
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

    public void setFollowNumber(int followNumber) {
        this.followNumber = followNumber;
    }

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

    /**
     * An int argument widens to long without loss, while a literal past int range, such as
     * 3000000000, must be written as 3000000000L.
     */
    public void setStoreId(long storeId) {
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
