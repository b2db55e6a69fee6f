/*
 * Runs an in-app payment for one pay serial number: it reads paySn and payMethod from the
 * launching intent, posts them to the doPay endpoint, and loads the returned cashier URL into a
 * WebView. Navigation inside the page is filtered so that payment-app schemes leave the app,
 * result pages are swallowed, and foreign http links go to the system browser. Payment status
 * comes from the confirm endpoint, which is queried on result pages, three seconds after a scheme
 * launch, and on every resume until state 267 is seen. payUrl and isPaymentCompleted are the state
 * shared between the network callbacks and the WebView and lifecycle code.
 */
package com.calsafen.app.ui.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import base.BaseActivity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PayWebViewActivity extends BaseActivity {
    private static final String TAG = "PayWebViewActivity";

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Required intent extra; sent in the doPay body and as the only field of the confirm body.
     */
    private String paySn;
    /**
     * Required intent extra; "wx" ends the activity in getPayUrl, and any other value is passed to
     * the server unchanged.
     */
    private String payMethod;
    /**
     * Stays null until a doPay response is handled, so isPayPageHost matches nothing before the
     * cashier page is known.
     */
    private String payUrl;
    /**
     * Set only when a confirm response reports 267, on OkHttp's callback thread; onResume reads it
     * to stop re-querying after success.
     */
    private boolean isPaymentCompleted = false; // 标记支付是否已完成
    private OkHttpClient client;

    /**
     * The same client instance serves both the doPay and confirm calls. Each of its timeouts is
     * set to 10 seconds.
     */
    public PayWebViewActivity() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        client = builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate: 开始初始化WebView支付页面");

        // getSupportActionBar returns null when the theme has no action bar, hence the guard.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_pay_webview);

        paySn = getIntent().getStringExtra("paySn");
        payMethod = getIntent().getStringExtra("payMethod");

        // finish() does not stop this method, so the return is what keeps initViews and the
        // network call from running with null parameters.
        if (paySn == null || payMethod == null) {
            Log.e(TAG, "onCreate: 缺少必要参数");
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Log.i(TAG, "onCreate: paySn=" + paySn + ", payMethod=" + payMethod);

        initViews();

        // The layout's back button and the system back gesture both end in handleBackPress, so
        // they behave the same.
        findViewById(R.id.back_btn).setOnClickListener(this::onBackButtonClick);

        // The callback is created enabled and bound to this activity's lifecycle, so it replaces
        // the default back behaviour while the activity is alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        // 调用doPay接口获取支付参数
        getPayUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        View loadingView = findViewById(R.id.loading_view);

        WebSettings webSettings = webView.getSettings();
        // 启用 JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // 控制是否允许访问文件
        webSettings.setAllowFileAccess(false);

        // 设置是否允许在 WebView 中访问内容 URL
        webSettings.setAllowContentAccess(true);

        // 允许加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);

        // 不允许在HTTPS页面中加载HTTP混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Wide viewport with overview mode fits the page to the screen width; pinch zoom works but
        // the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);

        // 允许加载网络资源
        webSettings.setBlockNetworkLoads(false);

        // The suffix is appended to the WebView's default agent string, so the stock browser
        // identification is kept.
        String userAgent = webSettings.getUserAgentString();
        // 在User-Agent中添加应用标识
        userAgent += " ShopApp/1.0 Mobile";
        webSettings.setUserAgentString(userAgent);
        Log.i(TAG, "initViews: 设置User-Agent - " + userAgent);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted: " + url);
                // The bar is shown on every page start and hidden on finish; onProgressChanged
                // fills in the value between.
                progressBar.setVisibility(View.VISIBLE);

                // 页面开始加载后隐藏加载视图
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished: " + url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also fires for failed subresources such as images, so a toast can
                // appear while the main page still loads.
                super.onReceivedError(view, request, error);
                Log.e(TAG, "onReceivedError: " + error.getDescription());
                Toast.makeText(PayWebViewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);

                // 检测支付URL scheme（微信支付、支付宝支付等）
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    Log.i(TAG, "shouldOverrideUrlLoading: 检测到支付URL Scheme，准备拉起支付应用");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The payment app is started in its own task, separate from this
                        // activity's task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        // 启动支付结果监控
                        startPaymentResultMonitor();

                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, "shouldOverrideUrlLoading: 拉起支付失败", e);
                        Toast.makeText(PayWebViewActivity.this, "拉起支付失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }

                // 检测支付结果页面（支付成功/失败页面）
                String resultPath = request.getUrl().getPath();
                if (url.contains("pay_result") || url.contains("payment_result") || 
                    (resultPath != null && (resultPath.contains("success") || resultPath.contains("fail")))) {
                    Log.i(TAG, "shouldOverrideUrlLoading: 检测到支付结果页面");
                    // 直接检查支付状态并跳转，不加载支付结果页面
                    checkPayState();
                    return true; // 阻止WebView加载支付结果页面
                }

                // 处理普通外部链接（http开头的非应用域名），使用系统浏览器打开
                if (url.startsWith("http")) {
                    // 排除应用内的域名
                    if (!isAppHost(request.getUrl()) && !isPayPageHost(request.getUrl())) {
                        Log.i(TAG, "shouldOverrideUrlLoading: 检测到外部链接，使用系统浏览器打开");
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            Log.e(TAG, "shouldOverrideUrlLoading: 打开外部链接失败", e);
                            // Returning false hands the link back to the WebView, which then loads
                            // it in place.
                            return false;
                        }
                    }
                }

                // 其他情况由WebView自己处理
                return false;
            }
        });

        // Progress arrives as 0 to 100 and maps directly onto the bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * Lowercasing with Locale.ROOT keeps the comparison independent of the device language; the
     * leading dot in the suffix accepts "m.shop.example" but rejects "myshop.example".
     */
    private static boolean isAppHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        return host.equals("shop.example") || host.endsWith(".shop.example");
    }

    /**
     * Returns true when the URI's host is the host of the loaded cashier page.
     */
    private boolean isPayPageHost(Uri uri) {
        // Before handlePayData stores the cashier URL there is no host to compare against.
        if (payUrl == null) {
            return false;
        }
        String payHost = Uri.parse(payUrl).getHost();
        // Only the exact host matches, ignoring case; subdomains of the cashier host do not, and a
        // null host on the checked URI gives false.
        return payHost != null && payHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * 调用doPay接口获取支付参数
     */
    private void getPayUrl() {
        Log.i(TAG, "getPayUrl: 开始获取支付URL");

        // 检查登录状态
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.e(TAG, "getPayUrl: 未登录");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 如果是微信支付，显示提示信息（暂不支持）
        if ("wx".equals(payMethod)) {
            Toast.makeText(this, "微信支付功能正在开发中", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String path = "/v3/business/front/orderPay/doPay";
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);

        FormBody.Builder builder = new FormBody.Builder()
                .add("paySn", paySn)
                .add("payType", "APP")
                .add("payMethod", payMethod)
                .add("cname", Config.getInstance().getEnvProperty("cname"))
                .add("codeSource", "2");

        if ("wx".equals(payMethod)) {
            Log.i(TAG, "getPayUrl: 微信支付功能正在开发中");
            Toast.makeText(this, "微信支付功能正在开发中", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // sendPayRequest re-reads the auth info and rebuilds the body itself.
        sendPayRequest();
    }

    /**
     * 发送支付请求（不带授权码）
     * - 支付宝支付：不需要传code
     */
    private void sendPayRequest() {
        Log.i(TAG, "sendPayRequest: 发送不带授权码的支付请求");

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.e(TAG, "sendPayRequest: 未登录");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String path = "/v3/business/front/orderPay/doPay";
        // base.url and the path are joined with no separator, so the configured base must not end
        // with a slash.
        String fullUrl = baseUrl + path;
        // The access-check value is derived from authInfo.random and the path alone, so the path
        // string must match the one in the URL.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);

        FormBody.Builder builder = new FormBody.Builder()
                .add("paySn", paySn)
                .add("payType", "APP")
                .add("payMethod", payMethod)
                .add("cname", Config.getInstance().getEnvProperty("cname"))
                .add("codeSource", "2");

        // 微信支付：需要传appId
        if ("wx".equals(payMethod)) {
            String appId = Config.getInstance().getEnvProperty("wx.miniprogram.appid");
            builder.add("appId", appId);
            Log.i(TAG, "sendPayRequest: 微信支付参数 - appId=" + appId + ", 不发送code参数");
        }

        FormBody formBody = builder.build();

        // The same header set is used for every request to this backend, with the access token
        // sent as a Bearer credential.
        Request.Builder requestBuilder = new Request.Builder()
                .url(fullUrl)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + authInfo.accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .post(formBody);

        Request request = requestBuilder.build();
        Log.i(TAG, "sendPayRequest: 发送支付请求, URL=" + fullUrl);
        sendRequest(request);
    }

    /**
     * 发送支付请求（带授权码）
     * - 微信支付：传入微信授权码code
     * - 支付宝支付：不需要传code
     */
    private void sendPayRequestWithCode(String wxCode) {
        Log.i(TAG, "sendPayRequestWithCode: 发送带授权码的支付请求, wxCode=" + wxCode);

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.e(TAG, "sendPayRequestWithCode: 未登录");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String path = "/v3/business/front/orderPay/doPay";
        String fullUrl = baseUrl + path;
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);

        FormBody.Builder builder = new FormBody.Builder()
                .add("paySn", paySn)
                .add("payType", "JSAPI")
                .add("payMethod", payMethod)
                .add("cname", Config.getInstance().getEnvProperty("cname"))
                .add("codeSource", "2");

        // 微信支付：需要传微信小程序ID，并添加微信授权返回的code参数
        if ("wx".equals(payMethod)) {
            String appId = Config.getInstance().getEnvProperty("wx.miniprogram.appid");
            builder.add("appId", appId);
            if (!TextUtils.isEmpty(wxCode)) {
                builder.add("code", wxCode);
                Log.i(TAG, "sendPayRequestWithCode: 添加微信授权码 - " + wxCode);
            }
        }
        // 支付宝支付：不需要code参数

        FormBody formBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(fullUrl)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + authInfo.accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .post(formBody);

        Request request = requestBuilder.build();
        Log.i(TAG, "sendPayRequestWithCode: 发送支付请求, URL=" + fullUrl);
        sendRequest(request);
    }

    /**
     * 发送HTTP请求（统一处理）
     */
    private void sendRequest(Request request) {

        // enqueue returns at once and invokes the callback on an OkHttp worker thread, which is
        // why every UI step in the callbacks goes through runOnUiThread.
        client.newCall(request).enqueue(new PayDataCallback());
    }

    /** doPay's callback: loads the cashier page, or tells why not and closes. */
    class PayDataCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // Also reached when a connect, read or write step exceeds the 10-second timeout.
            Log.e(TAG, "getPayUrl: 请求失败", e);

            runOnUiThread(new PayWebViewDispatchRunnable(this, 0));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole body into memory and closes it, so it can be called only
            // once per response.
            String responseBody = response.body().string();
            Log.i(TAG, "getPayUrl: 响应=" + responseBody);

            try {
                JSONObject json = new JSONObject(responseBody);
                // A missing state yields -1 and falls into the error branch with the server
                // message or the default text.
                int state = json.optInt("state", -1);

                if (state == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // optString returns "" for a missing key, so handlePayData receives a
                        // non-null string.
                        String payData = data.optString("payData");
                        String actionType = data.optString("actionType", "");

                        Log.i(TAG, "getPayUrl: 支付参数获取成功, actionType=" + actionType);

                        // 在主线程处理支付数据
                        runOnUiThread(() -> {
                            handlePayData(actionType, payData);
                        });
                    } else {
                        runOnUiThread(new PayWebViewDispatchRunnable(this, 1));
                    }
                } else {
                    String msg = json.optString("msg", "获取支付链接失败");
                    Log.e(TAG, "getPayUrl: 请求失败, state=" + state + ", msg=" + msg);

                    runOnUiThread(() -> {
                        Toast.makeText(PayWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "getPayUrl: 解析响应失败", e);
                runOnUiThread(new PayWebViewDispatchRunnable(this, 2));
            }
        }

        /**
         * Each helper shows one toast and closes the activity, so each must run on the main
         * thread.
         */
        void showFetchFailure() {
            Toast.makeText(PayWebViewActivity.this, "获取支付链接失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        void showMissingPayParams() {
            Toast.makeText(PayWebViewActivity.this, "支付参数为空", Toast.LENGTH_SHORT).show();
            finish();
        }

        void showParseFailure() {
            Toast.makeText(PayWebViewActivity.this, "解析响应失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 处理支付数据，根据actionType决定如何加载
     */
    private void handlePayData(String actionType, String payData) {
        // H5类型或http链接时加载支付URL，否则提示不支持
        if ("H5".equals(actionType) || payData.startsWith("http")) {
            payUrl = payData;
            loadPayUrl();
        } else {
            Toast.makeText(PayWebViewActivity.this, "不支持的支付类型", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 加载支付URL
     */
    private void loadPayUrl() {
        Log.i(TAG, "loadPayUrl: " + payUrl);
        // A page loaded by loadUrl does not pass through shouldOverrideUrlLoading; only later
        // navigations do.
        webView.loadUrl(payUrl);
    }

    /**
     * 处理返回按钮点击
     */
    void onBackButtonClick(View view) {
        handleBackPress();
    }

    /**
     * 处理物理返回键和导航栏返回按钮的通用逻辑
     */
    private void handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // 直接返回
            finish();
        }
    }

    /**
     * 启动支付结果监控
     * 当检测到支付URL scheme时，延迟检查支付状态
     */
    private void startPaymentResultMonitor() {
        Log.i(TAG, "startPaymentResultMonitor: 开始监控支付结果");
        // 延迟3秒后检查支付状态
        new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing()) {
                Log.i(TAG, "startPaymentResultMonitor: 延迟检查支付状态");
                checkPayState();
            }
        }, 3000);
    }

    /**
     * 检查支付状态（调用confirm接口）
     * state=267: 支付成功
     * state=268: 支付失败
     */
    void checkPayState() {
        Log.i(TAG, "checkPayState: 检查支付状态");

        // 检查登录状态
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.e(TAG, "checkPayState: 未登录");
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String path = "/v3/business/front/orderPayCallback/confirm";
        String fullUrl = baseUrl + path;
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);

        FormBody.Builder builder = new FormBody.Builder()
                .add("paySn", paySn);

        FormBody formBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder()
                .url(fullUrl)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + authInfo.accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .post(formBody);

        Request request = requestBuilder.build();

        // The response is handled by PayResultHandler on an OkHttp worker thread.
        client.newCall(request).enqueue(new PayResultHandler());
    }

    /** The pay state's callback: 267 opens the orders, 268 tells of the failure and closes. */
    class PayResultHandler implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // A failed query is only logged; the next resume or result page sends another one.
            Log.e(TAG, "checkPayState: 查询支付状态失败", e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String responseBody = response.body().string();
            Log.i(TAG, "checkPayState: 支付状态响应=" + responseBody);

            try {
                JSONObject json = new JSONObject(responseBody);
                // A missing state becomes -1, which matches neither branch and leaves the flag
                // unchanged.
                int state = json.optInt("state", -1);

                if (state == 267) {
                    // 支付成功
                    Log.i(TAG, "checkPayState: 支付成功");
                    // The flag is set before the UI work is posted, so a resume arriving
                    // afterwards no longer queries.
                    isPaymentCompleted = true;
                    runOnUiThread(new PayWebViewSecondDispatchRunnable(this, 0));
                } else if (state == 268) {
                    // 支付失败
                    Log.w(TAG, "checkPayState: 支付失败");
                    runOnUiThread(new PayWebViewSecondDispatchRunnable(this, 1));
                } else {
                    // 支付中或其他状态
                    Log.i(TAG, "checkPayState: 支付未完成, state=" + state);
                }
            } catch (Exception e) {
                Log.e(TAG, "checkPayState: 解析响应失败", e);
            }
        }

        /**
         * CLEAR_TOP with SINGLE_TOP removes activities above an existing OrderListActivity and
         * hands it the intent instead of creating another instance; orderState "0" and refresh
         * true travel as extras.
         */
        void navigateToOrderList() {
            Toast.makeText(PayWebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

            // 跳转到订单列表页，并标志需要刷新数据
            Intent intent = new Intent(PayWebViewActivity.this, OrderListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("orderState", "0");
            intent.putExtra("refresh", true); // 标志需要刷新数据
            startActivity(intent);
            // Closes the payment page after starting the order list.
            finish();
        }

        /**
         * Closes the page after the failure toast; there is no retry from here.
         */
        void showPayFailure() {
            Toast.makeText(PayWebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            // 支付失败则直接退出
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: 页面销毁");
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: 页面恢复");

        // 当页面恢复时，如果支付还未完成，继续检查支付状态
        if (!isPaymentCompleted) {
            checkPayState();
        }
    }
}
