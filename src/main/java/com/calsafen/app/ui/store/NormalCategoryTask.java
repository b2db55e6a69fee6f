/*
 * Runnable that reports a category loading failure on NormalCategoryFragment.CategoryCallback:
 * kind 0 a network failure, kind 1 a failed fetch, and everything else a parse failure.
 */
package com.calsafen.app.ui.store;

/**
 * Selects one of three failure notices for NormalCategoryFragment.CategoryCallback. Kind 2 and
 * above show the parse failure.
 */
public final class NormalCategoryTask implements Runnable {
    public final int kind;
    public final NormalCategoryFragment.CategoryCallback target;

    public NormalCategoryTask(NormalCategoryFragment.CategoryCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Negative kinds also reach the default, so they show the parse failure just as kind 2
        // does.
        switch (this.kind) {
            case 0:
                this.target.showNetworkFailure();
                return;
            case 1:
                this.target.showFetchFailure();
                return;
            default:
                this.target.showParseFailure();
                return;
        }
    }
}
