/*
 * Receives the asynchronous member-info response on an OkHttp background thread, classifies it,
 * and posts each outcome to the activity's UI thread through runOnUiThread. Non-2xx responses read
 * the error body, a JSON envelope with state 200 and non-null data is mapped to MemberInfo with
 * Gson, and state 200 without data, other states with an optional msg, and parse failures each
 * take their own path. Every private handler first hides the activity's loading view through
 * AccountSecurityActivity.hideLoading and then shows a toast or applies the data, so loading ends
 * on each outcome. Public static entries forward to those handlers so code outside this class can
 * call them.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.MemberInfo;

import java.io.IOException;

import util.AppLog;

class AccountSecurityActivity$1 implements Callback {
    /**
     * The activity that enqueued the request; all toasts and view updates go through it.
     */
    final AccountSecurityActivity this$0;

    public AccountSecurityActivity$1(AccountSecurityActivity activity) {
        this.this$0 = activity;
    }

    public static void handleNetworkFailure(AccountSecurityActivity$1 callback, IOException e) {
        callback.showNetworkError(e);
    }

    public static void handleParseError(AccountSecurityActivity$1 callback, Exception e) {
        callback.showParseError(e);
    }

    public static void handleErrorMessage(AccountSecurityActivity$1 callback, String message) {
        callback.showErrorText(message);
    }

    public static void handleMemberInfo(AccountSecurityActivity$1 callback, MemberInfo memberInfo) {
        callback.applyMemberInfo(memberInfo);
    }

    public static void handleMissingMemberInfo(AccountSecurityActivity$1 callback) {
        callback.showEmptyMemberInfo();
    }

    public static void handleServerError(AccountSecurityActivity$1 callback, Response response, String errorBodyFinal) {
        callback.showServerError(response, errorBodyFinal);
    }

    private void showNetworkError(IOException e) {
        AccountSecurityActivity.hideLoading(this.this$0);
        // The exception message is appended to a fixed prefix; if it is null, string concatenation
        // prints the text null.
        Toast.makeText(this.this$0, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showServerError(Response response, String errorBodyFinal) {
        AccountSecurityActivity.hideLoading(this.this$0);
        // An empty body adds nothing; otherwise it is joined with " - ", so code 500 with body
        // oops ends the toast with 500 - oops.
        String suffix = errorBodyFinal.isEmpty() ? "" : " - " + errorBodyFinal;
        Toast.makeText(this.this$0, "\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef\uff1a" + response.code() + suffix, Toast.LENGTH_SHORT).show();
    }

    private void applyMemberInfo(MemberInfo memberInfo) {
        AccountSecurityActivity.hideLoading(this.this$0);
        // Loading is hidden before the text views are filled.
        AccountSecurityActivity.applyMemberInfo(this.this$0, memberInfo);
    }

    private void showEmptyMemberInfo() {
        AccountSecurityActivity.hideLoading(this.this$0);
        Toast.makeText(this.this$0, "\u672a\u83b7\u53d6\u5230\u4f1a\u5458\u4fe1\u606f", Toast.LENGTH_SHORT).show();
    }

    private void showErrorText(String message) {
        AccountSecurityActivity.hideLoading(this.this$0);
        Toast.makeText(this.this$0, message, Toast.LENGTH_SHORT).show();
    }

    private void showParseError(Exception e) {
        AccountSecurityActivity.hideLoading(this.this$0);
        Toast.makeText(this.this$0, "\u6570\u636e\u89e3\u6790\u9519\u8bef: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Connection errors, timeouts and cancellation all arrive here as IOException; it is
        // logged with its stack trace before the UI is told.
        Log.e("AccountSecurityActivity", "\u52a0\u8f7d\u4f1a\u5458\u4fe1\u606f - \u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + e.getMessage(), e);
        // The runnable carries the exception with mode 3; the same class is built with modes 0, 1
        // and 2 below, each with a different payload type.
        MineResultRunnable runnable = new MineResultRunnable(this, e, 3);
        // OkHttp callbacks run off the main thread, so toasts and view changes must be posted to
        // the UI thread.
        this.this$0.runOnUiThread(runnable);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        e_2.o("AccountSecurityActivity", "\u52a0\u8f7d\u4f1a\u5458\u4fe1\u606f - \u6536\u5230\u7f51\u7edc\u54cd\u5e94\uff0c\u72b6\u6001\u7801: " + response.code());
        // isSuccessful is true only for codes 200 to 299; any other code takes this error path and
        // returns.
        if (!response.isSuccessful()) {
            AppLog.logWithCode(new StringBuilder("\u52a0\u8f7d\u4f1a\u5458\u4fe1\u606f - \u54cd\u5e94\u4e0d\u6210\u529f\uff0c\u72b6\u6001\u7801: "), response.code(), "AccountSecurityActivity");
            ResponseBody body = response.body();
            // Starts empty so the toast shows only the code when there is no body or reading it
            // fails.
            String errorBodyFinal = "";
            if (body != null) {
                try {
                    // string() consumes the body, so it can be read once; a failed read is logged
                    // and the empty default is kept.
                    String errorBodyString = body.string();
                    Log.e("AccountSecurityActivity", "\u52a0\u8f7d\u4f1a\u5458\u4fe1\u606f - \u9519\u8bef\u54cd\u5e94\u4f53: " + errorBodyString);
                    errorBodyFinal = errorBodyString;
                } catch (Exception e) {
                    Log.e("AccountSecurityActivity", "\u8bfb\u53d6\u9519\u8bef\u54cd\u5e94\u4f53\u5931\u8d25", e);
                }
            }
            // Mode 0 carries the response and the body text to the UI thread.
            MineTaskRunnable runnable = new MineTaskRunnable(this, response, errorBodyFinal, 0);
            this.this$0.runOnUiThread(runnable);
            return;
        }
        try {
            String responseData = response.body().string();
            e_2.o("AccountSecurityActivity", "\u52a0\u8f7d\u4f1a\u5458\u4fe1\u606f - \u54cd\u5e94\u6570\u636e: " + responseData);
            Gson gson = new Gson();
            // Throws if the text is not a JSON object, which lands in the catch below as a parse
            // error.
            JsonObject jsonObject = JsonParser.parseString(responseData).getAsJsonObject();
            // getAsInt throws for a non-numeric state, also ending in the catch;
            // {"state":200,"data":{...}} goes on to mapping, while {"state":401,"msg":"x"} falls
            // through to the message path with x.
            if (jsonObject.has("state") && jsonObject.get("state").getAsInt() == 200) {
                // A JSON null data counts as missing and goes to MineFinishRunnable instead of
                // building a MemberInfo.
                if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
                    // Throws if data is an array or a primitive, which is handled as a parse
                    // error.
                    JsonObject dataObject = jsonObject.getAsJsonObject("data");
                    MemberInfo memberInfo = gson.fromJson(dataObject, MemberInfo.class);
                    MineResultRunnable runnable = new MineResultRunnable(this, memberInfo, 0);
                    this.this$0.runOnUiThread(runnable);
                    return;
                }
                MineFinishRunnable runnable = new MineFinishRunnable(0, this);
                this.this$0.runOnUiThread(runnable);
                return;
            }
            // Default message used when the envelope has no msg field.
            String msg = "\u52a0\u8f7d\u5931\u8d25";
            if (jsonObject.has("msg")) {
                msg = jsonObject.get("msg").getAsString();
            }
            MineResultRunnable runnable = new MineResultRunnable(this, msg, 1);
            this.this$0.runOnUiThread(runnable);
            return;
        }
        catch (Exception e) {
            // Any exception from reading, parsing or mapping the body ends here and is reported
            // with mode 2.
            Log.e("AccountSecurityActivity", "\u89e3\u6790\u4f1a\u5458\u4fe1\u606f\u6570\u636e\u5931\u8d25", e);
            MineResultRunnable runnable = new MineResultRunnable(this, e, 2);
            this.this$0.runOnUiThread(runnable);
            return;
        }
    }
}
