/*
 * Listener for NormalProductFragment with two roles: a swipe refresh reloads the goods list, and a
 * SuccessCallback success shows the added toast.
 */
package com.calsafen.app.ui.store;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.SuccessCallback;

public final class NormalProductCallback implements SuccessCallback, SwipeRefreshLayout.OnRefreshListener {
    public final NormalProductFragment target;

    public NormalProductCallback(NormalProductFragment target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        this.target.refreshGoodsList();
    }

    @Override
    public void onSuccess() {
        this.target.showAddedToast();
    }
}
