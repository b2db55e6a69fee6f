/*
 * Delivers a stored result to a RegionApiService.RegionCallback when run. Kind 0 casts value to
 * Throwable for onError; any other kind casts it to PageData for onSuccess. This is the reverse of
 * what kind 0 means in RegionCallbackRunnable.
 */
package com.calsafen.app.ui.region;

import com.calsafen.app.api.RegionApiService;
import com.calsafen.app.model.PageData;

public final class RegionPageRunnable implements Runnable {
    public final int kind;
    public final RegionApiService.RegionCallback owner;
    public final Object value;

    public RegionPageRunnable(RegionApiService.RegionCallback owner, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.onError((java.lang.Throwable) value);
                return;
            default:
                owner.onSuccess((PageData) value);
                return;
        }
    }
}
