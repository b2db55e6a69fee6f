/*
 * Maps a click on a DistributorCenterActivity control to one of four static handlers chosen by the
 * construction index. Each handler receives the activity and the view.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class DistributorCenterClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final DistributorCenterActivity activity;

    public DistributorCenterClickListener(DistributorCenterActivity distributorCenterActivity, int i) {
        this.caseIndex = i;
        this.activity = distributorCenterActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                DistributorCenterActivity.onBackClick(activity, view);
                return;
            case 1:
                DistributorCenterActivity.onDistributeRuleClick(activity, view);
                return;
            case 2:
                DistributorCenterActivity.onOrderCountClick(activity, view);
                return;
            // Indexes 3 and up, and negatives, all trigger the withdraw handler.
            default:
                DistributorCenterActivity.onWithdrawClick(activity, view);
                return;
        }
    }
}
