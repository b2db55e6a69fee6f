package com.calsafen.app.adapter;

import android.content.Context;
import android.widget.Toast;

/**
 * Runs one of two adapter callbacks, chosen by {@code kind}.
 */
public final class AdapterActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public AdapterActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 needs target to be a FollowStoreAdapter; any other kind casts it to Context, so
        // the two are not interchangeable.
        switch (kind) {
            case 0:
                ((FollowStoreAdapter) target).handleLoginExpired();
                break;
            default:
                Toast.makeText((Context) target, "添加成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
