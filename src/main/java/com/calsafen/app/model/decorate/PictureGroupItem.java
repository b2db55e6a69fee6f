/*
 * Models a picture group block for Gson: a style string and a list of PictureItem entries, each
 * with an id, url, content text, action type and free-form extra. All fields have explicit keys,
 * and the classes only store and return values.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PictureGroupItem {

    @SerializedName("style")
    private String style;

    /**
     * Null, not empty, when the JSON has no list key; check before iterating.
     */
    @SerializedName("list")
    private List<PictureItem> list;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<PictureItem> getList() {
        return list;
    }

    public String getStyle() {
        return style;
    }

    public void setList(List<PictureItem> list) {
        this.list = list;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public static class PictureItem {
        @SerializedName("actionType")
        private String actionType;
        @SerializedName("content")
        private String content;
        /**
         * Typed Object, so Gson yields a map for a JSON object, a list for an array and a Double
         * for any number; check the type before casting.
         */
        @SerializedName("extra")
        private Object extra;
        @SerializedName("id")
        private String id;
        @SerializedName("url")
        private String url;

        public String getActionType() {
            return actionType;
        }

        public String getContent() {
            return content;
        }

        public Object getExtra() {
            return extra;
        }

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
