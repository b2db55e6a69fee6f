/*
 * Routes clicks on the about screen to static handlers on AboutActivity, so one listener class can
 * serve several views; the mode fixed at construction picks the handler, and the view is passed
 * along.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final int mode;

    public AboutClickListener(AboutActivity aboutActivity, int i) {
        this.mode = i;
        this.activity = aboutActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Mode 0 calls onBackClick and 1 calls onPrivacyPolicyClick; any other value, not just 2,
        // reaches onUserAgreementClick.
        switch (this.mode) {
            case 0:
                AboutActivity.onBackClick(this.activity, view);
                break;
            case 1:
                AboutActivity.onPrivacyPolicyClick(this.activity, view);
                break;
            default:
                AboutActivity.onUserAgreementClick(this.activity, view);
                break;
        }
    }
}
