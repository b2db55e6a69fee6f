/*
 * Backs a swipeable image carousel in which each page position maps to one URL in the list.
 * Binding hands that URL, together with the page's image view, loading indicator and error text,
 * to ImageLoader, which drives the page's loading and failure display. A null list gives zero
 * pages.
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

import com.calsafen.app.R;

import app.common.ImageLoader;

import java.util.List;

/**
 * 图片轮播适配器
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder> {

    private Context context;
    /**
     * Held by reference, so callers that change it must notify the adapter themselves.
     */
    private List<String> images;

    public ImagePagerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_image_pager, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String imageUrl = images.get(position);
        // The holder's three views are passed together so each page can show its own progress and
        // error state.
        ImageLoader.loadProductImageWithLoading(context, imageUrl, holder.imageView, holder.loadingIndicator, holder.errorTextView);
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View loadingIndicator;
        TextView errorTextView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Loading and error views share their ids with the history product row, so the same
            // ImageLoader call works for both layouts.
            imageView = itemView.findViewById(R.id.ivPagerImage);
            loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
            errorTextView = itemView.findViewById(R.id.tvImageError);
        }
    }
}
