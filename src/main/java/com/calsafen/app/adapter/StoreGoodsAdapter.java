/*
 * Shows store goods as grid cells with an image, a name, a price and a sales count. The name may
 * start with an icon glyph chosen by goods type and coloured with a span. Each ViewHolder draws
 * the name in a typeface loaded from the iconfont.ttf asset. Taps on the cell and on the
 * add-to-cart button go through StoreGoodsClickListener objects with codes 0 and 1. The static
 * dispatchItemClick and dispatchAddToCartClick pass the goods to the listener fixed at
 * construction.
 */
package com.calsafen.app.adapter;

import androidx.core.content.ContextCompat;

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
import com.calsafen.app.model.StoreGoods;
import com.calsafen.app.ui.common.AddToCartButton;

import java.util.List;

import util.UrlUtils;

/**
 * 店铺商品适配器
 */
public class StoreGoodsAdapter extends RecyclerView.Adapter<StoreGoodsAdapter.ViewHolder> {
    
    /**
     * Both callbacks receive the goods bound to the row that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(StoreGoods goods);
        void onAddToCartClick(StoreGoods goods);
    }

    private final Context context;
    private final List<StoreGoods> goodsList;
    /**
     * Final and set once in the constructor. It can still be null, which is why both dispatch
     * methods check it.
     */
    private final OnItemClickListener listener;

    public StoreGoodsAdapter(Context context, List<StoreGoods> goodsList, OnItemClickListener listener) {
        this.context = context;
        this.goodsList = goodsList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_goods_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StoreGoods goods = goodsList.get(position);
        
        // 加载商品图片
        ImageLoader.loadProductImage(context, goods.getGoodsImage(), holder.ivGoodsImage);
        
        // 添加商品类型标记
        String goodsName = goods.getGoodsName();
        String prefix = "";
        int prefixColor = 0; // 保存前缀颜色
        // Types 1, 3 and 4 each map to one icon-font character plus a colour resource. Any other
        // type gets no prefix and shows the plain name.
        if (goods.getGoodsType() == 1) {
            prefix = "\ue61c ";
            prefixColor = ContextCompat.getColor(context, R.color.red_1199);
        } else if (goods.getGoodsType() == 3) {
            prefix = "\ue611 ";
            prefixColor = ContextCompat.getColor(context, R.color.green_1000);
        } else if (goods.getGoodsType() == 4) {
            prefix = "\ue652 ";
            prefixColor = ContextCompat.getColor(context, R.color.red_1198);
        }
        
        // 如果有前缀图标，使用 SpannableString 设置颜色
        if (!prefix.isEmpty()) {
            // The span below colours the first prefix.length() characters of the joined text. Each
            // prefix is one icon character followed by a space, so two characters take the colour.
            String fullText = UrlUtils.concat(prefix, goodsName);
            android.text.SpannableString spannable = new android.text.SpannableString(fullText);
            
            // 为前缀图标设置颜色
            spannable.setSpan(
                new android.text.style.ForegroundColorSpan(prefixColor),
                0,
                prefix.length(),
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            
            // 设置文本
            holder.tvGoodsName.setText(spannable);
        } else {
            // The TextView is reused across rows, so this branch sets the text again and drops any
            // span left from a previously bound item.
            holder.tvGoodsName.setText(goodsName);
        }
        
        // 显示商品价格
        holder.tvPrice.setText("¥" + goods.getPrice());
        
        // 显示销量
        holder.tvSales.setText(String.format("已售%d", goods.getSalesVolume()));
        
        // 商品点击事件
        holder.itemView.setOnClickListener(new StoreGoodsClickListener(this, goods, 0));
        
        // 添加购物车按钮点击事件
        holder.btnAddCart.setOnClickListener(new StoreGoodsClickListener(this, goods, 1));
    }

    /**
     * Both dispatch methods read the adapter's private listener and do nothing while it is null.
     */
    public static void dispatchItemClick(StoreGoodsAdapter adapter, StoreGoods goods, View v) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(goods);
        }
    }

    public static void dispatchAddToCartClick(StoreGoodsAdapter adapter, StoreGoods goods, View v) {
        if (adapter.listener != null) {
            adapter.listener.onAddToCartClick(goods);
        }
    }

    @Override
    public int getItemCount() {
        return goodsList != null ? goodsList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoodsImage;
        TextView tvGoodsName;
        TextView tvPrice;
        TextView tvSales;
        AddToCartButton btnAddCart;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGoodsImage = itemView.findViewById(R.id.iv_goods_image);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvSales = itemView.findViewById(R.id.tv_sales);
            btnAddCart = itemView.findViewById(R.id.btn_add_cart);
            
            // 加载iconfont字体
            try {
                // The font is loaded from assets each time a ViewHolder is created. If loading
                // throws, the name keeps its default typeface, so the prefix characters are not
                // drawn from the icon font.
                android.graphics.Typeface iconFont = android.graphics.Typeface.createFromAsset(
                    itemView.getContext().getAssets(), 
                    "iconfont.ttf"
                );
                tvGoodsName.setTypeface(iconFont);
            } catch (Exception e) {
                com.bumptech.glide.e_2.t("StoreGoodsAdapter", "加载iconfont字体失败", e);
            }
        }
    }
}
