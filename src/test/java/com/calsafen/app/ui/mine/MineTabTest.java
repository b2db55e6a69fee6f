/*
 * Exercises MineFragment inside MainActivity against the MallServer routes. Each test prepares the
 * member's server-side state through AppRun.login() and MallState fields, opens the tab with
 * MineRun.openMineTab, and then checks the header, counts and badges, or the intent an entry
 * starts. Some tests swap a route or the member's token so the server answers differently, and
 * they put back what they changed. Login data the app keeps is read from the login_info
 * preferences.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.common.AuthUtils;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.coupon.MyCouponActivity;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.membercard.MemberCardListActivity;
import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The mine tab as MainActivity shows it: header, counts, badges and every entry. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * One-element holder that MineRun.openMineTab fills with the MainActivity it starts, so tests
     * can read started intents from main[0].
     */
    private final MainActivity[] main = new MainActivity[1];

    @Before
    public void setUp() {
        AppRun.server();
    }

    @Test
    public void loggedOutShowsLoginEntryAndEntriesAskForLogin() {
        View root = MineRun.openMineTab(main).requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_unlogin).getVisibility());
        assertEquals("请登录/注册您的账号", MineRun.text(root, R.id.tv_username));

        root.findViewById(R.id.btn_login).performClick();
        assertEquals("mine", AppRun.next(main[0], LoginActivity.class).get().getIntent().getStringExtra("redirect"));

        root.findViewById(R.id.ll_collect).performClick();
        // A gated entry toasts first, and the login screen is expected only after the main looper
        // is moved 1600 ms forward.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        AppRun.next(main[0], LoginActivity.class);
    }

    /** Leaving the tab while "请先登录" shows: the delayed jump to the login is dropped. */
    @Test
    public void leavingBeforeTheLoginJumpDoesNotThrow() {
        MineFragment mine = MineRun.openMineTab(main);
        mine.requireView().findViewById(R.id.ll_collect).performClick();
        // commitNow removes the fragment at once, so it is already detached when the delayed jump
        // falls due.
        mine.getParentFragmentManager().beginTransaction().remove(mine).commitNow();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(main[0]).getNextStartedActivity());
    }

    @Test
    public void loggedInShowsHeaderCountsAndBadges() {
        MallState.Member m = AppRun.login();
        // With an empty nickName, the header shows the masked value asserted below in place of a
        // nickname.
        m.nickName = "";
        m.avatar = "/images/avatar/a.png";
        m.followStores.add(1L);
        m.followStores.add(2L);
        m.followGoods.add(5L);
        m.lookLogs.add(new Records.LookLog());
        // 120 orders of state 10 exceed 99, so the wait-pay badge is capped at 99+. The two orders
        // of state 20 show 2. No order has the wait-receive entry's state, so that badge stays
        // hidden.
        for (int i = 0; i < 120; i++) order(m, 10);
        order(m, 20);
        order(m, 20);
        View root = MineRun.openMineTab(main).requireView();

        // Waiting for the follow count first ensures the member info answer has arrived before the
        // other fields are read.
        MineRun.waitText(root, R.id.tv_follow_store, "关注店铺(2)");
        assertEquals("138****8000", MineRun.text(root, R.id.tv_username_login));
        assertEquals("会员名：" + m.memberName, MineRun.text(root, R.id.tv_member_info));
        assertEquals("我的收藏(1)", MineRun.text(root, R.id.tv_collect));
        assertEquals("我的足迹(1)", MineRun.text(root, R.id.tv_history));
        assertEquals("99+", MineRun.text(root, R.id.tv_wait_pay_badge));
        assertEquals("2", MineRun.text(root, R.id.tv_wait_deliver_badge));
        assertEquals(View.GONE, root.findViewById(R.id.tv_wait_receive_badge).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_setting).getVisibility());
        // The relative avatar path is stored with the server's address and MallServer.PORT in
        // front of it.
        assertEquals("http://127.0.0.1:" + MallServer.PORT + "/images/avatar/a.png", prefs().getString("member_avatar", ""));
    }

    @Test
    public void everyEntryOpensItsScreen() {
        AppRun.login();
        View root = MineRun.openMineTab(main).requireView();
        MineRun.waitText(root, R.id.tv_username_login, "商城用户");
        int[] orders = {R.id.ll_all_orders, R.id.ll_wait_pay, R.id.ll_wait_deliver, R.id.ll_wait_receive,
                R.id.ll_wait_comment, R.id.ll_after_sale};
        // Entries and expected orderState extras pair up by index; the all-orders entry passes an
        // empty string.
        String[] states = {"", "10", "20", "30", "40", "50"};
        for (int i = 0; i < orders.length; i++) {
            root.findViewById(orders[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click is checked
            // against its own intent.
            Intent intent = shadowOf(main[0]).getNextStartedActivity();
            assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(states[i], intent.getStringExtra("orderState"));
        }
        int[] ids = {R.id.ll_coupon, R.id.ll_member_card, R.id.ll_platform_rule, R.id.btn_setting,
                R.id.ll_follow_store, R.id.ll_collect, R.id.ll_history, R.id.user_info_layout};
        Class<?>[] screens = {MyCouponActivity.class, MemberCardListActivity.class, PlatformRuleActivity.class,
                SettingActivity.class, FollowStoreActivity.class, CollectActivity.class, HistoryActivity.class,
                UserInfoActivity.class};
        for (int i = 0; i < ids.length; i++) {
            root.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main[0]).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void weChatEntriesShowTheSdkAnswer() {
        // No login happens here; each entry answers with a toast and starts nothing, as the last
        // assertion checks.
        View root = MineRun.openMineTab(main).requireView();
        root.findViewById(R.id.ll_invite_reward).performClick();
        assertEquals("请检查是否已安装微信", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.ll_birthday_gift).performClick();
        assertEquals("请检查是否已安装微信", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.ll_customer_service).performClick();
        assertEquals("请安装微信后使用客服功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main[0]).getNextStartedActivity());
    }

    @Test
    public void expiredLoginShowsLoggedOutHeaderAndDropsCachedMember() {
        MallState.Member m = AppRun.login();
        View root = MineRun.openMineTab(main).requireView();
        MineRun.waitText(root, R.id.tv_username_login, "商城用户");

        // Changing the member's token on the server leaves the app holding the old one, so the
        // next info request is refused.
        m.token = "expired";
        View again = MineRun.openMineTab(main).requireView();
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.layout_unlogin).getVisibility() == View.VISIBLE, 5000));
        assertEquals("请登录/注册您的账号", MineRun.text(again, R.id.tv_username));
        // The cached member_name is cleared together with the switch to the logged-out header.
        assertEquals("", prefs().getString("member_name", ""));
    }

    @Test
    public void failedInfoRequestKeepsLoggedInHeader() throws Exception {
        AppRun.login();
        View root = MineRun.openMineTab(main).requireView();
        MineRun.waitText(root, R.id.tv_username_login, "商城用户");

        // Keeps the original endpoint so the finally block can put it back for later tests.
        MallServer.Endpoint info = MallServer.start().routes().get("GET /v3/member/front/member/getInfo");
        MallServer.start().routes().put("GET /v3/member/front/member/getInfo", req -> {
            throw new MallServer.ApiError(255, "系统繁忙");
        });
        try {
            MineFragment mine = MineRun.openMineTab(main);
            assertTrue(AppRun.waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // After the failed request the header stays logged in, with the name from the earlier
            // successful answer.
            assertEquals(View.VISIBLE, mine.requireView().findViewById(R.id.layout_login).getVisibility());
            assertEquals("商城用户", MineRun.text(mine.requireView(), R.id.tv_username_login));
        } finally {
            MallServer.start().routes().put("GET /v3/member/front/member/getInfo", info);
        }
    }

    @Test
    public void answerForADetachedFragmentDoesNotThrow() {
        AppRun.login();
        // The fragment is never attached; the answer it receives writes no member_name, which the
        // prefs check confirms.
        new MineFragment().fetchMemberInfo("x", AuthUtils.getAuthInfo(RuntimeEnvironment.getApplication()));
        assertFalse(prefs().contains("member_name"));
    }

    /**
     * Adds an order with only its state set, which is enough for the badge counts.
     */
    private static void order(MallState.Member m, int state) {
        Records.Order o = new Records.Order();
        o.orderState = state;
        m.orders.add(o);
    }

    /**
     * The preferences file where the app caches login data such as member_name and member_avatar.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE);
    }
}
