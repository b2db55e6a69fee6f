/*
 * A Runnable that closes the given dialog and then, depending on mode, either opens the
 * phone-binding dialog or reports a failure. Mode 0 inflates the binding layout, builds a
 * non-cancelable AlertDialog and wires its two buttons to listeners that share one mode-0
 * PhoneBindingCallback; a button inside the layout gets its own listener. Every other mode shows a
 * toast and sends the same failure text to the manager's pay callback when one is set. Both
 * branches touch views and dialogs, so run() must execute on the UI thread.
 */
package app.common;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsafen.app.ui.order.PayActivity;

import pay.PayFlow;

/**
 * 手机号绑定对话框相关的 Runnable 任务
 */
public final class PhoneBindingDialogTask implements Runnable {
    public final int mode;
    public final PayFlow payFlow;
    public final AlertDialog dialog;
    public final PayActivity activity;
    public final String mobile;
    
    public PhoneBindingDialogTask(PayFlow payFlow, AlertDialog dialog, PayActivity activity, String mobile, int mode) {
        this.mode = mode;
        this.payFlow = payFlow;
        this.dialog = dialog;
        this.activity = activity;
        this.mobile = mobile;
    }
    
    @Override
    public final void run() {
        PayFlow gPayFlow = this.payFlow;
        int gMode = this.mode;
        String gMobile = this.mobile;
        AlertDialog gDialog = this.dialog;
        switch (gMode) {
            case 0:
                // 关闭当前对话框
                gDialog.dismiss();
                
                PhoneBindingCallback callback = new PhoneBindingCallback(gPayFlow, activity, 0);
                // 显示手机号绑定对话框
                com.bumptech.glide.e_2.o("PhoneBindingUtils", "showBindingDialog: 显示手机号绑定对话框");
                // Only hintView is treated as optional; the other three views are assumed to be
                // present in the inflated layout.
                View contentView = LayoutInflater.from(activity).inflate(2131492969, null);
                TextView messageView = (TextView) contentView.findViewById(2131297249);
                TextView hintView = (TextView) contentView.findViewById(2131297247);
                EditText mobileInput = (EditText) contentView.findViewById(2131296563);
                View actionButton = (Button) contentView.findViewById(2131296382);
                // An empty mobile leaves the message view with the text the layout gives it.
                if (!TextUtils.isEmpty(gMobile)) {
                    messageView.setText(gMobile);
                }
                if (hintView != null) {
                    hintView.setText("为了保障您的账户安全，请先绑定手机号后再进行支付。");
                }
                AlertDialog bindingDialog = new AlertDialog.Builder(activity).setTitle("绑定手机号")
                        .setView(contentView).setCancelable(false).setPositiveButton("确定绑定", null)
                        .setNegativeButton("取消支付", null).create();
                // getButton returns the buttons only after show(), and setting their click
                // listeners replaces the default handler, so these clicks no longer close the
                // dialog by themselves and the listeners decide.
                bindingDialog.show();
                bindingDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new ActionClickListener(mobileInput, activity, bindingDialog, callback, 0));
                bindingDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        new DialogLoginListener(bindingDialog, 1, callback));
                // The layout's own button gets a mode-2 listener that holds the activity and the
                // button itself rather than the dialog.
                actionButton.setOnClickListener(new DialogLoginListener(activity, 2, actionButton));
                break;
            default:
                PayFlow payFlow = gPayFlow;
                String mobile = gMobile;
                // 关闭当前对话框
                gDialog.dismiss();
                
                // 显示错误信息
                String errorMsg = "获取手机号失败: " + mobile;
                // The toast and the pay callback receive the same message, built from the mobile
                // field.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                
                // When no pay callback is set, the toast is the only report of this failure.
                PayListener listener = payFlow.payContext.manager.payCallback;
                if (listener != null) {
                    listener.onPayFailed("获取手机号失败: " + mobile);
                }
                break;
        }
    }
}
