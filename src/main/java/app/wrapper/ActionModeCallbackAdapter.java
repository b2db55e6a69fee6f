package app.wrapper;

import flatbuffer.DialogCancelListener;
import flatbuffer.MetadataTable;

import util.TextUtil;

import app.common.PhoneBindingCallback;
import app.common.ToastDismisser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.emoji2.text.q_2;
import androidx.emoji2.text.v_2;

import com.calsafen.app.ui.order.PayActivity;

import actionmode.SupportActionMode;
import actionmode.SupportActionModeCallback;
import actionmode.UiErrorRunnable;

import menu.AvatarSourceListener;
import menu.ExceptionHandlerRunnable;
import menu.WrappedMenuItem;

import menuitem.CompatMenuItem;

import java.util.ArrayList;

import collection.CancelResultRunnable;
import collection.CompactMap;
import collection.ItemIdMap;

/**
 * Multi-purpose holder whose four untyped slots are filled by the constructor used.
 * <p>
 * It adapts an Android ActionMode.Callback to the support action mode callback,
 * wraps a shared preferences file, stores emoji metadata, or holds the pay screen's dialogs.
 */
public final class ActionModeCallbackAdapter implements SupportActionModeCallback {

    /** Wrapped ActionMode.Callback, preferences file name, metadata table or pay activity */
    public final Object callback;

    /** Context, typeface, map or callback, depending on the constructor */
    public final Object context;

    /** Mode wrapper list, shared preferences, codepoint chars, SparseArray or dialog */
    public Object storage;

    /** Menu cache, preferences editor, metadata tree, map or dialog */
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

    public ActionModeCallbackAdapter() {
        this.callback = new CompactMap();
        this.storage = new android.util.SparseArray<>();
        this.menuCache = new ItemIdMap();
        this.context = new CompactMap();
    }

    /**
     * Creates a store of emoji metadata.
     *
     * @param typeface     Base typeface to store
     * @param table        Table data for emoji metadata parsing
     */
    public ActionModeCallbackAdapter(android.graphics.Typeface typeface, MetadataTable table) {
        this.context = typeface;
        this.callback = table;

        // Create the lookup tree for emoji metadata
        this.menuCache = new v_2(1024);

        // Create char array for emoji codepoints
        int chCount;
        // Field 6 holds an offset to a vector, relative to where it is stored; the first int of
        // that vector is its element count. A zero field offset means the field is absent, so the
        // count is 0.
        int listOffset = table.offset(6);
        if (listOffset != 0) {
            int listPos = listOffset + table.position;
            chCount = table.buffer.getInt(table.buffer.getInt(listPos) + listPos);
        } else {
            chCount = 0;
        }
        // Two chars per emoji, so even a supplementary codepoint (a surrogate pair) fits. Emoji i
        // starts at index 2 * i; for 3 emoji the array has 6 chars.
        this.storage = new char[chCount * 2];

        // Get emoji count for iteration
        int emojiCount;
        // This must give the same count as chCount, or writing at index * 2 below would run past
        // the end of the array.
        int listOffset2 = table.offset(6);
        if (listOffset2 != 0) {
            int listPos2 = listOffset2 + table.position;
            emojiCount = table.buffer.getInt(table.buffer.getInt(listPos2) + listPos2);
        } else {
            emojiCount = 0;
        }

        // Parse each emoji record and cache metadata
        for (int index = 0; index < emojiCount; index++) {
            q_2 currentEmoji = new q_2(this, index);
            DialogCancelListener emojiMetadata = currentEmoji.b();

            // Get the codepoint for this emoji
            int codePoint;
            // An absent codepoint field reads as 0.
            int cpOffset = emojiMetadata.offset(4);
            if (cpOffset != 0) {
                codePoint = emojiMetadata.buffer.getInt(cpOffset + emojiMetadata.position);
            } else {
                codePoint = 0;
            }

            // Extract codepoint to character array
            int cpCharIndex = index * 2;
            // Character.toChars writes one char for a BMP codepoint, leaving the second slot '\0',
            // or two for a surrogate pair. It throws IllegalArgumentException for a value that is
            // not a valid codepoint.
            Character.toChars(codePoint, (char[]) this.storage, cpCharIndex);

            // Verify emoji has at least one codepoint
            DialogCancelListener emojiMetadata2 = currentEmoji.b();
            // Field 16 is a vector whose length must be positive, because recordCount - 1 below is
            // used as the last index.
            int metaCountOffset = emojiMetadata2.offset(16);
            int metaCount;
            if (metaCountOffset != 0) {
                int metaCountIndex = metaCountOffset + emojiMetadata2.position;
                metaCount = emojiMetadata2.buffer.getInt(emojiMetadata2.buffer.getInt(metaCountIndex) + metaCountIndex);
            } else {
                metaCount = 0;
            }
            com.bumptech.glide.c_2.c("invalid metadata codepoint length", metaCount > 0);

            // Insert the emoji into the lookup tree over its codepoint sequence
            DialogCancelListener emojiMetadata3 = currentEmoji.b();
            int recordCountOffset = emojiMetadata3.offset(16);
            int recordCount;
            if (recordCountOffset != 0) {
                int recordCountIndex = recordCountOffset + emojiMetadata3.position;
                recordCount = emojiMetadata3.buffer.getInt(emojiMetadata3.buffer.getInt(recordCountIndex) + recordCountIndex);
            } else {
                recordCount = 0;
            }
            ((v_2) this.menuCache).a(currentEmoji, 0, recordCount - 1);
        }
    }

    /**
     * Creates an adapter for the given context and ActionMode.Callback.
     *
     * @param context  Android context for wrapper creation
     * @param callback ActionMode.Callback to wrap
     */
    public ActionModeCallbackAdapter(Context context, ActionMode.Callback callback) {
        // storage keeps one wrapper per support mode, and menuCache maps each support menu to its
        // wrapped Menu.
        this.context = context;
        this.callback = callback;
        // Create wrapper storage
        this.storage = new ArrayList<>();
        // Create menu cache
        this.menuCache = new CancelResultRunnable();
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

    @Override
    public boolean onActionItemClicked(SupportActionMode mode, MenuItem item) {
        // Menu items get a fresh wrapper on every click, while menus are cached.
        UiErrorRunnable wrapper = obtainModeWrapper(mode);
        WrappedMenuItem menuItem = new WrappedMenuItem((Context) this.context, (CompatMenuItem) item);
        return ((ActionMode.Callback) this.callback).onActionItemClicked(wrapper, menuItem);
    }

    @Override
    public boolean onPrepareActionMode(SupportActionMode mode, AvatarSourceListener menu) {
        // The wrapped Menu is reused per support menu, so create and prepare hand the callback the
        // same Menu object. A null lookup result means there is no entry yet.
        UiErrorRunnable wrapper = obtainModeWrapper(mode);
        CancelResultRunnable cache = (CancelResultRunnable) this.menuCache;
        Menu wrappedMenu = (Menu) cache.getOrDefault(menu, null);

        if (wrappedMenu == null) {
            wrappedMenu = new ExceptionHandlerRunnable((Context) this.context, menu);
            cache.put(menu, wrappedMenu);
        }

        return ((ActionMode.Callback) this.callback).onPrepareActionMode(wrapper, wrappedMenu);
    }

    @Override
    public void onDestroyActionMode(SupportActionMode mode) {
        UiErrorRunnable wrapper = obtainModeWrapper(mode);
        ((ActionMode.Callback) this.callback).onDestroyActionMode(wrapper);
    }

    @Override
    public boolean onCreateActionMode(SupportActionMode mode, AvatarSourceListener menu) {
        // Uses the same cache as onPrepareActionMode, so whichever call runs first creates the
        // wrapper.
        UiErrorRunnable wrapper = obtainModeWrapper(mode);
        CancelResultRunnable cache = (CancelResultRunnable) this.menuCache;
        Menu wrappedMenu = (Menu) cache.getOrDefault(menu, null);

        if (wrappedMenu == null) {
            wrappedMenu = new ExceptionHandlerRunnable((Context) this.context, menu);
            cache.put(menu, wrappedMenu);
        }

        return ((ActionMode.Callback) this.callback).onCreateActionMode(wrapper, wrappedMenu);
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
     * Get or create a UiErrorRunnable wrapper for a support action mode.
     *
     * Caches wrappers to avoid creating duplicates.
     *
     * @param mode Support action mode
     * @return Cached or newly created UiErrorRunnable wrapper
     */
    public UiErrorRunnable obtainModeWrapper(SupportActionMode mode) {
        // Matching is by identity (==), so each mode object maps to exactly one wrapper. Null
        // entries are skipped.
        ArrayList wrappers = (ArrayList) this.storage;
        int size = wrappers.size();

        // Search for existing wrapper
        for (int i = 0; i < size; i++) {
            UiErrorRunnable existingWrapper = (UiErrorRunnable) wrappers.get(i);
            if (existingWrapper != null && existingWrapper.wrappedMode == mode) {
                return existingWrapper;
            }
        }

        // Create new wrapper
        UiErrorRunnable newWrapper = new UiErrorRunnable((Context) this.context, mode);
        // The new wrapper joins the list, so later callbacks for the same mode get this instance.
        wrappers.add(newWrapper);
        return newWrapper;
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
