/*
 * Shows the registration agreement in a WebView. onCreate wires the back button, configures the
 * WebView and stores the server base URL, then sends one asynchronous GET for the agreement JSON.
 * A successful reply is wrapped into styled HTML on the UI thread, with root-relative image paths
 * made absolute; any failure, bad status, missing body, parse error or missing data loads a fixed
 * failure page instead.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;

import util.AppLog;
import util.UrlUtils;
import base.BaseActivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 用户协议页面
 */
public class UserAgreementActivity extends BaseActivity {
    private static final String TAG = "UserAgreement";
    
    private WebView webView;

    private TextView tvTitle;
    /**
     * Set once in onCreate before the fetch, and then used both to build the request URL and to
     * rewrite image paths inside the UI lambda.
     */
    private String baseUrl;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide btn_back, webview_agreement and tv_title, since all three are
        // used without null checks.
        setContentView(R.layout.activity_user_agreement);
        
        // 设置返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the dispatcher so that registered back callbacks run before the
                // default back handling.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        
        webView = findViewById(R.id.webview_agreement);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("用户协议");
        
        // The WebViewClient keeps clicked links inside this WebView rather than opening an
        // external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        baseUrl = Config.getInstance().getEnvProperty("base.url");
        // Must run after baseUrl is assigned on the line above, or the request URL and image
        // rewrites would use null.
        fetchUserAgreement();
    }
    
    private void fetchUserAgreement() {
        // The agreementCode in the query selects the registration agreement; the privacy page uses
        // the same endpoint with a different code.
        String url = UrlUtils.appendUrl(new StringBuilder(), baseUrl, "/v3/system/front/agreement/detail?agreementCode=register_agreement");
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = AppLog.newRequestBuilder(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        Request request = requestBuilder.build();
                
        com.bumptech.glide.e_2.o(TAG, "请求URL: " + url);
        
        // Callbacks arrive on an OkHttp worker thread, so all WebView calls are posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures show the failure page; no retry is made.
                com.bumptech.glide.e_2.t(TAG, "请求失败: " + e.getMessage(), e);
                showLoadFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // The body can be read only once, so it is kept in json for both the log call
                    // and the parse.
                    String json = response.body().string();
                    AppLog.logResponse("接口返回: ", json, TAG);

                    try {
                        // A body that is not a JSON object throws here and is handled by the catch
                        // below.
                        org.json.JSONObject obj = new org.json.JSONObject(json);
                        org.json.JSONObject data = obj.optJSONObject("data");
                        // No data object shows the failure page; missing title and content fall
                        // back to the default title and an empty body.
                        if (data != null) {
                            String title = data.optString("title", "用户协议");
                            String content = data.optString("content", "");
                            
                            // title, content and baseUrl are captured by the lambda, and
                            // updateTime is read from data on the UI thread.
                            runOnUiThread(() -> {
                                // 包装html和title，图片加上max-width:100%，updateTime样式
                                String html = AppLog.joinHtml("<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                                        "<style>body{color:#222;font-size:16px;padding:0 12px;} h2{text-align:center;} .time{color:#888;text-align:center;margin:12px 0;} img{max-width:100%;height:auto;display:block;margin:12px auto;} </style></head><body><h2>",
                                        title, "</h2>");
                                String updateTime = data.optString("updateTime", "");
                                // A missing or empty updateTime adds no time line.
                                if (!updateTime.isEmpty()) {
                                    html += "<div class='time'>" + updateTime + "</div>";
                                }
                                // 修复图片相对路径
                                html = UrlUtils.joinUrl(html, content.replace("src=\"/", "src=\"" + baseUrl + "/"));
                                html = UrlUtils.joinUrl(html, "</body></html>");
                                // loadDataWithBaseURL with a null base and history URL loads the
                                // string directly as a utf-8 HTML document.
                                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            });
                            
                        } else showLoadFailure();
                    } catch (Exception e) {
                        com.bumptech.glide.e_2.t(TAG, "解析异常: " + e.getMessage(), e);
                        showLoadFailure();
                    }
                } else {
                    // Non-successful codes and empty bodies are logged and show the failure page.
                    com.bumptech.glide.e_2.s(TAG, "接口响应失败: code=" + response.code());
                    showLoadFailure();
                }
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from OkHttp worker callbacks, where touching the
     * WebView directly is not allowed.
     */
    private void showLoadFailure() {
        runOnUiThread(() -> webView.loadDataWithBaseURL(null, "<html><body><h2>加载失败</h2><p>请检查网络连接后重试</p></body></html>", "text/html", "utf-8", null));
    }
}
