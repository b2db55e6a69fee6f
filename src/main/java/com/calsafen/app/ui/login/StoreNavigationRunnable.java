package com.calsafen.app.ui.login;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;

import org.json.JSONObject;

public final class StoreNavigationRunnable implements Runnable {
    public final int variant;
    public final base.BaseActivity target;
    public final Object view;
    public final int position;
    public final String text;

    /**
     * The target, view and variant must agree: 1 needs a DecorateStoreActivity, other non-zero
     * values need a NormalStoreActivity, or the casts in run throw ClassCastException.
     */
    public StoreNavigationRunnable(base.BaseActivity target, BottomNavigationView view, int position, String text, int variant) {
        this.variant = variant;
        this.target = target;
        this.view = view;
        this.position = position;
        this.text = text;
    }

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
        switch (this.variant) {
            case 0:
                LoginActivity.lambda$null$17((LoginActivity) this.target, this.position, (JSONObject) this.view, this.text);
                return;
            case 1:
                DecorateStoreActivity.updateNavigationItem((DecorateStoreActivity) this.target, (BottomNavigationView) this.view, this.position, this.text);
                return;
            default:
                NormalStoreActivity.updateNavigationItem((NormalStoreActivity) this.target, (BottomNavigationView) this.view, this.position, this.text);
                return;
        }
    }
}
