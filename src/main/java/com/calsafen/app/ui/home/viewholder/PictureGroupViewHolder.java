/*
 * Shows one picture group in a RecyclerView row, choosing among three inflated layouts by the
 * group's style string. bind hides every layout, stores the click listener, then calls the
 * matching style method, which makes one layout visible, loads each picture through loadImage and
 * attaches a click lambda per image. Style 1 either reuses the single ImageView or builds a
 * vertical list of new ImageViews; style 3 fills fixed left and right views; style 10 rebuilds
 * rows of two. Each click handler passes the tapped picture to the listener from the latest bind.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.model.decorate.PictureGroupItem;

import java.util.List;

/**
 * 图片组商品显示的ViewHolder
 * 根据不同样式动态调整显示方式
 */
public class PictureGroupViewHolder extends RecyclerView.ViewHolder {
    
    // 样式1：单列布局
    private final LinearLayout layoutStyle1;
    /**
     * Used for the one-picture case. A multi-picture bind removes it from layoutStyle1, so its
     * parent can be null when the holder is reused.
     */
    private final ImageView ivSingleImage;
    
    // 样式3：双列布局
    private final LinearLayout layoutStyle3;
    /**
     * The left and right views are reused across binds; each style-3 bind replaces their images
     * and click listeners.
     */
    private final ImageView ivLeftImage;
    private final ImageView ivRightImage;
    
    // 样式10：多列布局
    private final FrameLayout layoutStyle10;
    /**
     * Receives freshly built rows on every style-10 bind, after its old children are discarded.
     */
    private final LinearLayout containerStyle10;
    
    /**
     * Replaced on every bind and read at click time, so taps report to the listener of the most
     * recent bind. It may be null, in which case taps are not forwarded.
     */
    private OnPictureClickListener clickListener;
    
    /**
     * Receives the tapped PictureItem whichever layout it came from; no position or style is
     * passed.
     */
    public interface OnPictureClickListener {
        void onPictureClick(PictureGroupItem.PictureItem item);
    }
    
    /**
     * Views are looked up once. Each id must exist in itemView's layout, because the bind methods
     * use these fields without null checks.
     */
    public PictureGroupViewHolder(View itemView) {
        super(itemView);
        
        // 初始化样式1组件
        layoutStyle1 = itemView.findViewById(R.id.style1);
        ivSingleImage = itemView.findViewById(R.id.iv_single_image);
        
        // 初始化样式3组件
        layoutStyle3 = itemView.findViewById(R.id.style3);
        ivLeftImage = itemView.findViewById(R.id.iv_left_image);
        ivRightImage = itemView.findViewById(R.id.iv_right_image);
        
        // 初始化样式10组件
        layoutStyle10 = itemView.findViewById(R.id.style10);
        containerStyle10 = itemView.findViewById(R.id.layout_style10_container);
    }
    
    /**
     * 绑定图片组数据
     */
    public void bind(PictureGroupItem item, OnPictureClickListener clickListener) {
        // item must be non-null, since its style is read here before any validation.
        e_2.o("PictureGroupViewHolder", "bind called with style: " + item.getStyle());

        // Stored before the data checks, so even an invalid bind drops the previous listener.
        this.clickListener = clickListener;
        
        // 隐藏所有布局
        hideAllLayouts();
        
        String style = item.getStyle();
        List<PictureGroupItem.PictureItem> pictures = item.getList();
        
        // Because hideAllLayouts has already run, a null style or a null or empty list leaves the
        // row with every layout hidden instead of showing the previous group.
        if (style == null || pictures == null || pictures.isEmpty()) {
            e_2.N("PictureGroupViewHolder", "Invalid picture group data");
            return;
        }
        
        // 根据样式显示相应布局
        switch (style) {
            // Matching uses String.equals and is exact, so for example "Style_1" or "style_1 "
            // falls to the default branch.
            case "style_1":
                bindStyle1(pictures);
                break;
            case "style_3":
                bindStyle3(pictures);
                break;
            case "style_10":
                bindStyle10(pictures);
                break;
            default:
                // An unknown but non-null style is still drawn as style 1, so the row shows its
                // pictures.
                e_2.N("PictureGroupViewHolder", "Unsupported style: " + style);
                // 默认使用样式1
                bindStyle1(pictures);
                break;
        }
        
        e_2.o("PictureGroupViewHolder", "bind completed for style: " + style);
    }
    
    /**
     * 隐藏所有布局
     */
    private void hideAllLayouts() {
        // Only the outer containers are hidden. Their children, such as old style-10 rows or a
        // generated style-1 list, stay attached until the next bind of that style clears them.
        layoutStyle1.setVisibility(View.GONE);
        layoutStyle3.setVisibility(View.GONE);
        layoutStyle10.setVisibility(View.GONE);
    }
    
    /**
     * 绑定样式1：单列布局 - 监听多个图片点击
     */
    private void bindStyle1(List<PictureGroupItem.PictureItem> pictures) {
        e_2.o("PictureGroupViewHolder", "bindStyle1 with " + pictures.size() + " pictures");
        
        // bind already rejects empty lists. This guard covers the forward from bindStyle3 and any
        // other caller.
        if (pictures.isEmpty()) return;
        
        layoutStyle1.setVisibility(View.VISIBLE);
        
        // One picture reuses the inflated ivSingleImage. Two or more replace layoutStyle1's
        // children with a new vertical container of generated ImageViews.
        if (pictures.size() == 1) {
            // 单张图片，使用原来的ImageView
            PictureGroupItem.PictureItem picture = pictures.get(0);
            // Re-adds the view only when layoutStyle1 is not already its parent, because adding a
            // View that still has a parent throws IllegalStateException. removeAllViews first
            // drops the container left by an earlier multi-picture bind.
            if (ivSingleImage.getParent() != layoutStyle1) {
                layoutStyle1.removeAllViews();
                layoutStyle1.addView(ivSingleImage);
            }
            ivSingleImage.setVisibility(View.VISIBLE);
            loadImage(ivSingleImage, picture);
            // The lambda captures this bind's picture and replaces any listener set when the
            // recycled view showed another group.
            ivSingleImage.setOnClickListener(v -> onSingleImageClick(picture, v));
        } else {
            // 多张图片，动态创建ImageView
            ivSingleImage.setVisibility(View.GONE);
            
            // 清空并动态添加图片
            layoutStyle1.removeAllViews();
            
            // 创建容器来放置多个图片
            LinearLayout container = new LinearLayout(itemView.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            
            // Each picture gets a new ImageView, so 3 pictures give 3 stacked views. All of them
            // are discarded on the next style-1 bind.
            for (PictureGroupItem.PictureItem picture : pictures) {
                ImageView imageView = new ImageView(itemView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // setMargins takes pixels, so the gap is 8 pixels regardless of screen density.
                params.setMargins(0, 0, 0, 8); // 底部边距
                imageView.setLayoutParams(params);
                imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                
                // 加载图片
                loadImage(imageView, picture);
                
                // 设置点击监听
                imageView.setOnClickListener(v -> onMultiImageClick(picture, v));
                
                container.addView(imageView);
            }
            
            // Once removeAllViews has run, ivSingleImage is no longer a child of layoutStyle1, so
            // a later bind of a single picture in this holder puts it back first.
            layoutStyle1.addView(container);
        }
    }
    
    /**
     * 绑定样式3：双列布局
     */
    private void bindStyle3(List<PictureGroupItem.PictureItem> pictures) {
        e_2.o("PictureGroupViewHolder", "bindStyle3 with " + pictures.size() + " pictures");
        
        // Only a single picture can reach this branch from bind; it is drawn as style 1 and
        // layoutStyle3 stays hidden. Pictures past the first two are ignored, so 4 pictures show
        // only items 0 and 1.
        if (pictures.size() < 2) {
            // 如果图片不足2张，按样式1处理
            bindStyle1(pictures);
            return;
        }
        
        layoutStyle3.setVisibility(View.VISIBLE);
        
        PictureGroupItem.PictureItem leftPicture = pictures.get(0);
        PictureGroupItem.PictureItem rightPicture = pictures.get(1);
        
        loadImage(ivLeftImage, leftPicture);
        loadImage(ivRightImage, rightPicture);
        
        // 设置点击监听
        ivLeftImage.setOnClickListener(v -> onLeftImageClick(leftPicture, v));
        ivRightImage.setOnClickListener(v -> onRightImageClick(rightPicture, v));
    }
    
    /**
     * 绑定样式10：多列布局
     */
    private void bindStyle10(List<PictureGroupItem.PictureItem> pictures) {
        e_2.o("PictureGroupViewHolder", "bindStyle10 with " + pictures.size() + " pictures");
        
        if (pictures.isEmpty()) return;
        
        layoutStyle10.setVisibility(View.VISIBLE);
        
        // 清空容器
        containerStyle10.removeAllViews();
        
        // 每行最多显示2张图片
        int picturesPerRow = 2;
        // countInRow counts the images in currentRowLayout, and a new row starts when it reaches
        // picturesPerRow. For example, 5 pictures give rows of 2, 2 and 1.
        int countInRow = 0;
        LinearLayout currentRowLayout = null;
        
        for (int i = 0; i < pictures.size(); i++) {
            PictureGroupItem.PictureItem picture = pictures.get(i);
            
            // 尚无行或当前行已满时，创建新的水平布局
            if (currentRowLayout == null || countInRow >= picturesPerRow) {
                currentRowLayout = new LinearLayout(itemView.getContext());
                currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                currentRowLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                containerStyle10.addView(currentRowLayout);
                countInRow = 0;
            }
            
            // 创建ImageView
            ImageView imageView = new ImageView(itemView.getContext());
            // Zero width with weight 1 splits the row width equally between its images. A lone
            // image in the last row takes the full width, because it is the only weighted child.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    0, // 使用0宽度
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f // 等权重分配
            );
            // Margins are in pixels, 5 on each side, so two neighbouring images sit 10 pixels
            // apart.
            imageParams.setMargins(5, 5, 5, 5); // 设置边距
            imageView.setLayoutParams(imageParams);
            imageView.setAdjustViewBounds(true);
            // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setClickable(true);
            imageView.setFocusable(true);
            
            // 设置点击监听器
            imageView.setOnClickListener(v -> onStyle10ImageClick(picture, v));
            
            // 加载图片
            loadImage(imageView, picture);
            
            // 添加到当前行
            currentRowLayout.addView(imageView);
            countInRow++;

            e_2.o("PictureGroupViewHolder", String.format("Added image %d to row, URL: %s", i, picture.getUrl()));
        }
        
        e_2.o("PictureGroupViewHolder", "bindStyle10 completed");
    }
    
    /**
     * 供PictureClickListener调用的点击入口
     */
    public static void dispatchStyle10ImageClick(PictureGroupViewHolder holder, PictureGroupItem.PictureItem item, View view) {
        holder.onStyle10ImageClick(item, view);
    }
    
    /**
     * Like dispatchStyle10ImageClick, each method forwards its arguments unchanged. The view is
     * passed through, but none of the private handlers read it.
     */
    public static void dispatchRightImageClick(PictureGroupViewHolder holder, PictureGroupItem.PictureItem item, View view) {
        holder.onRightImageClick(item, view);
    }
    
    public static void dispatchSingleImageClick(PictureGroupViewHolder holder, PictureGroupItem.PictureItem item, View view) {
        holder.onSingleImageClick(item, view);
    }
    
    public static void dispatchMultiImageClick(PictureGroupViewHolder holder, PictureGroupItem.PictureItem item, View view) {
        holder.onMultiImageClick(item, view);
    }
    
    public static void dispatchLeftImageClick(PictureGroupViewHolder holder, PictureGroupItem.PictureItem item, View view) {
        holder.onLeftImageClick(item, view);
    }
    
    /**
     * 单个图片点击事件
     */
    private void onSingleImageClick(PictureGroupItem.PictureItem picture, View view) {
        e_2.o("PictureGroupViewHolder", "Single image clicked: " + picture.getUrl());
        
        // Checked at click time because bind accepts a null listener.
        if (clickListener != null) {
            clickListener.onPictureClick(picture);
        }
    }
    
    /**
     * 多图片中某个图片点击事件
     */
    private void onMultiImageClick(PictureGroupItem.PictureItem picture, View view) {
        e_2.o("PictureGroupViewHolder", "Multi image clicked: " + picture.getUrl());
        
        if (clickListener != null) {
            clickListener.onPictureClick(picture);
        }
    }
    
    /**
     * 样式10图片点击事件
     */
    private void onStyle10ImageClick(PictureGroupItem.PictureItem picture, View view) {
        if (clickListener != null) {
            clickListener.onPictureClick(picture);
        }
    }
    
    /**
     * 左侧图片点击事件
     */
    private void onLeftImageClick(PictureGroupItem.PictureItem picture, View view) {
        e_2.o("PictureGroupViewHolder", "Left image clicked: " + picture.getUrl());
        
        if (clickListener != null) {
            clickListener.onPictureClick(picture);
        }
    }
    
    /**
     * 右侧图片点击事件
     */
    private void onRightImageClick(PictureGroupItem.PictureItem picture, View view) {
        e_2.o("PictureGroupViewHolder", "Right image clicked: " + picture.getUrl());
        
        if (clickListener != null) {
            clickListener.onPictureClick(picture);
        }
    }
    
    /**
     * 加载图片的通用方法
     */
    private void loadImage(android.widget.ImageView imageView, PictureGroupItem.PictureItem picture) {
        String imageUrl = picture.getUrl();
        
        // A null or empty URL returns before any load is started, so the ImageView keeps whatever
        // drawable it already had.
        if (imageUrl == null || imageUrl.isEmpty()) {
            e_2.N("PictureGroupViewHolder", "Empty image URL");
            return;
        }
        
        // 处理相对路径
        if (imageUrl.startsWith("/")) {
            // Only paths starting with a slash are joined to the fixed site origin; for example
            // "/upload/a.jpg" becomes that origin followed by "/upload/a.jpg". Full URLs and paths
            // without a leading slash pass through unchanged.
            imageUrl = "https://www.shop.example" + imageUrl;
        }
        
        // The Glide request below is scoped to the view's context. It shows a placeholder drawable
        // while loading and an error drawable on failure, both given as raw resource ids.
        e_2.o("PictureGroupViewHolder", "Loading image: " + imageUrl);
        
        // 使用Glide加载图片
        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(imageUrl)
                .placeholder(2131230948)
                .error(2131231093)
                .into(imageView);
    }
}
