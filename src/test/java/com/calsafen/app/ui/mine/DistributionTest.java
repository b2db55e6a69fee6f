/*
 * Covers DistributeActivity with its goods to promote, DistributorCenterActivity and
 * DistributeOrderActivity, each started directly. distributor() makes the logged-in member a
 * distributor with fixed figures and fifteen dated orders, from which the expected totals, counts
 * and tab contents are worked out. The orders route is looked up per test instance so a test can
 * wrap it in a handler that fails or holds page 2, and the @After method puts the original back.
 * First pages hold 10 rows, so reaching 12 goods or 15 orders needs the scroll-triggered second
 * page.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.model.DistributeGoods;
import com.calsafen.app.model.DistributeOrder;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.stub.FollowApi;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Distribution: the goods to promote, the distributor centre and its orders (no screen of the tree opens the goods page). */
@RunWith(RobolectricTestRunner.class)
public class DistributionTest {

    /**
     * Route key of the distributor-order listing, method and path, as used in the map
     * MallServer.start().routes() returns.
     */
    private static final String ORDERS = "GET /v3/goods/front/goods/listMyDistributeOrder";
    private final Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
    /**
     * The original handler, captured before any test replaces it, used both to delegate to and to
     * restore.
     */
    private final MallServer.Endpoint orders = routes.get(ORDERS);
    private MallState.Member member;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    @After
    public void restoreRoute() {
        // Runs even when a test fails, so a replaced order handler does not stay in the route map.
        routes.put(ORDERS, orders);
    }

    /** Makes the member a distributor with 12 paid orders, 2 received and 1 closed. */
    private FollowApi.Distributor distributor() {
        FollowApi.Distributor d = new FollowApi.Distributor();
        d.name = "小王的分销店";
        d.referralCode = "AB12CD";
        d.integral = 120;
        d.waitClearing = 12.5;
        d.waitedWithdraw = 88.5;
        d.alreadyWithdraw = 100;
        for (int i = 1; i <= 15; i++) {
            FollowApi.DistributeOrder o = new FollowApi.DistributeOrder();
            o.orderId = 7000 + i;
            // Goods ids cycle 1 to 12, so orders 13, 14 and 15 reuse goods 1, 2 and 3.
            o.goodsId = (i - 1) % 12 + 1;
            o.num = 1;
            // By id: 7001 to 7012 get state 20, 7013 and 7014 get 40, 7015 gets 0; the tab checks
            // below rely on exactly these ids.
            o.orderState = i <= 12 ? 20 : i <= 14 ? 40 : 0;
            o.commission = 5;
            // Order i is created on day i of the month, so 7015 is the latest and leads a
            // newest-first list.
            o.createTime = String.format("2024-05-%02d 10:00:00", i);
            d.orders.add(o);
        }
        FollowApi.state().distributors.put(member.memberId, d);
        return d;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String firstName(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_goods_name)).getText().toString();
    }

    private static String started(Activity page) {
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void distributeGoodsSortByCommissionOrTimeAndOpenTheGoods() {
        DistributeActivity page = Robolectric.buildActivity(DistributeActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_goods);
        // The default sort puts this goods first, with a commission shown as 16.80.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("法国波尔多红葡萄酒", firstName(list));
        assertEquals("酬金16.80元", ((TextView) list.getChildAt(0).findViewById(R.id.tv_commission)).getText().toString());
        assertTrue(MineTab.scrollTo(list, 12));

        page.findViewById(R.id.tv_sort_time).performClick();
        // The activity's goodsList is read directly so the wait follows the re-sort without
        // depending on the rows' layout.
        List<DistributeGoods> shown = ReflectionHelpers.getField(page, "goodsList");
        assertTrue(AppRun.waitFor(() -> "有机小白菜".equals(shown.get(0).getGoodsName()), 5000));
        list.scrollToPosition(0);
        AppRun.settle(100);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After sorting by time the first goods is goods 3, and its row opens detail with that id.
        assertEquals("3", detail.getStringExtra("goods_id"));

        // Not a distributor: the way to become one is the rule page.
        View become = page.findViewById(R.id.btn_become_distributor);
        assertTrue(become.isShown());
        become.performClick();
        assertEquals(DistributeRuleActivity.class.getName(), started(page));
    }

    @Test
    public void distributorCentreShowsTheFiguresAndWithdrawsOnlyWhatWaits() {
        FollowApi.Distributor d = distributor();
        DistributeActivity goods = Robolectric.buildActivity(DistributeActivity.class).setup().get();
        View centre = goods.findViewById(R.id.btn_distributor_center);
        assertTrue(AppRun.waitFor(centre::isShown, 5000));
        centre.performClick();
        DistributorCenterActivity page = AppRun.next(goods, DistributorCenterActivity.class).get();
        // The centre fills asynchronously; the test takes waitedWithdraw reading 88.50 as the sign
        // that the rest is filled.
        assertTrue(AppRun.waitFor(() -> text(page, R.id.tvWaitedWithdraw).equals("88.50"), 5000));
        // The order count covers all 15 orders; 70.00 is 14 × 5, the commissions of every order
        // except the one in state 0.
        assertEquals(List.of("小王的分销店", "积分：120", "推荐码：AB12CD", "15件", "70.00元", "12.50", "100.00"),
                List.of(text(page, R.id.tvDistributorName), text(page, R.id.tvIntegral), text(page, R.id.tvReferralCode),
                        text(page, R.id.tvOrderCount), text(page, R.id.tvRemuneration), text(page, R.id.tvWaitClearing),
                        text(page, R.id.tvAlreadyWithdraw)));

        page.findViewById(R.id.btnWithdraw).performClick();
        // Withdrawing takes everything waiting: 100 + 88.5 = 188.50 withdrawn and 0.00 left, and
        // the distributor's state holds 188.5 as well.
        assertTrue(AppRun.waitFor(() -> text(page, R.id.tvAlreadyWithdraw).equals("188.50"), 5000));
        assertEquals("0.00", text(page, R.id.tvWaitedWithdraw));
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btnWithdraw).performClick();
        // Checked without waiting: with nothing left to withdraw the screen answers with a toast
        // at once, and the withdrawn amount stays 188.5.
        assertEquals("暂无可提现金额", ShadowToast.getTextOfLatestToast());
        assertEquals(188.5, d.alreadyWithdraw, 0.001);

        page.findViewById(R.id.tvDistributeRule).performClick();
        assertEquals(DistributeRuleActivity.class.getName(), started(page));
        page.findViewById(R.id.llOrderCount).performClick();
        assertEquals(DistributeOrderActivity.class.getName(), started(page));
    }

    /**
     * Reads the ids in the activity's orderList, which holds every loaded order, including those
     * scrolled out of view.
     */
    private static List<Long> orderIds(DistributeOrderActivity page) {
        List<DistributeOrder> shown = ReflectionHelpers.getField(page, "orderList");
        return shown.stream().map(DistributeOrder::getOrderId).collect(Collectors.toList());
    }

    /**
     * Seeds the distributor, opens the orders screen and returns once the first 10 orders are
     * loaded.
     */
    private DistributeOrderActivity openOrders() {
        distributor();
        DistributeOrderActivity page = Robolectric.buildActivity(DistributeOrderActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        return page;
    }

    @Test
    public void distributionOrdersArePagedByState() {
        DistributeOrderActivity page = openOrders();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The expected total is the sum of the default SKU price of each order's goods, formatted
        // to two decimals after "¥ ".
        double total = FollowApi.state().distributors.get(member.memberId).orders.stream()
                .mapToDouble(o -> MallState.get().catalog.goods(o.goodsId).defaultSku().price).sum();
        assertEquals("¥ " + new DecimalFormat("0.00").format(total), text(page, R.id.tvTotalAmount));
        // 7015 has the latest date, so it comes first.
        assertEquals(7015L, (long) orderIds(page).get(0));
        assertTrue(MineTab.scrollTo(list, 15));

        page.findViewById(R.id.tabCompleted).performClick();
        // The completed tab lists the two state-40 orders, newest first.
        assertTrue(AppRun.waitFor(() -> orderIds(page).equals(List.of(7014L, 7013L)), 5000));
        page.findViewById(R.id.tabCancelled).performClick();
        // The cancelled tab lists only the state-0 order.
        assertTrue(AppRun.waitFor(() -> orderIds(page).equals(List.of(7015L)), 5000));
    }

    @Test
    public void aFailedPageIsAskedAgainAndATabTapDuringALoadIsIgnored() {
        DistributeOrderActivity page = openOrders();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Allows one failure: the first page-2 request turns this from 1 to 0 and throws; later
        // page-2 requests see 0 and go on.
        int[] failures = {1};
        CountDownLatch release = new CountDownLatch(1);
        routes.put(ORDERS, req -> {
            if (req.intParam("current", 1) == 2 && failures[0]-- > 0) throw new MallServer.ApiError(255, "服务繁忙");
            // Later page-2 requests are held on the latch for up to 5 s so a tab can be tapped
            // while the load is pending; other pages pass straight through to the original
            // handler.
            if (req.intParam("current", 1) == 2) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return orders.handle(req);
        });
        // Scrolling far down asks for page 2, which fails with code 255 and its message shown as a
        // toast.
        list.scrollBy(0, 100000);
        assertTrue(AppRun.waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failed page adds nothing; the 10 first-page orders stay.
        assertEquals(10, list.getAdapter().getItemCount());

        // The next load asks page 2 again; a tab tapped while it is pending changes nothing.
        list.scrollBy(0, -50);
        page.findViewById(R.id.tabCompleted).performClick();
        // Releasing the held request lets page 2 complete into the list.
        release.countDown();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 15, 5000));
        // 15 distinct ids show that page 2 was added once after the retry, not twice.
        assertEquals(15, orderIds(page).stream().distinct().count());
        // The All tab keeps its selected colour, so the tap on Completed during the load changed
        // nothing.
        assertEquals(page.getColor(android.R.color.holo_green_dark), ((TextView) page.findViewById(R.id.tabAll)).getCurrentTextColor());
    }
}
