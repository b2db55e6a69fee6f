package com.calsafen.app.ui.store;

import okhttp3.Response;

import java.io.IOException;

/**
 * Passes the integer code along with the result to the follow handlers. Kind 0 expects an
 * Response, and any other value expects an IOException.
 */
public final class NormalStoreResultTask implements Runnable {
    public final int kind;
    public final StoreCollectToggleCallback target;
    public final int code;
    public final Object result;

    public NormalStoreResultTask(StoreCollectToggleCallback target, int code, Object result, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.onFollowResponseError(this.code, (Response) this.result);
                return;
            default:
                this.target.onFollowFailed(this.code, (IOException) this.result);
                return;
        }
    }
}
