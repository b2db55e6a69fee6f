/*
 * Dispatches a SwipeRefreshLayout pull to one of four screens' reload routines. The stored
 * BaseActivity is downcast to the screen class the index implies.
 */
package com.calsafen.app.ui.mine;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

/**
 * Pull-to-refresh listener shared by several screens; caseIndex picks the refresh.
 */
public final class MineLaunchCallback implements SwipeRefreshLayout.OnRefreshListener {

    public final int caseIndex;
    public final BaseActivity activity;

    public MineLaunchCallback(BaseActivity baseActivity, int i) {
        this.caseIndex = i;
        this.activity = baseActivity;
    }

    @Override
    public void onRefresh() {
        switch (caseIndex) {
            // Both list loaders get true here, and its meaning is decided inside each loader.
            case 0:
                ((CollectActivity) activity).loadCollectData(true);
                return;
            case 1:
                ((DistributeOrderActivity) activity).loadOrderData(true);
                return;
            // Index 2 uses a static helper, passing the FollowStoreActivity explicitly.
            case 2:
                FollowStoreActivity.callReloadFirstPage((FollowStoreActivity) activity);
                return;
            // Any index above 2 or below 0 requires a HistoryActivity. Any other activity throws
            // ClassCastException when the user pulls.
            default:
                ((HistoryActivity) activity).onRefreshTriggered();
                return;
        }
    }
}
