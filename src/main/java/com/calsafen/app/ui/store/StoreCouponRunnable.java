package com.calsafen.app.ui.store;

/**
 * Kinds 0 to 2 map to refresh and empty states; any other value shows the fetch error.
 */
public final class StoreCouponRunnable implements Runnable {
    public final int kind;
    public final StoreCouponActivity$1 owner;

    public StoreCouponRunnable(StoreCouponActivity$1 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                StoreCouponActivity$1.finishRefreshing(owner);
                return;
            case 1:
                StoreCouponActivity$1.showEmptyView(owner);
                return;
            case 2:
                StoreCouponActivity$1.showEmptyFallback(owner);
                return;
            default:
                StoreCouponActivity$1.showFetchError(owner);
                return;
        }
    }
}
