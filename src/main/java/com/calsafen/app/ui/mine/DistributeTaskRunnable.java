/*
 * Calls one of two static helpers on DistributeActivity$3, passing the stored target explicitly.
 */
package com.calsafen.app.ui.mine;

public final class DistributeTaskRunnable implements Runnable {

    public final int caseIndex;
    public final DistributeActivity$3 target;

    public DistributeTaskRunnable(DistributeActivity$3 distributeActivity$3, int i) {
        this.caseIndex = i;
        this.target = distributeActivity$3;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                DistributeActivity$3.resetStatusLoading(target);
                return;
            // Any index other than 0 runs the success-logging helper instead of the loading reset.
            default:
                DistributeActivity$3.logStatusSuccess(target);
                return;
        }
    }
}
