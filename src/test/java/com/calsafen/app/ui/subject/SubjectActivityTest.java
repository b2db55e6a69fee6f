/*
 * Robolectric tests that reach the topic screen the way a user does. MainActivity is built, the
 * home page's AndroidBridge interface is called with navigate("subject", ...), and the
 * SubjectActivity that MainActivity starts is taken for the test. The helpers then work on that
 * screen's WebView shadow: they read the URLs it loaded and call its AndroidAppBridge interface as
 * the page's script would. Each call returns the intent it started. Consent has to be stored
 * before MainActivity is built, because the start-up path differs with and without it.
 */
package com.calsafen.app.ui.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.navigation.fragment.NavHostFragment;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.home.AppHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import privacy.PrivacyPrefs;

/** The topic page, opened by the home page's navigate('subject'). */
@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    /**
     * Set by openFromHome; the topic screen's start intent is read from this activity's queue of
     * started activities.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** Starts the app, has the home page call navigate('subject') and opens the topic screen. */
    private SubjectActivity openFromHome(boolean consent) {
        // Stored before buildActivity so the new MainActivity already sees consent at start-up.
        if (consent) PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(300);
        // Without consent, MainActivity first starts the privacy page; popping it here keeps it
        // from standing ahead of the topic screen's intent.
        if (!consent) shadowOf(main).getNextStartedActivity(); // the privacy page
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_home);
        // The cast throws if the primary navigation fragment is not the home fragment, so the test
        // fails early when home is not the current destination.
        AppHomeFragment home = (AppHomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        ((AppHomeFragment.WebAppInterface) shadowOf(home.getWebView()).getJavascriptInterface("AndroidBridge"))
                .navigate("subject", "{\"params\":{\"decoId\":\"7\",\"decoName\":\"春季专题\"}}");
        // The decoId and decoName sent from home come back later as the topic page's subjectId and
        // subjectName.
        return AppRun.next(main, SubjectActivity.class).get();
    }

    /**
     * The shadow gives the last URL loaded into the topic screen's webView and the JavaScript
     * interfaces registered on it.
     */
    private static ShadowWebView web(SubjectActivity s) {
        return shadowOf((WebView) s.findViewById(R.id.webView));
    }

    /**
     * Calls the bridge directly with a JSON payload, then pops one started intent; the result is
     * null when the call started no activity.
     */
    private static Intent navigate(SubjectActivity s, String payload) {
        ((SubjectActivity.AndroidAppBridge) web(s).getJavascriptInterface("AndroidAppBridge")).navigate(payload);
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void topicPageLoadsFromTheHomeHostAndRoutesBridgeCalls() throws Exception {
        SubjectActivity s = openFromHome(true);
        String loaded = web(s).getLastLoadedUrl();
        // With consent the topic page is served from base.url under /h5/subject, not from the
        // configured H5 host.
        assertTrue(loaded, loaded.startsWith(Config.getInstance().getEnvProperty("base.url") + "/h5/subject?"));
        assertTrue(AppRun.page(loaded).contains("烟台红富士苹果"));
        Uri url = Uri.parse(loaded);
        // decoId "7" from the home call becomes the subjectId query parameter, and decoName
        // becomes subjectName.
        assertEquals("7", url.getQueryParameter("subjectId"));
        assertEquals("春季专题", url.getQueryParameter("subjectName"));
        assertTrue(AppRun.texts(s.getWindow().getDecorView()).contains("春季专题"));

        // The numeric goodsId 5 arrives as the string extra "5", and sourceFrom marks the topic
        // screen as the origin.
        Intent detail = navigate(s, "{\"type\":\"GoodsDetail\",\"params\":{\"goodsId\":5,\"goodsName\":\"脐橙\"}}");
        assertEquals("5", detail.getStringExtra("goods_id"));
        assertEquals("subject", detail.getStringExtra("sourceFrom"));

        // An H5 payload starts no activity; its URL is loaded into the same WebView instead.
        assertNull(navigate(s, "{\"type\":\"H5\",\"params\":{\"url\":\"https://m.example.org/t\"}}"));
        assertEquals("https://m.example.org/t", web(s).getLastLoadedUrl());
        // A javascript: URL is not loaded, so the last loaded URL is still the previous one.
        navigate(s, "{\"type\":\"H5\",\"params\":{\"url\":\"javascript:alert(1)\"}}");
        assertEquals("https://m.example.org/t", web(s).getLastLoadedUrl());

        // A Subject payload opens a new SubjectActivity with decoId 8 as the string "8" and this
        // screen's own baseUrl.
        Intent topic = navigate(s, "{\"type\":\"Subject\",\"params\":{\"decoId\":8,\"decoName\":\"夏日\"}}");
        assertEquals(SubjectActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("8", topic.getStringExtra("decoId"));
        assertEquals(s.getIntent().getStringExtra("baseUrl"), topic.getStringExtra("baseUrl"));

        // CategorySearch passes its id as the int extra categoryId2; the -1 default shows up if
        // that extra is missing.
        Intent list = navigate(s, "{\"type\":\"CategorySearch\",\"params\":{\"id\":3,\"name\":\"水果\"}}");
        assertEquals(3, list.getIntExtra("categoryId2", -1));
        // The regex removes everything up to the last dot, so only the simple class name is
        // compared.
        assertEquals("LoginActivity", navigate(s, "{\"type\":\"AuthFail\"}").getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
        // A GoodsDetail payload without goodsId starts nothing.
        assertNull(navigate(s, "{\"type\":\"GoodsDetail\",\"params\":{}}"));
    }

    @Test
    public void withoutAHomePageTheTopicComesFromTheConfiguredH5Host() {
        // Without consent, no baseUrl extra reaches the topic screen, so the page is built from
        // frontend.base.url with containerType=app.
        SubjectActivity s = openFromHome(false);
        assertNull(s.getIntent().getStringExtra("baseUrl"));
        String h5 = Config.getInstance().getEnvProperty("frontend.base.url");
        assertTrue(web(s).getLastLoadedUrl().startsWith(h5 + "/subject?containerType=app&subjectId=7"));
    }

    @Test
    public void backStepsBackInThePageBeforeClosing() {
        SubjectActivity s = openFromHome(true);
        // While the page has history, back calls goBack once and the activity stays open.
        web(s).setCanGoBack(true);
        s.onBackPressed();
        assertEquals(1, web(s).getGoBackInvocations());
        assertFalse(s.isFinishing());

        // Once the page has no history left, back finishes the activity.
        web(s).setCanGoBack(false);
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }
}
