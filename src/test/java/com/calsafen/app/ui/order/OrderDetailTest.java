/*
 * Checks the order detail screen as reached from the first row of the order list, with one seeded
 * order per test in a chosen state. Once the detail shows that order's number, tests read its
 * texts and which parts are visible, then tap actions and check the started intent or the stored
 * order. Cancel, receipt and delete each need a further confirmation, answered through
 * Orders.confirm().
 */
package com.calsafen.app.ui.order;

import static com.calsafen.app.AppRun.texts;
import static com.calsafen.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.order.detail.OrderDetailActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The order detail: status card, products, amounts, times, countdown, and its actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderDetailTest {

    private MallState.Member member;
    private OrderDetailActivity detail;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    /** As a row of the order list opens it. */
    private void open(Records.Order o) {
        // Each test seeds a single order, so the first row is always that order.
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> rows.getChildCount() > 0, 5000));
        rows.getChildAt(0).performClick();
        detail = AppRun.next(list, OrderDetailActivity.class).get();
        // Waiting for the order number proves the detail has loaded this order's data, not merely
        // opened.
        assertTrue(waitFor(() -> text(R.id.tv_order_no).equals(o.orderSn), 5000));
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void unpaidOrderShowsItsCardProductsAmountsAndCountdown() {
        // Goods 5, two units, state 10, which the detail labels 待付款.
        Records.Order o = Orders.order(member, 5, 2, 10);
        o.remark = "下午送";
        open(o);

        assertEquals("待付款", text(R.id.tv_order_status));
        // A new unpaid order shows 22 hours and fifty-odd minutes left; only the prefix up to the
        // tens of minutes is compared, since the clock keeps running.
        assertTrue(text(R.id.tv_countdown).startsWith("还剩 00 天 22 时 5"));
        List<String> products = texts(detail.findViewById(R.id.ll_product_list));
        assertTrue(products.containsAll(List.of("麻辣牛肉干", "¥29.90", "x2")));
        // The total is unit price times quantity: 29.90 × 2 = 59.80.
        assertEquals("¥59.80", text(R.id.tv_total_amount));
        assertEquals("下午送", text(R.id.tv_order_remark));
        // Region and street are joined here with no space between them.
        assertEquals("重庆市渝中区解放碑路1号", text(R.id.tv_receiver_address));
        assertTrue(shown(R.id.btn_pay_now) && shown(R.id.btn_cancel_order) && shown(R.id.btn_modify_address));
        // An unpaid order offers pay, cancel and address change, but neither receipt nor a pay
        // time.
        assertTrue(!shown(R.id.btn_confirm_receipt) && !shown(R.id.ll_pay_time));

        detail.findViewById(R.id.btn_pay_now).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(o.paySn, pay.getStringExtra("paySn"));
        detail.findViewById(R.id.btn_modify_address).performClick();
        assertEquals("updateDeliveryAddress", shadowOf(detail).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void cancelWithReasonFromTheSheetClosesTheOrder() {
        Records.Order o = Orders.order(member, 1, 1, 10);
        open(o);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView reasons = sheet.findViewById(R.id.rv_reasons);
        // The short settle lets the reason list lay out its rows before one is tapped by position.
        AppRun.settle(100);
        assertEquals(4, reasons.getAdapter().getItemCount());
        // The third of the four reasons is chosen; after the sheet's own confirm, Orders.confirm()
        // answers the further confirmation.
        reasons.getChildAt(2).performClick();
        sheet.findViewById(R.id.tv_confirm).performClick();
        Orders.confirm();

        assertTrue(waitFor(() -> text(R.id.tv_order_status).equals("交易关闭"), 5000));
        assertEquals(0, o.orderState);
        // The closed order shows the chosen reason as its tip, along with a cancel time and a
        // delete button.
        assertEquals("商品选错/多选", text(R.id.tv_status_tip));
        assertTrue(shown(R.id.ll_cancel_time) && shown(R.id.btn_delete_order));
    }

    @Test
    public void receiptOfAShippedOrderOpensTheList() {
        Records.Order o = Orders.order(member, 1, 1, 20);
        // Shipping gives the order a carrier, a tracking number and a ship time, so the logistics
        // button and ship time appear and the countdown does not.
        o.ship("顺丰速运", "SF100200300", "2024-05-02 09:00:00");
        open(o);
        assertTrue(shown(R.id.btn_view_logistics) && shown(R.id.ll_ship_time) && !shown(R.id.tv_countdown));
        detail.findViewById(R.id.btn_view_logistics).performClick();
        assertEquals(o.orderSn, shadowOf(detail).getNextStartedActivity().getStringExtra("orderSn"));
        detail.findViewById(R.id.btn_confirm_receipt).performClick();
        Orders.confirm();

        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        // After receipt the detail moves on with orderState "30" in its intent, while the stored
        // order itself goes to 40.
        assertEquals("30", shadowOf(detail).getNextStartedActivity().getStringExtra("orderState"));
        assertEquals(40, o.orderState);
    }

    @Test
    public void commentedOrderIsDeletedFromDetail() {
        Records.Order o = Orders.order(member, 2, 1, 40);
        // A state-40 order with evaluateState 3 offers deletion but no comment button.
        o.evaluateState = 3;
        open(o);
        assertTrue(shown(R.id.btn_delete_order) && !shown(R.id.btn_comment));
        detail.findViewById(R.id.btn_delete_order).performClick();
        Orders.confirm();

        assertTrue(waitFor(() -> o.deleted, 5000));
        // After deletion the next screen is started with refresh set to true.
        assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        assertTrue(shadowOf(detail).getNextStartedActivity().getBooleanExtra("refresh", false));
    }
}
