package com.calsafen.app.ui.login;

import java.io.Serializable;

/**
 * Variant 0 expects a LoginActivity target and a String extra; any other variant expects a
 * ResultPoster, and a mismatch throws ClassCastException in run.
 */
public final class LoginSerializableRunnable implements Runnable {
    public final int variant;
    public final Serializable extra;
    public final Object target;
    public final int value;

    public LoginSerializableRunnable(Object target, int value, Serializable extra, int variant) {
        this.variant = variant;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                LoginActivity.lambda$null$6(this.value, (LoginActivity) this.target, (String) this.extra);
                return;
            default:
                ((result.ResultPoster) this.target).receiver.deliverResult(this.value, this.extra);
                return;
        }
    }
}
