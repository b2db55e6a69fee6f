/*
 * Binds store goods to grid cards: image, name with an optional coloured icon-font tag, current
 * price, struck-through market price, sales count and an add-to-cart button. The list it shows is
 * the caller's own list, held by reference, so it reflects changes once the adapter is notified.
 * Each bind rebuilds a RecommendGood from the item for the cart button and attaches a click
 * listener carrying the item. openProductDetail starts the detail screen with the item's ids as
 * strings.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import app.common.ImageLoader;
import strings.IconTextJoiner;

import com.calsafen.app.R;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.decorate.GoodsRecommendItem;
import com.calsafen.app.ui.common.AddToCartButton;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.List;

public class GoodsDecorateStoreAdapter extends RecyclerView.Adapter<GoodsDecorateStoreAdapter.ViewHolder> {

    /**
     * Same list instance the caller passed in; the adapter only reads it.
     */
    private List<GoodsRecommendItem.GoodsItem> goodsList;
    private Context context;

    public GoodsDecorateStoreAdapter(Context context, List<GoodsRecommendItem.GoodsItem> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsRecommendItem.GoodsItem item = goodsList.get(position);

        // 加载商品图片
        ImageLoader.loadProductImage(context, item.getMainImage(), holder.ivGoods);

        // 处理 iconfont 图标和商品名称
        String goodsName = item.getGoodsName();
        // Goods types 1, 3 and 4 each get their own glyph and colour; any other type keeps tag
        // empty and shows the plain name.
        String tag = "";
        int color = 0;
        if (item.getGoodsType() == 1) {
            tag = "\ue61c ";
            color = ContextCompat.getColor(context, R.color.v_md_blue_500);
        } else if (item.getGoodsType() == 3) {
            tag = "\ue611 ";
            color = ContextCompat.getColor(context, R.color.theme_cyan);
        } else if (item.getGoodsType() == 4) {
            tag = "\ue652 ";
            color = ContextCompat.getColor(context, R.color.v_md_red_500);
        }

        if (!tag.isEmpty()) {
            String fullName = IconTextJoiner.join(tag, goodsName);
            SpannableString ss = new SpannableString(fullName);
            // Colours characters 0 to tag.length() of the joined text; the rest keeps the
            // TextView's own colour.
            ss.setSpan(new ForegroundColorSpan(color), 0, tag.length(),
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvGoodsName.setText(ss);
        } else {
            holder.tvGoodsName.setText(goodsName);
        }

        // The price is concatenated as it is, without the two-decimal formatting used for the
        // market price.
        holder.tvGoodsPrice.setText("¥" + item.getGoodsPrice());

        // The market price shows only when present and higher than the price, e.g. 129.5 over 99.0
        // gives ¥129.50 struck through. Both branches set visibility because the holder may be
        // reused from another row.
        if (item.getMarketPrice() != null && item.getMarketPrice() > item.getGoodsPrice()) {
            holder.tvMarketPrice.setText("¥" + String.format("%.2f", item.getMarketPrice()));
            // OR-ing the flag keeps the other paint flags and changes nothing when a reused view
            // already has it.
            holder.tvMarketPrice.setPaintFlags(holder.tvMarketPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvMarketPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvMarketPrice.setVisibility(View.GONE);
        }

        holder.tvSales.setText("销量: " + item.getActualSales());

        // The cart button takes string ids, so the long ids are converted back, e.g. 1024 becomes
        // "1024".
        RecommendGood good = new RecommendGood();
        good.setGoodsId(String.valueOf(item.getGoodsId()));
        good.setGoodsName(item.getGoodsName());
        good.setGoodsImage(item.getMainImage());
        good.setDefaultProductId(String.valueOf(item.getProductId()));
        good.setGoodsType(item.getGoodsType());
        holder.btnAddCart.setGood(good);

        holder.itemView.setOnClickListener(new ViewClickRouter(this, 2, item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return goodsList != null ? goodsList.size() : 0;
    }

    /**
     * Passes goods and default product ids as strings, null as the third argument and store_goods
     * for both trailing values.
     */
    void openProductDetail(GoodsRecommendItem.GoodsItem item, android.view.View v) {
        String goodsId = String.valueOf(item.getGoodsId());
        String defaultProductId = String.valueOf(item.getProductId());

        ProductDetailActivity.startWithSource(
                context,
                goodsId,
                null,
                defaultProductId,
                "store_goods",
                "store_goods"
        );
    }

    /**
     * Looks up the card views once per holder and sets the icon font on the name so the tag glyph
     * can be drawn.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoods;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView tvMarketPrice;
        TextView tvSales;
        AddToCartButton btnAddCart;

        public ViewHolder(View itemView) {
            super(itemView);
            ivGoods = itemView.findViewById(R.id.ivGoods);
            tvGoodsName = itemView.findViewById(R.id.tvGoodsName);
            tvGoodsPrice = itemView.findViewById(R.id.tvGoodsPrice);
            tvMarketPrice = itemView.findViewById(R.id.tvMarketPrice);
            tvSales = itemView.findViewById(R.id.tvSales);
            btnAddCart = itemView.findViewById(R.id.btnAddCart);

            // The font file is read from assets for each new holder; if loading fails the error is
            // logged and the name keeps its default typeface.
            try {
                android.graphics.Typeface iconfont = android.graphics.Typeface.createFromAsset(
                        itemView.getContext().getAssets(), "iconfont.ttf");
                tvGoodsName.setTypeface(iconfont);
            } catch (Exception e) {
                Log.e("GoodsDecorateStoreAdapter", "加载iconfont字体失败", e);
            }
        }
    }
}
