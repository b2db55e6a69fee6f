/*
 * OkHttp callback for an add-to-cart request that turns each outcome into a Runnable posted to the
 * main looper. A network failure and a non-2xx status each post a PayResultMessage. A body whose
 * state is 200 posts PaymentRunnable with the server msg and onSuccess. Any other body, including
 * one that fails to parse, posts BackgroundTask.
 */
package callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.common.BackgroundTask;
import app.common.PaymentRunnable;
import app.common.SuccessCallback;
import app.ui.util.PayResultMessage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 加入购物车请求的回调；OkHttp 在后台线程回调，提示都切回主线程。
 */
public final class CartResponseHandler implements Callback {
    public final int kind;
    public final Context context;
    public final SuccessCallback onSuccess;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CartResponseHandler(Context context, int kind, SuccessCallback onSuccess) {
        this.kind = kind;
        this.context = context;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("CartUtils", "添加购物车请求失败", e);
        mainHandler.post(new PayResultMessage(context, 8, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            mainHandler.post(new PayResultMessage(context, 9, response));
            return;
        }
        // string() reads and closes the body, so the body can be read only this once.
        String body = response.body().string();
        com.bumptech.glide.LogUtils.debug("CartUtils", "添加购物车响应: " + body);
        try {
            JSONObject json = new JSONObject(body);
            // optInt returns 0 when state is missing, so such a body counts as a failure.
            if (json.optInt("state") == 200) {
                mainHandler.post(new PaymentRunnable(context, json.optString("msg"), onSuccess, 0));
                return;
            }
        } catch (Exception e) {
            Log.e("CartUtils", "解析添加购物车响应失败", e);
        }
        // Reached both for a state other than 200 and after a parse exception.
        mainHandler.post(new BackgroundTask(context, 0));
    }
}
