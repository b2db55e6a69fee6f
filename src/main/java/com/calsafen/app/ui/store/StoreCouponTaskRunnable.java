package com.calsafen.app.ui.store;

/**
 * Kinds 0 to 3 pick a specific state; every higher or unknown value shows the receive error.
 */
public final class StoreCouponTaskRunnable implements Runnable {
    public final int kind;
    public final StoreCouponActivity$2 owner;

    public StoreCouponTaskRunnable(StoreCouponActivity$2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:  StoreCouponActivity$2.hideLoadingIndicator(owner);  return;
            case 1:  StoreCouponActivity$2.showSessionExpired(owner);    return;
            case 2:  StoreCouponActivity$2.handleReceiveSuccess(owner);  return;
            case 3:  StoreCouponActivity$2.showParseError(owner);        return;
            default: StoreCouponActivity$2.showReceiveError(owner);      return;
        }
    }
}
