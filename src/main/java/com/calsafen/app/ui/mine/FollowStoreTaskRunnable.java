/*
 * Runs one of two static FollowStoreActivity$3 helpers, the login redirect or the parse-error
 * notice.
 */
package com.calsafen.app.ui.mine;

public final class FollowStoreTaskRunnable implements Runnable {

    public final int caseIndex;
    public final FollowStoreActivity$3 target;

    public FollowStoreTaskRunnable(FollowStoreActivity$3 followStoreActivity$3, int i) {
        this.caseIndex = i;
        this.target = followStoreActivity$3;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                FollowStoreActivity$3.callRedirectToLogin(target);
                return;
            // Any index other than 0 shows the parse error.
            default:
                FollowStoreActivity$3.callShowParseError(target);
                return;
        }
    }
}
