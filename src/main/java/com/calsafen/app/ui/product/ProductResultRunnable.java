package com.calsafen.app.ui.product;

import app.holder.Callback2;
import app.holder.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Delivers a request outcome to a Callback2, with a flag and a payload whose type depends on kind.
 */
public final class ProductResultRunnable
        implements Runnable {
    public final Callback2 callback;
    public final Object payload;
    public final int kind;
    public final boolean flag;

    /**
     * The two constructors differ only in argument order, so a call binds by the static types of
     * its arguments; both store identical fields.
     */
    public ProductResultRunnable(Callback2 callback,
                                 Object payload,
                                 boolean flag,
                                 int kind) {
        this.kind = kind;
        this.callback = callback;
        this.payload = payload;
        this.flag = flag;
    }

    public ProductResultRunnable(Callback2 callback,
                                 boolean flag,
                                 Object payload,
                                 int kind) {
        this.kind = kind;
        this.callback = callback;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once, so every case reads the same values.
        Callback2 callback_local = this.callback;
        boolean flag_local = this.flag;
        Object payload_local = this.payload;

        switch (this.kind) {
            case 0:
                // Handlers disagree on argument order: some take the flag before the payload, some
                // after. Keep each call matching its handler's signature.
                ProductDetailActivity$17.showFavoriteResponseFailure(
                        (ProductDetailActivity$17) callback_local,
                        flag_local,
                        (HttpResponse) payload_local
                );
                break;
            case 1:
                ProductDetailActivity$17.showFavoriteParseFailure(
                        (ProductDetailActivity$17) callback_local,
                        (Exception) payload_local,
                        flag_local
                );
                break;
            case 2:
                ProductDetailActivity$17.showFavoriteFailure(
                        (ProductDetailActivity$17) callback_local,
                        (IOException) payload_local,
                        flag_local
                );
                break;
            case 3:
                // Unchecked ArrayList cast: element types are checked only when the handler reads
                // them.
                ProductListFragment$2.applyGoodsList(
                        (ProductListFragment$2) callback_local,
                        flag_local,
                        (ArrayList) payload_local
                );
                break;
            case 4:
                ProductListFragment$3.handleResponseText(
                        (ProductListFragment$3) callback_local,
                        flag_local,
                        (String) payload_local
                );
                break;
            case 5:
                ProductReviewActivity$3.handleServerError(
                        (ProductReviewActivity$3) callback_local,
                        (HttpResponse) payload_local,
                        flag_local
                );
                break;
            case 6:
                ProductReviewActivity$3.handleResponseData(
                        (ProductReviewActivity$3) callback_local,
                        flag_local,
                        (ProductReviewActivity.ProductReviewResponse) payload_local
                );
                break;
            case 7:
                ProductReviewActivity$3.handleParseError(
                        (ProductReviewActivity$3) callback_local,
                        (Exception) payload_local,
                        flag_local
                );
                break;
            // Kinds 8 and above all take the failure path, so payload must then be an IOException.
            default:
                ProductReviewActivity$3.handleFailure(
                        (ProductReviewActivity$3) callback_local,
                        (IOException) payload_local,
                        flag_local
                );
                break;
        }
    }
}
