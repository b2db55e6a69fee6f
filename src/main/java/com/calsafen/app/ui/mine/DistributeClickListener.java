/*
 * Forwards a click on a DistributeActivity control to one of six static handlers, selected by the
 * construction index. Each handler receives both the activity and the clicked view.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class DistributeClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final DistributeActivity activity;

    public DistributeClickListener(DistributeActivity distributeActivity, int i) {
        this.caseIndex = i;
        this.activity = distributeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                // The handlers are static, so the activity is passed explicitly rather than used
                // as a receiver.
                DistributeActivity.onBackClick(activity, view);
                return;
            case 1:
                DistributeActivity.onRuleClick(activity, view);
                return;
            case 2:
                DistributeActivity.onBecomeDistributorClick(activity, view);
                return;
            case 3:
                DistributeActivity.onDistributorCenterClick(activity, view);
                return;
            case 4:
                DistributeActivity.onSortByCommissionClick(activity, view);
                return;
            // Indexes 5 and above, and negative ones, all select sort-by-time, so an index past
            // the last real control does not fail.
            default:
                DistributeActivity.onSortByTimeClick(activity, view);
                return;
        }
    }
}
