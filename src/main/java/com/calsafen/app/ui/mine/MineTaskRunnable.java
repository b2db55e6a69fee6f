package com.calsafen.app.ui.mine;

import android.widget.Button;

import app.common.AuthInfo;
import okhttp3.Callback;
import okhttp3.Response;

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
     * This overload takes a Callback first and the other takes an Object first, so the two stay
     * distinct even though both store the same four fields.
     */
    public MineTaskRunnable(Callback callback2, Object obj, String str, int i) {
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
        // Index 9 and every index not matched below, including negative and out-of-range values,
        // fall through to the MineFragment branch, which takes message before argument.
        switch (caseIndex) {
            case 0:
                AccountSecurityActivity$1.handleServerError((AccountSecurityActivity$1) target, (Response) argument, message);
                return;
            case 1:
                ((ChangeMobileActivity$2) target).handleCodeSent((Button) argument, message);
                return;
            case 4:
                ((DistributeOrderActivity$2) target).showServerError((Response) argument, message);
                return;
            case 8:
                PlatformRuleCallback.callShowContent((PlatformRuleCallback) target, (JSONObject) argument, message);
                return;
            default:
                ((MineFragment) target).fetchMemberInfo(message, (AuthInfo) argument);
                return;
        }
    }
}
