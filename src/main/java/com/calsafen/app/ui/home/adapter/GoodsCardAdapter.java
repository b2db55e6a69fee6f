/*
 * Shows a list of goods as cards in a RecyclerView, with listStyle choosing the item layout and
 * cartStyle choosing between an icon and a button as the cart control. updateGoodsList swaps in
 * the backing list and redraws every row. Each holder looks up views that a given layout may lack,
 * so bind checks each one for null before filling in the image, name, type mark, split price and
 * struck-out market price. A tap on the card reports the goods id and product id to the item
 * listener. A tap on the cart control builds a RecommendGood and hands it to CartUtils, which can
 * block the add with a reason shown as a toast.
 */
package com.calsafen.app.ui.home.adapter;

import app.common.CartUtils;
import app.common.ImageLoader;
import app.common.SuccessCallback;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.RecommendGood;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品卡片Adapter
 */
public class GoodsCardAdapter extends RecyclerView.Adapter<GoodsCardAdapter.GoodsViewHolder> {

    private Context context;
    /**
     * Never null, because updateGoodsList replaces null with an empty list. The caller's list is
     * held by reference, not copied.
     */
    private List<GoodsItem> goodsList = new ArrayList<>();
    private String listStyle;
    private String cartStyle; // "button" 为按钮样式，其他为图标样式
    /**
     * Optional; while it is null, taps on a card do nothing, but cart taps still work.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String goodsId, String productId);
    }

    public GoodsCardAdapter(Context context, String listStyle, String cartStyle) {
        this.context = context;
        this.listStyle = listStyle;
        this.cartStyle = cartStyle;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void updateGoodsList(List<GoodsItem> goodsList) {
        this.goodsList = (goodsList != null) ? goodsList : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // A switch on a String throws NullPointerException when listStyle is null. Any
        // unrecognised style falls through to the default layout. The layout is fixed per adapter,
        // since viewType is ignored.
        switch (listStyle) {
            case "one-in-a-row":
                layoutId = 2131493022;
                break;
            case "three-in-a-row":
                layoutId = 2131493026;
                break;
            case "lateral-sliding":
                layoutId = 2131493025;
                break;
            case "region-card":
                layoutId = 2131493024;
                break;
            default:
                layoutId = 2131493027;
                break;
        }

        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder holder, int position) {
        GoodsItem goods = goodsList.get(position);
        holder.bind(goods);
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    /**
     * An inner, non-static class, so bind and the click handlers read the adapter's context,
     * goodsList, cartStyle and item listener directly.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        /** 商品类型角标：团购 / 自提 / 货到付款 */
        private TextView tvGoodsTypeMark;
        private TextView tvName;
        private TextView tvPrice; // 保留用于兼容
        private TextView tvMarketPrice; // 保留用于兼容
        private ImageView ivCart; // icon样式
        private View cartButton; // button样式

        // 分段显示价格相关字段
        private TextView tvPriceSymbol;      // ￥符号
        private TextView tvPriceInteger;    // 整数部分（大字号）
        private TextView tvPriceDot;        // .符号
        private TextView tvPriceDecimal;    // 小数部分（小字号）
        private TextView tvMarketPriceSymbol; // 划线价格符号
        private TextView tvMarketPriceValue;  // 划线价格数字
        private View layoutMarketPrice;       // 划线价格容器

        /**
         * findViewById returns null for any id missing from the inflated layout. Those fields then
         * stay null for the holder's lifetime, and bind skips them.
         */
        public GoodsViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvGoodsTypeMark = itemView.findViewById(R.id.tv_goods_type_mark);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvMarketPrice = itemView.findViewById(R.id.tv_market_price);
            ivCart = itemView.findViewById(R.id.iv_cart);
            cartButton = itemView.findViewById(R.id.btn_cart);

            // 初始化分段价格视图
            tvPriceSymbol = itemView.findViewById(R.id.tv_price_symbol);
            tvPriceInteger = itemView.findViewById(R.id.tv_price_integer);
            tvPriceDot = itemView.findViewById(R.id.tv_price_dot);
            tvPriceDecimal = itemView.findViewById(R.id.tv_price_decimal);
            tvMarketPriceSymbol = itemView.findViewById(R.id.tv_market_price_symbol);
            tvMarketPriceValue = itemView.findViewById(R.id.tv_market_price_value);
            layoutMarketPrice = itemView.findViewById(R.id.layout_market_price);

            // The listeners are attached once, when the holder is created. They look up the item
            // by adapter position at the moment of the tap, so rebinding a recycled holder needs
            // no new listeners.
            itemView.setOnClickListener(this::onItemClick);
            View.OnClickListener cartClickListener = this::onCartClick;
            if (ivCart != null) {
                ivCart.setOnClickListener(cartClickListener);
            }
            if (cartButton != null) {
                cartButton.setOnClickListener(cartClickListener);
            }
        }

        /**
         * 根据 {@code goodsType} 映射角标文字。
         * 2=团购；3=货到付款；4=自提；其他不展示角标。
         */
        private String getGoodsTypeMark(Integer goodsType) {
            // A null goodsType, or any value other than 2, 3 or 4, yields null, and bind then
            // hides the mark.
            if (goodsType == null) return null;
            switch (goodsType) {
                case 2: return "团购";
                case 3: return "货到付款";
                case 4: return "自提";
                default: return null;
            }
        }

        /**
         * goodsType 为 2 或 4 时不显示购物车按钮，为空或其他值时显示。
         */
        private boolean shouldShowCartButton(Integer goodsType) {
            // Worked cases: 2 gives false, 4 gives false, 3 gives true, null gives true.
            if (goodsType == null) return true;
            return goodsType != 2 && goodsType != 4;
        }

        public void bind(GoodsItem goods) {
            // 加载商品图片
            if (ivCover != null) {
                // goodsImage is preferred and coverUrl is the fallback. addToCart uses the same
                // rule.
                String imageUrl = goods.getGoodsImage() != null ? goods.getGoodsImage() : goods.getCoverUrl();
                ImageLoader.loadProductImage(context, imageUrl, ivCover);
            }
            if (tvName != null) tvName.setText(goods.getGoodsName());

            // 商品类型角标（自提 / 团购 / 货到付款）
            if (tvGoodsTypeMark != null) {
                String typeMark = getGoodsTypeMark(goods.getGoodsType());
                if (typeMark != null && !typeMark.isEmpty()) {
                    tvGoodsTypeMark.setText(typeMark);
                    tvGoodsTypeMark.setVisibility(View.VISIBLE);
                } else {
                    // The mark is set to GONE explicitly so that a recycled holder does not keep
                    // the previous item's mark.
                    tvGoodsTypeMark.setVisibility(View.GONE);
                }
            }

            // 设置价格
            Double price = goods.getGoodsPrice() != null ? goods.getGoodsPrice() : goods.getPrice();
            // The price falls back from goodsPrice to price and then to 0.0, so the market-price
            // comparison below never sees null.
            if (price == null) price = 0.0;

            // 分段显示价格
            if (tvPriceInteger != null && tvPriceDecimal != null) {
                // Two decimals with rounding, for example 12.5 gives "12.50" and splits into "12"
                // and "50", always with a decimal point.
                String priceStr = String.format(java.util.Locale.US, "%.2f", price);
                // The argument is a regex, so the dot is escaped. Locale.US guarantees the
                // separator is a dot, so parts has two entries.
                String[] parts = priceStr.split("\\.");

                // 设置整数部分
                tvPriceInteger.setText(parts[0]);

                // 设置小数部分（保留两位）
                String decimalPart = parts.length > 1 ? parts[1] : "00";
                tvPriceDecimal.setText(decimalPart);
            } else if (tvPrice != null) {
                // 兼容旧布局
                tvPrice.setText("¥" + String.format("%.2f", price));
            }

            // 设置市场价
            Double marketPrice = goods.getMarketPrice();
            // The market price is shown only when it is strictly above the selling price. For
            // example, 20.0 against 15.0 shows it, while 15.0 against 15.0 hides it.
            if (marketPrice != null && marketPrice > price) {
                if (layoutMarketPrice != null && tvMarketPriceValue != null) {
                    // 使用新的布局显示
                    tvMarketPriceValue.setText(String.format("%.2f", marketPrice));
                    // The OR adds the strike-through flag and keeps the paint's existing flags.
                    // The flag is never removed; the market price is hidden by toggling the
                    // container's visibility instead.
                    tvMarketPriceValue.getPaint().setFlags(tvMarketPriceValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // 设置￥符号的删除线
                    if (tvMarketPriceSymbol != null) {
                        tvMarketPriceSymbol.getPaint().setFlags(tvMarketPriceSymbol.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    layoutMarketPrice.setVisibility(View.VISIBLE);
                } else if (tvMarketPrice != null) {
                    // 兼容旧布局
                    tvMarketPrice.setText("¥" + String.format("%.2f", marketPrice));
                    tvMarketPrice.getPaint().setFlags(tvMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvMarketPrice.setVisibility(View.VISIBLE);
                }
            } else {
                // Both forms are hidden on every non-qualifying bind so that a recycled holder
                // does not show a stale market price.
                if (layoutMarketPrice != null) layoutMarketPrice.setVisibility(View.GONE);
                if (tvMarketPrice != null) tvMarketPrice.setVisibility(android.view.View.GONE);
            }

            // 先按商品类型决定是否隐藏购物车，否则再按 cartStyle 切换 icon / button 两种展示形式
            if (!shouldShowCartButton(goods.getGoodsType())) {
                if (ivCart != null) ivCart.setVisibility(View.GONE);
                if (cartButton != null) cartButton.setVisibility(View.GONE);
            } else {
                // Only the exact string "button" picks the button form; null or any other value
                // shows the icon.
                boolean isButtonStyle = "button".equals(cartStyle);
                if (isButtonStyle) {
                    if (cartButton != null) cartButton.setVisibility(View.VISIBLE);
                    if (ivCart != null) ivCart.setVisibility(View.GONE);
                } else {
                    if (ivCart != null) ivCart.setVisibility(View.VISIBLE);
                    if (cartButton != null) cartButton.setVisibility(View.GONE);
                }
            }
        }

        private void onItemClick(View view) {
            // getAdapterPosition returns NO_POSITION while the item is being removed or the data
            // is pending a layout, and the guard drops such taps.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                GoodsItem goods = goodsList.get(position);
                // defaultProductId is preferred and productId is the fallback, matching what
                // addToCart stores.
                String productId = goods.getDefaultProductId() != null ? goods.getDefaultProductId() : goods.getProductId();
                onItemClickListener.onItemClick(goods.getGoodsId(), productId);
            }
        }

        private void onCartClick(View view) {
            int position = getAdapterPosition();
            // Unlike the card tap, this path does not depend on onItemClickListener being set.
            if (position != RecyclerView.NO_POSITION) {
                GoodsItem goods = goodsList.get(position);
                addToCart(goods);
            }
        }

        /**
         * 将商品转换为 RecommendGood 后交给 {@link CartUtils} 校验并加入购物车。
         */
        private void addToCart(GoodsItem goods) {
            RecommendGood recommendGood = new RecommendGood();
            recommendGood.setGoodsId(goods.getGoodsId());
            recommendGood.setGoodsName(goods.getGoodsName());
            recommendGood.setGoodsPrice(goods.getGoodsPrice());
            recommendGood.setGoodsImage(goods.getGoodsImage() != null ? goods.getGoodsImage() : goods.getCoverUrl());
            recommendGood.setDefaultProductId(goods.getDefaultProductId() != null ? goods.getDefaultProductId() : goods.getProductId());
            recommendGood.setGoodsType(goods.getGoodsType());

            // A non-null reason means the add is refused. The reason is shown as a toast and
            // nothing is added.
            String blockReason = CartUtils.getCartBlockReason(recommendGood);
            if (blockReason != null) {
                Toast.makeText(context, blockReason, Toast.LENGTH_SHORT).show();
                return;
            }

            // The quantity is always 1. The confirmation toast appears only if CartUtils calls
            // onSuccess.
            CartUtils.addToCart(context, recommendGood, 1, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(context, "已添加到购物车", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
