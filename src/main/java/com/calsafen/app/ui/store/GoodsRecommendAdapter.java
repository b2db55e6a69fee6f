/*
 * Binds recommended goods (GoodsRecommendItem.GoodsItem) to cards in a RecyclerView, each with
 * image, icon-prefixed name, price, sales count and an add-to-cart button. onCreateViewHolder
 * inflates the card, ViewHolder caches its views and sets an icon font on the name, and
 * onBindViewHolder fills them from the item at the given position. On each bind the item's fields
 * are copied into a new RecommendGood handed to the button, and a new click listener carrying the
 * item is installed. onItemClick opens product detail using the goods id and the item's productId.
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
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.decorate.GoodsRecommendItem;
import com.calsafen.app.ui.common.AddToCartButton;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

/**
 * 商品推荐适配器
 *
 */
public class GoodsRecommendAdapter extends RecyclerView.Adapter<GoodsRecommendAdapter.ViewHolder> {

    /**
     * Used for inflating, colour lookup, image loading and starting the detail screen for as long
     * as the adapter lives.
     */
    private Context context;
    /**
     * Kept by reference as passed in; null is tolerated only by getItemCount, which then returns
     * zero.
     */
    private List<GoodsRecommendItem.GoodsItem> goodsList;

    public GoodsRecommendAdapter(Context context, List<GoodsRecommendItem.GoodsItem> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_goods_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // RecyclerView passes a position below getItemCount(), so the list is non-null and the
        // index is in range here.
        GoodsRecommendItem.GoodsItem goods = goodsList.get(position);

        // 加载商品图片
        ImageLoader.loadProductImage(context, goods.getMainImage(), holder.ivGoods);

        // 设置商品名称（根据goodsType显示对应图标）
        String goodsName = goods.getGoodsName();
        // An empty icon and zero colour stand for no prefix; goods types other than 1, 3 and 4
        // leave them unchanged and the name is shown plain.
        String iconText = "";
        int iconColor = 0;
        
        // 根据goodsType设置图标
        if (goods.getGoodsType() == 1) {
            // The trailing space is part of the icon text, so the coloured span below covers glyph
            // and space together.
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
            // Colours the first iconText.length() characters of the joined text, which matches the
            // icon only when join puts iconText at the start.
            spannableString.setSpan(colorSpan, 0, iconText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            holder.tvGoodsName.setText(spannableString);
        } else {
            // Plain text replaces any span a recycled holder still shows from a previous item.
            holder.tvGoodsName.setText(goodsName);
        }

        // 设置价格
        holder.tvGoodsPrice.setText("¥" + goods.getGoodsPrice());

        // 设置销量
        holder.tvSales.setText("销量: " + goods.getActualSales());

        // 设置加入购物车按钮的商品信息
        RecommendGood recommendGood = new RecommendGood();
        // A new RecommendGood is built on every bind, so a recycled button never keeps the
        // previous item's data; numeric ids are turned into strings with String.valueOf.
        recommendGood.setGoodsId(String.valueOf(goods.getGoodsId()));
        recommendGood.setGoodsName(goods.getGoodsName());
        recommendGood.setGoodsImage(goods.getMainImage());
        // The item's productId becomes the button's default product id, the same id onItemClick
        // passes to product detail.
        recommendGood.setDefaultProductId(String.valueOf(goods.getProductId()));
        recommendGood.setGoodsType(goods.getGoodsType()); // 设置goodsType
        // The button receives goods type too, so it sees the same type that chose the name icon
        // above.
        holder.btnAddCart.setGood(recommendGood);

        // 商品点击跳转到商品详情
        // The listener captures the goods bound now and is replaced when the holder is
        // rebound.
        holder.itemView.setOnClickListener(new ViewClickRouter(this, 4, goods));
    }
    
    /**
     * 商品项点击处理
     * 跳转到商品详情页
     * 
     */
    void onItemClick(GoodsRecommendItem.GoodsItem goods, View view) {
        // 跳转到商品详情页
        ProductDetailActivity.startWithSource(
                context,
                String.valueOf(goods.getGoodsId()),
                null,
                String.valueOf(goods.getProductId()),
                "store_goods",
                "store_goods"
        );
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items rather than throwing.
        return goodsList != null ? goodsList.size() : 0;
    }

    /**
     * Caches view references once per inflated card so each bind does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoods;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView tvSales;
        AddToCartButton btnAddCart;

        public ViewHolder(View itemView) {
            super(itemView);
            // If any of these ids is missing from the inflated layout the field stays null and the
            // first bind throws.
            ivGoods = itemView.findViewById(R.id.iv_goods);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvGoodsPrice = itemView.findViewById(R.id.tv_goods_price);
            tvSales = itemView.findViewById(R.id.tv_sales);
            btnAddCart = itemView.findViewById(R.id.btn_add_cart);
            
            // 设置 iconfont 字体用于商品名称
            try {
                // The font is loaded per holder; a failure is caught so the holder is still
                // created with the default typeface.
                Typeface iconfont = Typeface.createFromAsset(itemView.getContext().getAssets(), "iconfont.ttf");
                tvGoodsName.setTypeface(iconfont);
            } catch (Exception e) {
                com.bumptech.glide.e_2.t("GoodsRecommendAdapter", "加载iconfont字体失败", e);
            }
        }
    }
}
