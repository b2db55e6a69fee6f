/*
 * Holds what one phone-binding step needs and hands its results to the UI thread. Each method
 * wraps the cast dialog, the activity and a text in a task and posts it with runOnUiThread, so
 * callers on any thread can report results. Which fields are set depends on the constructor: the
 * ServerPayCallback one leaves button null, and the Button one leaves payContext null.
 */
package pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import app.common.PhoneBindingDialogTask;
import app.common.ServerPayCallback;
import app.common.ToastDismisser;

import com.calsafen.app.ui.order.PayActivity;

/**
 * State of one phone-binding step before payment. Kind 5 fetches the mobile number (payContext is
 * the ServerPayCallback, dialog the loading dialog); kind 6 sends the SMS code (dialog is the
 * progress dialog, button the send-code button). Results may arrive on a network thread, so all
 * UI work is posted to the activity.
 */
public final class PayFlow {
    /**
     * Set to the step number given by the caller; nothing in this class reads it.
     */
    public final int kind;
    public final ServerPayCallback payContext;
    public final PayActivity activity;
    /**
     * Must be an AlertDialog for the three methods below, which cast it.
     */
    public final Dialog dialog;
    public final Button button;

    public PayFlow(ServerPayCallback payContext, PayActivity activity, Dialog dialog, int kind) {
        this.kind = kind;
        this.payContext = payContext;
        this.activity = activity;
        this.dialog = dialog;
        this.button = null;
    }

    public PayFlow(PayActivity activity, Dialog dialog, Button button, int kind) {
        this.kind = kind;
        this.payContext = null;
        this.activity = activity;
        this.dialog = dialog;
        this.button = button;
    }

    // 拿到脱敏手机号后关闭加载框，显示绑定手机号对话框
    public void showMaskedMobile(String maskedMobile) {
        // The same PhoneBindingDialogTask type serves this case and handleMissingMobile, told
        // apart by the trailing 0 or 1.
        activity.runOnUiThread(new PhoneBindingDialogTask(this, (AlertDialog) dialog, activity, maskedMobile, 0));
    }

    // 获取不到手机号：关闭加载框并报告失败
    public void handleMissingMobile(String error) {
        activity.runOnUiThread(new PhoneBindingDialogTask(this, (AlertDialog) dialog, activity, error, 1));
    }

    // 发送验证码失败：关闭进度框并提示
    public void onSmsCodeFailed(String error) {
        activity.runOnUiThread(new ToastDismisser((AlertDialog) dialog, activity, error, 0));
    }
}
