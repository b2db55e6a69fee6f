/*
 * Handles the server's reply to an OkHttp create-payment request and relays every result through
 * the manager's mainHandler. A reply with state 200 and a data object becomes a PayLauncher that
 * carries payData and actionType. Network failures, server errors and unparseable replies are
 * posted as PayResultMessage objects, each with its own code. A failed phone-binding check still
 * continues into PayManager.continuePayProcess with the manager's saved orderId.
 */
package app.common;

import okhttp3.Response;

import android.text.TextUtils;
import android.util.Log;

import com.calsafen.app.ui.order.PayActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import app.ui.util.PayResultMessage;
import util.AppLog;

/**
 * 服务器下单回调
 */
 public final class ServerPayCallback implements Callback {
    public final PayManager manager;
    public final String payType;
    public final PayActivity activity;

    /**
     * Both constructors set the same three fields and differ only in parameter order.
     */
    public ServerPayCallback(PayManager manager, PayActivity activity, String payType) {
        this.manager = manager;
        this.activity = activity;
        this.payType = payType;
    }

    public ServerPayCallback(PayManager manager, String payType, PayActivity activity) {
        this.manager = manager;
        this.payType = payType;
        this.activity = activity;
    }

    public void onBindStatusFailed(String error) {
        Log.w("PayManager", "手机号绑定状态检查失败: " + error + "，继续支付流程");
        // A failed bind-status check does not stop payment; the flow continues with the saved
        // order and this pay method.
        PayManager.continuePayProcess(manager, activity, manager.orderId, payType);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("PayManager", "startPayFromServer: 网络请求失败", e);
        // The exception is posted with code 11 instead of being handled on the OkHttp callback
        // thread.
        manager.mainHandler.post(new PayResultMessage(this, 11, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        PayManager payManager = this.manager;
        // The whole body is read at once. An IOException here propagates out of onResponse
        // uncaught.
        String responseStr = response.body().string();

        AppLog.v("startPayFromServer: 服务器响应=", responseStr, "PayManager");

        try {
            JSONObject responseJson = new JSONObject(responseStr);
            // A missing state reads as -1 and a missing data object as null, and both take the
            // error path. An absent payData becomes an empty string, which PayLauncher rejects.
            int state = responseJson.optInt("state", -1);
            String msg = responseJson.optString("msg", "");
            JSONObject data = responseJson.optJSONObject("data");

            if (state == 200 && data != null) {
                String str2 = data.optString("payData");
                String str3 = data.optString("actionType", "");
                com.bumptech.glide.e_2.o("PayManager", "startPayFromServer: 支付参数获取成功, actionType=" + str3);
                com.bumptech.glide.e_2.o("PayManager", "startPayFromServer: payData=" + str2);
                payManager.mainHandler.post(new PayLauncher(this, str2, this.payType, str3, this.activity));
                return;
            }
            String str4 = TextUtils.isEmpty(msg) ? "服务器返回错误" : msg;
            Log.e("PayManager", "startPayFromServer: " + str4 + ", state=" + state);
            Log.e("PayManager", "startPayFromServer: 完整响应=" + responseStr);
            // A message containing both phrases is replaced with a configuration-error text that
            // still embeds the original message.
            if (msg.contains("通联支付") && msg.contains("缺少必要参数")) {
                str4 = "支付配置异常，请联系客服。错误信息：" + msg;
            }
            payManager.mainHandler.post(new PayResultMessage(this, 12, str4));
        } catch (JSONException e) {
            Log.e("PayManager", "startPayFromServer: 解析服务器响应失败", e);
            // Only JSON parsing errors are caught and posted, with code 13.
            payManager.mainHandler.post(new PayResultMessage(this, 13, e));
        }
    }
}
