/*
 * Gson model whose only content is a list of BannerItem entries; the list is null when the key is
 * absent.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Banner section. list is read from the JSON key of the same name.
 */
public class BannerExtra {

    @SerializedName("list")
    private List<BannerItem> list;

    public List<BannerItem> getList() {
        return list;
    }
}
