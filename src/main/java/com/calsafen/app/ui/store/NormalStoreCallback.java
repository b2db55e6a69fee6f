/*
 * Listener for NormalStoreActivity that reloads through onRefreshClick on a swipe refresh and
 * shows a short toast when a SuccessCallback succeeds.
 */
package com.calsafen.app.ui.store;

import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.SuccessCallback;

public final class NormalStoreCallback implements SuccessCallback, SwipeRefreshLayout.OnRefreshListener {
    public final NormalStoreActivity target;

    public NormalStoreCallback(NormalStoreActivity target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        this.target.onRefreshClick();
    }

    @Override
    public void onSuccess() {
        // The activity itself is the Context for Toast.makeText, and the text is a fixed literal
        // rather than a string resource.
        Toast.makeText(this.target, "已加入购物车", Toast.LENGTH_SHORT).show();
    }
}
