/*
 * Shows browsing history as a vertical list of date groups, each row holding its own nested
 * RecyclerView of products. The outer adapter binds one HistoryGroup per row: the date goes into a
 * TextView, and the group's product list goes into a HistoryItemAdapter. Each group view holder
 * creates that inner adapter once and refills it when the holder is rebound to another group. The
 * click listener set on the outer adapter is handed to an inner adapter only when that inner
 * adapter is created, so inner adapters created earlier keep whatever listener they were given.
 * Each product row loads its image with loading and error views, shows the name and a two-decimal
 * price, and attaches a click handler that carries the item.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.HistoryGroup;
import com.calsafen.app.model.HistoryItem;

import app.common.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryGroupViewHolder> {
    private static final String TAG = "HistoryAdapter";
    /**
     * Held by reference, not copied. It must be non-null once the adapter is attached, because
     * getItemCount and onBindViewHolder read it without a null check.
     */
    private List<HistoryGroup> historyGroups;
    private Context context;
    /**
     * Read only when a group holder builds its inner adapter, so setting it after rows have bound
     * does not reach the inner adapters that already exist.
     */
    private OnItemClickListener onItemClickListener;

    public HistoryAdapter(Context context, List<HistoryGroup> historyGroups) {
        this.context = context;
        this.historyGroups = historyGroups;
        Log.d(TAG, "HistoryAdapter: 创建适配器，初始分组数量=" + (historyGroups != null ? historyGroups.size() : 0));
    }

    @Override
    public HistoryGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params and leaves
        // attaching the view to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_group, parent, false);
        return new HistoryGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryGroupViewHolder holder, int position) {
        HistoryGroup group = historyGroups.get(position);
        Log.d(TAG, "onBindViewHolder: 绑定分组数据，position=" + position + ", 日期=" + group.getTime() + ", 商品数量=" + (group.getProductLookLogInfoList() != null ? group.getProductLookLogInfoList().size() : 0));
        holder.bind(group);
    }

    @Override
    public int getItemCount() {
        return historyGroups.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Non-static so it can use the outer adapter's context and onItemClickListener when it builds
     * the inner list.
     */
    public class HistoryGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private RecyclerView recyclerViewItems;
        /**
         * Created lazily on the first bind and reused for every later group this holder shows, so
         * recycling a row swaps data instead of rebuilding the adapter.
         */
        private HistoryItemAdapter itemAdapter;

        public HistoryGroupViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            recyclerViewItems = itemView.findViewById(R.id.recyclerViewItems);

            // 设置商品列表
            recyclerViewItems.setLayoutManager(new LinearLayoutManager(context));
            // With nested scrolling off, the inner list does not take part in nested scrolling, so
            // the outer list's scrolling is not handed to it.
            recyclerViewItems.setNestedScrollingEnabled(false);
        }

        public void bind(HistoryGroup group) {
            Log.d(TAG, "HistoryGroupViewHolder.bind: 绑定分组，日期=" + group.getTime());

            // 设置日期
            tvDate.setText(group.getTime());

            // 设置商品列表
            if (itemAdapter == null) {
                Log.d(TAG, "HistoryGroupViewHolder.bind: 创建新的商品适配器");
                // The inner adapter keeps a reference to the group's own product list rather than
                // a copy.
                itemAdapter = new HistoryItemAdapter(context, group.getProductLookLogInfoList());
                itemAdapter.setOnItemClickListener(onItemClickListener);
                recyclerViewItems.setAdapter(itemAdapter);
            } else {
                Log.d(TAG, "HistoryGroupViewHolder.bind: 更新现有商品适配器数据");
                // Rebinding replaces only the data; the click listener stays the one attached when
                // this inner adapter was created.
                itemAdapter.updateData(group.getProductLookLogInfoList());
            }
        }
    }

    /**
     * Static, so it keeps its own context and listener fields instead of reaching into an outer
     * adapter instance.
     */
    public static class HistoryItemAdapter extends RecyclerView.Adapter<HistoryItemAdapter.HistoryItemViewHolder> {
        private List<HistoryItem> items;
        private Context context;
        private OnItemClickListener onItemClickListener;

        public HistoryItemAdapter(Context context, List<HistoryItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public HistoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_history_product, parent, false);
            return new HistoryItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryItemViewHolder holder, int position) {
            HistoryItem item = items.get(position);
            Log.d(TAG,
                    "HistoryItemAdapter.onBindViewHolder: 绑定商品，position=" + position
                            + ", 商品名称=" + item.getGoodsName() + ", 价格=" + item.getProductPrice());
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            // A group whose product list is null shows no product rows instead of failing.
            return items != null ? items.size() : 0;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        public void updateData(List<HistoryItem> newData) {
            Log.d(TAG, "HistoryItemAdapter.updateData: 更新商品数据，新数据数量=" + (newData != null ? newData.size() : 0));
            this.items = newData;
            // The new list is unrelated to the old one, so every inner row is redrawn rather than
            // diffed item by item.
            notifyDataSetChanged();
        }

        public class HistoryItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivProductImage;
            private TextView tvProductName;
            private TextView tvProductPrice;
            private View loadingIndicator;
            private View tvImageError;

            public HistoryItemViewHolder(View itemView) {
                super(itemView);
                ivProductImage = itemView.findViewById(R.id.ivProductImage);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                tvImageError = itemView.findViewById(R.id.tvImageError);
            }

            public void bind(HistoryItem item) {
                Log.d(TAG, "HistoryItemViewHolder.bind: 开始绑定商品数据");

                // 加载图片，带加载状态
                Log.d(TAG, "HistoryItemViewHolder.bind: 商品图片URL=" + item.getGoodsImage());
                // The loading indicator and error view are passed with the image view so the row
                // can show progress and failure states while the image loads.
                ImageLoader.loadProductImageWithLoading(context, item.getGoodsImage(), ivProductImage, loadingIndicator, tvImageError);

                // 设置商品名称
                tvProductName.setText(item.getGoodsName());
                Log.d(TAG, "HistoryItemViewHolder.bind: 设置商品名称=" + item.getGoodsName());

                // 设置商品价格
                String price = "¥" + new DecimalFormat("0.00").format(item.getProductPrice());
                // The "0.00" pattern always gives two decimals, for example 12.5 becomes "¥12.50"
                // and 3 becomes "¥3.00".
                tvProductPrice.setText(price);
                Log.d(TAG, "HistoryItemViewHolder.bind: 设置商品价格=" + price);

                // 设置点击事件
                itemView.setOnClickListener(new MultiTypeClickListener(this, 1, item));
                Log.d(TAG, "HistoryItemViewHolder.bind: 商品数据绑定完成");
            }

            /**
             * Forwards a click to the listener this inner adapter was given, and only logs a
             * warning when none was set.
             */
            void onHistoryItemClick(HistoryItem item, View v) {
                Log.d(TAG, "HistoryItemViewHolder: 商品被点击，商品ID=" + item.getGoodsId());
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                } else {
                    Log.w(TAG, "HistoryItemViewHolder: 点击监听器为空");
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(HistoryItem item);
    }
}
