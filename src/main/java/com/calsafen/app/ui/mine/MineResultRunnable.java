package com.calsafen.app.ui.mine;

import app.holder.Callback2;
import app.holder.HttpResponse;

import com.calsafen.app.model.MemberInfo;

import java.io.IOException;

/**
 * This class dispatches a single payload to one handler chosen by caseIndex. Each case fixes the
 * payload type: MemberInfo, String, Exception, IOException or HttpResponse. A payload of another
 * type throws ClassCastException inside run().
 */
public final class MineResultRunnable implements Runnable {

    public final int caseIndex;
    public final Callback2 target;
    public final Object argument;

    public MineResultRunnable(Callback2 callback2, Object obj, int i) {
        this.caseIndex = i;
        this.target = callback2;
        this.argument = obj;
    }

    @Override
    public final void run() {
        // Cases 0 to 3 cover the AccountSecurityActivity$1 outcomes: member info, a message, a
        // parse error and a network failure. Each later group covers one callback in the same way.
        switch (caseIndex) {
            case 0:
                AccountSecurityActivity$1.handleMemberInfo((AccountSecurityActivity$1) target, (MemberInfo) argument);
                return;
            case 1:
                AccountSecurityActivity$1.handleErrorMessage((AccountSecurityActivity$1) target, (String) argument);
                return;
            case 2:
                AccountSecurityActivity$1.handleParseError((AccountSecurityActivity$1) target, (Exception) argument);
                return;
            case 3:
                AccountSecurityActivity$1.handleNetworkFailure((AccountSecurityActivity$1) target, (IOException) argument);
                return;
            case 4:
                ChangeMobileActivity$1.handleDecryptedMobile((ChangeMobileActivity$1) target, (String) argument);
                return;
            case 5:
                ChangeMobileActivity$2.showCodeMessage((ChangeMobileActivity$2) target, (String) argument);
                return;
            case 6:
                ChangeMobileActivity$3.showServerErrorResponse((ChangeMobileActivity$3) target, (HttpResponse) argument);
                return;
            case 7:
                ChangeMobileActivity$3.showNetworkError((ChangeMobileActivity$3) target, (IOException) argument);
                return;
            case 8:
                ChangeMobileActivity$4.showChangeNetworkError((ChangeMobileActivity$4) target, (IOException) argument);
                return;
            case 9:
                ChangeMobileActivity$4.showChangeServerError((ChangeMobileActivity$4) target, (HttpResponse) argument);
                return;
            case 10:
                CollectActivity$2.dispatchFailure((CollectActivity$2) target, (IOException) argument);
                return;
            case 11:
                DistributeActivity$2.showFailureToast((DistributeActivity$2) target, (IOException) argument);
                return;
            case 12:
                DistributeActivity$2.showResponseMessage((DistributeActivity$2) target, (String) argument);
                return;
            case 13:
                DistributeActivity$2.showParseError((DistributeActivity$2) target, (Exception) argument);
                return;
            case 14:
                DistributeActivity$3.showFailureToast((DistributeActivity$3) target, (IOException) argument);
                return;
            case 15:
                DistributeActivity$3.showResponseMessage((DistributeActivity$3) target, (String) argument);
                return;
            case 16:
                DistributeActivity$3.showParseError((DistributeActivity$3) target, (Exception) argument);
                return;
            case 17:
                DistributeOrderActivity$2.onApiError((DistributeOrderActivity$2) target, (String) argument);
                return;
            case 18:
                DistributeOrderActivity$2.onParseFailed((DistributeOrderActivity$2) target, (Exception) argument);
                return;
            case 19:
                DistributeOrderActivity$2.onNetworkFailure((DistributeOrderActivity$2) target, (IOException) argument);
                return;
            case 20:
                DistributorCenterActivity$1.showToast((DistributorCenterActivity$1) target, (String) argument);
                return;
            case 21:
                DistributorCenterActivity$1.showUserInfoParseError((DistributorCenterActivity$1) target, (Exception) argument);
                return;
            case 22:
                DistributorCenterActivity$1.onUserInfoNetworkFailure((DistributorCenterActivity$1) target, (IOException) argument);
                return;
            case 23:
                DistributorCenterActivity$2.onWithdrawNetworkFailure((DistributorCenterActivity$2) target, (IOException) argument);
                return;
            case 24:
                DistributorCenterActivity$2.showWithdrawFailure((DistributorCenterActivity$2) target, (HttpResponse) argument);
                return;
            case 25:
                DistributorCenterActivity$2.showWithdrawParseError((DistributorCenterActivity$2) target, (Exception) argument);
                return;
            case 26:
                FollowStoreActivity$3.showResponseError((FollowStoreActivity$3) target, (HttpResponse) argument);
                return;
            case 27:
                FollowStoreActivity$3.showFailure((FollowStoreActivity$3) target, (IOException) argument);
                return;
            case 28:
                HistoryActivity$2.handleFailure((HistoryActivity$2) target, (IOException) argument);
                return;
            // Any index above 28, or below 0, goes to HistoryActivity$3.handleClearFailure, so the
            // payload must then be an IOException.
            default:
                HistoryActivity$3.handleClearFailure((HistoryActivity$3) target, (IOException) argument);
                return;
        }
    }
}
