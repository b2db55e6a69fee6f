/*
 * Renders a page of decoration blocks in one RecyclerView, choosing each row's layout from the
 * DecorateItem type string. On every bind, the item's extra object is serialised with Gson and
 * parsed into the model for that type. The bind then installs a nested adapter: a ViewPager2 of
 * BannerAdapter pages for banners, a two-column grid of GoodsRecommendAdapter for goods, or a
 * ViewPager2 of PictureGroupPagerAdapter pages for picture groups. Null items and unrecognised
 * types get a blank row and are never bound. Each bind method catches and logs its own exceptions,
 * so one malformed block does not stop the others.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.common.ImageLoader;
import app.common.ListenerAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.BannerExtra;
import com.calsafen.app.model.decorate.BannerItem;
import com.calsafen.app.model.decorate.DecorateItem;
import com.calsafen.app.model.decorate.GoodsRecommendItem;
import com.calsafen.app.model.decorate.PictureGroupItem;

import java.util.List;

/**
 * 装修适配器 - 支持多种类型数据渲染
 * 支持类型：banner（轮播图）、goodsRecommend（商品推荐）、pictureGroup（图片组）
 */
public class DecorateAdapter extends RecyclerView.Adapter {

    /**
     * These are RecyclerView view type ids and must stay distinct; TYPE_UNKNOWN selects the blank
     * row in onCreateViewHolder.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_GOODS_RECOMMEND = 1;
    private static final int TYPE_PICTURE_GROUP = 2;
    private static final int TYPE_UNKNOWN = -1;

    private final Context context;
    /**
     * The list is kept by reference, so the caller's later changes appear only after the caller
     * notifies the adapter.
     */
    private final List<DecorateItem> items;

    public DecorateAdapter(Context context, List<DecorateItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 轮播图图片URL处理：原样返回
     */
    public static String passThrough(String url) {
        // Delegates to keepUrl, so null stays null. Its String-to-String shape matches
        // BannerAdapter.ImageUrlProcessor, so it can be used as a method reference.
        return keepUrl(url);
    }

    @Override
    public int getItemViewType(int position) {
        DecorateItem item = items.get(position);
        // This null check must come before the switch, because switching on a null String throws
        // NullPointerException. Type strings are matched exactly and case-sensitively, so "Banner"
        // falls to TYPE_UNKNOWN.
        if (item == null || item.getType() == null) {
            return TYPE_UNKNOWN;
        }

        switch (item.getType()) {
            case "banner":
                return TYPE_BANNER;
            case "goodsRecommend":
                return TYPE_GOODS_RECOMMEND;
            case "pictureGroup":
                return TYPE_PICTURE_GROUP;
            default:
                return TYPE_UNKNOWN;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case TYPE_BANNER:
                View bannerView = inflater.inflate(R.layout.item_decorate_banner, parent, false);
                return new BannerViewHolder(bannerView);
            case TYPE_GOODS_RECOMMEND:
                View goodsView = inflater.inflate(R.layout.item_decorate_goods_recommend, parent, false);
                return new GoodsRecommendViewHolder(goodsView);
            case TYPE_PICTURE_GROUP:
                View pictureGroupView = inflater.inflate(R.layout.item_decorate_picture_group, parent, false);
                return new PictureGroupViewHolder(pictureGroupView);
            default:
                // 创建一个空的View作为未知类型
                View emptyView = new View(context);
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1
                ));
                // An anonymous subclass is required because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(emptyView) {};
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DecorateItem item = items.get(position);
        if (item == null) {
            return;
        }

        // The casts below rely on the item having the same type as when this holder was created
        // for its view type.
        int itemType = getItemViewType(position);
        if (itemType == TYPE_BANNER) {
            bindBanner((BannerViewHolder) holder, item);
        } else if (itemType == TYPE_GOODS_RECOMMEND) {
            bindGoodsRecommend((GoodsRecommendViewHolder) holder, item);
        } else if (itemType == TYPE_PICTURE_GROUP) {
            bindPictureGroup((PictureGroupViewHolder) holder, item);
        }
        // 未知类型不处理
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 绑定轮播图数据
     */
    private void bindBanner(BannerViewHolder holder, DecorateItem item) {
        try {
            // 将extra对象转换为BannerExtra对象
            JsonElement extraJson = JsonParser.parseString(new Gson().toJson(item.getExtra()));
            BannerExtra bannerExtra = new Gson().fromJson(extraJson, BannerExtra.class);
            
            // A null or empty list installs no adapter and leaves the pager as it was.
            if (bannerExtra != null && bannerExtra.getList() != null && !bannerExtra.getList().isEmpty()) {
                // 打印所有ID
                for (BannerItem bannerItem : bannerExtra.getList()) {
                    com.bumptech.glide.e_2.o("DecorateBanner", "Banner ID: " + bannerItem.getId() + ", URL: " + bannerItem.getUrl());
                }
                
                // 使用ViewPager2显示轮播图
                androidx.viewpager2.widget.ViewPager2 viewPager = holder.viewPager;
                // A new BannerAdapter is built on every bind and replaces any adapter left on a
                // recycled holder; ListenerAdapter(4) fills its ImageUrlProcessor slot.
                BannerAdapter bannerAdapter = new BannerAdapter(context, bannerExtra.getList(), new ListenerAdapter(4));
                viewPager.setAdapter(bannerAdapter);
                // Up to three pages on each side of the current one stay created, so nearby
                // banners are already bound when the user swipes to them.
                viewPager.setOffscreenPageLimit(3);
                // Starting at page 0 keeps a recycled holder from opening on whatever page it
                // showed before.
                viewPager.setCurrentItem(0);
            }
        } catch (Exception e) {
            // A failure in JSON conversion or view setup is logged with its stack trace and leaves
            // this row without a new adapter.
            Log.e("DecorateAdapter", "bindBanner error: " + e.getMessage(), e);
        }
    }

    /**
     * 绑定商品推荐数据
     */
    private void bindGoodsRecommend(GoodsRecommendViewHolder holder, DecorateItem item) {
        try {
            // 将extra对象转换为GoodsRecommendItem对象
            JsonElement extraJson = JsonParser.parseString(new Gson().toJson(item.getExtra()));
            GoodsRecommendItem goodsItem = new Gson().fromJson(extraJson, GoodsRecommendItem.class);
            
            if (goodsItem != null && goodsItem.getList() != null && !goodsItem.getList().isEmpty()) {
                // RecyclerView 商品推荐，使用 GridLayoutManager 实现两列显示
                androidx.recyclerview.widget.RecyclerView recyclerView = holder.recyclerView;
                androidx.recyclerview.widget.GridLayoutManager layoutManager = 
                        new androidx.recyclerview.widget.GridLayoutManager(context, 2);

                recyclerView.setLayoutManager(layoutManager);
                GoodsRecommendAdapter adapter = new GoodsRecommendAdapter(context, goodsItem.getList());
                recyclerView.setAdapter(adapter);
                // 应用商品间距
                int padding = goodsItem.getGoodsPadding();
                if (padding > 0) {
                    recyclerView.setPadding(padding, padding, padding, padding);
                }
            }
        } catch (Exception e) {
            Log.e("DecorateAdapter", "bindGoodsRecommend error: " + e.getMessage(), e);
        }
    }

    /**
     * 绑定图片组数据
     */
    private void bindPictureGroup(PictureGroupViewHolder holder, DecorateItem item) {
        try {
            // 将extra对象转换为PictureGroupItem对象
            JsonElement extraJson = JsonParser.parseString(new Gson().toJson(item.getExtra()));
            PictureGroupItem pictureGroupItem = new Gson().fromJson(extraJson, PictureGroupItem.class);
            
            if (pictureGroupItem != null && pictureGroupItem.getList() != null && !pictureGroupItem.getList().isEmpty()) {
                // 打印所有图片url
                for (PictureGroupItem.PictureItem pictureItem : pictureGroupItem.getList()) {
                    com.bumptech.glide.e_2.o("DecoratePictureGroup", "PictureGroup image url: " + pictureItem.getUrl());
                }
                
                // 使用ViewPager2显示图片列表
                androidx.viewpager2.widget.ViewPager2 viewPager = holder.itemView.findViewById(R.id.vp_decorate_banner);
                if (viewPager != null) {
                    // Each bind builds a fresh PictureGroupPagerAdapter over the parsed list and
                    // gives it the pager it fills.
                    PictureGroupPagerAdapter pagerAdapter = new PictureGroupPagerAdapter(context, pictureGroupItem.getList(), viewPager);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOffscreenPageLimit(3);
                    viewPager.setCurrentItem(0);
                }
            }
        } catch (Exception e) {
            Log.e("DecorateAdapter", "bindPictureGroup error: " + e.getMessage(), e);
        }
    }

    private static String keepUrl(String url) {
        return url;
    }

    /**
     * 轮播图 ViewHolder - 使用 ViewPager2 实现
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder finds its inner view once at creation, so repeated binds reuse it without
         * another lookup.
         */
        androidx.viewpager2.widget.ViewPager2 viewPager;
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.vp_decorate_banner);
        }
    }

    /**
     * 商品推荐 ViewHolder - 使用 RecyclerView 实现两列显示
     */
    public static class GoodsRecommendViewHolder extends RecyclerView.ViewHolder {
        androidx.recyclerview.widget.RecyclerView recyclerView;
        public GoodsRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_decorate_goods);
        }
    }
    /**
     * 图片组 ViewHolder
     */
    public static class PictureGroupViewHolder extends RecyclerView.ViewHolder {
        androidx.recyclerview.widget.RecyclerView recyclerView;
        public PictureGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_picture_group);
        }
    }
    
    /**
     * 图片组 ViewPager2 适配器
     */
    public static class PictureGroupPagerAdapter extends RecyclerView.Adapter<PictureGroupPagerAdapter.PagerViewHolder> {
        
        /**
         * These are read from Config once when this nested class initialises, separately from
         * BannerAdapter's copies. PROXY_PORTS needs at least one entry for computeRandomPort.
         */
        private static final String BASE_URL = Config.getInstance().getBaseUrl();
        private static final String[] PROXY_PORTS = Config.getInstance().getImageProxyPorts();
        
        private final Context context;
        private final List<PictureGroupItem.PictureItem> pictureList;
        private final androidx.viewpager2.widget.ViewPager2 viewPager;
        
        public PictureGroupPagerAdapter(Context context, List<PictureGroupItem.PictureItem> pictureList, androidx.viewpager2.widget.ViewPager2 viewPager) {
            this.context = context;
            this.pictureList = pictureList;
            this.viewPager = viewPager;
        }
        
        @NonNull
        @Override
        public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the banner page layout, so picture pages share the iv_banner image view and
            // look like banner pages.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_store_banner, parent, false);
            return new PagerViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull PagerViewHolder holder, int position) {
            PictureGroupItem.PictureItem pictureItem = pictureList.get(position);
            // Picture URLs are loaded exactly as stored; unlike banner pages, they go through no
            // ImageUrlProcessor.
            String imageUrl = pictureItem.getUrl();
            ImageLoader.loadCategoryImage(context, imageUrl, holder.imageView);


        }
        
        @Override
        public int getItemCount() {
            // A null list gives zero pages instead of throwing.
            return pictureList != null ? pictureList.size() : 0;
        }
        
        /**
         * 处理图片URL，添加域名和端口号
         */
        private String processImageUrl(String imageUrl) {
            // Null or empty input gives an empty string rather than a bare host and port.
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
            // This uses the same mapping as BannerAdapter; for example, hash 10 with 4 ports gives
            // index 2, and a given URL always selects the same entry.
            int index = Math.abs(hash) % PROXY_PORTS.length;
            return String.valueOf(PROXY_PORTS[index]);
        }
        
        /**
         * ViewPager2 ViewHolder
         */
        public static class PagerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            
            public PagerViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_banner);
            }
        }
    }
}
