/*
 * Shows a preview strip of at most three store goods. Each cell has a price and an image loaded
 * together with a loading indicator and an error label. setGoodsList copies the given items into
 * the adapter's own list. Taps on the cell go through a listener object with code 0, and taps on
 * the image through one with code 1. dispatchItemClick passes the goods to the registered
 * listener, and openProductDetail opens the product page directly.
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

import app.common.ImageLoader;

import com.calsafen.app.R;
import com.calsafen.app.model.StoreGoodsPreview;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店商品预览适配器（最多显示前3个商品）
 */
public class StoreGoodsPreviewAdapter extends RecyclerView.Adapter<StoreGoodsPreviewAdapter.ViewHolder> {
    private Context context;
    /**
     * Created once in the constructor and afterwards only refilled, never replaced, so it is never
     * null.
     */
    private List<StoreGoodsPreview> goodsList;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(StoreGoodsPreview goods);
    }

    public StoreGoodsPreviewAdapter(Context context) {
        this.context = context;
        this.goodsList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the list, then copies the new items in. Later changes to the caller's list don't
     * appear until this is called again. Passing null empties the preview.
     */
    public void setGoodsList(List<StoreGoodsPreview> goodsList) {
        this.goodsList.clear();
        if (goodsList != null) {
            this.goodsList.addAll(goodsList);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_goods_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StoreGoodsPreview goods = goodsList.get(position);
        
        // 加载商品图片（带加载动画）
        ImageLoader.loadProductImageWithLoading(context, goods.getGoodsImage(), holder.ivGoodsImage,
                holder.loadingIndicator, holder.tvImageError);
        
        // 显示商品价格
        holder.tvGoodsPrice.setText("¥" + goods.getPrice());
        
        // 点击事件
        holder.itemView.setOnClickListener(new StoreGoodsPreviewClickListener(this, goods, 0));
        
        // 图片点击事件 - 直接跳转
        holder.ivGoodsImage.setOnClickListener(new StoreGoodsPreviewClickListener(this, goods, 1));
    }

    public static void dispatchItemClick(StoreGoodsPreviewAdapter adapter, StoreGoodsPreview goods, View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(goods);
        }
    }

    void openProductDetail(StoreGoodsPreview goods, View v) {
        // Opens the detail page with only the goods id and no product ids, passing
        // "store_goods_preview" as both source values.
        ProductDetailActivity.startWithSource(context, goods.getGoodsId(), null, null, "store_goods_preview", "store_goods_preview");
    }

    @Override
    public int getItemCount() {
        // Caps the row count without trimming the stored data: five stored goods show three cells,
        // two show two, and an empty list shows none.
        return Math.min(goodsList.size(), 3); // 最多显示3个
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoodsImage;
        TextView tvGoodsPrice;
        View loadingIndicator;
        TextView tvImageError;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGoodsImage = itemView.findViewById(R.id.iv_goods_image);
            tvGoodsPrice = itemView.findViewById(R.id.tv_goods_price);
            loadingIndicator = itemView.findViewById(R.id.loading_indicator);
            tvImageError = itemView.findViewById(R.id.tv_image_error);
        }
    }
}
