/*
 * Renders recommended goods as grid cells showing an image, a name, a price, an optional
 * struck-through market price and an optional tag image read from the item's front-config JSON.
 * Each cell gets two click listeners, built from this adapter, the item and a code: 0 for the
 * whole cell, 1 for the cart icon. startProductDetail opens the product page. addProductToCart
 * checks the cart rules first, then adds one unit and reports the outcome in a toast.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CartUtils;
import app.common.ImageLoader;
import app.common.SuccessCallback;

import com.google.gson.JsonObject;
import com.calsafen.app.R;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

public class ShopRecommendGridAdapter extends RecyclerView.Adapter<ShopRecommendGridAdapter.ViewHolder> {
    private Context context;
    private List<RecommendGood> products;

    public ShopRecommendGridAdapter(Context context, List<RecommendGood> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_recommend_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecommendGood product = products.get(position);
        ImageLoader.loadProductImage(context, product.getGoodsImage(), holder.ivProductImage);
        holder.tvProductName.setText(product.getGoodsName());
        // Formats to two decimal places, so a price of 12.5 shows as "¥ 12.50".
        holder.tvProductPrice.setText(String.format("¥ %.2f", product.getGoodsPrice()));

        // The market price shows only when it is present and strictly higher, e.g. 99.0 against a
        // price of 79.0; an equal or missing value hides it. The strike-through flag is ORed into
        // the existing paint flags, so the other flags stay intact.
        if (product.getMarketPrice() != null && product.getMarketPrice() > product.getGoodsPrice()) {
            holder.tvProductMarketPrice.setVisibility(View.VISIBLE);
            holder.tvProductMarketPrice.setText(String.format("¥ %.2f", product.getMarketPrice()));
            holder.tvProductMarketPrice.setPaintFlags(holder.tvProductMarketPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tvProductMarketPrice.setVisibility(View.GONE);
        }

        // Hidden first so a recycled cell never keeps the previous item's tag. It becomes visible
        // only when a usable location is found below.
        holder.ivProductTag.setVisibility(View.GONE);
        if (product.getFrontConfigPic() != null && !product.getFrontConfigPic().isJsonNull()) {
            // getAsJsonObject throws when the element is not a JSON object, and getAsString can
            // throw on values that are not primitives. Any such failure leaves the tag hidden.
            try {
                JsonObject frontConfigPic = product.getFrontConfigPic().getAsJsonObject();
                if (frontConfigPic.has("description") && !frontConfigPic.get("description").isJsonNull()) {
                    String description = frontConfigPic.get("description").getAsString();
                    // Only text starting with "http" or "/" is used as an image location. Any
                    // other description leaves the tag hidden.
                    if (description != null && !description.isEmpty() && (description.startsWith("http") || description.startsWith("/"))) {
                        holder.ivProductTag.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(context, description, holder.ivProductTag);
                    }
                }
            } catch (Exception e) {
                holder.ivProductTag.setVisibility(View.GONE);
            }
        }

        // Both listeners are rebuilt on each bind, so they capture the item this holder is showing
        // now.
        holder.itemView.setOnClickListener(new ShopRecommendGridClickListener(this, product, 0));
        holder.ivAddToCart.setOnClickListener(new ShopRecommendGridClickListener(this, product, 1));
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    void startProductDetail(RecommendGood product, View view) {
        // Opens the detail page with the goods id, no second id, the default product id, and
        // "shop_recommend" passed as both source values.
        ProductDetailActivity.startWithSource(context, product.getGoodsId(), null, product.getDefaultProductId(), "shop_recommend", "shop_recommend");
    }

    void addProductToCart(RecommendGood product, View view) {
        try {
            // A non-null reason means the product can't be added. The reason is shown to the user
            // and no add is attempted.
            String reason = CartUtils.getCartBlockReason(product);
            if (reason != null) {
                Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                return;
            }
            // Adds exactly one unit. The success toast comes only from the callback. An exception
            // thrown while starting the add produces the generic failure toast instead.
            CartUtils.addToCart(context, product, 1, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(context, "已添加到购物车", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "添加失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProductImage;
        ImageView ivProductTag;
        TextView tvProductName;
        TextView tvProductPrice;
        TextView tvProductMarketPrice;
        ImageView ivAddToCart;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            ivProductTag = itemView.findViewById(R.id.iv_product_tag);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            tvProductMarketPrice = itemView.findViewById(R.id.tv_product_market_price);
            ivAddToCart = itemView.findViewById(R.id.iv_add_to_cart);
        }
    }
}
