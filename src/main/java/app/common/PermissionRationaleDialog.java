/*
 * Shows a rationale dialog before a permission request; only the "允许" button runs onConfirm.
 */
package app.common;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

public class PermissionRationaleDialog {
    public static void showRationaleDialog(BaseActivity activity, String title, String message, Completion onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back and outside taps cannot close it, so the user must press one of the buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("允许", (dialog, which) -> onConfirm.onComplete());
        // A null listener just closes the dialog, so onConfirm never runs on cancel.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
