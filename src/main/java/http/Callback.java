/*
 * Base OkHttp callback that reads the body fully on the network thread and wraps it in this
 * package's Response. It calls the Response overload of onResponse on that thread, then posts
 * onSuccess for 2xx statuses, or onFailure otherwise, to the main looper. Transport errors and
 * body read errors become a Response with code -1 that carries the IOException. Subclasses
 * override only the no-op hooks they need.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * OkHttp 回调：读完响应体后交给 onResponse（网络线程），再把结果交给 onSuccess / onFailure（主线程）。
 */
public abstract class Callback implements okhttp3.Callback {
    /**
     * Shared main-looper handler, so posted results always run on the main thread, whichever
     * thread OkHttp used.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(Call call, IOException e) {
        Response result = new Response(-1, null, null, e);
        MAIN.post(() -> onFailure(result));
    }

    @Override
    public void onResponse(Call call, okhttp3.Response response) throws IOException {
        byte[] bytes;
        MediaType type;
        try (ResponseBody body = response.body()) {
            // A missing body becomes zero bytes. These fail JSON parsing, so code falls back to
            // the HTTP status.
            bytes = body != null ? body.bytes() : new byte[0];
            type = body != null ? body.contentType() : null;
        } catch (IOException e) {
            // A read failure is routed through the IOException overload, so the caller sees code
            // -1 instead of the HTTP status.
            onFailure(call, e);
            return;
        }
        boolean ok = response.isSuccessful();
        // The bytes go into a fresh body because the try block has closed the original. A status
        // of 404 gives the error "HTTP 404".
        Response result = new Response(response.code(), bytes, ResponseBody.create(bytes, type),
                ok ? null : new IOException("HTTP " + response.code()));
        // Runs on the network thread, before either main-thread hook.
        onResponse(call, result);
        MAIN.post(() -> {
            if (ok) {
                onSuccess(result);
            } else {
                onFailure(result);
            }
        });
    }

    public void onResponse(Call call, Response response) {
    }

    public void onSuccess(Response response) {
    }

    public void onFailure(Response response) {
    }
}
