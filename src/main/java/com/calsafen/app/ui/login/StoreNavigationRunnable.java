package com.calsafen.app.ui.login;

import org.json.JSONObject;

/**
 * Hands the login response (state, data and message) to LoginActivity on the UI thread.
 */
public final class StoreNavigationRunnable implements Runnable {
    public final int variant;
    public final LoginActivity target;
    public final Object view;
    public final int position;
    public final String text;

    // 登录页使用的形式，固定为第0种
    public StoreNavigationRunnable(LoginActivity target, int position, JSONObject view, String text) {
        this.variant = 0;
        this.target = target;
        this.position = position;
        this.view = view;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.target.handleLoginResponse(this.position, (JSONObject) this.view, this.text);
    }
}
