/*
 * Exercises ProductDetailActivity against the local mall server. It reaches the page through a
 * product list as the app does, and checks coupons, favorites, cart and buy-now specs, flash-sale
 * limits and timing, sharing, links and back navigation. setUp starts the server and logs a member
 * in before each test. The member's coupons, cart, followGoods and lookLogs lists are read
 * directly to see what the page sent. open and chip are the shared steps: open lands on a loaded
 * detail page, and chip finds the spec buttons in the sheets the page shows.
 */
package com.calsafen.app.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.order.OrderConfirmActivity;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page, opened from a product list as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /**
     * Logged in by setUp; the server records this member's coupons, cart lines, followed goods and
     * view logs.
     */
    private MallState.Member member;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    static List<String> texts(Activity a) {
        // Gathers the texts shown anywhere in the activity's window.
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** Opens the product list for the keyword and taps its first row. */
    static ProductDetailActivity open(String keyword) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("keyword", keyword);
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, i).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits up to 5 s for the first row from the server before tapping it.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() > 0, 5000));
        rows.getChildAt(0).performClick();
        // AppRun.next builds the detail screen that the list started.
        ProductDetailActivity pd = AppRun.next(list, ProductDetailActivity.class).get();
        TextView name = pd.findViewById(R.id.tv_goods_name);
        // Waits for the goods name, then settles 800 ms more so the page's other asynchronous
        // content can arrive.
        assertTrue(AppRun.waitFor(() -> name.getText().length() > 0, 5000));
        AppRun.settle(800);
        return pd;
    }

    /** The chip of the spec sheet with this text. */
    static Button chip(ViewGroup root, String text) {
        // Depth-first search returning the first Button whose text equals text, or null; callers
        // click the result directly, so a missing chip throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
            if (v instanceof ViewGroup) {
                Button b = chip((ViewGroup) v, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void detailShowsGoodsFlashSaleReviewsStoreAndCoupons() {
        ProductDetailActivity pd = open("苹果");
        List<String> t = texts(pd);
        assertTrue(t.toString(), t.contains("烟台红富士苹果"));
        assertTrue(t.toString(), t.contains("29.90"));   // the flash-sale price
        assertTrue(t.toString(), t.contains("4条评论"));
        assertTrue(t.toString(), t.contains("鲜果时光旗舰店"));
        assertTrue(t.toString(), t.contains("领券(2张)"));
        assertTrue(t.toString(), t.contains("立即抢购"));
        assertTrue(t.toString(), t.contains("✓ 七天无理由"));
        // At least three images in the page's picture list.
        assertTrue(((RecyclerView) pd.findViewById(R.id.rv_img_recipe_list)).getAdapter().getItemCount() >= 3);
        // Opening the page logs exactly one view, for goods 1.
        assertEquals(1, member.lookLogs.size());
        assertEquals(1, member.lookLogs.get(0).goodsId);
    }

    @Test
    public void claimingACouponGivesItToTheMember() {
        ProductDetailActivity pd = open("苹果");
        pd.findViewById(R.id.card_coupon_activity).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView coupons = sheet.findViewById(R.id.rv_coupons);
        // Waits until both coupons are in the sheet.
        assertTrue(AppRun.waitFor(() -> coupons.getChildCount() == 2, 5000));
        // The first, 鲜果专享券, may be received twice by a member.
        coupons.getChildAt(0).findViewById(R.id.btn_receive).performClick();
        assertTrue(AppRun.waitFor(() -> member.coupons.size() == 1, 5000));
        // After the first claim the entry still shows 2, because that coupon can be taken again;
        // after the second claim it drops to 1.
        assertEquals("领券(2张)", ((TextView) pd.findViewById(R.id.tv_coupon_entry)).getText().toString());
        coupons.getChildAt(0).findViewById(R.id.btn_receive).performClick();
        assertTrue(AppRun.waitFor(() -> "领券(1张)".contentEquals(((TextView) pd.findViewById(R.id.tv_coupon_entry)).getText()), 5000));
        assertEquals(2, member.coupons.size());
        // The first coupon in the sheet has couponId 2.
        assertEquals(2, member.coupons.get(0).couponId);
        assertEquals("已领取", ((Button) coupons.getChildAt(0).findViewById(R.id.btn_receive)).getText().toString());
    }

    @Test
    public void favoriteTurnsOnAndOff() {
        ProductDetailActivity pd = open("脐橙");
        pd.findViewById(R.id.iv_favorite).performClick();
        // The flag on the page and the server's set must agree after each tap; goods 2 is the
        // product this keyword opens.
        assertTrue(AppRun.waitFor(() -> member.followGoods.contains(2L) && pd.isFavorite, 5000));
        pd.findViewById(R.id.iv_favorite).performClick();
        assertTrue(AppRun.waitFor(() -> !member.followGoods.contains(2L) && !pd.isFavorite, 5000));
    }

    @Test
    public void addToCartSendsTheChosenSpecAndQuantity() {
        ProductDetailActivity pd = open("脐橙");
        pd.findViewById(R.id.btn_add_to_cart).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup specs = sheet.findViewById(R.id.spec_container);
        // These two chips select SKU 204, and one increase from 1 makes quantity 2.
        chip(specs, "5kg").performClick();
        chip(specs, "礼盒").performClick();
        AppRun.settle(300);
        sheet.findViewById(R.id.btn_increase).performClick();
        sheet.findViewById(R.id.btn_add_to_cart_dialog).performClick();
        assertTrue(AppRun.waitFor(() -> !member.cart.isEmpty(), 5000));
        Records.CartLine line = member.cart.get(0);
        assertEquals(204, line.productId);   // 5kg + 礼盒
        assertEquals(2, line.num);
        assertTrue(AppRun.waitFor(() -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The cart badge shows the quantity just added.
        assertTrue(AppRun.waitFor(() -> "2".contentEquals(((TextView) pd.findViewById(R.id.tv_cart_badge)).getText()), 3000));
    }

    @Test
    public void buyNowOpensOrderConfirmWithTheChosenSku() {
        ProductDetailActivity pd = open("脐橙");
        pd.findViewById(R.id.btn_buy_now).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        chip(sheet.findViewById(R.id.spec_container), "5kg").performClick();
        AppRun.settle(300);
        sheet.findViewById(R.id.btn_buy_now_dialog).performClick();
        Intent next = shadowOf(pd).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("203", next.getStringExtra("productId"));   // 5kg + 简装
        // specValueIds lists the chosen spec value ids joined by commas.
        assertEquals("4,5", next.getStringExtra("specValueIds"));
        assertEquals(1, next.getIntExtra("quantity", 0));
    }

    @Test
    public void aSpecWithoutSkuKeepsTheSelectionOfTheShownSku() {
        // Removing SKU 204 leaves that chip combination without a SKU: choosing it toasts, and the
        // sheet keeps SKU 203 and its spec values.
        MallState.get().catalog.goods(2).skus.removeIf(s -> s.productId == 204);
        ProductDetailActivity pd = open("脐橙");
        pd.findViewById(R.id.btn_buy_now).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        chip(sheet.findViewById(R.id.spec_container), "5kg").performClick();
        AppRun.settle(300);
        chip(sheet.findViewById(R.id.spec_container), "礼盒").performClick();
        AppRun.settle(300);
        assertEquals("该规格组合无对应商品", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.btn_buy_now_dialog).performClick();
        Intent next = shadowOf(pd).getNextStartedActivity();
        assertEquals("203", next.getStringExtra("productId"));
        assertEquals("4,5", next.getStringExtra("specValueIds"));
    }

    @Test
    public void flashSaleBuyIsHeldToTheLimitAndSendsTheActivity() {
        ProductDetailActivity pd = open("苹果");
        pd.findViewById(R.id.btn_flash_sale_processing).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Three increases from 1 stop at the limit of 2, and the last one toasts.
        for (int i = 0; i < 3; i++) sheet.findViewById(R.id.btn_increase).performClick();
        assertEquals("已达到限购数量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) sheet.findViewById(R.id.tv_quantity)).getText().toString());
        sheet.findViewById(R.id.btn_buy_now_dialog).performClick();
        Intent next = shadowOf(pd).getNextStartedActivity();
        assertEquals("151", next.getStringExtra("productId"));   // the activity SKU of 2.5kg
        assertEquals(2, next.getIntExtra("quantity", 0));
        assertEquals("flash-sale", next.getStringExtra("promotionType"));
    }

    @Test
    public void aFlashSaleNotYetStartedRefusesTheSpecSheet() {
        // A start time one hour ahead makes the sale not yet started, so the spec sheet is
        // refused.
        MallState.get().catalog.goods(1).flash.startTime = com.calsafen.stub.Catalog.time(System.currentTimeMillis() + 3_600_000L);
        ProductDetailActivity pd = open("苹果");
        pd.findViewById(R.id.card_spec_selection).performClick();
        assertEquals("活动未开始", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFlashSaleThatEndsOnThePageReloadsItOnce() {
        Catalog.Flash flash = MallState.get().catalog.goods(1).flash;
        // An end two minutes ahead keeps the sale running when the page opens.
        flash.endTime = Catalog.time(System.currentTimeMillis() + 120_000L);
        Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
        String key = "GET /v3/goods/front/goods/details";
        MallServer.Endpoint details = routes.get(key);
        AtomicInteger calls = new AtomicInteger();
        routes.put(key, req -> {
            calls.incrementAndGet();
            return details.handle(req);
        });
        try {
            ProductDetailActivity pd = open("苹果");
            int opened = calls.get();
            // The end is moved into the past on the server, so a reload finds the sale over; only
            // the number of detail requests is checked.
            flash.endTime = Catalog.time(System.currentTimeMillis() - 1_000L);
            int left = 0;
            for (int id : new int[] {R.id.tv_hours, R.id.tv_minutes, R.id.tv_seconds}) {
                // Reads the countdown as hours, minutes and seconds; for example 0, 1 and 58 give
                // 0*60+1 = 1, then 1*60+58 = 118 seconds.
                left = left * 60 + Integer.parseInt(((TextView) pd.findViewById(id)).getText().toString());
            }
            // the countdown runs out, then ten more seconds pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left + 10));
            AppRun.settle(1500);
            // Exactly one more detail request: the page reloads once when the countdown ends, not
            // again on later ticks.
            assertEquals(opened + 1, calls.get());
        } finally {
            routes.put(key, details);
        }
    }

    @Test
    public void shareWithoutWeChatFallsBackToTextShare() {
        ProductDetailActivity pd = open("苹果");
        pd.findViewById(R.id.iv_share).performClick();
        AppRun.settle(200);
        // With no app able to take a text share, the page only toasts.
        assertEquals("没有找到可分享的应用", ShadowToast.getTextOfLatestToast());

        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.notes";
        app.activityInfo.name = "Share";
        // Registering an app for text/plain ACTION_SEND makes the share open a chooser whose inner
        // intent carries the text with the goods and product ids.
        shadowOf(pd.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        pd.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(pd).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("【好物商城】烟台红富士苹果\n") && text.contains("goodsId=1&productId=101"));
    }

    @Test
    public void linksOpenReviewsCartAndStore() {
        ProductDetailActivity pd = open("苹果");
        pd.findViewById(R.id.tv_view_all_reviews).performClick();
        Intent reviews = shadowOf(pd).getNextStartedActivity();
        assertEquals(ProductReviewActivity.class.getName(), reviews.getComponent().getClassName());
        pd.findViewById(R.id.btn_cart).performClick();
        Intent cart = shadowOf(pd).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("selected_tab"));
        pd.findViewById(R.id.btn_store).performClick();
        // The store screen starts only after an asynchronous step, so the test waits for it;
        // either store screen passes, since both class names end with StoreActivity.
        assertTrue(AppRun.waitFor(() -> shadowOf(pd).peekNextStartedActivity() != null, 5000));
        Intent store = shadowOf(pd).getNextStartedActivity();
        assertTrue(store.toString(), store.getComponent().getClassName().endsWith("StoreActivity"));
        assertEquals("1", String.valueOf(store.getExtras().get("store_id")));
    }

    @Test
    public void backGoesWhereThePageWasOpenedFrom() {
        // sourceFrom cart makes back reopen MainActivity on the cart tab.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("goods_id", "5").putExtra("sourceFrom", "cart");
        ProductDetailActivity pd = Robolectric.buildActivity(ProductDetailActivity.class, i).setup().get();
        pd.findViewById(R.id.iv_back).performClick();
        Intent back = shadowOf(pd).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("cart", back.getStringExtra("selected_tab"));

        // For home_webview, the URL saved under before_product_detail_url in webview_state goes
        // back to MainActivity as webview_url with the home tab.
        pd.getSharedPreferences("webview_state", 0).edit().putString("before_product_detail_url", "#/pages/topic?id=3").commit();
        ProductDetailActivity web = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(pd, ProductDetailActivity.class).putExtra("goods_id", "5").putExtra("sourceFrom", "home_webview")).setup().get();
        web.findViewById(R.id.iv_back).performClick();
        Intent home = shadowOf(web).getNextStartedActivity();
        assertEquals("home", home.getStringExtra("selected_tab"));
        assertEquals("#/pages/topic?id=3", home.getStringExtra("webview_url"));

        ProductDetailActivity plain = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(pd, ProductDetailActivity.class).putExtra("goods_id", "5")).setup().get();
        plain.findViewById(R.id.iv_back).performClick();
        // Without sourceFrom, back only finishes the page.
        assertTrue(plain.isFinishing());
    }

    @Test
    public void missingGoodsIdIsRefused() {
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)).setup();
        assertEquals("商品ID不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        // Runs the rest of the lifecycle so the finishing activity is torn down.
        c.pause().stop().destroy();
    }

    @Test
    public void loggedOutAddToCartAsksToLogIn() {
        // Clearing login_info logs the app out while the server's member stays, so an empty cart
        // shows that nothing was added.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_info", 0).edit().clear().commit();
        ProductDetailActivity pd = open("脐橙");
        pd.findViewById(R.id.btn_add_to_cart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_cart_dialog).performClick();
        AppRun.settle(200);
        assertTrue(member.cart.isEmpty());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertEquals("去登录", ((TextView) login.findViewById(R.id.btnNo)).getText().toString());
        login.findViewById(R.id.btnNo).performClick();
        assertTrue(shadowOf(pd).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        assertFalse(login.isShowing());
    }

    @Test
    public void expiredLoginLeavesTheFavoriteOff() {
        ProductDetailActivity pd = open("脐橙");
        // Changing the server's token makes the app's stored token fail: the favorite stays off,
        // nothing is followed, and some toast is shown.
        member.token = "expired";
        pd.findViewById(R.id.iv_favorite).performClick();
        AppRun.settle(1000);
        assertFalse(pd.isFavorite);
        assertTrue(member.followGoods.isEmpty());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
