/*
 * Handles the reply to sendVerifyCode for both steps. getSmsCode supplies the button and
 * changeType, so on success this class knows which button starts the countdown and which code
 * field to clear. State 200 starts the 60-second countdown and empties the matching field. State
 * 266 shows a session-expired toast and closes the screen, and any other state shows the server's
 * msg or a default text. A transport failure, a non-2xx status or a parse error posts a
 * ChangeMobileTask2Runnable with its own index, and every UI change runs on the main thread.
 */
package com.calsafen.app.ui.mine;

import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

// 回调验证码发送结果
class ChangeMobileActivity$2 implements Callback {

    final ChangeMobileActivity activity;
    /**
     * Either btnGetOldSmsCode or btnGetNewSmsCode, whichever was passed to getSmsCode; its text
     * shows the countdown.
     */
    final Button button;
    /**
     * "old" or "new" as given by getOldSmsCode and getNewSmsCode; any value other than "old"
     * clears the new-code field.
     */
    final String changeType;

    public ChangeMobileActivity$2(ChangeMobileActivity activity, Button button, String changeType) {
        this.activity = activity;
        this.button = button;
        this.changeType = changeType;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ChangeMobileActivity", "获取验证码失败: " + e.getMessage(), e);
        activity.runOnUiThread(new ChangeMobileTask2Runnable(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            activity.runOnUiThread(new ChangeMobileTask2Runnable(this, 1));
            return;
        }

        try {
            String responseBody = response.body().string();
            com.bumptech.glide.e_2.o("ChangeMobileActivity", "发送验证码 - 响应内容: " + responseBody);
            JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();

            int state = json.has("state") ? json.get("state").getAsInt() : -1;
            // A missing msg becomes an empty string, so showCodeMessageImpl falls back to its
            // default text.
            String msg = json.has("msg") ? json.get("msg").getAsString() : "";

            if (state == 200) {
                com.bumptech.glide.e_2.o("ChangeMobileActivity", "验证码发送成功");
                activity.runOnUiThread(() -> handleCodeSent(button, changeType));
            } else if (state == 266) {
                // 需要重新登录
                Log.w("ChangeMobileActivity", "发送验证码时需要重新登录: " + msg);
                activity.runOnUiThread(new ChangeMobileTask2Runnable(this, 2));
            } else {
                Log.e("ChangeMobileActivity", "发送验证码失败 - state: " + state + ", message: " + msg);
                activity.runOnUiThread(() -> showCodeMessageImpl(msg));
            }
        } catch (Exception e) {
            Log.e("ChangeMobileActivity", "解析验证码响应失败", e);
            activity.runOnUiThread(new ChangeMobileTask2Runnable(this, 3));
        }
    }

    void showCodeFailure() {
        Toast.makeText(activity, "获取验证码失败", Toast.LENGTH_SHORT).show();
    }

    void showServerError() {
        Toast.makeText(activity, "服务器响应错误", Toast.LENGTH_SHORT).show();
    }

    // 启动倒计时并清空对应的验证码输入框
    void handleCodeSent(Button button, String changeType) {
        Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
        // startSmsCountDown first stops any running timer and resets both buttons, so only one
        // countdown runs at a time, even across the two steps.
        ChangeMobileActivity.startSmsCountDown(activity, button);
        // changeType is always one of the two literals passed in by the activity, so equals is
        // never called on null here.
        if (changeType.equals("old")) {
            ChangeMobileActivity.getEtOldSmsCode(activity).setText("");
        } else {
            ChangeMobileActivity.getEtNewSmsCode(activity).setText("");
        }
    }

    void showSessionExpiredToast() {
        Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
        // Closing the activity ends the change flow; the user has to log in again before starting
        // it over.
        activity.finish();
    }

    void showCodeMessageImpl(String message) {
        // An empty server message is replaced with the generic failure text, so the toast is never
        // blank.
        Toast.makeText(activity, message.isEmpty() ? "获取验证码失败" : message, Toast.LENGTH_SHORT).show();
    }

    void showParseErrorToast() {
        Toast.makeText(activity, "解析响应失败", Toast.LENGTH_SHORT).show();
    }
}
