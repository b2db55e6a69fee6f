/*
 * Calls one of three finishing handlers. The stored Object target is cast per case to the class
 * that case expects.
 */
package com.calsafen.app.ui.mine;

public final class MineFinishRunnable implements Runnable {

    public final int caseIndex;
    public final Object target;

    public MineFinishRunnable(int i, Object obj) {
        this.caseIndex = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            // Index 0 requires an AccountSecurityActivity$1 target, and index 5 a
            // PlatformRuleCallback. A mismatched target throws ClassCastException when run.
            case 0:
                AccountSecurityActivity$1.handleMissingMemberInfo((AccountSecurityActivity$1) target);
                return;
            case 5:
                PlatformRuleCallback.callShowNetworkError((PlatformRuleCallback) target);
                return;
            // Index 7 and every unmatched value send FollowStoreActivity to the login screen.
            default:
                FollowStoreActivity.callOnLoginRequired((FollowStoreActivity) target);
                return;
        }
    }
}
