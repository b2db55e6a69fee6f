/*
 * Shows home-page navigation entries as an icon above a title. updateNavigates copies the given
 * entries into the adapter's own list and redraws. Each bind loads the icon with Glide using
 * rounded corners and a fallback drawable, and attaches a ClickDispatcher of type 1. When tapped,
 * that dispatcher calls handleNavigateClick, which forwards the entry to the listener.
 */
package com.calsafen.app.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.model.home.HomePageData;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import util.LogHelper;

/**
 * 导航入口Adapter
 */
public class NavigateAdapter extends RecyclerView.Adapter<NavigateAdapter.NavigateViewHolder> {

    private Context context;
    /**
     * Owned by the adapter: updateNavigates copies elements in, so later changes to the caller's
     * list do not show here until the next update.
     */
    private List<HomePageData.NavigateItem> navigateList = new ArrayList<>();
    private OnNavigateClickListener clickListener;

    public interface OnNavigateClickListener {
        void onNavigateClick(HomePageData.NavigateItem navigate);
    }

    public NavigateAdapter(Context context, OnNavigateClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void updateNavigates(List<HomePageData.NavigateItem> navigates) {
        e_2.o("NavigateAdapter", "updateNavigates called with " + (navigates != null ? navigates.size() : 0) + " items");
        // The list is cleared first, so a null or empty argument leaves no items.
        this.navigateList.clear();
        if (navigates != null) {
            this.navigateList.addAll(navigates);
        }
        e_2.o("NavigateAdapter", "navigateList size after update: " + navigateList.size());
        notifyDataSetChanged();
    }

    @Override
    public NavigateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493046, parent, false);
        return new NavigateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigateViewHolder holder, int position) {
        HomePageData.NavigateItem navigate = navigateList.get(position);
        // The same listener given to the constructor is passed to every bind.
        holder.bind(navigate, clickListener);
    }

    @Override
    public int getItemCount() {
        return navigateList.size();
    }

    /**
     * A static class, so the click listener arrives as a parameter rather than being read from the
     * adapter.
     */
    public static class NavigateViewHolder extends RecyclerView.ViewHolder {
        ImageView ivNavigateIcon;
        TextView tvNavigateTitle;

        public NavigateViewHolder(View itemView) {
            super(itemView);
            ivNavigateIcon = itemView.findViewById(R.id.iv_navigate_icon);
            tvNavigateTitle = itemView.findViewById(R.id.tv_navigate_title);
        }

        // 由 ClickDispatcher 调用的导航点击回调
        public static void handleNavigateClick(OnNavigateClickListener listener, HomePageData.NavigateItem navigate, View view) {
            // The listener is non-null here, because bind only creates a dispatcher when the
            // listener is non-null.
            listener.onNavigateClick(navigate);
        }

        public void bind(HomePageData.NavigateItem navigate, OnNavigateClickListener listener) {
            tvNavigateTitle.setText(navigate.getTitle());
            e_2.o("NavigateAdapter", "设置导航标题: " + navigate.getTitle());

            // 加载导航图标
            String imageUrl = navigate.getImageUrl();
            LogHelper.logParts("加载导航图标: ", navigate.getTitle(), ", URL: ", imageUrl, "NavigateAdapter");

            // A null or empty URL skips Glide and shows the fallback drawable directly.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // 如果是相对路径，转换为完整URL
                if (imageUrl.startsWith("/")) {
                    // A path starting with "/" is treated as relative and prefixed with a fixed
                    // site origin. For example, "/img/a.png" becomes that origin followed by
                    // "/img/a.png". Absolute URLs pass through unchanged.
                    imageUrl = "https://www.mall.example" + imageUrl;
                }
                LogHelper.logPair("完整图片URL: ", imageUrl, "NavigateAdapter");

                // 使用 Glide 加载图片，添加圆角支持
                com.bumptech.glide.Glide.with(ivNavigateIcon.getContext())
                    .load(imageUrl)
                    .transform(new RoundedCorners(24))  // 圆角，直接在transform中设置
                    .placeholder(2131230922)
                    .error(2131230922)
                    .into(ivNavigateIcon);
            } else {
                // Setting the resource here also replaces any icon left over from an earlier bind
                // of this recycled holder.
                ivNavigateIcon.setImageResource(2131230922);
            }

            // 设置点击事件
            if (listener != null) {
                // A new dispatcher on each bind ties the tap to the entry bound at this position.
                // When the listener is null, no click handler is attached.
                itemView.setOnClickListener(new ClickDispatcher(listener, 1, navigate));
            }
        }
    }
}
