package com.calsafen.app.ui.mine;

/**
 * This class runs a handler that takes no payload. target is cast to the class that caseIndex
 * names, so the index and the target have to be chosen together.
 */
public final class MineFinishRunnable implements Runnable {

    public final int caseIndex;
    public final Object target;

    /**
     * The index comes before the target here, the reverse of the sibling runnables.
     */
    public MineFinishRunnable(int i, Object obj) {
        this.caseIndex = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                AccountSecurityActivity$1.handleMissingMemberInfo((AccountSecurityActivity$1) target);
                return;
            case 1:
                DistributeActivity$2.hideLoading((DistributeActivity$2) target);
                return;
            case 2:
                DistributeRuleActivity$1.invokeFailureLambda((DistributeRuleActivity$1) target);
                return;
            case 3:
                DistributorCenterActivity$1.onUserInfoLoaded((DistributorCenterActivity$1) target);
                return;
            case 4:
                DistributorCenterActivity$2.showWithdrawSuccess((DistributorCenterActivity$2) target);
                return;
            case 5:
                PlatformRuleActivity$1.showLoadFailure((PlatformRuleActivity$1) target);
                return;
            case 6:
                UserInfoActivity$2.showAvatarParseError((UserInfoActivity$2) target);
                return;
            case 7:
                FollowStoreActivity.onLoginRequired((FollowStoreActivity) target);
                return;
            // Index 8 and every unmatched value reset the PointMallActivity points text.
            default:
                PointMallActivity.resetPointsText((PointMallActivity) target);
                return;
        }
    }
}
