/*
 * Shows home navigation entries as an icon plus a text in a RecyclerView. Every tap goes straight
 * to a listener set by the caller, with no check on the item's contents. An icon with a relative
 * path becomes a base-URL address whose proxy port is picked by hashing the path into the
 * configured port list. Binding installs an AdapterClickListener with kind 1, which calls
 * dispatchNavigationClick and then handleNavigationClick. With no listener set, taps do nothing.
 */
package com.calsafen.app.ui.home;

import app.common.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.NavigationItem;

import java.util.List;

public class HomeNavigationAdapter extends RecyclerView.Adapter<HomeNavigationAdapter.NavigationViewHolder> {
    private static final String TAG = "HomeNavigationAdapter";

    // ========== 从配置管理器获取端口列表 ==========
    private static final String[] PROXY_PORTS = Config.getInstance().getImageProxyPorts();

    private Context context;
    private List<NavigationItem.Config> navigationItems;
    private OnNavigationClickListener onNavigationClickListener;

    public interface OnNavigationClickListener {
        void onNavigationClick(NavigationItem.Config navigationItem);
    }

    public HomeNavigationAdapter(Context context, List<NavigationItem.Config> navigationItems) {
        this.context = context;
        this.navigationItems = navigationItems;
    }

    /**
     * Static bridge from AdapterClickListener to the private handler.
     */
    public static void dispatchNavigationClick(HomeNavigationAdapter adapter, NavigationItem.Config item, View view) {
        adapter.handleNavigationClick(item, view);
    }

    // ========== 根据URL内容生成固定的随机端口 ==========
    private String computeRandomPort(String url) {
        if (url == null || url.isEmpty()) {
            return String.valueOf(PROXY_PORTS[0]);
        }
        // Example: a hash of -7 becomes 7 through Math.abs, and with two ports 7 % 2 = 1 selects
        // the second port.
        int index = Math.abs(url.hashCode()) % PROXY_PORTS.length;
        return String.valueOf(PROXY_PORTS[index]);
    }

    // ========== 图片URL处理方法（使用统一端口管理）==========
    private String processImageUrl(String relativeUrl) {
        // A missing icon path gives an empty string, which is passed to ImageLoader.
        if (relativeUrl == null || relativeUrl.isEmpty()) {
            return "";
        }

        // 如果已经是完整URL，直接返回
        if (relativeUrl.startsWith("http")) {
            return relativeUrl;
        }

        // 根据URL选择代理端口
        String port = computeRandomPort(relativeUrl);
        // For the path img/n.png and port p this builds base + ":p/img/n.png?port=p". The slash is
        // added only when the path has none.
        String fullUrl = Config.getInstance().getBaseUrl() + ":" + port + (relativeUrl.startsWith("/") ? "" : "/") + relativeUrl + "?port=" + port;
        return fullUrl;
    }

    @NonNull
    @Override
    public NavigationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.navigation_item, parent, false);
        return new NavigationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NavigationViewHolder holder, int position) {
        // The item's url and text fields are read directly. Setting a new listener on each bind
        // keeps a recycled row tied to the item now at this position.
        NavigationItem.Config item = navigationItems.get(position);

        // 设置图标
        String imageUrl = processImageUrl(item.url);
        ImageLoader.loadImage(context, imageUrl, holder.iconView);

        // 设置文字
        holder.titleView.setText(item.text);

        // 设置点击事件
        holder.itemView.setOnClickListener(new AdapterClickListener(this, item, 1));
    }

    private void handleNavigationClick(NavigationItem.Config item, View view) {
        // Unlike the banner adapter, this forwards every tapped item whatever it holds.
        if (onNavigationClickListener != null) {
            onNavigationClickListener.onNavigationClick(item);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never indexes into it.
        return navigationItems != null ? navigationItems.size() : 0;
    }

    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        this.onNavigationClickListener = listener;
    }

    public void updateData(List<NavigationItem.Config> newData) {
        // Stores the caller's list itself and redraws all rows.
        this.navigationItems = newData;
        notifyDataSetChanged();
    }

    public static class NavigationViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        public NavigationViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.riv_icon);
            titleView = itemView.findViewById(R.id.tv_text);
        }
    }
}
