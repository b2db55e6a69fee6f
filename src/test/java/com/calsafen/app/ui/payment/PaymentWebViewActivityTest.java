/*
 * Starts PaymentWebViewActivity through its start helper, then calls its AndroidPayment bridge
 * directly, as script in the page would. getOrderId answers 8003 only after the cashier URL given
 * to start has started loading, and an empty string after another URL starts. requestPayment, with
 * WeChat not installed, reports failure back to the page by evaluating onPaymentResult.
 */
package com.calsafen.app.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The payment WebView and its AndroidPayment bridge. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWebViewActivityTest {

    private static final String PAGE = "https://pay.shop.example/cashier?paySn=9003";

    @Before
    public void setUp() {
        AppRun.server();
        AppRun.login();
    }

    @Test
    public void bridgePaymentReportsWeChatMissingToThePage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentWebViewActivity.start(from, PAGE, "8003");
        // start records an intent on the given activity; that intent builds the page.
        Intent intent = shadowOf(from).getNextStartedActivity();
        PaymentWebViewActivity page = Robolectric.buildActivity(PaymentWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        PaymentWebViewActivity.PaymentInterface bridge =
                (PaymentWebViewActivity.PaymentInterface) shadowOf(web).getJavascriptInterface("AndroidPayment");

        // Another URL starting clears the order id; starting the cashier URL again restores 8003.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/x", null);
        assertEquals("", bridge.getOrderId());

        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        assertEquals("8003", bridge.getOrderId());
        // A pay JSON in the WeChat fields; the answer is posted to the main looper, so the test
        // idles before reading the evaluated script.
        bridge.requestPayment("{\"timeStamp\":\"1\",\"nonceStr\":\"n\",\"package\":\"prepay_id=wx1\",\"signType\":\"RSA\",\"paySign\":\"s\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("onPaymentResult(\"fail\", \"未安装微信应用\")"));
    }
}
