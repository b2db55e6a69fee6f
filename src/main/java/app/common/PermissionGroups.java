/*
 * Lists permission names in base groups and joins them into one request list per Android API
 * level. API 30 and up asks for package visibility plus device permissions, and older levels ask
 * for storage plus device permissions.
 */
package app.common;

public class PermissionGroups {

    /**
     * The base groups must stay above the combined lists, because static initializers run in text
     * order and concat would otherwise get null.
     */
    public static final String[] STORAGE_PERMISSIONS = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static final String[] PACKAGE_PERMISSIONS = {
        "android.permission.QUERY_ALL_PACKAGES"
    };

    public static final String[] DEVICE_PERMISSIONS = {
        "android.permission.READ_PHONE_STATE", 
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.MODIFY_AUDIO_SETTINGS",
        "android.permission.WAKE_LOCK"
    };

    /** Android 11+: scoped storage needs no storage permission; package visibility is asked for. */
    public static final String[] PERMISSIONS_API_30 = concat(PACKAGE_PERMISSIONS, DEVICE_PERMISSIONS);

    /** Android 10. */
    public static final String[] PERMISSIONS_API_29 = concat(STORAGE_PERMISSIONS, DEVICE_PERMISSIONS);

    /** Below Android 10. */
    public static final String[] PERMISSIONS_LEGACY = concat(STORAGE_PERMISSIONS, DEVICE_PERMISSIONS);

    /**
     * Returns a new array with a's entries, then b's. For example, one package entry plus four
     * device entries gives five, in that order.
     */
    private static String[] concat(String[] a, String[] b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
