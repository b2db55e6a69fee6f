package com.calsafen.app.ui.login;

import android.view.View;

/**
 * Variant maps to LoginActivity handlers in a fixed order, 0 to 4, 1 to 5, 2 to 3, 3 to 1, and
 * anything else to 0; callers depend on that mapping.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int variant;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                LoginActivity.lambda$initView$4(this.activity, view);
                return;
            case 1:
                LoginActivity.lambda$initView$5(this.activity, view);
                return;
            case 2:
                LoginActivity.lambda$initView$3(this.activity, view);
                return;
            case 3:
                LoginActivity.lambda$initView$1(this.activity, view);
                return;
            default:
                LoginActivity.lambda$initView$0(this.activity, view);
                return;
        }
    }
}
