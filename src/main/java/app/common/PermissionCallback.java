/*
 * Reports a permission request's outcome: all granted, some denied, or some denied permanently,
 * each with the permission names.
 */
package app.common;

import java.util.List;

public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);

    void onPermissionDeniedPermanently(List<String> permanentlyDeniedPermissions);
}
