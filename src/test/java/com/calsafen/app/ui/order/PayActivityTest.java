/*
 * Runs PayActivity under Robolectric against the stub mall server and checks the cashier: loading
 * the pay info, reloading after an expired login, the Alipay and WeChat paths, the 3 s state
 * polling and its 5 minute limit, and the recheck on coming back. setUp registers a pay-waiting
 * order for the logged-in member; open starts the cashier with it as the order list does, and
 * openLoaded also waits until the pay number shows. Answers arrive from background work, so the
 * tests wait with AppRun.waitFor, and those that reach the Alipay SDK wait for its failure toast
 * before ending.
 */
package com.calsafen.app.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cashier, opened as the order list opens it for an order waiting for payment. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private MallState.Member member;
    private Records.Order order;
    /**
     * Kept so a test can drive the lifecycle (pause, stop, restart) after open.
     */
    private ActivityController<PayActivity> controller;

    @Before
    public void setUp() {
        // The server comes up before login, and the order goes into the returned member's orders,
        // so the stub serves it when the cashier asks for paySn 9001.
        AppRun.server();
        member = AppRun.login();
        order = new Records.Order();
        order.orderSn = "8001";
        order.paySn = "9001";
        order.storeId = MallState.get().catalog.stores.get(0).storeId;
        // State 10 is the waiting-for-payment state; the amount 25.5 is what showsThePayInfo
        // expects to read as 25.50.
        order.orderState = 10;
        order.orderAmount = 25.5;
        member.orders.add(order);
    }

    /** The cashier as OrderListActivity.goPay starts it. */
    private PayActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("paySn", order.paySn);
        intent.putExtra("orderSn", order.orderSn);
        intent.putExtra("orderAmount", order.orderAmount);
        intent.putExtra("fromOrderList", true);
        // setup runs create, start and resume, so the pay info request is already under way when
        // this returns.
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        return controller.get();
    }

    private PayActivity openLoaded() {
        PayActivity pay = open();
        TextView sn = pay.findViewById(R.id.tv_order_sn);
        // tv_order_sn shows the pay number once the info has loaded, so its text marks the load as
        // done.
        assertTrue(AppRun.waitFor(() -> "9001".equals(sn.getText().toString()), 5000));
        return pay;
    }

    /**
     * Writes a private PayActivity field by reflection; if the field is missing, getDeclaredField
     * throws and the test fails.
     */
    private static void set(Object target, String field, Object value) throws ReflectiveOperationException {
        Field f = PayActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Whether the screen started the activity (the Alipay SDK starts its own ones too). */
    private static boolean started(PayActivity pay, Class<?> type) {
        // Idling the main looper first lets posted starts happen; the loop then drains every
        // recorded start, skipping the SDK's own activities, so a later call sees only new ones.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(pay).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void showsThePayInfo() {
        PayActivity pay = openLoaded();
        // 25.5 is shown with two decimals, and the first store's name fills the receiver field;
        // the order built in setUp has no receiver set.
        assertEquals("25.50", ((TextView) pay.findViewById(R.id.tv_order_amount)).getText().toString());
        assertEquals(MallState.get().catalog.stores.get(0).name,
                ((TextView) pay.findViewById(R.id.tv_receiver_name)).getText().toString());
    }

    /** An expired login turns the button into 重新加载, which loads the pay info again; then it pays. */
    @Test
    public void expiredLoginReloadsThePayInfo() {
        // A token the stub does not know makes the pay info call fail as an expired login.
        member.token = "gone";
        PayActivity pay = open();
        Button btn = pay.findViewById(R.id.btn_pay);
        assertTrue(AppRun.waitFor(() -> "重新加载".equals(btn.getText().toString()), 5000));
        // Logs in again and hands the member the new token, so the reload click succeeds.
        member.token = AppRun.login().token;
        btn.performClick();
        TextView sn = pay.findViewById(R.id.tv_order_sn);
        assertTrue(AppRun.waitFor(() -> "9001".equals(sn.getText().toString()), 5000));
        // Reloading alone leaves payMethod unset; only the second click pays.
        assertEquals(null, order.payMethod);
        btn.performClick();
        assertTrue(AppRun.waitFor(() -> order.payMethod != null, 5000));
        awaitSdkAnswer();
    }

    /**
     * Alipay for an order submitted through the order confirmation: doPay for alipay, the served
     * SDK answers unpaid; 重新支付, and back asks to give up.
     */
    @Test
    public void alipayUnpaidThenGiveUp() {
        // A default address for the confirmation page to submit with.
        Orders.address(member, "王五", "重庆市渝中区", "解放碑路8号", true);
        Catalog.Goods g = MallState.get().catalog.goods(5);
        Intent buyNow = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("goodsId", "5").putExtra("goodsName", g.name).putExtra("quantity", 1)
                .putExtra("productId", String.valueOf(g.defaultSku().productId));
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, buyNow).setup().get();
        LinearLayout stores = confirm.findViewById(R.id.layout_store_container);
        // One store block means the confirmation has loaded the goods.
        assertTrue(AppRun.waitFor(() -> stores.getChildCount() == 1, 5000));
        confirm.findViewById(R.id.btn_submit_order).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null, 5000));
        // Follows the started activities from the confirmation through OrderPaySelectActivity to
        // the cashier.
        PayActivity pay = AppRun.next(AppRun.next(confirm, OrderPaySelectActivity.class).get(), PayActivity.class).get();
        // Index 1 because setUp's order 8001 sits at index 0 and the submit appended the new order
        // after it.
        Records.Order submitted = member.orders.get(1);
        TextView sn = pay.findViewById(R.id.tv_order_sn);
        assertTrue(AppRun.waitFor(() -> submitted.paySn.equals(sn.getText().toString()), 5000));

        Button btn = pay.findViewById(R.id.btn_pay);
        btn.performClick();
        // Up to 15 s, since the answer comes from the Alipay SDK, which reports unpaid here; the
        // button then reads 重新支付.
        assertTrue(AppRun.waitFor(() -> "重新支付".equals(btn.getText().toString()), 15000));
        assertEquals("alipay", submitted.payMethod);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败: 支付失败"));
        // Back on an unpaid order asks whether to give up; confirming opens the order list and
        // finishes the cashier.
        pay.findViewById(R.id.iv_back).performClick();
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(started(pay, OrderListActivity.class));
        assertTrue(pay.isFinishing());
    }

    /** WeChat goes through the mini-program launcher; WeChat isn't installed here. */
    @Test
    public void wechatNotInstalled() {
        PayActivity pay = openLoaded();
        RadioGroup methods = pay.findViewById(R.id.rg_pay_method);
        // Child 1 of the method group is taken as the WeChat choice.
        methods.getChildAt(1).performClick();
        Button btn = pay.findViewById(R.id.btn_pay);
        btn.performClick();
        assertEquals("拉起小程序失败，请检查微信是否安装", ShadowToast.getTextOfLatestToast());
        // The failed launch leaves the button at 确认支付 and records no payment on the stub.
        assertEquals("确认支付", btn.getText().toString());
        assertEquals(null, order.payMethod);
    }

    /** Clicks pay and lets the doPay answer arrive without running the main looper. */
    private Button payWithoutLooper(PayActivity pay) throws InterruptedException {
        Button btn = pay.findViewById(R.id.btn_pay);
        btn.performClick();
        // Sleeping instead of AppRun.waitFor keeps the main looper still, so the poll timer has
        // not fired before the test moves the clock itself; the bound is 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && order.payMethod == null; i++) Thread.sleep(20);
        return btn;
    }

    /** Waits for the Alipay SDK's answer, so that it reaches no later test's cashier. */
    private static void awaitSdkAnswer() {
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付失败: 支付失败"), 15000));
    }

    /** The pay state polled 3 s after paying: once the order is paid, the order list opens. */
    @Test
    public void pollingFindsThePaidOrder() throws Exception {
        PayActivity pay = openLoaded();
        payWithoutLooper(pay);
        // Marked paid on the stub after doPay; idling 3 s of looper time runs one poll, which
        // finds state 20.
        order.orderState = 20;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(AppRun.waitFor(() -> started(pay, OrderListActivity.class), 5000));
        assertEquals("订单支付已完成", ShadowToast.getTextOfLatestToast());
        awaitSdkAnswer();
    }

    /** Polling gives up after 5 minutes. */
    @Test
    public void pollingTimesOut() throws Exception {
        PayActivity pay = openLoaded();
        Button btn = payWithoutLooper(pay);
        set(pay, "payStartTime", System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        // One 3 s step reaches the poll, which shows 支付超时 and sets the button back to 重新支付.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(ShadowToast.showedToast("支付超时"));
        assertEquals("重新支付", btn.getText().toString());
        awaitSdkAnswer();
    }

    /** Back after more than 30 s away: the order is checked and the reminder leads to the order list. */
    @Test
    public void comingBackAfter30sRechecksTheOrder() throws Exception {
        PayActivity pay = openLoaded();
        // Pause and stop stand for leaving the screen; lastPauseTime is then set 31 s back so the
        // resume counts more than 30 s away.
        controller.pause().stop();
        set(pay, "lastPauseTime", System.currentTimeMillis() - 31000);
        controller.restart().resume();
        // The recheck answers in the background, so the wait polls until a dialog is showing.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(started(pay, OrderListActivity.class));
    }
}
