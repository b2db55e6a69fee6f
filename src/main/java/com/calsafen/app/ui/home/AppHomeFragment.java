/*
 * Hosts a WebView that shows a configured H5 home page and turns the page's requests into native
 * Activity launches. onViewCreated calls setupWebView, which reads homeUrl and configures the
 * view, and then either restores saved history or waits on a privacy check before calling
 * loadHomePage, which adds login tokens read from SharedPreferences to the URL as query
 * parameters. Error and retry handlers post delayed tasks that lead back to loadHomePage or to a
 * plain loadUrl. Page scripts reach WebAppInterface, registered as "AndroidBridge", on a thread
 * other than the main one, so work that touches the WebView or the UI is posted to the main
 * looper. The hasLoaded, firstLoadCleared and throttle fields are shared by all these paths, and
 * setupWebView must run first because every load needs the webView and homeUrl it sets.
 */
package com.calsafen.app.ui.home;

import privacy.PrivacyPrefs;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.StoreRouter;
import util.AppLog;
import com.bumptech.glide.e_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.coupon.MyCouponActivity;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.mine.FollowStoreActivity;
import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.ui.product.ProductListActivity;
import com.calsafen.app.ui.product.ProductSearchActivity;
import com.calsafen.app.ui.region.RegionCategoryActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.app.ui.store.StoreListActivity;
import com.calsafen.app.ui.subject.SubjectActivity;

import org.json.JSONObject;

public class AppHomeFragment extends Fragment {

    private static final String TAG = "AppHomeFragment";
    /**
     * Used by shouldThrottleNavigation, which compares the gap in milliseconds since the last
     * navigation against this value with a strict less-than.
     */
    private static final long NAVIGATION_THROTTLE_MS = 1000L; // 1秒内的重复导航会被节流
    
    /**
     * Set in setupWebView and set back to null in onDestroy, so every method that guards on null
     * does nothing once the fragment is destroyed.
     */
    private WebView webView;
    SwipeRefreshLayout swipeRefreshLayout;
    private String homeUrl;
    /**
     * Declared volatile because getAppAuthInfo reads it on the JavaScript bridge thread, and the
     * write must be visible to that thread.
     */
    volatile String currentPageUrl; // 当前页面URL，由WebViewClient在页面开始加载时记录
    private boolean isPageAtTop = true; // 标记页面是否在顶部
    /**
     * Belongs to the fragment instance, so the first-load clearing of cache, cookies and storage
     * happens once per instance and not again when the view is recreated or a retry runs.
     */
    private boolean firstLoadCleared = false; // 首次加载是否已清理缓存
    /**
     * Stays set across view recreation. It is cleared only by the reload and retry paths so that
     * they can get past the skip guard in loadHomePage.
     */
    private boolean hasLoaded = false; // 标记是否已执行过初始加载，避免重复加载
    
    // 页面加载耗时统计
    long pageLoadStartTs = 0L;
    long pageLoadFinishTs = 0L;
    
    // 节流相关
    private String lastNavigationType = null;
    /**
     * Together with lastNavigationType and lastNavigationTime, this holds the most recent
     * navigation seen by shouldThrottleNavigation, whether or not that navigation was throttled.
     */
    private String lastNavigationTarget = null;
    private long lastNavigationTime = 0L;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_app_home, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The skip check below compares by identity. When the fragment's view is recreated,
        // findViewById returns a new WebView that is not the old field value, so the whole setup
        // runs again on the new view.
        e_2.o(TAG, "onViewCreated: Fragment创建，hasLoaded=" + hasLoaded);
        
        // 如果已经加载过且有URL，跳过重复初始化和加载
        if (hasLoaded && webView != null && webView == view.findViewById(R.id.webView)
                && webView.getUrl() != null && !webView.getUrl().isEmpty()) {
            e_2.o(TAG, "onViewCreated: 已加载过，跳过重复初始化");
            return;
        }
        
        // 初始化WebView
        setupWebView(view);
        
        // 尝试恢复WebView状态
        if (savedInstanceState != null && webView != null) {
            try {
                // restoreState rebuilds the history saved by onSaveInstanceState. When it returns
                // entries, the method returns early, which skips the privacy gate and the
                // first-load clearing in loadHomePage as well.
                WebBackForwardList restoredList = webView.restoreState(savedInstanceState);
                if (restoredList != null && restoredList.getSize() > 0) {
                    hasLoaded = true;
                    e_2.o(TAG, "onViewCreated: 已恢复WebView状态，历史条目=" + restoredList.getSize());
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "onViewCreated: 恢复WebView状态失败", e);
            }
        }
        
        // 检查隐私政策状态，决定是否立即加载首页
        if (shouldLoadHomePage()) {
            // WebView尚无URL时加载首页，否则仅标记为已加载
            if (webView != null && (webView.getUrl() == null || webView.getUrl().isEmpty())) {
                // Reached only when setupWebView left a WebView in place and nothing has been
                // loaded into it yet. If the privacy gate blocks here, the page is loaded later by
                // onPrivacyPolicyCompleted.
                loadHomePage();
            } else {
                // The WebView already has a URL, for example one it got during setup, so the
                // fragment records it as loaded without starting a second load.
                hasLoaded = true;
            }
        } else {
            // 如果隐私政策尚未完成，延迟加载首页
            e_2.o(TAG, "onViewCreated: 隐私政策流程未完成，延迟加载首页");
        }
    }

    /**
     * Finds the views, reads homeUrl and configures settings, the bridge and the clients. An empty
     * or unreadable homeUrl makes it return early, which leaves the WebView with no settings,
     * bridge or clients, while the swipe layout is already disabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View root) {
        e_2.o(TAG, "setupWebView: 开始初始化WebView");
        
        // 记录设备信息用于调试
        String androidVersion = Build.VERSION.RELEASE;
        int apiLevel = Build.VERSION.SDK_INT;
        e_2.o(TAG, "setupWebView: Android版本=" + androidVersion + " API=" + apiLevel);
        
        // 查找下拉刷新布局和WebView
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        webView = root.findViewById(R.id.webView);
        if (webView == null) {
            e_2.s(TAG, "setupWebView: WebView为null，初始化失败");
            return;
        }
        e_2.o(TAG, "setupWebView: WebView初始化成功");
        
        // 首先禁用下拉刷新，避免与WebView滑动冲突
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
            // The pull-to-refresh gesture goes to reloadHomePage. The scroll listener registered
            // later decides when this gesture is enabled.
            swipeRefreshLayout.setOnRefreshListener(this::reloadHomePage);
            e_2.o(TAG, "setupWebView: 已禁用下拉刷新以避免滑动冲突");
        }

        try {
            // 从环境配置读取首页URL
            homeUrl = Config.getInstance().getEnvProperty("h5.home.url");
            e_2.o(TAG, "setupWebView: 读取到 homeUrl=" + homeUrl);
        } catch (Exception e) {
            Log.e(TAG, "setupWebView: 读取homeUrl失败，终止首页加载", e);
            return;
        }
        
        // trim() makes a value made only of whitespace count as missing, the same as null.
        if (homeUrl == null || homeUrl.trim().isEmpty()) {
            Log.e(TAG, "setupWebView: homeUrl为空，终止首页加载");
            return;
        }

        WebSettings settings = webView.getSettings();
        e_2.o(TAG, "setupWebView: 开始配置WebSettings");
        
        // 基本设置
        settings.setJavaScriptEnabled(true);
        e_2.o(TAG, "setupWebView: JavaScript已启用");
        settings.setDomStorageEnabled(true);
        e_2.o(TAG, "setupWebView: DOM存储已启用");
        // The cache mode works together with the _t timestamp that loadHomePage adds to the URL,
        // so the home page is always fetched over the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 禁用缓存，强制从网络加载
        e_2.o(TAG, "setupWebView: 缓存模式=LOAD_NO_CACHE");
        
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File and content access stay enabled on every API level. The file-URL cross-origin flags
        // are turned off only in the Android 11+ block below.
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        
        // 在原有UA基础上追加自定义标识
        String userAgent = settings.getUserAgentString();
        // The unchanged UA string is kept here so that the app marker can be appended to it
        // further down rather than replacing it.
        AppLog.info("setupWebView: 原始UserAgent=", userAgent, TAG);
        
        // 记录WebView相关信息用于调试
        try {
            // WebView.getCurrentWebViewPackage exists only from API 26, hence the version check.
            // It can still return null, and that case is logged separately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                if (webViewPackage != null) {
                    e_2.o(TAG, "setupWebView: WebView版本=" + webViewPackage.versionName);
                    e_2.o(TAG, "setupWebView: WebView包名=" + webViewPackage.packageName);
                    e_2.o(TAG, "setupWebView: WebView版本代码=" + webViewPackage.versionCode);
                } else {
                    e_2.N(TAG, "setupWebView: WebView包信息为null");
                }
            } else {
                e_2.o(TAG, "setupWebView: Android版本低于8.0，无法获取WebView包信息");
            }
        } catch (Exception e) {
            if (e_2.C()) {
                Log.w(TAG, "setupWebView: 无法获取WebView版本信息", e);
            }
        }
        
        // Android 11+ 特定设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 不允许混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            e_2.o(TAG, "setupWebView: Android 11+ 禁止混合内容");
            
            // 禁止file URL页面跨源访问
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            e_2.o(TAG, "setupWebView: Android 11+ 设置文件访问权限");
        }

        // Android 10+ 渲染优先级设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            e_2.o(TAG, "setupWebView: Android 10+ 启用高优先级渲染");
        }

        // 禁用缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        
        // 确保WebView可以接收触摸事件
        webView.setClickable(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        e_2.o(TAG, "setupWebView: WebView触摸事件配置完成");
        
        // 设置APP UserAgent，标识该WebView运行于APP内（不覆盖原始UA）
        String appUserAgent = userAgent + " LHYPApp/Android";
        // Appends a fixed marker to the platform UA, which lets the page tell it is running inside
        // the app while the original UA tokens stay in place.
        settings.setUserAgentString(appUserAgent);
        AppLog.info("setupWebView: 设置UserAgent为APP环境 - ", appUserAgent, TAG);
        
        // 添加JavaScript接口用于H5调用APP方法
        webView.addJavascriptInterface(new WebAppInterface(), "AndroidBridge");
        e_2.o(TAG, "setupWebView: 添加JavaScript接口 - AndroidBridge");

        // AppHomeWebViewClient receives this fragment so that it can call back into the
        // package-private handlers such as the error, retry and external-URL methods.
        webView.setWebViewClient(new AppHomeWebViewClient(this));

        // 监听WebView滚动状态
        if (webView != null && swipeRefreshLayout != null) {
            // Pull-to-refresh is enabled only at scrollY == 0, so a downward swipe inside a
            // scrolled page scrolls the page instead of starting a refresh.
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // 只有当WebView滚动到顶部时才启用下拉刷新
                    swipeRefreshLayout.setEnabled(scrollY == 0);
                }
            });
        }

        // 转发控制台输出、记录进度，并自动确认JS对话框
        webView.setWebChromeClient(new WebChromeClient() {
            // Each JS dialog handler confirms at once and returns true, so no dialog is shown:
            // alert returns right away, confirm() yields true, prompt() yields an empty string and
            // beforeunload lets the page leave.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AppLog.warn("JS Alert from ", url, ": ", message, TAG);
                if (result != null) {
                    result.confirm();
                }
                return true;
            }
            
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                AppLog.warn("JS Confirm from ", url, ": ", message, TAG);
                if (result != null) {
                    result.confirm();
                }
                return true;
            }
            
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                AppLog.logBuilder(new StringBuilder("JS Prompt from ").append(url).append(": ").append(message).append(", default="),
                        defaultValue, TAG);
                if (result != null) {
                    // Confirming with "" makes the page's prompt() call receive an empty string,
                    // whatever defaultValue the page supplied.
                    result.confirm("");
                }
                return true;
            }
            
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                AppLog.warn("JS BeforeUnload from ", url, ": ", message, TAG);
                if (result != null) {
                    result.confirm();
                }
                return true;
            }
            
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                e_2.o(TAG, "progress=" + newProgress);
                super.onProgressChanged(view, newProgress);
            }
            
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // 转发H5层console输出到APP日志
                ConsoleMessage.MessageLevel level = consoleMessage.messageLevel();
                // Page console output, including the output of the injected debug and protection
                // scripts, reaches the app log through this callback.
                String sourceId = consoleMessage.sourceId();
                int lineNumber = consoleMessage.lineNumber();
                e_2.o(TAG, "Console(" + level + ") [" + sourceId + ":" + lineNumber + "]: " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // 记录触摸事件用于调试，不消费事件
        webView.setOnTouchListener(AppHomeFragment::logWebViewTouchEvent);
        
        // 注入弹窗点击保护脚本
        injectModalClickProtection();
    }

    /**
     * Returns false so the touch is not consumed and the WebView still gets it for scrolling and
     * clicks.
     */
    public static boolean logWebViewTouchEvent(View v, MotionEvent event) {
        e_2.o(TAG, "WebView触摸事件: action=" + event.getAction() + ", x=" + event.getX() + ", y=" + event.getY());
        return false;
    }

    /**
     * 加载首页，检测到登录态时在URL中附带认证参数。
     */
    private void loadHomePage() {
        // Needs setupWebView to have set homeUrl. Callers that want a fresh load, such as the
        // retries and reloads, set hasLoaded to false first, because otherwise the guard below
        // skips the load whenever the WebView already shows a URL.
        if (webView == null) {
            return;
        }
        
        // 仅在已加载过且当前URL非空时才跳过重复加载
        if (hasLoaded && webView.getUrl() != null && !webView.getUrl().isEmpty()) {
            e_2.o(TAG, "loadHomePage: 已有URL且标记为已加载，跳过重复加载 -> " + webView.getUrl());
            return;
        }
        
        // 首次进入时清理WebView缓存、Cookie和WebStorage
        if (!firstLoadCleared) {
            // firstLoadCleared is set only after every clearing step succeeds. If one step throws,
            // the next call to loadHomePage tries all of them again.
            try {
                e_2.o(TAG, "loadHomePage: 首次加载，清理WebView缓存、Cookie、WebStorage");
                webView.clearCache(true);
                webView.clearHistory();
                
                // The null callback means removal is not waited for, and flush then writes the
                // current cookie state to storage.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                
                WebStorage.getInstance().deleteAllData();
                
                firstLoadCleared = true;
            } catch (Exception e) {
                Log.e(TAG, "loadHomePage: 清理缓存失败", e);
            }
        }
        
        // 检查登录状态，如果已登录则在URL中注入认证参数
        String url = homeUrl;
        // The token values start empty so that the URL built below always carries the same keys,
        // whether or not the user is logged in.
        String authAccessToken = "";
        String authRandom = "";
        boolean isLoggedIn = false;
        
        try {
            Context context = getContext();
            if (context != null) {
                // Reads the JSON saved under "authInfo". A missing key yields "" and the JSON
                // parse is skipped, so the load goes ahead logged out.
                SharedPreferences prefs = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
                String authInfoJson = prefs.getString("authInfo", "");
                
                if (authInfoJson != null && !authInfoJson.isEmpty()) {
                    // 解析authInfo获取认证字段
                    try {
                        JSONObject authInfo = new JSONObject(authInfoJson);
                        authAccessToken = authInfo.optString("access_token", "");
                        authRandom = authInfo.optString("random", "");
                        // Counts as logged in only when both access_token and random are
                        // non-empty. optString returns "" for a missing key, so a missing field
                        // gives a logged-out load.
                        isLoggedIn = !authAccessToken.isEmpty() && !authRandom.isEmpty();
                    } catch (Exception e) {
                        Log.e(TAG, "loadHomePage: 解析authInfo失败", e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadHomePage: 读取登录信息异常", e);
        }
        
        if (isLoggedIn) {
            e_2.o(TAG, "loadHomePage: 检测到登录态，将注入认证参数");
        } else {
            e_2.o(TAG, "loadHomePage: 未检测到登录态，以未登录方式打开首页");
        }
        
        // 构建带认证参数的URL
        Uri baseUri = Uri.parse(homeUrl);
        // buildUpon keeps homeUrl's path and any existing query, and the parameters below are
        // appended after them. Logged out, this gives homeUrl followed by containerType=app,
        // auth=false, token=, tokenRandom= and _t set to the current milliseconds.
        Uri.Builder uriBuilder = baseUri.buildUpon();
        
        // 总是包含container参数标识为APP容器
        uriBuilder.appendQueryParameter("containerType", "app");
        
        // 注入auth/token/tokenRandom参数（总是包含auth参数）
        uriBuilder.appendQueryParameter("auth", String.valueOf(isLoggedIn));
        if (isLoggedIn) {
            uriBuilder.appendQueryParameter("token", authAccessToken);
            uriBuilder.appendQueryParameter("tokenRandom", authRandom);
        } else {
            uriBuilder.appendQueryParameter("token", "");
            uriBuilder.appendQueryParameter("tokenRandom", "");
        }
        
        // 添加时间戳防止缓存
        uriBuilder.appendQueryParameter("_t", String.valueOf(System.currentTimeMillis()));
        
        // Because only query parameters are added, the final URL still contains homeUrl as a
        // substring. The error handlers and reloadHomePage rely on that to recognize the home
        // page.
        url = uriBuilder.build().toString();
        
        // 日志中只记录不含认证参数的首页地址
        AppLog.info("loadHomePage: 加载首页URL - ", homeUrl, TAG);
        
        // 检查网络状态
        checkNetworkStatus();
        
        e_2.o(TAG, "loadHomePage: 开始调用webView.loadUrl()");
        // checkNetworkStatus above only logs, so the load starts even when no network is reported.
        try {
            // hasLoaded is set only after loadUrl returns without throwing. After a failed call
            // the skip guard stays open and a later call can load again.
            webView.loadUrl(url);
            e_2.o(TAG, "loadHomePage: webView.loadUrl()调用成功");
            // 标记已发起加载
            hasLoaded = true;
        } catch (Exception e) {
            e_2.t(TAG, "loadHomePage: webView.loadUrl()调用失败", e);
        }
    }

    @Override
    public void onPause() {
        // Pausing the WebView together with the fragment suspends its page activity while the
        // fragment is not in the foreground.
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        
        // 配置状态栏外观
        if (isAdded()) {
            // Runs on every resume: it asks for dark status-bar icons and lets content draw behind
            // the system bars. The isAdded check keeps requireActivity from throwing.
            Window window = requireActivity().getWindow();
            View decorView = window.getDecorView();
            WindowInsetsControllerCompat helper = new WindowInsetsControllerCompat(window, decorView);
            helper.setAppearanceLightStatusBars(true);

            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here rather than when the view is destroyed, and the field is
        // cleared so that delayed tasks and bridge calls that arrive later hit the null guards.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 保存WebView状态，供重建时恢复
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            try {
                // Writes into the same Bundle that onViewCreated later passes to restoreState.
                webView.saveState(outState);
                e_2.o(TAG, "onSaveInstanceState: 已保存WebView状态");
            } catch (Exception e) {
                Log.e(TAG, "onSaveInstanceState: 保存WebView状态失败", e);
            }
        }
    }

    /**
     * 处理Android 11+上的HTTP错误，首页出错时延迟重试
     */
    void handleAndroid11HttpError(String failingUrl, int statusCode) {
        // Retries only when the failing URL contains homeUrl; errors on any other URL are only
        // logged. The retry is a task posted with a 2000 ms delay.
        e_2.s(TAG, "Android 11 HTTP错误处理: url=" + failingUrl + ", statusCode=" + statusCode);
        if (failingUrl != null && failingUrl.contains(homeUrl)) {
            e_2.s(TAG, "Android 11: 首页HTTP错误，尝试重新加载");
            new Handler(Looper.getMainLooper()).postDelayed(new AppHomeTask(1, failingUrl, this), 2000); // 2秒后重试
        }
    }
    
    /**
     * 处理Android 11+上的网络错误
     */
    void handleAndroid11NetworkError(int errorCode, String description, String failingUrl) {
        e_2.s(TAG, "Android 11网络错误处理: errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
        
        // Every error code except ERROR_UNSUPPORTED_SCHEME goes to retryLoadWithFallback. A scheme
        // the WebView cannot handle is only logged, because loading it again would fail in the
        // same way.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
                e_2.s(TAG, "Android 11: 连接失败，可能是网络权限问题");
                retryLoadWithFallback(failingUrl);
                break;
            case WebViewClient.ERROR_TIMEOUT:
                e_2.s(TAG, "Android 11: 连接超时");
                retryLoadWithFallback(failingUrl);
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                e_2.s(TAG, "Android 11: 域名解析失败，可能是网络安全配置问题");
                retryLoadWithFallback(failingUrl);
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                e_2.s(TAG, "Android 11: 不支持的URL方案");
                break;
            default:
                // 其他网络错误
                e_2.s(TAG, "Android 11: 其他网络错误");
                retryLoadWithFallback(failingUrl);
                break;
        }
    }
    
    /**
     * 重置加载标志后重新加载首页
     */
    void retryHomePageLoad() {
        // The isAdded check prevents a load from starting after the fragment has been detached
        // while a delayed task was still waiting.
        if (webView == null || !isAdded()) {
            return;
        }
        
        e_2.o(TAG, "retryLoadWithFallback: 重新加载首页");
        // Clearing the flag lets loadHomePage get past its skip guard. firstLoadCleared stays
        // true, so a retry does not wipe cookies and storage again.
        hasLoaded = false; // 重置加载标志
        loadHomePage();
    }
    
    /**
     * 使用备用方案重新加载URL
     */
    void retryLoadWithFallback(String failingUrl) {
        // Both branches wait 1000 ms. A URL that contains homeUrl is rescheduled with a task that
        // has fragment code 3, and any other URL with a task that carries the failing URL, so a
        // home page retry is built again with current auth parameters instead of reusing the old
        // query.
        if (webView == null || !isAdded()) {
            return;
        }
        
        AppLog.info("retryLoadWithFallback: 尝试备用方案加载 - ", failingUrl, TAG);
        // 检查当前的failingUrl是否为首页URL
        if (failingUrl != null && failingUrl.contains(homeUrl)) {
            // 如果是首页URL，尝试重新加载首页
            new Handler(Looper.getMainLooper()).postDelayed(new FragmentTask(this, 3), 1000); // 1秒后重试
        } else {
            // 如果不是首页URL，尝试重新加载原URL
            new Handler(Looper.getMainLooper()).postDelayed(new AppHomeTask(0, failingUrl, this), 1000); // 1秒后重试
        }
    }
    
    /**
     * 重新加载失败的URL
     */
    void loadFallbackUrl(String failingUrl) {
        // Loads the given URL unchanged, unlike the home path, so any tokens or timestamp already
        // in it are reused as they are.
        if (webView == null || !isAdded()) {
            return;
        }
        
        AppLog.info("retryLoadWithFallback: 重新加载URL - ", failingUrl, TAG);
        webView.loadUrl(failingUrl);
    }
    
    /**
     * 检查网络状态，用于调试H5资源访问问题
     */
    private void checkNetworkStatus() {
        // Only logs the connection state and returns nothing. Every failure, including a missing
        // context or service, ends in a log line.
        try {
            Context context = getContext();
            if (context == null) {
                e_2.N(TAG, "checkNetworkStatus: Context为null");
                return;
            }
            
            ConnectivityManager connectivityManager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                e_2.N(TAG, "checkNetworkStatus: ConnectivityManager为null");
                return;
            }
            
            // getActiveNetworkInfo returns null when there is no default network, which is logged
            // as no connection.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                e_2.s(TAG, "checkNetworkStatus: 无可用网络连接");
                return;
            }
            
            boolean isConnected = activeNetwork.isConnectedOrConnecting();
            e_2.o(TAG, "checkNetworkStatus: 网络连接=" + isConnected + ", 类型=" + activeNetwork.getTypeName() + 
                  ", 子类型=" + activeNetwork.getSubtypeName());
            
            if (!isConnected) {
                e_2.s(TAG, "checkNetworkStatus: 网络未连接或连接中断");
            }
        } catch (Exception e) {
            e_2.t(TAG, "checkNetworkStatus: 检查网络状态失败", e);
        }
    }

    /**
     * 处理自定义URL Scheme，按host跳转到对应的原生页面
     * @return true表示已处理
     */
    public boolean handleCustomScheme(String url) {
        // Dispatches on the URI host, and the scheme is not checked. A URL without a host makes
        // the switch on the null string throw, and the catch below turns that into false.
        try {
            Uri uri = Uri.parse(url);
            switch (uri.getHost()) {
                case "product_detail": {
                    // Query parameters come back decoded, and null when absent.
                    String goodsId = uri.getQueryParameter("goodsId");
                    String productId = uri.getQueryParameter("productId");
                    e_2.o(TAG, "Scheme→ProductDetailActivity goodsId=" + goodsId + ", productId=" + productId);
                    Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                    // The goods id is sent under both the "goods_id" and "goodsId" keys, while
                    // productId is put on the intent even when it is null.
                    if (goodsId != null && !goodsId.isEmpty()) {
                        intent.putExtra("goods_id", goodsId);
                        intent.putExtra("goodsId", goodsId);
                    }
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                    return true;
                }
                case "search": {
                    String keyword = uri.getQueryParameter("keyword");
                    e_2.o(TAG, "Scheme→ProductSearchActivity keyword=" + keyword);
                    Intent intent = new Intent(getContext(), ProductSearchActivity.class);
                    if (keyword != null && !keyword.isEmpty()) {
                        intent.putExtra("keyword", keyword);
                    }
                    startActivity(intent);
                    return true;
                }
                case "category": {
                    String categoryId = uri.getQueryParameter("categoryId");
                    String categoryName = uri.getQueryParameter("categoryName");
                    e_2.o(TAG, "Scheme→ProductListActivity categoryId=" + categoryId + ", categoryName=" + categoryName);
                    Intent intent = new Intent(getContext(), ProductListActivity.class);
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("categoryName", categoryName);
                    startActivity(intent);
                    return true;
                }
                case "orders":
                case "order_list":
                    e_2.o(TAG, "Scheme→OrderListActivity");
                    startActivity(new Intent(getContext(), OrderListActivity.class));
                    return true;
                case "coupon_center":
                case "coupons":
                    e_2.o(TAG, "Scheme→MyCouponActivity");
                    startActivity(new Intent(getContext(), MyCouponActivity.class));
                    return true;
                case "store_home":
                case "shop_home": {
                    String storeId = uri.getQueryParameter("storeId");
                    // Which store screen opens is left to StoreRouter.checkStoreType, called with
                    // the raw storeId, which may be null.
                    e_2.o(TAG, "Scheme→NormalStoreActivity storeId=" + storeId);
                    // 装修店铺与普通店铺由 StoreRouter 按装修数据区分
                    StoreRouter.checkStoreType(getContext(), storeId);
                    return true;
                }
                case "store_list":
                case "shop_list":
                    e_2.o(TAG, "Scheme→StoreListActivity");
                    startActivity(new Intent(getContext(), StoreListActivity.class));
                    return true;
                case "region_category":
                case "region": {
                    String levelParam = uri.getQueryParameter("level");
                    // -5 is passed on when level is missing or not an integer, because the parse
                    // failure is ignored. For example "3" gives 3, and "x" or no parameter gives
                    // -5.
                    int level = -5;
                    if (levelParam != null) {
                        try {
                            level = Integer.parseInt(levelParam);
                        } catch (Exception ignore) {}
                    }
                    e_2.o(TAG, "Scheme→RegionCategoryActivity level=" + level);
                    // This is the only branch that checks for a context before launching, and it
                    // returns false when there is none.
                    if (getContext() != null) {
                        RegionCategoryActivity.start(getContext(), level);
                        return true;
                    }
                    return false;
                }
                case "followed_shops":
                case "follow_store":
                    e_2.o(TAG, "Scheme→FollowStoreActivity");
                    startActivity(new Intent(getContext(), FollowStoreActivity.class));
                    return true;
                default:
                    // An unknown host returns false so that the caller can treat the URL as not
                    // handled.
                    Log.w(TAG, "未处理的自定义URL Scheme: " + url);
                    return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "处理自定义URL Scheme失败: " + url, e);
            return false;
        }
    }

    /**
     * 检查是否应该加载首页（基于隐私政策处理状态）
     */
    private boolean shouldLoadHomePage() {
        try {
            // requireContext throws when the fragment is detached, and the catch below then allows
            // loading.
            PrivacyPrefs privacyPrefs = PrivacyPrefs.getInstance(requireContext());

            // 如果是首次启动且用户还未处理隐私政策，延迟加载
            if (privacyPrefs.prefs.getBoolean("first_launch", true)
                    && !privacyPrefs.prefs.getBoolean("consent_accepted", false)) {
                // Loading is held back only when first_launch is true, or absent, and
                // consent_accepted is false, or absent. Either stored flag on its own lets the
                // page load.
                e_2.o(TAG, "shouldLoadHomePage: 首次启动且隐私政策未处理，延迟加载");
                return false;
            }

            // 如果隐私政策页面正在显示，延迟加载
            if (getActivity() != null) {
                if (isPrivacyPolicyActivityVisible()) {
                    e_2.o(TAG, "shouldLoadHomePage: 隐私政策页面正在显示，延迟加载");
                    return false;
                }
            }

            e_2.o(TAG, "shouldLoadHomePage: 隐私政策流程已完成，允许加载首页");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "shouldLoadHomePage: 检查隐私政策状态失败，默认允许加载", e);
            // On any failure the method allows loading, so an error in reading the preferences
            // never keeps the home page from appearing.
            return true;
        }
    }

    /**
     * 检查隐私政策Activity是否可见
     */
    private boolean isPrivacyPolicyActivityVisible() {
        // Called by shouldLoadHomePage only when an Activity is attached.
        try {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // 目前始终返回false
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "isPrivacyPolicyActivityVisible: 检查失败", e);
        }
        return false;
    }

    /**
     * 隐私政策处理完成后的回调，触发首页加载
     */
    public void onPrivacyPolicyCompleted() {
        e_2.o(TAG, "onPrivacyPolicyCompleted: 隐私政策流程完成，开始加载首页");
        // Schedules the delayed load only when nothing has been loaded yet. If onViewCreated
        // already loaded the page, a later privacy callback does nothing.
        if (webView != null && (webView.getUrl() == null || webView.getUrl().isEmpty()) && !hasLoaded) {
            // 延迟300ms加载首页
            new Handler(Looper.getMainLooper()).postDelayed(new FragmentTask(this, 0), 300);
        }
    }

    /**
     * Runs after the 300 ms delay set in onPrivacyPolicyCompleted. It checks isAdded and webView
     * again because the fragment may have been detached or destroyed in the meantime.
     */
    void runDelayedHomeLoad() {
        if (isAdded() && webView != null) {
            e_2.o(TAG, "onPrivacyPolicyCompleted: 延迟加载首页");
            loadHomePage();
        }
    }

    /**
     * 重新加载首页（登录后调用）
     * 当前在首页时重新加载带认证参数的URL，否则普通刷新
     */
    public void reloadHomePage() {
        // The home page is detected by whether the current URL contains homeUrl. Loading it again,
        // instead of calling reload, builds a new URL that reads the login state again, so tokens
        // saved after a login are included.
        e_2.o(TAG, "reloadHomePage: 重新加载首页");
        if (webView != null) {
            // 检查当前URL是否为首页
            String currentUrl = webView.getUrl();
            if (currentUrl != null && currentUrl.contains(homeUrl)) {
                // 如果当前在首页，重新加载以包含最新的认证参数
                e_2.o(TAG, "reloadHomePage: 当前在首页，重新加载带认证参数的URL");
                hasLoaded = false;
                loadHomePage();
            } else {
                // 如果当前不在首页，使用普通的reload方法
                e_2.o(TAG, "reloadHomePage: 当前不在首页，使用普通的reload方法");
                // Any page other than the home page is reloaded with its existing URL, and its
                // query parameters are kept as they are.
                webView.reload();
            }
        }
    }

    /**
     * Returns null before setupWebView runs and after onDestroy.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * 节流检查：1秒内相同类型、相同目标的导航只处理一次
     * @param type 导航类型
     * @param targetId 目标ID（如商品ID）
     * @return true表示应该节流（拒绝操作），false表示允许操作
     */
    private boolean shouldThrottleNavigation(String type, String targetId) {
        // A call is throttled only when type, target and time window all match. With the same
        // goodsId at 1000, 1500 and 2400 ms, the second call is throttled (gap 500) and so is the
        // third (gap 900, measured from 1500), because even throttled calls move the stored time
        // forward.
        long currentTime = System.currentTimeMillis();
        boolean isSameType = type != null && type.equals(lastNavigationType);
        // A null target never counts as a match, so calls without an id are never throttled. An
        // empty string does match an earlier empty string.
        boolean isSameId = (targetId != null && targetId.equals(lastNavigationTarget));
        boolean isWithinThrottleWindow = (currentTime - lastNavigationTime) < NAVIGATION_THROTTLE_MS;
        
        // 存储这次导航信息
        lastNavigationType = type;
        // The last-seen values are overwritten before the result is returned, so the window always
        // starts again at the newest call.
        lastNavigationTarget = targetId;
        lastNavigationTime = currentTime;
        
        // 如果是相同的type和id，且在节流时间窗口内，则拒绝
        return isSameType && isSameId && isWithinThrottleWindow;
    }

    /**
     * 判断URL是否与首页同源
     */
    private boolean isHomeOrigin(String url) {
        // Compares scheme and authority without regard to case. The authority includes any port
        // and user info, so a URL with an explicit port is a different origin from the same host
        // without one.
        if (url == null || homeUrl == null) {
            return false;
        }
        Uri home = Uri.parse(homeUrl);
        Uri page = Uri.parse(url);
        // String.valueOf turns a missing home scheme or authority into "null", and
        // equalsIgnoreCase returns false against a null page value, so a URL without those parts
        // never matches.
        return String.valueOf(home.getScheme()).equalsIgnoreCase(page.getScheme())
                && String.valueOf(home.getAuthority()).equalsIgnoreCase(page.getAuthority());
    }

    /**
     * JavaScript接口类，用于接收H5调用的APP方法
     */
    public class WebAppInterface {

        private WebAppInterface() {}
        
        /**
         * H5请求跳转到APP登录页面
         */
        @JavascriptInterface
        public void navigateToAppLogin() {
            // The launch is posted to the main looper so that it does not run on the bridge
            // thread. The context check inside runs when the post executes, not at call time.
            e_2.o(TAG, "navigateToAppLogin: H5请求跳转到App登录页面");
            // 在UI线程中执行跳转操作
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (getContext() != null) {
                        // The from_webview extra marks the login screen as opened from the page.
                        android.content.Intent loginIntent = new android.content.Intent(getContext(), LoginActivity.class);
                        // 添加标志，标记这是从WebView跳转过来的
                        loginIntent.putExtra("from_webview", true);
                        startActivity(loginIntent);
                        e_2.o(TAG, "navigateToAppLogin: 成功跳转到登录页面");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "navigateToAppLogin: 跳转登录页面失败", e);
                }
            });
        }
        
        /**
         * 检查APP登录状态
         * @return "true"表示已登录，"false"表示未登录
         */
        @JavascriptInterface
        public String checkAppLoginStatus() {
            // The result is the string "true" or "false" for the page to compare. Any exception
            // gives "false".
            try {
                boolean isLoggedIn = AuthUtils.isLoggedIn(getContext());
                e_2.o(TAG, "checkAppLoginStatus: App登录状态 = " + isLoggedIn);
                return String.valueOf(isLoggedIn);
            } catch (Exception e) {
                Log.e(TAG, "checkAppLoginStatus: 检查登录状态失败", e);
                return "false";
            }
        }
        
        /**
         * 获取APP的认证信息
         * @return JSON格式的认证数据，未登录时isLoggedIn为false
         */
        @JavascriptInterface
        public String getAppAuthInfo() {
            try {
                AuthInfo authInfo = AuthUtils.getAuthInfo(getContext());
                // Only pages of the home page's origin get the token; any other page is answered
                // as not logged in.
                if (authInfo != null && isHomeOrigin(currentPageUrl)) {
                    // Answers the page with isLoggedIn, token and random as JSON. The token is put
                    // in whenever authInfo exists, and the log records only whether it is empty.
                    String token = authInfo.accessToken;
                    JSONObject authInfoJson = new JSONObject();
                    authInfoJson.put("isLoggedIn", true);
                    authInfoJson.put("token", token);
                    authInfoJson.put("random", authInfo.random);
                    
                    String result = authInfoJson.toString();
                    e_2.o(TAG, "getAppAuthInfo: 返回认证信息 - token存在=" + (token != null && !token.isEmpty()));
                    return result;
                } else {
                    JSONObject authInfoJson = new JSONObject();
                    authInfoJson.put("isLoggedIn", false);
                    e_2.o(TAG, "getAppAuthInfo: 用户未登录");
                    return authInfoJson.toString();
                }
            } catch (Exception e) {
                Log.e(TAG, "getAppAuthInfo: 获取认证信息失败", e);
                // The fallback JSON adds the exception message under "error". If even building
                // that fails, a fixed literal with isLoggedIn false is returned, so the page
                // always receives parseable JSON.
                try {
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("isLoggedIn", false);
                    errorJson.put("error", e.getMessage());
                    return errorJson.toString();
                } catch (Exception ignored) {
                    return "{\"isLoggedIn\":false}";
                }
            }
        }
        
        /**
         * H5通知购物车数据已更新
         */
        @JavascriptInterface
        public void notifyCartUpdated() {
            // The refresh runs only when the fragment sits in MainActivity. In any other host, or
            // when detached, the post does nothing.
            e_2.o(TAG, "notifyCartUpdated: H5通知购物车数据已更新");
            // 在UI线程中执行刷新操作
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        // 刷新购物车Fragment
                        mainActivity.refreshCartFragment();
                        e_2.o(TAG, "notifyCartUpdated: 已通知MainActivity刷新购物车");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "notifyCartUpdated: 通知购物车刷新失败", e);
                }
            });
        }
        
        /**
         * H5通知商品已添加到购物车
         * @param productId 添加到购物车的商品ID
         * @param quantity 购物车中该商品的数量
         */
        @JavascriptInterface
        public void onCartItemAdded(String productId, String quantity) {
            // notifyCartUpdated posts its own task first, and the main looper runs posts in order,
            // so the cart refresh is queued before the task posted on the next line.
            AppLog.warn("onCartItemAdded: 商品已添加到购物车 - productId=", productId, ", quantity=", quantity, TAG);
            // 先通知购物车数据已更新（会刷新购物车），再显示Toast提示
            notifyCartUpdated();
            // 在UI线程中显示Toast提示
            new Handler(Looper.getMainLooper()).post(new WebInterfaceTask(this, 2));
        }

        /**
         * Called on the main thread. It shows nothing when the fragment has no context.
         */
        void showCartAddedToast() {
            try {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "已添加到购物车", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "onCartItemAdded: 显示Toast失败", e);
            }
        }

        /**
         * 处理小程序路径导航，跳转到对应的原生页面
         * @param type 类型
         * @param params 小程序路径，或包含url字段的JSON
         */
        @JavascriptInterface
        public void handleMiniProgramNavigation(String type, String params) {
            // params may be a plain path string or JSON whose "url" field holds it. Text that
            // starts with "{" but does not parse is logged and then used unchanged.
            AppLog.warn("handleMiniProgramNavigation: 类型=", type, ", 参数=", params, TAG);
            try {
                // 解析JSON格式的参数
                String url = params;
                if (params != null && params.startsWith("{")) {
                    try {
                        JSONObject mnpJson = new JSONObject(params);
                        if (mnpJson.has("url")) {
                            url = mnpJson.getString("url");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析JSON对象失败", e);
                    }
                }
                final String finalUrl = url;
                
                // 在UI线程中执行跳转操作
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // Matching compares the whole path. "/pages/search/index?keyword=a"
                        // matches, but a path written without its leading slash does not, and a
                        // path that matches no branch does nothing and logs nothing. A null url
                        // makes Uri.parse throw, which the catch below logs.
                        String urlPath = Uri.parse(finalUrl).getPath();
                        
                        // 解析小程序路径
                        if ("/pages/goods/detail/index".equals(urlPath)) {
                            // 商品详情页
                            android.content.Intent intent = new android.content.Intent(getContext(), ProductDetailActivity.class);
                            
                            // 解析商品ID参数
                            Uri uri = Uri.parse(finalUrl);
                            // Builds the same product-detail extras as the product_detail custom
                            // scheme.
                            String goodsId = uri.getQueryParameter("goodsId");
                            String productId = uri.getQueryParameter("productId");
                            
                            if (goodsId != null && !goodsId.isEmpty()) {
                                intent.putExtra("goods_id", goodsId);
                                intent.putExtra("goodsId", goodsId);
                            }
                            intent.putExtra("productId", productId);
                            startActivity(intent);
                            
                        } else if ("/pages/search/index".equals(urlPath)) {
                            // 搜索页
                            android.content.Intent intent = new android.content.Intent(getContext(), ProductSearchActivity.class);
                            Uri uri = Uri.parse(finalUrl);
                            String keyword = uri.getQueryParameter("keyword");
                            if (keyword != null && !keyword.isEmpty()) {
                                intent.putExtra("keyword", keyword);
                            }
                            startActivity(intent);
                            
                        } else if ("/pages/category/index".equals(urlPath)) {
                            // 分类页 - 跳转到商品列表页
                            android.content.Intent intent = new android.content.Intent(getContext(), ProductListActivity.class);
                            Uri uri = Uri.parse(finalUrl);
                            String categoryId = uri.getQueryParameter("categoryId");
                            String categoryName = uri.getQueryParameter("categoryName");
                            intent.putExtra("categoryId", categoryId);
                            intent.putExtra("categoryName", categoryName);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "UI线程处理导航失败", e);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "处理小程序导航失败: " + params, e);
            }
        }
        
        /**
         * H5通知页面滚动位置
         * @param isAtTop 是否在顶部
         */
        @JavascriptInterface
        public void updateScrollPosition(boolean isAtTop) {
            // The field is written on the main looper, so all writes to isPageAtTop happen on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                isPageAtTop = isAtTop;
                e_2.o(TAG, "updateScrollPosition: isAtTop=" + isAtTop);
            });
        }

        /**
         * 统一处理H5发起的各种导航
         * @param type 导航类型
         * @param payload 数据载荷
         */
        @JavascriptInterface
        public void navigate(String type, String payload) {
            // Entry point for all named navigations. Each handler runs on the bridge thread, and
            // any exception from one ends in the catch at the bottom, so no error is returned to
            // the page.
            AppLog.warn("AppBridge.navigate 调用: type=", type, ", payload=", payload, TAG);
            
            try {
                // 规范化type小写
                String normalizedType = (type == null) ? "" : type.trim().toLowerCase();
                
                // 解析JSON（如果payload是JSON字符串）
                JSONObject data = null;
                // A payload that is not a JSON object leaves data null. Each handler accepts null,
                // and insetpage gets the raw payload because it parses the payload itself.
                if (payload != null && !payload.isEmpty()) {
                    try {
                        data = new JSONObject(payload);
                    } catch (Exception e) {
                        // 不是JSON，可能是直接的字符串值
                    }
                }
                
                // 根据类型分发逻辑
                switch (normalizedType) {
                    // Cases are lowercase because the type was trimmed and lowercased above, so "
                    // GoodsDetail " reaches the goodsdetail case.
                    case "h5":
                    case "h5url":
                        // H5链接类型
                        handleH5Navigation(data);
                        break;
                    case "insetpage":
                        // 小程序页面类型
                        handleInsetPageNavigation(payload);
                        break;
                    case "authfail":
                        handleAuthFailNavigation();
                        break;
                    case "search":
                    case "searchpage":
                        handleSearchNavigation(data);
                        break;
                    case "keywordsearch":
                        handleKeywordSearchNavigation(data);
                        break;
                    case "categorysearch":
                    case "categorypage":
                    case "category":
                        handleCategoryNavigation(data);
                        break;
                    case "product_detail":
                    case "goods":
                    case "goodsdetail":
                        handleGoodsDetailNavigation(data, payload);
                        break;
                    case "orders":
                    case "orderlist":
                    case "myorders":
                        handleOrderListNavigation();
                        break;
                    case "coupon":
                    case "couponcenter":
                        handleCouponNavigation();
                        break;
                    case "region":
                    case "regioncategory":
                    case "region_page":
                        handleRegionNavigation(data);
                        break;
                    case "shop":
                    case "store":
                    case "storehome":
                    case "shophome":
                        // 店铺首页
                        handleStoreHomeNavigation(data, payload);
                        break;
                    case "store_list":
                    case "shop_list":
                        // 店铺列表
                        handleStoreListNavigation();
                        break;
                    case "follow_store":
                    case "followed_shops":
                        // 关注店铺列表
                        handleFollowedShopsNavigation();
                        break;
                    case "subject":
                        // 专题页
                        handleSubjectNavigation(data);
                        break;
                        
                    // An unknown type is only logged, so the page gets no signal that nothing
                    // happened.
                    default:
                        Log.w(TAG, "AppBridge.navigate 返回: 未处理的导航类型 - type=" + type + ", payload=" + payload);
                }
            } catch (Exception e) {
                Log.e(TAG, "AppBridge.navigate 返回: 处理失败 - type=" + type + ", payload=" + payload, e);
            }
        }
        
        /**
         * The url is taken from "url" and, when that is empty, from params.url. optString returns
         * "" for a missing key, so a payload with neither logs a warning.
         */
        private void handleH5Navigation(JSONObject data) {
            String url = null;
            if (data != null) {
                url = data.optString("url");
                if (url == null || url.isEmpty()) {
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        url = params.optString("url");
                    }
                }
            }
            
            // ACTION_VIEW goes to whatever app handles the URI, not to this WebView. A missing
            // handler throws, and the catch below logs it.
            if (url != null && !url.isEmpty()) {
                try {
                    android.content.Intent intent = new android.content.Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    );
                    startActivity(intent);
                    e_2.o(TAG, "AppBridge.navigate 返回: 成功打开H5链接 - " + url);
                } catch (Exception e) {
                    Log.e(TAG, "AppBridge.navigate 返回: 打开H5链接失败 - " + url, e);
                }
            } else {
                Log.w(TAG, "AppBridge.navigate 返回: H5跳转缺少url参数");
            }
        }
        
        /**
         * The raw payload is parsed again here. A payload that does not parse leaves data null and
         * goes straight to the warning at the end.
         */
        private void handleInsetPageNavigation(String payload) {
            JSONObject data;
            try {
                data = new JSONObject(payload);
            } catch (Exception e) {
                data = null;
            }
            
            // 处理 value 字段（用于 insetPage 类型）
            if (data != null) {
                // value comes from the top-level "value" or, when that is empty, from
                // params.value.
                String value = data.optString("value");
                if (value == null || value.isEmpty()) {
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        value = params.optString("value");
                    }
                }
                
                if (value != null && !value.isEmpty()) {
                    // 把 insetPage 收敛为原生直跳
                    if (value.contains("/pages/order/index")) {
                        // Order and coupon pages are matched by substring, so the path can appear
                        // anywhere in value, including inside a query string.
                        android.content.Intent intent = new android.content.Intent(getContext(), OrderListActivity.class);
                        startActivity(intent);
                        e_2.o(TAG, "AppBridge.navigate 返回: InsetPage成功跳转订单页 - value=" + value);
                        return;
                    }
                    if (value.contains("/pages/coupon/center/index")) {
                        android.content.Intent intent = new android.content.Intent(getContext(), MyCouponActivity.class);
                        startActivity(intent);
                        e_2.o(TAG, "AppBridge.navigate 返回: InsetPage成功跳转优惠券页 - value=" + value);
                        return;
                    }
                    // 地区分类页：相对路径补全为完整URL后解析
                    try {
                        // A relative value is given a placeholder scheme and host only so that Uri
                        // can split out path and query. "pages/region-category/index?level=2"
                        // becomes path "/pages/region-category/index" with level 2.
                        Uri uri;
                        if (value.startsWith("http")) {
                            uri = Uri.parse(value);
                        } else {
                            uri = Uri.parse("https://local" + (!value.startsWith("/") ? "/" + value : value));
                        }
                        if ("/pages/region-category/index".equals(uri.getPath())) {
                            // As in handleCustomScheme, -5 is passed when level is missing or not
                            // an integer.
                            int level = -5;
                            String levelParam = uri.getQueryParameter("level");
                            if (levelParam != null) {
                                try {
                                    level = Integer.parseInt(levelParam);
                                } catch (Exception ignore) {}
                            }
                            if (getContext() != null) {
                                RegionCategoryActivity.start(getContext(), level);
                                e_2.o(TAG, "AppBridge.navigate 返回: InsetPage成功跳转地区分类页 - level=" + level);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "AppBridge.navigate 返回: 解析InsetPage value失败", e);
                    }
                }
            }
            
            // 未匹配时不跳转
            Log.w(TAG, "AppBridge.navigate 返回: InsetPage未匹配到原生目标 - payload=" + payload);
        }

        /**
         * H5通知登录失败：本地已登录则重新加载首页，否则跳转登录页
         */
        private void handleAuthFailNavigation() {
            // Reads the local login state on the bridge thread, then posts one of two tasks to the
            // main looper depending on it. WebView calls and Activity launches then run on the
            // main thread.
            e_2.o(TAG, "AppBridge.navigate 返回: 收到认证失败通知，检查本地登录状态");
            boolean isLoggedIn = AuthUtils.isLoggedIn(getContext());
            e_2.o(TAG, "AppBridge.navigate 返回: 本地登录状态 - " + (isLoggedIn ? "已登录" : "未登录"));
            if (isLoggedIn) {
                new Handler(Looper.getMainLooper()).post(new WebInterfaceTask(this, 3));
            } else {
                new Handler(Looper.getMainLooper()).post(new WebInterfaceTask(this, 4));
            }
        }

        /**
         * Runs on the main thread because loadHomePage calls the WebView. Clearing hasLoaded makes
         * the load go ahead and builds a URL with the tokens currently stored.
         */
        void reloadHomeFromBridge() {
            e_2.o(TAG, "AppBridge.navigate 返回: 重新加载页面以同步认证状态");
            hasLoaded = false;
            loadHomePage();
        }

        /**
         * Starts LoginActivity without the from_webview extra that navigateToAppLogin sets.
         */
        void openLoginPage() {
            e_2.o(TAG, "AppBridge.navigate 返回: 本地也未登录，跳转到登录页面");
            android.content.Intent intent = new android.content.Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        }
        
        /**
         * Opens the native search screen even without a keyword. The keyword comes from the top
         * level or from params, and the log line afterwards shows only the top-level one.
         */
        private void handleSearchNavigation(JSONObject data) {
            // search类型直接跳原生搜索页
            android.content.Intent intent = new android.content.Intent(getContext(), ProductSearchActivity.class);
            intent.putExtra("from_webview", true);
            if (data != null) {
                String keyword = data.optString("keyword");
                if (keyword == null || keyword.isEmpty()) {
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        keyword = params.optString("keyword");
                    }
                }
                if (keyword != null && !keyword.isEmpty()) {
                    intent.putExtra("keyword", keyword);
                }
            }
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转搜索页面 - keyword=" + (data != null ? data.optString("keyword") : "null"));
        }
        
        /**
         * Uses the same keyword lookup as handleSearchNavigation but opens the product list and
         * leaves out the from_webview extra.
         */
        private void handleKeywordSearchNavigation(JSONObject data) {
            // 跳转到商品列表页进行关键词查询
            android.content.Intent intent = new android.content.Intent(getContext(), ProductListActivity.class);
            if (data != null) {
                String keyword = data.optString("keyword");
                if (keyword == null || keyword.isEmpty()) {
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        keyword = params.optString("keyword");
                    }
                }
                if (keyword != null && !keyword.isEmpty()) {
                    intent.putExtra("keyword", keyword);
                }
            }
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转商品列表页进行关键词查询 - keyword=" + (data != null ? data.optString("keyword") : "null"));
        }
        
        /**
         * categoryId is tried under categoryId, then id, then in params under id or categoryId,
         * and categoryName under categoryName, then name, then in params. A key found at an
         * earlier step wins.
         */
        private void handleCategoryNavigation(JSONObject data) {
            // category类型直接跳原生ProductListActivity
            android.content.Intent intent = new android.content.Intent(getContext(), ProductListActivity.class);
            String categoryId, categoryName;
            if (data != null) {
                categoryId = data.optString("categoryId");
                categoryName = data.optString("categoryName");
                
                if (categoryId == null || categoryId.isEmpty()) {
                    categoryId = data.optString("id");
                }
                if (categoryName == null || categoryName.isEmpty()) {
                    categoryName = data.optString("name");
                }
                
                if (categoryId == null || categoryId.isEmpty() || categoryName == null || categoryName.isEmpty()) {
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        if (categoryId == null || categoryId.isEmpty()) {
                            // When params has no "id", the fallback to "categoryId" is used.
                            // optString never returns null, so the null checks only ever see "".
                            categoryId = params.optString("id", params.optString("categoryId"));
                        }
                        if (categoryName == null || categoryName.isEmpty()) {
                            categoryName = params.optString("name", params.optString("categoryName"));
                        }
                    }
                }
                
                if (categoryId != null && !categoryId.isEmpty()) {
                    // 转换为整数，作为 categoryId2 传递
                    try {
                        // Only an integer id is passed on, as the int extra categoryId2. For
                        // example "12" gives 12, while "abc" is logged and no id extra is set,
                        // though the screen still opens.
                        int catId = Integer.parseInt(categoryId);
                        intent.putExtra("categoryId2", catId);
                        e_2.o(TAG, "CategorySearch: 设置 categoryId2=" + catId);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "CategorySearch: 无效的categoryId=" + categoryId);
                    }
                }
                
                if (categoryName != null && !categoryName.isEmpty()) {
                    intent.putExtra("categoryName", categoryName);
                }
            }
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转分类页面 - categoryId=" + (data != null ? data.optString("categoryId", data.optString("id")) : "null"));
        }
        
        private void handleGoodsDetailNavigation(JSONObject data, String payload) {
            // product_detail类型直接跳原生ProductDetailActivity
            if (data != null) {
                String goodsId = data.optString("goodsId");
                // Missing fields give "". An empty goodsId still goes through the throttle, so two
                // calls without an id within one second also block each other.
                String productId = data.optString("productId");
                
                // 防止重复跳转，同一商品ID在1秒内只处理一次
                if (shouldThrottleNavigation("product_detail", goodsId)) {
                    Log.w(TAG, "AppBridge.navigate 返回: 限流商品ID=" + goodsId + "的跳转，短时间内已有相同跳转");
                    return;
                }
                
                // 如果H5页面存在可见弹窗，则不允许跳转商品详情页
                if (webView != null) {
                    final String finalGoodsId = goodsId;
                    final String finalProductId = productId;
                    // Posted to the main looper because the modal check that comes before the
                    // launch runs script in the WebView, which has to happen on the main thread.
                    new Handler(Looper.getMainLooper()).post(new WebInterfaceArgsTask(this, finalGoodsId, finalProductId, 0));
                } else {
                    Log.w(TAG, "AppBridge.navigate 返回: WebView为null，无法检查弹窗");
                }
            } else {
                Log.w(TAG, "AppBridge.navigate 返回: 商品详情跳转缺少参数");
            }
        }

        /**
         * Must run on the main thread, since it calls evaluateJavascript. The launch waits for the
         * script's result. The selector here has no background classes, so it matches more
         * elements than the protection script does.
         */
        void navigateIfNoVisibleModal(String finalGoodsId, String finalProductId) {
            webView.evaluateJavascript(
                "(function() {\n" +
                "  var modals = document.querySelectorAll('.fixed.top-0.right-0.left-0.bottom-0');\n" +
                "  var visibleModals = Array.from(modals).filter(function(modal) {\n" +
                "    var style = window.getComputedStyle(modal);\n" +
                "    return style.display !== 'none' && style.visibility !== 'hidden';\n" +
                "  });\n" +
                "  return visibleModals.length > 0;\n" +
                "})()",
                hasVisibleModal -> {
                    // The callback gets the script's result as a JSON string. "true" blocks the
                    // launch, while "false", or "null" when the script fails, lets it go ahead.
                    if (Boolean.parseBoolean(hasVisibleModal)) {
                        Log.w(TAG, "检测到页面中有可见弹窗，拦截商品ID=" + finalGoodsId + "的跳转");
                    } else {
                        // 没有可见弹窗，允许跳转
                        android.content.Intent intent = new android.content.Intent(getContext(), ProductDetailActivity.class);
                        if (finalGoodsId != null && !finalGoodsId.isEmpty()) {
                            intent.putExtra("goods_id", finalGoodsId);
                            intent.putExtra("goodsId", finalGoodsId);
                        }
                        // Unlike the custom scheme path, productId is put on the intent only when
                        // it is non-empty.
                        if (finalProductId != null && !finalProductId.isEmpty()) {
                            intent.putExtra("productId", finalProductId);
                        }
                        AppLog.warn("navigate: GoodsDetail extras goods_id=", finalGoodsId, ", productId=", finalProductId, TAG);
                        startActivity(intent);
                        e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转商品详情页 - goodsId=" + finalGoodsId);
                    }
                }
            );
        }

        /**
         * Opens the native order list for any payload, since no arguments are read.
         */
        private void handleOrderListNavigation() {
            // orders类型直接跳原生OrderListActivity
            android.content.Intent intent = new android.content.Intent(getContext(), OrderListActivity.class);
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转订单列表页");
        }

        private void handleRegionNavigation(@Nullable JSONObject data) {
            // level is read from the top level, and params.level, when present and an integer,
            // overrides it. For example level "2" with params level "3" gives 3. If params is not
            // an object, the null dereference is swallowed and the earlier value stays.
            int level = -5;
            if (data != null) {
                try {
                    level = Integer.parseInt(data.optString("level", String.valueOf(level)));
                } catch (Exception ignore) {}
                if (data.has("params")) {
                    try {
                        JSONObject params = data.optJSONObject("params");
                        level = Integer.parseInt(params.optString("level", String.valueOf(level)));
                    } catch (Exception ignore) {}
                }
            }
            // The only handler in this class that checks for a context before launching, and it
            // logs when there is none.
            if (getContext() != null) {
                RegionCategoryActivity.start(getContext(), level);
                e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转地区分类页 - level=" + level);
            } else {
                Log.w(TAG, "AppBridge.navigate 返回: 地区分类页跳转失败 - Context为null");
            }
        }

        /**
         * Opens the coupon screen for any payload.
         */
        private void handleCouponNavigation() {
            // 跳转到优惠券页面
            android.content.Intent intent = new android.content.Intent(getContext(), MyCouponActivity.class);
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转优惠券页面");
        }
        
        /**
         * storeId is tried under storeId, then shopId, then in params. A JSON payload without any
         * of them returns early, but a payload that is not JSON leaves storeId null and still
         * reaches StoreRouter.
         */
        private void handleStoreHomeNavigation(JSONObject data, String payload) {
            // 店铺首页跳转：统一处理 storeId（兼容 shopId 别名）
            String storeId = null;
            if (data != null) {
                storeId = data.optString("storeId");
                if (storeId == null || storeId.isEmpty()) {
                    storeId = data.optString("shopId");
                }
                if (storeId == null || storeId.isEmpty()) {
                    JSONObject params = data.optJSONObject("params");
                    if (params != null) {
                        storeId = params.optString("storeId", params.optString("shopId"));
                    }
                }
                if (storeId == null || storeId.isEmpty()) {
                    Log.w(TAG, "AppBridge.navigate 返回: 店铺跳转缺少storeId/shopId - payload=" + payload);
                    return;
                }
            }
            // The final log line reads the top-level keys again, so an id found only in params is
            // not shown there.
            StoreRouter.checkStoreType(getContext(), storeId);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转店铺页面 - storeId=" + (data != null ? data.optString("storeId", data.optString("shopId")) : "null"));
        }
        
        /**
         * Opens the store list with no arguments.
         */
        private void handleStoreListNavigation() {
            // 跳转到店铺列表页面
            android.content.Intent intent = new android.content.Intent(getContext(), StoreListActivity.class);
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转店铺列表页");
        }

        /**
         * Opens the followed-stores list with no arguments.
         */
        private void handleFollowedShopsNavigation() {
            // 跳转关注店铺列表
            android.content.Intent intent = new android.content.Intent(getContext(), FollowStoreActivity.class);
            startActivity(intent);
            e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转关注店铺页");
        }

        /**
         * A payload that is not JSON does nothing. Otherwise decoId and decoName follow the same
         * lookup order as the category handler, with subjectId and subjectName as fallbacks.
         */
        private void handleSubjectNavigation(@Nullable JSONObject data) {
            // 专题页跳转：统一处理 decoId 和 decoName
            if (data == null) {
                return;
            }
            // 尝试从多个可能的来源获取 decoId 和 decoName
            String decoId = data.optString("decoId");
            // optString returns "" for missing keys, so both values end up non-null.
            String decoName = data.optString("decoName");
            
            if (decoId == null || decoId.isEmpty()) {
                decoId = data.optString("subjectId");
            }
            if (decoName == null || decoName.isEmpty()) {
                decoName = data.optString("subjectName");
            }
            
            // 如果还是空，尝试从 params 中获取
            if (decoId == null || decoId.isEmpty() || decoName == null || decoName.isEmpty()) {
                JSONObject params = data.optJSONObject("params");
                if (params != null) {
                    if (decoId == null || decoId.isEmpty()) {
                        decoId = params.optString("decoId", params.optString("subjectId"));
                    }
                    if (decoName == null || decoName.isEmpty()) {
                        decoName = params.optString("decoName", params.optString("subjectName"));
                    }
                }
            }
            
            final String finalDecoId = decoId;
            // getActivity is called on the bridge thread and can be null when the fragment is
            // detached. The null dereference then lands in navigate's catch.
            final String finalDecoName = decoName;
            // 运行在主线程上启动 Activity
            getActivity().runOnUiThread(new WebInterfaceArgsTask(this, finalDecoId, finalDecoName, 1));
        }

        /**
         * Runs on the UI thread. Empty ids are left off the intent, and the screen still opens.
         */
        void openSubject(String decoId, String decoName) {
            try {
                android.content.Intent intent = new android.content.Intent(getContext(), SubjectActivity.class);
                if (decoId != null && !decoId.isEmpty()) {
                    intent.putExtra("decoId", decoId);
                }
                if (decoName != null && !decoName.isEmpty()) {
                    intent.putExtra("decoName", decoName);
                }
                
                // 传递当前页面的 baseUrl
                if (webView != null) {
                    String currentUrl = webView.getUrl();
                    if (currentUrl != null) {
                        Uri uri = Uri.parse(currentUrl);
                        String baseUrl = uri.getScheme() + "://" + uri.getAuthority();
                        intent.putExtra("baseUrl", baseUrl);
                    }
                }
                
                startActivity(intent);
                e_2.o(TAG, "AppBridge.navigate 返回: 成功跳转专题页Activity - decoId=" + decoId);
            } catch (Exception e) {
                Log.e(TAG, "跳转专题页失败", e);
            }
        }
    }

    /**
     * 点击事件调试脚本注入方法
     * 用于检查H5内部点击事件是否触发
     */
    void injectClickDebugScript() {
        // Posts to the main looper because evaluateJavascript must run on the WebView's thread.
        // The script's console.log output comes back through onConsoleMessage.
        if (webView == null) {
            return;
        }
        
        new Handler(Looper.getMainLooper()).post(() -> {
            // The listeners are registered in the capture phase, so they log clicks and touches
            // even when page handlers later stop propagation or prevent the default action.
            String debugScript = "(function() {\n" +
                    "  console.log('[APP] 注入点击事件调试脚本');\n" +
                    "  \n" +
                    "  // 监听所有点击事件\n" +
                    "  document.addEventListener('click', function(e) {\n" +
                    "    console.log('[APP] 点击事件触发:', {\n" +
                    "      target: e.target.tagName,\n" +
                    "      className: e.target.className,\n" +
                    "      id: e.target.id,\n" +
                    "      x: e.clientX,\n" +
                    "      y: e.clientY,\n" +
                    "      defaultPrevented: e.defaultPrevented,\n" +
                    "      propagationStopped: e.cancelBubble\n" +
                    "    });\n" +
                    "  }, true);\n" +
                    "  \n" +
                    "  // 监听触摸事件\n" +
                    "  document.addEventListener('touchstart', function(e) {\n" +
                    "    console.log('[APP] 触摸开始:', {\n" +
                    "      target: e.target.tagName,\n" +
                    "      touches: e.touches.length,\n" +
                    "      x: e.touches[0] ? e.touches[0].clientX : 0,\n" +
                    "      y: e.touches[0] ? e.touches[0].clientY : 0\n" +
                    "    });\n" +
                    "  }, true);\n" +
                    "  \n" +
                    "  document.addEventListener('touchend', function(e) {\n" +
                    "    console.log('[APP] 触摸结束:', {\n" +
                    "      target: e.target.tagName,\n" +
                    "      changedTouches: e.changedTouches.length\n" +
                    "    });\n" +
                    "  }, true);\n" +
                    "  \n" +
                    "  console.log('[APP] 点击事件调试脚本注入完成');\n" +
                    "})();";
            
            webView.evaluateJavascript(debugScript, result -> logClickDebugScriptInjected(result));
        });
    }

    /**
     * The script's return value is ignored, and only the fact that injection finished is logged.
     */
    private static void logClickDebugScriptInjected(String result) {
        e_2.o(TAG, "已注入点击事件调试脚本");
    }

    /**
     * 注入弹窗点击保护脚本，防止H5弹窗点击穿透
     */
    void injectModalClickProtection() {
        // Called from setupWebView, so the script runs in whatever document the WebView holds at
        // that moment. It is posted to the main looper, like the debug script.
        if (webView == null) {
            return;
        }
        
        new Handler(Looper.getMainLooper()).post(() -> {
            String script = buildModalClickProtectionScript();
            webView.evaluateJavascript(script, result -> logModalClickProtectionInjected(result));
        });
    }

    /**
     * Ignores the evaluation result and logs only that injection finished.
     */
    private static void logModalClickProtectionInjected(String result) {
        e_2.o(TAG, "已注入弹窗点击保护脚本");
    }

    /**
     * 构建弹窗点击保护脚本
     * 监听 DOM 变化，为新弹窗添加点击事件拦截
     */
    private String buildModalClickProtectionScript() {
        // Builds the script as plain text. Nothing from the page or from a user goes into it.
        StringBuilder script = new StringBuilder();
        
        script.append("(function() {\n");
        script.append("  // 监听 DOM 变化，检测弹窗出现\n");
        // A MutationObserver over the whole body subtree catches overlays added after injection,
        // and the query at the end covers overlays that already exist.
        script.append("  var observer = new MutationObserver(function(mutations) {\n");
        script.append("    mutations.forEach(function(mutation) {\n");
        script.append("      if (mutation.addedNodes.length) {\n");
        script.append("        handleAddedNodes(mutation.addedNodes);\n");
        script.append("      }\n");
        script.append("    });\n");
        script.append("  });\n");
        script.append("\n");
        script.append("  // 监听整个文档的变化\n");
        script.append("  observer.observe(document.body, { childList: true, subtree: true });\n");
        script.append("\n");
        script.append("  // 处理新添加的节点\n");
        script.append("  function handleAddedNodes(nodes) {\n");
        script.append("    for (var i = 0; i < nodes.length; i++) {\n");
        script.append("      var node = nodes[i];\n");
        // nodeType 1 means an element node, which skips text and comment nodes before any class
        // checks.
        script.append("      if (node.nodeType === 1) { // 元素节点\n");
        script.append("        if (isModalElement(node)) {\n");
        script.append("          console.log('[APP] Found modal, adding click protection');\n");
        script.append("          addClickProtection(node);\n");
        script.append("        } else {\n");
        script.append("          // 检查子元素，使用更精确的选择器\n");
        // Descendants are matched by a selector that needs all seven classes, while isModalElement
        // accepts an added node with either background class.
        script.append("          var modals = node.querySelectorAll('.fixed.top-0.right-0.left-0.bottom-0.bg-black.bg-opacity-45');\n");
        script.append("          for (var j = 0; j < modals.length; j++) {\n");
        script.append("            console.log('[APP] Found modal in children, adding click protection');\n");
        script.append("            addClickProtection(modals[j]);\n");
        script.append("          }\n");
        script.append("        }\n");
        script.append("      }\n");
        script.append("    }\n");
        script.append("  }\n");
        script.append("\n");
        script.append("  // 检查元素是否是弹窗（使用更精确的条件）\n");
        // An overlay is recognized by its full-screen fixed positioning classes plus at least one
        // background class.
        script.append("  function isModalElement(element) {\n");
        script.append("    if (!element.classList) return false;\n");
        script.append("    // 更精确的弹窗识别：必须同时包含背景样式\n");
        script.append("    return element.classList.contains('fixed') &&\n");
        script.append("           element.classList.contains('top-0') &&\n");
        script.append("           element.classList.contains('right-0') &&\n");
        script.append("           element.classList.contains('left-0') &&\n");
        script.append("           element.classList.contains('bottom-0') &&\n");
        script.append("           (element.classList.contains('bg-black') || element.classList.contains('bg-opacity-45'));\n");
        script.append("  }\n");
        script.append("\n");
        script.append("  // 添加点击保护\n");
        script.append("  function addClickProtection(modal) {\n");
        script.append("    // 找到关闭按钮\n");
        // Looks up the close button once, when protection is added, so a button inserted into the
        // overlay later is not exempted.
        script.append("    var closeButton = modal.querySelector('.anticon-close-circle');\n");
        script.append("    \n");
        script.append("    // 防止弹窗点击穿透\n");
        // The listener uses the capture phase so it runs before the page's own click handlers
        // below the overlay.
        script.append("    modal.addEventListener('click', function(e) {\n");
        script.append("      // 如果点击的是关闭按钮或其子元素，允许事件正常传递\n");
        script.append("      if (closeButton && (e.target === closeButton || closeButton.contains(e.target))) {\n");
        script.append("        console.log('[APP] Close button clicked, allowing event');\n");
        script.append("        return;\n");
        script.append("      }\n");
        script.append("      \n");
        script.append("      // 对于弹窗其他区域的点击，阻止事件穿透和冒泡\n");
        script.append("      console.log('[APP] Modal background clicked, stopping propagation');\n");
        // Clicks on the overlay are stopped and their default action cancelled, while clicks on or
        // inside the close button are let through to the page.
        script.append("      e.stopPropagation();\n");
        script.append("      e.preventDefault();\n");
        script.append("    }, true);\n");
        script.append("  }\n");
        script.append("\n");
        script.append("  // 立即检查当前页面上的弹窗（使用更精确的选择器）\n");
        // Handles overlays that are already present when the script runs, using the same
        // seven-class selector as for descendants.
        script.append("  var existingModals = document.querySelectorAll('.fixed.top-0.right-0.left-0.bottom-0.bg-black.bg-opacity-45');\n");
        script.append("  for (var i = 0; i < existingModals.length; i++) {\n");
        script.append("    console.log('[APP] Found existing modal, adding click protection');\n");
        script.append("    addClickProtection(existingModals[i]);\n");
        script.append("  }\n");
        script.append("})();");
        
        return script.toString();
    }
    
    /**
     * 用系统浏览器打开外部链接
     * @param url 要打开的URL
     */
    void handleExternalUrl(String url) {
        // Opens the URL with ACTION_VIEW, so the system picks the handling app. A failure to
        // resolve or start is logged, not rethrown.
        AppLog.info("handleExternalUrl: 处理外部链接 - ", url, TAG);
        
        try {
            // 使用Intent打开外部链接
            android.content.Intent intent = new android.content.Intent(
                Intent.ACTION_VIEW, 
                Uri.parse(url)
            );
            // No check for a matching Activity is made first, so an unhandled URI throws here and
            // is caught below.
            startActivity(intent);
            e_2.o(TAG, "handleExternalUrl: 成功用系统浏览器打开 - " + url);
        } catch (Exception e) {
            Log.e(TAG, "handleExternalUrl: 打开外部链接失败 - " + url, e);
        }
    }
    
    /**
     * 检查URL是否为外部链接，需要由原生处理
     * @param url 要检查的URL
     * @return true表示需要由原生处理，false表示可以正常加载
     */
    boolean shouldInterceptExternalUrl(String url) {
        // Empty or null URLs return false.
        if (url == null || url.isEmpty()) {
            return false;
        }
        
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            
            // 百度链接交由原生处理
            if ("www.baidu.com".equals(host) || "baidu.com".equals(host)) {
                // The two listed hosts are intercepted whatever their scheme.
                e_2.o(TAG, "shouldInterceptExternalUrl: 检测到百度链接，将用原生处理");
                return true;
            }
            
            // 检查是否为外部链接（非当前域名）
            if ("http".equals(scheme) || "https".equals(scheme)) {
                // Only http and https URLs are compared with homeUrl's host. Other schemes fall
                // through to false.
                String currentHost = null;
                try {
                    // If homeUrl cannot be parsed or has no host, currentHost stays null, and
                    // every http or https host then counts as external.
                    currentHost = Uri.parse(homeUrl).getHost();
                } catch (Exception ignore) {}
                
                // The comparison is exact and case-sensitive, so a subdomain of the home host
                // counts as external.
                if (host != null && !host.equals(currentHost)) {
                    // 外部链接交由原生处理
                    if (!host.contains("192.168.34.194")) {
                        // Hosts that contain the literal in the check above are never intercepted
                        // and keep loading in the WebView.
                        e_2.o(TAG, "shouldInterceptExternalUrl: 检测到外部链接，将用原生处理 - " + host);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "shouldInterceptExternalUrl: 解析URL失败 - " + url, e);
        }
        
        // A URL that fails to parse, or matches no rule, returns false and loads in the WebView.
        return false;
    }
}
