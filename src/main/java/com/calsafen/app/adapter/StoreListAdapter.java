/*
 * RecyclerView adapter for a list of stores. Each row shows a logo, a name, an optional
 * description, follow and sold counts, an enter button and a horizontal strip of preview goods.
 * The adapter owns its store list: setStoreList replaces the contents with a full refresh, and
 * addStores appends and notifies only the inserted range. The static click handlers forward to the
 * single OnItemClickListener when one is set; otherwise they log a warning.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.calsafen.app.model.Store;
import com.calsafen.app.model.StoreGoodsPreview;

import java.util.ArrayList;
import java.util.List;

import app.common.ImageLoader;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {
    private static final String TAG = "StoreListAdapter";
    private Context context;
    /**
     * Never null: it is created in the constructor and only cleared or appended to afterwards.
     * Callers' lists are copied into it element by element, so later changes to a caller's list do
     * not show here.
     */
    private List<Store> storeList;
    /**
     * May be null. Each click handler reads it at click time, so it can be set before or after
     * rows are bound.
     */
    private OnItemClickListener listener;

    /**
     * Row clicks and enter-button clicks both arrive as onItemClick; preview goods clicks arrive
     * as onGoodsClick.
     */
    public interface OnItemClickListener {
        void onItemClick(Store store);
        void onGoodsClick(StoreGoodsPreview goods);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView ivStoreLogo;
        TextView tvStoreName;
        TextView tvStoreDesc;
        TextView tvProductCount;
        TextView tvFollowCount;
        Button btnEnterStore;
        RecyclerView rvGoodsPreview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            com.bumptech.glide.e_2.o(TAG, "Initializing ViewHolder views");
            // Any exception in the lookups is logged and not rethrown, so the holder can end up
            // with null fields. At bind time only btnEnterStore is null-checked.
            try {
                ivStoreLogo = itemView.findViewById(2131296738);
                tvStoreName = itemView.findViewById(2131297427);
                tvStoreDesc = itemView.findViewById(2131297425);
                tvProductCount = itemView.findViewById(2131297383);
                tvFollowCount = itemView.findViewById(2131297349);
                btnEnterStore = itemView.findViewById(2131296420);
                rvGoodsPreview = itemView.findViewById(2131297027);

                // 检查每个 View 是否正确初始化
                com.bumptech.glide.e_2.o(TAG, "ViewHolder initialization results:\n" +
                        "ivStoreLogo: " + (ivStoreLogo != null) + "\n" +
                        "tvStoreName: " + (tvStoreName != null) + "\n" +
                        "tvStoreDesc: " + (tvStoreDesc != null) + "\n" +
                        "tvProductCount: " + (tvProductCount != null) + "\n" +
                        "tvFollowCount: " + (tvFollowCount != null) + "\n" +
                        "btnEnterStore: " + (btnEnterStore != null) + "\n" +
                        "rvGoodsPreview: " + (rvGoodsPreview != null));
            } catch (Exception e) {
                Log.e(TAG, "Error initializing ViewHolder views", e);
            }
        }
    }

    public StoreListAdapter(Context context) {
        this.context = context;
        this.storeList = new ArrayList<>();
        com.bumptech.glide.e_2.o(TAG, "StoreListAdapter initialized");
    }

    public void setStoreList(List<Store> storeList) {
        // A null argument is treated as an empty list: the current stores are cleared and nothing
        // is added.
        Log.d(TAG, "Setting store list, size: " + (storeList != null ? storeList.size() : 0));
        this.storeList.clear();
        if (storeList != null) {
            this.storeList.addAll(storeList);
        }
        // Uses a full refresh because every position may have changed after the clear.
        notifyDataSetChanged();
    }

    public void addStores(List<Store> stores) {
        if (stores != null) {
            // Read before addAll so it names the first new index. For example, 10 existing stores
            // plus 5 new ones gives notifyItemRangeInserted(10, 5).
            int startPosition = storeList.size();
            com.bumptech.glide.e_2.o(TAG, "Adding " + stores.size() + " stores at position " + startPosition);
            storeList.addAll(stores);
            notifyItemRangeInserted(startPosition, stores.size());
        } else {
            // A null list changes nothing apart from the warning. An empty list still notifies a
            // zero-length range.
            Log.w(TAG, "Attempted to add null stores list");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        com.bumptech.glide.e_2.o(TAG, "Creating ViewHolder");
        // attachToRoot is false because RecyclerView attaches the row itself. The layout
        // parameters still come from parent.
        View view = LayoutInflater.from(context).inflate(2131493074, parent, false);
        ViewHolder holder = new ViewHolder(view);
        com.bumptech.glide.e_2.o(TAG, "ViewHolder created, btnEnterStore: " + (holder.btnEnterStore != null));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Store store = storeList.get(position);
        com.bumptech.glide.e_2.o(TAG, "Binding store at position " + position + ", storeId: " + store.getStoreId());

        // 加载店铺Logo
        ImageLoader.loadCategoryImage(context, store.getStoreLogo(), holder.ivStoreLogo);
        
        // 设置店铺名称
        holder.tvStoreName.setText(store.getStoreName());
        
        // 设置店铺描述（根据是否有描述来决定显示隐藏）
        String storeDesc = store.getStoreDesc();
        // A blank or whitespace-only description hides the view with GONE so it takes no space.
        // VISIBLE must be set again explicitly because a recycled holder may come from a row that
        // hid it.
        if (storeDesc != null && !storeDesc.trim().isEmpty()) {
            holder.tvStoreDesc.setText(storeDesc);
            holder.tvStoreDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvStoreDesc.setVisibility(View.GONE);
        }
        
        // 设置关注计数
        holder.tvFollowCount.setText("关注" + store.getFollowNumber());
        
        // 设置商品/订单完成数量
        holder.tvProductCount.setText("已售" + store.getOrderFinishedCount());

        // 设置点击事件
        holder.itemView.setOnClickListener(new StoreClickListener(this, store, 0));

        // 设置进店按钮点击事件
        if (holder.btnEnterStore != null) {
            holder.btnEnterStore.setOnClickListener(new StoreClickListener(this, store, 1));
        } else {
            Log.e(TAG, "btnEnterStore is null for store: " + store.getStoreId());
        }

        // 设置商品预览列表
        StoreGoodsPreviewAdapter previewAdapter = new StoreGoodsPreviewAdapter(context);
        holder.rvGoodsPreview.setAdapter(previewAdapter);
        holder.rvGoodsPreview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        List<StoreGoodsPreview> previewGoods = store.getGoodsPreviewList();
        // A null or empty preview list hides the strip, and the goods click listener is attached
        // only when goods exist.
        if (previewGoods != null && !previewGoods.isEmpty()) {
            com.bumptech.glide.e_2.o(TAG, "Setting " + previewGoods.size() + " preview goods for store: " + store.getStoreId());
            previewAdapter.setGoodsList(previewGoods);
            previewAdapter.setOnItemClickListener(new AdapterCallbackListener(this));
            holder.rvGoodsPreview.setVisibility(View.VISIBLE);
        } else {
            com.bumptech.glide.e_2.o(TAG, "No preview goods for store: " + store.getStoreId());
            holder.rvGoodsPreview.setVisibility(View.GONE);
        }
    }

    public static void onStoreItemClick(StoreListAdapter adapter, Store store, View v) {
        com.bumptech.glide.e_2.o(TAG, "Store item clicked, storeId: " + store.getStoreId());
        if (adapter.listener != null) {
            adapter.listener.onItemClick(store);
        } else {
            Log.w(TAG, "OnItemClickListener is null");
        }
    }

    /**
     * Does the same thing as onStoreItemClick, so the listener cannot tell a button click from a
     * row click.
     */
    public static void onEnterStoreClick(StoreListAdapter adapter, Store store, View v) {
        com.bumptech.glide.e_2.o(TAG, "Enter store button clicked, storeId: " + store.getStoreId());
        if (adapter.listener != null) {
            adapter.listener.onItemClick(store);
        } else {
            Log.w(TAG, "OnItemClickListener is null");
        }
    }

    /**
     * goods is dereferenced for the log message, so it must be non-null.
     */
    public static void onGoodsPreviewClick(StoreListAdapter adapter, StoreGoodsPreview goods) {
        com.bumptech.glide.e_2.o(TAG, "Goods preview clicked, goodsId: " + goods.getGoodsId());
        if (adapter.listener != null) {
            adapter.listener.onGoodsClick(goods);
        } else {
            Log.w(TAG, "OnItemClickListener is null");
        }
    }

    @Override
    public int getItemCount() {
        int count = storeList.size();
        com.bumptech.glide.e_2.o(TAG, "getItemCount: " + count);
        return count;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        com.bumptech.glide.e_2.o(TAG, "OnItemClickListener set: " + (listener != null));
    }
}
