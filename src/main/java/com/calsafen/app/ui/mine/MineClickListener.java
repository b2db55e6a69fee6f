/*
 * Routes a click to a screen action chosen by the type code given at construction, casting target
 * to the class that code expects. A target that does not match its code fails with
 * ClassCastException when clicked.
 */
package com.calsafen.app.ui.mine;

import android.app.AlertDialog;
import android.view.View;

// 点击事件监听器
public final class MineClickListener implements View.OnClickListener {

    public final Object target;
    public final int type;


    public MineClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 1:
                ((CollectActivity) this.target).finish();
                return;
            case 3:
                FollowStoreActivity.callOnBackClick((FollowStoreActivity) this.target, view);
                return;
            case 4:
                PlatformRuleActivity.callOnBackClick((PlatformRuleActivity) this.target, view);
                return;
            case 5:
                ((UserAgreementActivity) this.target).getOnBackPressedDispatcher().onBackPressed();
                return;
            // Any other code, including 2, treats target as an AlertDialog and dismisses it.
            default:
                ((AlertDialog) this.target).dismiss();
                return;
        }
    }
}
