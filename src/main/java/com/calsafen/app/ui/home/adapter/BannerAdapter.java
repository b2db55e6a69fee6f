/*
 * Banner list that keeps its own copy of the items and loads each image with Glide, using rounded
 * corners and a default icon as both placeholder and error image. Taps go to a listener given at
 * construction. The list starts empty, so nothing shows until updateBanners is called. Each view
 * holder binds its own item and listener.
 */
package com.calsafen.app.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calsafen.app.R;
import com.calsafen.app.model.decorate.BannerItem;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    
    private Context context;
    /**
     * Starts empty and changes only through updateBanners, so getItemCount is 0 until that call.
     */
    private List<BannerItem> bannerList = new ArrayList<>();
    private OnBannerClickListener clickListener;
    
    public interface OnBannerClickListener {
        void onBannerClick(BannerItem banner);
    }
    
    public BannerAdapter(Context context, OnBannerClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }
    
    public void updateBanners(List<BannerItem> banners) {
        // Clearing before the copy means a null or empty argument leaves no rows. Later edits to
        // the caller's list do not reach the adapter.
        bannerList.clear();
        if (banners != null) bannerList.addAll(banners);
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item, parent, false);
        return new BannerViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        BannerItem item = bannerList.get(position);
        holder.bind(item, clickListener);
    }
    
    @Override
    public int getItemCount() { return bannerList.size(); }
    
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBanner;
        
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            ivBanner = itemView.findViewById(R.id.iv_banner);
        }
        
        public void bind(BannerItem item, OnBannerClickListener listener) {
            String url = item.getUrl();
            // A null or empty URL skips Glide and shows the default icon directly.
            if (url != null && !url.isEmpty()) {
                // 相对路径补全为完整 URL
                if (url.startsWith("/")) {
                    // Only paths that begin with a slash get the fixed host prefix. Other relative
                    // paths reach Glide unchanged.
                    url = "https://www.mall.example" + url;
                }
                
                // RoundedCorners takes its radius in pixels, so 16 is a pixel value.
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(16))
                        .placeholder(R.drawable.default_icon)
                        .error(R.drawable.default_icon);
                Glide.with(itemView.getContext())
                        .load(url)
                        .apply(options)
                        .into(ivBanner);
            } else {
                ivBanner.setImageResource(R.drawable.default_icon);
            }
            
            // A fresh listener on each bind keeps a recycled row tied to the item it now shows.
            itemView.setOnClickListener(new ClickDispatcher(listener, 0, item));
        }

        /**
         * Static, so it can run without a holder instance. A null listener makes a tap do nothing.
         */
        public static void dispatchBannerItemClick(OnBannerClickListener listener, BannerItem item, View view) {
            if (listener != null) {
                listener.onBannerClick(item);
            }
        }
    }
}
