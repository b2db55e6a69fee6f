package app.common;

import alert.AlertParams;
import base.BaseActivity;
import dialog.AlertDialogBuilder;
import listener.ConfirmListener;

public class PermissionRationaleDialog {
    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick a button.
     */
    public static void showRationaleDialog(BaseActivity activity, String title, String message, ClickListener onConfirm) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        AlertParams params = (AlertParams) builder.params;
        params.title = title;
        params.message = message;
        params.cancelable = false;
        // Only the positive button runs onConfirm; the negative button just closes the dialog.
        builder.setPositiveButton("允许", new ConfirmListener(2, onConfirm));
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
