/*
 * Lays out image tiles from a CubeData. bindData clears the container, then adds either only the
 * first item of the first config ("one_in_a_row") or every item of every config in order. It then
 * pads the whole view by space on all four sides. Each tile loads its image with Glide, and a tap
 * on it goes to onImageAdClick with the item's action fields.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;
import com.calsafen.app.ui.home.decorator.DecoratorFactory;

import java.util.List;

/**
 * 魔方立方体装饰器
 * 
 * 支持的装饰类型：cube
 * 需要创建的视图类型：
 *   - decorator_cube.xml : 魔方容器，可以包含多个魔方内容项
 *   - item_cube.xml : 魔方内容项，显示图片和点击区域
 * 提供的功能：显示魔方内容，支持不同布局模式，处理点击事件
 */
public class CubeDecorator extends BaseDecorator {
    
    /**
     * 构造函数
     * @param context 上下文
     */
    public CubeDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        // Passing parent supplies layout params without attaching the view; the renderer adds it
        // to the container itself.
        return LayoutInflater.from(context).inflate(
                R.layout.decorator_cube, 
                parent, 
                false
        );
    }

    @Override
    public void bindData(View view, Object data) {
        // Any other data type leaves the view empty with no log.
        if (!(data instanceof CubeData)) return;

        CubeData cubeData = (CubeData) data;
        LinearLayout container = view.findViewById(R.id.cube_container);
        // Clearing first makes rebinding the same view replace the tiles rather than append to
        // them.
        container.removeAllViews();

        // 根据布局类型创建内容
        if ("one_in_a_row".equals(cubeData.type)) {
            createOneInARowLayout(container, cubeData);
        } else {
            createCustomLayout(container, cubeData);
        }

        // 设置边距
        int space = cubeData.space;
        // setPadding takes pixels, so space 8 gives an 8px inset on each side with no density
        // scaling. A missing space stays 0, which means no padding.
        view.setPadding(space, space, space, space);
    }

    @Override
    public String getType() {
        return DecoratorFactory.TYPE_CUBE;
    }

    /**
     * 创建一行一列布局
     * @param container 父容器
     * @param cubeData 魔方数据
     */
    private void createOneInARowLayout(LinearLayout container, CubeData cubeData) {
        // Only configs[0].content[0] is shown. With configs [A, B] where A holds three items,
        // exactly one tile appears, and null or empty lists add nothing.
        if (cubeData.configs != null && !cubeData.configs.isEmpty()) {
            CubeConfig config = cubeData.configs.get(0);
            if (config.content != null && !config.content.isEmpty()) {
                View itemView = createCubeItem(config.content.get(0));
                container.addView(itemView);
            }
        }
    }

    /**
     * 创建自定义布局，依次添加所有配置中的内容项
     * @param container 父容器
     * @param cubeData 魔方数据
     */
    private void createCustomLayout(LinearLayout container, CubeData cubeData) {
        // Flattens all configs in order: configs holding 2 and 3 items give 5 tiles. Null or empty
        // content lists are skipped.
        if (cubeData.configs != null) {
            for (CubeConfig config : cubeData.configs) {
                if (config.content != null && !config.content.isEmpty()) {
                    for (CubeContentItem item : config.content) {
                        View itemView = createCubeItem(item);
                        container.addView(itemView);
                    }
                }
            }
        }
    }

    /**
     * 创建魔方内容项
     * @param item 魔方内容项
     * @return 视图
     */
    private View createCubeItem(CubeContentItem item) {
        // Inflating with a null root drops the layout params from item_cube's root, so addView
        // gives each tile the container's default LinearLayout params.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.item_cube, 
                null
        );
        
        // The same placeholder drawable shows while loading and on failure, which includes a null
        // url.
        ImageView ivCube = itemView.findViewById(R.id.iv_cube);
        
        // 加载图片
        ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .load(item.url)
                .placeholder(R.drawable.ic_placeholder))
                .error(R.drawable.ic_placeholder))
                .into(ivCube);
        
        // 设置点击事件
        itemView.setOnClickListener(v -> onCubeItemClick(item, v));
        
        return itemView;
    }

    /**
     * 处理魔方item点击事件
     * @param item 魔方内容项
     * @param view 点击的视图
     */
    private void onCubeItemClick(CubeContentItem item, View view) {
        // A tap does nothing when there is no listener or no action. The five action fields are
        // passed as they are and may be null.
        if (clickListener != null && item.action != null) {
            clickListener.onImageAdClick(
                item.action.actionType,
                item.action.link,
                item.action.keyword,
                item.action.goodsId,
                item.action.productId
            );
        }
    }

    /**
     * 魔方数据模型
     */
    public static class CubeData {
        public String type;           // 布局类型，如 one_in_a_row
        /**
         * Read directly as the pixel padding in bindData.
         */
        public int space;             // 间距
        public List<CubeConfig> configs; // 魔方配置列表

        public CubeData(String type, int space, List<CubeConfig> configs) {
            this.type = type;
            this.space = space;
            this.configs = configs;
        }
    }

    /**
     * 魔方配置数据模型
     */
    public static class CubeConfig {
        public List<CubeContentItem> content; // 魔方内容项列表

        public CubeConfig(List<CubeContentItem> content) {
            this.content = content;
        }
    }
    
    /**
     * 魔方内容项数据模型
     */
    public static class CubeContentItem {
        public String url;
        /**
         * Reuses ImageAdDecorator's action model, so cube taps go through the same onImageAdClick
         * callback as image ads.
         */
        public ImageAdDecorator.ActionData action;
        
        public CubeContentItem(String url, ImageAdDecorator.ActionData action) {
            this.url = url;
            this.action = action;
        }
    }
}
