/*
 * Carries one result from an OkHttp Callback implementation to its handler. Indexes 0 to 3 belong
 * to AccountSecurityActivity$1, 4 to 9 to the ChangeMobileActivity callback classes, 17 to 19 to
 * DistributeOrderActivity$2, and 26 and beyond to FollowStoreActivity$3. The target is stored as
 * the Callback interface and downcast per case.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Callback;
import okhttp3.Response;

import com.calsafen.app.model.MemberInfo;

import java.io.IOException;

/**
 * This class dispatches a single payload to one handler chosen by caseIndex. Each case fixes the
 * payload type: MemberInfo, String, Exception, IOException or Response. A payload of another
 * type throws ClassCastException inside run().
 */
public final class MineResultRunnable implements Runnable {

    /**
     * Values 10 to 16 and 20 to 25 have no case. They fall to the default branch, which needs a
     * FollowStoreActivity$3 target and an IOException payload.
     */
    public final int caseIndex;
    public final Callback target;
    /**
     * This field is held as Object and cast only in run(), so a wrong payload type fails when the
     * task runs, not when it is built.
     */
    public final Object argument;

    public MineResultRunnable(Callback callback2, Object obj, int i) {
        this.caseIndex = i;
        this.target = callback2;
        this.argument = obj;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                AccountSecurityActivity$1.handleMemberInfo((AccountSecurityActivity$1) target, (MemberInfo) argument);
                return;
            case 1:
                AccountSecurityActivity$1.handleErrorMessage((AccountSecurityActivity$1) target, (String) argument);
                return;
            // Case 2 accepts any Exception but case 3 only an IOException. An IOException given
            // with index 2 passes, while a plain Exception given with index 3 fails the cast.
            case 2:
                AccountSecurityActivity$1.handleParseError((AccountSecurityActivity$1) target, (Exception) argument);
                return;
            case 3:
                AccountSecurityActivity$1.handleNetworkFailure((AccountSecurityActivity$1) target, (IOException) argument);
                return;
            // Each ChangeMobileActivity callback class has fixed indexes: $1 only with 4, $2 with
            // 5, $3 with 6 or 7, and $4 with 8 or 9.
            case 4:
                ((ChangeMobileActivity$1) target).handleDecryptedMobile((String) argument);
                return;
            case 5:
                ((ChangeMobileActivity$2) target).showCodeMessageImpl((String) argument);
                return;
            // Cases 6 and 9 receive the Response object itself, while cases 7 and 8 receive the
            // IOException.
            case 6:
                ((ChangeMobileActivity$3) target).showServerErrorResponseImpl((Response) argument);
                return;
            case 7:
                ((ChangeMobileActivity$3) target).showNetworkErrorToast((IOException) argument);
                return;
            case 8:
                ((ChangeMobileActivity$4) target).showChangeNetworkErrorToast((IOException) argument);
                return;
            case 9:
                ((ChangeMobileActivity$4) target).showChangeServerErrorToast((Response) argument);
                return;
            // For DistributeOrderActivity$2, case 17 takes a message string, 18 any Exception and
            // 19 an IOException. This is the same split as cases 1 to 3 for
            // AccountSecurityActivity$1.
            case 17:
                ((DistributeOrderActivity$2) target).showApiError((String) argument);
                return;
            case 18:
                ((DistributeOrderActivity$2) target).showParseError((Exception) argument);
                return;
            case 19:
                ((DistributeOrderActivity$2) target).showNetworkError((IOException) argument);
                return;
            // Cases 26 and default use static helpers, so the FollowStoreActivity$3 target is
            // passed as an argument.
            case 26:
                FollowStoreActivity$3.callShowHttpError((FollowStoreActivity$3) target, (Response) argument);
                return;
            // Index 27 and any unmatched value go to the followed-store failure toast, so the
            // payload must then be an IOException.
            default:
                FollowStoreActivity$3.callShowFailure((FollowStoreActivity$3) target, (IOException) argument);
                return;
        }
    }
}
