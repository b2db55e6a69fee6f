/*
 * Checks that the agreement screens render the server's text into their WebViews and that the
 * privacy screen gates the first start. The content check reads the last loadDataWithBaseURL call
 * Robolectric recorded for a WebView, polling because the text arrives asynchronously. The consent
 * tests start MainActivity without recorded consent, which makes it open PrivacyPolicyActivity;
 * that screen's result is then handed back to MainActivity by hand, as Robolectric does not
 * deliver activity results itself. The failure test removes the agreement texts from MallState to
 * reach the failure page and a disabled agree button.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.stub.MallState;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import privacy.PrivacyPrefs;

/** The agreement pages show the server's text; the privacy page asks for consent at first start. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /**
     * True once the WebView has had data loaded through loadDataWithBaseURL that contains the
     * text; false after 5 s, which makes the caller's assertTrue fail. Before any load the
     * recorded call is null, hence the null check.
     */
    private static boolean shows(Activity page, int webView, String text) {
        return AppRun.waitFor(() -> {
            ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) page.findViewById(webView)).getLastLoadDataWithBaseURL();
            return load != null && load.data.contains(text);
        }, 5000);
    }

    @Test
    public void pagesShowTheServersText() {
        MainActivity[] main = new MainActivity[1];
        View root = MineRun.openMineTab(main).requireView();
        root.findViewById(R.id.ll_platform_rule).performClick();
        // Only the platform-rule page is reached through the mine tab; the user agreement and
        // privacy pages are built directly.
        assertTrue(shows(AppRun.next(main[0], PlatformRuleActivity.class).get(), R.id.wv_rule, "诚信经营"));
        assertTrue(shows(Robolectric.buildActivity(UserAgreementActivity.class).setup().get(), R.id.webview_agreement, "用户注册协议"));
        assertTrue(shows(Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get(), R.id.webview, "我们重视您的隐私"));
    }

    @Test
    public void firstStartAsksConsentAndAgreeIsEnabledAfterTenSeconds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no consent recorded, starting MainActivity leads straight to the privacy screen.
        PrivacyPolicyActivity privacy = AppRun.next(main, PrivacyPolicyActivity.class).get();
        assertTrue(shows(privacy, R.id.webview, "我们重视您的隐私"));
        View agree = privacy.findViewById(R.id.btn_agree);
        assertFalse(agree.isEnabled());
        // The agree button stays disabled for the first 10 s; idling the main looper by that much
        // advances Robolectric's clock so the delayed enabling runs.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(agree.isEnabled());
        agree.performClick();

        ShadowActivity shadow = shadowOf(privacy);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Passes the privacy screen's result back to MainActivity, whose handling records the
        // consent checked on the next line.
        shadowOf(main).receiveResult(privacy.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        assertFalse(PrivacyPrefs.getInstance(main).shouldShowPrivacyDialog());
    }

    @Test
    public void failedPolicyShowsFailurePageAndCannotBeAccepted() {
        // With both agreement texts gone, every page asking for either gets a failure instead.
        MallState.get().agreements.remove("privacy_agreement");
        MallState.get().agreements.remove("register_agreement");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyPolicyActivity privacy = AppRun.next(main, PrivacyPolicyActivity.class).get();
        assertTrue(shows(privacy, R.id.webview, "加载失败"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Even after the 10 s have passed, agree stays disabled when the policy failed to load.
        assertFalse(privacy.findViewById(R.id.btn_agree).isEnabled());
        privacy.findViewById(R.id.btn_disagree).performClick();
        // The default given is true, so the assertion holds only if the result carries
        // privacy_accepted as false.
        assertFalse(shadowOf(privacy).getResultIntent().getBooleanExtra("privacy_accepted", true));

        // The user agreement page falls back to the same failure text.
        assertTrue(shows(Robolectric.buildActivity(UserAgreementActivity.class).setup().get(), R.id.webview_agreement, "加载失败"));
    }
}
