package com.calsafen.app.ui.store;

/**
 * Selects one of three failure notices for NormalCategoryFragment$1. Kind 2 and above show the
 * parse failure.
 */
public final class NormalCategoryTask implements Runnable {
    public final int kind;
    public final NormalCategoryFragment$1 target;

    public NormalCategoryTask(NormalCategoryFragment$1 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NormalCategoryFragment$1.showNetworkFailure(this.target);
                return;
            case 1:
                NormalCategoryFragment$1.showFetchFailure(this.target);
                return;
            default:
                NormalCategoryFragment$1.showParseFailure(this.target);
                return;
        }
    }
}
