/*
 * Handles the reply to editMobile, the final submit of step two. State 200 stops the countdown and
 * closes the screen. State 255 reports a wrong code, 266 reports an expired session and finishes
 * the activity, and any other state shows the server msg or a default text. State 267 means the
 * number is bound to another account. It opens a confirm dialog, and confirming leads to
 * ChangeMobileActivity.unbindAndUpdateMobile, which resends the form with isUnbound=1 and handles
 * the reply with a new instance of this class. Network, HTTP and parse failures each toast a
 * message on the main thread.
 */
package com.calsafen.app.ui.mine;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

// 回调修改手机号结果
class ChangeMobileActivity$4 implements Callback {

    final ChangeMobileActivity activity;

    public ChangeMobileActivity$4(ChangeMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ChangeMobileActivity", "修改手机号失败: " + e.getMessage(), e);
        // This is the only task posted on failure, so showChangeNetworkErrorToast also hides the
        // loading view.
        activity.runOnUiThread(() -> showChangeNetworkErrorToast(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Posted before the status check, so it runs for every reply that arrives, whatever the
        // outcome below.
        activity.runOnUiThread(new ChangeMobileTask4Runnable(this, 0));

        com.bumptech.glide.e_2.o("ChangeMobileActivity", "修改手机号 - 响应状态码: " + response.code());

        if (!response.isSuccessful()) {
            activity.runOnUiThread(() -> showChangeServerErrorToast(response));
            return;
        }

        try {
            String responseBody = response.body().string();
            com.bumptech.glide.e_2.o("ChangeMobileActivity", "修改手机号 - 响应内容: " + responseBody);
            JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();

            // A missing state becomes -1, and a missing msg becomes an empty string; each display
            // method then uses its own default text.
            int state = json.has("state") ? json.get("state").getAsInt() : -1;
            String msg = json.has("msg") ? json.get("msg").getAsString() : "";

            if (state == 200) {
                com.bumptech.glide.e_2.o("ChangeMobileActivity", "修改手机号成功");
                activity.runOnUiThread(new ChangeMobileTask4Runnable(this, 1));
            } else if (state == 255) {
                // 新手机号验证码错误
                Log.w("ChangeMobileActivity", "新手机号验证码错误: " + msg);
                activity.runOnUiThread(new ChangeMobileTask4StringRunnable(this, msg, 0));
            } else if (state == 266) {
                // 需要重新登录
                Log.w("ChangeMobileActivity", "修改手机号时需要重新登录: " + msg);
                activity.runOnUiThread(new ChangeMobileTask4Runnable(this, 2));
            } else if (state == 267) {
                // 手机号已被绑定，需要确认是否解绑
                Log.w("ChangeMobileActivity", "手机号已被绑定: " + msg);
                // msg is passed with index 1 so the dialog can show the server's own wording about
                // the existing binding.
                activity.runOnUiThread(new ChangeMobileTask4StringRunnable(this, msg, 1));
            } else {
                Log.e("ChangeMobileActivity", "修改手机号失败 - state: " + state + ", message: " + msg);
                activity.runOnUiThread(new ChangeMobileTask4StringRunnable(this, msg, 2));
            }
        } catch (Exception e) {
            Log.e("ChangeMobileActivity", "解析修改响应失败", e);
            activity.runOnUiThread(new ChangeMobileTask4Runnable(this, 3));
        }
    }

    void hideChangeLoadingImpl() {
        ChangeMobileActivity.hideLoadingIndicator(activity);
    }

    /**
     * Stopping the countdown before finish cancels the timer, so its ticks no longer change the
     * button after the screen closes.
     */
    void handleChangeSuccess() {
        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
        // 停止倒计时
        ChangeMobileActivity.stopSmsCountDown(activity);
        // 返回上一页
        activity.finish();
    }

    void showChangeCodeErrorImpl(String msg) {
        Toast.makeText(activity, msg.isEmpty() ? "验证码输入错误，请重试" : msg, Toast.LENGTH_SHORT).show();
    }

    void showSessionExpiredOnChange() {
        Toast.makeText(activity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    // 调用解绑API
    void handleConfirmUnbind(DialogInterface dialog, int which) {
        // dialog and which are ignored. updateMobile(true) reads the phone and code fields again
        // and checks them again, so any edits made while the dialog was open are what gets sent.
        ChangeMobileActivity.unbindAndUpdateMobile(activity);
    }

    void showMobileBoundDialogImpl(String msg) {
        // For example, an empty msg gives "该手机号已被其他账号绑定" followed by a blank line and the rebind
        // question.
        String hintMessage = msg.isEmpty() ? "该手机号已被其他账号绑定" : msg;
        hintMessage += "\n\n是否解绑该手机号并绑定到当前账号？";

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(hintMessage);
        // Only the confirm button gets a listener. Cancel passes null, so it just dismisses the
        // dialog and sends nothing.
        builder.setPositiveButton("确定", new MineDialogClickListener(0, this));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    void showChangeFailureImpl(String msg) {
        Toast.makeText(activity, msg.isEmpty() ? "修改失败" : msg, Toast.LENGTH_SHORT).show();
    }

    void showChangeParseErrorToast() {
        Toast.makeText(activity, "解析响应失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the loading view itself, because onFailure posts no other task.
     */
    void showChangeNetworkErrorToast(IOException e1) {
        ChangeMobileActivity.hideLoadingIndicator(activity);
        Toast.makeText(activity, "网络请求失败: " + e1.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showChangeServerErrorToast(Response response) {
        Toast.makeText(activity, "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show();
    }
}
