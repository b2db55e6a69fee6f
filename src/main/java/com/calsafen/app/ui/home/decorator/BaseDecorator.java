/*
 * Defines the contract every home-page decorator follows: a decorator inflates its view with
 * createView and then fills that view with bindData. Taps go out through the listener interface,
 * and all subclasses share the context and listener held here.
 */
package com.calsafen.app.ui.home.decorator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 装饰器基类
 * 
 * 每个装饰器负责处理一种类型的UI组件
 */
public abstract class BaseDecorator {
    /**
     * Used by subclasses to inflate their layouts and to start Glide image loads.
     */
    protected Context context;
    /**
     * Stays null until setClickListener runs, and the shown subclasses check it before calling.
     * Taps made while it is unset are dropped.
     */
    protected DecoratorClickListener clickListener;

    /**
     * 装饰器点击事件监听接口
     */
    public interface DecoratorClickListener {
        /**
         * 图片广告点击事件
         */
        void onImageAdClick(String actionType, String link, String keyword, String goodsId, String productId);
        
        /**
         * 通知栏点击事件
         */
        void onNoticeClick(String link);
        
        /**
         * 导航栏点击事件
         */
        void onNavigationClick(String actionType, String link, String keyword);
        
        /**
         * 搜索栏点击事件
         */
        void onSearchClick();
        
        /**
         * 商品点击事件
         */
        void onGoodsClick(String goodsId, String productId);
    }

    public BaseDecorator(Context context) {
        this.context = context;
    }

    /**
     * 创建装饰器对应的视图
     * @param parent 父容器
     * @return 装饰器视图
     */
    public abstract View createView(ViewGroup parent);

    /**
     * 绑定数据到视图
     * @param view 装饰器视图
     * @param data 装饰器数据
     */
    public abstract void bindData(View view, Object data);

    /**
     * 获取装饰器类型
     * @return 装饰器类型
     */
    public abstract String getType();

    /**
     * 设置点击事件监听器
     * @param listener 点击事件监听器
     */
    public void setClickListener(DecoratorClickListener listener) {
        // DecoratorRenderer calls this on each decorator before calling createView.
        this.clickListener = listener;
    }
}
