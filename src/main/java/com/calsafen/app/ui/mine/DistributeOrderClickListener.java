package com.calsafen.app.ui.mine;

import android.view.View;

/**
 * This class routes the back button and the order-status tabs. Index 5 and every unmatched value
 * select the cancelled tab.
 */
public final class DistributeOrderClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final DistributeOrderActivity activity;

    public DistributeOrderClickListener(DistributeOrderActivity distributeOrderActivity, int i) {
        this.caseIndex = i;
        this.activity = distributeOrderActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                DistributeOrderActivity.onBackClick(activity, view);
                return;
            case 1:
                DistributeOrderActivity.onAllTabClick(activity, view);
                return;
            case 2:
                DistributeOrderActivity.onWaitShipTabClick(activity, view);
                return;
            case 3:
                DistributeOrderActivity.onWaitReceiveTabClick(activity, view);
                return;
            case 4:
                DistributeOrderActivity.onCompletedTabClick(activity, view);
                return;
            default:
                DistributeOrderActivity.onCancelledTabClick(activity, view);
                return;
        }
    }
}
