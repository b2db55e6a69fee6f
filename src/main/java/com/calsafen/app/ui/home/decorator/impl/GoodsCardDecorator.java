/*
 * Shows goods recommendations as a two-column grid. bindData expects a JsonObject whose "list"
 * array holds one object per product. It copies the known fields into GoodsItem records, prefixes
 * relative image paths with a fixed host, and hands the list to an inner adapter that fills item
 * views and sends taps to onGoodsClick. Any exception during parsing or setup is logged, and no
 * new adapter is set.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.e_2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;
import com.calsafen.app.ui.home.decorator.DecoratorFactory;

import common.ViewLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品卡片装饰器
 * 
 * 支持的装饰类型：goods-card, goodsRecommend
 * 需要创建的视图类型：
 *   - decorator_goods_card.xml : 商品卡片容器，RecyclerView
 *   - item_goods.xml : 商品列表项，显示商品图片、标题、价格等信息
 * 提供的功能：显示商品信息，处理商品点击事件
 */
public class GoodsCardDecorator extends BaseDecorator {
    private static final String TAG = "GoodsCardDecorator";

    /**
     * 构造函数
     * @param context 上下文
     */
    public GoodsCardDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        e_2.o(TAG, "创建商品推荐视图");
        // bindData casts this root to RecyclerView, so decorator_goods_card must keep a
        // RecyclerView as its root.
        View view = LayoutInflater.from(context).inflate(
                R.layout.decorator_goods_card, 
                parent, 
                false
        );
        return view;
    }

    @Override
    public void bindData(View view, Object data) {
        // When data is null it is logged as "null" and the method returns.
        if (!(data instanceof JsonObject)) {
            Log.w(TAG, "数据类型不匹配，期望JsonObject，实际: " + (data == null ? "null" : data.getClass().getSimpleName()));
            return;
        }

        try {
            JsonObject goodsData = (JsonObject) data;
            // A root of any other type throws ClassCastException, which is caught below. The grid
            // has two columns, so 5 products fill 3 rows with one cell in the last.
            RecyclerView recyclerView = (RecyclerView) view;
            
            // 设置2列网格布局
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            
            // 解析商品数据
            List<GoodsItem> goodsList = new ArrayList<>();
            
            // A missing or non-array "list" gives an empty adapter rather than an error. Elements
            // that are not objects are skipped.
            if (goodsData.has("list") && goodsData.get("list").isJsonArray()) {
                for (JsonElement element : goodsData.getAsJsonArray("list")) {
                    if (element.isJsonObject()) {
                        JsonObject item = element.getAsJsonObject();
                        // Every field starts as an empty string, so an absent key shows as blank
                        // text and never as null.
                        GoodsItem goodsItem = new GoodsItem();
                        
                        if (item.has("goodsId")) {
                            // A JSON null value makes getAsString throw. Through the catch below,
                            // that aborts the whole bind, not just this item.
                            goodsItem.goodsId = item.get("goodsId").getAsString();
                        }
                        if (item.has("image")) {
                            goodsItem.imageUrl = item.get("image").getAsString();
                            // 处理相对URL
                            if (goodsItem.imageUrl.startsWith("/")) {
                                goodsItem.imageUrl = "https://www.shop.example:3000" + goodsItem.imageUrl;
                            }
                        }
                        if (item.has("title")) {
                            goodsItem.title = item.get("title").getAsString();
                        }
                        if (item.has("price")) {
                            // Kept as text, so a numeric 99.5 is shown as "99.5".
                            goodsItem.price = item.get("price").getAsString();
                        }
                        if (item.has("originalPrice")) {
                            goodsItem.originalPrice = item.get("originalPrice").getAsString();
                        }
                        if (item.has("productId")) {
                            goodsItem.productId = item.get("productId").getAsString();
                        }
                        
                        goodsList.add(goodsItem);
                    }
                }
            }
            
            // 创建适配器
            GoodsAdapter adapter = new GoodsAdapter(goodsList);
            // A new adapter on every bind replaces the previous list entirely.
            recyclerView.setAdapter(adapter);
            
            e_2.o(TAG, "商品推荐数据绑定完成，共 " + goodsList.size() + " 个商品");
            
        } catch (Exception e) {
            // Catches every exception, so after a failure the grid keeps whatever adapter an
            // earlier bind set, or none.
            Log.e(TAG, "数据绑定失败", e);
        }
    }

    @Override
    public String getType() {
        // Returns goodsRecommend even for instances the factory built for goods-card.
        return DecoratorFactory.TYPE_GOODS_RECOMMEND;
    }

    /**
     * 商品项数据类
     */
    public static class GoodsItem {
        /**
         * Package-private and defaulted to empty, so the adapter can call isEmpty and equals
         * without null checks.
         */
        String goodsId = "";
        String productId = "";
        String imageUrl = "";
        String title = "";
        String price = "";
        String originalPrice = "";
    }
    
    /**
     * 商品适配器
     */
    public class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {
        /**
         * The adapter is a non-static inner class so it can reach the outer context and
         * clickListener. It keeps the list reference it was given.
         */
        private List<GoodsItem> goodsList;
        
        public GoodsAdapter(List<GoodsItem> goodsList) {
            this.goodsList = goodsList;
        }
        
        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ViewLogUtils.inflate(parent, R.layout.item_goods, parent, false);
            return new GoodsViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(GoodsViewHolder holder, int position) {
            // RecyclerView passes positions below getItemCount, so the lookup stays in range.
            GoodsItem item = goodsList.get(position);
            
            // 加载商品图片
            ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                    .load(item.imageUrl)
                    .placeholder(R.drawable.ic_placeholder))
                    .error(R.drawable.ic_placeholder))
                    .into(holder.ivGoods);
            
            // 设置商品信息
            holder.tvTitle.setText(item.title);
            holder.tvPrice.setText(item.price);
            
            // The original price shows only when present and different from the price. Price "99"
            // with original "129" shows "¥129"; equal values or an empty original hide it, and
            // GONE also frees its space.
            if (!item.originalPrice.isEmpty() && !item.originalPrice.equals(item.price)) {
                holder.tvOriginalPrice.setVisibility(View.VISIBLE);
                holder.tvOriginalPrice.setText("¥" + item.originalPrice);
            } else {
                holder.tvOriginalPrice.setVisibility(View.GONE);
            }
            
            // 设置点击事件
            holder.itemView.setOnClickListener(v -> onGoodsItemClick(item, v));
        }
        
        /**
         * 处理商品点击事件
         * @param goodsItem 商品项
         * @param view 点击的视图
         */
        private void onGoodsItemClick(GoodsItem goodsItem, View view) {
            // Taps are ignored without a listener. The ids passed are empty strings when the JSON
            // lacked them.
            if (clickListener != null) {
                clickListener.onGoodsClick(goodsItem.goodsId, goodsItem.productId);
            }
        }
        
        @Override
        public int getItemCount() {
            return goodsList.size();
        }
    }
    
    /**
     * 商品ViewHolder
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoods;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvOriginalPrice;
        
        public GoodsViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in item_goods. Otherwise findViewById returns null, and
            // onBindViewHolder throws when it touches that view.
            ivGoods = itemView.findViewById(R.id.iv_goods);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvOriginalPrice = itemView.findViewById(R.id.tv_original_price);
        }
    }
}
