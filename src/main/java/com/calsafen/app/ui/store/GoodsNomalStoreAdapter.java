/*
 * Binds a list of GoodsItem records to store goods cards in a RecyclerView, showing image, name
 * with an optional coloured icon, price, optional struck-through market price and sales count.
 * onCreateViewHolder inflates one card layout, ViewHolder looks up its views once and applies an
 * icon font to the name view, and onBindViewHolder fills those views from the item at the given
 * position. The adapter keeps the caller's list reference as given, so the caller must notify the
 * adapter after changing that list. Each bind installs a new click listener carrying that item,
 * and onItemClick opens product detail from a goods id and default product id.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ImageLoader;
import androidx.core.content.ContextCompat;
import strings.IconTextJoiner;

import com.calsafen.app.R;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

/**
 * 商品列表适配器
 *
 */
public class GoodsNomalStoreAdapter extends RecyclerView.Adapter<GoodsNomalStoreAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller as passed to the constructor; a null list makes getItemCount report
     * zero, so binding is never reached for it.
     */
    private List<GoodsItem> goodsList;

    public GoodsNomalStoreAdapter(Context context, List<GoodsItem> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_goods_nomal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsItem goods = goodsList.get(position);

        // 加载商品图片
        ImageLoader.loadProductImage(context, goods.getGoodsImage(), holder.ivGoods);


        // 设置商品名称（根据goodsType显示对应图标）
        String goodsName = goods.getGoodsName();
        // Empty text and zero colour mean no prefix; only goods types 1, 3 and 4 change them, so
        // any other type, for example 2, shows the plain name.
        String iconText = "";
        int iconColor = 0;
        
        // 根据goodsType设置图标
        if (goods.getGoodsType() == 1) {
            // Each icon string ends with a space that separates the glyph from the name; the span
            // length below includes that space.
            iconText = "\ue61c ";
            iconColor = ContextCompat.getColor(context, R.color.fzkj_theme_primary);
        } else if (goods.getGoodsType() == 3) {
            iconText = "\ue611 ";
            iconColor = ContextCompat.getColor(context, R.color.fzkj_goods_type_3);
        } else if (goods.getGoodsType() == 4) {
            iconText = "\ue652 ";
            iconColor = ContextCompat.getColor(context, R.color.fzkj_goods_type_4);
        }
        
        if (!iconText.isEmpty()) {
            String fullText = IconTextJoiner.join(iconText, goodsName);
            SpannableString spannableString = new SpannableString(fullText);
            
            // 只对图标部分应用颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(iconColor);
            // The colour covers characters 0 to iconText.length() of fullText, for example 0..2
            // for one glyph plus its space, so it lands on the icon only when fullText begins with
            // iconText.
            spannableString.setSpan(colorSpan, 0, iconText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            holder.tvGoodsName.setText(spannableString);
        } else {
            // Setting plain text drops any coloured span left on a recycled holder by an earlier
            // item.
            holder.tvGoodsName.setText(goodsName);
        }

        // 设置价格
        holder.tvGoodsPrice.setText("¥" + goods.getGoodsPrice());

        // 设置市场价（如果有）
        if (goods.getMarketPrice() != null && goods.getMarketPrice() > goods.getGoodsPrice()) {
            // Example: market price 129.9 against a sale price of 99 shows "¥129.90"; %.2f always
            // gives two decimals and follows the default locale.
            holder.tvMarketPrice.setText("\u00A5".concat(String.format("%.2f", goods.getMarketPrice())));
            // The strike-through flag is OR-ed onto the existing paint flags and is not cleared in
            // the else branch; that branch only hides the view.
            holder.tvMarketPrice.setPaintFlags(holder.tvMarketPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvMarketPrice.setVisibility(View.VISIBLE);
        } else {
            // Hiding also covers a market price left visible by a recycled holder.
            holder.tvMarketPrice.setVisibility(View.GONE);
        }

        // 设置销量
        holder.tvSales.setText("销量: " + goods.getSaleNum());

        // 商品点击跳转到商品详情
        // The listener captures the item bound at this moment and is replaced on every rebind.
        holder.itemView.setOnClickListener(new ViewClickRouter(this, 3, goods));
    }
    
    /**
     * 商品项点击处理
     * 
     */
    void onItemClick(GoodsItem goods, View view) {
        ProductDetailActivity.startWithSource(
                context,
                String.valueOf(goods.getGoodsId()),
                null,
                String.valueOf(goods.getDefaultProductId()),
                "store_goods",
                "store_goods"
        );
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty so RecyclerView shows nothing instead of throwing.
        return goodsList != null ? goodsList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoods;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView tvMarketPrice;
        TextView tvSales;

        public ViewHolder(View itemView) {
            super(itemView);
            // ivGoods and tvSales are looked up by literal numeric ids; if the inflated layout
            // holds no view with that id, findViewById returns null and binding fails with a
            // NullPointerException.
            ivGoods = itemView.findViewById(2131296705);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvGoodsPrice = itemView.findViewById(R.id.tv_goods_price);
            tvMarketPrice = itemView.findViewById(R.id.tv_market_price);
            tvSales = itemView.findViewById(2131297354);
            
            // 设置 iconfont 字体用于商品名称
            try {
                // A failure to load the font asset is caught, so holder creation still succeeds
                // and the name view keeps its default typeface.
                Typeface iconfont = Typeface.createFromAsset(itemView.getContext().getAssets(), "iconfont.ttf");
                tvGoodsName.setTypeface(iconfont);
            } catch (Exception e) {
                com.bumptech.glide.e_2.t("GoodsNomalStoreAdapter", "加载iconfont字体失败", e);
            }
        }
    }
}
