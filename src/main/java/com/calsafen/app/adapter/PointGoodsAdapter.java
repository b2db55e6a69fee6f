/*
 * Shows points-redeemable goods in a RecyclerView. Each row is inflated from item_point_goods,
 * filled from a PointGoodsItem, and given two click handlers built at bind time: one on the whole
 * row and one on the add-cart icon. The static methods forward a tap to whichever listener the
 * host registered through the setters, and do nothing while none is set, so listeners may be set
 * before or after rows are bound.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ImageLoader;

import com.calsafen.app.model.PointGoodsItem;

import java.util.List;

public class PointGoodsAdapter extends RecyclerView.Adapter<PointGoodsAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, not copied. It must be non-null because getItemCount
     * reads its size without a check, and changes to it show only after a notify call.
     */
    private List<PointGoodsItem> goodsList;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnPointGoodsAddToCartListener onPointGoodsAddToCartListener;

    public interface OnItemClickListener {
        void onItemClick(PointGoodsItem item, int position);
    }

    public interface OnPointGoodsAddToCartListener {
        void onPointGoodsAddToCart(PointGoodsItem item, int position);
    }

    public PointGoodsAdapter(Context context, List<PointGoodsItem> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnPointGoodsAddToCartListener(OnPointGoodsAddToCartListener listener) {
        this.onPointGoodsAddToCartListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(shehuang.xinuo.R.layout.item_point_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item and position captured here are what the click handlers below carry to the
        // listeners.
        PointGoodsItem item = goodsList.get(position);
        ImageLoader.loadUrlImage(context, item.getMainImage(), holder.ivGoodsImage);
        holder.tvGoodsName.setText(item.getGoodsName());
        // The points price is shown as the raw number, while the market price is formatted with
        // two decimals, e.g. 39.9 gives "¥39.90".
        holder.tvPointPrice.setText(String.valueOf(item.getPointPrice()));
        holder.tvOriginalPrice.setText(String.format("¥%.2f", item.getMarketPrice()));

        // Item点击事件
        holder.itemView.setOnClickListener(new PointGoodsClickListener(this, item, position, 1));

        // 加入购物车点击事件
        holder.ivAddCart.setOnClickListener(new PointGoodsClickListener(this, item, position, 0));
    }

    /**
     * Reads the adapter's private listener field, which is why it takes the adapter as a
     * parameter. With no listener set, the tap is ignored.
     */
    public static void onPointGoodsItemClick(PointGoodsAdapter adapter, PointGoodsItem item, int position, View v) {
        if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(item, position);
        }
    }

    /**
     * Same forwarding as the row tap, but to the add-to-cart listener, which is registered
     * separately and may be absent while the row listener is set.
     */
    public static void onPointGoodsAddClick(PointGoodsAdapter adapter, PointGoodsItem item, int position, View v) {
        if (adapter.onPointGoodsAddToCartListener != null) {
            adapter.onPointGoodsAddToCartListener.onPointGoodsAddToCart(item, position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoodsImage;
        TextView tvGoodsName;
        TextView tvPointPrice;
        TextView tvOriginalPrice;
        ImageView ivAddCart;

        /**
         * Looks up each child view once per holder, so rebinding a recycled row does not repeat
         * findViewById.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivGoodsImage = itemView.findViewById(shehuang.xinuo.R.id.iv_goods_image);
            tvGoodsName = itemView.findViewById(shehuang.xinuo.R.id.tv_goods_name);
            tvPointPrice = itemView.findViewById(shehuang.xinuo.R.id.tv_point_price);
            tvOriginalPrice = itemView.findViewById(shehuang.xinuo.R.id.tv_original_price);
            ivAddCart = itemView.findViewById(shehuang.xinuo.R.id.iv_add_cart);
        }
    }
}
