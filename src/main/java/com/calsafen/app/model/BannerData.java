/*
 * Bean holding data as a raw string, which callers must parse themselves.
 */
package com.calsafen.app.model;

/**
 * 区域装修数据：data 为横幅列表的 JSON 字符串
 */
public class BannerData {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
