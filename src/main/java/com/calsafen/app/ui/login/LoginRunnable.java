package com.calsafen.app.ui.login;

/**
 * Variant 0 to 3 picks a fixed LoginActivity callback, and any other value runs lambda$null$13.
 */
public final class LoginRunnable implements Runnable {
    public final int variant;
    public final LoginActivity activity;

    public LoginRunnable(LoginActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                LoginActivity.lambda$null$10(this.activity);
                return;
            case 1:
                LoginActivity.lambda$null$8(this.activity);
                return;
            case 2:
                LoginActivity.lambda$loadCaptcha$14(this.activity);
                return;
            case 3:
                LoginActivity.lambda$loadCaptcha$15(this.activity);
                return;
            default:
                LoginActivity.lambda$null$13(this.activity);
                return;
        }
    }
}
