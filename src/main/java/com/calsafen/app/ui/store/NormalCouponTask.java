package com.calsafen.app.ui.store;

/**
 * Kind 0 finishes the refresh. Every other value reports a parse error.
 */
public final class NormalCouponTask implements Runnable {
    public final int kind;
    public final NormalCouponFragment$1 target;

    public NormalCouponTask(NormalCouponFragment$1 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NormalCouponFragment$1.finishRefresh(this.target);
                return;
            default:
                NormalCouponFragment$1.showParseError(this.target);
                return;
        }
    }
}
