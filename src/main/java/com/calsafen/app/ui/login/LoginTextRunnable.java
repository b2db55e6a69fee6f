package com.calsafen.app.ui.login;

/**
 * Carries one message into LoginActivity on the UI thread: variant 0 reports a failed SMS code
 * request, any other value a failed login.
 */
public final class LoginTextRunnable implements Runnable {
    public final int variant;
    public final LoginActivity activity;
    public final String text;

    public LoginTextRunnable(int variant, LoginActivity activity, String text) {
        this.variant = variant;
        this.activity = activity;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                this.activity.onSmsCodeFailed(this.text);
                return;
            default:
                this.activity.onLoginFailed(this.text);
                return;
        }
    }
}
