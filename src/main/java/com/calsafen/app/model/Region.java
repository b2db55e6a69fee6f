/*
 * Keeps a region code and a region name as private strings behind plain accessors, whose setters
 * store any value, null included, without checks.
 */
package com.calsafen.app.model;

/**
 * 行政区域
 */
public class Region {
    private String regionCode;
    private String regionName;

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
