/*
 * Shows a store's normal goods in a pull-to-refresh list and handles the two actions a row offers.
 * onCreateView inflates the layout, then binds the views, the adapter and the refresh listener in
 * that order, because the later steps use the views found first. The adapter gets this fragment's
 * goodsList and the fragment itself as its click listener, so taps arrive at onItemClick and
 * onAddToCartClick. A refresh currently only ends the spinner. A tap opens product details after
 * cleaning up the goods ID, and an add-to-cart tap copies the item into a RecommendGood for
 * CartUtils.
 */
package com.calsafen.app.ui.store;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.R;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.StoreGoods;
import com.calsafen.app.ui.product.ProductDetailActivity;

import app.common.CartUtils;
import util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通商品Fragment
 */
public class NormalProductFragment extends Fragment implements StoreGoodsAdapter.OnItemClickListener {
    private static final String TAG = "NormalProductFragment";
    
    // UI组件
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    
    // 数据
    private List<StoreGoods> goodsList = new ArrayList<>();
    
    // 适配器
    private StoreGoodsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_normal_product, container, false);
        
        initViews(view);
        // Must run after initViews; otherwise recyclerView and swipeRefreshLayout are still null
        // and these calls throw.
        setupRecyclerView();
        setupRefreshLayout();
        
        return view;
    }
    
    /**
     * 初始化UI组件
     */
    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.rv_goods);
    }
    
    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StoreGoodsAdapter(getContext(), goodsList, this);
        recyclerView.setAdapter(adapter);
    }
    
    /**
     * 设置下拉刷新布局
     */
    private void setupRefreshLayout() {
        // The listener is a NormalProductCallback built around this fragment. onAddToCartClick
        // also passes a callback of this type to CartUtils.
        swipeRefreshLayout.setOnRefreshListener(new NormalProductCallback(this));
    }
    
    /**
     * 刷新商品列表（手动刷新，触发下拉刷新动画）
     */
    void refreshGoodsList() {
        loadGoodsList(true);
    }

    /**
     * 加载商品列表
     */
    private void loadGoodsList(boolean showProgress) {
        // 目前不加载数据，仅结束刷新状态
        if (showProgress) {
            // Only stops the spinner, so a manual pull ends at once and goodsList is unchanged.
            // With showProgress false the method does nothing.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 加入购物车点击事件
     */
    @Override
    public void onAddToCartClick(StoreGoods goods) {
        // Returns before building the cart item when the fragment is detached, since CartUtils is
        // handed the Context.
        if (getContext() == null) {
            return;
        }
        // CartUtils takes a RecommendGood, so the store item is copied into one with the same
        // five fields the adapter uses.
        RecommendGood good = new RecommendGood();
        good.setGoodsId(goods.getGoodsId());
        good.setGoodsName(goods.getGoodsName());
        good.setDefaultProductId(goods.getDefaultProductId());
        good.setGoodsType(goods.getGoodsType());
        good.setGoodsImage(goods.getGoodsImage());
        CartUtils.addToCart(getContext(), good, 1, new NormalProductCallback(this));
    }
    
    /**
     * 商品项点击事件
     */
    @Override
    public void onItemClick(StoreGoods goods) {

        LogHelper.appendAndLog(new StringBuilder("点击商品: "), goods != null ? goods.toString() : "null", TAG);
        
        try {
            if (goods != null) {
                String originalGoodsId = goods.getGoodsId();
                com.bumptech.glide.e_2.o(TAG, "原始商品ID: " + originalGoodsId + ", 商品名称: " + goods.getGoodsName());
                
                // A null, empty or all-blank ID stops here with a toast, and nothing is opened.
                if (originalGoodsId == null || originalGoodsId.trim().isEmpty()) {
                    Log.e(TAG, "商品ID为空或无效");
                    Toast.makeText(requireContext(), "商品ID不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                String goodsId = originalGoodsId.trim();
                
                // 处理商品ID，去掉小数点后的部分
                if (goodsId.contains(".")) {
                    // Keeps only the text before the first dot, so "123.0" becomes "123" and
                    // "45.6.7" becomes "45".
                    goodsId = goodsId.substring(0, goodsId.indexOf("."));
                    com.bumptech.glide.e_2.o(TAG, "处理后的商品ID(去除小数点): " + goodsId);
                }

                // Catches IDs that start with a dot. For example, ".5" is cut to "", and the user
                // gets the format toast.
                if (goodsId.isEmpty()) {
                    Log.e(TAG, "处理后的商品ID为空");
                    Toast.makeText(requireContext(), "商品ID格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                com.bumptech.glide.e_2.o(TAG, "准备跳转到商品详情页, 最终商品ID: " + goodsId);
                
                // Passes the cleaned ID, null as the second argument, the item's default product
                // ID, and "normal_store" for both of the last two parameters.
                ProductDetailActivity.startWithSource(
                    requireContext(), 
                    goodsId, 
                    null,
                    goods.getDefaultProductId(), 
                    "normal_store",
                    "normal_store" // 页面类型标识
                );
                
                com.bumptech.glide.e_2.o(TAG, "跳转到商品详情页完成");
            } else {
                Log.e(TAG, "商品对象为空");
                Toast.makeText(requireContext(), "商品信息不完整", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception from the checks or the launch is logged and shown as a toast with its
            // message, instead of escaping the click handler.
            Log.e(TAG, "商品点击处理异常", e);
            Toast.makeText(requireContext(), "打开商品详情失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示添加到购物车成功的Toast
     */
    void showAddedToast() {
        // Calls getContext() without a null check, so the fragment must still be attached when
        // this is called.
        Toast.makeText(getContext(), "已加入购物车", Toast.LENGTH_SHORT).show();
    }
}
