/*
 * Shows a short toast on the given context: kind 0 shows payload as the text, and any other kind
 * treats payload as an IOException and shows its message after a fixed prefix. Toast.makeText
 * needs a thread with a Looper, so run this there.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.Serializable;

/**
 * Delivers a recommend request result or error to its handler, chosen by {@code kind}.
 */
public final class ContextPayloadRunnable implements Runnable {

    public final int kind;
    public final Context context;
    public final Serializable payload;

    public ContextPayloadRunnable(Context context, Serializable payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(context, (String) payload, Toast.LENGTH_SHORT).show();
                break;
            default:
                // A null exception message is joined in as the text null.
                Toast.makeText(context, "网络异常: " + ((IOException) payload).getMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
