package com.calsafen.app.ui.region;

import com.calsafen.app.api.RegionApiService;
import com.calsafen.app.model.PageData;

/**
 * Kind selects owner and outcome: 0 and 1 need a RegionCategoryActivity$7 callback, 2 and others a
 * RegionCategoryActivity$8, with value a PageData on success kinds and a Throwable on error kinds.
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
                RegionCategoryActivity$7.handleSuccess((RegionCategoryActivity$7) callback, (PageData) value, success);
                return;
            case 1:
                RegionCategoryActivity$7.handleError((RegionCategoryActivity$7) callback, (java.lang.Throwable) value, success);
                return;
            case 2:
                RegionCategoryActivity$8.handleSuccess((RegionCategoryActivity$8) callback, success, (PageData) value);
                return;
            default:
                RegionCategoryActivity$8.handleError((RegionCategoryActivity$8) callback, (java.lang.Throwable) value, success);
                return;
        }
    }

    /**
     * Fixed to kind 2, so value is passed to the $8 success handler; note that handler takes
     * success before the data, unlike $7.
     */
    public RegionCallbackRunnable(RegionCategoryActivity$8 callback, boolean success, PageData value) {
        this.kind = 2;
        this.callback = callback;
        this.success = success;
        this.value = value;
    }
}
