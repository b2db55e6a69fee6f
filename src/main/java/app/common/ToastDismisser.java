/*
 * Closes a dialog and then shows a short toast with the message. Both mode branches behave the
 * same, because Toast.LENGTH_SHORT is 0.
 */
package app.common;

import com.calsafen.app.ui.order.PayActivity;

import android.app.AlertDialog;
import android.widget.Toast;

public final class ToastDismisser implements Runnable {

    public final int mode;
    public final AlertDialog dialog;
    public final PayActivity activity;
    public final String message;

    public ToastDismisser(AlertDialog dialog, PayActivity activity, String message, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                dialog.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                dialog.dismiss();
                Toast.makeText(activity,message,0).show();
                return;
            }
        }
    }
}
