/*
 * Runs PayWebViewActivity against the stub server: the page asks doPay for a cashier URL, loads it
 * in its WebView, and reads the order's pay state when the WebView navigates to a result or fail
 * page. navigate fakes that navigation by handing the WebViewClient a request, as the WebView
 * would. Every failure path ends with the activity finishing and a toast naming the reason.
 */
package com.calsafen.app.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The H5 cashier: doPay's cashier page in a WebView, the pay state checked on the result page. */
@RunWith(RobolectricTestRunner.class)
public class PayWebViewActivityTest {

    private Records.Order order;

    @Before
    public void setUp() {
        AppRun.server();
        MallState.Member member = AppRun.login();
        order = new Records.Order();
        order.orderSn = "8002";
        order.paySn = "9002";
        order.orderState = 10;
        // A waiting order (state 10) for paySn 9002; no storeId is set.
        order.orderAmount = 12;
        member.orders.add(order);
    }

    private PayWebViewActivity open(String payMethod) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebViewActivity.class);
        intent.putExtra("paySn", order.paySn);
        intent.putExtra("payMethod", payMethod);
        // Only paySn and payMethod are passed; setup runs through resume.
        return Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
    }

    /** The cashier page navigating to a URL, as the WebView asks its client. */
    private static boolean navigate(WebView web, String url) {
        // A minimal request: the URL as given, the main frame, no redirect, a user gesture, GET
        // with no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // Returns the client's verdict; true means the app handled the URL instead of the WebView
        // loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    @Test
    public void loadsTheCashierAndOpensTheOrdersWhenPaid() {
        PayWebViewActivity pay = open("h5");
        WebView web = pay.findViewById(R.id.web_view);
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        // doPay for h5 answered with the cashier address, and the stub recorded the method as h5.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/cashier?paySn=9002"));
        assertEquals("h5", order.payMethod);
        // The order is paid only after the page loaded, so the check the result page triggers sees
        // state 20 and ends with 支付成功.
        order.orderState = 20;
        assertTrue(navigate(web, "http://127.0.0.1/h5/pay_result?paySn=9002"));
        assertTrue(AppRun.waitFor(pay::isFinishing, 5000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A closed order reads as failed; an APP-only answer and WeChat are refused. */
    @Test
    public void failedAndUnsupportedPayments() {
        PayWebViewActivity pay = open("h5");
        // State 0 before the fail page, so the page's check reads the order as failed.
        order.orderState = 0;
        navigate(pay.findViewById(R.id.web_view), "http://127.0.0.1/h5/fail");
        assertTrue(AppRun.waitFor(pay::isFinishing, 5000));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The check of onResume may answer after the page's own one: let it land here.
        AppRun.settle(300);

        // Back to waiting so the alipay open reaches doPay; that refusal comes after doPay
        // answers, hence the wait, while wx is already finishing when setup returns.
        order.orderState = 10;
        PayWebViewActivity alipayApp = open("alipay");
        assertTrue(AppRun.waitFor(alipayApp::isFinishing, 5000));
        assertEquals("不支持的支付类型", ShadowToast.getTextOfLatestToast());

        assertTrue(open("wx").isFinishing());
        assertEquals("微信支付功能正在开发中", ShadowToast.getTextOfLatestToast());
    }

    /** doPay answering no pay data, or not at all: the page tells so and closes. */
    @Test
    public void noPayDataOrNoAnswerClosesThePage() throws Exception {
        // Swaps the doPay route for one that answers null; finally puts the original back so later
        // tests get normal answers.
        Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
        MallServer.Endpoint doPay = routes.get("POST /v3/business/front/orderPay/doPay");
        routes.put("POST /v3/business/front/orderPay/doPay", req -> null);
        try {
            PayWebViewActivity pay = open("h5");
            assertTrue(AppRun.waitFor(pay::isFinishing, 5000));
            assertEquals("支付参数为空", ShadowToast.getTextOfLatestToast());
        } finally {
            routes.put("POST /v3/business/front/orderPay/doPay", doPay);
        }

        // With the server unreachable, fetching the pay URL fails outright.
        AppRun.withDeadServer(() -> {
            PayWebViewActivity pay = open("h5");
            assertTrue(AppRun.waitFor(pay::isFinishing, 5000));
            assertEquals("获取支付链接失败", ShadowToast.getTextOfLatestToast());
        });
    }
}
