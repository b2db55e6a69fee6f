/*
 * Tests StoreCouponActivity by building it directly with a store_id extra and running it against
 * the stub server. The cases are listing and receiving up to a member's limit, a coupon that has
 * all been given out, a refused store id, an expired login and a signed-out user. receiveButtons
 * and collect also serve the store page tests, which call them on their coupon tabs.
 */
package com.calsafen.app.ui.store;

import static com.calsafen.app.ui.store.StoreScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** StoreCouponActivity: a store's coupons and receiving them (nothing in the app opens it, so the test does). */
@RunWith(RobolectricTestRunner.class)
public class StoreCouponTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** The receive buttons of the coupon rows on screen, in list order. */
    static List<Button> receiveButtons(Activity a) {
        List<Button> out = new ArrayList<>();
        // The walk starts at the window's decor view, so it finds buttons anywhere on the screen,
        // not only inside one list.
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<Button> out) {
        // A view that is not shown ends the walk in that branch, so buttons under hidden tabs or
        // rows are never returned.
        if (!v.isShown()) return;
        // The cast takes every view with the btn_receive id to be a Button.
        if (v.getId() == R.id.btn_receive) out.add((Button) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static StoreCouponActivity open(String storeId) {
        // The id is passed as a string; one test passes x, which is not a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreCouponActivity.class).putExtra("store_id", storeId);
        return Robolectric.buildActivity(StoreCouponActivity.class, intent).setup().get();
    }

    private static boolean toast(String text) {
        // Compares only the latest toast, so the wait also passes on a matching toast that was
        // already showing.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void listsAndReceivesUpToTheMemberLimit() throws Exception {
        MallState.Member member = AppRun.login();
        StoreCouponActivity page = open("1");
        assertTrue(shows(page, "鲜果专享券"));
        assertTrue(shows(page, "满50减5"));
        // 鲜果专享券 may be received twice by one member.
        receiveButtons(page).get(0).performClick();
        assertTrue(toast("领取成功"));
        // After one receive the row shows 1 held and 0 used, and the button still reads 立即领取
        // because the limit of two is not reached; the second receive turns it to 已领取.
        assertTrue(shows(page, "已领取：1张，已使用：0张"));
        assertEquals("立即领取", receiveButtons(page).get(0).getText().toString());
        receiveButtons(page).get(0).performClick();
        assertTrue(AppRun.waitFor(() -> "已领取".contentEquals(receiveButtons(page).get(0).getText()), 5000));
        assertEquals(2, member.coupons.size());
        assertEquals(2L, member.coupons.get(1).couponId);
        // The member's coupon list (which my coupons reads) names it as the store page does.
        HttpURLConnection mine = (HttpURLConnection) new URL(Config.getInstance().getEnvProperty("base.url")
                + "/v3/promotion/front/coupon/list?useState=1").openConnection();
        // Calls the stub's coupon list endpoint directly, with the member's token as a Bearer
        // header, leaving the UI out of it.
        mine.setRequestProperty("Authorization", "Bearer " + member.token);
        try (InputStream in = mine.getInputStream()) {
            // Reads the whole body as UTF-8 and looks for the coupon name in the raw JSON.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"couponName\":\"鲜果专享券\""));
        }
    }

    @Test
    public void aCouponGivenOutShowsTheReason() {
        AppRun.login();
        // Another member holds all 20 茶饮满减券 published.
        MallState.Member other = new MallState.Member();
        // The second member is added to the stub holding 20 coupons with id 6, which fills the
        // published count.
        other.mobile = "13900000000";
        for (int i = 0; i < 20; i++) {
            Records.MemberCoupon c = new Records.MemberCoupon();
            c.couponId = 6;
            other.coupons.add(c);
        }
        MallState.get().members.add(other);
        StoreCouponActivity page = open("2");
        assertTrue(shows(page, "茶饮满减券"));
        // Index 1 is the 茶饮满减券 row; the receive is refused with the toast, and the signed-in
        // member gets nothing.
        receiveButtons(page).get(1).performClick();
        assertTrue(toast("优惠券已被抢完"));
        assertTrue(MallState.get().members.get(0).coupons.isEmpty());
    }

    @Test
    public void aRefusedListShowsTheServersMessage() {
        AppRun.login();
        open("x");
        // The server's error message is shown in the toast as the server sent it.
        assertTrue(toast("参数错误: storeId"));
    }

    @Test
    public void expiredLoginClosesThePageAndSignsOut() {
        MallState.Member member = AppRun.login();
        StoreCouponActivity page = open("2");
        assertTrue(shows(page, "零食满减券"));
        // Changing the token in the stub after the page has loaded makes the next request fail as
        // expired; the page then shows the toast, finishes, and clears authInfo in login_info.
        member.token = "expired";
        receiveButtons(page).get(0).performClick();
        assertTrue(toast("登录已过期，请重新登录"));
        assertTrue(page.isFinishing());
        assertEquals("", page.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("authInfo", ""));
    }

    @Test
    public void signedOutClosesThePage() {
        StoreCouponActivity page = open("2");
        // No wait is needed, because the toast and finish happen during setup().
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
