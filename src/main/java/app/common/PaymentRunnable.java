/*
 * Runs one of several UI and payment steps chosen by mode, carrying up to three untyped references
 * whose meaning depends on the mode. The three-argument constructor creates mode 1, which calls
 * Alipay's PayTask.payV2 and posts a mode 2 instance with the result map to the PayManager's main
 * handler. Mode 2 then turns resultStatus into a call on the pay callback. Other modes show a
 * toast and fire a SuccessCallback, restart the verification code countdown, or forward to static
 * methods of LoginActivity and PaymentWebViewActivity.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.order.PayActivity;
import com.calsafen.app.ui.payment.PaymentWebViewActivity;

import java.util.Map;

/**
 * 按 mode 执行不同任务的 Runnable（支付宝支付、支付结果处理、验证码倒计时等）
 */
public final class PaymentRunnable implements Runnable {
    /**
     * run uses mode to pick a branch. Each branch casts target, extra and data to the types that
     * mode expects, so building an instance with mismatched objects throws ClassCastException only
     * when it runs.
     */
    public final int mode;
    public final Object target;
    public final Object extra;
    public final Object data;

    /**
     * Always builds mode 1, with payManager as target, activity as extra and the order string as
     * data.
     */
    public PaymentRunnable(PayManager payManager, PayActivity activity, String orderInfo) {
        this.mode = 1;
        this.target = payManager;
        this.extra = activity;
        this.data = orderInfo;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // In mode 0, target must be a Context and extra a SuccessCallback. The callback
                // runs right after the toast is shown.
                Toast.makeText((Context) this.target, (String) this.data, Toast.LENGTH_SHORT).show();
                ((app.common.SuccessCallback) this.extra).onSuccess();
                return;
            case 1: {
                PayActivity activity = (PayActivity) this.extra;
                String orderInfo = (String) this.data;
                PayManager payManager = (PayManager) this.target;
                try {
                    com.bumptech.glide.LogUtils.debug("PayManager", "startAlipay: 创建 PayTask 实例");
                    PayTask alipayTask = new PayTask(activity);
                    com.bumptech.glide.LogUtils.debug("PayManager", "startAlipay: 调用 payV2 方法");
                    // The map returned by payV2 becomes the data of a mode 2 instance. The result
                    // is then handled on the main handler rather than on the thread that ran this
                    // call.
                    Map payResult = alipayTask.payV2(orderInfo, true);
                    com.bumptech.glide.LogUtils.debug("PayManager", "startAlipay: payV2 返回结果=" + payResult);
                    // 回到主线程处理结果
                    payManager.mainHandler.post(new PaymentRunnable(payManager, payResult, activity, 2));
                } catch (Exception e) {
                    Log.e("PayManager", "startAlipay: 支付处理失败", e);
                    // Any exception here becomes an onPayFailed call on the main handler, with the
                    // exception message appended to the failure text.
                    final PayManager failManager = payManager;
                    final String failMsg = "支付处理失败: " + e.getMessage();
                    // 回到主线程处理失败结果
                    failManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is checked when the posted task runs, so a callback
                            // cleared in the meantime is skipped instead of causing a
                            // NullPointerException.
                            if (failManager.payCallback != null) {
                                failManager.payCallback.onPayFailed(failMsg);
                            }
                        }
                    });
                }
                return;
            }
            case 2: {
                PayManager payManager2 = (PayManager) this.target;
                Map payResult = (Map) this.data;
                final Map resultMap = payResult;
                // A null result map reports a generic failure; otherwise resultStatus selects the
                // outcome.
                if (payResult == null) {
                    Log.e("PayManager", "startAlipay: 支付结果为空");
                    if (payManager2.payCallback != null) {
                        payManager2.payCallback.onPayFailed("支付失败");
                    }
                    return;
                } else {
                    String resultStatus = (String) resultMap.get("resultStatus");
                    com.bumptech.glide.LogUtils.debug("PayManager", "startAlipay: 支付状态码=" + resultStatus);
                    // resultStatus must be present, because switching on a null String throws
                    // NullPointerException. Code 9000 calls onPaySuccess and 6001 reports a user
                    // cancellation. A code not listed, such as 5000, reports failure with the code
                    // shown in parentheses.
                    switch (resultStatus) {
                        case "4000":
                            if (payManager2.payCallback != null) {
                                payManager2.payCallback.onPayFailed("支付失败");
                            }
                            break;
                        case "6001":
                            if (payManager2.payCallback != null) {
                                payManager2.payCallback.onPayFailed("用户取消支付");
                            }
                            break;
                        case "6002":
                            if (payManager2.payCallback != null) {
                                payManager2.payCallback.onPayFailed("网络连接出错");
                            }
                            break;
                        case "8000":
                            // Code 8000 only shows a toast and calls neither onPaySuccess nor
                            // onPayFailed, so the callback hears nothing about a payment still
                            // being processed.
                            Toast.makeText((Context) (PayActivity) this.extra, "支付处理中", Toast.LENGTH_SHORT).show();
                            break;
                        case "9000":
                            if (payManager2.payCallback != null) {
                                payManager2.payCallback.onPaySuccess();
                            }
                            break;
                        default:
                            if (payManager2.payCallback != null) {
                                payManager2.payCallback.onPayFailed("支付失败(" + resultStatus + ")");
                            }
                    }
                }
                return;
            }
            case 3:
                ((AlertDialog) this.target).dismiss();
                Toast.makeText(((PayActivity) this.data), "验证码已发送到您的手机", Toast.LENGTH_SHORT).show();
                // Mode 3 uses target as the dialog, data as the PayActivity and extra as the
                // button. A countdown already running in the static verifyTimer is cancelled and
                // dropped first, so only one timer drives the button.
                if (HttpClientHolder.verifyTimer != null) {
                    HttpClientHolder.verifyTimer.cancel();
                    HttpClientHolder.verifyTimer = null;
                }
                HttpClientHolder.verifyTimer = new VerifyCodeTimer(((Button) this.extra));
                HttpClientHolder.verifyTimer.start();
                return;
            case 5: {
                LoginActivity loginActivity = (LoginActivity) this.target;
                final String sessionId = (String) this.data;
                final Runnable successCallback = (Runnable) this.extra;
                // Modes 5 and 6 only forward to LoginActivity static methods. Target is the
                // activity and data holds the session id or phone number. Extra holds the
                // follow-up Runnable or the login type.
                LoginActivity.fetchAndSaveUserInfoThenRun(loginActivity, sessionId, successCallback);
                return;
            }
            case 6: {
                LoginActivity loginActivity = (LoginActivity) this.target;
                final String phone = (String) this.data;
                final String loginType = (String) this.extra;
                LoginActivity.requestSmsCode(loginActivity, phone, loginType);
                return;
            }
            default:
                // Every mode not listed above lands here, with target as the
                // PaymentWebViewActivity and both data and extra as strings.
                PaymentWebViewActivity.onPaymentResultReady((PaymentWebViewActivity) this.target, (String) this.data, (String) this.extra);
                return;
        }
    }

    /**
     * The parameter order (target, data, extra, mode) differs from the field order. The mode 2
     * instance posted from mode 1, for example, receives the result map as data and the activity
     * as extra.
     */
    public PaymentRunnable(Object target, Object data, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }
}
