/*
 * Bundles a target and a payload with a kind number so that one Runnable type can later deliver
 * many product-screen results. run() casts target to the callback class that kind names and casts
 * the payload to the argument type that handler expects. The results cover share thumbnails, spec
 * reloads, store lists, favorite messages, coupon loading and claiming, and product-data errors.
 * Callers pick the kind and must pass objects of the matching types.
 */
package com.calsafen.app.ui.product;

import okhttp3.Response;

import androidx.appcompat.app.AlertDialog;

import com.calsafen.app.model.ProductDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ProductCallbackRunnable
        implements Runnable {
    /**
     * Receiver of the call, except for kind 1, where it holds the thumbnail byte array instead.
     */
    public final Object target;
    /**
     * Selector for run(); any value outside 0 to 14 does nothing.
     */
    public final int kind;
    /**
     * Argument for the handler, cast to the type the chosen case needs; a wrong type throws
     * ClassCastException when run() executes, not at construction.
     */
    public final Object payload;

    // Always kind 1: the callback is kept as payload and the thumbnail bytes as target.
    public ProductCallbackRunnable(ProductDetailActivity.ShareThumbCallback callback,
                                   byte[] thumb) {
        this.kind = 1;
        this.payload = callback;
        this.target = thumb;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ProductDetailActivity) target).buildAndDeliverShareThumb(
                        (ProductDetailActivity.ShareThumbCallback) payload
                );
                break;
            // Static dispatch with the roles swapped relative to the other cases: payload is the
            // callback and target is the bytes, matching the two-argument constructor.
            case 1:
                ProductDetailActivity.dispatchShareThumbReady(
                        (ProductDetailActivity.ShareThumbCallback) payload,
                        (byte[]) target
                );
                break;
            case 2:
                ((SpecReloadCallback) target).applyDetail((ProductDetail) payload);
                break;
            case 3:
                ((SpecReloadCallback) target).onMessage((String) payload);
                break;
            case 4:
                ((SpecReloadCallback) target).onNetworkError((IOException) payload);
                break;
            case 5:
                ((StoreRecommendCallback) target).showStoreList((List) payload);
                break;
            case 6:
                ((ProductDetailActivity$17) target).onFavoriteMessage((String) payload);
                break;
            case 7:
                ((CouponListCallback) target).applyCouponList((ArrayList) payload);
                break;
            case 8:
                ((CouponListCallback) target).showErrorMessage((String) payload);
                break;
            case 9:
                ((CouponListCallback) target).showHttpError((Response) payload);
                break;
            case 10:
                ((CouponListCallback) target).showLoadFailure((IOException) payload);
                break;
            case 11:
                ((CouponReceiveCallback) target).showClaimFailure((IOException) payload);
                break;
            case 12:
                ((ProductDataCallback) target).showNetworkError((IOException) payload);
                break;
            case 13:
                ((ProductDataCallback) target).showParseError((Exception) payload);
                break;
            case 14:
                ((SpecSwitchCallback) target).showParseFailure((AlertDialog) payload);
                break;
        }
    }

    /**
     * General form: target and payload are stored as given and are checked only by the casts in
     * run().
     */
    public ProductCallbackRunnable(Object target,
                                   int kind,
                                   Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
