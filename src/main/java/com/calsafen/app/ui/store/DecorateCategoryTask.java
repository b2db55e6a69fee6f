package com.calsafen.app.ui.store;

/**
 * Posts one of three failure toasts for DecorateCategoryFragment$1. Kind 2 and any unknown value
 * reach the load-failed toast.
 */
public final class DecorateCategoryTask implements Runnable {
    public final int kind;
    public final DecorateCategoryFragment$1 target;

    public DecorateCategoryTask(DecorateCategoryFragment$1 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DecorateCategoryFragment$1.showFetchFailedToast(this.target);
                return;
            case 1:
                DecorateCategoryFragment$1.showParseFailedToast(this.target);
                return;
            default:
                DecorateCategoryFragment$1.showLoadFailedToast(this.target);
                return;
        }
    }
}
