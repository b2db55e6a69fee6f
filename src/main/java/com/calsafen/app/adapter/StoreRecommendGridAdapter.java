/*
 * Grid adapter for a store's recommended goods, backed by a list passed to the constructor. Each
 * cell shows an image, a price with two decimals and an optional tag icon; the add-to-cart view is
 * always hidden. Clicks are wrapped in MultiTypeClickListener with type 9, and
 * onRecommendGridClick opens ProductDetailActivity tagged store_recommend_grid.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.model.ProductDetailStoreRecommendGood;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

import app.common.ImageLoader;

public class StoreRecommendGridAdapter extends RecyclerView.Adapter<StoreRecommendGridAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference and may be null; getItemCount treats null as zero cells.
     */
    private List<ProductDetailStoreRecommendGood> products;

    public StoreRecommendGridAdapter(Context context, List<ProductDetailStoreRecommendGood> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493070, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductDetailStoreRecommendGood product = products.get(position);
        
        // 设置商品图片
        ImageLoader.loadProductImage(context, product.getGoodsImage(), holder.ivProductImage);
        
        // 设置价格
        holder.tvProductPrice.setText(String.format("¥%.2f", product.getGoodsPrice()));

        // 设置商品标签
        holder.ivProductTag.setVisibility(View.GONE); // 默认隐藏
        // The tag is reset to GONE before this check, so a recycled cell never keeps an icon from
        // an earlier product.
        if (product.getFrontConfigPic() != null) {
            String iconUrl = product.getFrontConfigPic().getDescription();

            // 只加载网络地址或路径形式的图标
            if (iconUrl != null && !iconUrl.isEmpty()) {
                // Only values starting with http or a slash are loaded. A non-empty description
                // without either prefix leaves the tag hidden.
                if (iconUrl.startsWith("http") || iconUrl.startsWith("/")) {
                    holder.ivProductTag.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, iconUrl, holder.ivProductTag);
                }
            }
        }

        // 隐藏加入购物车按钮
        holder.ivAddToCart.setVisibility(View.GONE);

        // 设置点击事件
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 9, product));

    }

    /**
     * Passes the goods id and the default product id, with store_recommend_grid for both source
     * arguments.
     */
    public static void onRecommendGridClick(StoreRecommendGridAdapter adapter, ProductDetailStoreRecommendGood product, View v) {
        // 跳转到商品详情页面
        ProductDetailActivity.startWithSource(adapter.context, product.getGoodsId(), null,
                product.getDefaultProductId(), "store_recommend_grid", "store_recommend_grid");
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    /**
     * Looks up the same view ids in the same inflated layout as UnifiedRecommendGridAdapter's
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProductImage;
        ImageView ivProductTag;
        TextView tvProductPrice;
        ImageView ivAddToCart;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(2131296720);
            ivProductTag = itemView.findViewById(2131296723);
            tvProductPrice = itemView.findViewById(2131297387);
            ivAddToCart = itemView.findViewById(2131296672);
        }
    }
}
