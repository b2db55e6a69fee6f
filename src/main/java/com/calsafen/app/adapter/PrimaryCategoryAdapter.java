/*
 * Lists top-level categories as selectable text rows and tracks one selected index, which every
 * bind turns into the row's selected state. A tap moves the selection, rebinds the old and new
 * rows, then reports the category to the registered listener. setSelectedPosition moves the
 * selection the same way from code, without any callback.
 */
package com.calsafen.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.model.Category;

import helper.Helpers;

import java.util.ArrayList;
import java.util.List;

import shehuang.xinuo.R;

public class PrimaryCategoryAdapter extends RecyclerView.Adapter<PrimaryCategoryAdapter.ViewHolder> {
    private List<Category> categories = new ArrayList<>();
    private OnCategoryClickListener listener;
    /**
     * Starts at 0, so the first row shows as selected before any tap. It is not reset when
     * setCategories swaps the list.
     */
    private int selectedPosition = 0;

    @Override
    public int getItemCount() {
        // A null list passed to setCategories counts as empty here.
        return categories != null ? categories.size() : 0;
    }

    public interface OnCategoryClickListener {
        void onItemClick(Category category, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textCategoryName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Helpers.inflate(parent, R.layout.item_primary_category, parent, false);
        return new ViewHolder(view);
    }

    public void setCategories(List<Category> list) {
        this.categories = list;
        notifyDataSetChanged();
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Notifying both the old and the new index makes both rows rebind, so the old one loses its
     * highlight; e.g. moving from 2 to 5 refreshes rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPos);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.textView.setText(category.getCategoryName());
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 6, holder));
    }

    public static void onPrimaryCategoryClick(PrimaryCategoryAdapter adapter, ViewHolder holder, View v) {
        // The selection only changes while a listener is set; without one, a tap leaves the
        // highlight untouched.
        if (adapter.listener != null) {
            // Reads the holder's position at tap time rather than the bind-time one. The tap is
            // skipped when that is NO_POSITION, as happens while the row is being removed or right
            // after a full data reset.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                int old = adapter.selectedPosition;
                adapter.selectedPosition = pos;
                adapter.notifyItemChanged(old);
                adapter.notifyItemChanged(adapter.selectedPosition);
                adapter.listener.onItemClick(adapter.categories.get(pos), pos);
            }
        }
    }
}
