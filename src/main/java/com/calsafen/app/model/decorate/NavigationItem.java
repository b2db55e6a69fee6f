/*
 * Groups two plain holders with public fields: Config, one navigation entry with id, url, text and
 * an Action, and Action, carrying action type, category, link, ids and keyword.
 */
package com.calsafen.app.model.decorate;

public class NavigationItem {

    public static class Config {
        public String id;
        public String url;
        public String text;
        public Action action;

        /**
         * Leaves every field null.
         */
        public Config() {
        }

        public Config(String id, String url, String text, Action action) {
            this.id = id;
            this.url = url;
            this.text = text;
            this.action = action;
        }
    }

    public static class Action {
        public String actionType;
        public String categoryId;
        public String link;
        public String productId;
        public String goodsId;
        // 商品关键字
        public String keyword;

        public Action() {
        }

        /**
         * Sets only actionType, categoryId and link; productId, goodsId and keyword stay null
         * until assigned directly.
         */
        public Action(String actionType, String categoryId, String link) {
            this.actionType = actionType;
            this.categoryId = categoryId;
            this.link = link;
        }
    }

}
