/*
 * Defers one coupon-receive UI step on a ReceiveCallback as a Runnable, chosen by kind. 0 hides
 * the loading indicator, 1 reports an expired session, 2 handles success, 3 reports a parse error,
 * and any other value shows the generic receive error.
 */
package com.calsafen.app.ui.store;

public final class StoreCouponTaskRunnable implements Runnable {
    public final int kind;
    public final StoreCouponActivity.ReceiveCallback owner;

    public StoreCouponTaskRunnable(StoreCouponActivity.ReceiveCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:  owner.hideLoadingIndicator();  return;
            case 1:  owner.showSessionExpired();    return;
            case 2:  owner.handleReceiveSuccess();  return;
            case 3:  owner.showParseError();        return;
            default: owner.showReceiveError();      return;
        }
    }
}
