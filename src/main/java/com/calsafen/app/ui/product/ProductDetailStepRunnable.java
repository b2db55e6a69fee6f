/*
 * Defers clearing a cart-list callback for one of four reasons picked by kind: 0 for a bad state,
 * 1 for missing data, 2 for a parse error, and any other value for a request failure.
 */
package com.calsafen.app.ui.product;

public final class ProductDetailStepRunnable
        implements Runnable {
    public final int kind;
    public final CartListCallback task;

    public ProductDetailStepRunnable(CartListCallback task,
                                     int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                task.clearOnBadState();
                break;
            case 1:
                task.clearOnMissingData();
                break;
            case 2:
                task.clearOnParseError();
                break;
            default:
                task.clearOnFailure();
                break;
        }
    }
}
