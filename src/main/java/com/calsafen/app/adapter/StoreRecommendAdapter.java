/*
 * Adapter for recommended goods, backed by a list passed to the constructor. Each row shows an
 * image, a name and a price with two decimals. Row clicks are wrapped in MultiTypeClickListener
 * with type 8, and onRecommendClick opens ProductDetailActivity with the goods id and the default
 * product id, using store_recommend for both source arguments.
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

import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

import app.common.ImageLoader;

public class StoreRecommendAdapter extends RecyclerView.Adapter<StoreRecommendAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, not copied, and may be null; getItemCount reports null as zero rows.
     */
    private List<RecommendGood> products;

    public StoreRecommendAdapter(Context context, List<RecommendGood> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(2131493081, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecommendGood product = products.get(position);
        
        // 设置商品图片
        ImageLoader.loadProductImage(context, product.getGoodsImage(), holder.ivProduct);
        
        // 设置商品名称
        holder.tvName.setText(product.getGoodsName());
        
        // 设置价格
        holder.tvPrice.setText(String.format("¥%.2f", product.getGoodsPrice()));

        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 8, product));
    }

    /**
     * Reads context from the adapter that was passed in, because the method is static.
     */
    public static void onRecommendClick(StoreRecommendAdapter adapter, RecommendGood product, View v) {
        ProductDetailActivity.startWithSource(adapter.context, product.getGoodsId(), null,
                product.getDefaultProductId(), "store_recommend", "store_recommend");
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProduct;
        TextView tvName;
        TextView tvPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProduct = itemView.findViewById(2131296719);
            tvName = itemView.findViewById(2131297386);
            tvPrice = itemView.findViewById(2131297387);
        }
    }
}
