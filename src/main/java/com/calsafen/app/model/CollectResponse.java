/*
 * Gson model of a list response: state and msg plus a nested data object holding the item list,
 * each field bound by its SerializedName key. It has getters only, so its values come from Gson.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 收藏商品列表响应模型（/v3/member/front/followProduct/list）
 */
public class CollectResponse {
    @SerializedName("state")
    private int state;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private CollectData data;

    public int getState() {return state;}

    public String getMsg() {return msg;}

    public CollectData getData() {return data;}

    @Override
    public String toString() {
        return "CollectResponse{" +
                "state=" + state +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * 收藏列表数据
     */
    public static class CollectData {
        /**
         * Stays null when the list key is absent from the JSON.
         */
        @SerializedName("list")
        private List<CollectItem> list;

        public List<CollectItem> getList() {return list;}

        @Override
        public String toString() {
            return "CollectData{list=" + list + '}';
        }
    }
}
