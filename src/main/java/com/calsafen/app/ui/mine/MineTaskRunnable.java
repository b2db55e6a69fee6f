package com.calsafen.app.ui.mine;

import android.widget.Button;

import app.common.AuthInfo;
import app.holder.Callback2;
import app.holder.HttpResponse;

import org.json.JSONObject;

/**
 * One Runnable type serves many call sites: caseIndex picks which static handler runs, and target,
 * argument and message are cast to that handler's parameter types. A wrong index or a mismatched
 * argument fails only when run() executes, as a ClassCastException.
 */
public final class MineTaskRunnable implements Runnable {

    public final int caseIndex;
    public final Object target;
    public final Object argument;
    public final String message;

    /**
     * This overload takes a Callback2 first and the other takes an Object first, so the two stay
     * distinct even though both store the same four fields.
     */
    public MineTaskRunnable(Callback2 callback2, Object obj, String str, int i) {
        this.caseIndex = i;
        this.target = callback2;
        this.argument = obj;
        this.message = str;
    }

    public MineTaskRunnable(Object obj, String str, Object obj2, int i) {
        this.caseIndex = i;
        this.target = obj;
        this.message = str;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        // Every index not matched below, including negative and out-of-range values, falls through
        // to the PointMallActivity branch.
        switch (caseIndex) {
            case 0:
                AccountSecurityActivity$1.handleServerError((AccountSecurityActivity$1) target, (HttpResponse) argument, message);
                return;
            case 1:
                ChangeMobileActivity$2.onCodeSent((ChangeMobileActivity$2) target, (Button) argument, message);
                return;
            case 2:
                DistributeActivity$2.showServerError((DistributeActivity$2) target, (HttpResponse) argument, message);
                return;
            case 3:
                DistributeActivity$3.showServerError((DistributeActivity$3) target, (HttpResponse) argument, message);
                return;
            case 4:
                DistributeOrderActivity$2.onServerError((DistributeOrderActivity$2) target, (HttpResponse) argument, message);
                return;
            case 5:
                // Cases 5, 9 and the default pass message before argument, unlike the other cases.
                // Swapping the two at construction compiles but runs the handler with the strings
                // reversed.
                DistributeRuleActivity$1.invokeResponseLambda((DistributeRuleActivity$1) target, message, (String) argument);
                return;
            case 6:
                DistributorCenterActivity$1.showServerError((DistributorCenterActivity$1) target, (HttpResponse) argument, message);
                return;
            case 7:
                HistoryActivity$3.handleResponse((HistoryActivity$3) target, (HttpResponse) argument, message);
                return;
            case 8:
                PlatformRuleActivity$1.showRule((PlatformRuleActivity$1) target, (JSONObject) argument, message);
                return;
            case 9:
                MineFragment.requestMemberInfo((MineFragment) target, message, (AuthInfo) argument);
                return;
            default:
                PointMallActivity.requestUserInfo((PointMallActivity) target, message, (String) argument);
                return;
        }
    }
}
