/*
 * Shows a payment page in a WebView, started through start() with the payment URL and order id as
 * extras. Whenever a page whose scheme, host and port match the payment URL finishes loading, a
 * script defines window.wx shims that forward calls to the AndroidPayment JavaScript interface.
 * requestPayment parses the payment fields and hands them to PayManager, and success or failure
 * goes back through notifyPaymentResult. Every interface method first checks currentPageUrl, which
 * the WebViewClient writes on the UI thread while WebView calls the interface on its own
 * background thread.
 */
package com.calsafen.app.ui.payment;

import app.ui.util.PayResultMessage;

import app.common.DispatchClickListener;
import app.common.PayListener;
import app.common.PayManager;
import app.common.PaymentRunnable;

import util.AppLog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bumptech.glide.e_2;

import base.BaseActivity;

import com.calsafen.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWebViewActivity extends BaseActivity {
    
    private static final String TAG = "PaymentWebViewActivity";
    
    // 传递的参数
    private String orderId;
    
    // WebView相关组件
    private WebView webView;
    private String paymentUrl; // 支付页面URL
    /**
     * This is volatile because the JavaScript interface methods read it from a thread other than
     * the one that writes it.
     */
    private volatile String currentPageUrl; // 当前页面URL
    
    /**
     * 即起动本 Activity 的便捷方法
     * @param c 上下文
     * @param orderId 订单ID
     */
    public static void start(Context c, String paymentUrl, String orderId) {
        Intent i = new Intent(c, PaymentWebViewActivity.class);
        // These extra keys must match the ones onCreate reads. A missing URL makes the page close
        // straight away.
        i.putExtra("payment_url", paymentUrl);
        i.putExtra("order_id", orderId);
        c.startActivity(i);
    }
    
    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        e_2.o(TAG, "onCreate: 创建支付WebView页面");
        
        // The layout has to be set before initWebView and the back button look up their views, and
        // initWebView has to run before loadPaymentPage, which uses webView.
        setContentView(R.layout.activity_payment_webview);
        
        // 获取传递的参数
        paymentUrl = getIntent().getStringExtra("payment_url");
        orderId = getIntent().getStringExtra("order_id");
        
        e_2.o(TAG, "onCreate: paymentUrl=" + paymentUrl + ", orderId=" + orderId);
        
        findViewById(R.id.btn_back).setOnClickListener(new DispatchClickListener(7, this));
        
        // 初始化WebView
        initWebView();
        
        // 加载支付页面
        loadPaymentPage();
    }
    
    @Override
    public void onDestroy() {
        if (webView != null) {
            // Destroying the WebView before super releases its renderer and the JavaScript bridge
            // along with the activity.
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 返回按钮点击回调
     */
    public static void onBackButtonClick(PaymentWebViewActivity activity, View view) {
        activity.handleBackClick(view);
    }

    /**
     * 适配器脚本执行结果回调
     */
    public static void onAdapterInjected(String result) {
        logAdapterInjectResult(result);
    }

    /**
     * 在主线程中把支付结果传给页面
     */
    public static void onPaymentResultReady(PaymentWebViewActivity activity, String status, String message) {
        activity.evaluatePaymentResult(status, message);
    }

    private void handleBackClick(View view) {
        e_2.o(TAG, "返回按钮点击");
        finish();
    }

    private static void logAdapterInjectResult(String result) {
        AppLog.logJoined("injectPaymentAdapter: 适配器注入结果 - ", result, TAG);
    }

    private void evaluatePaymentResult(String status, String message) {
        // 参数转成JS字符串字面量，避免引号破坏脚本
        String quotedStatus = JSONObject.quote(String.valueOf(status));
        String quotedMessage = JSONObject.quote(String.valueOf(message));
        // The page's own window.onPaymentResult is preferred, then window.wx.onPaymentResult. If
        // neither exists, the result is only logged to the page console.
        String script = "if(window.onPaymentResult) {   window.onPaymentResult(" + quotedStatus + ", " + quotedMessage
                + "); } else if(window.wx && window.wx.onPaymentResult) {   window.wx.onPaymentResult(" + quotedStatus
                + ", " + quotedMessage
                + "); } else {   console.log('支付结果回调函数未定义'); }";
        // The result is discarded. WebView must be called on the UI thread, which is why
        // notifyPaymentResult posts to that thread.
        webView.evaluateJavascript(script, null);
    }
    
    /**
     * 初始化WebView
     */
    private void initWebView() {
        e_2.o(TAG, "initWebView: 初始化支付WebView");
        
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        
        // 允许执行js调用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, as the browser
        // decides.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        
        // 添加微信小程序user-agent标识
        String userAgent = webSettings.getUserAgentString() + " miniProgram micromessenger/8.0.0 MiniProgram/WebView";
        webSettings.setUserAgentString(userAgent);
        AppLog.logJoined("initWebView: 设置User-Agent - ", userAgent, TAG);
        
        // 注册JavaScript接口
        webView.addJavascriptInterface(new PaymentInterface(), "AndroidPayment");
        
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recording the URL when loading starts means interface calls made during the load
                // are checked against the new page, not the previous one.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);  
                currentPageUrl = url;
                AppLog.logJoined("onPageFinished: 页面加载完成 - ", url, TAG);
                
                // 注入小程序API适配器
                if (isPaymentOrigin(url)) {
                    injectPaymentAdapter();
                }
            }
        });
    }

    /**
     * 判断URL是否与支付页面同源
     */
    private boolean isPaymentOrigin(String url) {
        // A missing URL on either side counts as a different origin.
        if (url == null || paymentUrl == null) {
            return false;
        }
        Uri expected = Uri.parse(paymentUrl);
        Uri actual = Uri.parse(url);
        // The path is ignored. The port is compared exactly, and getPort gives -1 when no port is
        // written, so a URL with no port doesn't match the same host with :443 written out.
        return expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && expected.getHost() != null && expected.getHost().equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort();
    }
    
    /**
     * 返回订单ID
     */
    public static java.lang.String getOrderId2(PaymentWebViewActivity a) {
        // This static accessor lets the inner interface class read the private orderId.
        return a.orderId;
    }

    /**
     * 注入支付适配器脚本
     */
    private void injectPaymentAdapter() {
        e_2.o(TAG, "injectPaymentAdapter: 注入支付适配器");
        String adapterScript = getPaymentAdapterScript();
        
        // The function text is wrapped as (function…)(); so the WebView defines and runs it in one
        // evaluation.
        String script = "(" + adapterScript + ")();";
        webView.evaluateJavascript(script, PaymentWebViewActivity::onAdapterInjected);
    }
    
    /**
     * 获取支付适配器脚本
     */
    private String getPaymentAdapterScript() {
        // An existing window.wx is kept and only extended. requestPayment never calls the options
        // callbacks, and the result reaches the page only through onPaymentResult. showToast uses
        // title, then message, then an empty string. login always calls success with a fixed code
        // and never calls fail.
        return "function() {" +
               "  console.log('开始注入支付适配器');" +
               "  /* 模拟微信小程序支付API */" +
               "  window.wx = window.wx || {};" +
               "  window.wx.requestPayment = function(options) {" +
               "    console.log('wx.requestPayment called:', options);" +
               "    " +
               "    /* 调用Android支付接口 */" +
               "    AndroidPayment.requestPayment(JSON.stringify(options));" +
               "  };" +
               "  " +
               "  /* 模拟其他微信API */" +
               "  window.wx.showToast = function(options) {" +
               "    AndroidPayment.showToast(options.title || options.message || '');" +
               "  };" +
               "  " +
               "  /* 模拟登录API */" +
               "  window.wx.login = function(options) {" +
               "    console.log('wx.login called');" +
               "    if (options && options.success) {" +
               "      options.success({ code: 'APP_LOGIN_CODE' });" +
               "    }" +
               "  };" +
               "  " +
               "  console.log('支付适配器注入完成');" +
               "}";
    }
    
    /**
     * 加载支付页面
     */
    private void loadPaymentPage() {
        AppLog.logAppended(new StringBuilder("loadPaymentPage: 加载支付页面 - "), this.paymentUrl, TAG);

        // With no URL the user sees a toast and the activity closes without loading anything.
        if (paymentUrl == null || paymentUrl.isEmpty()) {
            Log.e(TAG, "loadPaymentPage: 支付URL为空");
            Toast.makeText(this, "支付页面地址错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        webView.loadUrl(paymentUrl);
    }
    
    /**
     * 通知页面支付结果
     *   
     */
    private void notifyPaymentResult(String status, String message) {
        e_2.o(TAG, "notifyPaymentResult: 通知支付结果 - " + status + ", " + message);
        
        // PayListener callbacks may arrive on any thread, so the step that touches the page is
        // posted to the UI thread.
        runOnUiThread(new PaymentRunnable(this, status, message, 7));
    }
    

    
    /**
     * 支付JavaScript接口
     */
    public class PaymentInterface {

        /**
         * 在主线程中显示提示
         */
        public static void showToastOnUiThread(PaymentInterface pi, String message) {
            pi.displayToast(message);
        }

        /**
         * 在主线程中关闭页面
         */
        public static void closeOnUiThread(PaymentInterface pi) {
            pi.finishPage();
        }

        private void finishPage() {
            PaymentWebViewActivity.this.finish();
        }

        private void displayToast(String message) {
            Toast.makeText(PaymentWebViewActivity.this, message, Toast.LENGTH_SHORT).show();
        }
        
        @JavascriptInterface
        public String getOrderId() {
            // Other origins and a missing order id both return an empty string, so the script
            // always gets a string back.
            if (!isPaymentOrigin(currentPageUrl)) {
                return "";
            }
            e_2.o(TAG, "getOrderId: 返回订单ID - " + getOrderId2(PaymentWebViewActivity.this));

            return getOrderId2(PaymentWebViewActivity.this) != null ? getOrderId2(PaymentWebViewActivity.this) : "";
        }
        
        @JavascriptInterface
        public void requestPayment(String paymentDataJson) {
            if (!isPaymentOrigin(currentPageUrl)) {
                // Calls from another origin are dropped silently, and the page gets no result
                // callback.
                return;
            }
            AppLog.logJoined("requestPayment: 收到支付请求 - ", paymentDataJson, TAG);
            
            try {
                // optString returns an empty string for any missing key, so absent fields are
                // passed to PayManager as empty strings rather than failing here.
                JSONObject paymentData = new JSONObject(paymentDataJson);
                
                // 提取支付参数
                String timeStamp = paymentData.optString("timeStamp");
                String nonceStr = paymentData.optString("nonceStr");
                String prepayId = paymentData.optString("package");
                String signType = paymentData.optString("signType");
                String paySign = paymentData.optString("paySign");
                
                e_2.o(TAG, "requestPayment: 解析支付参数 - timeStamp=" + timeStamp + ", nonceStr=" + nonceStr + ", package=" + prepayId);
                
                // 使用PayManager调用真实支付
                PayManager payManager = PayManager.getInstance(PaymentWebViewActivity.this);
                // PayManager is obtained as a shared instance created from this activity. Its
                // listener reports the outcome back to the page with the status text success or
                // fail.
                payManager.launchWxPayDirect(timeStamp, nonceStr, prepayId, signType, paySign, new PayListener() {
                    @Override
                    public void onPaySuccess() {
                        e_2.o(TAG, "requestPayment: 支付成功");
                        notifyPaymentResult("success", "");
                    }
                    
                    @Override
                    public void onPayFailed(String errorMsg) {
                        AppLog.logJoined("requestPayment: 支付失败 - ", errorMsg, TAG);
                        notifyPaymentResult("fail", errorMsg);
                    }
                });
                
            } catch (JSONException e) {
                Log.e(TAG, "requestPayment: 解析支付数据失败", e);
                // Malformed JSON is reported to the page as a failure with a fixed parameter-error
                // message, and PayManager is never called.
                notifyPaymentResult("fail", "支付参数错误");
            }
        }
        
        @JavascriptInterface
        public void showToast(String message) {
            if (!isPaymentOrigin(currentPageUrl)) {
                return;
            }
            AppLog.logJoined("showToast: ", message, TAG);
            // Toasts must be shown on the UI thread, and this method runs on the WebView's bridge
            // thread.
            runOnUiThread(new PayResultMessage(this, 15, message));
        }
        
        @JavascriptInterface
        public void closePage() {
            if (!isPaymentOrigin(currentPageUrl)) {
                return;
            }
            e_2.o(TAG, "closePage: 关闭支付页面");
            // finish is posted to the UI thread as well, for the same threading reason.
            runOnUiThread(this::finishPage);
        }
    }
    
}
