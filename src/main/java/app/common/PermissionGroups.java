package app.common;

public class PermissionGroups {

    /**
     * Groups are passed together in one request, so every entry in an array is asked for at once.
     */
    public static final String[] STORAGE_PERMISSIONS = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static final String[] PACKAGE_PERMISSIONS = {
        "android.permission.QUERY_ALL_PACKAGES"
    };

    /**
     * Several of these are normal-level permissions, granted at install without a prompt.
     */
    public static final String[] DEVICE_PERMISSIONS = {
        "android.permission.READ_PHONE_STATE", 
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.MODIFY_AUDIO_SETTINGS",
        "android.permission.WAKE_LOCK"
    };
    
}
