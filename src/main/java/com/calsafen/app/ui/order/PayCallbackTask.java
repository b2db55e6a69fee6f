/*
 * A deferred Runnable that passes a stored int to one of two payment callbacks; the kind decides
 * both the callback class the stored Callback is cast to and which handler receives value.
 */
package com.calsafen.app.ui.order;

import okhttp3.Callback;

// 合并的 Runnable：run 按 kind 分发到 PayActivity$2 / PayActivity$5 的回调
public final class PayCallbackTask implements Runnable {
    public final int kind;
    public final Callback callback;
    public final int value;
    public PayCallbackTask(Callback callback, int value, int kind) {
        this.callback = callback;
        this.value = value;
        this.kind = kind;
    }
    @Override public final void run() {
        switch (kind) {
            case 0: PayActivity$2.lambda$onResponse$1((PayActivity$2) callback, value); return;
            // Any kind other than 0 casts the callback to PayActivity$5, so such tasks must carry
            // that type.
            default: PayActivity$5.lambda$onResponse$1((PayActivity$5) callback, value);
        }
    }
}
