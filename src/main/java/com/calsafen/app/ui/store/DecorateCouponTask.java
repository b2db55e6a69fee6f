package com.calsafen.app.ui.store;

/**
 * Kind 0 ends the loading state. Every other value shows the parse error, so a wrong kind shows an
 * error instead of stopping the refresh.
 */
public final class DecorateCouponTask implements Runnable {
    public final int kind;
    public final DecorateCouponFragment$1 target;

    public DecorateCouponTask(DecorateCouponFragment$1 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DecorateCouponFragment$1.hideLoadingAndStopRefresh(this.target);
                return;
            default:
                DecorateCouponFragment$1.showParseError(this.target);
                return;
        }
    }
}
