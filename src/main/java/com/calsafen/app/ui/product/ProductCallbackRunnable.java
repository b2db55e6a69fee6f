package com.calsafen.app.ui.product;

import app.holder.HttpResponse;

import android.view.View;

import com.calsafen.app.model.BaseResponse;
import com.calsafen.app.model.GoodsListResponse;
import com.calsafen.app.model.ProductDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs many unrelated callbacks into one Runnable: kind selects the handler, and target and
 * payload must hold exactly the types that handler casts them to.
 */
public final class ProductCallbackRunnable
        implements Runnable {
    /**
     * Receiver object for the handler chosen by kind; for kind 1 it holds the thumbnail byte array
     * instead.
     */
    public final Object target;
    /**
     * Selector for run(); any value outside 0 to 20 falls through to the default branch.
     */
    public final int kind;
    /**
     * Argument passed to the handler; its runtime type must match the cast in the chosen case or
     * run() throws ClassCastException.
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
        // Casts happen only inside the matching case, so a wrong pairing of kind and objects fails
        // here at run time, not at construction.
        switch (kind) {
            case 0:
                ProductDetailActivity.forwardBuildShareThumbCallback(
                        (ProductDetailActivity) target,
                        (ProductDetailActivity.ShareThumbCallback) payload
                );
                break;
            case 1:
                // Here target carries the bytes and payload the callback, the reverse of case 0;
                // the dedicated constructor fixes this order.
                ProductDetailActivity.deliverShareThumb(
                        (ProductDetailActivity.ShareThumbCallback) payload,
                        (byte[]) target
                );
                break;
            case 2:
                // Cases 2 to 4 share one receiver type and differ only in payload: a parsed
                // detail, a message string or an IOException.
                ProductDetailActivity$11.applyProductDetail(
                        (ProductDetailActivity$11) target,
                        (ProductDetail) payload
                );
                break;
            case 3:
                ProductDetailActivity$11.showMessage(
                        (ProductDetailActivity$11) target,
                        (String) payload
                );
                break;
            case 4:
                ProductDetailActivity$11.showNetworkError(
                        (ProductDetailActivity$11) target,
                        (IOException) payload
                );
                break;
            case 5:
                // Unchecked List cast: element types are not verified here, so a mismatch surfaces
                // later inside the handler.
                ProductDetailActivity$12.showStoreRecommendList(
                        (ProductDetailActivity$12) target,
                        (List) payload
                );
                break;
            case 6:
                ProductDetailActivity$17.showFavoriteMessage(
                        (ProductDetailActivity$17) target,
                        (String) payload
                );
                break;
            case 7:
                ProductDetailActivity$4.applyCouponList(
                        (ProductDetailActivity$4) target,
                        (ArrayList) payload
                );
                break;
            case 8:
                ProductDetailActivity$4.showErrorMessage(
                        (ProductDetailActivity$4) target,
                        (String) payload
                );
                break;
            case 9:
                ProductDetailActivity$4.showHttpError(
                        (ProductDetailActivity$4) target,
                        (HttpResponse) payload
                );
                break;
            case 10:
                ProductDetailActivity$4.showLoadFailure(
                        (ProductDetailActivity$4) target,
                        (IOException) payload
                );
                break;
            case 11:
                ProductDetailActivity$5.showClaimFailure(
                        (ProductDetailActivity$5) target,
                        (IOException) payload
                );
                break;
            case 12:
                ProductDetailActivity$6.showNetworkError(
                        (ProductDetailActivity$6) target,
                        (IOException) payload
                );
                break;
            case 13:
                ProductDetailActivity$6.showParseError(
                        (ProductDetailActivity$6) target,
                        (Exception) payload
                );
                break;
            case 14:
                // Payload is the dialog itself rather than an exception, despite the failure path.
                ProductDetailActivity$9.showParseFailure(
                        (ProductDetailActivity$9) target,
                        (dialog.AlertDialog2) payload
                );
                break;
            case 15:
                ProductListFragment$2.handleGoodsListResponse(
                        (ProductListFragment$2) target,
                        (GoodsListResponse) payload
                );
                break;
            case 16:
                ProductListFragment$2.handleParseError(
                        (ProductListFragment$2) target,
                        (Exception) payload
                );
                break;
            case 17:
                ProductListFragment$2.handleHttpError(
                        (ProductListFragment$2) target,
                        (HttpResponse) payload
                );
                break;
            case 18:
                ProductListFragment$2.handleNetworkFailure(
                        (ProductListFragment$2) target,
                        (IOException) payload
                );
                break;
            case 19:
                ProductReviewActivity$5.handleRecommendationResponse(
                        (ProductReviewActivity$5) target,
                        (BaseResponse) payload
                );
                break;
            case 20:
                ProductSearchFragment$1.forwardHotWordsLoaded(
                        (ProductSearchFragment$1) target,
                        (String[]) payload
                );
                break;
            // Every kind not listed above lands here, so a mistyped kind silently casts target to
            // ProductListActivity and payload to View.
            default:
                ProductListActivity.expandFilterDrawerHeight(
                        (ProductListActivity) target,
                        (View) payload
                );
                break;
        }
    }

    /**
     * General constructor; the caller is responsible for pairing kind with matching target and
     * payload types.
     */
    public ProductCallbackRunnable(Object target,
                                   int kind,
                                   Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
