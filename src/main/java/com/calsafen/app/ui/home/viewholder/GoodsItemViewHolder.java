/*
 * Fills one goods row from a GoodsItem: the name, the current price with a yuan sign and two
 * decimals, an optional struck-through original price, and a thumbnail loaded by Glide with the
 * same drawable resource used as placeholder and error image. A row tap forwards the goods id to a
 * listener through handleGoodsItemClick.
 */
package com.calsafen.app.ui.home.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsafen.app.R;
import com.calsafen.app.model.GoodsItem;

import java.util.Locale;

/**
 * 商品项ViewHolder
 */
public class GoodsItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView ivGoodsThumbnail;
    private TextView tvGoodsName;
    private TextView tvGoodsPrice;
    private TextView tvGoodsOriginalPrice;
    private Context context;

    /**
     * Receives the clicked goods; handleGoodsItemClick fills only the id and passes null for the
     * name.
     */
    public interface OnGoodsItemClickListener {
        void onGoodsItemClick(String goodsId, String goodsName);
    }

    public GoodsItemViewHolder(@NonNull View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        ivGoodsThumbnail = itemView.findViewById(R.id.iv_goods_thumbnail);
        tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
        tvGoodsPrice = itemView.findViewById(R.id.tv_goods_price);
        tvGoodsOriginalPrice = itemView.findViewById(R.id.tv_goods_original_price);
    }

    public void bind(GoodsItem goodsItem, OnGoodsItemClickListener listener) {
        tvGoodsName.setText(goodsItem.getGoodsName());
        // %.2f follows the device locale, so a price of 12.5 renders as ¥12.50, while locales with
        // a comma decimal mark render ¥12,50.
        tvGoodsPrice.setText(String.format(Locale.getDefault(), "¥%.2f", goodsItem.getPrice()));

        // 处理原价显示
        if (goodsItem.getOriginalPrice() != null && goodsItem.getOriginalPrice() > 0) {
            // Shown only when the original price is non-null and above zero; null or 0 hides it
            // with GONE. The strike-through flag is OR-ed into the existing paint flags so other
            // paint settings are kept.
            tvGoodsOriginalPrice.setVisibility(View.VISIBLE);
            tvGoodsOriginalPrice.setText(String.format(Locale.getDefault(), "¥%.2f", goodsItem.getOriginalPrice()));
            // 添加删除线效果
            tvGoodsOriginalPrice.setPaintFlags(tvGoodsOriginalPrice.getPaintFlags() |
                    android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvGoodsOriginalPrice.setVisibility(View.GONE);
        }

        // 加载缩略图
        Glide.with(context)
                .load(goodsItem.getThumbnail())
                .placeholder(2131231137)  // 占位图
                .error(2131231137)      // 错误图
                .into(ivGoodsThumbnail);

        // 设置点击事件
        itemView.setOnClickListener(v -> handleGoodsItemClick(listener, goodsItem, v));
    }

    /**
     * Reads the goods id only when the tap happens; a null listener makes the tap do nothing.
     */
    public static void handleGoodsItemClick(OnGoodsItemClickListener listener, GoodsItem goodsItem, View view) {
        if (listener != null) {
            listener.onGoodsItemClick(goodsItem.getGoodsId(), null);
        }
    }

}
