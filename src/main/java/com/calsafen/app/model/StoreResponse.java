/*
 * Wraps one Store under the data key, together with a code and a msg. A missing code reads 0 and a
 * missing data reads null, so check getData before use.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class StoreResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private Store data;

    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public Store getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Store data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
