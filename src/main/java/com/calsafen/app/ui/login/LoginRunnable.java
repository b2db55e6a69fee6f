package com.calsafen.app.ui.login;

/**
 * Variant 0 finishes a successful login, 1 shows the loaded captcha, and any other value reports
 * that the captcha could not be loaded.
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
                this.activity.onLoginSuccess();
                return;
            case 1:
                this.activity.showCaptcha();
                return;
            default:
                this.activity.onCaptchaLoadFailed();
                return;
        }
    }
}
