/*
 * Handles the reply to a short share link request for DecorateStoreActivity. On a 2xx reply whose
 * JSON holds data.id, it builds shareUrl from the base URL captured at construction plus the id,
 * stores it on the activity, and posts a StoreActivityTask to the UI thread.
 * generateQrFromShareUrl reads the stored field rather than taking a parameter, so the field must
 * be set before it runs. Apart from a transport failure, no outcome reaches the user.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.AppLog;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Short-link callback. Success stores shareUrl and renders the QR code; any other outcome is only
 * logged, except a transport failure, which shows a toast.
 */
class DecorateShortLinkCallback implements Callback {
    final DecorateStoreActivity this$0;
    /**
     * Base of the share URL; the id from the response is appended after /ts/d?i=.
     */
    final String val$baseUrl;

    public DecorateShortLinkCallback(DecorateStoreActivity this$0, String string) {
        this.this$0 = this$0;
        val$baseUrl = string;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DecorateStoreActivity", "\u77ed\u94fe\u63a5\u751f\u6210\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25", e);
        // The exception is passed along so that the toast can show its message.
        this$0.runOnUiThread(new CallbackRouter(this, e, 16));
    }

    void showShortLinkFailure(IOException e) {
        Toast.makeText(this$0, "\u751f\u6210\u5206\u4eab\u94fe\u63a5\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        e_2.o("DecorateStoreActivity", "\u77ed\u94fe\u63a5\u751f\u6210\u63a5\u53e3\u54cd\u5e94code: " + response.code());
        if (response.isSuccessful() && response.body() != null) {
            // The body is read before the try, so an IOException while reading escapes onResponse
            // instead of being logged.
            String responseBody = response.body().string();
            AppLog.logValue("\u77ed\u94fe\u63a5\u751f\u6210\u63a5\u53e3\u54cd\u5e94\u5185\u5bb9: ", responseBody, "DecorateStoreActivity");
            try {
                JsonObject jsonObject = JsonParser.parseString(responseBody).getAsJsonObject();
                // Success needs data to be an object holding id. A non-object data throws and
                // lands in the catch.
                boolean isSuccess = jsonObject.has("data") && jsonObject.getAsJsonObject("data").has("id");
                if (isSuccess) {
                    // getAsString accepts a string or a number id; an object, array or JSON null
                    // id throws into the catch.
                    String id = jsonObject.getAsJsonObject("data").get("id").getAsString();
                    // shareUrl is written on the worker thread before the QR render is posted, so
                    // the render sees the new value.
                    this$0.shareUrl = val$baseUrl + "/ts/d?i=" + id;
                    e_2.o("DecorateStoreActivity", "\u77ed\u94fe\u63a5\u751f\u6210\u6210\u529f: " + this$0.shareUrl);
                    this$0.runOnUiThread(new StoreActivityTask(this, 4));
                } else {
                    Log.e("DecorateStoreActivity", "\u77ed\u94fe\u63a5\u751f\u6210\u63a5\u53e3\u54cd\u5e94\u65e0\u6709\u6548id\u5b57\u6bb5: " + responseBody);
                }
            }
            catch (Exception e) {
                Log.e("DecorateStoreActivity", "\u77ed\u94fe\u63a5\u751f\u6210\u63a5\u53e3\u54cd\u5e94\u89e3\u6790\u5931\u8d25", e);
            }
        }
        else {
            AppLog.logBuilderInt(new StringBuilder("\u77ed\u94fe\u63a5\u751f\u6210\u63a5\u53e3\u54cd\u5e94\u5931\u8d25, code: "), response.code(), "DecorateStoreActivity");
        }
    }

    void generateQrFromShareUrl() {
        this$0.generateQRCode(this$0.shareUrl);
    }
}
