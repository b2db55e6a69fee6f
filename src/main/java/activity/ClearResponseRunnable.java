/*
 * Runnable that routes a url into the home screen while the activity is still alive and not
 * finishing. It looks up the primary fragment of the nav_host_home host, sends kind 2 urls to
 * AppHomeFragment.handleCustomScheme, and loads every other kind into that fragment's WebView.
 * Kinds 0 and 1 differ only in the log prefix.
 */
package activity;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.e_2;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.home.AppHomeFragment;

/**
 * 在首页 WebView 中打开 url：kind 0 为登录返回后恢复的页面，1 为 H5 登录回调地址；kind 2 为深链，交给首页的 Scheme 路由。
 */
public final class ClearResponseRunnable implements Runnable {

    public final MainActivity activity;
    public final String url;
    public final int kind;

    public ClearResponseRunnable(MainActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.destroyed || activity.isFinishing()) {
            return;
        }
        NavHostFragment homeNavHost = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_home);
        Fragment current = homeNavHost != null
                ? homeNavHost.getChildFragmentManager().getPrimaryNavigationFragment() : null;
        // If the home fragment is not primary, a kind 2 url skips this branch, but the WebView
        // lookup below then also finds nothing, so the url is only logged as a warning.
        if (kind == 2 && current instanceof AppHomeFragment) {
            ((AppHomeFragment) current).handleCustomScheme(url);
            return;
        }
        WebView webView = current instanceof AppHomeFragment ? ((AppHomeFragment) current).getWebView() : null;
        if (webView == null) {
            e_2.N("MainActivity", "handleLoginReturn: 首页WebView不可用，无法加载 " + url);
            return;
        }
        e_2.o("MainActivity", (kind == 0 ? "handleLoginReturn: 恢复WebView URL: " : "handleLoginReturn: H5回调URL: ") + url);
        webView.loadUrl(url);
    }
}
