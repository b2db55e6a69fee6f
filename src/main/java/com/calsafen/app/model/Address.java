/*
 * Gson-mapped delivery address: each public field is filled from the JSON key named in its
 * annotation.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 收货地址实体类
 */
public class Address {
    
    @SerializedName("addressId")
    public int addressId;
    
    @SerializedName("memberName")
    public String memberName;
    
    @SerializedName("telMobile")
    public String telMobile;
    
    @SerializedName("provinceCode")
    public String provinceCode;
    
    @SerializedName("cityCode")
    public String cityCode;
    
    @SerializedName("districtCode")
    public String districtCode;
    
    @SerializedName("addressAll")
    public String addressAll;
    
    @SerializedName("detailAddress")
    public String detailAddress;
    
    /**
     * Kept as an int number rather than a boolean.
     */
    @SerializedName("isDefault")
    public int isDefault;
    
    /**
     * Address类构造函数
     */
    public Address() {
        // 默认构造函数
    }
}
