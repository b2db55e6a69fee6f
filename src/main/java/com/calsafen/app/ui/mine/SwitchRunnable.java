package com.calsafen.app.ui.mine;

import java.util.List;

import org.json.JSONObject;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs one of two deferred callbacks chosen by mode: 0 goes to HistoryPageCallback.handleResponse,
 * any other value to GoodsPageCallback.handleResult. The fields are typed loosely, so each
 * constructor must store the types its branch casts back.
 */
public final class SwitchRunnable implements Runnable {
    public final int mode;
    public final Callback target;
    public final Object payload;
    public final Object extra;
    public final boolean flag;

    public SwitchRunnable(HistoryActivity.HistoryPageCallback target, Response payload, String extra, boolean z) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.flag = z;
    }

    public SwitchRunnable(PointMallActivity.GoodsPageCallback target, boolean z, List payload, JSONObject extra) {
        this.mode = 1;
        this.target = target;
        this.flag = z;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int i = this.mode;
        boolean z = this.flag;
        Object payload = this.payload;
        Object target = this.target;
        Object extra = this.extra;
        switch (i) {
            case 0:
                // Mode 0 was only set by the HistoryPageCallback constructor, so these casts match
                // the stored types.
                ((HistoryActivity.HistoryPageCallback) target).handleResponse((Response) payload, (String) extra, z);
                return;
            // Every mode other than 0 lands here, so a third constructor would need its own case
            // before this default.
            default:
                ((PointMallActivity.GoodsPageCallback) target).handleResult(z, (List) payload, (JSONObject) extra);
                return;
        }
    }
}
