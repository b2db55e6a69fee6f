/*
 * Handles the back control and five order-status tabs of DistributeOrderActivity. Index 0 finishes
 * the activity, and indexes 1 to 5 switch to a tab for a fixed state constant.
 */
package com.calsafen.app.ui.mine;

import android.view.View;
import android.widget.TextView;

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
                activity.finish();
                return;
            case 1:
                // The clicked view is cast to TextView, so a tab listener attached to any other
                // view type throws ClassCastException on click.
                activity.switchTab(DistributeOrderActivity.ORDER_STATE_ALL, (TextView) view);
                return;
            case 2:
                activity.switchTab(DistributeOrderActivity.ORDER_STATE_WAIT_SHIP, (TextView) view);
                return;
            case 3:
                activity.switchTab(DistributeOrderActivity.ORDER_STATE_WAIT_RECEIVE, (TextView) view);
                return;
            case 4:
                activity.switchTab(DistributeOrderActivity.ORDER_STATE_COMPLETED, (TextView) view);
                return;
            // Any index not matched above selects the cancelled-orders tab, again requiring the
            // view to be a TextView.
            default:
                activity.switchTab(DistributeOrderActivity.ORDER_STATE_CANCELLED, (TextView) view);
                return;
        }
    }
}
