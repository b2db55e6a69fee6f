/*
 * Turns the pay data returned by the server into an actual payment launch on the device, and runs
 * as a Runnable that ServerPayCallback posts to the manager's mainHandler. The payType picks the
 * channel. For "alipay", the payment goes to the Alipay app through PayManager's app-pay call or,
 * in H5 mode, through a scheme link, a wrapped deep link or the browser. For "wx", a WeChat PayReq
 * is built from JSON and sent through the manager's wxApi. Failures found here go to the manager's
 * payCallback, when one is set, and end the launch.
 */
package app.common;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calsafen.app.ui.order.PayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.net.URLEncoder;

import org.json.JSONObject;

import util.AppLog;

public final class PayLauncher implements Runnable {
    public final ServerPayCallback parent;
    public final String payData;
    public final String payType;
    /**
     * Server's actionType. For Alipay only "APP" and "H5" are told apart, and every other value,
     * including the empty default, falls back to app pay.
     */
    public final String payMode;
    public final PayActivity activity;

    public PayLauncher(ServerPayCallback callback,
                String payData,
                String payType,
                String payMode,
                PayActivity activity) {
        this.parent = callback;
        this.payData = payData;
        this.payType = payType;
        this.payMode = payMode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String pd = this.payData;
        boolean isEmpty = TextUtils.isEmpty(pd);
        PayManager manager = this.parent.manager;
        // Null or empty pay data ends the attempt before any channel is chosen, so no channel is
        // ever started with empty data.
        if (isEmpty) {
            PayListener l = manager.payCallback;
            if (l != null) l.onPayFailed("服务器返回的支付数据为空");
            return;
        }
        if ("alipay".equals(this.payType)) {
            String mode = this.payMode;
            boolean isAppBack = "APP".equals(mode);
            PayActivity act = this.activity;
            if (isAppBack) {
                String finalUrl = PayManager.normalizeAlipayUrl(pd);
                AppLog.v("startPayFromServer: normalized alipay url=", finalUrl, "PayManager");
                manager.startAlipay(act, finalUrl);
                return;
            }
            if ("H5".equals(mode)) {
                // 支付宝 URL Scheme / 浏览器兜底
                if (TextUtils.isEmpty(pd)) {
                    PayListener l = manager.payCallback;
                    if (l != null) l.onPayFailed("支付链接为空");
                    return;
                }
                if (pd.startsWith("alipays://")) {
                    com.bumptech.glide.e_2.o("PayManager", "检测到支付宝 URL Scheme，使用 launchAlipay 方法");
                    PayManager.launchAlipay(act, pd);
                    return;
                }
                try {
                    if (PayManager.isAlipayInstalled(act)) {
                        String deepLink = "alipays://platformapi/startapp?appId=20000067&url=" +
                                URLEncoder.encode(pd, "UTF-8");
                        com.bumptech.glide.e_2.o("PayManager", "startAlipayH5: 已安装支付宝，使用scheme直连APP: " + deepLink);
                        PayManager.launchAlipay(act, deepLink);
                        return;
                    }
                } catch (Exception e) {
                    // An exception from the install check, the encoding or the launch is only
                    // logged, and control drops through to the browser.
                    Log.w("PayManager", "startAlipayH5: 尝试通过scheme拉起支付宝失败，转为浏览器兜底", e);
                }
                // Reached when the app is missing or the scheme attempt threw. Only a failure to
                // start the browser intent is reported to the listener.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pd));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(browserIntent);
                } catch (Exception ex) {
                    Log.e("PayManager", "打开支付链接失败", ex);
                    PayListener l2 = manager.payCallback;
                    if (l2 != null) l2.onPayFailed("打开支付链接失败: " + ex.getMessage());
                }
            } else {
                // Unknown modes, such as an empty actionType, are logged and then take the same
                // path as APP mode.
                Log.w("PayManager", "未知的支付宝支付类型: " + mode + ", 使用默认APP支付");
                manager.startAlipay(act, PayManager.normalizeAlipayUrl(pd));
            }
        } else if ("wx".equals(this.payType)) {
            PayManager wm = manager;
            String wxAppId = wm.wxAppId;
            if (TextUtils.isEmpty(pd)) {
                PayListener l = manager.payCallback;
                if (l != null) l.onPayFailed("支付信息为空");
                return;
            }
            try {
                com.bumptech.glide.e_2.o("PayManager", "startWxPay: 开始处理微信支付, payInfo=" + pd);
                // Malformed JSON throws here and is reported by the catch below as a parse
                // failure.
                JSONObject json = new JSONObject(pd);
                PayReq req = new PayReq();
                // optString yields an empty string for a missing key, so only appid and package
                // get fallbacks: wxAppId and "Sign=WXPay".
                req.appId = json.optString("appid", wxAppId);
                req.partnerId = json.optString("partnerid");
                req.prepayId = json.optString("prepayid");
                req.packageValue = json.optString("package", "Sign=WXPay");
                req.nonceStr = json.optString("noncestr");
                req.timeStamp = json.optString("timestamp");
                req.sign = json.optString("sign");
                // An appid present in the JSON but empty bypasses the optString default, so it is
                // replaced with wxAppId here.
                if (TextUtils.isEmpty(req.appId)) {
                    req.appId = wxAppId;
                }
                // Only prepayid and sign are required; partnerid, noncestr and timestamp may be
                // sent empty.
                if (TextUtils.isEmpty(req.prepayId)) {
                    Log.e("PayManager", "startWxPay: prepayId为空，支付参数不完整");
                    final PayListener l = wm.payCallback;
                    if (l != null) l.onPayFailed("支付参数不完整：prepayId为空");
                    return;
                }
                if (TextUtils.isEmpty(req.sign)) {
                    Log.e("PayManager", "startWxPay: sign为空，支付参数不完整");
                    final PayListener l = wm.payCallback;
                    if (l != null) l.onPayFailed("支付参数不完整：sign为空");
                    return;
                }
                com.bumptech.glide.e_2.o("PayManager", "startWxPay: 支付参数验证通过");
                com.bumptech.glide.e_2.o("PayManager", "startWxPay: appId=" + req.appId + ", partnerId=" + req.partnerId + ", prepayId=" + req.prepayId);
                // A false result is reported as a failure. A true result only means the request
                // was handed to the SDK, and the final outcome is not reported from here.
                boolean sent = wm.wxApi.sendReq(req);
                if (!sent) {
                    Log.e("PayManager", "startWxPay: 微信支付调用失败");
                    final PayListener l = wm.payCallback;
                    if (l != null) l.onPayFailed("微信支付调用失败，请检查微信是否安装");
                } else {
                    com.bumptech.glide.e_2.o("PayManager", "startWxPay: 微信支付请求已发送成功");
                }
            } catch (Exception e) {
                Log.e("PayManager", "startWxPay: 微信支付参数解析失败", e);
                PayListener l = manager.payCallback;
                if (l != null) l.onPayFailed("微信支付参数解析失败: " + e.getMessage());
            }
        } else {
            // Any other payType, including null, is rejected and named in the message.
            PayListener l = manager.payCallback;
            if (l != null) l.onPayFailed("不支持的支付方式: " + this.payType);
        }
    }
}
