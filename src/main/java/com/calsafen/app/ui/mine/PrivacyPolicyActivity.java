/*
 * Shows the privacy agreement, fetched from the server, in a WebView and, when launched with
 * show_consent_buttons, asks the user to accept it. onCreate reads the launch flags, wires the
 * back and consent buttons, and starts a ConsentCountDownTimer that unlocks the agree button. It
 * also sends an asynchronous request whose JSON is wrapped into an HTML page. The caller gets
 * privacy_accepted true or false with RESULT_OK, or RESULT_CANCELED on back when both launch flags
 * are set.
 */
package com.calsafen.app.ui.mine;

import androidx.core.content.ContextCompat;

import app.common.CipherUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;

import util.AppLog;
import util.UrlUtils;
import base.BaseActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 隐私政策页面
 */
public class PrivacyPolicyActivity extends BaseActivity {
    private static final String TAG = "PrivacyPolicy";

    private WebView webView;

    private TextView tvTitle;
    private LinearLayout buttonContainer;
    private Button btnAgree;
    private Button btnDisagree;
    /**
     * Created only by startCountDown, so it stays null outside consent mode; it is cancelled on
     * refusal, on load failure, on back and on destroy, and onDestroy nulls it so the other null
     * checks skip it.
     */
    private CountDownTimer countDownTimer;
    private boolean showConsentButtons = false;
    /**
     * Together with showConsentButtons, it decides whether leaving by back reports
     * RESULT_CANCELED.
     */
    private boolean fromMainActivity = false;
    /**
     * Used both for the initial label, e.g. "同意 (10s)", and for the timer length, 10 × 1000 =
     * 10,000 ms.
     */
    private static final int COUNTDOWN_SECONDS = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // 检查启动参数
        showConsentButtons = getIntent().getBooleanExtra("show_consent_buttons", false);
        fromMainActivity = getIntent().getBooleanExtra("from_main_activity", false);
        
        // 设置返回按钮
        View btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When either flag is false, no result is set here, so the caller gets
                    // whatever result was set earlier.
                    if (fromMainActivity && showConsentButtons) {
                        // 如果是从MainActivity进入且需要显示协议按钮，返回失败结果
                        setResult(RESULT_CANCELED);
                    }
                    // Going through the dispatcher lets any registered back callbacks run before
                    // the default back handling.
                    getOnBackPressedDispatcher().onBackPressed();
                }
            });
        }

        webView = findViewById(R.id.webview);
        tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText("用户隐私协议");
        }

        // 初始化按钮相关视图
        buttonContainer = findViewById(R.id.button_container);
        btnAgree = findViewById(R.id.btn_agree);
        btnDisagree = findViewById(R.id.btn_disagree);

        // 如果需要显示协议按钮，则设置按钮和倒计时
        if (showConsentButtons) {
            // The container must be visible before the buttons are set up, because
            // setupConsentButtons starts the countdown at once, independent of whether the page
            // has loaded.
            buttonContainer.setVisibility(View.VISIBLE);
            setupConsentButtons();
            
            // 强制设置按钮样式
            forceButtonStyles();
        } else {
            buttonContainer.setVisibility(View.GONE);
        }

        // Setting a WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        fetchPrivacyPolicy();
    }

    /**
     * Static accessor that lets ConsentCountDownTimer, a separate class, reach the private agree
     * button.
     */
    public static Button getBtnAgree(PrivacyPolicyActivity activity) {
        return activity.btnAgree;
    }

    private void fetchPrivacyPolicy() {
        // baseUrl is read fresh on each fetch and is captured by the UI lambda below, which uses
        // it to make image paths absolute.
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.joinUrl(baseUrl, "/v3/system/front/agreement/detail?agreementCode=privacy_agreement");
        
        // 获取access token和计算access-check
        SharedPreferences prefs = getSharedPreferences("login_info", 0);
        String accessToken = prefs.getString("access_token", "");
        String random = prefs.getString("random", "");
        // The signed path is the endpoint without its query string, and only this and random go
        // into buildAccessCheck.
        String signPath = "/v3/system/front/agreement/detail";
        String accessCheck = CipherUtils.buildAccessCheck(random, signPath);
        
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = AppLog.newRequestBuilder(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        Request request = requestBuilder.build();
                
        com.bumptech.glide.e_2.o(TAG, "请求URL: " + url);
                
        com.bumptech.glide.e_2.o(TAG, "access-check: " + accessCheck);
        // 令牌不以明文写入日志
        com.bumptech.glide.e_2.o(TAG, "authorization: Bearer "
                + (accessToken != null && !accessToken.isEmpty() ? "***" : ""));
        
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLoadFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses, missing bodies and missing data show the failure page.
                if (response.isSuccessful() && response.body() != null) {
                    // string() consumes the body, so it is read once here and kept in json.
                    String json = response.body().string();
                    AppLog.logResponse("接口返回: ", json, TAG);

                    try {
                        JSONObject obj = new JSONObject(json);
                        // optJSONObject returns null when data is absent or not an object, which
                        // sends the flow to the failure page.
                        JSONObject data = obj.optJSONObject("data");
                        // A missing title falls back to the default text.
                        if (data != null) {
                            String title = data.optString("title", "用户隐私协议");
                            // Missing content becomes an empty string, so the page still renders
                            // with a title and no body.
                            String content = data.optString("content", "");
                            runOnUiThread(() -> {
                                String html = AppLog.joinHtml("<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                                        "<style>body{color:#222;font-size:16px;padding:0 12px;} h2{text-align:center;} .time{color:#888;text-align:center;margin:12px 0;} img{max-width:100%;height:auto;display:block;margin:12px auto;} </style></head><body><h2>",
                                        title, "</h2>");
                                
                                // The time line is added only when updateTime is non-empty; a
                                // missing key gives an empty string and no line.
                                String updateTime = data.optString("updateTime", "");
                                if (!updateTime.isEmpty()) {
                                    html += "<div class='time'>" + updateTime + "</div>";
                                }
                                
                                // Root-relative image paths are made absolute: src="/img/a.png"
                                // becomes src=" followed by baseUrl and /img/a.png. Paths that do
                                // not start with a slash are left alone.
                                html = UrlUtils.joinUrl(html, content.replace("src=\"/", "src=\"" + baseUrl + "/"));
                                html = UrlUtils.joinUrl(html, "</body></html>");
                                // With a null base URL the page has no server origin, so without
                                // the rewrite above, root-relative images would not load.
                                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            });
                        } else showLoadFailure();
                    } catch (Exception ignored) { showLoadFailure(); }
                } else showLoadFailure();
            }
        });
    }

    /** Shows a failure page instead of a blank one; in consent mode agree then stays disabled. */
    private void showLoadFailure() {
        runOnUiThread(() -> {
            // Cancelling before the timer finishes means onFinish never runs, so the agree button
            // is never given its listener.
            if (countDownTimer != null) countDownTimer.cancel();
            webView.loadDataWithBaseURL(null, "<html><body><h2>加载失败</h2><p>请检查网络连接后重试</p></body></html>", "text/html", "utf-8", null);
        });
    }
    
    /**
     * 设置协议确认按钮
     */
    private void setupConsentButtons() {
        
        // 设置同意按钮初始状态（禁用）
        btnAgree.setEnabled(false);
        // The label shows the full count before the first tick replaces it.
        btnAgree.setText("同意 (" + COUNTDOWN_SECONDS + "s)");
        btnAgree.setAlpha(0.5f);
        
        // 设置拒绝按钮
        btnDisagree.setEnabled(true);
        // Refusal cancels the timer first, so a later onFinish cannot re-enable the agree button
        // on a finishing activity.
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bumptech.glide.e_2.o(TAG, "用户点击拒绝按钮");
                // 取消倒计时
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 返回拒绝结果
                Intent result = new Intent();
                result.putExtra("privacy_accepted", false);
                // Refusal is an explicit answer, so it returns RESULT_OK carrying false, unlike
                // back, which returns RESULT_CANCELED.
                setResult(RESULT_OK, result);
                finish();
            }
        });
        
        // 开始倒计时
        startCountDown();
    }
    
    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The 1000L literal makes the product a long; the timer ticks every second and finishes
        // after 10,000 ms.
        countDownTimer = new ConsentCountDownTimer(this, COUNTDOWN_SECONDS * 1000L, 1000L);
        
        countDownTimer.start();
    }
    
    /**
     * 强制设置按钮样式
     */
    private void forceButtonStyles() {
        // Any exception from resource lookup or styling is caught, leaving the buttons with their
        // layout styles instead of crashing onCreate.
        try {
            // 强制设置拒绝按钮样式
            Drawable disagreeBackground = ContextCompat.getDrawable(this, R.drawable.rounded_button);
            // getDrawable can return null, in which case the background from the layout is kept.
            if (disagreeBackground != null) {
                btnDisagree.setBackground(disagreeBackground);
            }
            btnDisagree.setTextColor(ContextCompat.getColor(this, R.color.gray_dark));
            btnDisagree.setTextSize(14);
            btnDisagree.setAllCaps(false);
            
            // 强制设置同意按钮样式
            Drawable agreeBackground = ContextCompat.getDrawable(this, R.drawable.rounded_button_white);
            if (agreeBackground != null) {
                btnAgree.setBackground(agreeBackground);
            }
            btnAgree.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            btnAgree.setTextSize(14);
            btnAgree.setAllCaps(false);
            
            com.bumptech.glide.e_2.o(TAG, "强制设置按钮样式完成");
        } catch (Exception e) {
            com.bumptech.glide.e_2.t(TAG, "设置按钮样式失败", e);
        }
    }
    
    @Override
    public void onBackPressed() {
        // 如果是从MainActivity进入且需要显示协议按钮，返回失败结果
        if (fromMainActivity && showConsentButtons) {
            setResult(RESULT_CANCELED);
        }
        
        // 取消倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onBackPressed();
    }
    
    @Override
    public void onDestroy() {
        // The timer is cancelled and cleared so that no later tick or finish touches the agree
        // button after the activity is gone.
        super.onDestroy();
        // 取消倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
