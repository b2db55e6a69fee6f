/*
 * Container for three static nested beans; the outer class has no fields, so each nested type is
 * used on its own.
 */
package com.calsafen.app.model.home;

/**
 * Items of the native home page: navigation entries, announcements and category tabs. Plain
 * beans with no Gson annotations, so the JSON keys must match the field names.
 */
public class HomePageData {

    /**
     * Read-only: title and imageUrl have getters only and are null when the source lacks them.
     */
    public static class NavigateItem {
        private String title;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class AnnouncementItem {
        private String content;

        public String getContent() {
            return content;
        }
    }

    public static class CategoryTabItem {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
