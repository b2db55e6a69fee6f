/*
 * Receives a link Intent, forwards its URI as a string extra to MainActivity and finishes itself
 * in the finally block, even when forwarding throws.
 */
package com.calsafen.app.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calsafen.app.MainActivity;

/**
 * 接收深链，转交给 MainActivity。
 */
public class DeepLinkEntryActivity extends Activity {

    private static final String TAG = "DeepLinkEntry";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri deepLink = (getIntent() != null) ? getIntent().getData() : null;
            Log.d(TAG, "onCreate uri=" + deepLink);
            Intent intent = new Intent(this, MainActivity.class);
            // Together these flags reuse an existing MainActivity in the task and remove
            // activities above it, so the extra can arrive through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (deepLink != null) {
                intent.putExtra("deep_link_uri", deepLink.toString());
            }
            startActivity(intent);
        } catch (Throwable t) {
            Log.e(TAG, "handle deep link error", t);
        } finally {
            finish();
        }
    }
}
