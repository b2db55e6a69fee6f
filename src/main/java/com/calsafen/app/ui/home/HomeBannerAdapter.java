/*
 * Shows banner images in a RecyclerView and passes taps on banners that carry an action to a
 * listener set by the caller. A relative image path becomes a full URL on the configured base
 * host, with a proxy port picked by hashing the path, so the same path always maps to the same
 * port. Each bind installs an AdapterClickListener with kind 0, which calls dispatchBannerClick
 * and then the private handleBannerClick. If setOnBannerClickListener was never called, taps are
 * dropped.
 */
package com.calsafen.app.ui.home;

import app.common.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.BannerItem;

import java.util.List;

public class HomeBannerAdapter extends RecyclerView.Adapter<HomeBannerAdapter.BannerViewHolder> {
    private static final String TAG = "HomeBannerAdapter";

    // ========== 从配置管理器获取端口列表 ==========
    private static final String[] PROXY_PORTS = Config.getInstance().getImageProxyPorts();

    private Context context;
    private List<BannerItem> bannerItems;
    private OnBannerClickListener onBannerClickListener;

    public interface OnBannerClickListener {
        void onBannerClick(BannerItem bannerItem);
    }

    public HomeBannerAdapter(Context context, List<BannerItem> bannerItems) {
        this.context = context;
        this.bannerItems = bannerItems;
    }

    /**
     * Static entry that lets AdapterClickListener reach the private click handler.
     */
    public static void dispatchBannerClick(HomeBannerAdapter adapter, BannerItem item, View view) {
        adapter.handleBannerClick(item, view);
    }

    // ========== 根据URL内容生成固定的随机端口 ==========
    private String computeRandomPort(String url) {
        if (url == null || url.isEmpty()) {
            return String.valueOf(PROXY_PORTS[0]);
        }
        // Example: with three ports and a path hash of 10, the index is 10 % 3 = 1, which selects
        // the second port.
        int index = Math.abs(url.hashCode()) % PROXY_PORTS.length;
        return String.valueOf(PROXY_PORTS[index]);
    }

    // ========== 图片URL处理方法（使用统一端口管理）==========
    private String processImageUrl(String relativeUrl) {
        // With no path, an empty string is handed to ImageLoader.
        if (relativeUrl == null || relativeUrl.isEmpty()) {
            return "";
        }

        // 如果已经是完整URL，直接返回
        if (relativeUrl.startsWith("http")) {
            // The prefix check matches both http and https addresses, which are kept as they are.
            return relativeUrl;
        }

        // 根据URL选择代理端口
        String port = computeRandomPort(relativeUrl);
        // The port goes into both the authority and the query. Example: base + ":8081" + "/a.png"
        // + "?port=8081"; a path without its own leading slash gets one.
        String fullUrl = Config.getInstance().getBaseUrl() + ":" + port + (relativeUrl.startsWith("/") ? "" : "/") + relativeUrl + "?port=" + port;
        return fullUrl;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        // Each bind sets a new click listener on the row and replaces the previous one, so a
        // recycled row reports the item it shows now.
        BannerItem item = bannerItems.get(position);

        // 设置图片
        String imageUrl = processImageUrl(item.getUrl());
        ImageLoader.loadImage(context, imageUrl, holder.imageView);

        // 设置点击事件
        holder.itemView.setOnClickListener(new AdapterClickListener(this, item, 0));
    }

    private void handleBannerClick(BannerItem item, View view) {
        // A tap is passed on only when the action type is non-null and not "none". Taps on any
        // other banner are ignored.
        if (!"none".equals(item.getActionType()) && item.getActionType() != null) {
            // 通知点击监听器
            com.bumptech.glide.e_2.o(TAG, "轮播图点击事件 - actionType: " + item.getActionType());
            if (onBannerClickListener != null) {
                onBannerClickListener.onBannerClick(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until updateData supplies a list.
        return bannerItems != null ? bannerItems.size() : 0;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    public void updateData(List<BannerItem> newData) {
        // Only the reference is stored, so later edits to the caller's list appear on the next
        // rebind. notifyDataSetChanged then redraws every row.
        this.bannerItems = newData;
        notifyDataSetChanged();
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.banner_image);
        }
    }
}
