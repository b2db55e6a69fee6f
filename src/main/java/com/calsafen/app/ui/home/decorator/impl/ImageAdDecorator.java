/*
 * Renders an image-ad block. createView inflates the layout. bindData reads a Gson JsonObject and
 * loads one picture into its ImageView with Glide, and a tap on that picture passes the first list
 * entry's action fields to the inherited clickListener. When a "list" array is present, only its
 * first entry is used and its "url" drives the image; otherwise a top-level "url" is loaded and no
 * click handler is set here. Paths starting with "/" get a fixed https host put in front, and any
 * parse failure is caught and logged, which stops binding at that point.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;

/**
 * 图片广告装饰器 (image-ad)
 *
 * 数据为 JsonObject：有 "list" 数组时只处理第一项，否则读取顶层 "url"。
 */
public class ImageAdDecorator extends BaseDecorator {

    private static final String TAG = "ImageAdDecorator";

    public ImageAdDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.decorator_image_ad, parent, false);
    }

    @Override
    public void bindData(View view, Object dataObj) {
        // A null dataObj is logged with the type name "null".
        if (!(dataObj instanceof JsonObject)) {
            Log.w(TAG, "数据类型不匹配，期望JsonObject，实际: " +
                  (dataObj == null ? "null" : dataObj.getClass().getSimpleName()));
            return;
        }

        try {
            JsonObject data = (JsonObject) dataObj;

            ImageView imageAdView = view.findViewById(R.id.iv_image_ad);

            // The list branch wins even when a top-level "url" is also present, and an empty array
            // falls through without touching the image or its click handler.
            if (data.has("list") && data.get("list").isJsonArray()) {
                JsonArray list = data.getAsJsonArray("list");
                if (list.size() > 0) {
                    // Throws IllegalStateException if the first entry is not a JSON object; the
                    // catch below logs it and no image is loaded.
                    JsonObject firstItem = list.get(0).getAsJsonObject();
                    String imageUrl = "";
                    if (firstItem.has("url")) {
                        imageUrl = firstItem.get("url").getAsString();
                    }

                    // 加载图片
                    if (!imageUrl.isEmpty()) {
                        // A root-relative value such as "/img/a.png" becomes the fixed host
                        // followed by that path, while absolute URLs are loaded unchanged.
                        if (imageUrl.startsWith("/")) {
                            imageUrl = "https://www.mall.example:3000" + imageUrl;
                        }
                        // Glide shows the placeholder while loading and again on failure, so a bad
                        // or unreachable URL leaves the placeholder rather than an empty view.
                        Glide.with(context)
                            .load(imageUrl)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(imageAdView);
                        e_2.o(TAG, "加载图片: " + imageUrl);
                    }

                    // 绑定点击事件
                    imageAdView.setOnClickListener(v -> handleImageAdClick(firstItem));
                }
            } else if (data.has("url")) {
                // getAsString throws for a JSON object, array or null value here; that lands in
                // the catch and is logged, and the image is left as it was.
                String imageUrl = data.get("url").getAsString();
                if (imageUrl.startsWith("/")) {
                    imageUrl = "https://www.mall.example:3000" + imageUrl;
                }
                Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageAdView);
                e_2.o(TAG, "加载单张图片: " + imageUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "数据绑定失败", e);
        }
    }

    @Override
    public String getType() {
        return "image-ad";
    }

    /**
     * 处理图片广告点击
     */
    private void handleImageAdClick(JsonObject firstItem) {
        // A tap does nothing unless a listener is registered and the entry carries "actionType"; a
        // missing "link" or "keyword" is passed as an empty string, as are both id arguments.
        if (clickListener != null && firstItem.has("actionType")) {
            String actionType = firstItem.get("actionType").getAsString();
            String link = firstItem.has("link") ? firstItem.get("link").getAsString() : "";
            String keyword = firstItem.has("keyword") ? firstItem.get("keyword").getAsString() : "";
            // 这里 goodsId/productId 传空串
            String goodsId = "";
            String productId = "";
            clickListener.onImageAdClick(actionType, link, keyword, goodsId, productId);
        }
    }

    /**
     * 图片广告数据类
     */
    public static class ImageAdData {
        public String imageUrl;
        public int outerPadding;    // 外边距
        public ActionData action;

        public ImageAdData(String imageUrl, int outerPadding, ActionData action) {
            this.imageUrl = imageUrl;
            this.outerPadding = outerPadding;
            this.action = action;
        }
    }

    /**
     * 动作数据类
     */
    public static class ActionData {
        public String actionType;   // 动作类型
        public String link;         // 链接地址
        public String keyword;      // 搜索关键词
        public String goodsId;      // 商品ID
        public String productId;    // 产品ID

        public ActionData(String actionType, String link, String keyword, String goodsId, String productId) {
            this.actionType = actionType;
            this.link = link;
            this.keyword = keyword;
            this.goodsId = goodsId;
            this.productId = productId;
        }
    }
}
