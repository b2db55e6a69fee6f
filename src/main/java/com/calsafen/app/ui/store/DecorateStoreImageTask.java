/*
 * Runnable that reports one of three share image failures through DecorateStoreActivity$5: kind 0
 * a URL parse error, kind 1 an error response, and any other value a general failure.
 */
package com.calsafen.app.ui.store;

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
                this.target.showUrlParseError();
                return;
            case 1:
                this.target.showShareImageResponseError();
                return;
            default:
                this.target.showShareImageFailure();
                return;
        }
    }
}
