/*
 * Drives MainActivity through its start paths on the stub, with consent cleared by AppRun.server
 * in setUp. Without stored consent MainActivity starts PrivacyPolicyActivity. answerPrivacy plays
 * that page by hand and delivers its result back to MainActivity. Consent is read from the same
 * preference key the app writes. The tab and deep-link tests store consent first, so no privacy
 * page comes between.
 */
package com.calsafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.calsafen.app.deeplink.DeepLinkEntryActivity;
import com.calsafen.app.ui.mine.PrivacyPolicyActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.ui.product.ProductSearchActivity;
import com.calsafen.stub.MallState;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import privacy.PrivacyPrefs;

/** The start: privacy consent at first start, the four tabs, deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    private static MainActivity start() {
        // setup runs create, start and resume and makes the activity visible, so any privacy
        // request is already recorded when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean consented() {
        // false is the default, so a missing key reads as no consent.
        return PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).getPreferences()
                .getBoolean("consent_accepted", false);
    }

    /** Opens the privacy page MainActivity asks for and hands its result back to MainActivity. */
    private interface PrivacyStep {
        void on(PrivacyPolicyActivity privacy);
    }

    /**
     * The request intent is peeked and kept before AppRun.next consumes it, because receiveResult
     * matches the result to that intent's request.
     */
    private static MainActivity answerPrivacy(PrivacyStep step) {
        MainActivity main = start();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        PrivacyPolicyActivity privacy = AppRun.next(main, PrivacyPolicyActivity.class).get();
        step.on(privacy);
        // Asserting this first makes sure the step really closed the page before its result is
        // read.
        assertTrue(privacy.isFinishing());
        shadowOf(main).receiveResult(asked, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        // A short settle lets MainActivity act on the result, for example by showing home or a
        // toast.
        AppRun.settle(100);
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartShowsTheServersPrivacyAgreement() {
        MainActivity main = start();
        Intent asked = shadowOf(main).peekNextStartedActivity();
        // The first-start request must ask for the consent buttons through this extra.
        assertTrue(asked.getBooleanExtra("show_consent_buttons", false));
        PrivacyPolicyActivity privacy = AppRun.next(main, PrivacyPolicyActivity.class).get();
        WebView web = privacy.findViewById(R.id.webview);
        // The agreement arrives from the stub asynchronously, so the test waits for the WebView's
        // last loadDataWithBaseURL call before comparing.
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        // Element 1 of the stub's entry is the text the loaded page must contain.
        String served = MallState.get().agreements.get("privacy_agreement")[1];
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(served));

        // The buttons show their own fills (light 拒绝, red 同意), not the theme's tint.
        int disagree = fill(privacy.findViewById(R.id.btn_disagree));
        int agree = fill(privacy.findViewById(R.id.btn_agree));
        // The failure message is the pixel in hex. A light grey such as ffeeeeee passes: red 238
        // is above 200 and equals blue 238.
        assertTrue(Integer.toHexString(disagree), Color.red(disagree) > 200 && Color.red(disagree) == Color.blue(disagree));
        // Red must be more than 50 above blue; ffe53935 passes with red 229 against blue 53.
        assertTrue(Integer.toHexString(agree), Color.red(agree) > Color.blue(agree) + 50);
    }

    /** The colour a view draws left of its centre, where a button's text does not reach. */
    private static int fill(View v) {
        // The view must already be laid out, since a width or height of 0 makes createBitmap
        // throw. The white fill makes transparent parts read as white.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        // A sixth of the width from the left at mid-height; on a 600 by 120 px button that is
        // pixel (100, 60).
        return b.getPixel(v.getWidth() / 6, v.getHeight() / 2);
    }

    @Test
    public void agreeingAfterTheCountdownStoresConsentAndShowsHome() {
        MainActivity main = answerPrivacy(privacy -> {
            View agree = privacy.findViewById(R.id.btn_agree);
            agree.performClick();
            // The first tap falls inside the countdown, so the page must stay open.
            assertFalse(privacy.isFinishing());
            // Ten seconds of looper time run every pending countdown tick at once, with no real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            agree.performClick();
        });
        assertTrue(consented());
        assertEquals(View.VISIBLE, main.homeContainer.getVisibility());
        // A fresh start after consent records no privacy request.
        assertNull(shadowOf(start()).peekNextStartedActivity());
    }

    @Test
    public void refusingOrBackingOutEntersRestrictedMode() {
        // Refusing and backing out must end alike: no consent is stored and the same refusal toast
        // is shown.
        answerPrivacy(privacy -> privacy.findViewById(R.id.btn_disagree).performClick());
        assertFalse(consented());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已拒绝隐私政策"));

        // Reset, so the next check sees the toast from the back press and not the earlier one.
        ShadowToast.reset();
        // answerPrivacy starts a fresh MainActivity, which asks again because no consent was
        // stored.
        answerPrivacy(Activity::onBackPressed);
        assertFalse(consented());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已拒绝隐私政策"));
    }

    @Test
    public void tabsSwitchTheirContainers() {
        // Consent is stored before the start, so no privacy page opens and the tabs work at once.
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        MainActivity main = start();
        View[] containers = {main.homeContainer, main.categoryContainer, main.cartContainer, main.mineContainer};
        // Paired by index with shown: index 0 taps category and expects container 1 alone to be
        // visible. Home is tapped twice, so reselecting it must keep home shown.
        int[] tabs = {R.id.nav_category, R.id.nav_cart, R.id.nav_mine, R.id.nav_home, R.id.nav_home};
        int[] shown = {1, 2, 3, 0, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.bottomNavigation.findViewById(tabs[i]).performClick();
            AppRun.settle(50);
            for (int c = 0; c < containers.length; c++) {
                // Every other container must be GONE, not merely INVISIBLE.
                assertEquals("tab " + i + " container " + c, c == shown[i] ? View.VISIBLE : View.GONE,
                        containers[c].getVisibility());
            }
            assertEquals(tabs[i], main.bottomNavigation.getSelectedItemId());
        }
        // After home is reselected, homeFragment's navigation is on the appHomeFragment
        // destination.
        assertEquals(R.id.appHomeFragment, main.homeFragment.getCurrentDestination().getId());
    }

    /** An lhyp:// link reaches MainActivity through DeepLinkEntryActivity and opens its target, cold and warm. */
    @Test
    public void deepLinkOpensItsTargetColdAndWarm() {
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        Activity entry = Robolectric.buildActivity(DeepLinkEntryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("lhyp://product_detail?goodsId=2"))).setup().get();
        // The entry activity only forwards: the URI travels unchanged as the deep_link_uri extra,
        // and the entry finishes.
        Intent forwarded = shadowOf(entry).getNextStartedActivity();
        assertEquals("lhyp://product_detail?goodsId=2", forwarded.getStringExtra("deep_link_uri"));
        assertTrue(entry.isFinishing());

        // Cold path: MainActivity is created with the forwarded intent and opens the product
        // screen, with goods_id taken from the goodsId parameter.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, forwarded).setup();
        AppRun.settle(100);
        Intent product = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("2", product.getStringExtra("goods_id"));

        // The warm link arrives while the mine tab is selected, not home.
        main.get().bottomNavigation.findViewById(R.id.nav_mine).performClick();
        // newIntent delivers to the running activity, which is the warm path; the keyword
        // parameter becomes the keyword extra.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deep_link_uri", "lhyp://search?keyword=苹果"));
        AppRun.settle(100);
        Intent search = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("苹果", search.getStringExtra("keyword"));
    }
}
