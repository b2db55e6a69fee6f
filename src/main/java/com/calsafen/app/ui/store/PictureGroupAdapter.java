/*
 * Binds a list of picture items to image rows in a RecyclerView. Each bind reads the item's URL
 * and turns null into an empty string. It then passes the URL through the optional
 * ImageUrlProcessor supplied by the caller and hands the result to ImageLoader. Proxy ports and
 * the base URL are read from Config into static fields once, when the class loads. The private
 * helpers build a host-and-port URL from them, picking the port by the path's hash.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.PictureGroupItem;

import app.common.ImageLoader;

import java.util.List;

/**
 * 图片组件适配器
 */
public class PictureGroupAdapter extends RecyclerView.Adapter<PictureGroupAdapter.PictureViewHolder> {

    private Context context;
    private List<PictureGroupItem.PictureItem> pictureList;
    private ImageUrlProcessor imageUrlProcessor;

    // 图片URL处理器接口
    public interface ImageUrlProcessor {
        /**
         * Receives the item URL, which is never null because onBindViewHolder replaces null with
         * "", and returns the URL to load.
         */
        String process(String url);
    }

    // 从配置获取图片代理端口
    private static final String[] PROXY_PORTS = Config.getInstance().getImageProxyPorts();

    // 从配置获取基础URL
    private static final String BASE_URL = Config.getInstance().getBaseUrl();

    public PictureGroupAdapter(Context context, List<PictureGroupItem.PictureItem> pictureList, ImageUrlProcessor imageUrlProcessor) {
        this.context = context;
        this.pictureList = pictureList;
        this.imageUrlProcessor = imageUrlProcessor;
    }

    /**
     * 根据图片路径的哈希值计算端口
     */
    private String computeRandomPort(String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            return String.valueOf(PROXY_PORTS[0]);
        }
        
        int hash = imagePath.hashCode();
        // The same path always maps to the same port. For example, with three ports and a hash of
        // 7, the index is 7 % 3 = 1.
        int index = Math.abs(hash) % PROXY_PORTS.length;
        return String.valueOf(PROXY_PORTS[index]);
    }

    /**
     * 处理图片URL
     */
    private String processImageUrl(String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            return "";
        }
        
        String randomPort = computeRandomPort(imagePath);
        // Joins the base URL, a colon, the chosen port and the path, then adds the port again as a
        // query value. For example, port 8081 and path /a.png give base:8081/a.png?port=8081.
        return Config.getInstance().getBaseUrl() + ":" + randomPort + imagePath + "?port=" + randomPort;
    }

    /**
     * 图片ViewHolder
     */
    public static class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;

        public PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.iv_picture);
        }
    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false);
        return new PictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        PictureGroupItem.PictureItem item = pictureList.get(position);
        
        String originalImageUrl = item.getUrl();
        if (originalImageUrl == null) {
            originalImageUrl = "";
        }
        
        // 使用图片URL处理器处理图片URL
        String imageUrl = originalImageUrl;
        // Without a processor, the raw item URL (or "") is loaded unchanged.
        if (imageUrlProcessor != null) {
            imageUrl = imageUrlProcessor.process(originalImageUrl);
        }
        
        // 使用ImageLoader加载分类图片
        ImageLoader.loadCategoryImage(context, imageUrl, (ImageView) holder.ivPicture);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so RecyclerView shows no rows.
        return pictureList != null ? pictureList.size() : 0;
    }
}
