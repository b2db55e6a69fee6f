/*
 * Handles the reply to verifyOldMobile, which decides whether the screen moves from step one to
 * step two. A first UI task is posted for every reply that arrives, and the code then branches on
 * the HTTP status and on the JSON state. State 200 moves the activity to step two. States 255 and
 * any unlisted state show the server msg or a default text, and 266 shows a session-expired toast
 * and finishes the activity. Results go back to the main thread through ChangeMobileTask3Runnable
 * or ChangeMobileTask3StringRunnable with an index, or through lambdas.
 */
package com.calsafen.app.ui.mine;

import android.util.Log;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

// 回调旧手机号验证结果
class ChangeMobileActivity$3 implements Callback {

    final ChangeMobileActivity activity;

    public ChangeMobileActivity$3(ChangeMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ChangeMobileActivity", "验证旧手机号失败: " + e.getMessage(), e);
        // On failure no other task is posted, so showNetworkErrorToast hides the loading view
        // itself before showing the exception message.
        activity.runOnUiThread(() -> showNetworkErrorToast(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Posted before the status check, so it runs for every reply that arrives, including
        // non-2xx replies and replies that fail to parse.
        activity.runOnUiThread(new ChangeMobileTask3Runnable(this, 0));

        com.bumptech.glide.e_2.o("ChangeMobileActivity", "验证旧手机号 - 响应状态码: " + response.code());

        if (!response.isSuccessful()) {
            // Only response.code() is read later on the main thread; the body is not read on this
            // path.
            activity.runOnUiThread(() -> showServerErrorResponseImpl(response));
            return;
        }

        try {
            String responseBody = response.body().string();
            com.bumptech.glide.e_2.o("ChangeMobileActivity", "验证旧手机号 - 响应内容: " + responseBody);
            JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();

            // A missing state becomes -1, which matches none of 200, 255 or 266 and ends in the
            // generic failure branch.
            int state = json.has("state") ? json.get("state").getAsInt() : -1;
            String msg = json.has("msg") ? json.get("msg").getAsString() : "";

            if (state == 200) {
                com.bumptech.glide.e_2.o("ChangeMobileActivity", "验证旧手机号成功，切换到第二步");
                activity.runOnUiThread(new ChangeMobileTask3Runnable(this, 1));
            } else if (state == 255) {
                // 验证码错误
                Log.w("ChangeMobileActivity", "验证码错误: " + msg);
                // msg is carried into the runnable together with index 0; index 1 is used for the
                // unlisted-state case below.
                activity.runOnUiThread(new ChangeMobileTask3StringRunnable(this, msg, 0));
            } else if (state == 266) {
                // 需要重新登录
                Log.w("ChangeMobileActivity", "需要重新登录: " + msg);
                activity.runOnUiThread(new ChangeMobileTask3Runnable(this, 2));
            } else {
                Log.e("ChangeMobileActivity", "验证旧手机号失败 - state: " + state + ", message: " + msg);
                activity.runOnUiThread(new ChangeMobileTask3StringRunnable(this, msg, 1));
            }
        } catch (Exception e) {
            Log.e("ChangeMobileActivity", "解析验证响应失败", e);
            activity.runOnUiThread(new ChangeMobileTask3Runnable(this, 3));
        }
    }

    void hideLoadingIndicator() {
        ChangeMobileActivity.hideLoadingIndicator(activity);
    }

    // 切换到第二步
    void handleVerifySuccess() {
        // Order matters here. currentStep must be 2 before refreshStepUI runs, or step one would
        // be drawn again. Stopping the countdown resets both code buttons, so step two's button
        // starts enabled. Clearing the new-code field removes any earlier input.
        Toast.makeText(activity, "验证成功", Toast.LENGTH_SHORT).show();
        // 切换到第二步
        ChangeMobileActivity.advanceToStepTwo(activity);
        ChangeMobileActivity.refreshStepUI(activity);
        // 停止第一步的倒计时
        ChangeMobileActivity.stopSmsCountDown(activity);
        // 清空第二步的验证码输入框
        ChangeMobileActivity.getEtNewSmsCode(activity).setText("");
    }

    // 验证码错误
    void showVerifyErrorImpl(String msg) {
        // An empty msg, such as when the reply has no msg key, is replaced by the default
        // wrong-code text.
        Toast.makeText(activity, msg.isEmpty() ? "验证码输入错误，请重试" : msg, Toast.LENGTH_SHORT).show();
    }

    void showSessionExpiredToast() {
        Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    void showVerifyFailureImpl(String msg) {
        Toast.makeText(activity, msg.isEmpty() ? "验证失败" : msg, Toast.LENGTH_SHORT).show();
    }

    void showVerifyParseErrorToast() {
        Toast.makeText(activity, "解析响应失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs only from onFailure, where it is the only task posted, so it has to hide the loading
     * view as well.
     */
    void showNetworkErrorToast(IOException e) {
        ChangeMobileActivity.hideLoadingIndicator(activity);
        Toast.makeText(activity, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showServerErrorResponseImpl(Response response) {
        // The toast shows only the HTTP status, for example "服务器响应错误: 500".
        Toast.makeText(activity, "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show();
    }
}
