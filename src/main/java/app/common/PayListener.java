/*
 * Receives the final outcome of a payment attempt: success, or failure with a message.
 */
package app.common;

public interface PayListener {
    void onPaySuccess();
    void onPayFailed(String error);
}
