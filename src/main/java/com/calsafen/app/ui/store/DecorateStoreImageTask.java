package com.calsafen.app.ui.store;

/**
 * Reports share-poster failures for DecorateStoreActivity$5. Kind 2 and any unknown value report
 * the general poster failure.
 */
public final class DecorateStoreImageTask implements Runnable {
    public final int kind;
    public final DecorateStoreActivity$5 target;

    public DecorateStoreImageTask(DecorateStoreActivity$5 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DecorateStoreActivity$5.showShareImageParseError(this.target);
                return;
            case 1:
                DecorateStoreActivity$5.showShareImageError(this.target);
                return;
            default:
                DecorateStoreActivity$5.onSharePosterFailed(this.target);
                return;
        }
    }
}
