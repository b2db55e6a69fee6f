package com.calsafen.app.ui.login;

/**
 * Carries one string into the LoginActivity callback chosen by variant; any value outside 0 to 3
 * goes to lambda$null$9.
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
                LoginActivity.lambda$null$1(this.activity, this.text);
                return;
            case 1:
                LoginActivity.lambda$null$3(this.activity, this.text);
                return;
            case 2:
                LoginActivity.lambda$loadCaptcha$16(this.activity, this.text);
                return;
            case 3:
                LoginActivity.lambda$null$11(this.activity, this.text);
                return;
            default:
                LoginActivity.lambda$null$9(this.activity, this.text);
                return;
        }
    }
}
