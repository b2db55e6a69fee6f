/*
 * Shows a bar of exactly two category tabs taken from the first two list entries, styles one as
 * selected and reports taps. bind hides the row when fewer than two tabs exist. It then sets each
 * title and a CategoryTabClickListener that carries the fixed index 0 or 1, and applies the
 * selection styling. A tap only calls the listener; the styling changes only when bind runs again
 * with a new selectedIndex.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.home.HomePageData;

import java.util.List;

/**
 * 分类标签页ViewHolder
 */
public class HomeCategoryTabsViewHolder extends RecyclerView.ViewHolder {

    private TextView tab1;
    private TextView tab2;
    private OnTabClickListener listener;

    public interface OnTabClickListener {
        void onTabClick(int tabIndex, HomePageData.CategoryTabItem tab);
    }

    public HomeCategoryTabsViewHolder(@NonNull View itemView) {
        super(itemView);
        tab1 = itemView.findViewById(R.id.tab_1);
        tab2 = itemView.findViewById(R.id.tab_2);
    }

    /**
     * Entries past index 1 are ignored, so a list of four tabs shows only the first two.
     */
    public void bind(List<HomePageData.CategoryTabItem> tabs, int selectedIndex, OnTabClickListener listener) {
        this.listener = listener;

        if (tabs == null || tabs.size() < 2) {
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);

        // 设置第一个标签
        HomePageData.CategoryTabItem tab1Item = tabs.get(0);
        tab1.setText(tab1Item.getTitle());
        // Each bind creates a new click object holding this bind's listener and item, replacing
        // the one set by an earlier bind.
        tab1.setOnClickListener(new CategoryTabClickListener(listener, tab1Item, 0));

        // 设置第二个标签
        HomePageData.CategoryTabItem tab2Item = tabs.get(1);
        tab2.setText(tab2Item.getTitle());
        tab2.setOnClickListener(new CategoryTabClickListener(listener, tab2Item, 1));

        // 更新选中状态
        updateSelection(selectedIndex);
    }

    /**
     * Any index other than 0 selects the second tab, including 1, negative values and indexes out
     * of range. The two branches swap the same pair of color and background resources.
     */
    private void updateSelection(int selectedIndex) {
        if (selectedIndex == 0) {
            tab1.setSelected(true);
            tab2.setSelected(false);
            tab1.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), 2131100466));
            tab2.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), 2131100467));

            tab1.setBackgroundResource(2131230912);
            tab2.setBackgroundResource(2131230911);
        } else {
            tab1.setSelected(false);
            tab2.setSelected(true);
            tab1.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), 2131100467));
            tab2.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), 2131100466));

            tab1.setBackgroundResource(2131230911);
            tab2.setBackgroundResource(2131230912);
        }
    }

    /**
     * 分类标签点击监听器
     */
    private static class CategoryTabClickListener implements View.OnClickListener {
        private final OnTabClickListener listener;
        private final HomePageData.CategoryTabItem tabItem;
        private final int tabIndex;

        public CategoryTabClickListener(OnTabClickListener listener, HomePageData.CategoryTabItem tabItem, int tabIndex) {
            this.listener = listener;
            this.tabItem = tabItem;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // A null outer listener turns the tap into a no-op.
            if (listener != null) {
                listener.onTabClick(tabIndex, tabItem);
            }
        }
    }
}
