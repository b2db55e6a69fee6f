/*
 * Lets one listener class serve several LoginActivity buttons. Each instance holds the activity
 * and a variant, and onClick calls the matching activity handler with the clicked view.
 */
package com.calsafen.app.ui.login;

import android.view.View;

/**
 * Variant picks the LoginActivity click handler: 0 login, 1 user agreement, 2 get SMS code,
 * 3 refresh captcha, anything else back.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int variant;
    public final LoginActivity activity;

    /**
     * The listener keeps a strong reference to the activity for as long as a view holds this
     * listener.
     */
    public LoginClickListener(LoginActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.activity.onLoginClick(view);
                return;
            case 1:
                this.activity.onAgreementClick(view);
                return;
            case 2:
                this.activity.onGetCodeClick(view);
                return;
            case 3:
                this.activity.onCaptchaClick(view);
                return;
            // default catches every value outside 0 to 3, so an unexpected variant raises no error
            // and runs the back handler.
            default:
                this.activity.onBackClick(view);
                return;
        }
    }
}
