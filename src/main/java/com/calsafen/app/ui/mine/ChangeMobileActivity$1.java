/*
 * Handles the reply to the getInfo request that ChangeMobileActivity.loadEncryptedMobile sends.
 * OkHttp runs these callbacks off the main thread, so every UI effect is posted through
 * runOnUiThread. When the reply parses with state 200 and a non-null data object, its memberMobile
 * value goes to handleDecryptedMobile. That method decrypts the number, stores it on the activity
 * as the old mobile and shows it masked in the step-one tip. A network failure, a non-2xx status,
 * any other state or a parse exception each posts a ChangeMobileTaskRunnable with its own index
 * instead.
 */
package com.calsafen.app.ui.mine;

import android.util.Log;
import android.widget.Toast;

import app.common.CipherUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

// 获取加密手机号的回调
class ChangeMobileActivity$1 implements Callback {

    /**
     * Target activity; its private views and fields are reached only through its public static
     * accessors.
     */
    final ChangeMobileActivity activity;

    public ChangeMobileActivity$1(ChangeMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ChangeMobileActivity", "获取加密手机号失败: " + e.getMessage(), e);
        activity.runOnUiThread(new ChangeMobileTaskRunnable(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Posted before the status check, so this first UI task runs for every reply that arrives,
        // whatever its status or body.
        activity.runOnUiThread(new ChangeMobileTaskRunnable(this, 1));

        if (!response.isSuccessful()) {
            activity.runOnUiThread(new ChangeMobileTaskRunnable(this, 2));
            return;
        }

        try {
            // The body can be read only once, so the string is kept and used for both logging and
            // parsing.
            String responseBody = response.body().string();
            com.bumptech.glide.e_2.o("ChangeMobileActivity", "获取加密手机号 - 响应内容: " + responseBody);
            JsonObject json = JsonParser.parseString(responseBody).getAsJsonObject();

            // A missing state becomes -1, which is not 200 and so takes the failure branch.
            int state = json.has("state") ? json.get("state").getAsInt() : -1;
            if (state == 200) {
                JsonElement dataElement = json.get("data");
                // A state of 200 with absent or JSON-null data posts nothing, so the tip text and
                // oldMobile stay as they were.
                if (dataElement != null && !dataElement.isJsonNull()) {
                    JsonObject data = json.getAsJsonObject("data");
                    // A missing memberMobile becomes an empty string, which is still passed on for
                    // decryption.
                    String encryptedMobile = data.has("memberMobile") ? data.get("memberMobile").getAsString() : "";

                    // Posted to the main thread because handleDecryptedMobile writes to a
                    // TextView.
                    activity.runOnUiThread(() -> handleDecryptedMobile(encryptedMobile));
                }
            } else {
                Log.e("ChangeMobileActivity", "获取加密手机号失败 - state: " + json.get("state").getAsInt());
                activity.runOnUiThread(new ChangeMobileTaskRunnable(this, 3));
            }
        } catch (Exception e) {
            Log.e("ChangeMobileActivity", "解析加密手机号响应失败", e);
            activity.runOnUiThread(new ChangeMobileTaskRunnable(this, 4));
        }
    }

    void showUserInfoError() {
        Toast.makeText(activity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
    }

    // 隐藏加载视图
    void hideLoadingView() {
        ChangeMobileActivity.hideLoadingIndicator(activity);
    }

    void showServerError() {
        Toast.makeText(activity, "服务器响应错误", Toast.LENGTH_SHORT).show();
    }

    void handleDecryptedMobile(String encryptedMobile) {
        // oldMobile must hold the plain number, because getOldSmsCode and verifyOldMobile send it
        // unchanged. For example, a decrypted 13812345678 is stored as is and shown as 138****5678
        // in the tip.
        String decryptedMobile = CipherUtils.decryptDefault(encryptedMobile);
        ChangeMobileActivity.setOldMobile(activity, decryptedMobile);
        String confusedMobile = ChangeMobileActivity.getMaskedMobile(activity, decryptedMobile);
        ChangeMobileActivity.getTvOldMobileTip(activity).setText("使用已绑定手机号" + confusedMobile + "进行身份验证");

        com.bumptech.glide.e_2.o("ChangeMobileActivity", "解密手机号成功 - 加密手机号: " + encryptedMobile);
    }

    void showParseError() {
        Toast.makeText(activity, "解析响应失败", Toast.LENGTH_SHORT).show();
    }

    void onUserInfoFailureToast() {
        ChangeMobileActivity.hideLoadingIndicator(activity);
        Toast.makeText(activity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
    }
}
