/*
 * Exercises the order list, opened either directly with an orderState extra or from the mine tab
 * of MainActivity. Tests seed orders on the member and wait on the adapter's item count, since
 * loading is asynchronous. They then switch tabs, scroll, refresh or tap row buttons, and check
 * the stored orders, the toasts, or the intent each action starts. Rows come newest first, so the
 * assertions address orders by reverse creation position. Confirmations and reason sheets are
 * answered through the Orders helpers.
 */
package com.calsafen.app.ui.order;

import static com.calsafen.app.AppRun.texts;
import static com.calsafen.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.address.AddressListActivity;
import com.calsafen.app.ui.order.detail.OrderDetailActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import privacy.PrivacyPrefs;

/** The order list: tabs by state, paging, and each row's actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    private MallState.Member member;
    private OrderListActivity list;
    private RecyclerView rows;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    /** As the mine page's order entries open it. */
    private void open(String orderState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)
                .putExtra("orderState", orderState);
        // visible() attaches the window, so the recycler lays out real row views for the tests to
        // tap.
        list = Robolectric.buildActivity(OrderListActivity.class, intent).setup().visible().get();
        rows = list.findViewById(R.id.recycler_view);
    }

    /** From the app's start: the mine tab's 全部订单. */
    private void openFromMine() {
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_mine).performClick();
        // The mine page's entries appear asynchronously, so the test waits for the all-orders
        // entry to exist before tapping it.
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_all_orders) != null, 5000));
        main.findViewById(R.id.ll_all_orders).performClick();
        list = AppRun.next(main, OrderListActivity.class).get();
        rows = list.findViewById(R.id.recycler_view);
    }

    private View row(int i) {
        // A short settle before reading a child lets pending layout or rebinding finish, so the
        // index refers to the current rows.
        AppRun.settle(50);
        return rows.getChildAt(i);
    }

    private void click(int row, int button) {
        // Rows are found by position, so callers rely on newest-first order.
        row(row).findViewById(button).performClick();
    }

    @Test
    public void tabsListOrdersByStateAndPageOnScroll() {
        // Twelve unpaid orders cycle through goods 1, 2 and 3; the state-20 order is made last, so
        // it is the newest and tops the list as 待发货.
        for (int i = 0; i < 12; i++) Orders.order(member, 1 + i % 3, 1, 10);
        Orders.order(member, 5, 2, 20);
        openFromMine();
        // The first page holds ten of the thirteen orders.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 10, 5000));
        assertEquals("待发货", ((android.widget.TextView) row(0).findViewById(R.id.tv_order_state)).getText().toString());

        // Scrolling far past the end fetches the next page, which brings the remaining three.
        rows.scrollBy(0, 50000);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 13, 5000));

        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // Tab 2 lists only the single state-20 order, and tab 3 has none.
        tabs.getTabAt(2).select();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        assertTrue(texts(row(0)).contains("麻辣牛肉干"));
        tabs.getTabAt(3).select();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 0, 5000));
    }

    @Test
    public void payFlowsStateZeroOpensAllTabWithAllOrders() {
        Orders.order(member, 1, 1, 10);
        Orders.order(member, 2, 1, 0);
        // The value "0" selects the first tab, which lists every order, including the one in state
        // 0.
        open("0");
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));
        assertEquals(0, ((TabLayout) list.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void expiredLoginShowsTheServersMessage() {
        Orders.order(member, 1, 1, 10);
        // A token the stub rejects makes the list show the server's message after its own prefix,
        // and the list stays empty.
        member.token = "expired";
        open("");
        assertTrue(waitFor(() -> "获取订单列表失败: 登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void cancelWithChosenReasonClosesTheOrder() {
        Records.Order o = Orders.order(member, 1, 1, 10);
        open("10");
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        click(0, R.id.btn_cancel_order);
        assertTrue(waitFor(() -> Orders.dialog() != null && Orders.dialog().isShowing(), 5000));
        // The second reason is picked, and it is then stored as the order's cancel reason.
        Orders.pickItem(1);
        Orders.confirm();

        // The cancelled order drops out of the state-10 tab.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 0, 5000));
        assertEquals(0, o.orderState);
        assertEquals("地址信息填写错误", o.cancelReason);
    }

    @Test
    public void orderPaidMeanwhileIsNotCancelledAndPullToRefreshShowsItsNewState() {
        Records.Order o = Orders.order(member, 1, 1, 10);
        open("");
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        // The state changes on the stub after the list has loaded, so the row still offers cancel
        // but the server refuses it.
        o.orderState = 20;
        click(0, R.id.btn_cancel_order);
        assertTrue(waitFor(() -> "当前订单状态无法取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(20, o.orderState);

        Orders.order(member, 2, 1, 10);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        // Refreshing is set by hand and onRefresh is called directly in place of the pull gesture;
        // the wait then also requires the indicator to be cleared.
        swipe.setRefreshing(true);
        list.onRefresh();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2 && !swipe.isRefreshing(), 5000));
        // Row 1 is the older order, now shown as 待发货 after the reload, while the new unpaid order
        // sits at row 0.
        assertEquals("待发货", ((android.widget.TextView) row(1).findViewById(R.id.tv_order_state)).getText().toString());
    }

    @Test
    public void receiptAndDeleteChangeTheOrderAndReload() {
        Records.Order shipped = Orders.order(member, 1, 1, 20);
        shipped.ship("顺丰速运", "SF100200300", "2024-05-01 10:00:00");
        // The closed order is made last, so it is row 0 and the shipped one is row 1.
        Records.Order closed = Orders.order(member, 2, 1, 0);
        open("");
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));

        click(1, R.id.btn_confirm_receipt);
        Orders.confirm();
        assertTrue(waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(40, shipped.orderState);
        // Once received, the row is rebound and offers commenting.
        assertTrue(waitFor(() -> row(1).findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE, 5000));

        click(0, R.id.btn_delete_order);
        Orders.confirm();
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        // Deleting the closed order reloads the list down to the one left and marks that order
        // deleted on the stub.
        assertTrue(closed.deleted);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void rowActionsOpenTheirPages() {
        Records.Order unpaid = Orders.order(member, 1, 1, 10);
        Records.Order done = Orders.order(member, 2, 1, 40);
        // From the top the rows are this goods 8 order in state 20, the finished order, then the
        // unpaid one.
        Orders.order(member, 8, 1, 20);
        open("");
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 3, 5000));

        row(2).performClick();
        assertEquals(unpaid.orderSn, next(OrderDetailActivity.class).getStringExtra("order_id"));
        click(2, R.id.btn_pay);
        assertEquals(unpaid.paySn, next(PayActivity.class).getStringExtra("paySn"));
        click(2, R.id.btn_update_address);
        Intent address = next(AddressListActivity.class);
        assertEquals("updateDeliveryAddress", address.getStringExtra("type"));
        assertEquals(unpaid.orderSn, address.getStringExtra("orderSn"));
        click(1, R.id.btn_view_express);
        assertEquals(done.orderSn, next(ExpressDetailActivity.class).getStringExtra("orderSn"));
        click(1, R.id.btn_comment);
        assertEquals(done.orderSn, next(OrderCommentActivity.class).getStringExtra("orderSn"));

        click(0, R.id.btn_update_address);
        // Goods 8's order refuses an address change with a toast instead of opening the picker.
        assertEquals("自提商品不可修改地址！", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.iv_search).performClick();
        next(OrderSearchActivity.class);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void changedAddressIsSavedOnTheOrderAndTheListReloads() {
        Orders.address(member, "王五", "重庆市渝中区", "解放碑路8号", true);
        Records.Address other = Orders.address(member, "李四", "重庆市万州区", "高笋塘1号", false);
        Records.Order o = Orders.order(member, 1, 1, 20);
        open("20");
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        click(0, R.id.btn_update_address);

        Intent pick = next(AddressListActivity.class);
        // The picker is built from the very intent the list started, so it runs in update mode for
        // this order.
        AddressListActivity picker = Robolectric.buildActivity(AddressListActivity.class, pick).setup().visible().get();
        RecyclerView addresses = picker.findViewById(R.id.rv_addresses);
        assertTrue(waitFor(() -> addresses.getChildCount() == 2, 5000));
        addresses.getChildAt(1).performClick();
        // Orders.confirm() answers the picker's confirmation; the picker then saves the address on
        // the order and finishes.
        Orders.confirm();
        assertTrue(waitFor(picker::isFinishing, 5000));
        assertEquals("李四", o.receiverName);
        assertEquals(other.addressId, o.addressId);

        // A second order is seeded only now, so reaching two rows proves the list reloaded on the
        // picker's result.
        Orders.order(member, 2, 1, 20);
        shadowOf(list).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));
    }

    private Intent next(Class<?> type) {
        // This consumes the started intent, so consecutive calls each check the next screen
        // opened.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
