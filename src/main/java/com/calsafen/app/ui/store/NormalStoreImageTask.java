/*
 * Runnable that reports one of three share poster problems via NormalStoreActivity$8: kind 0 a
 * parse error, kind 1 an error response, and any other value the general failure. This is the same
 * kind order as DecorateStoreImageTask.
 */
package com.calsafen.app.ui.store;

public final class NormalStoreImageTask implements Runnable {
    public final int kind;
    public final NormalStoreActivity$8 target;

    public NormalStoreImageTask(NormalStoreActivity$8 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.showShareImageParseError();
                return;
            case 1:
                this.target.showShareImageError();
                return;
            default:
                this.target.onSharePosterFailed();
                return;
        }
    }
}
