/*
 * Builds a row of navigation entries from a Gson JsonObject. bindData clears the container in the
 * inflated layout, then for each object in the "list" array it calls createNavigationItem, which
 * builds a vertical LinearLayout holding a Glide-loaded icon and, when there is one, a title.
 * Non-object array elements are skipped, and a missing or non-array "list" leaves the container
 * empty. Because the container is cleared first, binding the same view again replaces the entries
 * instead of adding to them. Items are made clickable with a selector background, but no click
 * handler is attached here.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;

/**
 * 导航装饰器 (navigation)
 *
 * 数据为 JsonObject，"list" 数组中每一项生成一个导航项（图标 + 标题）。
 */
public class NavigationDecorator extends BaseDecorator {

    private static final String TAG = "NavigationDecorator";

    public NavigationDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.decorator_navigation, parent, false);
    }

    @Override
    public void bindData(View view, Object dataObj) {
        // A null dataObj is logged and ignored like any other type mismatch.
        if (!(dataObj instanceof JsonObject)) {
            Log.w(TAG, "数据类型不匹配，期望JsonObject，实际: " +
                  (dataObj == null ? "null" : dataObj.getClass().getSimpleName()));
            return;
        }

        try {
            JsonObject data = (JsonObject) dataObj;

            LinearLayout container = view.findViewById(R.id.ll_navigation_container);
            container.removeAllViews();

            if (data.has("list") && data.get("list").isJsonArray()) {
                JsonArray navigationList = data.getAsJsonArray("list");
                for (JsonElement element : navigationList) {
                    if (!element.isJsonObject()) continue;
                    JsonObject navObj = element.getAsJsonObject();
                    // If building an item throws, for example when "url" or "title" holds a JSON
                    // object, the loop stops at the catch and the items already added stay in the
                    // container.
                    LinearLayout navigationItem = createNavigationItem(navObj);
                    container.addView(navigationItem);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "数据绑定失败", e);
        }
    }

    @Override
    public String getType() {
        return "navigation";
    }

    /**
     * 创建导航项
     */
    private LinearLayout createNavigationItem(JsonObject navObj) {
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(android.view.Gravity.CENTER);
        // These 16s are raw pixels, not scaled by density like the icon size and the title margin
        // below.
        itemLayout.setPadding(0, 16, 0, 16);

        // 设置布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // Width 0 with weight 1 lets a horizontal parent split its width equally among the items;
        // with four items, each gets a quarter.
        itemLayout.setLayoutParams(layoutParams);

        // 图标
        ImageView iconView = new ImageView(context);
        // 40 is multiplied by the screen density to get pixels, so at density 3.0 the icon is 120
        // by 120 px; the int cast drops any fraction.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
            (int) (40 * context.getResources().getDisplayMetrics().density),
            (int) (40 * context.getResources().getDisplayMetrics().density));
        iconView.setLayoutParams(iconParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 加载图标图片
        String iconUrl = "";
        if (navObj.has("url")) {
            iconUrl = navObj.get("url").getAsString();
        }
        // An absent or empty "url" shows the placeholder drawable directly and does not call
        // Glide.
        if (!iconUrl.isEmpty()) {
            // Root-relative paths get the same fixed host in front as in the image-ad block.
            if (iconUrl.startsWith("/")) {
                iconUrl = "https://www.mall.example:3000" + iconUrl;
            }
            Glide.with(context)
                .load(iconUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(iconView);
        } else {
            iconView.setImageResource(R.drawable.placeholder);
        }

        itemLayout.addView(iconView);

        // 标题
        String title = "";
        // "title" takes precedence over "text"; with neither, the title stays empty, no TextView
        // is added and the item shows only its icon.
        if (navObj.has("title")) {
            title = navObj.get("title").getAsString();
        } else if (navObj.has("text")) {
            title = navObj.get("text").getAsString();
        }

        if (!title.isEmpty()) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(12);
            titleView.setTextColor(0xFF666666);
            titleView.setGravity(android.view.Gravity.CENTER);
            titleView.setSingleLine(true);
            // Single line with an end ellipsis, so a long title cannot wrap and make its item
            // taller than the others.
            titleView.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // An 8 dp gap between icon and title, converted to pixels the same way as the icon
            // size.
            titleParams.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            titleView.setLayoutParams(titleParams);

            itemLayout.addView(titleView);
        }

        // 设置可点击背景
        itemLayout.setBackground(context.getDrawable(android.R.drawable.list_selector_background));
        itemLayout.setClickable(true);
        itemLayout.setFocusable(true);

        e_2.o(TAG, "添加导航项: " + title + ", 图标: " + iconUrl);
        return itemLayout;
    }
}
