/*
 * Cart button bound to one RecommendGood. onAddToCartClick asks CartUtils for a block reason and
 * shows it as a short toast if there is one; otherwise it adds the good with quantity 1 and calls
 * the optional cart-changed listener from the completion callback. Until setGood is called the
 * field is null, and that null is what CartUtils receives.
 */
package com.calsafen.app.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import app.common.CartUtils;
import app.common.DispatchClickListener;

import com.calsafen.app.model.RecommendGood;

/**
 * 加购按钮：点击后把绑定的商品加入购物车（数量1），成功后通知监听器
 */
public class AddToCartButton extends AppCompatImageView {

    public interface OnCartChangedListener {
        void onCartChanged();
    }

    private RecommendGood good;
    private OnCartChangedListener cartChangedListener;

    public AddToCartButton(Context context) {
        this(context, null);
    }

    public AddToCartButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddToCartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so the click listener is installed however the view is
        // created, including from XML.
        setOnClickListener(new DispatchClickListener(3, this));
    }

    public void setGood(RecommendGood good) {
        this.good = good;
    }

    public void setOnCartChangedListener(OnCartChangedListener listener) {
        this.cartChangedListener = listener;
    }

    public static void onAddToCartClick(AddToCartButton button, View view) {
        String blockReason = CartUtils.getCartBlockReason(button.good);
        if (blockReason != null) {
            Toast.makeText(view.getContext(), blockReason, Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener field is read when the callback runs, not when the click happens, so a
        // listener set or cleared in between is the one that applies.
        CartUtils.addToCart(view.getContext(), button.good, 1, () -> {
            if (button.cartChangedListener != null) {
                button.cartChangedListener.onCartChanged();
            }
        });
    }
}
