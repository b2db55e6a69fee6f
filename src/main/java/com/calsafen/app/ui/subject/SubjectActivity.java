/*
 * Shows a subject web page in a WebView and lets that page's script open native screens. onCreate
 * finds the views, configures the WebView with JavaScript, storage, a bridge object and its
 * clients, and then builds the page URL from the decoId, decoName and baseUrl extras and loads it.
 * After every page finishes, an injected script defines window.AppBridge.navigate. That function
 * turns its payload into a string and forwards it to AndroidAppBridge.navigate, which reads the
 * payload's type and starts a product, category, login or nested subject screen, or loads another
 * web URL in place. Back presses walk the WebView history before the activity closes.
 */
package com.calsafen.app.ui.subject;

import util.AppLog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.ui.product.ProductListActivity;

import org.json.JSONObject;

import base.BaseActivity;

public class SubjectActivity extends BaseActivity {
    /**
     * loadSubjectPage reads these keys, while the bridge's "Subject" case writes the same keys as
     * literals, so renaming one means changing both.
     */
    public static final String EXTRA_DECO_ID = "decoId";
    public static final String EXTRA_DECO_NAME = "decoName";

    public static final String EXTRA_BASE_URL = "baseUrl";

    private static final String TAG = "SubjectActivity";
    private WebView webView;
    private TextView tvTitle;
    private ImageView btnBack;

    public void onBackButtonClick(View v) {
        finish();
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public class AndroidAppBridge {
        @JavascriptInterface
        public void navigate(String payload) {
            try {
                JSONObject json = new JSONObject(payload);
                String type = json.optString("type", "");
                JSONObject params = json.optJSONObject("params");
                com.bumptech.glide.e_2.o(TAG, "AppBridge.navigate: type=" + type + ", params=" + (params != null ? params.toString() : "null"));
                
                switch (type) {
                    case "GoodsDetail":
                        if (params != null) {
                            // The -1 default and the > 0 check reject an id that is missing, zero
                            // or negative. optLong also accepts a numeric string such as "12". The
                            // id is passed on as a String extra.
                            long goodsId = params.optLong("goodsId", -1);
                            String goodsName = params.optString("goodsName", "");
                            if (goodsId > 0) {
                                Intent intent = new Intent(SubjectActivity.this, ProductDetailActivity.class);
                                intent.putExtra("goods_id", String.valueOf(goodsId));
                                if (!TextUtils.isEmpty(goodsName)) intent.putExtra("goodsName", goodsName);
                                intent.putExtra("sourceFrom", "subject");
                                startActivity(intent);
                            } else {
                                Log.w(TAG, "GoodsDetail 缺少有效 goodsId");
                            }
                        }
                        break;
                    case "H5":
                        if (params != null) {
                            String url = params.optString("url", "");
                            if (!TextUtils.isEmpty(url) && isWebUrl(url)) {
                                // loadUrl must run on the UI thread, and this method runs on the
                                // bridge thread. The URL loads in this same WebView, so it joins
                                // the history that onBackPressed walks.
                                runOnUiThread(() -> webView.loadUrl(url));
                            } else {
                                Log.w(TAG, "H5 url 无效: " + url);
                            }
                        }
                        break;
                    case "Subject":
                        if (params != null) {
                            // A missing decoId becomes the string "-1", and this case opens the
                            // new screen without checking the id.
                            String subjectId = String.valueOf(params.optLong("decoId", -1));
                            String subjectName = params.optString("decoName", "");
                            Intent intent = new Intent(SubjectActivity.this, SubjectActivity.class);
                            intent.putExtra("decoId", subjectId);
                            intent.putExtra("decoName", subjectName);
                            // Forwards this screen's own base URL so the nested subject page is
                            // built against the same scheme and host.
                            intent.putExtra("baseUrl", getIntent().getStringExtra(EXTRA_BASE_URL));
                            startActivity(intent);
                        }
                        break;
                    case "CategorySearch":
                        if (params != null) {
                            int id = params.optInt("id", -1);
                            String name = params.optString("name", "");
                            if (id > 0) {
                                Intent intent = new Intent(SubjectActivity.this, ProductListActivity.class);
                                // The id goes out as an int extra under categoryId2, and the > 0
                                // check has already rejected missing or non-positive ids.
                                intent.putExtra("categoryId2", id);
                                intent.putExtra("categoryName", name);
                                intent.putExtra("from_webview", true);
                                startActivity(intent);
                            } else {
                                Log.w(TAG, "CategorySearch 缺少有效 id");
                            }
                        }
                        break;
                    case "AuthFail":
                        // Needs no params, so it runs even when params is null.
                        Intent loginIntent = new Intent(SubjectActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        break;
                    default:
                        Log.w(TAG, "未处理的AppBridge类型: " + type);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "AppBridge.navigate 解析失败", e);
            }
        }
    }

    /**
     * Must run before setupWebView and loadSubjectPage, because both use the fields assigned here.
     */
    private void initViews() {
        webView = findViewById(R.id.webView);
        tvTitle = findViewById(R.id.tvTitle);
        btnBack = findViewById(R.id.btnBack);
        
        // 设置返回按钮点击事件
        btnBack.setOnClickListener(v -> onBackButtonClick(v));
    }

    /**
     * If decoName is null or empty, the title falls back to the fixed label.
     */
    private void loadSubjectPage() {
        Intent intent = getIntent();
        String decoId = intent.getStringExtra(EXTRA_DECO_ID);
        String decoName = intent.getStringExtra(EXTRA_DECO_NAME);
        String passedBaseUrl = intent.getStringExtra(EXTRA_BASE_URL);
        
        // 设置标题
        if (decoName != null && !decoName.isEmpty()) {
            tvTitle.setText(decoName);
        } else {
            tvTitle.setText("专题");
        }
        
        // 构建H5页面URL
        String url;
        if (passedBaseUrl != null && !passedBaseUrl.isEmpty()) {
            // 使用 Uri 构建，确保 encode
            Uri base = Uri.parse(passedBaseUrl);
            url = new Uri.Builder()
                    .scheme(base.getScheme())
                    .encodedAuthority(base.getEncodedAuthority())
                    .path("/h5/subject")
                    .appendQueryParameter("containerType", "app")
                    .appendQueryParameter("subjectId", decoId != null ? decoId : "")
                    .appendQueryParameter("subjectName", decoName != null ? decoName : "")
                    .build()
                    .toString();
        } else {
            // 未传入时使用配置的 H5 地址
            String baseUrl = Config.getInstance().getEnvProperty("frontend.base.url") + "/subject?containerType=app";
            // Without a base URL, the configured frontend.base.url gets "/subject" and the values
            // are concatenated as received, with null turned into an empty value. This path has no
            // "/h5" segment.
            url = baseUrl + "&subjectId=" + (decoId != null ? decoId : "") +
                  "&subjectName=" + (decoName != null ? decoName : "");
        }
        
        AppLog.logAppended(new StringBuilder("加载专题页: decoId=").append(decoId).append(", decoName=")
                .append(decoName).append(", url="), url, TAG);
        // The bridge and the clients are already installed by setupWebView, so the first page load
        // is covered.
        webView.loadUrl(url);
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        
        // 设置User-Agent，标识App环境
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " LhypApp/1.0");
        
        // 注入JS桥
        webView.addJavascriptInterface(new AndroidAppBridge(), "AndroidAppBridge");
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLog.logConcat("专题页加载完成: ", url, TAG);

                // 注入 JS Shim，将 WebView AppBridge 适配为与标准一致的 AppBridge 接口
                String js = "(function(){\n" +
                        "  if (!window.AppBridge) { window.AppBridge = {}; }\n" +
                        "  window.AppBridge.navigate = function(payload){\n" +
                        "    try {\n" +
                        "      var data = (typeof payload === 'string') ? payload : JSON.stringify(payload);\n" +
                        "      if (window.AndroidAppBridge && window.AndroidAppBridge.navigate) {\n" +
                        "        window.AndroidAppBridge.navigate(data);\n" +
                        "      }\n" +
                        "    } catch(e) { console.log('AppBridge navigate error', e); }\n" +
                        "  };\n" +
                        "})();";
                // The script runs again after every page finishes because each navigation starts a
                // fresh window object. Until it has run on a page, window.AppBridge.navigate is
                // undefined there. Object payloads are passed through JSON.stringify, so the Java
                // side always receives a string.
                view.evaluateJavascript(js, null);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppLog.logConcat("专题页开始加载: ", url, TAG);
            }
            
            // Always returns true, so the WebView never handles a link itself. http and https
            // links are loaded into this view through loadUrl, and any other scheme is ignored.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 允许H5页面内的链接跳转
                if (url != null && isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Only logs the page title and skips "about:blank". tvTitle keeps the title set in
                // loadSubjectPage.
                if (title != null && !title.isEmpty() && !title.equals("about:blank")) {
                    com.bumptech.glide.e_2.o(TAG, "H5页面标题: ".concat(title));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pages loaded inside this WebView are stepped back first, and the activity closes only
        // when the history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own title text and back button.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Order matters: the layout must be inflated before initViews finds the views, and the
        // WebView must be set up before loadSubjectPage loads the URL.
        setContentView(R.layout.activity_subject);
        initViews();
        setupWebView();
        loadSubjectPage();

    }
    
    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate failed before initViews assigned the
        // field.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
