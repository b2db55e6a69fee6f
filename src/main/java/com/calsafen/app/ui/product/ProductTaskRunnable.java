/*
 * Defers a no-argument call chosen by kind: kind 0 reports a parse error to a spec-reload
 * callback, and any other kind makes a product-data callback update its UI.
 */
package com.calsafen.app.ui.product;

public final class ProductTaskRunnable
        implements Runnable {
    public final Object target;
    public final int kind;

    public ProductTaskRunnable(int kind,
                               Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((SpecReloadCallback) target).onParseError();
                break;
            default:
                ((ProductDataCallback) target).updateUi();
                break;
        }
    }
}
