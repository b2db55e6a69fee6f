/*
 * Binds a follow-store adapter to one store bean so an adapter handler can run later as a
 * Runnable; kind 0 calls handleParseFallback, any other kind calls handleRequestFailure, each
 * given the stored bean.
 */
package com.calsafen.app.adapter;

/**
 * Runs one of two follow-store callbacks for a store, chosen by {@code kind}.
 */
public final class FollowStoreActionRunnable implements Runnable {

    public final int kind;
    public final FollowStoreAdapter owner;
    public final FollowStoreAdapter.StoreBean bean;

    public FollowStoreActionRunnable(FollowStoreAdapter owner, FollowStoreAdapter.StoreBean bean, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bean = bean;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.handleParseFallback(bean);
                break;
            default:
                owner.handleRequestFailure(bean);
                break;
        }
    }
}
