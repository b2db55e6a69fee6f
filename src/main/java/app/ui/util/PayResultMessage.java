/*
 * Runnable that dispatches on a kind code to deliver one result to a target object, casting target
 * and payload to whatever each branch expects. The branches cover font delivery, the home-fragment
 * privacy notice, store-detail UI updates and errors, add-to-cart failure toasts, pay failures,
 * login and payment-webview messages, and a phone-number lookup. The phone lookup shows a blocking
 * dialog and builds an authenticated GET to the member-info endpoint. It then enqueues that GET on
 * the shared OkHttpClient, so run() returns before any answer arrives. Kinds that are not listed,
 * including 1 and 2, fall into the default branch, which schedules a BackgroundTask on the main
 * looper.
 */
package app.ui.util;

import pay.PayFlow;
import util.AppLog;
import store.DetailResponseCallback;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.BackgroundTask;
import app.common.CipherUtils;
import app.common.HttpClientHolder;
import app.common.PayListener;
import app.common.PhoneBindingCallback;
import app.common.ServerPayCallback;
import app.common.TaskHolder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.calsafen.app.MainActivity;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.StoreDetailResponse;
import com.calsafen.app.ui.home.AppHomeFragment;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.order.PayActivity;
import com.calsafen.app.ui.payment.PaymentWebViewActivity;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;

public final class PayResultMessage implements Runnable {
    /**
     * Selects the branch in run(); target and payload must have the types that branch casts to, or
     * run() throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public PayResultMessage(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int index;
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) payload);
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) target;
                // The fragment is only notified while the activity is neither destroyed nor
                // finishing.
                if (!mainActivity.destroyed && !mainActivity.isFinishing()) {
                    AppHomeFragment homeFragment = (AppHomeFragment) payload;
                    homeFragment.onPrivacyPolicyCompleted();
                    com.bumptech.glide.e_2.o("MainActivity", "notifyHomeFragmentPrivacyCompleted: 已通知首页Fragment");
                    return;
                }
                return;
            case 4:
                DetailResponseCallback detailResponseCallback = (DetailResponseCallback) target;
                // Calling getClass() on a null target throws NullPointerException here, before any
                // UI work is done.
                detailResponseCallback.getClass();
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("服务器响应错误：");
                errorMessage.append(((Response) payload).message());
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback.activity.showError(errorMessage.toString());
                com.bumptech.glide.e_2.o("StoreInfoActivity", "显示服务器错误UI");
                return;
            case 5:
                DetailResponseCallback detailResponseCallback2 = (DetailResponseCallback) target;
                detailResponseCallback2.getClass();
                StoreDetailResponse response = (StoreDetailResponse) payload;
                com.bumptech.glide.e_2.o("StoreInfoActivity", "更新UI显示");
                StoreDetailResponse.StoreDetail storeData = response.getData();
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback2.activity.updateUi(storeData);
                // The loading indicator is hidden only after the UI has been filled with the store
                // detail.
                detailResponseCallback2.activity.showLoading(false);
                return;
            case 6:
                DetailResponseCallback detailResponseCallback3 = (DetailResponseCallback) target;
                detailResponseCallback3.getClass();
                String errorMsg = (String) payload;
                // An empty server message is replaced by a default text so the error view never
                // shows blank.
                if (errorMsg.isEmpty()) {
                    errorMsg = "获取店铺信息失败";
                }
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback3.activity.showError(errorMsg);
                com.bumptech.glide.e_2.o("StoreInfoActivity", "显示服务器错误消息UI");
                return;
            case 7:
                DetailResponseCallback detailResponseCallback4 = (DetailResponseCallback) target;
                detailResponseCallback4.getClass();
                Exception e = (Exception) payload;
                StringBuilder errorMsg2 = new StringBuilder();
                errorMsg2.append("数据解析失败: ");
                errorMsg2.append(e.getMessage());
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback4.activity.showError(errorMsg2.toString());
                com.bumptech.glide.e_2.o("StoreInfoActivity", "显示解析错误UI");
                return;
            case 8:
                // Kinds 8 and 9 both toast an add-to-cart failure: 8 uses the IOException's
                // message, 9 the HTTP response's status message.
                Toast.makeText((Context) target, "添加购物车失败: " + ((IOException) payload).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            case 9:
                Toast.makeText((Context) target, "添加购物车失败: " + ((Response) payload).message(), Toast.LENGTH_SHORT).show();
                return;
            case 10:
                ServerPayCallback serverPayCallback = (ServerPayCallback) target;
                serverPayCallback.getClass();
                PayActivity activity2 = (PayActivity) payload;
                // The dialog is not cancelable, so it stays up during the lookup; it is handed to
                // PayFlow together with the callback and the activity.
                Dialog mobileLoadingDialog = new AlertDialog.Builder(activity2).setTitle("正在获取手机号").setMessage("请稍候...").setCancelable(false).create();
                mobileLoadingDialog.show();
                PayFlow payFlow = new PayFlow(serverPayCallback, activity2, mobileLoadingDialog, 5);
                OkHttpClient httpClient = HttpClientHolder.client;
                // Every failure path below reports through this callback's onMobileResult, and the
                // HTTP response reaches it through the TaskHolder it is enqueued with.
                PhoneBindingCallback callback = new PhoneBindingCallback(payFlow, activity2, 1);
                try {
                    AuthInfo authInfo = AuthUtils.getAuthInfo(activity2);
                    // Without stored auth info no request is sent; the callback receives an error
                    // text instead.
                    if (authInfo == null) {
                        callback.onMobileResult("未登录或登录信息无效");
                        return;
                    }
                    String baseUrl = Config.getInstance().getEnvProperty("base.url");
                    String apiUrl = baseUrl + "/v3/business/front/member/info";
                    // The access-check value is computed from the session's random value and the
                    // request path, which is repeated literally in apiUrl.
                    String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, "/v3/business/front/member/info");
                    Request.Builder builder = new Request.Builder();
                    builder.url(apiUrl);
                    builder.addHeader("accept", "*/*");
                    builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
                    builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
                    builder.addHeader("access-check", accessCheck);
                    builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
                    builder.get();
                    Request request = builder.build();
                    HttpClientHolder.client.newCall(request)
                            .enqueue(new TaskHolder(20, callback));
                    return;
                } catch (Exception e2) {
                    callback.onMobileResult(AppLog.logAndBuild("PhoneBindingUtils", "getMobileFromServer: 获取手机号失败", e2,
                            "获取手机号失败: ").append(e2.getMessage()).toString());
                    return;
                }
            case 11:
                // Kinds 11 to 13 report a pay failure to the manager's listener and drop it when
                // no listener is set; they differ only in how the message is built.
                PayListener listener = ((ServerPayCallback) target).manager.payCallback;
                if (listener != null) {
                    listener.onPayFailed("网络请求失败: " + ((IOException) payload).getMessage());
                }
                return;
            case 12:
                PayListener listener2 = ((ServerPayCallback) target).manager.payCallback;
                if (listener2 != null) {
                    listener2.onPayFailed((String) payload);
                }
                return;
            case 13:
                PayListener listener3 = ((ServerPayCallback) target).manager.payCallback;
                if (listener3 != null) {
                    listener3.onPayFailed("解析服务器响应失败: " + ((JSONException) payload).getMessage());
                }
                return;
            case 14:
                LoginActivity.showLoginError((LoginActivity) target, (Exception) payload);
                return;
            case 15:
                PaymentWebViewActivity.PaymentInterface.showToastOnUiThread((PaymentWebViewActivity.PaymentInterface) target, (String) payload);
                return;
            // Any kind not matched above ends up here, with target treated as a
            // ProfileInstallerInitializer and payload as a Context.
            default:
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
                initializer.getClass();
                Handler handler;
                // From API 28 the main-thread handler is an async Handler; older versions use a
                // plain Handler.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = Handler.createAsync(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
                // Math.max(1000, 1) is 1000, so the random part is 0 to 999 ms; adding 5000 posts
                // the task between 5000 and 5999 ms from now.
                int delay = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new BackgroundTask((Context) payload, 2), delay + 5000);
                return;
        }
    }
}
