/*
 * Shows second-level categories as rows, each with a title and a nested three-column grid of that
 * category's children, run by a ThirdCategoryAdapter. Callers fill the rows with setCategories and
 * register one OnCategoryClickListener. Each nested grid gets a callback object built around this
 * adapter. notifyCategoryClick is the package-visible method that passes a category on to the
 * registered listener.
 */
package com.calsafen.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.Category;

import java.util.ArrayList;
import java.util.List;

public class SecondaryCategoryAdapter extends RecyclerView.Adapter<SecondaryCategoryAdapter.ViewHolder> {
    private static final String TAG = "SecondaryCategoryAdapter";

    private List<Category> categories = new ArrayList<>();
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    /**
     * Keeps the caller's list reference as it is and redraws every row. The list must not be null,
     * because getItemCount calls size on it.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Package-private, so other classes in this package can call it. It does nothing while no
     * listener is registered.
     */
    void notifyCategoryClick(Category category) {
        if (listener != null) {
            listener.onCategoryClick(category);
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_secondary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.tvCategoryName.setText(category.getCategoryName());

        // 设置三级分类网格适配器
        if (category.getChildren() != null && !category.getChildren().isEmpty()) {
            ThirdCategoryAdapter thirdAdapter = new ThirdCategoryAdapter(holder.itemView.getContext());
            holder.rvThirdCategories.setLayoutManager(new GridLayoutManager(holder.itemView.getContext(), 3));
            holder.rvThirdCategories.setAdapter(thirdAdapter);
            thirdAdapter.setCategories(category.getChildren());

            // 设置三级分类点击监听
            thirdAdapter.setOnCategoryClickListener(new AdapterCallbackListener(this));
        } else {
            // Clearing the adapter stops a recycled row from still showing the grid of the
            // category it was last bound to.
            holder.rvThirdCategories.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        RecyclerView rvThirdCategories;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tv_category_name);
            rvThirdCategories = itemView.findViewById(R.id.rv_third_categories);
        }
    }
}
