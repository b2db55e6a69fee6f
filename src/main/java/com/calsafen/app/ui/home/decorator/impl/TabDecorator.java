/*
 * Builds a row of selectable tabs and reports the selection to an OnTabSelectedListener.
 * createView stores the inflated root in decoratorView, and selectTab later restyles the tabs
 * through that stored reference, so createView must run before bindData or any tap. bindData
 * accepts only a JsonObject. bindJsonData rebuilds tabItems and the container's views from the
 * "tabs" array, or from two built-in tabs when that array is absent, then selects the first tab,
 * which highlights it and calls the listener. tabItems and currentSelectedTab are state shared
 * between binding and the tab click handlers.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签切换装饰器 (Tab切换)
 * 支持JSON数据和选中回调
 */
public class TabDecorator extends BaseDecorator {

    public static final String TYPE = "tab";
    /**
     * Kept in the same order as the tab views so that one position indexes both, and cleared on
     * every bind.
     */
    private List<TabItem> tabItems = new ArrayList<>();
    /**
     * Optional; set it before bindData to receive the first-tab selection made during binding.
     */
    private OnTabSelectedListener tabSelectedListener;
    private View decoratorView; // 保存装饰器视图引用
    /**
     * Starts at 0 and is reset before the select-first step below on every bind.
     */
    private int currentSelectedTab = 0; // 当前选中的tab索引

    public interface OnTabSelectedListener {
        void onTabSelected(TabItem selectedItem);
    }

    public TabDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        decoratorView = inflater.inflate(R.layout.decorator_tab, parent, false);
        return decoratorView;
    }

    @Override
    public void bindData(View view, Object data) {
        if (data instanceof JsonObject) {
            JsonObject json = (JsonObject) data;
            bindJsonData(view, json);
        }
    }

    /**
     * 绑定JSON格式数据（读取"tabs"数组）
     */
    private void bindJsonData(View view, JsonObject json) {
        LinearLayout tabContainer = view.findViewById(R.id.ll_tab_container);
        tabContainer.removeAllViews();
        // The views and the items are cleared together, so tabs from an earlier bind cannot remain
        // selectable.
        tabItems.clear();

        if (json.has("tabs") && json.get("tabs").isJsonArray()) {
            // JSON数组中的每一项生成一个tab
            JsonArray tabs = json.getAsJsonArray("tabs");
            for (int i = 0; i < tabs.size(); i++) {
                JsonElement element = tabs.get(i);
                if (element.isJsonObject()) {
                    JsonObject t = element.getAsJsonObject();
                    // Missing fields become empty strings, but a field holding a JSON object or
                    // array makes getAsString throw, and nothing on this path catches it.
                    String title = t.has("title") ? t.get("title").getAsString() : "";
                    String type = t.has("type") ? t.get("type").getAsString() : "";
                    String id = t.has("id") ? t.get("id").getAsString() : "";
                    TabItem tabItem = new TabItem(title, type, id);
                    tabItems.add(tabItem);
                    // The array index i becomes the tab's position and is captured by its click
                    // lambda.
                    View tabView = createTabView(tabContainer, tabItem, i);
                    tabContainer.addView(tabView);
                }
            }
        } else {
            // 没有tabs时写死两个tab
            TabItem item1 = new TabItem("优品甄选", "featured", "featured");
            TabItem item2 = new TabItem("新品首发", "new", "new");
            tabItems.add(item1);
            tabItems.add(item2);
            // Positions 0 and 1 match the order in which the items and the views are added.
            View tabView1 = createTabView(tabContainer, item1, 0);
            View tabView2 = createTabView(tabContainer, item2, 1);
            tabContainer.addView(tabView1);
            tabContainer.addView(tabView2);
        }

        // 默认选中第一个tab
        if (!tabItems.isEmpty()) {
            // Clear the stored index so selectTab does not return early, the first tab gets its
            // highlight and the listener is called.
            currentSelectedTab = -1;
            selectTab(0);
        }
    }

    /**
     * 创建标签视图
     */
    private View createTabView(ViewGroup parent, TabItem tabItem, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching to the parent; the caller adds it, so the view order follows
        // tabItems.
        View tabView = inflater.inflate(R.layout.item_tab_view, parent, false);

        TextView titleView = tabView.findViewById(R.id.tv_tab_title);
        View indicatorView = tabView.findViewById(R.id.view_tab_indicator);

        titleView.setText(tabItem.title);

        // 设置点击事件
        tabView.setOnClickListener(v -> {
            selectTab(position);
        });

        return tabView;
    }

    /**
     * 选中标签
     */
    private void selectTab(int position) {
        // Out-of-range positions are ignored, including any call while tabItems is empty.
        if (position < 0 || position >= tabItems.size()) return;

        // 如果点击的是已经选中的tab，不进行任何操作
        if (position == currentSelectedTab) {
            // A repeated tap on the current tab neither restyles the tabs nor calls the listener
            // again.
            return;
        }

        currentSelectedTab = position; // 更新当前选中的tab

        // 获取标签容器
        LinearLayout tabContainerView = decoratorView.findViewById(R.id.ll_tab_container);

        // 更新所有标签的UI状态
        for (int i = 0; i < tabContainerView.getChildCount(); i++) {
            View tabView = tabContainerView.getChildAt(i);
            TextView titleView = tabView.findViewById(R.id.tv_tab_title);
            View indicatorView = tabView.findViewById(R.id.view_tab_indicator);

            // Every child is restyled on each selection, so only the chosen child shows the orange
            // title and the visible indicator.
            if (i == position) {
                // 选中状态
                titleView.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                // 未选中状态
                titleView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                // INVISIBLE rather than GONE keeps the indicator's space, so the titles do not
                // shift when the selection moves.
                indicatorView.setVisibility(View.INVISIBLE);
            }
        }

        // 触发回调
        if (tabSelectedListener != null && position < tabItems.size()) {
            // The listener receives the stored TabItem object itself, so changing its fields also
            // changes the entry in tabItems.
            tabSelectedListener.onTabSelected(tabItems.get(position));
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        // Replaces any previous listener, and null turns callbacks off.
        this.tabSelectedListener = listener;
    }

    /**
     * 标签项数据类
     */
    public static class TabItem {
        public String title;
        public String type;
        public String id;

        public TabItem(String title, String type, String id) {
            this.title = title;
            this.type = type;
            this.id = id;
        }
    }
}
