package app.ui.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

/**
 * Callback receiving a loaded typeface or an integer result.
 */
public abstract class ResultCallback {

    /**
     * Called when the requested Typeface has been loaded.
     *
     * @param typeface the loaded Typeface object
     */
    public abstract void onTypefaceLoaded(Typeface typeface);

    /**
     * Posts an integer result to the main thread, where it is passed to {@link #onIntResult(int)}.
     *
     * @param result The integer result to be delivered.
     */
    public final void postIntResult(final int result) {
        // A main-looper Handler is created per call, so onIntResult always runs on the main thread
        // and never inside this call.
        new Handler(Looper.getMainLooper()).post(new IntActionRunnable(result, 0, this));
    }

    /**
     * Called when the integer result is ready.
     *
     * @param result the integer result delivered.
     */
    public abstract void onIntResult(int result);
}
