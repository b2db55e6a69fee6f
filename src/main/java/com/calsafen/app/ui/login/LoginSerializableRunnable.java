package com.calsafen.app.ui.login;

import java.io.Serializable;

/**
 * Hands the SMS code response (state and message) to LoginActivity on the UI thread.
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
        ((LoginActivity) this.target).handleSmsCodeResponse(this.value, (String) this.extra);
    }
}
