/*
 * Plain data holder for one decoration block: an id, a type string and a Props object whose four
 * lists carry notices, navigation entries, goods cards and image ads. Nothing here initialises the
 * fields, so any list the filler leaves unset stays null. Callers must null-check before
 * iterating.
 */
package com.calsafen.app.ui.home;

import java.util.List;

public class DecoItem {
    public String id;
    public String type;
    public Props props;

    public static class Props {
        public List<NoticeData> notices;
        public List<NavigationData> navs;
        public List<GoodsCardData> goods;
        public List<ImageAdData> data;
    }

    public static class NoticeData {
        public String text;
        public String link;
        public String actionType;
    }

    public static class NavigationData {
        public String title;
        public String img;
        public String link;
        public String actionType;
        public String categoryId;
    }

    public static class GoodsCardData {
        public String id;
        public String name;
        public String price;
        public String image;
    }

    public static class ImageAdData {
        public String img;
        public String link;
        public String actionType;
        public String productId;
        public String goodsId;
        public String keyword;
    }
}
