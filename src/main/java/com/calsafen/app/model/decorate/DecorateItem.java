/*
 * One generic decoration block: a type string, an id, and extra kept as a raw JsonElement, so any
 * JSON shape is accepted there and is left unparsed by this class.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class DecorateItem {
    @SerializedName("extra")
    private JsonElement extra;
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;

    public JsonElement getExtra() {
        return extra;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setExtra(JsonElement extra) {
        this.extra = extra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
