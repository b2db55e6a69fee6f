/*
 * Drives the home page WebView through each load. onPageStarted stamps the start time and URL on
 * the owning AppHomeFragment. onPageFinished stamps the finish time, stops the pull-to-refresh
 * spinner, posts delayed FragmentOwnerTask runs, gates a poster behind the privacy flag and a
 * config switch, and injects a JavaScript bridge. Load and HTTP errors are logged and, on API
 * level 30 and above, passed to the fragment; SSL errors are cancelled unless the configured
 * environment is test on API 30+. Link clicks are routed to the fragment's custom-scheme or
 * external-link handlers.
 */
package com.calsafen.app.ui.home;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Logger;
import com.calsafen.app.MainActivity;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.common.PosterDialogFragment;

import com.bumptech.glide.DebugLog;
import privacy.PrivacyPrefs;

/**
 * 首页 WebView 的 WebViewClient
 */
class AppHomeWebViewClient extends WebViewClient {
    /**
     * Every callback reads and writes timing fields on this fragment and reaches its WebView
     * through it, so the client is bound to one fragment.
     */
    private final AppHomeFragment homeFragment;

    /**
     * The client keeps no state of its own; everything it records goes onto this fragment.
     */
    public AppHomeWebViewClient(AppHomeFragment fragment) {
        this.homeFragment = fragment;
    }

    /**
     * Runs three scripts in order on the fragment's WebView: the fragment's modal click
     * protection, then its click debug script, then an inline script. The inline script logs the
     * Navigation Timing object and at most the first 50 resource timing entries to the console.
     * That script catches its own errors and returns a boolean that nothing reads, since the
     * result callback is null. Any Java exception from evaluateJavascript is swallowed.
     */
    void evaluatePerfScript() {
        AppHomeFragment fragment = homeFragment;
        fragment.injectModalClickProtection();
        fragment.injectClickDebugScript();
        try {
            fragment.getWebView().evaluateJavascript("(function(){" +
                "try{var p=window.performance||{};var t=p.timing||{};var r=p.getEntriesByType?p.getEntriesByType('resource'):[];" +
                "console.log('[H5][perf] timing',JSON.stringify(t));if(r&&r.length){console.log('[H5][perf] resources',JSON.stringify(r.slice(0,50)));}" +
                "return true;}catch(e){console.log('[H5][perf] error',String(e));return false;}" +
                "})();", null);
        } catch (Exception ignored) {}
    }

    /**
     * Shows the poster only while the fragment is attached and the static MainActivity.posterShown
     * is still false. The flag is set only after show returns without throwing. If showing fails,
     * the error is logged and the flag stays false, so a later call can try again.
     */
    void showPosterDialog() {
        if (homeFragment.isAdded() && !MainActivity.posterShown) {
            try {
                PosterDialogFragment poster = PosterDialogFragment.newInstance(2131886080);
                poster.show(homeFragment.getParentFragmentManager(), "PosterDialog");
                MainActivity.posterShown = true;
            } catch (Exception e) {
                Logger.error("AppHomeFragment", "show poster failed", e);
            }
        }
    }

    /**
     * Order matters: record the finish time, stop the refresh spinner, schedule the perf script,
     * decide on the poster, then inject the bridge script.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DebugLog.logWithValue("onPageFinished: 页面加载完成 - ", url, "AppHomeFragment");
        AppHomeFragment fragment = homeFragment;
        fragment.pageLoadFinishTs = System.currentTimeMillis();
        // The cost is logged only when a start time was recorded (non-zero) and the clock did not
        // go backwards. For example, start 1000 and finish 1750 log loadCostMs=750, while a start
        // still at 0 logs nothing.
        if (fragment.pageLoadStartTs > 0 && fragment.pageLoadFinishTs >= fragment.pageLoadStartTs) {
            Logger.info("AppHomeFragment", "loadCostMs=" + (fragment.pageLoadFinishTs - fragment.pageLoadStartTs));
        }
        
        // 停止下拉刷新动画
        SwipeRefreshLayout swipeHome = fragment.swipeRefreshLayout;
        // The fragment's swipeRefreshLayout field may be null, so setRefreshing(false) is called
        // only when the layout exists and a refresh is showing.
        if (swipeHome != null && fragment.swipeRefreshLayout.isRefreshing()) {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
        
        // Posts a FragmentOwnerTask built with this client and code 0 to the main looper, to run
        // 500 ms after the page finishes. The poster branch below posts the same task type with
        // code 1 after the same delay.
        new Handler(Looper.getMainLooper()).postDelayed(new FragmentOwnerTask(this, 0), 500);

        // 自动弹窗逻辑：启动后仅弹一次，先过隐私流程
        if (!MainActivity.posterShown && fragment.isAdded()) {
            // fired means the privacy flow is done. It turns true only when the stored
            // first_launch flag reads false. That flag defaults to true when absent, and any
            // exception while reading the prefs leaves fired false, so in doubt the poster is
            // skipped.
            boolean fired = false;
            try {
                boolean first = PrivacyPrefs.getInstance(fragment.requireContext()).prefs.getBoolean("first_launch", true);
                fired = !first;
            } catch (Exception ignored) {}

            if (!fired) {
                Logger.info("AppHomeFragment", "poster: 隐私流程未完成，跳过首页自动弹出");
            } else {
                // 配置开关：poster.enabled
                boolean enabled = true;
                // poster.enabled defaults to on: a missing, null or blank value, or an exception
                // from Config, keeps enabled true. A non-blank value goes through
                // Boolean.parseBoolean, so "TRUE" or "true" keeps it on, while any other text such
                // as "yes" or "1" turns it off.
                try {
                    String v = Config.getInstance().getEnvProperty("poster.enabled");
                    if (v != null && !v.trim().isEmpty()) {
                        enabled = Boolean.parseBoolean(v);
                    }
                } catch (Exception ignored) {}
                if (!enabled) {
                    Logger.info("AppHomeFragment", "poster: 配置关闭，跳过首页自动弹出");
                } else {
                    // Code 1 is posted only when the poster was not yet shown, the fragment is
                    // added, the privacy flow is complete and the switch is on. These conditions
                    // are checked now, not when the task runs 500 ms later.
                    new Handler(Looper.getMainLooper()).postDelayed(new FragmentOwnerTask(this, 1), 500);
                }
            }
        }

        // 注入AppBridge和滚动监听脚本
        try {
            // The script defines window.AppBridge as a wrapper over the native
            // window.AndroidBridge, keeping any existing AppBridge object. navigate accepts either
            // {type, payload or params} or (type, payloadObject), defaults payload.containerType
            // to 'app', and forwards the payload as a JSON string. checkAppLoginStatus is true
            // only when the native call returns the string 'true'. getAppAuthInfo parses the
            // native JSON and falls back to {isLoggedIn:false}. The script then patches
            // XMLHttpRequest.prototype.open and send and window.fetch, and adds a scroll listener.
            // The whole body sits in try/catch, so a failure only logs to the console.
            String singleJs = "(function(){\n" +
                            "  try {\n" +
                            "    console.log('[H5][bridge] inject-start');\n" +
                            "    window.AppBridge = window.AppBridge || {};\n" +
                            "    window.AppBridge.navigate = function(a,b){\n" +
                            "      try {\n" +
                            "        var type = '';\n" +
                            "        var payload = {};\n" +
                            "        if (typeof a === 'object' && a && a.type) {\n" +
                            "          type = String(a.type || '');\n" +
                            "          payload = a.payload || a.params || {};\n" +
                            "        } else {\n" +
                            "          type = String(a || '');\n" +
                            "          payload = (typeof b === 'object' && b) ? b : {};\n" +
                            "        }\n" +
                            "        if (!payload.containerType) payload.containerType = 'app';\n" +
                            "        var payloadStr = '{}';\n" +
                            "        try { payloadStr = JSON.stringify(payload); } catch(e) { console.log('[H5][bridge] payload stringify error', e); }\n" +
                            "        console.log('[H5][bridge] AppBridge.navigate -> AndroidBridge.navigate', type, payloadStr);\n" +
                            "        if (window.AndroidBridge && window.AndroidBridge.navigate) {\n" +
                            "          window.AndroidBridge.navigate(type, payloadStr || '{}');\n" +
                            "          return true;\n" +
                            "        } else {\n" +
                            "          console.log('[H5][bridge] AndroidBridge.navigate not available');\n" +
                            "          return false;\n" +
                            "        }\n" +
                            "      } catch(err) {\n" +
                            "        console.log('[H5][bridge] navigate error', err);\n" +
                            "        return false;\n" +
                            "      }\n" +
                            "    };\n" +
                            "    \n" +
                            "    // 添加购物车操作监听\n" +
                            "    window.AppBridge.notifyCartUpdated = function() {\n" +
                            "      console.log('[H5][bridge] notifyCartUpdated called');\n" +
                            "      if (window.AndroidBridge && window.AndroidBridge.notifyCartUpdated) {\n" +
                            "        window.AndroidBridge.notifyCartUpdated();\n" +
                            "      }\n" +
                            "    };\n" +
                            "    \n" +
                            "    window.AppBridge.onCartItemAdded = function(productId, quantity) {\n" +
                            "      console.log('[H5][bridge] onCartItemAdded called', productId, quantity);\n" +
                            "      if (window.AndroidBridge && window.AndroidBridge.onCartItemAdded) {\n" +
                            "        window.AndroidBridge.onCartItemAdded(String(productId || ''), String(quantity || '1'));\n" +
                            "      }\n" +
                            "    };\n" +
                            "    \n" +
                            "    // 添加App登录状态检查接口\n" +
                            "    window.AppBridge.checkAppLoginStatus = function() {\n" +
                            "      if (window.AndroidBridge && window.AndroidBridge.checkAppLoginStatus) {\n" +
                            "        return window.AndroidBridge.checkAppLoginStatus() === 'true';\n" +
                            "      }\n" +
                            "      return false;\n" +
                            "    };\n" +
                            "    \n" +
                            "    window.AppBridge.navigateToAppLogin = function() {\n" +
                            "      console.log('[H5][bridge] navigateToAppLogin called');\n" +
                            "      if (window.AndroidBridge && window.AndroidBridge.navigateToAppLogin) {\n" +
                            "        window.AndroidBridge.navigateToAppLogin();\n" +
                            "      }\n" +
                            "    };\n" +
                            "    \n" +
                            "    window.AppBridge.getAppAuthInfo = function() {\n" +
                            "      if (window.AndroidBridge && window.AndroidBridge.getAppAuthInfo) {\n" +
                            "        try {\n" +
                            "          var authStr = window.AndroidBridge.getAppAuthInfo();\n" +
                            "          return JSON.parse(authStr);\n" +
                            "        } catch(e) {\n" +
                            "          console.log('[H5][bridge] getAppAuthInfo parse error', e);\n" +
                            "          return {isLoggedIn: false};\n" +
                            "        }\n" +
                            "      }\n" +
                            "      return {isLoggedIn: false};\n" +
                            "    };\n" +
                            "    \n" +
                            "    // 监听XHR请求，自动检测购物车操作（修复版）\n" +
                            "    (function() {\n" +
                            "      var originalXHR = window.XMLHttpRequest;\n" +
                            "      var originalFetch = window.fetch;\n" +
                            "      \n" +
                            "      // 使用事件监听方式，不替换全局对象\n" +
                            "      var originalXHROpen = originalXHR.prototype.open;\n" +
                            "      var originalXHRSend = originalXHR.prototype.send;\n" +
                            "      \n" +
                            "      originalXHR.prototype.open = function(method, url) {\n" +
                            "        this._method = method;\n" +
                            "        this._url = url;\n" +
                            "        return originalXHROpen.apply(this, arguments);\n" +
                            "      };\n" +
                            "      \n" +
                            "      originalXHR.prototype.send = function(data) {\n" +
                            "        var self = this;\n" +
                            "        var url = self._url || '';\n" +
                            "        \n" +
                            "        // 在发送请求前检查购物车操作\n" +
                            "        if (url && url.includes('/cart/add')) {\n" +
                            "          console.log('[H5][bridge] 拦截购物车添加请求: ' + url);\n" +
                            "          var isLoggedIn = window.AppBridge.checkAppLoginStatus();\n" +
                            "          console.log('[H5][bridge] 请求前检查App登录状态: ' + isLoggedIn);\n" +
                            "          \n" +
                            "          if (!isLoggedIn) {\n" +
                            "            console.log('[H5][bridge] App未登录，阻止请求并引导登录');\n" +
                            "            // 阻止请求发送，直接返回\n" +
                            "            setTimeout(function() {\n" +
                            "              if (confirm('请先登录后再添加商品到购物车，是否现在去登录？')) {\n" +
                            "                window.AppBridge.navigateToAppLogin();\n" +
                            "              }\n" +
                            "            }, 500);\n" +
                            "            return; // 不发送请求\n" +
                            "          } else {\n" +
                            "            console.log('[H5][bridge] App已登录，允许请求继续');\n" +
                            "          }\n" +
                            "        }\n" +
                            "        \n" +
                            "        // 设置回调监听（对所有请求）\n" +
                            "        var originalOnReadyStateChange = this.onreadystatechange;\n" +
                            "        \n" +
                            "        this.onreadystatechange = function() {\n" +
                            "          // 先调用原始的回调\n" +
                            "          if (originalOnReadyStateChange) {\n" +
                            "            originalOnReadyStateChange.apply(this, arguments);\n" +
                            "          }\n" +
                            "          \n" +
                            "          // 在请求完成后检查购物车操作\n" +
                            "          if (this.readyState === 4 && this.status >= 200 && this.status < 300) {\n" +
                            "            var url = self._url || '';\n" +
                            "            if (url && url.includes('/cart/add')) {\n" +
                            "              console.log('[H5][bridge] 购物车添加成功，通知App更新: ' + url);\n" +
                            "              setTimeout(function() { window.AppBridge.notifyCartUpdated(); }, 100);\n" +
                            "            } else if (url && (url.includes('/cart/changeNum') || url.includes('/cart/deleteCarts') || url.includes('/cart/checkedCarts'))) {\n" +
                            "              console.log('[H5][bridge] 购物车更新成功，通知App: ' + url);\n" +
                            "              setTimeout(function() { window.AppBridge.notifyCartUpdated(); }, 100);\n" +
                            "            }\n" +
                            "          }\n" +
                            "        };\n" +
                            "        \n" +
                            "        // 调用原始的send方法\n" +
                            "        return originalXHRSend.apply(this, arguments);\n" +
                            "      };\n" +
                            "      \n" +
                            "      // 监听fetch（在请求前检查登录状态）\n" +
                            "      window.fetch = function(input, init) {\n" +
                            "        var url = typeof input === 'string' ? input : input.url;\n" +
                            "        \n" +
                            "        // 在发送fetch请求前检查购物车操作\n" +
                            "        if (url && url.includes('/cart/add')) {\n" +
                            "          console.log('[H5][bridge] 拦截fetch购物车添加请求: ' + url);\n" +
                            "          var isLoggedIn = window.AppBridge.checkAppLoginStatus();\n" +
                            "          console.log('[H5][bridge] fetch请求前检查App登录状态: ' + isLoggedIn);\n" +
                            "          \n" +
                            "          if (!isLoggedIn) {\n" +
                            "            console.log('[H5][bridge] fetch App未登录，阻止请求并引导登录');\n" +
                            "            // 返回一个拒绝的Promise\n" +
                            "            setTimeout(function() {\n" +
                            "              if (confirm('请先登录后再添加商品到购物车，是否现在去登录？')) {\n" +
                            "                window.AppBridge.navigateToAppLogin();\n" +
                            "              }\n" +
                            "            }, 500);\n" +
                            "            return Promise.reject(new Error('用户未登录'));\n" +
                            "          }\n" +
                            "        }\n" +
                            "        \n" +
                            "        return originalFetch.apply(this, arguments).then(function(response) {\n" +
                            "          if (response.ok && url) {\n" +
                            "            if (url.includes('/cart/add')) {\n" +
                            "              console.log('[H5][bridge] fetch购物车添加成功，通知App更新: ' + url);\n" +
                            "              setTimeout(function() { window.AppBridge.notifyCartUpdated(); }, 100);\n" +
                            "            } else if (url.includes('/cart/changeNum') || url.includes('/cart/deleteCarts') || url.includes('/cart/checkedCarts')) {\n" +
                            "              console.log('[H5][bridge] fetch购物车更新成功，通知App: ' + url);\n" +
                            "              setTimeout(function() { window.AppBridge.notifyCartUpdated(); }, 100);\n" +
                            "            }\n" +
                            "          }\n" +
                            "          return response;\n" +
                            "        });\n" +
                            "      };\n" +
                            "      \n" +
                            "      console.log('[H5][bridge] 购物车操作监听已启用（修复版）');\n" +
                            "    })();\n" +
                            "    \n" +
                            "    // 添加滚动监听\n" +
                            "    var lastScrollTop = 0;\n" +
                            "    function checkScrollPosition() {\n" +
                            "      var scrollTop = window.pageYOffset || document.documentElement.scrollTop || document.body.scrollTop || 0;\n" +
                            "      var isAtTop = scrollTop <= 10;\n" +
                            "      if (window.AndroidBridge && window.AndroidBridge.updateScrollPosition) {\n" +
                            "        window.AndroidBridge.updateScrollPosition(isAtTop);\n" +
                            "      }\n" +
                            "      lastScrollTop = scrollTop;\n" +
                            "    }\n" +
                            "    \n" +
                            "    // 监听滚动事件\n" +
                            "    var scrollTimer = null;\n" +
                            "    window.addEventListener('scroll', function() {\n" +
                            "      if (scrollTimer) clearTimeout(scrollTimer);\n" +
                            "      scrollTimer = setTimeout(checkScrollPosition, 50);\n" +
                            "    }, { passive: true });\n" +
                            "    \n" +
                            "    // 初始检查\n" +
                            "    setTimeout(checkScrollPosition, 100);\n" +
                            "    \n" +
                            "    console.log('[H5][bridge] inject-done');\n" +
                            "  } catch(injectErr) {\n" +
                "    console.log('[H5][bridge] inject failed', injectErr);\n" +
                "  }\n" +
                "})();";
            
            // Scroll events in the script are debounced to 50 ms and report isAtTop when the
            // vertical offset is at most 10 px, so an offset of 8 reports true and 11 reports
            // false. A first check runs 100 ms after injection.
            Logger.info("AppHomeFragment", "singleJs length=" + singleJs.length());
            // For a URL containing /cart/add, when the app reports no login, XHR send returns
            // without calling the original send and fetch returns a rejected Promise. In both
            // cases a confirm dialog 500 ms later offers navigateToAppLogin. After a 2xx XHR
            // completion or an ok fetch response for /cart/add, /cart/changeNum, /cart/deleteCarts
            // or /cart/checkedCarts, notifyCartUpdated runs 100 ms later. The XHR hook wraps
            // whichever onreadystatechange is assigned when send is called.
            homeFragment.getWebView().evaluateJavascript(singleJs, null);
            Logger.info("AppHomeFragment", "一次性注入完成");
        } catch (Exception e) {
            // Only a Java-side exception lands here. It is logged, and the page is left without
            // AppBridge, the cart hooks or scroll reporting.
            Log.e("AppHomeFragment", "注入AppBridge失败", e);
        }
    }

    /**
     * The start time is compared with the finish time in onPageFinished. The page's URL is kept
     * for the bridge's origin check.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        DebugLog.logWithValue("onPageStarted: 页面开始加载 - ", url, "AppHomeFragment");
        // Each new page start overwrites both values, so after a chain of redirects the stored
        // time and URL belong to the latest started page.
        homeFragment.pageLoadStartTs = System.currentTimeMillis();
        homeFragment.currentPageUrl = url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.warn("AppHomeFragment", "WebView加载错误: errorCode=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl);
        // Only API level 30 and above hands the error to the fragment; below that it is just
        // logged after the default WebViewClient handling.
        if (Build.VERSION.SDK_INT >= 30) {
            homeFragment.handleAndroid11NetworkError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // A null request or response is skipped without logging.
        if (request != null && errorResponse != null) {
            Logger.warn("AppHomeFragment", "WebView HTTP错误: " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase() + " for " + request.getUrl());
            if (Build.VERSION.SDK_INT >= 30) {
                int statusCode = errorResponse.getStatusCode();
                // Only statuses 400, 403 and 500 on API level 30 and above reach the fragment;
                // others, such as 404 or 502, are only logged. This callback also fires for
                // subresources, so the URL passed on need not be the main page.
                if (statusCode == 400 || statusCode == 403 || statusCode == 500) {
                    homeFragment.handleAndroid11HttpError(request.getUrl().toString(), statusCode);
                }
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SslErrorHandler must receive one of proceed or cancel, and each branch below calls
        // exactly one of them.
        Logger.warn("AppHomeFragment", "WebView SSL错误: " + error.toString());
        if (Build.VERSION.SDK_INT >= 30) {
            // The environment defaults to prod, and that default stays if Config throws. If Config
            // returns null or any value other than exactly "test", the request is cancelled. So
            // only env "test" on API 30+ lets the load proceed past the SSL error.
            String currentEnv = "prod";
            try {
                currentEnv = Config.getInstance().getEnvProperty("env");
            } catch (Exception ignored) {}
            if ("test".equals(currentEnv)) {
                handler.proceed();
                Logger.info("AppHomeFragment", "测试环境：忽略SSL错误");
            } else {
                handler.cancel();
                Logger.warn("AppHomeFragment", "生产环境：取消SSL错误请求");
            }
        } else {
            // Below API level 30 every SSL error is cancelled, whatever the environment.
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.info("AppHomeFragment", "shouldOverrideUrlLoading: 拦截到URL - " + url);
        if (url.startsWith("lhyp://")) {
            Logger.info("AppHomeFragment", "shouldOverrideUrlLoading: 检测到自定义Scheme - lhyp://");
            return homeFragment.handleCustomScheme(url);
        } else if (homeFragment.shouldInterceptExternalUrl(url)) {
            Logger.info("AppHomeFragment", "shouldOverrideUrlLoading: 拦截外部链接 - " + url);
            homeFragment.handleExternalUrl(url);
            // Returning true stops the WebView from loading the URL itself once the fragment has
            // handled it.
            return true;
        } else {
            Logger.info("AppHomeFragment", "shouldOverrideUrlLoading: 允许内部导航 - " + url);
            // false lets the WebView load the URL in place.
            return false;
        }
    }
}
