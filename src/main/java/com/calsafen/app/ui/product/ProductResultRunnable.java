/*
 * Defers the outcome of a favorite request to a ProductDetailActivity$17 callback. The stored flag
 * and payload go to its response-failure, parse-failure or request-failure handler according to
 * kind.
 */
package com.calsafen.app.ui.product;

import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Delivers a request outcome to a Callback, with a flag and a payload whose type depends on kind.
 */
public final class ProductResultRunnable
        implements Runnable {
    /**
     * Declared as okhttp3.Callback, but every case in run() casts it to ProductDetailActivity$17.
     */
    public final Callback callback;
    public final Object payload;
    public final int kind;
    public final boolean flag;

    public ProductResultRunnable(Callback callback,
                                 Object payload,
                                 boolean flag,
                                 int kind) {
        this.kind = kind;
        this.callback = callback;
        this.payload = payload;
        this.flag = flag;
    }

    /**
     * Differs from the other constructor only in parameter order, with the flag before the
     * payload; both fill the same fields, so callers may use whichever matches their argument
     * order.
     */
    public ProductResultRunnable(Callback callback,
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
        Callback callback_local = this.callback;
        boolean flag_local = this.flag;
        Object payload_local = this.payload;

        switch (this.kind) {
            // Kind 0 passes the flag first and then a Response; kind 1 passes an Exception first
            // and then the flag, following each handler's parameter order.
            case 0:
                ((ProductDetailActivity$17) callback_local).onFavoriteResponseFailure(
                        flag_local,
                        (Response) payload_local
                );
                break;
            case 1:
                ((ProductDetailActivity$17) callback_local).onFavoriteParseFailure(
                        (Exception) payload_local,
                        flag_local
                );
                break;
            // Kinds 2 and above all take the failure path, so payload must then be an IOException.
            default:
                ((ProductDetailActivity$17) callback_local).onFavoriteFailure(
                        (IOException) payload_local,
                        flag_local
                );
                break;
        }
    }
}
