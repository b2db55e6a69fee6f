/*
 * Supplies the pages of a banner carousel by binding each BannerItem to an inflated
 * item_store_banner view. Each page's image is loaded from the item URL after it passes through
 * the optional ImageUrlProcessor. Each page gets a ViewClickRouter click listener built from this
 * adapter and its item. handleItemClick ignores items whose action type is null or "none" and
 * otherwise passes the item to the listener given to setOnBannerClickListener. That listener is
 * read at click time, so it can be set or replaced after the adapter is attached.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ImageLoader;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.BannerItem;

import java.util.List;

/**
 * 轮播图适配器（用于ViewPager2）
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private static final String TAG = "BannerAdapter";
    /**
     * Both values are read once from the Config singleton when the class initialises, so later
     * Config changes are not seen here. PROXY_PORTS needs at least one entry, because
     * computeRandomPort indexes element 0 and divides by the array length.
     */
    private static final String BASE_URL = Config.getInstance().getBaseUrl();
    private static final String[] PROXY_PORTS = Config.getInstance().getImageProxyPorts();

    private Context context;
    private List<BannerItem> bannerItems;
    private OnBannerClickListener onBannerClickListener;
    private ImageUrlProcessor imageUrlProcessor;

    /**
     * 轮播图点击监听器
     */
    public interface OnBannerClickListener {
        void onBannerClick(BannerItem item);
    }

    /**
     * 图片URL处理器接口
     */
    public interface ImageUrlProcessor {
        String process(String originalUrl);
    }

    /**
     * 带图片URL处理器的构造函数
     * @param context 上下文
     * @param bannerItems 轮播图数据
     * @param imageUrlProcessor 图片URL处理器
     */
    public BannerAdapter(Context context, List<BannerItem> bannerItems, ImageUrlProcessor imageUrlProcessor) {
        this.context = context;
        this.bannerItems = bannerItems;
        this.imageUrlProcessor = imageUrlProcessor;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_store_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        BannerItem item = bannerItems.get(position);

        // 加载图片
        String originalUrl = item.getUrl();
        // With a null processor the URL is loaded exactly as stored in the item.
        String imageUrl = (imageUrlProcessor != null) ? imageUrlProcessor.process(originalUrl) : originalUrl;

        ImageLoader.loadCategoryImage(context, imageUrl, holder.imageView);
        // 设置点击事件
        holder.itemView.setOnClickListener(new ViewClickRouter(this, 0, item));
    }

    @Override
    public int getItemCount() {
        return bannerItems != null ? bannerItems.size() : 0;
    }

    /**
     * 处理轮播图点击事件
     */
    void handleItemClick(BannerItem item, View view) {
        // Items with no action, either null or the literal "none", stop here before any logging or
        // notification.
        if ("none".equals(item.getActionType()) || item.getActionType() == null) {
            return;
        }
        com.bumptech.glide.e_2.o(TAG, "轮播图点击事件 - actionType: " + item.getActionType());
        if (onBannerClickListener != null) {
            onBannerClickListener.onBannerClick(item);
        }

    }

    /**
     * 处理图片URL，添加域名和端口号
     */
    private String processImageUrl(String imageUrl) {
        // The result joins base URL, a colon, the port, the image path and a port query parameter.
        // For example, base B, port P and path /a.png give B:P/a.png?port=P, so the path needs its
        // own leading slash.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return "";
        }
        
        // 计算基于imageUrl hashCode的随机端口号
        String randomPort = computeRandomPort(imageUrl);
        
        // 拼接域名和端口号
        return Config.getInstance().getBaseUrl() + ":" + randomPort + imageUrl + "?port=" + randomPort;
    }
    
    /**
     * 计算基于图片URL hashCode的随机端口号
     */
    private String computeRandomPort(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return String.valueOf(PROXY_PORTS[0]);
        }
        
        // 使用imageUrl的hashCode取模来确定随机端口，确保对同一张图使用相同端口
        int hash = imageUrl.hashCode();
        // Math.abs makes a negative hash usable as an index; for example, hash -7 with 3 ports
        // gives 7 % 3 = 1. The same URL always picks the same port.
        int index = Math.abs(hash) % PROXY_PORTS.length;
        return String.valueOf(PROXY_PORTS[index]);
    }

    /**
     * 轮播图ViewHolder
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_banner);
        }
    }
}
