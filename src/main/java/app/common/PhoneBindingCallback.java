/*
 * Handles the outcome of a phone-binding step, with mode deciding how the string argument is read.
 * Mode 0 treats it as failure detail and forwards it to the pay callback on the flow's manager
 * when one is set. Every other mode looks for a stored mobile number, first in login_info and then
 * in the userInfo JSON in user_info, decrypts it and masks the middle digits. A masked value goes
 * to payFlow.showMaskedMobile; otherwise the argument is passed to handleMissingMobile.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.ui.order.PayActivity;

import pay.PayFlow;

/**
 * 手机号绑定结果的回调
 */
public final class PhoneBindingCallback {
    public final int mode;
    public final PayFlow payFlow;
    public final PayActivity activity;

    public PhoneBindingCallback(PayFlow payFlow, PayActivity activity, int mode) {
        this.mode = mode;
        this.payFlow = payFlow;
        this.activity = activity;
    }

    public final void onMobileResult(String mobile) {
        switch (mode) {
            case 0:
                // 绑定失败
                Log.e("PayManager", "手机号绑定失败: " + mobile);
                // When the manager has no pay callback, the error log is the only record of this
                // failure.
                PayListener listener = payFlow.payContext.manager.payCallback;
                if (listener != null) {
                    listener.onPayFailed("手机号绑定失败: " + mobile);
                }
                break;
            default:
                Context context = activity;
                String maskedMobile = "";
                // 从本地存储读取手机号并脱敏
                lookup: {
                    // The labeled block lets the first source that succeeds skip the user_info
                    // fallback; an exception in either lookup leaves maskedMobile empty.
                    try {
                        String storedMobile = context.getSharedPreferences("login_info", 0).getString("member_mobile", "");
                        if (!TextUtils.isEmpty(storedMobile)) {
                            com.bumptech.glide.e_2.o("PhoneBindingUtils", "getMobileFromLocal: 从login_info获取到手机号");
                            String decoded = CipherUtils.decryptDefault(storedMobile);
                            if (!TextUtils.isEmpty(decoded) && decoded.length() >= 11) {
                                // This keeps the first three characters and everything from index
                                // 7 on, so 13812345678 becomes 138****5678; a decrypted value
                                // shorter than 11 characters is not masked and falls through.
                                maskedMobile = decoded.substring(0, 3) + "****" + decoded.substring(7);
                                break lookup;
                            }
                        }
                        String userInfo = context.getSharedPreferences("user_info", 0).getString("userInfo", "");
                        if (!TextUtils.isEmpty(userInfo)) {
                            JsonObject userJson = JsonParser.parseString(userInfo).getAsJsonObject();
                            if (userJson.has("memberMobile")) {
                                String decoded = CipherUtils.decryptDefault(userJson.get("memberMobile").getAsString());
                                if (!TextUtils.isEmpty(decoded) && decoded.length() >= 11) {
                                    maskedMobile = decoded.substring(0, 3) + "****" + decoded.substring(7);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("PhoneBindingUtils", "getMobileFromLocal: 获取手机号失败", e);
                    }
                }
                if (!TextUtils.isEmpty(maskedMobile)) {
                    payFlow.showMaskedMobile(maskedMobile);
                } else {
                    // 本地没有可用的手机号
                    payFlow.handleMissingMobile(mobile);
                }
                break;
        }
    }
}
