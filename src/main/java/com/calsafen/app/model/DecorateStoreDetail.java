/*
 * Gson model for a response envelope of state, msg, data and timestamp, whose data object holds a
 * string payload and a tip string.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class DecorateStoreDetail {
    
    @SerializedName("state")
    private int state;
    
    @SerializedName("msg")
    private String msg;
    
    /**
     * Maps to the nested Data type, not to a String.
     */
    @SerializedName("data")
    private Data data;
    
    @SerializedName("timestamp")
    private long timestamp;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Static nested, so Gson can construct it without an outer DecorateStoreDetail instance.
     */
    public static class Data {
        /**
         * The inner JSON key "data" maps to decorateData, so both the outer and inner objects use
         * a key named data; the payload stays a raw String and is not parsed here.
         */
        @SerializedName("data")
        private String decorateData;
        
        @SerializedName("showTip")
        private String showTip;

        public String getDecorateData() {
            return decorateData;
        }

        public String getShowTip() {
            return showTip;
        }

        public void setDecorateData(String decorateData) {
            this.decorateData = decorateData;
        }

        public void setShowTip(String showTip) {
            this.showTip = showTip;
        }
    }
}
