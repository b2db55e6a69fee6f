/*
 * Runs one of two DistributeOrderActivity$2 handlers after a fetch: the expired-login handler or
 * the fetch-error notice.
 */
package com.calsafen.app.ui.mine;

public final class DistributeOrderTaskRunnable implements Runnable {

    public final int caseIndex;
    public final DistributeOrderActivity$2 target;

    public DistributeOrderTaskRunnable(DistributeOrderActivity$2 distributeOrderActivity$2, int i) {
        this.caseIndex = i;
        this.target = distributeOrderActivity$2;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                target.handleLoginExpired();
                return;
            // Every index except 0 shows the fetch error.
            default:
                target.showFetchError();
                return;
        }
    }
}
