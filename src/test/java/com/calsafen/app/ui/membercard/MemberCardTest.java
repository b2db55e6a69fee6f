/*
 * Drives the member-card screens reached from the mine tab for a logged-in member whose cards live
 * in FollowApi state. Each test seeds or reads that state directly, opens MemberCardListActivity,
 * and polls the rendered texts because every screen loads asynchronously. setUp must start the
 * server, log in and swap the Retrofit executor before any screen is opened, so their callbacks
 * come through the main-thread executor. The first test follows a seeded card into its
 * transactions; the second binds a new card through MemberCardRedeemActivity and checks the list
 * after returning to it.
 */
package com.calsafen.app.ui.membercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.ui.mine.MineTab;
import com.calsafen.stub.FollowApi;
import com.calsafen.stub.MallState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Member cards from the mine tab: the list, a card's transactions and binding a card by code. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

    /**
     * The logged-in member; FollowApi.state().cards(member) is the card list the screens show and
     * the one a successful binding appends to.
     */
    private MallState.Member member;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
        // Retrofit takes the Android platform (answers on the main thread) only where java.vm.name
        // is Dalvik; on this JVM host the member-card screens get that main-thread executor here.
        RetrofitClient client = RetrofitClient.getInstance(RuntimeEnvironment.getApplication());
        Handler main = new Handler(Looper.getMainLooper());
        // Overwrites the private retrofit field on the instance getInstance returned with a copy
        // whose callbacks are posted to the main looper; screens opened afterwards make their
        // calls through that copy.
        ReflectionHelpers.setField(client, "retrofit", client.getRetrofit().newBuilder().callbackExecutor(main::post).build());
    }

    /**
     * Collects the texts under listContainer in view order, so each card or record contributes its
     * lines one after another.
     */
    private static List<String> shown(android.app.Activity page) {
        return AppRun.texts(page.findViewById(R.id.listContainer));
    }

    @Test
    public void cardsShowBalanceAndExpiryAndACardItsTransactions() {
        FollowApi.MemberCard card = new FollowApi.MemberCard();
        card.couponCodeId = "88001";
        card.activityId = "9001";
        // Two movements, +200 and then -50, give a balance of 200 - 50 = 150, which the list shows
        // as 150.0.
        card.add(2, 200, "2024-05-01 09:00:00");
        card.add(1, -50, "2024-05-03 12:00:00");
        FollowApi.state().cards(member).add(card);
        // The expected expiry is taken from the first activity in state rather than written out.
        String end = FollowApi.state().activities.get(0).endTime;

        MemberCardListActivity list = MineTab.open(R.id.ll_member_card, MemberCardListActivity.class);
        // Waits for the asynchronous load to put anything under the container before comparing the
        // full text list.
        assertTrue(AppRun.waitFor(() -> !shown(list).isEmpty(), 5000));
        assertEquals(List.of("新春储值卡", "余额：150.0 元", "有效期至：" + end), shown(list));

        ((LinearLayout) list.findViewById(R.id.listContainer)).getChildAt(0).performClick();
        MemberCardPurchaseRecordActivity records = AppRun.next(list, MemberCardPurchaseRecordActivity.class).get();
        // Eight texts are two records of four lines each (kind, time, signed amount, running
        // balance); the latest record comes first, so the -50 row carries the balance after it,
        // 150, and the +200 row carries 200.
        assertTrue(AppRun.waitFor(() -> shown(records).size() == 8, 5000));
        assertEquals(List.of("支付", "2024-05-03 12:00:00", "-￥50.0", "余额：￥150.0",
                "平台转账", "2024-05-01 09:00:00", "+￥200.0", "余额：￥200.0"), shown(records));
    }

    @Test
    public void bindingACardNeedsARightCodeAndTheListShowsItOnReturn() {
        // Keeps the controller rather than only the activity so the list can later be paused and
        // resumed like a return from the redeem screen.
        ActivityController<MemberCardListActivity> controller = MineTab.start(R.id.ll_member_card, MemberCardListActivity.class);
        MemberCardListActivity list = controller.get();
        assertTrue(AppRun.waitFor(() -> list.findViewById(R.id.btnBind) != null, 5000));
        list.findViewById(R.id.btnBind).performClick();
        MemberCardRedeemActivity redeem = AppRun.next(list, MemberCardRedeemActivity.class).get();
        Spinner activities = redeem.findViewById(R.id.sp_activity);
        // The spinner's adapter appears only once the activities have arrived, so the wait checks
        // for a non-null adapter with two entries before selecting the second.
        assertTrue(AppRun.waitFor(() -> activities.getAdapter() != null && activities.getAdapter().getCount() == 2, 5000));
        activities.setSelection(1);
        EditText code = redeem.findViewById(R.id.et_code);

        redeem.findViewById(R.id.btn_bind).performClick();
        // Read without waiting: an empty code is turned away with a toast at once.
        assertEquals("请输入会员卡券码", ShadowToast.getTextOfLatestToast());
        code.setText("CARD200A");
        redeem.findViewById(R.id.btn_bind).performClick();
        // A non-empty code that the server rejects yields its own toast, and the redeem screen
        // stays open.
        assertTrue(AppRun.waitFor(() -> "券码无效或已被绑定".equals(ShadowToast.getTextOfLatestToast()), 5000));

        code.setText("CARD500A");
        redeem.findViewById(R.id.btn_bind).performClick();
        // An accepted code closes the redeem screen, and the member's card list in state grows
        // from none to one.
        assertTrue(AppRun.waitFor(redeem::isFinishing, 5000));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FollowApi.state().cards(member).size());

        // Pausing and resuming the list makes it load again, after which the newly bound card and
        // its 500 balance appear.
        controller.pause().resume();
        assertTrue(AppRun.waitFor(() -> shown(list).contains("会员礼品卡"), 5000));
        assertTrue(shown(list).contains("余额：500.0 元"));
    }
}
