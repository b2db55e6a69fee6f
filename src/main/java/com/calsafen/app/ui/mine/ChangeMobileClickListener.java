/*
 * Routes a click to one of five ChangeMobileActivity actions using the index fixed at
 * construction. Index 0 goes through the back-pressed dispatcher, and indexes 1 to 3 run the
 * SMS-code and verify steps.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class ChangeMobileClickListener implements View.OnClickListener {

    public final int caseIndex;
    public final ChangeMobileActivity activity;

    public ChangeMobileClickListener(ChangeMobileActivity changeMobileActivity, int i) {
        this.caseIndex = i;
        this.activity = changeMobileActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                activity.getOldSmsCode();
                return;
            case 2:
                activity.verifyOldMobile();
                return;
            case 3:
                activity.getNewSmsCode();
                return;
            // Every index outside 0 to 3, negatives included, lands here, always with false as the
            // argument.
            default:
                activity.updateMobile(false);
                return;
        }
    }
}
