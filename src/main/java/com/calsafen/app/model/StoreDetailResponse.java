/*
 * Maps the JSON envelope for one store's detail: Gson reads the data, msg, state and timestamp
 * keys into the outer fields and reads the object under data into StoreDetail. Both classes expose
 * getters only and have no setters or constructor arguments, so their fields can only be filled
 * reflectively, as Gson does. An instance built in code keeps its defaults. A missing key leaves a
 * string or data null and a numeric field 0, so callers check getData for null before reading any
 * detail getter.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class StoreDetailResponse {
    /**
     * Null when the response has no data key or has a JSON null there.
     */
    @SerializedName("data")
    private StoreDetail data;

    @SerializedName("msg")
    private String msg;

    /**
     * Primitive int, so an absent or null state key leaves 0, and a 0 here looks the same as a
     * value that was never sent.
     */
    @SerializedName("state")
    private int state;

    /**
     * A long holds values past int's maximum of 2147483647, which an int field could not take. An
     * absent key leaves 0.
     */
    @SerializedName("timestamp")
    private long timestamp;

    public StoreDetail getData() { return data; }
    public String getMsg() { return msg; }
    public int getState() { return state; }
    public long getTimestamp() { return timestamp; }

    public static class StoreDetail {
        @SerializedName("address")
        private String address;

        @SerializedName("benefitFarmHouseName")
        private String benefitFarmHouseName;

        @SerializedName("businessLicenseImage")
        private String businessLicenseImage;

        @SerializedName("companyName")
        private String companyName;

        /**
         * The score fields are read as strings, so callers parse them before comparing or
         * averaging. Gson also accepts a JSON number for a String field and stores its text.
         */
        @SerializedName("comprehensiveScore")
        private String comprehensiveScore;

        @SerializedName("createTime")
        private String createTime;

        @SerializedName("deliverScore")
        private String deliverScore;

        @SerializedName("descriptionScore")
        private String descriptionScore;

        @SerializedName("followNumber")
        private int followNumber;

        /**
         * Kept as a String rather than a boolean, so a check must compare against the exact text
         * that arrives.
         */
        @SerializedName("isFollow")
        private String isFollow;

        /**
         * An int that reads 0 when the key is absent. isOwnShopValue is carried separately as
         * text, and nothing here keeps the two consistent.
         */
        @SerializedName("isOwnShop")
        private int isOwnShop;

        @SerializedName("isOwnShopValue")
        private String isOwnShopValue;

        @SerializedName("mainBusiness")
        private String mainBusiness;

        @SerializedName("orderFinishedCount")
        private int orderFinishedCount;

        @SerializedName("personCardDown")
        private String personCardDown;

        @SerializedName("personCardUp")
        private String personCardUp;

        @SerializedName("servicePhone")
        private String servicePhone;

        @SerializedName("serviceScore")
        private String serviceScore;

        @SerializedName("shareLink")
        private String shareLink;

        @SerializedName("storeBackdrop")
        private String storeBackdrop;

        @SerializedName("storeBackdropUrl")
        private String storeBackdropUrl;

        @SerializedName("storeBannerPcUrl")
        private String storeBannerPcUrl;

        /**
         * A long, so an id such as 3000000000, past int's maximum of 2147483647, survives parsing.
         * An absent key yields 0.
         */
        @SerializedName("storeId")
        private long storeId;

        @SerializedName("storeLogo")
        private String storeLogo;

        @SerializedName("storeLogoUrl")
        private String storeLogoUrl;

        @SerializedName("storeName")
        private String storeName;

        @SerializedName("storeQRCode")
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
    }
}
