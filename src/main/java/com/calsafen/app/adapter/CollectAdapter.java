/*
 * Shows saved items, one row each with name, two-decimal price and image, loaded from a list of
 * CollectItem held by reference. Row clicks go through dispatchItemClick, which reaches the
 * OnItemClickListener only when one is set.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import app.common.ImageLoader;
import com.calsafen.app.model.CollectItem;

import java.text.DecimalFormat;
import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.ViewHolder> {

    private static final String TAG = "CollectAdapter";
    /**
     * Always two decimals, e.g. 12.5 shows as "12.50" and 3 as "3.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00"); // 价格格式化

    /**
     * Held by reference, so changes the caller makes to this list show up after the adapter is
     * notified.
     */
    private List<CollectItem> collectItems;
    private Context context;
    private OnItemClickListener onItemClickListener;

    /**
     * The context is reused for inflating rows and loading images, so it must outlive the adapter.
     */
    public CollectAdapter(Context context, List<CollectItem> collectItems) {
        this.context = context;
        this.collectItems = collectItems;
        com.bumptech.glide.e_2.o(TAG, "CollectAdapter创建，初始数据大小: " + collectItems.size());
        com.bumptech.glide.e_2.o(TAG, "CollectAdapter中collectItems引用: " + collectItems.hashCode());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        com.bumptech.glide.e_2.o(TAG, "onCreateViewHolder被调用");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        com.bumptech.glide.e_2.o(TAG, "onBindViewHolder被调用，position: " + position);
        // Each position maps directly to one CollectItem; there is no header or footer offset.
        CollectItem collectItem = collectItems.get(position);

        // 设置商品名称
        holder.tvGoodsName.setText(collectItem.getGoodsName());
        com.bumptech.glide.e_2.o(TAG, "设置商品名称: " + collectItem.getGoodsName());

        // 设置商品价格，添加¥符号
        holder.tvProductPrice.setText("¥" + priceFormat.format(collectItem.getProductPrice()));
        com.bumptech.glide.e_2.o(TAG, "设置商品价格: ¥" + priceFormat.format(collectItem.getProductPrice()));

        // 加载商品图片
        String imageUrl = collectItem.getProductImage();
        ImageLoader.loadProductImage(context, imageUrl, holder.ivProductImage);
        com.bumptech.glide.e_2.o(TAG, "加载商品图片: " + imageUrl);

        // 设置点击事件
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 3, collectItem));
    }

    @Override
    public int getItemCount() {
        int count = collectItems.size();
        com.bumptech.glide.e_2.o(TAG, "getItemCount返回: " + count + ", collectItems引用: " + collectItems.hashCode());
        return count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CollectItem collectItem);
    }

    /**
     * Caches the three row views so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProductImage;
        TextView tvGoodsName;
        TextView tvProductPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvProductPrice = itemView.findViewById(R.id.tvPrice);
        }
    }

    /**
     * A static entry point taking the adapter explicitly; clicks made before a listener is set are
     * dropped.
     */
    public static void dispatchItemClick(CollectAdapter adapter, CollectItem collectItem, View v) {
        if (adapter.onItemClickListener != null) {
            adapter.onItemClickListener.onItemClick(collectItem);
        }
    }

}
