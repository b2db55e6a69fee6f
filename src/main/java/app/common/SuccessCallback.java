/*
 * A single no-argument callback run after an operation succeeds, such as by PaymentRunnable mode
 * 0.
 */
package app.common;

/**
 * 操作成功回调
 */
public interface SuccessCallback {
    public void onSuccess();
}
