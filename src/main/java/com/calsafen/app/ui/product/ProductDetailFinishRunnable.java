package com.calsafen.app.ui.product;

/**
 * Kind 0 only hides the refresh indicator; any other value shows a parse error.
 */
public final class ProductDetailFinishRunnable
        implements Runnable {
    public final int kind;
    public final ProductDetailActivity$4 task;

    public ProductDetailFinishRunnable(ProductDetailActivity$4 task,
                                       int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity$4.hideRefreshing(task);
                break;
            default:
                ProductDetailActivity$4.showParseError(task);
                break;
        }
    }
}
