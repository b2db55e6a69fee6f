/*
 * Binds store goods into list rows showing an image, a type-marked name, a price, an optional
 * struck-through market price, a sales count and an add-to-cart button. Each bind loads the image
 * through ImageLoader with the row's progress and error views. It prefixes the name with a
 * coloured icon glyph chosen by goodsType, and copies five fields into a RecommendGood for the
 * AddToCartButton. Row taps go through a ViewClickRouter that holds this adapter and the item, and
 * handleGoodsClick passes a goods item to the OnItemClickListener. The list is held by reference
 * and replaced as a whole by updateData.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.StoreGoods;
import com.calsafen.app.ui.common.AddToCartButton;

import androidx.core.content.ContextCompat;
import app.common.ImageLoader;
import strings.IconTextJoiner;

import java.util.List;

/**
 * 商家商品适配器
 */
public class StoreGoodsAdapter extends RecyclerView.Adapter<StoreGoodsAdapter.ViewHolder> {

    private Context context;
    private List<StoreGoods> goodsList;
    private OnItemClickListener listener;

    /**
     * NormalProductFragment implements both callbacks. This class itself only calls onItemClick,
     * from handleGoodsClick.
     */
    public interface OnItemClickListener {
        void onItemClick(StoreGoods goods);
        void onAddToCartClick(StoreGoods goods);
    }

    public StoreGoodsAdapter(Context context, List<StoreGoods> goodsList, OnItemClickListener listener) {
        this.context = context;
        this.goodsList = goodsList;
        this.listener = listener;
    }

    void handleGoodsClick(StoreGoods goods, View view) {
        if (listener != null) listener.onItemClick(goods);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoodsImage;
        TextView tvGoodsName;
        TextView tvPrice;
        TextView tvMarketPrice;
        TextView tvSales;
        AddToCartButton btnAddCart;
        ProgressBar loadingIndicator; // 加载指示器
        TextView tvImageError; // 图片加载错误提示文本

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGoodsImage = itemView.findViewById(R.id.iv_goods_image);
            loadingIndicator = itemView.findViewById(R.id.loading_indicator); // 初始化加载指示器
            tvImageError = itemView.findViewById(R.id.tv_image_error); // 初始化错误提示文本
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvMarketPrice = itemView.findViewById(R.id.tv_market_price);
            tvSales = itemView.findViewById(R.id.tv_sales);
            btnAddCart = itemView.findViewById(R.id.btn_add_cart);
            
            // 加载iconfont字体
            try {
                // Loaded once per holder from the app assets. If loading fails, the error is
                // logged and the name view keeps its default typeface.
                Typeface iconfont = Typeface.createFromAsset(
                    itemView.getContext().getAssets(), "iconfont.ttf");
                tvGoodsName.setTypeface(iconfont);
            } catch (Exception e) {
                Log.e("StoreGoodsAdapter", "加载iconfont字体失败", e);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StoreGoods goods = goodsList.get(position);

        // 使用ImageLoader加载商品图片
        ImageLoader.loadProductImageWithLoading(context, goods.getGoodsImage(), holder.ivGoodsImage, holder.loadingIndicator, holder.tvImageError);
        
        // 设置商品名称，根据 goodsType 添加不同颜色和iconfont
        String goodsName = goods.getGoodsName();
        String prefix = "";
        int colorResId = 0;
        
        // Types 1, 3 and 4 each choose an icon prefix and a colour. Any other type leaves prefix
        // empty and colorResId at 0, so the plain name is shown.
        if (goods.getGoodsType() == 1) {
            // 积分商品图标
            prefix = "\ue61c ";
            colorResId = R.color.spec_scan_warning;
            com.bumptech.glide.e_2.o("StoreGoodsAdapter", "显示积分图标 - 商品: " + goods.getGoodsName() + ", goodsType: " + goods.getGoodsType());
        } else if (goods.getGoodsType() == 3) {
            // 货到付款图标
            prefix = "\ue611 ";
            colorResId = R.color.green;
            com.bumptech.glide.e_2.o("StoreGoodsAdapter", "显示货到付款图标 - 商品: " + goods.getGoodsName() + ", goodsType: " + goods.getGoodsType());
        } else if (goods.getGoodsType() == 4) {
            // 自提图标
            prefix = "\ue652 ";
            colorResId = R.color.spec_ring_start;
            com.bumptech.glide.e_2.o("StoreGoodsAdapter", "显示自提图标 - 商品: " + goods.getGoodsName() + ", goodsType: " + goods.getGoodsType());
        }
        
        // This check also guards the colour lookup, because colorResId is still 0 when no prefix
        // was chosen.
        if (!prefix.isEmpty()) {
            String fullName = IconTextJoiner.join(prefix, goodsName);
            SpannableString spannableString = new SpannableString(fullName);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, colorResId));
            // Colours only indexes 0 to prefix.length() of the joined text, which is 2 characters
            // for each of these prefixes. The rest keeps the view's own colour.
            spannableString.setSpan(colorSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvGoodsName.setText(spannableString);
        } else {
            holder.tvGoodsName.setText(goodsName);
        }
        // Shows getPrice as it is after a ¥ sign, with no number formatting, unlike the market
        // price below.
        holder.tvPrice.setText("¥" + goods.getPrice());

        // A null market price, or one not above getGoodsPrice, hides the view. Otherwise it is
        // shown with two decimals, so 59.9 becomes ¥59.90, and struck through.
        if (goods.getMarketPrice() != null && goods.getMarketPrice() > goods.getGoodsPrice()) {
            holder.tvMarketPrice.setText("¥" + String.format("%.2f", goods.getMarketPrice()));
            // The strike flag is OR-ed in and never cleared. Rows that don't qualify set the view
            // to GONE, so a recycled view only shows it when this branch runs again.
            holder.tvMarketPrice.setPaintFlags(holder.tvMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvMarketPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvMarketPrice.setVisibility(View.GONE);
        }

        // Zero or negative sales hide the label; 25 is shown as 已售25.
        if (goods.getSalesVolume() > 0) {
            holder.tvSales.setText(String.format("已售%d", goods.getSalesVolume()));
            holder.tvSales.setVisibility(View.VISIBLE);
        } else {
            holder.tvSales.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so a recycled row always refers to the item it
        // now shows.
        holder.itemView.setOnClickListener(new ViewClickRouter(this, 7, goods));

        // 设置AddToCartButton的商品对象
        RecommendGood recommendGood = new RecommendGood();
        recommendGood.setGoodsId(goods.getGoodsId());
        recommendGood.setGoodsName(goods.getGoodsName());
        recommendGood.setGoodsImage(goods.getGoodsImage());
        recommendGood.setDefaultProductId(goods.getDefaultProductId());
        recommendGood.setGoodsType(goods.getGoodsType());
        com.bumptech.glide.e_2.o("StoreGoodsAdapter", "商品: " + goods.getGoodsName() + ", goodsType: " + goods.getGoodsType());
        holder.btnAddCart.setGood(recommendGood);
    }

    @Override
    public int getItemCount() {
        return goodsList != null ? goodsList.size() : 0;
    }

    /**
     * 更新商品数据
     */
  public void updateData(List<StoreGoods> newGoodsList) {
        // Stores the given list itself, not a copy, and redraws every row. Passing null gives zero
        // rows, because getItemCount checks for null.
        this.goodsList = newGoodsList;
        notifyDataSetChanged();
    }

}
