/*
 * Groups history items under one time label, read by Gson from the time and productLookLogInfoList
 * keys.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 历史记录分组模型
 */
public class HistoryGroup {
    @SerializedName("time")
    private String time;

    @SerializedName("productLookLogInfoList")
    private List<HistoryItem> productLookLogInfoList;

    public List<HistoryItem> getProductLookLogInfoList() {return productLookLogInfoList;}

    public String getTime() {return time;}

    public void setProductLookLogInfoList(List<HistoryItem> productLookLogInfoList) {
        this.productLookLogInfoList = productLookLogInfoList;
    }

    public void setTime(String time) {this.time = time;}

    @Override
    public String toString() {
        // The items print through HistoryItem.toString, so the output shows each item's fields in
        // full.
        return "HistoryGroup{" +
                "time='" + time + '\'' +
                ", productLookLogInfoList=" + productLookLogInfoList +
                '}';
    }
}
