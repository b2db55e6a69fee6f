package com.calsafen.app.ui.product;

import app.holder.Callback2;
import app.holder.HttpResponse;

import com.calsafen.app.model.ProductDetail;

import dialog.AlertDialog2;

import java.io.IOException;

/**
 * Takes a callback plus two arguments whose roles swap by kind: in case 2 arg is the detail and
 * payload the dialog, in cases 3 and up arg is the dialog.
 */
public final class ProductDetailResultRunnable
        implements Runnable {
    public final Callback2 callback;
    public final Object arg;
    public final Object payload;
    public final int kind;

    public ProductDetailResultRunnable(Callback2 callback,
                                       Object arg,
                                       Object payload,
                                       int kind) {
        this.kind = kind;
        this.callback = callback;
        this.arg = arg;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Callback2 callback_local = this.callback;
        Object arg_local = this.arg;
        Object payload_local = this.payload;

        // The cast on arg and payload must match the kind, or run() throws ClassCastException.
        switch (this.kind) {
            case 0:
                ProductDetailActivity$5.handleClaimResponse(
                        (ProductDetailActivity$5) callback_local,
                        (HttpResponse) arg_local,
                        (String) payload_local
                );
                break;
            case 1:
                ProductDetailActivity$6.showServerError(
                        (ProductDetailActivity$6) callback_local,
                        (HttpResponse) arg_local,
                        (String) payload_local
                );
                break;
            case 2:
                ProductDetailActivity$9.applyProductDetail(
                        (ProductDetailActivity$9) callback_local,
                        (ProductDetail) arg_local,
                        (AlertDialog2) payload_local
                );
                break;
            case 3:
                ProductDetailActivity$9.showMessageAndDismiss(
                        (ProductDetailActivity$9) callback_local,
                        (AlertDialog2) arg_local,
                        (String) payload_local
                );
                break;
            // Kinds 4 and above reach this branch, so payload must be an IOException.
            default:
                ProductDetailActivity$9.showNetworkFailure(
                        (ProductDetailActivity$9) callback_local,
                        (AlertDialog2) arg_local,
                        (IOException) payload_local
                );
                break;
        }
    }
}
