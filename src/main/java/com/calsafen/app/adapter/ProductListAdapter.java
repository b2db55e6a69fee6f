/*
 * Binds Product rows in one of two layouts: a card in decoration mode and a grid item otherwise,
 * chosen by the isDecorate flag. Each bind fills image, name, prices and store name, and attaches
 * three handlers. Row taps and store taps reach the host listener, while the cart path turns the
 * product into a RecommendGood and adds one unit through CartUtils. The list can be replaced
 * wholesale with updateData or extended with addData for paged loading.
 */
package com.calsafen.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.CartUtils;
import app.common.ImageLoader;

import com.calsafen.app.model.Product;
import com.calsafen.app.model.RecommendGood;

import helper.Helpers;

import java.util.ArrayList;
import java.util.List;

import shehuang.xinuo.R;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    /**
     * Holds the caller's list until updateData replaces it with a private copy. addData appends
     * into whichever list is current, so before any updateData it grows the caller's list.
     */
    private List<Product> products;
    private OnItemClickListener listener;
    private boolean isDecorate = false; // 是否为装修页面模式

    public interface OnItemClickListener {
        void onItemClick(Product product);

        void onAddToCartClick(Product product);

        void onStoreClick(Product product);
    }

    public ProductListAdapter(List<Product> products, OnItemClickListener listener) {
        this.products = products;
        this.listener = listener;
    }

    // 扩展构造函数，支持装修页面模式
    public ProductListAdapter(List<Product> products, OnItemClickListener listener, boolean isDecorate) {
        this.products = products;
        this.listener = listener;
        this.isDecorate = isDecorate;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        TextView marketPrice;
        TextView storeName;
        ImageButton addToCartBtn;
        View storeLayout;
        View loadingIndicator; // 加载指示器
        TextView tvImageError; // 错误提示

        public ViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.product_image);
            productName = itemView.findViewById(R.id.product_name);
            productPrice = itemView.findViewById(R.id.product_price);
            marketPrice = itemView.findViewById(R.id.market_price);
            storeName = itemView.findViewById(R.id.store_name);
            addToCartBtn = itemView.findViewById(R.id.add_to_cart_btn);
            storeLayout = itemView.findViewById(R.id.store_layout);
            loadingIndicator = itemView.findViewById(R.id.loading_indicator); // 初始化加载指示器
            tvImageError = itemView.findViewById(R.id.tv_image_error); // 初始化错误提示
        }
    }

    @Override
    public ProductListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 根据模式选择不同的布局
        int layoutId = isDecorate ? R.layout.item_product_card : R.layout.item_product_grid;
        // The layout depends only on isDecorate, which is fixed at construction, so every holder
        // of one adapter uses the same layout and viewType goes unused.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductListAdapter.ViewHolder holder, int position) {
        Product product = products.get(position);

        com.bumptech.glide.e_2.o("ProductListAdapter",
                Helpers.startBuilder(position, "绑定商品数据: position=", ", product=").append(product.getName())
                        .append(", price=").append(product.getPrice()).toString());

        // 统一的图片加载逻辑
        ImageLoader.loadProductImageWithLoading(holder.itemView.getContext(), product.getImageUrl(),
                holder.productImage, holder.loadingIndicator, holder.tvImageError);
        com.bumptech.glide.e_2.o("ProductListAdapter", "加载商品图片: " + product.getImageUrl());

        holder.productName.setText(product.getName());
        com.bumptech.glide.e_2.o("ProductListAdapter", "设置商品名称: " + product.getName());

        // Formats with two decimals in the default locale, e.g. a price of 12.5 becomes "¥12.50".
        String priceText = String.format("¥%.2f", product.getPrice());
        holder.productPrice.setText(priceText);
        com.bumptech.glide.e_2.o("ProductListAdapter", "设置商品价格: " + priceText);

        String marketPriceText = String.format("¥%.2f", product.getMarketPrice());
        holder.marketPrice.setText(marketPriceText);
        // ORing the strike-through flag into the existing paint flags keeps the other flags, and
        // repeating it on a recycled holder changes nothing.
        holder.marketPrice.setPaintFlags(holder.marketPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        com.bumptech.glide.e_2.o("ProductListAdapter", "设置市场价格: " + marketPriceText);

        // 两种布局都显示店铺名称和点击事件（如果存在）
        if (holder.storeName != null) {
            // Only reached when the inflated layout contains store_name, since findViewById gives
            // null otherwise. In decoration mode the text is still set but the view is hidden.
            holder.storeName.setText(product.getStoreName());
            holder.storeName.setVisibility(isDecorate ? View.GONE : View.VISIBLE); // 装修页面隐藏店铺名称
            com.bumptech.glide.e_2.o("ProductListAdapter", "设置店铺名称: " + product.getStoreName());
        }

        // 如果是装修页面，显示销售数量
        if (isDecorate) {
            // Looked up on every bind because the holder keeps no field for it. With saleNum 12
            // the text is "已售12件"; with 0 or less it is emptied, so a recycled card does not keep
            // another product's count.
            TextView originalPrice = holder.itemView.findViewById(R.id.original_price);
            if (originalPrice != null) {
                originalPrice.setText(product.getSaleNum() > 0 ? "已售" + product.getSaleNum() + "件" : "");
                originalPrice.setVisibility(View.VISIBLE);
            }
        }

        // 店铺点击
        if (holder.storeLayout != null) {
            // Attached only when the layout has a store area. The handler is rebuilt on each bind,
            // so it carries the product currently shown.
            holder.storeLayout.setOnClickListener(new ProductClickListener(this, product, 1));
        }

        holder.itemView.setOnClickListener(new ProductClickListener(this, product, 0));

        holder.addToCartBtn.setOnClickListener(new MultiTypeClickListener(product, 2, holder));
    }

    public static void onStoreLayoutClick(ProductListAdapter adapter, Product product, View v) {
        // Both forwarders ignore the tap when the adapter was built with a null listener.
        if (adapter.listener != null) adapter.listener.onStoreClick(product);
    }

    public static void onProductClick(ProductListAdapter adapter, Product product, View v) {
        if (adapter.listener != null) adapter.listener.onItemClick(product);
    }

    public static void handleProductClick(Product product, ViewHolder holder, View v) {
        // 只根据 goodsType 判断商品类型
        if (product.getGoodsType() != 0
                && product.getGoodsType() != 1
                && product.getGoodsType() != 5) {
            // Only goodsType 0, 1 and 5 can be added; any other type returns here with no request
            // and no message.
            return;
        }

        // 将 Product 转换为 RecommendGood
        RecommendGood good = new RecommendGood();
        // Only these four fields are copied into the RecommendGood that CartUtils receives, and
        // the quantity passed is 1.
        good.setGoodsId(product.getGoodsId());
        good.setGoodsName(product.getGoodsName());
        good.setDefaultProductId(product.getDefaultProductId());
        good.setGoodsType(product.getGoodsType());

        CartUtils.addToCart(holder.itemView.getContext(), good, 1, new AdapterCallbackListener(holder));
    }

    /**
     * Shows the added-to-cart confirmation toast using the row's own context.
     */
    public static void onDataLoaded(ViewHolder holder) {
        // 显示加购提示
        Toast.makeText(holder.itemView.getContext(), "已添加到购物车", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    public void updateData(List<Product> newProducts) {
        // Copies the incoming list so later addData calls never write into the caller's list, then
        // redraws every row. A null argument throws here.
        this.products = new ArrayList<>(newProducts);
        notifyDataSetChanged();
    }

    // 追加数据，适合上拉加载
    public void addData(List<Product> moreProducts) {
        // Announces only the new range, e.g. 20 existing rows plus 10 more inserts positions 20 to
        // 29 without rebinding the first 20.
        int oldSize = this.products.size();
        this.products.addAll(moreProducts);
        notifyItemRangeInserted(oldSize, moreProducts.size());
    }
}
