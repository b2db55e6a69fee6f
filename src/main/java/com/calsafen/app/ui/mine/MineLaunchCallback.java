package com.calsafen.app.ui.mine;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import base.BaseActivity;
import lifecycle.LifecycleAction;

/**
 * One object can serve two roles. As an ActivityResultCallback it ignores caseIndex and always
 * casts activity to SettingActivity. As a LifecycleAction it uses caseIndex to pick a refresh.
 */
public final class MineLaunchCallback implements LifecycleAction, ActivityResultCallback {

    public final int caseIndex;
    public final BaseActivity activity;

    public MineLaunchCallback(BaseActivity baseActivity, int i) {
        this.caseIndex = i;
        this.activity = baseActivity;
    }

    @Override
    public void onActivityResult(Object result) {
        // caseIndex is never checked here. Registering an instance for a result on anything but a
        // SettingActivity throws ClassCastException.
        SettingActivity.handleActivityResult((SettingActivity) activity, (ActivityResult) result);
    }

    @Override
    public void perform() {
        switch (caseIndex) {
            case 0:
                CollectActivity.invokeRefresh((CollectActivity) activity);
                return;
            case 1:
                DistributeOrderActivity.onSwipeRefresh((DistributeOrderActivity) activity);
                return;
            case 2:
                FollowStoreActivity.reloadFirstPage((FollowStoreActivity) activity);
                return;
            // Index 3 and every unmatched value trigger a refresh of HistoryActivity.
            default:
                HistoryActivity.onRefreshTriggered((HistoryActivity) activity);
                return;
        }
    }
}
