/*
 * Grid adapter that binds either RecommendGood or ProductDetailStoreRecommendGood items into the
 * same cell layout, chosen once by the constructor used. onBindViewHolder casts each element
 * according to isLegacyMode, so the list must hold only the type that constructor expects. Both
 * bind paths load the image, format the price, reset the tag icon and may reload it from the
 * item's config description, hide add-to-cart, and attach MultiTypeClickListener with type 11 or
 * 12. The two package-private click handlers open ProductDetailActivity by goods id alone.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

import app.common.ImageLoader;

/**
 * 统一的推荐商品网格适配器
 * 支持两种模式：
 * 1. 旧版本模式：RecommendGood
 * 2. 新版本模式：ProductDetailStoreRecommendGood
 */
public class UnifiedRecommendGridAdapter extends RecyclerView.Adapter<UnifiedRecommendGridAdapter.ViewHolder> {
    private static final String TAG = "UnifiedRecommendAdapter";

    private Context context;
    /**
     * Declared as List<?> so one field serves both item types; only isLegacyMode tells which type
     * it holds.
     */
    private List<?> products;
    /**
     * Set once in the constructor and never changed, so every element is always cast the same way.
     */
    private boolean isLegacyMode; // true: 使用旧版本RecommendGood, false: 使用新版本ProductDetailStoreRecommendGood

    // 构造函数 - 新版本
    public UnifiedRecommendGridAdapter(Context context, List<ProductDetailStoreRecommendGood> products) {
        this.context = context;
        this.products = products;
        this.isLegacyMode = false;
    }

    // 构造函数 - 旧版本兼容（第三个参数仅用于区分构造函数）
    public UnifiedRecommendGridAdapter(Context context, List<RecommendGood> products, boolean dummy) {
        // Two constructors cannot differ only by list element type, because List<RecommendGood>
        // and List<ProductDetailStoreRecommendGood> erase to the same List. The extra boolean
        // gives this one a distinct signature, and its value is ignored.
        this.context = context;
        this.products = products;
        this.isLegacyMode = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493070, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A list holding the other type fails here with ClassCastException when a row is bound,
        // not at construction.
        if (isLegacyMode) {
            bindLegacyProduct(holder, (RecommendGood) products.get(position));
        } else {
            bindNewProduct(holder, (ProductDetailStoreRecommendGood) products.get(position));
        }
    }

    /**
     * 绑定旧版本商品数据（RecommendGood）
     */
    private void bindLegacyProduct(ViewHolder holder, RecommendGood product) {
        // 加载商品图片
        ImageLoader.loadProductImage(context, product.getGoodsImage(), holder.ivProductImage);

        // 设置商品价格
        holder.tvProductPrice.setText(String.format("¥%.2f", product.getGoodsPrice()));

        // 设置商品标签
        holder.ivProductTag.setVisibility(View.GONE); // 默认隐藏
        // Checks for both Java null and JSON null before converting.
        if (product.getFrontConfigPic() != null && !product.getFrontConfigPic().isJsonNull()) {
            // getAsJsonObject and getAsString throw when the JSON has a different shape, such as a
            // string or an array. The catch keeps the tag hidden instead of failing the whole
            // bind.
            try {
                // frontConfigPic是JsonElement类型，需要转换为JsonObject
                JsonObject configObj = product.getFrontConfigPic().getAsJsonObject();
                // A missing key and an explicit JSON null are both skipped, leaving the tag
                // hidden.
                if (configObj.has("description") && !configObj.get("description").isJsonNull()) {
                    String iconUrl = configObj.get("description").getAsString();
                    if (iconUrl != null && !iconUrl.isEmpty()) {
                        // 加载标签图标
                        ImageLoader.loadStoreTagImage(context, iconUrl, holder.ivProductTag);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "处理商品标签时出错", e);
                holder.ivProductTag.setVisibility(View.GONE);
            }
        }

        // 隐藏加入购物车按钮
        holder.ivAddToCart.setVisibility(View.GONE);

        // 设置点击事件
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 11, product));
    }

    /**
     * 绑定新版本商品数据（ProductDetailStoreRecommendGood）
     */
    private void bindNewProduct(ViewHolder holder, ProductDetailStoreRecommendGood product) {
        // 加载商品图片
        ImageLoader.loadProductImage(context, product.getGoodsImage(), holder.ivProductImage);

        // 设置商品价格
        holder.tvProductPrice.setText(String.format("¥%.2f", product.getGoodsPrice()));

        // 设置商品标签
        holder.ivProductTag.setVisibility(View.GONE); // 默认隐藏
        // Unlike StoreRecommendGridAdapter, this path has no http or slash prefix check: any
        // non-empty description is passed to loadStoreTagImage. This method itself never sets the
        // tag VISIBLE.
        if (product.getFrontConfigPic() != null) {
            String iconUrl = product.getFrontConfigPic().getDescription();
            if (iconUrl != null && !iconUrl.isEmpty()) {
                // 加载标签图标
                ImageLoader.loadStoreTagImage(context, iconUrl, holder.ivProductTag);
            }
        }

        // 隐藏加入购物车按钮
        holder.ivAddToCart.setVisibility(View.GONE);

        // 设置点击事件
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 12, product));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return products != null ? products.size() : 0;
    }

    /**
     * 处理旧版本商品点击事件
     */
    void handleLegacyProductClick(RecommendGood product, View view) {
        // Opens detail by goods id only, without the default product id or source tags that the
        // other recommend adapters pass.
        ProductDetailActivity.start(context, product.getGoodsId());
    }

    /**
     * 处理新版本商品点击事件
     */
    void handleNewProductClick(ProductDetailStoreRecommendGood product, View view) {
        // Same call as the legacy handler; both item types only need their goods id here.
        ProductDetailActivity.start(context, product.getGoodsId());
    }

    /**
     * Looks up the same view ids in the same layout as StoreRecommendGridAdapter's holder, so both
     * adapters can share the cell layout.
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
