/*
 * Adapter for a grid of categories, each shown as a name and an image. ImageLoader receives the
 * image view together with a loading view and an error text. Data comes from setCategories, which
 * swaps in the caller's list and refreshes everything. Clicks are wrapped in
 * MultiTypeClickListener with type 10, and onCategoryItemClick forwards the category to the
 * optional OnCategoryClickListener.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.model.Category;

import java.util.ArrayList;
import java.util.List;

import app.common.ImageLoader;

public class ThirdCategoryAdapter extends RecyclerView.Adapter<ThirdCategoryAdapter.ViewHolder> {
    private static final String TAG = "ThirdCategoryAdapter";
    
    private Context context;
    /**
     * Starts as an empty list so getItemCount works before any data arrives.
     */
    private List<Category> categories = new ArrayList<>();
    private OnCategoryClickListener listener;
    
    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }
    
    public ThirdCategoryAdapter(Context context) {
        this.context = context;
    }
    
    public void setCategories(List<Category> categories) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show at the
        // next refresh. It must be non-null because getItemCount calls size() on it directly.
        this.categories = categories;
        notifyDataSetChanged();
    }
    
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context instead of the stored one.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131493083, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, so get() is in range as
        // long as the list has not changed since the last notify.
        Category category = categories.get(position);

        // 设置分类名称
        holder.tvCategoryName.setText(category.getCategoryName());

        // 使用统一的图片加载方法，带详细日志和错误处理
        String imageUrl = category.getCategoryImage();
        com.bumptech.glide.e_2.o(TAG, "Loading image for category: " + category.getCategoryName());
        com.bumptech.glide.e_2.o(TAG, "Original image URL: " + imageUrl);

        // 使用专门的商品图片加载方法，显示加载指示器和错误处理
        ImageLoader.loadProductImageWithLoading(context, imageUrl, holder.ivCategoryImage,
                holder.loadingIndicator, holder.tvImageError);

        // 设置点击事件
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 10, category));
    }

    /**
     * If no listener is set, the click is dropped silently.
     */
    public static void onCategoryItemClick(ThirdCategoryAdapter adapter, Category category, View v) {
        if (adapter.listener != null) {
            adapter.listener.onCategoryClick(category);
        }
    }
    
    @Override
    public int getItemCount() {
        // Throws if setCategories was given null.
        return categories.size();
    }
    
    /**
     * Besides the image and name, the holder keeps a loading view and an error text, both handed
     * to ImageLoader with the image view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCategoryImage;
        TextView tvCategoryName;
        View loadingIndicator;
        TextView tvImageError;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCategoryImage = itemView.findViewById(2131296681);
            tvCategoryName = itemView.findViewById(2131297319);
            loadingIndicator = itemView.findViewById(2131296832);
            tvImageError = itemView.findViewById(2131297357);
        }
    }
    
}
