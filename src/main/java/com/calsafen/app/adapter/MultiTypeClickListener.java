/*
 * Packs many different click handlers into one listener class: the constructor stores an untyped
 * target and data object plus a kind, and onClick casts both to the types that kind expects before
 * passing them and the clicked view on. The casts happen only on click, so a mismatched pair is
 * built without error and throws ClassCastException when tapped.
 */
package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.Category;
import com.calsafen.app.model.CollectItem;
import com.calsafen.app.model.Coupon;
import com.calsafen.app.model.HistoryItem;
import com.calsafen.app.model.MyCoupon;
import com.calsafen.app.model.Product;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.StoreCoupon;

/**
 * Forwards a click to one of several adapter handlers, chosen by {@code kind}.
 */
public final class MultiTypeClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; values 0 to 11 each have their own case.
     */
    public final int kind;
    public final Object target;
    public final Object data;

    /**
     * Arguments come as target, kind, data; the caller must pair each kind with the matching types
     * below.
     */
    public MultiTypeClickListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0, 1, 4, 11 and the default call an instance method on target; the rest call a
        // static adapter method that takes target as its first argument.
        switch (kind) {
            case 0:
                ((CouponCenterAdapter.CouponViewHolder) target).onReceiveClick(
                        (Coupon) data,
                        view);
                break;
            case 1:
                ((HistoryAdapter.HistoryItemAdapter.HistoryItemViewHolder) target).onHistoryItemClick(
                        (HistoryItem) data,
                        view);
                break;
            case 2:
                // Here the roles are swapped: target is the Product and data is the view holder.
                ProductListAdapter.handleProductClick(
                        (Product) target,
                        (ProductListAdapter.ViewHolder) data,
                        view);
                break;
            case 3:
                CollectAdapter.dispatchItemClick(
                        (CollectAdapter) target,
                        (CollectItem) data,
                        view);
                break;
            case 4:
                ((FollowStoreAdapter) target).handleStoreClick(
                        (FollowStoreAdapter.StoreBean) data,
                        view);
                break;
            case 5:
                MyCouponAdapter.onMyCouponClick(
                        (MyCouponAdapter) target,
                        (MyCoupon) data,
                        view);
                break;
            case 6:
                // For this kind data is a view holder, not a model item.
                PrimaryCategoryAdapter.onPrimaryCategoryClick(
                        (PrimaryCategoryAdapter) target,
                        (PrimaryCategoryAdapter.ViewHolder) data,
                        view);
                break;
            case 7:
                StoreCouponAdapter.dispatchReceiveClick(
                        (StoreCouponAdapter) target,
                        (StoreCoupon) data,
                        view);
                break;
            case 8:
                StoreRecommendAdapter.onRecommendClick(
                        (StoreRecommendAdapter) target,
                        (RecommendGood) data,
                        view);
                break;
            case 9:
                StoreRecommendGridAdapter.onRecommendGridClick(
                        (StoreRecommendGridAdapter) target,
                        (ProductDetailStoreRecommendGood) data,
                        view);
                break;
            case 10:
                ThirdCategoryAdapter.onCategoryItemClick(
                        (ThirdCategoryAdapter) target,
                        (Category) data,
                        view);
                break;
            case 11:
                ((UnifiedRecommendGridAdapter) target).handleLegacyProductClick(
                        (RecommendGood) data,
                        view);
                break;
            // Reached for kind 12 and every value not listed, so an out-of-range kind still casts
            // target to UnifiedRecommendGridAdapter and data to ProductDetailStoreRecommendGood.
            default:
                ((UnifiedRecommendGridAdapter) target).handleNewProductClick(
                        (ProductDetailStoreRecommendGood) data,
                        view);
                break;
        }
    }
}
