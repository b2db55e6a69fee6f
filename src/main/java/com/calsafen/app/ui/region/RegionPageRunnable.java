package com.calsafen.app.ui.region;

import com.calsafen.app.model.PageData;

/**
 * Posts a page result back to its owner; kind 0 means value must be a Throwable, anything else a
 * PageData, or the cast throws.
 */
public final class RegionPageRunnable implements Runnable {
    public final int kind;
    public final RegionCategoryActivity$4 owner;
    public final Object value;

    public RegionPageRunnable(RegionCategoryActivity$4 owner, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RegionCategoryActivity$4.handleError(owner, (java.lang.Throwable) value);
                return;
            default:
                RegionCategoryActivity$4.handleSuccess(owner, (PageData) value);
                return;
        }
    }
}
