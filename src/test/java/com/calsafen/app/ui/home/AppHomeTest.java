/*
 * Drives MainActivity under Robolectric and checks the home tab's WebView. It checks when the H5
 * page first loads and which login query parameters it carries. It checks how the JavaScript
 * bridge registered as AndroidBridge turns navigate types and mini-program paths into native
 * screens, and how the WebViewClient handles lhyp links and external hosts. It also checks when
 * the poster dialog appears. Every test calls start first, which fills the main, home and web
 * fields that the bridge, started and assertions read. started then polls for and consumes each
 * screen the app launches, so consecutive calls see consecutive launches.
 */
package com.calsafen.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.mine.PrivacyPolicyActivity;
import com.calsafen.app.ui.product.ProductSearchActivity;
import com.calsafen.app.ui.region.RegionCategoryActivity;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import privacy.PrivacyPrefs;

/** The home tab: MainActivity's AppHomeFragment, its H5 page, its bridge, links and poster. */
@RunWith(RobolectricTestRunner.class)
public class AppHomeTest {

    /**
     * Filled by start: the activity, the fragment behind its nav host, and the shadow of that
     * fragment's WebView.
     */
    private MainActivity main;
    private AppHomeFragment home;
    private ShadowWebView web;

    @Before
    public void setUp() {
        AppRun.server();
        // posterShown is static and lives for the whole process, so a poster shown in an earlier
        // test would otherwise suppress the dialog in later ones.
        MainActivity.posterShown = false;
    }

    /**
     * Launches MainActivity with a plain explicit intent; consent true stores privacy consent
     * first, so the home page loads at once instead of waiting for the privacy screen.
     */
    private void start(boolean consent) {
        start(consent, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private void start(boolean consent, Intent intent) {
        // Consent has to be stored before the activity is built: with it unset, the first test
        // shows a privacy screen being started and nothing loaded.
        if (consent) PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Gives the activity 300 ms to settle so the nav host has attached its start destination
        // before it is looked up.
        AppRun.settle(300);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_home);
        // The nav host's primary navigation fragment is the current destination; the cast fails if
        // anything other than the home fragment is showing.
        home = (AppHomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The shadow exposes the last loaded URL, the added JavaScript interfaces, the
        // WebViewClient and the last evaluated script with its callback.
        web = shadowOf(home.getWebView());
    }

    /** Runs the main looper's tasks posted for the next ms milliseconds. */
    private static void later(long ms) {
        // idleFor advances the paused main looper's clock, so tasks posted with a delay up to that
        // time run, such as the delayed page load and poster.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private AppHomeFragment.WebAppInterface bridge() {
        // Returns null if no interface named AndroidBridge was added; the cast ties these tests to
        // the fragment's WebAppInterface.
        return (AppHomeFragment.WebAppInterface) web.getJavascriptInterface("AndroidBridge");
    }

    /** The screen started last; a store is opened after the stand-in tells decorated from normal. */
    private Intent started() {
        AppRun.settle(50);
        // After the first 50 ms it polls up to 50 more times, 20 ms apart, about one second in
        // all, since some screens start only after an asynchronous step.
        for (int i = 0; i < 50 && shadowOf(main).peekNextStartedActivity() == null; i++) AppRun.settle(20);
        // getNext removes the intent from the queue, so null here means nothing was started in
        // that time.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Drops everything up to the last dot, so a component ending in .login.LoginActivity gives
        // LoginActivity; the intent must name a component, so view intents are checked otherwise.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static String link(String html, String cls) {
        // Captures the href of the first anchor whose class attribute is exactly cls and is
        // written right before href.
        Matcher m = Pattern.compile("class=\"" + cls + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(cls, m.find());
        // Escaped ampersands are turned back so the link's query parameters split as they would in
        // the WebView.
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void homeLoadsOnlyAfterThePrivacyStepAndShowsLoggedOutPage() throws Exception {
        start(false);
        // Without consent the WebView has loaded nothing yet.
        assertNull(web.getLastLoadedUrl());
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());

        // Feeds back the result the privacy screen returns on acceptance; the load is posted, so
        // later(1000) lets it run.
        shadowOf(main).receiveResult(privacy, Activity.RESULT_OK, new Intent().putExtra("privacy_accepted", true));
        later(1000);
        Uri url = Uri.parse(web.getLastLoadedUrl());
        // With its query removed the URL must equal the configured h5.home.url, so every parameter
        // checked below is appended by the app.
        assertEquals(Config.getInstance().getEnvProperty("h5.home.url"), url.buildUpon().clearQuery().build().toString());
        assertEquals("app", url.getQueryParameter("containerType"));
        assertEquals("false", url.getQueryParameter("auth"));
        // A logged-out load still sends the token parameter, with an empty value.
        assertEquals("", url.getQueryParameter("token"));
        // AppRun.page fetches the URL from the server; the logged-out page offers the
        // navigateToAppLogin bridge call.
        assertTrue(AppRun.page(url.toString()).contains("navigateToAppLogin"));
    }

    @Test
    public void homeCarriesTheStoredLoginWhichThePageChecks() throws Exception {
        // Logging in before start makes the first load carry auth=true with the member's token and
        // tokenRandom.
        MallState.Member member = AppRun.login();
        start(true);
        Uri url = Uri.parse(web.getLastLoadedUrl());
        assertEquals("true", url.getQueryParameter("auth"));
        assertEquals(member.token, url.getQueryParameter("token"));
        assertEquals(member.random, url.getQueryParameter("tokenRandom"));
        assertTrue(AppRun.page(url.toString()).contains(member.nickName));

        MallState.get().login(member); // the server ends that login
        // Once the old token is no longer accepted, the same URL returns a page that calls
        // navigate with authfail, the case covered by the authFail test.
        assertTrue(AppRun.page(url.toString()).contains("navigate('authfail'"));
    }

    @Test
    public void pullToRefreshReloadsWithTheCurrentLoginAndStopsOnFinish() throws Exception {
        start(true);
        String first = web.getLastLoadedUrl();
        MallState.Member member = AppRun.login();
        SwipeRefreshLayout swipe = home.swipeRefreshLayout;
        // SwipeRefreshLayout keeps its listener in the private field mListener; it is read by
        // reflection to fire a refresh the way a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first so the test can see the page finish turn it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        String reloaded = web.getLastLoadedUrl();
        // The login made after start gives a new token, so the reloaded URL differs from the
        // first.
        assertFalse(first.equals(reloaded));
        assertEquals(member.token, Uri.parse(reloaded).getQueryParameter("token"));
        // Finishing the reloaded page is what clears the spinner.
        web.getWebViewClient().onPageFinished(home.getWebView(), reloaded);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void authFailReloadsWhenLoggedInElseOpensLogin() {
        start(true);
        // Logged out, authfail opens the login screen.
        bridge().navigate("authfail", "{}");
        assertEquals("LoginActivity", target(started()));

        MallState.Member member = AppRun.login();
        // The type is matched without regard to case: with a login, AuthFail reloads with the
        // current token and starts no screen.
        bridge().navigate("AuthFail", "{}");
        AppRun.settle(50);
        assertEquals(member.token, Uri.parse(web.getLastLoadedUrl()).getQueryParameter("token"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bridgeReportsLoginAndOpensLoginScreen() throws Exception {
        start(true);
        // checkAppLoginStatus answers with the strings true or false, not a boolean.
        assertEquals("false", bridge().checkAppLoginStatus());
        assertFalse(new JSONObject(bridge().getAppAuthInfo()).getBoolean("isLoggedIn"));
        bridge().navigateToAppLogin();
        Intent login = started();
        assertEquals("LoginActivity", target(login));
        assertTrue(login.getBooleanExtra("from_webview", false));

        MallState.Member member = AppRun.login();
        assertEquals("true", bridge().checkAppLoginStatus());
        // onPageStarted records the page URL; getAppAuthInfo hands out token and random only while
        // that URL is on the home origin, as the last check shows.
        web.getWebViewClient().onPageStarted(home.getWebView(), web.getLastLoadedUrl(), null);
        JSONObject auth = new JSONObject(bridge().getAppAuthInfo());
        assertTrue(auth.getBoolean("isLoggedIn"));
        assertEquals(member.token, auth.getString("token"));
        assertEquals(member.random, auth.getString("random"));

        // a page of another origin in the home WebView gets no token
        web.getWebViewClient().onPageStarted(home.getWebView(), "http://other.example/x", null);
        assertFalse(new JSONObject(bridge().getAppAuthInfo()).getBoolean("isLoggedIn"));
    }

    @Test
    public void cartBridgeCallsRefreshTheCartTabAndToast() throws Exception {
        // The routes map is live, so the wrapper counts every cart-list request the app makes;
        // finally restores or removes the entry so later tests get the normal server.
        Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
        String key = "GET /v3/business/front/cart/cartList";
        MallServer.Endpoint original = routes.get(key);
        AtomicInteger calls = new AtomicInteger();
        routes.put(key, req -> {
            calls.incrementAndGet();
            // If no original route exists, the wrapper still counts the call and answers 404.
            if (original == null) throw new MallServer.ApiError(404, "not found");
            return original.handle(req);
        });
        try {
            AppRun.login();
            start(true);
            AppRun.settle(500);
            // Counts are taken after settling, so requests from the initial load are not taken for
            // the bridge's.
            int before = calls.get();
            bridge().notifyCartUpdated();
            assertTrue(AppRun.waitFor(() -> calls.get() > before, 3000));
            AppRun.settle(300);
            int after = calls.get();
            // onCartItemAdded both refreshes the cart and shows the toast checked below.
            bridge().onCartItemAdded("9", "1");
            assertTrue(AppRun.waitFor(() -> calls.get() > after, 3000));
            assertEquals("已添加到购物车", ShadowToast.getTextOfLatestToast());
        } finally {
            if (original == null) routes.remove(key); else routes.put(key, original);
        }
    }

    @Test
    public void miniProgramPathsOpenNativeScreens() {
        start(true);
        // The argument may be JSON with a url field or a bare path; in both cases the query
        // parameters become extras, here goods_id 5 and productId 51.
        bridge().handleMiniProgramNavigation("page", "{\"url\":\"/pages/goods/detail/index?goodsId=5&productId=51\"}");
        Intent detail = started();
        assertEquals("ProductDetailActivity", target(detail));
        assertEquals("5", detail.getStringExtra("goods_id"));
        assertEquals("51", detail.getStringExtra("productId"));

        bridge().handleMiniProgramNavigation("page", "/pages/search/index?keyword=apple");
        assertEquals("ProductSearchActivity", target(started()));

        bridge().handleMiniProgramNavigation("page", "/pages/category/index?categoryId=3&categoryName=fruit");
        Intent list = started();
        assertEquals("ProductListActivity", target(list));
        assertEquals("3", list.getStringExtra("categoryId"));

        bridge().handleMiniProgramNavigation("page", "/pages/unknown/index");
        // An unmatched path starts nothing, so started returns null after about a second of
        // polling.
        assertNull(started());
    }

    @Test
    public void navigateTypesOpenTheirScreens() {
        start(true);
        // Each row holds the navigate type and its JSON argument. It also holds the expected
        // screen's short name, null for an external view intent, plus an optional extra name and
        // its expected value. Arguments may be flat or nested under params.
        String[][] cases = {
            {"h5", "{\"url\":\"https://m.example.org/a\"}", null, null, null},
            {"insetPage", "{\"value\":\"/pages/order/index\"}", "OrderListActivity", null, null},
            {"insetpage", "{\"params\":{\"value\":\"/pages/coupon/center/index\"}}", "MyCouponActivity", null, null},
            {"insetpage", "{\"value\":\"pages/region-category/index?level=2\"}", "RegionCategoryActivity", "level", "2"},
            {"search", "{\"keyword\":\"苹果\"}", "ProductSearchActivity", "keyword", "苹果"},
            {"keywordsearch", "{\"params\":{\"keyword\":\"红茶\"}}", "ProductListActivity", "keyword", "红茶"},
            {"categorysearch", "{\"params\":{\"id\":\"3\",\"name\":\"水果\"}}", "ProductListActivity", "categoryId2", "3"},
            {"orders", "", "OrderListActivity", null, null},
            {"couponcenter", "", "MyCouponActivity", null, null},
            {"region", "{\"params\":{\"level\":\"3\"}}", "RegionCategoryActivity", "level", "3"},
            {"shop", "{\"shopId\":\"2\"}", "NormalStoreActivity", "store_id", "2"},
            {"store_list", "", "StoreListActivity", null, null},
            {"followed_shops", "", "FollowStoreActivity", null, null},
        };
        for (String[] c : cases) {
            bridge().navigate(c[0], c[1]);
            Intent intent = started();
            assertNotNull(c[0], intent);
            if (c[2] == null) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals("https://m.example.org/a", intent.getDataString());
            } else {
                assertEquals(c[0], c[2], target(intent));
            }
            // String.valueOf compares extras whatever type they were stored with, such as the int
            // level and the string store_id.
            if (c[3] != null) assertEquals(c[0], c[4], String.valueOf(intent.getExtras().get(c[3])));
        }
        // A store with no shop id and an unknown inset page both start nothing; one started call
        // checks both.
        bridge().navigate("store", "{}");
        bridge().navigate("insetpage", "{\"value\":\"/pages/other/index\"}");
        assertNull(started());
    }

    @Test
    public void searchFromTheHomePageShowsItsKeyword() {
        start(true);
        bridge().navigate("search", "{\"keyword\":\"苹果\"}");
        // Builds the search screen from the captured intent to check that the keyword reaches its
        // input box.
        ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, started()).setup().get();
        assertEquals("苹果", ((EditText) search.findViewById(R.id.et_search_keyword)).getText().toString());
    }

    @Test
    public void goodsDetailWaitsForTheModalCheckAndIsThrottled() {
        start(true);
        // Goods navigation first evaluates a script probing the page for a .fixed.top-0 element,
        // and opens details only when the callback answers false.
        bridge().navigate("goods", "{\"goodsId\":\"5\",\"productId\":\"51\"}");
        AppRun.settle(50);
        android.webkit.ValueCallback<String> check = web.getLastEvaluatedJavascriptCallback();
        assertTrue(web.getLastEvaluatedJavascript().contains(".fixed.top-0"));
        check.onReceiveValue("false");
        Intent detail = started();
        assertEquals("ProductDetailActivity", target(detail));
        assertEquals("5", detail.getStringExtra("goods_id"));

        bridge().navigate("product_detail", "{\"goodsId\":\"5\"}");
        AppRun.settle(50);
        // A second goods request right after the first evaluates no new script, so the same
        // callback object is still the last one.
        assertSame(check, web.getLastEvaluatedJavascriptCallback());

        bridge().navigate("goodsdetail", "{\"goodsId\":\"6\"}");
        AppRun.settle(50);
        // An answer of true means an overlay is showing, so no detail screen starts.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(started());
    }

    @Test
    public void lhypLinksOfThePageOpenNativeScreens() throws Exception {
        start(true);
        // Fetches the logged-in home page from the server so the test uses its real lhyp links.
        String html = AppRun.page(web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();

        // true means the WebView does not load the link itself; the store link opens the decorated
        // store screen for the first catalog store.
        assertTrue(client.shouldOverrideUrlLoading(home.getWebView(), link(html, "store")));
        Intent store = started();
        assertEquals("DecorateStoreActivity", target(store));
        assertEquals(MallState.get().catalog.stores.get(0).storeId + "", store.getStringExtra("store_id"));

        assertTrue(client.shouldOverrideUrlLoading(home.getWebView(), link(html, "goods")));
        Intent goods = started();
        assertEquals("ProductDetailActivity", target(goods));
        assertEquals(MallState.get().catalog.goods.get(0).goodsId + "", goods.getStringExtra("goods_id"));

        assertTrue(client.shouldOverrideUrlLoading(home.getWebView(), link(html, "category")));
        Intent category = started();
        assertEquals("ProductListActivity", target(category));
        assertEquals(MallState.get().catalog.categories.get(0).id + "", category.getStringExtra("categoryId"));

        // A non-numeric level still opens the region screen; the level extra then holds -5.
        assertTrue(client.shouldOverrideUrlLoading(home.getWebView(), "lhyp://region?level=x"));
        assertEquals(-5, started().getIntExtra("level", 0));
        // An unknown lhyp host is not overridden and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(home.getWebView(), "lhyp://nowhere"));
        assertNull(started());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "de-rDE")
    public void regionGoodsCardsSplitPricesAtTheDecimalPointInACommaLocale() {
        // The de-DE qualifier sets a locale that writes decimals with a comma; the card price must
        // still split into integer digits and exactly two decimal digits.
        start(true);
        bridge().navigate("region", "{}");
        // AppRun.next builds the region activity that the main screen started.
        Activity region = AppRun.next(main, RegionCategoryActivity.class).get();
        assertTrue(AppRun.waitFor(() -> region.findViewById(R.id.tv_price_decimal) != null, 5000));
        String integer = ((TextView) region.findViewById(R.id.tv_price_integer)).getText().toString();
        String decimal = ((TextView) region.findViewById(R.id.tv_price_decimal)).getText().toString();
        assertTrue(integer, integer.matches("\\d+"));
        assertTrue(decimal, decimal.matches("\\d\\d"));
    }

    @Test
    public void externalHostsOpenInTheBrowserAndTheHomeHostStays() {
        start(true);
        WebViewClient client = web.getWebViewClient();
        // URLs under the configured base.url stay in the WebView (false); other hosts go out as a
        // browser view intent.
        String own = Config.getInstance().getEnvProperty("base.url") + "/h5/goods?id=1";
        assertFalse(client.shouldOverrideUrlLoading(home.getWebView(), own));
        assertNull(started());

        assertTrue(client.shouldOverrideUrlLoading(home.getWebView(), "https://shop.example.net/p/1"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example.net/p/1", browser.getDataString());
    }

    @Test
    public void posterShowsOncePerProcessAfterThePageFinishes() {
        start(true);
        String url = web.getLastLoadedUrl();
        // The poster is posted with a delay after the page finishes, so later(700) moves the clock
        // past it.
        web.getWebViewClient().onPageFinished(home.getWebView(), url);
        later(700);
        Fragment poster = home.getParentFragmentManager().findFragmentByTag("PosterDialog");
        assertNotNull(poster);
        assertTrue(MainActivity.posterShown);
        android.view.ViewGroup view = (android.view.ViewGroup) poster.getView();
        // The first child is the image, with its drawable loaded; the second child is the close
        // control.
        assertNotNull(((android.widget.ImageView) view.getChildAt(0)).getDrawable());
        view.getChildAt(1).performClick(); // close
        AppRun.settle(50);
        assertNull(home.getParentFragmentManager().findFragmentByTag("PosterDialog"));

        // posterShown is now true, so a second finish in the same process shows no poster.
        web.getWebViewClient().onPageFinished(home.getWebView(), url);
        later(700);
        assertNull(home.getParentFragmentManager().findFragmentByTag("PosterDialog"));
    }

    @Test
    public void bridgeIsInjectedWhenThePosterIsSkipped() throws Exception {
        start(false); // first launch: privacy not yet handled
        // Even before consent, finishing a page injects the script that defines
        // window.AppBridge.navigate.
        web.getWebViewClient().onPageFinished(home.getWebView(), "about:blank");
        assertTrue(web.getLastEvaluatedJavascript().contains("window.AppBridge.navigate"));

        PrivacyPrefs.getInstance(main).setConsent(true);
        // Config keeps its settings in a static Properties field; poster.enabled is switched off
        // by reflection and set back in finally so other tests still get posters.
        Field field = Config.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties properties = (Properties) field.get(null);
        properties.setProperty("poster.enabled", "false");
        try {
            web.getWebViewClient().onPageFinished(home.getWebView(), "about:blank");
            assertTrue(web.getLastEvaluatedJavascript().contains("window.AppBridge.navigate"));
            // With posters off, no dialog appears even after the delay.
            later(700);
            assertNull(home.getParentFragmentManager().findFragmentByTag("PosterDialog"));
        } finally {
            properties.setProperty("poster.enabled", "true");
        }
    }
}
