/*
 * Hosts four bottom tabs, each backed by its own NavHostFragment container, and switches tabs by
 * changing which container is visible rather than replacing fragments. onCreate sets up config,
 * privacy prefs and auth, inflates the layout and wires navigation. It then applies the launch
 * intent's extras through handleLoginReturn and starts the privacy consent flow. Consent is
 * gathered in a separate activity started for result; onActivityResult records the choice, nudges
 * the home fragment and may schedule the poster. currentTabId is the shared tab state:
 * showNavHostFragment reads it, onResume syncs it from the bottom bar, and it is saved and
 * restored across recreation.
 */
package com.calsafen.app;

import app.ui.util.PayResultMessage;

import activity.ActivityRefreshListener;
import base.BaseActivity;
import activity.ClearResponseRunnable;
import activity.FailureRunnable;
import activity.UiErrorRunnable;

import app.common.ListenerAdapter;
import app.common.AuthUtils;

import androidx.navigation.NavController;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.cart.ShoppingCartFragment;
import com.calsafen.app.ui.home.AppHomeFragment;

import privacy.PrivacyPrefs;

/**
 * 主Activity - 使用BottomNavigationView + 多NavHostFragment架构
 */
public class MainActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult in showPrivacyPolicyPage; onActivityResult
     * ignores any result that carries a different code.
     */
    private static final int REQUEST_CODE_PRIVACY = 1001;
    private static final String TAG = "MainActivity";
    /**
     * Bundle key for currentTabId across recreation. It has the same text as the "selected_tab"
     * intent extra read in handleLoginReturn, but the two are kept in different stores.
     */
    private static final String KEY_SELECTED_TAB = "selected_tab";

    public BottomNavigationView bottomNavigation;
    /**
     * Only the home and cart controllers are kept in fields; onBackPressed needs homeFragment to
     * be non-null before it tries WebView back navigation.
     */
    public NavController homeFragment;
    public NavController cartFragment;
    /**
     * Set first thing in onDestroy and checked by many methods, so work posted through a Handler
     * before destruction can return instead of touching views.
     */
    public boolean destroyed = false;  // 标记Activity是否已销毁
    /**
     * Tab that showNavHostFragment is asked to show. It starts at home and is overwritten from the
     * saved bundle, from the bar's selection in onResume, and by each tab switch in
     * handleLoginReturn.
     */
    public int currentTabId = R.id.nav_home;  // 当前选中的Tab ID

    // 多个NavHostFragment容器
    public View homeContainer;
    /**
     * These views are looked up in initializeNavigation and stay null if the layout lacks them,
     * which is why showNavHostFragment null-checks each one.
     */
    public View categoryContainer;
    public View cartContainer;
    public View mineContainer;

    // PrivacyPrefs管理
    public PrivacyPrefs privacyPrefs;

    // 进程内海报是否已展示过的标记，已展示则不再弹出
    public static volatile boolean posterShown = false;

    /**
     * Tab标识转ID，未知标识按首页处理
     */
    public static int tabIdFor(String tab) {
        // Unknown names fall back to home: "cart" gives nav_cart, "settings" gives nav_home. A
        // null argument would throw from the string switch, so callers pass only non-null values.
        switch (tab) {
            case "home":
                return R.id.nav_home;
            case "category":
                return R.id.nav_category;
            case "cart":
                return R.id.nav_cart;
            case "mine":
                return R.id.nav_mine;
            default:
                return R.id.nav_home;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        e_2.o(TAG, "MainActivity onCreate");
        // super.onCreate runs before the try block, so a failure inside it does not reach the
        // finish() call below.
        super.onCreate(savedInstanceState);
        e_2.o(TAG, "App started");

        // Order matters here. Config is initialised before checkAndShowPrivacyPage and
        // showPosterIfEnabled read it. The layout is set before any findViewById, and navigation
        // is wired before handleLoginReturn uses bottomNavigation.
        try {
            e_2.o(TAG, "onCreate: Starting MainActivity initialization");

            // 初始化配置系统
            Config.getInstance().init(getApplicationContext());

            // 初始化PrivacyPrefs
            privacyPrefs = PrivacyPrefs.getInstance(this);

            // 打印隐私状态信息
            SharedPreferences prefs = privacyPrefs.getPreferences();
            // Defaults apply when a key has never been written: no consent, version 0, timestamp
            // 0, and first launch true.
            boolean hasConsent = prefs.getBoolean("consent_accepted", false);
            int version = prefs.getInt("consent_version", 0);
            long timestamp = prefs.getLong("consent_timestamp", 0);
            boolean isFirstLaunch = prefs.getBoolean("first_launch", true);

            e_2.o(TAG, String.format("隐私同意状态: 同意状态: %s, 版本: %d, 时间: %d, 首次启动: %s",
                    hasConsent, version, timestamp, isFirstLaunch));

            // 初始化认证管理器
            AuthUtils.init(this);

            // 加载布局
            setContentView(R.layout.activity_main);

            // 设置工具栏
            if (getSupportActionBar() != null) {
                // Skipped when the theme provides no action bar, so getSupportActionBar returns
                // null.
                getSupportActionBar().hide();
            }

            // 设置屏幕适配
            setupScreenAdaptation();

            // 初始化导航
            initializeNavigation();

            // 恢复保存的Tab状态
            if (savedInstanceState != null) {
                // Falls back to home when the key is absent; the value is written by
                // onSaveInstanceState under the same key.
                currentTabId = savedInstanceState.getInt(KEY_SELECTED_TAB, R.id.nav_home);
                e_2.o(TAG, "onCreate: 恢复保存的Tab状态: " + currentTabId);
            }

            // 检查并处理从LoginActivity返回的Intent
            handleLoginReturn();

            // 检查隐私状态并展示页面
            checkAndShowPrivacyPage();

            // 地区API测试（无认证字段）
            e_2.o(TAG, "testRegionApiNoAuth: 开始测试无认证地区API调用");
            e_2.o(TAG, "testRegionApiNoAuth: 参考iOS HomeLinkAPI架构 - 无认证头设计");

            // 延迟1秒执行
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityRefreshListener(this), 1000);

            e_2.o(TAG, "onCreate: MainActivity initialization completed");

        } catch (Exception e) {
            // Any exception from the steps above ends in finish(), so a half-initialised screen is
            // closed rather than shown.
            Log.e(TAG, "onCreate: Fatal error during initialization", e);
            // 初始化失败则关闭Activity
            finish();
        }
    }

    /**
     * 初始化多NavHostFragment导航
     */
    public final void initializeNavigation() {
        // Returns early when destroyed or finishing. Any exception is logged and swallowed, which
        // can leave later fields unset; that is why other methods null-check bottomNavigation.
        try {
            // 检查Activity状态
            if (destroyed || isFinishing()) {
                Log.w(TAG, "initializeNavigation: Activity is destroyed or finishing, skipping initialization");
                return;
            }

            // 获取BottomNavigationView
            bottomNavigation = findViewById(R.id.bottom_navigation);

            // 获取所有NavHost容器
            homeContainer = findViewById(R.id.nav_host_home);
            categoryContainer = findViewById(R.id.nav_host_category);
            cartContainer = findViewById(R.id.nav_host_cart);
            mineContainer = findViewById(R.id.nav_host_mine);

            // 获取各个NavHostFragment的NavController
            NavHostFragment homeNavHost = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_home);
            NavHostFragment categoryNavHost = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_category);
            NavHostFragment cartNavHost = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_cart);
            NavHostFragment mineNavHost = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_mine);

            // Each lookup returns null when no fragment sits in that container, so a controller is
            // read only when its host exists.
            if (homeNavHost != null) {
                homeFragment = homeNavHost.getNavController();
            }
            if (categoryNavHost != null) {
                categoryNavHost.getNavController();
            }
            if (cartNavHost != null) {
                cartFragment = cartNavHost.getNavController();
            }
            if (mineNavHost != null) {
                mineNavHost.getNavController();
            }

            // 设置BottomNavigationView的选中监听器
            bottomNavigation.setSelectedItemId(currentTabId);
            showNavHostFragment(currentTabId);
            // The same kind of object, built with this activity, is registered for reselection
            // here and for selection below.
            bottomNavigation.setOnItemReselectedListener(new UiErrorRunnable(this));

            // 设置选中监听器
            bottomNavigation.setOnItemSelectedListener(new UiErrorRunnable(this));

            e_2.o(TAG, "initializeNavigation: 多NavHostFragment初始化完成");

        } catch (Exception e) {
            Log.e(TAG, "initializeNavigation: 初始化导航失败", e);
        }
    }

    /**
     * 显示指定的NavHostFragment
     * @param navigationItemId 底部导航项ID
     */
    public final void showNavHostFragment(int navigationItemId) {
        e_2.o(TAG, "showNavHostFragment: 切换到Tab " + navigationItemId);

        // 隐藏所有容器
        if (homeContainer != null) homeContainer.setVisibility(View.GONE);
        if (categoryContainer != null) categoryContainer.setVisibility(View.GONE);
        if (cartContainer != null) cartContainer.setVisibility(View.GONE);
        if (mineContainer != null) mineContainer.setVisibility(View.GONE);

        // 根据Tab显示对应的容器
        if (navigationItemId == R.id.nav_home) {
            if (homeContainer != null) {
                homeContainer.setVisibility(View.VISIBLE);
                e_2.o(TAG, "显示首页NavHostFragment");
            }
        } else if (navigationItemId == R.id.nav_category) {
            if (categoryContainer != null) {
                categoryContainer.setVisibility(View.VISIBLE);
                e_2.o(TAG, "显示分类NavHostFragment");
            }
        } else if (navigationItemId == R.id.nav_cart) {
            if (cartContainer != null) {
                cartContainer.setVisibility(View.VISIBLE);
                e_2.o(TAG, "显示购物车NavHostFragment");
            }
        } else if (navigationItemId == R.id.nav_mine) {
            if (mineContainer != null) {
                mineContainer.setVisibility(View.VISIBLE);
                e_2.o(TAG, "显示我的NavHostFragment");
            }
        } else {
            Log.w(TAG, "未知的Tab ID: " + navigationItemId);
        }
    }

    /**
     * 检查并展示隐私政策页面
     */
    public final void checkAndShowPrivacyPage() {
        // Returns when destroyed or finishing, so no activity is started from one that is going
        // away.
        if (destroyed || isFinishing()) {
            return;
        }

        // 测试环境豁免：env=test 时跳过隐私检查，直接初始化SDK
        try {
            Config config = Config.getInstance();
            String env = config.getEnvProperty("env");
            if ("test".equals(env)) {
                e_2.o(TAG, "checkAndShowPrivacyPage: 当前为测试环境(env=test)，跳过隐私政策页面");
                initSdksAfterConsent();
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "checkAndShowPrivacyPage: 读取环境配置失败，按生产环境处理", e);
        }

        // 使用PrivacyPrefs检查是否需要显示隐私弹窗
        if (privacyPrefs.shouldShowPrivacyDialog()) {
            e_2.o(TAG, "checkAndShowPrivacyPage: 需要显示隐私政策页面");

            // 跳转到隐私政策页面
            if (!destroyed && !isFinishing()) {
                showPrivacyPolicyPage();
            }
        } else {
            e_2.o(TAG, "checkAndShowPrivacyPage: 无需显示隐私政策页面，继续正常初始化");

            // 隐私已同意，可以初始化第三方SDK
            initSdksAfterConsent();
        }
    }


    /**
     * 显示隐私政策页面
     */
    private void showPrivacyPolicyPage() {
        try {
            e_2.o(TAG, "showPrivacyPolicyPage: 跳转到隐私政策页面");

            // The two extras tell the policy screen to show consent buttons and that it was opened
            // from here. Its reply arrives in onActivityResult under REQUEST_CODE_PRIVACY.
            Intent intent = new Intent(this, com.calsafen.app.ui.mine.PrivacyPolicyActivity.class);
            intent.putExtra("show_consent_buttons", true);
            intent.putExtra("from_main_activity", true);

            startActivityForResult(intent, REQUEST_CODE_PRIVACY);

        } catch (Exception e) {
            // If the page cannot be started, no result will come back, so restricted mode is
            // entered here instead.
            Log.e(TAG, "showPrivacyPolicyPage: 跳转隐私政策页面失败", e);
            // 即使打开页面失败，也尝试进入受限模式
            enterRestrictedMode();
        }
    }


    /**
     * 进入受限模式
     */
    public final void enterRestrictedMode() {
        e_2.o(TAG, "enterRestrictedMode: 进入受限模式");

        try {
            // 显示不同意的阻断提示
            Toast.makeText(this,
                    "您已拒绝隐私政策，部分功能将受到限制。您可以在设置中重新同意。",
                    Toast.LENGTH_LONG).show();

            // 延迟3秒后执行后续处理
            new Handler(Looper.getMainLooper()).postDelayed(new FailureRunnable(this, 0), 3000);

        } catch (Exception e) {
            Log.e(TAG, "enterRestrictedMode: 进入受限模式失败", e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // There are three outcomes: RESULT_OK with privacy_accepted true; RESULT_OK with it false
        // or with no data; and any other result code. Only the first stores consent true and calls
        // initSdksAfterConsent. All three notify the home fragment and may schedule the poster.
        if (requestCode == REQUEST_CODE_PRIVACY) {
            if (resultCode == RESULT_OK) {
                // A null data Intent that comes with RESULT_OK counts as a refusal.
                boolean accepted = data != null && data.getBooleanExtra("privacy_accepted", false);
                e_2.o(TAG, "onActivityResult: 隐私政策结果 - accepted=" + accepted);

                if (accepted) {
                    // 用户同意隐私政策 - 初始化第三方SDK
                    privacyPrefs.setConsent(true);
                    initSdksAfterConsent();

                    // 隐私流程完成，通知首页Fragment继续正常流程
                    notifyHomeFragmentPrivacyCompleted();

                    // 展示开屏海报（受开关控制、每进程一次）
                    showPosterIfEnabled();
                } else {
                    // 用户不同意隐私政策 - 受限模式（SDK不初始化）
                    privacyPrefs.setConsent(false);
                    enterRestrictedMode();
                    notifyHomeFragmentPrivacyCompleted();
                    showPosterIfEnabled();
                }
            } else {
                e_2.o(TAG, "onActivityResult: 用户取消隐私政策页面");

                // 用户取消页面 - 受限模式
                privacyPrefs.setConsent(false);
                enterRestrictedMode();
                notifyHomeFragmentPrivacyCompleted();
                showPosterIfEnabled();
            }
        }
    }

    /**
     * 隐私同意后（或测试环境下）初始化第三方SDK，拒绝时不会调用
     */
    public static void initSdksAfterConsent() {
        // The method is static, so checkAndShowPrivacyPage and onActivityResult can call it
        // without an instance.
        e_2.o(TAG, "initSdksAfterConsent: 开始初始化第三方SDK");
        try {
            e_2.o(TAG, "initSdksAfterConsent: 第三方SDK初始化完成");
        } catch (Exception e) {
            Log.e(TAG, "initSdksAfterConsent: SDK初始化失败", e);
        }
    }

    /**
     * 通知首页Fragment隐私流程完成
     */
    public final void notifyHomeFragmentPrivacyCompleted() {
        try {
            e_2.o(TAG, "notifyHomeFragmentPrivacyCompleted: 通知首页Fragment隐私政策流程完成");

            // 获取首页NavHostFragment
            NavHostFragment homeNavHost = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_home);

            if (homeNavHost != null) {
                // 获取当前显示的Fragment
                androidx.fragment.app.Fragment currentFragment = homeNavHost.getChildFragmentManager()
                        .getPrimaryNavigationFragment();

                // Only the fragment that is primary in the home graph is considered. If another
                // destination is on top, nothing is posted.
                if (currentFragment instanceof AppHomeFragment) {
                    AppHomeFragment appHomeFragment = (AppHomeFragment) currentFragment;

                    // 延迟通知，确保页面已经完全显示
                    new Handler(Looper.getMainLooper()).postDelayed(new PayResultMessage(this, 3, appHomeFragment), 500);

                } else {
                    Log.w(TAG, "notifyHomeFragmentPrivacyCompleted: 当前Fragment不是AppHomeFragment");
                }
            } else {
                Log.w(TAG, "notifyHomeFragmentPrivacyCompleted: 找不到首页NavHostFragment");
            }

        } catch (Exception e) {
            Log.e(TAG, "notifyHomeFragmentPrivacyCompleted: 通知失败", e);
        }
    }

    /**
     * 受配置开关控制：poster.enabled=false 时，首次隐私流程后不展示海报。
     */
    public final void showPosterIfEnabled() {
        if (destroyed || isFinishing()) return;
        // posterShown is static and volatile, so its value holds for every MainActivity instance
        // in the process and is visible across threads. While it is true, this method schedules
        // nothing.
        if (posterShown) {
            return;
        }
        try {
            String enabled = Config.getInstance().getEnvProperty("poster.enabled");
            // Only a non-blank value that Boolean.parseBoolean rejects turns the poster off.
            // "false" or "off" disables it, while "true" or "TRUE" keeps it. A missing or blank
            // value, or an exception while reading, also keeps it.
            if (enabled != null && !enabled.trim().isEmpty() && !Boolean.parseBoolean(enabled)) {
                e_2.o(TAG, "poster: 配置关闭，首次隐私流程后不展示");
                return;
            }
        } catch (Exception e) {
            // 读取失败按默认展示
        }
        // A FailureRunnable holding this activity with code 1 is posted to run 300 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new FailureRunnable(this, 1), 300);
    }

    @Override
    public final void onResume() {
        super.onResume();
        e_2.o(TAG, "MainActivity onResume");

        if (!destroyed && bottomNavigation != null) {
            try {
                // 恢复当前Tab的选中状态
                int selectedItemId = bottomNavigation.getSelectedItemId();

                if (selectedItemId != currentTabId) {
                    currentTabId = selectedItemId;
                }

                // 确保当前Tab的NavHostFragment可见
                showNavHostFragment(currentTabId);
                e_2.o(TAG, "onResume: 恢复Tab状态: " + currentTabId);

            } catch (Exception e) {
                Log.e(TAG, "onResume: Error", e);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent() calls, including those in
        // handleLoginReturn, read the new extras instead of the launch ones.
        setIntent(intent);

        String selectedTab = intent.getStringExtra("selected_tab");
        e_2.o(TAG, "onNewIntent called, intent.selected_tab=" + selectedTab + ", navigation_item_id=" + intent.getIntExtra("navigation_item_id", -1));

        // 在主线程中处理新的Intent
        new Handler(Looper.getMainLooper()).post(new FailureRunnable(this, 2));
    }

    /**
     * 处理从LoginActivity返回的Intent
     */
    public final void handleLoginReturn() {
        // After the separate deep-link check, extras are handled in a fixed priority:
        // navigate_to_cart, then a home WebView URL, then an h5_return callback, then a plain tab
        // switch. Each of the first three returns only when the activity is alive and the bar
        // exists; otherwise control falls through to the next check.
        String selectedTab = getIntent().getStringExtra("selected_tab");
        int navigationItemId = getIntent().getIntExtra("navigation_item_id", -1);
        String callbackAction = getIntent().getStringExtra("callback_action");
        String callbackUrl = getIntent().getStringExtra("callback_url");
        String webviewUrl = getIntent().getStringExtra("webview_url");
        boolean navigateToCart = getIntent().getBooleanExtra("navigate_to_cart", false);

        // DeepLinkEntryActivity 转来的 lhyp:// 链接：交给首页的自定义 Scheme 路由
        String deepLinkUri = getIntent().getStringExtra("deep_link_uri");
        if (deepLinkUri != null && deepLinkUri.startsWith("lhyp://")) {
            getIntent().removeExtra("deep_link_uri");
            new Handler(Looper.getMainLooper()).post(new ClearResponseRunnable(this, deepLinkUri, 2));
        }

        e_2.o(TAG, "handleLoginReturn called, selectedTab=" + selectedTab +
           ", navigationItemId=" + navigationItemId +
           ", callbackAction=" + callbackAction +
           ", callbackUrl=" + callbackUrl +
           ", webviewUrl=" + webviewUrl +
           ", navigateToCart=" + navigateToCart);

        // 处理从PayActivity返回，跳转到购物车页面
        if (navigateToCart) {
            e_2.o(TAG, "handleLoginReturn: 处理从PayActivity返回，导航到购物车页面");

            // 检查Activity状态
            if (!destroyed && bottomNavigation != null) {
                // 切换到购物车Tab
                currentTabId = R.id.nav_cart;
                // The field, the bar and the containers are all moved to the cart so they agree.
                // Only navigate_to_cart is removed; the other extras stay on the intent.
                bottomNavigation.setSelectedItemId(R.id.nav_cart);

                // 显示购物车NavHostFragment
                showNavHostFragment(R.id.nav_cart);

                // 清理Intent数据
                getIntent().removeExtra("navigate_to_cart");

                return; // 处理完后直接返回
            }
        }

        // 处理WebView URL恢复 - 登录页面返回，需要重新加载WebView URL
        if ("home".equals(selectedTab) && webviewUrl != null && !webviewUrl.isEmpty()) {
            e_2.o(TAG, "handleLoginReturn: 处理WebView URL恢复，导航到首页并跳转到指定URL");

            // 检查Activity状态
            if (!destroyed && bottomNavigation != null) {
                // 切换到首页Tab
                currentTabId = R.id.nav_home;
                // The URL goes to a ClearResponseRunnable with code 0 after 500 ms. The URL and
                // both tab extras are then removed.
                bottomNavigation.setSelectedItemId(R.id.nav_home);

                // 显示首页NavHostFragment
                showNavHostFragment(R.id.nav_home);

                // 延迟处理WebView URL恢复，确保Fragment已经显示
                new Handler(Looper.getMainLooper()).postDelayed(
                    new ClearResponseRunnable(this, webviewUrl, 0),
                    500
                );

                // 清理Intent中的数据
                getIntent().removeExtra("webview_url");
                getIntent().removeExtra("selected_tab");
                getIntent().removeExtra("navigation_item_id");

                return; // 处理完WebView URL恢复后直接返回
            }
        }

        // 处理H5登录回调
        if ("h5_return".equals(callbackAction) && callbackUrl != null) {
            e_2.o(TAG, "handleLoginReturn: 处理H5登录回调，导航到首页并跳转到指定URL");

            // 检查Activity状态
            if (!destroyed && bottomNavigation != null) {
                // 切换到首页Tab
                currentTabId = R.id.nav_home;
                bottomNavigation.setSelectedItemId(R.id.nav_home);

                // 显示首页NavHostFragment
                showNavHostFragment(R.id.nav_home);

                // 延迟处理URL跳转，确保Fragment已经显示
                new Handler(Looper.getMainLooper()).postDelayed(
                    new ClearResponseRunnable(this, callbackUrl, 1),
                    500
                );

                // 清理Intent中的数据
                getIntent().removeExtra("callback_action");
                getIntent().removeExtra("callback_url");

                return; // 处理完H5回调后直接返回，不执行后续逻辑
            }
        }

        // 如果Activity已销毁或导航组件未初始化，直接返回
        if (destroyed || bottomNavigation == null) {
            Log.e(TAG, "handleLoginReturn: Activity已销毁或导航组件未初始化");
            return;
        }

        // 切换到指定的Tab：优先按ID，未指定时按selected_tab字符串匹配
        int targetItemId = navigationItemId != -1 ? navigationItemId :
                           (selectedTab != null ? tabIdFor(selectedTab) : tabIdFor("home"));

        // 检查当前选中的Tab是否已经是目标Tab
        int currentItemId = bottomNavigation.getSelectedItemId();
        // The target prefers navigation_item_id and otherwise maps selected_tab through tabIdFor.
        // For example, an id of -1 with "mine" gives nav_mine, and both absent gives nav_home.
        // When the bar already shows the target, only the extras are cleared.
        if (currentItemId == targetItemId) {
            e_2.o(TAG, "handleLoginReturn: 当前已经在目标tab，无需切换, itemId=" + targetItemId);
            // 清除已处理的selected_tab，避免重复处理
            getIntent().removeExtra("selected_tab");
            getIntent().removeExtra("navigation_item_id");
            return;
        }

        e_2.o(TAG, "handleLoginReturn 切换tab, 从" + currentItemId + "到" + targetItemId);

        try {
            // 使用多NavHostFragment切换tab
            currentTabId = targetItemId;
            // The extras are removed only after the switch succeeds, so an exception here leaves
            // them on the intent.
            bottomNavigation.setSelectedItemId(targetItemId);

            // 显示对应的NavHostFragment
            showNavHostFragment(targetItemId);
            e_2.o(TAG, "handleLoginReturn 导航完成, itemId=" + targetItemId);

            // 清除Intent中的数据，避免重复处理
            getIntent().removeExtra("selected_tab");
            getIntent().removeExtra("navigation_item_id");

        } catch (Exception e) {
            Log.e(TAG, "handleLoginReturn 导航异常", e);
        }
    }

    /**
     * 刷新购物车Fragment数据
     */
    public final void refreshCartFragment() {
        e_2.o(TAG, "refreshCartFragment: 开始刷新购物车Fragment数据");

        try {
            // 获取购物车NavHostFragment
            NavHostFragment cartNavHost = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_cart);

            // Data is fetched only when the cart graph's primary fragment is a
            // ShoppingCartFragment. Another destination or a missing host only logs a warning.
            if (cartNavHost != null) {
                // 获取当前显示的Fragment
                androidx.fragment.app.Fragment currentFragment = cartNavHost.getChildFragmentManager()
                        .getPrimaryNavigationFragment();

                if (currentFragment instanceof ShoppingCartFragment) {
                    ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) currentFragment;
                    shoppingCartFragment.fetchCartData();
                    e_2.o(TAG, "refreshCartFragment: 已调用购物车Fragment的fetchCartData方法");

                } else {
                    Log.w(TAG, "refreshCartFragment: 当前显示的Fragment不是ShoppingCartFragment");
                }
            } else {
                Log.w(TAG, "refreshCartFragment: 找不到购物车NavHostFragment");
            }

        } catch (Exception e) {
            Log.e(TAG, "refreshCartFragment: 刷新购物车Fragment失败", e);
        }
    }

    /**
     * 设置屏幕适配（状态栏透明、系统栏Insets处理）
     */
    public final void setupScreenAdaptation() {
        try {
            Window window = getWindow();
            // Android 11+ 直接配置窗口，低版本通过Insets监听处理
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                compat.WindowApi30.configure(window);
            } else {
                androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new ListenerAdapter(0));
            }
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);

            // BottomNavigation 处理系统导航栏的Insets
            View navContainer = findViewById(R.id.bottom_navigation);
            // The bottom bar gets its own insets listener, a ListenerAdapter with code 1, only if
            // it is present in the layout.
            if (navContainer != null) {
                androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(navContainer,
                    new ListenerAdapter(1));
            }
            e_2.o(TAG, "setupScreenAdaptation: 屏幕适配设置完成");
        } catch (Exception e) {
            Log.e(TAG, "setupScreenAdaptation: 屏幕适配设置失败", e);
        }
    }

    @Override
    public final void onDestroy() {
        // Set before any cleanup, so code that runs during or after teardown sees the activity as
        // gone.
        destroyed = true;
        e_2.o(TAG, "MainActivity onDestroy");

        // 清理Navigation资源
        try {

            // 清理Fragment引用
            homeFragment = null;
            cartFragment = null;

            // 清理BottomNavigationView
            if (bottomNavigation != null) {
                // Both listeners are cleared before the field is nulled, so the bar no longer
                // holds objects that refer to this activity.
                bottomNavigation.setOnItemSelectedListener(null);
                bottomNavigation.setOnItemReselectedListener(null);
                bottomNavigation = null;
            }

        } catch (Exception e) {
            Log.e(TAG, "onDestroy: Error during navigation cleanup", e);
        }

        try {
            // An IllegalStateException whose message contains "no event down from INITIALIZED" is
            // logged as a warning and other exceptions as errors. None is rethrown.
            super.onDestroy();
        } catch (IllegalStateException e) {
            if (e.getMessage() != null && e.getMessage().contains("no event down from INITIALIZED")) {
                Log.w(TAG, "onDestroy: NavHostFragment lifecycle issue caught and handled", e);
                // 这个错误是NavHostFragment生命周期问题，可以安全忽略
            } else {
                Log.e(TAG, "onDestroy: Other IllegalStateException in super.onDestroy()", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: Error in super.onDestroy()", e);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        e_2.o(TAG, "MainActivity onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();
        e_2.o(TAG, "MainActivity onStop");
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        e_2.o(TAG, "MainActivity onRestart");
    }

    @Override
    public final void onStart() {
        super.onStart();
        e_2.o(TAG, "MainActivity onStart");
    }

    @Override
    public final void onBackPressed() {
        // 如果Activity已销毁，直接调用super
        if (destroyed) {
            super.onBackPressed();
            return;
        }

        // 优先处理首页 WebView 的“返回上一页”
        try {
            // Back first moves the home WebView back one page. This needs the home tab selected,
            // homeFragment set, and a WebView that can go back. In any other case, or if the check
            // throws, normal back handling runs.
            int selectedItemId = bottomNavigation != null ? bottomNavigation.getSelectedItemId() : -1;
            if (selectedItemId == R.id.nav_home && homeFragment != null) {
                NavHostFragment homeNavHost = (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.nav_host_home);
                if (homeNavHost != null) {
                    androidx.fragment.app.Fragment currentFragment = homeNavHost.getChildFragmentManager()
                            .getPrimaryNavigationFragment();
                    if (currentFragment instanceof com.calsafen.app.ui.home.AppHomeFragment) {
                        com.calsafen.app.ui.home.AppHomeFragment appHomeFragment =
                                (com.calsafen.app.ui.home.AppHomeFragment) currentFragment;
                        android.webkit.WebView webView = appHomeFragment.getWebView();
                        if (webView != null && webView.canGoBack()) {
                            e_2.o(TAG, "onBackPressed: WebView canGoBack -> goBack()");
                            webView.goBack();
                            return; // 已处理返回，不继续退出
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onBackPressed: error handling WebView back", ex);
        }

        super.onBackPressed();
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull android.view.MenuItem item) {
        // Once the activity is destroyed, this returns false without calling the superclass.
        if (destroyed) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前Tab状态
        outState.putInt(KEY_SELECTED_TAB, currentTabId);
        e_2.o(TAG, "onSaveInstanceState: 保存Tab状态: " + currentTabId);
    }
}
