package app.common;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import util.UrlUtils;
import util.AppLog;

import com.calsafen.app.config.Config;
import com.calsafen.app.ui.order.PayActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PayManager {
    private static final String TAG = "PayManager";

    /**
     * Handler bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by getInstance; launchAlipay reads it directly, so its failure report reaches a
     * callback only after getInstance has run.
     */
    public static PayManager instance;
    /**
     * Read once from config when the object is built; an empty value leaves wxApi null for the
     * life of the singleton.
     */
    public final String wxAppId = Config.getInstance().getEnvProperty("wx.appid");
    /**
     * Null when wxAppId is empty; isWxInstalled treats null as not installed, which blocks every
     * WeChat path.
     */
    public IWXAPI wxApi;
    /**
     * One client shared by the bind-phone check and the doPay request.
     */
    public final OkHttpClient httpClient;
    /**
     * Replaced by setPayCallback and by launchWxPayDirect; startPayFromServer casts it to
     * PayActivity, and handleWxPayResult, continuePayProcess and launchAlipay report through it.
     */
    public PayListener payCallback;
    // 当前支付的订单号与支付方式，绑定手机号后据此继续支付
    public String orderId;
    public String payType;

    public String pendingPayUrl;
    public String pendingPayInfo;

    /**
     * Field initializers run before this body, so wxAppId is already loaded when it is checked
     * here.
     */
    public PayManager(Context context) {
        com.bumptech.glide.e_2.o(TAG, "初始化PayManager, wxAppId=" + wxAppId);
        if (!TextUtils.isEmpty(wxAppId)) {
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId, false);
            // 注册应用到微信
            boolean result = wxApi.registerApp(wxAppId);
            com.bumptech.glide.e_2.o(TAG, "注册微信APP结果: " + result);
        } else {
            Log.e(TAG, "微信支付配置错误: AppID为空");
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The same 10 second value is used for the connect, read and write timeouts.
        clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10L, TimeUnit.SECONDS);
        this.httpClient = new OkHttpClient(clientBuilder);
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the same
     * object. The application context is stored so the singleton does not keep an activity alive.
     */
    public static PayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final void setPayCallback(PayListener callback) {
        this.payCallback = callback;
    }

    /**
     * The pay screen registers itself as the callback before calling this, so the callback is
     * also the activity the payment runs in. The bind-state check (TaskHolder 17) pays on when
     * the mobile is bound (200) and asks to bind it first otherwise (201).
     */
    public final void startPayFromServer(String paySn, String payMethod) {
        // Saved before any network call so the order can be resumed later with the same pay
        // method.
        this.orderId = paySn;
        this.payType = payMethod;
        // Throws ClassCastException if the registered callback is not a PayActivity; a null
        // callback gives a null activity here.
        PayActivity activity = (PayActivity) payCallback;
        AuthInfo authInfo = AuthUtils.getAuthInfo(activity);
        // continuePayProcess fetches the auth info again and, if it is still null, reports the
        // not-logged-in failure through payCallback.
        if (authInfo == null) {
            continuePayProcess(this, activity, paySn, payMethod);
            return;
        }
        String apiPath = "/v3/business/front/orderPay/checkBindPhone";
        Request.Builder builder = AppLog.requestWithHeaders(UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), apiPath),
                "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        // The access-check value is built from the session random and this exact path, so the path
        // string must match the one in the URL.
        builder.header("access-check", CipherUtils.buildAccessCheck(authInfo.random, apiPath));
        builder.header("authorization", "Bearer " + authInfo.accessToken);
        // OkHttp runs the callback on its own background thread, not on the main thread.
        httpClient.newCall(builder.get().build()).enqueue(new TaskHolder(17, new ServerPayCallback(this, payMethod, activity)));
    }

    /**
     * Only logs the code and state; nothing else is done with them.
     */
    public static void handleWxLoginResult(String code, String state) {
        AppLog.logConcat("handleWXLoginResult: code=", code, ", state=", state, TAG);
    }


    public final boolean isWxInstalled() {
        // A null wxApi, caused by an empty app id, counts as not installed.
        boolean installed = wxApi != null && wxApi.isWXAppInstalled();
        com.bumptech.glide.e_2.o(TAG, "isWxInstalled: 微信安装状态=" + installed);
        return installed;
    }

    // 直接发起微信支付
    public final void launchWxPayDirect(String timeStamp, String nonceStr, String packageValue,
                                        String signType, String sign, PayListener callback) {
        // The packageValue passed in is expected to carry the prepay id in the form
        // prepay_id=<id>.
        com.bumptech.glide.e_2.o(TAG, "launchWxPayDirect: 直接发起微信支付");
        AppLog.logAppend(new StringBuilder("launchWxPayDirect: timeStamp=").append(timeStamp).append(", nonceStr=")
                .append(nonceStr).append(", package=").append(packageValue).append(", signType="), signType, TAG);
        // Stored first so that handleWxPayResult, which runs later when WeChat returns, reports to
        // this same callback.
        this.payCallback = callback;

        if (!isWxInstalled()) {
            Log.e(TAG, "launchWxPayDirect: 微信未安装");
            callback.onPayFailed("未安装微信应用");
            return;
        }

        try {
            PayReq request = new PayReq();
            request.appId = wxAppId;
            // partnerId is always sent empty.
            request.partnerId = "";
            // "prepay_id=" is 10 characters, so "prepay_id=abc" yields prepayId "abc"; any other
            // form, or null, sends an empty prepayId while packageValue is still passed unchanged.
            if (packageValue != null && packageValue.startsWith("prepay_id=")) {
                request.prepayId = packageValue.substring(10);
            } else {
                request.prepayId = "";
            }
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;

            com.bumptech.glide.e_2.o(TAG, "launchWxPayDirect: 微信支付请求参数 - appId=" + request.appId +
                    ", partnerId=" + request.partnerId + ", prepayId=" + request.prepayId);

            // A true result only means the request was handed to WeChat; the real outcome comes
            // later through handleWxPayResult.
            boolean result = wxApi.sendReq(request);
            com.bumptech.glide.e_2.o(TAG, "launchWxPayDirect: 微信支付调起结果 = " + result);
            if (!result) {
                callback.onPayFailed("微信支付调起失败");
            }
        } catch (Exception e) {
            // The failure text is what logErrorAndStart returns, followed by the exception
            // message.
            callback.onPayFailed(AppLog.logErrorAndStart(TAG, "launchWxPayDirect: 发起支付异常", e,
                    "支付调起异常: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Static, so the manager whose client and callback are used is passed in explicitly. Every
     * failure before the request is reported through manager.payCallback, skipped when it is null,
     * and nothing is sent.
     */
    public static void continuePayProcess(PayManager manager, PayActivity activity, String paySn, String payMethod) {
        AppLog.logConcat("continuePayProcess: 继续支付流程, paySn=", paySn, ", payMethod=", payMethod, TAG);

        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: 开始检查认证信息...");
        // The three checks below (auth info, token, random) all end with the same user-facing
        // message, so only the log tells them apart.
        AuthInfo authInfo = AuthUtils.getAuthInfo(activity);
        if (authInfo == null) {
            Log.e(TAG, "continuePayProcess: AuthInfo为null，用户未登录");
            if (manager.payCallback != null) {
                manager.payCallback.onPayFailed("未登录或登录信息无效");
            }
            return;
        }
        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: AuthInfo不为null，检查token和random...");
        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: token长度=" + (authInfo.accessToken != null ? authInfo.accessToken.length() : 0));
        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: random长度=" + (authInfo.random != null ? authInfo.random.length() : 0));

        String token = authInfo.accessToken;
        String random = authInfo.random;
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "continuePayProcess: token为空");
            if (manager.payCallback != null) {
                manager.payCallback.onPayFailed("未登录或登录信息无效");
            }
            return;
        }

        if (TextUtils.isEmpty(random)) {
            Log.e(TAG, "continuePayProcess: random为空");
            if (manager.payCallback != null) {
                manager.payCallback.onPayFailed("未登录或登录信息无效");
            }
            return;
        }

        // Math.min keeps substring in range for tokens shorter than 10 characters.
        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: 认证信息有效 - token=" + token.substring(0, Math.min(10, token.length())) + "..., random=***");

        // Checked before any network call so a WeChat order is not created on a device without
        // WeChat.
        if ("wx".equals(payMethod) && !manager.isWxInstalled()) {
            if (manager.payCallback != null) {
                manager.payCallback.onPayFailed("请先安装微信客户端");
            }
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String apiPath = "/v3/business/front/orderPay/doPay";
        String url = UrlUtils.join(baseUrl, apiPath);

        // Built from the random and the doPay path; the header and the URL must use the same path.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: 生成access-check头 - random=***, apiPath=" + apiPath);
        com.bumptech.glide.e_2.o(TAG, "continuePayProcess: access-check=***");

        // A HashMap, so the order of fields in the form body is not fixed.
        Map<String, String> params = new HashMap<>();
        params.put("paySn", paySn);
        params.put("payType", "APP");
        params.put("payMethod", payMethod);
        params.put("codeSource", "2");

        // WeChat also sends the mini program app id from config; Alipay adds nothing, and that
        // branch only logs.
        if ("wx".equals(payMethod)) {
            String wxMpAppId = Config.getInstance().getEnvProperty("wx.miniprogram.appid");
            params.put("appId", wxMpAppId);
            com.bumptech.glide.e_2.o(TAG, "startPayFromServer: 微信支付参数 - appId=" + wxMpAppId + ", 不发送code参数");
        } else if ("alipay".equals(payMethod)) {
            com.bumptech.glide.e_2.o(TAG, "startPayFromServer: 支付宝支付，不添加微信相关参数");
        }

        String cname = Config.getInstance().getEnvProperty("cname");
        params.put("cname", cname);

        FormBody.Builder formBodyBuilderBuilder = new FormBody.Builder();
        // Null or empty values are left out of the form; for example, an empty cname config omits
        // cname entirely instead of sending "cname=".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                formBodyBuilderBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        FormBody formBody = formBodyBuilderBuilder.build();

        Request.Builder requestBuilder = AppLog.requestWithHeaders(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");

        requestBuilder.header("access-check", accessCheck);

        requestBuilder.header("authorization", "Bearer ".concat(token));
        requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        requestBuilder.post(formBody);

        Request request = requestBuilder.build();

        com.bumptech.glide.e_2.o(TAG, "startPayFromServer: 请求URL=" + url);
        com.bumptech.glide.e_2.o(TAG, "startPayFromServer: 请求参数=" + params.toString());
        com.bumptech.glide.e_2.o(TAG, "startPayFromServer: Authorization头=Bearer " + token.substring(0, Math.min(10, token.length())) + "...");
        com.bumptech.glide.e_2.o(TAG, "startPayFromServer: Access-Check头=***");

        // Unlike the bind check, this response goes to ServerPayCallback directly, without a
        // TaskHolder wrapper.
        manager.httpClient.newCall(request).enqueue(new ServerPayCallback(manager, payMethod, activity));
    }

    // 处理微信支付结果
    public final void handleWxPayResult(int errCode) {
        // Maps a WeChat result code to one success or failure call on payCallback.
        com.bumptech.glide.e_2.o(TAG, "handleWxPayResult: 处理微信支付结果, errCode=" + errCode);

        // With no callback registered the result is dropped after logging.
        if (payCallback == null) {
            Log.w(TAG, "handleWxPayResult: payCallback为空");
            return;
        }

        // Codes other than the three named ones keep their number in the message; errCode 7, for
        // example, gives "支付失败(7)".
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                com.bumptech.glide.e_2.o(TAG, "handleWxPayResult: 支付成功");
                payCallback.onPaySuccess();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.w(TAG, "handleWxPayResult: 用户取消支付");
                payCallback.onPayFailed("用户取消支付");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Log.e(TAG, "handleWxPayResult: 支付失败");
                payCallback.onPayFailed("支付失败");
                break;
            default:
                Log.e(TAG, "handleWxPayResult: 未知错误, errCode=" + errCode);
                payCallback.onPayFailed("支付失败(" + errCode + ")");
                break;
        }
    }


    public final void startAlipay(PayActivity activity, String payInfo) {
        com.bumptech.glide.e_2.o(TAG, "startAlipay: 开始处理支付宝支付, payInfo=" + payInfo);
        // Null or empty payInfo fails at once, without launching anything.
        if (TextUtils.isEmpty(payInfo)) {
            Log.e(TAG, "startAlipay: 支付信息为空");
            if (payCallback != null) {
                payCallback.onPayFailed("支付信息为空");
            }
            return;
        }

        // 检查是否是支付宝 URL Scheme（用于直接拉起 App）
        if (payInfo.startsWith("alipays://")) {
            com.bumptech.glide.e_2.o(TAG, "startAlipay: 检测到支付宝 URL Scheme，使用 launchAlipay 方法");
            // 直接使用 launchAlipay 方法拉起支付宝
            launchAlipay(activity, payInfo);
        } else {
            // 在后台线程中使用 PayTask 调用支付
            com.bumptech.glide.e_2.o(TAG, "startAlipay: 使用 PayTask 调用支付");
            // The PaymentRunnable runs on a fresh thread, so startAlipay returns at once and the
            // work does not run on the caller's thread.
            Runnable paymentRunnable = new PaymentRunnable(this, activity, payInfo);
            Thread payThread = new Thread(paymentRunnable);
            payThread.start();
        }
    }

    /**
     * 规范化支付宝URL，将 qrcode 格式转换为标准 H5 页面格式
     * 例如: alipays://platformapi/startapp?saId=10000007&qrcode=https://ds.alipay.com/?scheme=...
     * 转换为: alipays://platformapi/startapp?appId=20000067&url=... (直接指向H5支付页)
     *
     * 注意：如果转换失败，会回退到原始 URL
     */
    public static String normalizeAlipayUrl(String rawUrl) {
        // Any URL that does not match the exact shape below is returned unchanged, and so is the
        // input on any exception, so the caller always gets a usable string.
        try {
            if (TextUtils.isEmpty(rawUrl)) {
                return rawUrl;
            }
            Uri uri = Uri.parse(rawUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (!"alipays".equalsIgnoreCase(scheme) || !"platformapi".equalsIgnoreCase(host)) {
                return rawUrl;
            }

            String saId = uri.getQueryParameter("saId");
            String qrcode = uri.getQueryParameter("qrcode");

            // 仅处理 saId=10000007 且存在 qrcode 的场景
            if ("10000007".equals(saId) && !TextUtils.isEmpty(qrcode)) {
                // 尝试转换为标准 H5 支付格式
                // 使用 URLEncoder 对可能包含特殊字符的 qrcode 进行编码
                String encodedUrl = java.net.URLEncoder.encode(qrcode, "UTF-8");
                String converted = "alipays://platformapi/startapp?appId=20000067&url=" + encodedUrl;
                return converted;
            }

            return rawUrl;
        } catch (Exception e) {
            return rawUrl;
        }
    }

    /**
     * 检查支付宝是否已安装
     * 使用 PackageManager 直接检测
     */
    public static boolean isAlipayInstalled(Activity activity) {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that is the
        // only exception turned into false.
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = "com.eg.android.AlipayGphone";
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            com.bumptech.glide.e_2.o(TAG, "isAlipayInstalled: 支付宝已安装, version=" +
                packageInfo.versionName + ", versionCode=" + packageInfo.versionCode);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            com.bumptech.glide.e_2.o(TAG, "isAlipayInstalled: 支付宝未安装");
            return false;
        }
    }

    /**
     * 直接拉起支付宝
     * @param activity 当前Activity
     * @param aliPayUrl 支付宝URL Scheme
     */
    public static void launchAlipay(PayActivity activity, String aliPayUrl) {
        com.bumptech.glide.e_2.o(TAG, "launchAlipay: 开始拉起支付宝, payUrl=" + aliPayUrl);

        // When Alipay is missing, the user only sees a dialog with a download button; payCallback
        // is not called on this path.
        if (!isAlipayInstalled(activity)) {
            Log.w(TAG, "launchAlipay: 未检测到支付宝客户端");
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("未检测到支付宝客户端，请先安装支付宝后再支付。")
                    .setPositiveButton("去下载", new PayDialogClickListener(0, activity))
                    .setNegativeButton("取消", null)
                    .show();
            return;
        }

        try {
            com.bumptech.glide.e_2.o(TAG, "launchAlipay: 创建 Intent 拉起支付宝");
            // A null URL makes Uri.parse throw inside this try, so it ends in the outer catch with
            // a toast and a failure report.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aliPayUrl));

            // 如果 URL 是支付宝 Scheme，明确指定包名
            if (aliPayUrl != null && aliPayUrl.startsWith("alipays://")) {
                // Restricts resolution to the Alipay app so that no other handler of the scheme is
                // chosen.
                intent.setPackage("com.eg.android.AlipayGphone");
                com.bumptech.glide.e_2.o(TAG, "launchAlipay: 已设置包名为 com.eg.android.AlipayGphone");
            }

            PackageManager pm = activity.getPackageManager();
            // Only activities that accept the default category are counted, matching how
            // startActivity resolves an implicit intent.
            java.util.List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            com.bumptech.glide.e_2.o(TAG, "launchAlipay: resolveActivity 结果数量=" + resolveInfos.size());

            if (resolveInfos.isEmpty()) {
                com.bumptech.glide.e_2.N(TAG, "launchAlipay: 没有找到能处理此 Intent 的 Activity");

                // 移除包名限制后重新查询
                intent.setPackage(null);
                // Retries without the package restriction so that any handler of the URL can be
                // used.
                resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                com.bumptech.glide.e_2.o(TAG, "launchAlipay: 移除包名后 resolveActivity 结果数量=" + resolveInfos.size());

                if (resolveInfos.isEmpty()) {
                    // Thrown on purpose so the outer catch shows the toast and reports failure.
                    throw new ActivityNotFoundException("没有找到能处理支付宝 scheme 的应用");
                }
            }

            // Only logs the candidate handlers; the choice is left to startActivity.
            for (int i = 0; i < resolveInfos.size(); i++) {
                ActivityInfo activityInfo = resolveInfos.get(i).activityInfo;
                com.bumptech.glide.e_2.o(TAG, "launchAlipay: 可处理应用[" + i + "]=" + activityInfo.packageName + "/" + activityInfo.name);
            }

            // 添加 NEW_TASK 与 CLEAR_TOP 标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            com.bumptech.glide.e_2.o(TAG, "launchAlipay: 启动支付宝 Activity, intent=" + intent.toString());
            com.bumptech.glide.e_2.o(TAG, "launchAlipay: Intent flags=" + Integer.toHexString(intent.getFlags()));

            try {
                activity.startActivity(intent);
                com.bumptech.glide.e_2.o(TAG, "launchAlipay: startActivity 调用成功");
                android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
                // After 1500 ms an AlipayLaunchTask for this activity runs on the main thread; it
                // is scheduled only when the first startActivity succeeds.
                handler.postDelayed(new AlipayLaunchTask(activity, 0), 1500);
            } catch (Exception startEx) {
                // If the implicit launch fails, a second attempt names the Alipay component
                // explicitly with the same URL as data.
                com.bumptech.glide.e_2.t(TAG, "launchAlipay: startActivity 异常", startEx);

                // 尝试使用备用方案：显式指定支付宝 Activity 启动
                try {
                    com.bumptech.glide.e_2.o(TAG, "launchAlipay: 尝试备用方案 - 显式启动支付宝Activity");
                    Intent explicitIntent = new Intent();
                    explicitIntent.setClassName("com.eg.android.AlipayGphone",
                            "com.alipay.mobile.quinox.SchemeLauncherActivity");
                    explicitIntent.setData(Uri.parse(aliPayUrl));
                    explicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    explicitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(explicitIntent);
                    com.bumptech.glide.e_2.o(TAG, "launchAlipay: 备用方案启动成功");
                } catch (Exception fallbackEx) {
                    com.bumptech.glide.e_2.t(TAG, "launchAlipay: 备用方案也失败", fallbackEx);
                    // Rethrows the first exception, so the outer catch reports the original cause,
                    // not the fallback's.
                    throw startEx; // 抛出原始异常
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "launchAlipay: 拉起支付宝失败", e);
            Toast.makeText(activity, "拉起支付宝失败，请检查是否已安装支付宝", Toast.LENGTH_SHORT).show();
            // The method is static, so it reaches the callback through the shared instance; if
            // getInstance never ran, only the toast is shown.
            if (PayManager.instance != null && PayManager.instance.payCallback != null) {
                PayManager.instance.payCallback.onPayFailed("拉起支付宝失败: " + e.getMessage());
            }
        }
    }
}
