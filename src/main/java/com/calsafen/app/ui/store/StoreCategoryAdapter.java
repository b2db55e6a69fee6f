/*
 * Shows each main store category as a titled row, with its child categories laid out as tappable
 * tags in a FlexboxLayout. Each time a row is bound, onBindViewHolder clears the flex container
 * and builds one TextView per child. This is needed because recycled holders still carry the
 * previous row's tags. Each tag's click goes through a ViewClickRouter that holds this adapter and
 * the child. handleSubCategoryClick logs the child and passes it to the optional listener.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.calsafen.app.R;
import com.calsafen.app.model.StoreCategoryBean;

import util.LogHelper;

import java.util.List;

/**
 * 商家分类适配器
 */
public class StoreCategoryAdapter extends RecyclerView.Adapter<StoreCategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final List<StoreCategoryBean> data;
    private final OnSubCategoryClickListener listener;
    private int selectedPosition = -1;

    public interface OnSubCategoryClickListener {
        void onSubCategoryClick(StoreCategoryBean child);
    }

    public StoreCategoryAdapter(Context context, List<StoreCategoryBean> data, OnSubCategoryClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.store_left_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        StoreCategoryBean main = data.get(position);
        LogHelper.appendAndLog(new StringBuilder("绑定主分类: "), main.innerLabelName, "StoreCategoryAdapter");
        holder.tvCategoryTitle.setText(main.innerLabelName);
        // Recycled holders keep the tags of the row they showed before, so those tags must be
        // removed before this row's children are added.
        holder.flexboxLayout.removeAllViews();
        if (main.children != null && !main.children.isEmpty()) {
            for (StoreCategoryBean child : main.children) {
                com.bumptech.glide.e_2.o("StoreCategoryAdapter", "绑定子分类: " + child.innerLabelName);
                TextView tv = new TextView(context);
                tv.setText(child.innerLabelName);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(14);
                tv.setBackgroundResource(R.drawable.tag_selector);
                // Padding and margins are raw pixel values, not dp, so their size on screen
                // changes with screen density.
                tv.setPadding(32, 12, 32, 12);
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Only right and bottom margins are set, which spaces each tag from its neighbours
                // as the flexbox wraps tags onto new lines.
                params.setMargins(0, 0, 24, 24);
                tv.setLayoutParams(params);
                // A new click router is made per tag, so each tag reports its own child category.
                tv.setOnClickListener(new ViewClickRouter(this, 6, child));
                holder.flexboxLayout.addView(tv);
            }
        }
    }

    void handleSubCategoryClick(StoreCategoryBean child, View view) {
        LogHelper.appendAndLog(new StringBuilder("点击了子分类: "), child.innerLabelName, "StoreCategoryAdapter");
        // With a null listener, a click is only logged.
        if (listener != null) listener.onSubCategoryClick(child);
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters, there is no null check here, so data must be non-null.
        return data.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryTitle;
        com.google.android.flexbox.FlexboxLayout flexboxLayout;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategoryTitle = itemView.findViewById(R.id.tv_category_title);
            flexboxLayout = itemView.findViewById(R.id.flexbox_layout);
        }
    }
}
