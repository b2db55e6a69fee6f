/*
 * Shows the platform rules agreement in a WebView. onCreate reads the base URL and starts
 * fetchPlatformRule, which sends an asynchronous GET for the terrace_rule_agreement detail and
 * passes the reply to PlatformRuleCallback. The static accessors give that callback the WebView,
 * the base URL and the error-page helpers. Errors are rendered as an inline HTML page in the
 * WebView.
 */
package com.calsafen.app.ui.mine;

import androidx.appcompat.app.AppCompatActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.common.CipherUtils;
import util.AppLog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;

public class PlatformRuleActivity extends AppCompatActivity {
    private WebView webView;
    private TextView tvTitle;
    private String baseUrl;

    // 供响应回调和分发类访问的入口
    public static void callLoadErrorPage(PlatformRuleActivity activity, String errorMsg) {
        activity.loadErrorPage(errorMsg);
    }

    public static void callOnBackClick(PlatformRuleActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static String getBaseUrl(PlatformRuleActivity activity) {
        return activity.baseUrl;
    }

    public static WebView getWebView(PlatformRuleActivity activity) {
        return activity.webView;
    }

    public static void callShowErrorPage(PlatformRuleActivity activity, String errorMsg) {
        activity.showErrorPage(errorMsg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_rule);

        findViewById(R.id.btn_back).setOnClickListener(new MineClickListener(4, this));
        webView = (WebView) findViewById(R.id.wv_rule);
        tvTitle = (TextView) findViewById(R.id.tv_rule_title);
        tvTitle.setText("平台规则");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        baseUrl = Config.getInstance().getEnvProperty("base.url");
        fetchPlatformRule();
    }

    private void fetchPlatformRule() {
        String apiPath = "/v3/system/front/agreement/detail?agreementCode=terrace_rule_agreement";
        String requestUrl = baseUrl + apiPath;

        // Credentials come from the login_info preferences; a missing key reads as an empty
        // string.
        SharedPreferences prefs = getSharedPreferences("login_info", 0);
        String accessToken = prefs.getString("access_token", "");
        String randomStr = prefs.getString("random", "");
        // The access-check is signed over the path without its query string.
        String accessCheckPath = "/v3/system/front/agreement/detail";
        // Computed even without credentials, but sent only when both values are present.
        String accessCheck = CipherUtils.buildAccessCheck(randomStr, accessCheckPath);

        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = AppLog.newRequestBuilder(requestUrl, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // Without both a token and a random value the request goes out with no auth headers.
        if (!accessToken.isEmpty() && !randomStr.isEmpty()) {
            builder.addHeader("access-check", accessCheck);
            builder.addHeader("authorization", "Bearer " + accessToken);
        }
        builder.get();
        Request request = builder.build();

        com.bumptech.glide.e_2.o("PlatformRule", "请求URL: " + requestUrl);

        client.newCall(request).enqueue(new PlatformRuleCallback(this));
    }

    private void showErrorPage(String errorMsg) {
        // Can be called from any thread; it posts to the UI thread because loadErrorPage touches
        // the WebView.
        runOnUiThread(() -> loadErrorPage(errorMsg));
    }

    private void loadErrorPage(String errorMsg) {
        // The message is placed inside the error div of a small centered page.
        String htmlContent = AppLog.concat("<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'><style>body{color:#222;font-size:16px;padding:20px;text-align:center;} .error{color:#ff4444;margin:20px 0;} </style></head><body><h2>加载失败</h2><div class='error'>",
                errorMsg, "</div><p>请检查网络连接后重试</p></body></html>");
        // With a null base URL and history URL the page is shown from the given HTML string alone.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }
}
