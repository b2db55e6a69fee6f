/*
 * Binds a search entry row that shows a fixed hint and forwards taps to a listener that takes no
 * arguments.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;

/**
 * 搜索框ViewHolder
 */
public class HomeSearchViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout searchContainer;
    private TextView tvSearchHint;

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    public HomeSearchViewHolder(@NonNull View itemView) {
        super(itemView);

        searchContainer = itemView.findViewById(R.id.search_container);
        tvSearchHint = itemView.findViewById(R.id.tv_search_hint);
    }

    /**
     * The search container and the whole row each get their own SearchClickListener wrapping the
     * same listener. A tap on either one reaches onSearchClick, and a null listener makes both
     * taps no-ops.
     */
    public void bind(OnSearchClickListener listener) {
        // 设置搜索框提示
        tvSearchHint.setText("搜索商品");

        // 设置点击事件
        searchContainer.setOnClickListener(new SearchClickListener(listener));
        itemView.setOnClickListener(new SearchClickListener(listener));
    }

    /**
     * 搜索点击监听器
     */
    private static class SearchClickListener implements View.OnClickListener {
        private final OnSearchClickListener listener;

        public SearchClickListener(OnSearchClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Only a null check guards the call; the tapped view is not read.
            if (listener != null) {
                listener.onSearchClick();
            }
        }
    }
}
