package com.calsafen.app.ui.store;

/**
 * Posts one of three failure toasts for DecorateCategoryFragment.CategoryCallback. Kind 2 and any
 * unknown value reach the load-failed toast.
 */
public final class DecorateCategoryTask implements Runnable {
    public final int kind;
    public final DecorateCategoryFragment.CategoryCallback target;

    public DecorateCategoryTask(DecorateCategoryFragment.CategoryCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.showFetchFailedToast();
                return;
            case 1:
                this.target.showParseFailedToast();
                return;
            default:
                this.target.showLoadFailedToast();
                return;
        }
    }
}
