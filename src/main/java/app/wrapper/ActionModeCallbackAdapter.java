package app.wrapper;

import util.TextUtil;

import app.common.PhoneBindingCallback;
import app.common.ToastDismisser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.calsafen.app.ui.order.PayActivity;

/**
 * Two-purpose holder whose four untyped slots are filled by the constructor used.
 * <p>
 * It wraps a shared preferences file, or holds the pay screen's dialogs.
 */
public final class ActionModeCallbackAdapter {

    /** Preferences file name or pay activity */
    public final Object callback;

    /** Context or callback, depending on the constructor */
    public final Object context;

    /** Shared preferences or dialog */
    public Object storage;

    /** Preferences editor or dialog */
    public Object menuCache;

    /**
     * Creates a wrapper for the named shared preferences file.
     *
     * @param context Context used to open the preferences, may be null
     * @param name    Preferences file name
     */
    public ActionModeCallbackAdapter(Context context, String name) {
        // Both slots stay null when context is null; getStringPreference then returns its default
        // and removePreference does nothing.
        this.storage = null;
        this.menuCache = null;
        this.callback = name;
        this.context = context;
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.storage = context.getSharedPreferences(name, 0);
        }
    }

    /**
     * Creates a holder for the pay screen's dialogs.
     *
     * @param activity    Pay screen
     * @param dialog      Dialog shown by showDialogOnUiThread
     * @param otherDialog Second dialog
     * @param listener    Callback stored with the dialogs
     */
    public ActionModeCallbackAdapter(PayActivity activity, AlertDialog dialog, AlertDialog otherDialog,
            PhoneBindingCallback listener) {
        // showDialogOnUiThread reads the dialog from storage and the activity from callback, so it
        // works only on an instance built here.
        this.callback = activity;
        this.storage = dialog;
        this.menuCache = otherDialog;
        this.context = listener;
    }

    /**
     * Retrieves a preference value as a String.
     *
     * @param key      Preference key to retrieve
     * @return The value of the preference, or an empty string if it is missing or empty
     */
    public String getStringPreference(String key) {
        // The result stays empty when no preferences were opened or the stored value is empty, so
        // callers always get a non-null String.
        String result = "";
        SharedPreferences prefs = (SharedPreferences) this.storage;
        if (prefs != null) {
            String value = prefs.getString(key, result);
            boolean isEmpty = TextUtil.isEmpty(value);
            if (!isEmpty) {
                result = value;
            }
        }
        return result;
    }

    /**
     * Commits pending preference changes.
     *
     * Also re-acquires the SharedPreferences object.
     */
    public void commitPreferences() {
        System.currentTimeMillis();
        SharedPreferences.Editor editor = (SharedPreferences.Editor) this.menuCache;
        if (editor != null) {
            // commit writes synchronously. The editor stays in menuCache, so later removals are
            // staged on the same editor.
            editor.commit();  // Persist changes
        }
        SharedPreferences prefs = (SharedPreferences) this.storage;
        // Preferences are re-acquired only if they were opened before, using the file name held in
        // callback.
        if (prefs != null) {
            Context ctx = (Context) this.context;
            if (ctx != null) {
                this.storage = ctx.getSharedPreferences((String) this.callback, 0);  // Re-acquire SharedPrefs
            }
        }
    }

    /**
     * Removes a preference by key; empty keys and the key "t" are skipped.
     *
     * @param key      Preference key to remove
     */
    public void removePreference(String key) {
        // The key "t" is never removed here. The editor is created lazily and kept in menuCache,
        // and removals persist only when commitPreferences runs.
        if (!TextUtil.isEmpty(key) && !key.equals("t")) {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) this.menuCache;
            if (editor == null) {
                SharedPreferences prefs = (SharedPreferences) this.storage;
                if (prefs != null) {
                    this.menuCache = prefs.edit();
                    editor = (SharedPreferences.Editor) this.menuCache;
                }
            }
            if (editor != null) {
                editor.remove(key);
            }
        }
    }

    /**
     * Dialog work is posted to the UI thread, so callers on any thread can use this method.
     */
    public void showDialogOnUiThread(String message) {
        AlertDialog dialog = (AlertDialog) this.storage;
        PayActivity context = (PayActivity) this.callback;
        context.runOnUiThread(new ToastDismisser(dialog, context, message, 0));
    }
}
