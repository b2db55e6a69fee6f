package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.Store;

/**
 * Forwards a click on a store to one of two adapter handlers, chosen by {@code kind}.
 */
public final class StoreClickListener implements View.OnClickListener {

    public final int kind;
    public final StoreListAdapter adapter;
    public final Store store;

    /**
     * Adapter and store are held as given and passed on when clicked.
     */
    public StoreClickListener(StoreListAdapter adapter, Store store, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.store = store;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 is the store item click; any other value is the enter-store action.
        switch (kind) {
            case 0:
                StoreListAdapter.onStoreItemClick(adapter, store, view);
                break;
            default:
                StoreListAdapter.onEnterStoreClick(adapter, store, view);
                break;
        }
    }
}
