/*
 * Defers a two-argument result call on an OkHttp Callback. run() casts the callback to the class
 * that kind names, and casts the two stored objects to the argument types that handler takes. Kind
 * 0 handles a coupon claim response and kind 1 a server error for product data. Kinds 2, 3 and
 * anything higher act on a spec switch together with its dialog.
 */
package com.calsafen.app.ui.product;

import okhttp3.Callback;
import okhttp3.Response;

import com.calsafen.app.model.ProductDetail;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

public final class ProductDetailResultRunnable
        implements Runnable {
    public final Callback callback;
    public final Object arg;
    public final Object payload;
    public final int kind;

    public ProductDetailResultRunnable(Callback callback,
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
        // Copies the final fields to locals; each case then passes them in the order its handler
        // declares.
        Callback callback_local = this.callback;
        Object arg_local = this.arg;
        Object payload_local = this.payload;

        switch (this.kind) {
            case 0:
                ((CouponReceiveCallback) callback_local).handleClaimResponse(
                        (Response) arg_local,
                        (String) payload_local
                );
                break;
            case 1:
                ((ProductDataCallback) callback_local).showServerError(
                        (Response) arg_local,
                        (String) payload_local
                );
                break;
            case 2:
                ((SpecSwitchCallback) callback_local).applyProductDetail(
                        (ProductDetail) arg_local,
                        (AlertDialog) payload_local
                );
                break;
            // In kind 3 and the default, the dialog moves to arg and the message or IOException to
            // payload, the reverse of kind 2, where the ProductDetail comes first.
            case 3:
                ((SpecSwitchCallback) callback_local).showMessageAndDismiss(
                        (AlertDialog) arg_local,
                        (String) payload_local
                );
                break;
            default:
                ((SpecSwitchCallback) callback_local).showNetworkFailure(
                        (AlertDialog) arg_local,
                        (IOException) payload_local
                );
                break;
        }
    }
}
