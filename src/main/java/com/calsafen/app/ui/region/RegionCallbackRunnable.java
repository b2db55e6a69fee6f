/*
 * Wraps a RegionApiService.RegionCallback and a stored result as a Runnable, so the result can be
 * handed over later, for example from a posted queue. The general constructor takes the kind
 * explicitly. Casts happen only inside run(), so a kind that does not match the value's real type
 * fails there with ClassCastException.
 */
package com.calsafen.app.ui.region;

import com.calsafen.app.api.RegionApiService;
import com.calsafen.app.model.PageData;

/**
 * Kind selects the outcome: 0 and 2 hand value, a PageData, to the callback's onSuccess; 1 and others
 * hand value, a Throwable, to its onError.
 */
public final class RegionCallbackRunnable implements Runnable {
    public final int kind;
    public final RegionApiService.RegionCallback callback;
    public final Object value;
    public final boolean success;

    public RegionCallbackRunnable(RegionApiService.RegionCallback callback, Object value, boolean success, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onSuccess((PageData) value);
                return;
            case 1:
                callback.onError((java.lang.Throwable) value);
                return;
            case 2:
                callback.onSuccess((PageData) value);
                return;
            default:
                callback.onError((java.lang.Throwable) value);
                return;
        }
    }

    /**
     * Fixes kind at 2, so run() always calls onSuccess, and the PageData parameter type guarantees
     * the cast there succeeds.
     */
    public RegionCallbackRunnable(RegionApiService.RegionCallback callback, boolean success, PageData value) {
        this.kind = 2;
        this.callback = callback;
        this.success = success;
        this.value = value;
    }
}
