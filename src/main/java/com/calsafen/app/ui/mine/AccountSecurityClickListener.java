/*
 * Lets one listener class serve several views on the account security screen. Each instance holds
 * the activity and a mode, and a click is passed with its view to the matching static
 * AccountSecurityActivity handler.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class AccountSecurityClickListener implements View.OnClickListener {
    public final AccountSecurityActivity activity;
    public final int mode;

    public AccountSecurityClickListener(AccountSecurityActivity accountSecurityActivity, int i) {
        this.mode = i;
        this.activity = accountSecurityActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Modes 0 to 3 select the back, mobile, nickname and login password handlers; any other
        // mode falls to the payment password handler, so a mistyped number calls a different
        // handler rather than failing.
        switch (this.mode) {
            case 0:
                AccountSecurityActivity.onBackClick(this.activity, view);
                break;
            case 1:
                AccountSecurityActivity.onChangeMobileClick(this.activity, view);
                break;
            case 2:
                AccountSecurityActivity.onChangeNicknameClick(this.activity, view);
                break;
            case 3:
                AccountSecurityActivity.onChangeLoginPwdClick(this.activity, view);
                break;
            default:
                AccountSecurityActivity.onChangePayPwdClick(this.activity, view);
                break;
        }
    }
}
