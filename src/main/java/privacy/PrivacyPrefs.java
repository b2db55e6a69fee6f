/*
 * Process-wide store of the privacy consent choice, kept in the "privacy_consent" preferences
 * file. getInstance creates one instance lazily, shouldShowPrivacyDialog reads the stored choice
 * and setConsent overwrites it.
 */
package privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.e_2;

/**
 * 隐私政策同意状态：consent_accepted、consent_version、consent_timestamp、first_launch。
 */
public final class PrivacyPrefs {

    private static final String TAG = "PrivacyConsentManager";
    private static final String PREFS_NAME = "privacy_consent";
    /** 当前隐私政策版本，已同意的版本低于它时需重新同意 */
    private static final int CONSENT_VERSION = 1;

    private static volatile PrivacyPrefs instance;

    public final SharedPreferences prefs;

    private PrivacyPrefs(Context context) {
        // The application context is kept, so the instance never holds an activity. A context
        // passed on later calls is ignored.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrivacyPrefs getInstance(Context context) {
        // Double-checked locking: volatile publishes the fully built instance, and the lock stops
        // two threads from creating two instances.
        if (instance == null) {
            synchronized (PrivacyPrefs.class) {
                if (instance == null) {
                    instance = new PrivacyPrefs(context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /** 未同意或同意的版本已过时则需显示隐私政策 */
    public boolean shouldShowPrivacyDialog() {
        // For example, accepted true with stored version 0 gives 0 < 1, so the dialog shows again.
        return !prefs.getBoolean("consent_accepted", false)
                || prefs.getInt("consent_version", 0) < CONSENT_VERSION;
    }

    /** 记录用户的选择；无论同意与否，隐私流程都已处理过，首次启动标记随之清除 */
    public void setConsent(boolean accepted) {
        // A refusal stores version 0 and timestamp 0, so shouldShowPrivacyDialog stays true.
        // apply() writes to disk in the background, but this prefs object returns the new values
        // at once.
        prefs.edit()
                .putBoolean("consent_accepted", accepted)
                .putInt("consent_version", accepted ? CONSENT_VERSION : 0)
                .putLong("consent_timestamp", accepted ? System.currentTimeMillis() : 0L)
                .putBoolean("first_launch", false)
                .apply();
        e_2.o(TAG, "setConsent: accepted=" + accepted);
    }
}
