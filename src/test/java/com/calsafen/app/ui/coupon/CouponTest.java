/*
 * Drives the coupon screens end to end under Robolectric. Each test seeds coupons on the logged-in
 * member held in MallState, opens the screen the way a user reaches it, and waits on the
 * fragment's or activity's item list while the main looper's clock is advanced. The helpers share
 * one pattern: a tap or scroll, then drawn polling a condition in 20 ms looper steps. This is
 * needed because loads answer asynchronously and pager pages are created lazily. Paging is checked
 * by seeding twelve coupons against first pages of ten, and failures by running a scroll inside
 * AppRun.withDeadServer and repeating it afterwards.
 */
package com.calsafen.app.ui.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.model.Coupon;
import com.calsafen.app.model.MyCoupon;
import com.calsafen.app.ui.product.ProductListActivity;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import privacy.PrivacyPrefs;

/** My coupons (from the mine tab) and the coupon centre (from its poster), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * The member logged in by setUp; give adds coupons to its list, and the claim tests read that
     * list to see what the server recorded.
     */
    private MallState.Member member;

    @Before
    public void setUp() {
        // The server must run before login. Consent is stored before any activity is built, so
        // MainActivity goes to its tabs instead of starting the privacy step.
        AppRun.server();
        member = AppRun.login();
        PrivacyPrefs.getInstance(RuntimeEnvironment.getApplication()).setConsent(true);
    }

    /** Gives the member a coupon of the coupon centre's couponId with the state and end given. */
    private void give(long couponId, int useState, long endOffsetDays) {
        Records.MemberCoupon c = new Records.MemberCoupon();
        // Ids come from the shared counter in MallState, so every seeded row gets a distinct
        // couponMemberId even when the same couponId is given twice, as coupon 2 is.
        c.couponMemberId = MallState.get().ids.incrementAndGet();
        c.couponId = couponId;
        c.useState = useState;
        long now = System.currentTimeMillis();
        // The coupon was received one day (86,400,000 ms) back and is valid from then. Its end is
        // endOffsetDays days from now, so 10 gives a live coupon and -1 one that ended yesterday,
        // which the expired tab shows even with useState 1.
        c.receiveTime = Catalog.time(now - 86_400_000L);
        c.effectiveStart = c.receiveTime;
        c.effectiveEnd = Catalog.time(now + endOffsetDays * 86_400_000L);
        c.publishValue = couponId == 4 ? 8 : 5;
        member.coupons.add(c);
    }

    /** Opens my coupons as a user does: the mine tab of MainActivity, then its coupon entry. */
    private MyCouponActivity openMyCoupons() {
        // Settling lets the home tab's start-up requests answer before the mine tab is selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(500);
        main.findViewById(R.id.nav_mine).performClick();
        // The coupon entry exists only once the mine fragment has been inflated, so it is waited
        // for rather than looked up at once.
        assertTrue(drawn(() -> main.findViewById(R.id.ll_coupon) != null));
        main.findViewById(R.id.ll_coupon).performClick();
        AppRun.settle(200);
        return AppRun.next(main, MyCouponActivity.class).get();
    }

    /** The list fragment of the tab (ViewPager2 tags its fragments "f" + position). */
    private static BaseCouponListFragment tab(MyCouponActivity page, int position) {
        // Returns null until the pager has created that page, which is why callers poll it.
        return (BaseCouponListFragment) page.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /**
     * Counts only entries of the given type, so any other kind of entry in the list is left out of
     * paging counts.
     */
    private static long rows(List<Object> items, Class<?> type) {
        return items.stream().filter(type::isInstance).count();
    }

    /** Taps a tab and lets the pager's smooth scroll run its animation frames. */
    private static void showTab(MyCouponActivity page, int tabId) {
        page.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the condition while the looper's clock moves on, so that layout frames run. */
    private static boolean drawn(BooleanSupplier condition) {
        // Each poll first advances the main looper 20 ms so posted callbacks and frames run
        // between checks. After 5000 without success drawn returns false, which callers assert on.
        return AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 5000);
    }

    /**
     * The texts of a pager page's rows. A page's layout request made while the pager scrolls is
     * not run by Robolectric's frames, so the list is laid out here as a frame would.
     */
    private static List<String> shown(RecyclerView rv) {
        // Measures with EXACTLY at the list's current size, so it keeps its bounds and only binds
        // the rows its adapter now holds before their texts are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return AppRun.texts(rv);
    }

    /** Waits until the tab has loaded its first answer. */
    private static BaseCouponListFragment loaded(MyCouponActivity page, int position) {
        // All four parts matter: the page must exist, its adapter must be set, no load may be in
        // flight and at least one row must be held. Otherwise a read could see the empty list from
        // before the first answer.
        assertTrue(drawn(() -> tab(page, position) != null && tab(page, position).adapter != null
                && !tab(page, position).isLoadingMore && !tab(page, position).itemList.isEmpty()));
        return tab(page, position);
    }

    /** Scrolls to the top and then down to the end, as a user does. */
    private static void scrollToEnd(RecyclerView rv) {
        // Jumping to the top first makes the jump to the last position a real move. The final
        // scrollBy of 100,000 px pushes past the end, after which the list is expected to ask for
        // its next page.
        rv.scrollToPosition(0);
        AppRun.settle(100);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.settle(100);
        rv.scrollBy(0, 100_000);
    }

    @Test
    public void myCouponsShowsEachTabPagedAndRefreshes() throws Exception {
        // Twelve live unused coupons against a page of ten, a used copy of coupon 2 and a coupon 5
        // that ended yesterday: the tabs should end at 12, 1 and 1.
        for (int i = 1; i <= 12; i++) give(i, 1, 10);
        give(2, 2, 10);
        give(5, 1, -1);
        MyCouponActivity page = openMyCoupons();
        BaseCouponListFragment unused = loaded(page, 0);
        assertEquals(10, rows(unused.itemList, MyCoupon.class));
        scrollToEnd(unused.recyclerView);
        assertTrue(drawn(() -> rows(unused.itemList, MyCoupon.class) == 12));

        showTab(page, R.id.tabUsed);
        BaseCouponListFragment used = loaded(page, 1);
        assertEquals(1, rows(used.itemList, MyCoupon.class));
        // The used and expired pages are checked through their rendered texts as well as their
        // lists.
        assertTrue(shown(used.recyclerView).contains("已使用"));
        showTab(page, R.id.tabExpired);
        BaseCouponListFragment expired = loaded(page, 2);
        assertEquals(1, rows(expired.itemList, MyCoupon.class));
        assertTrue(shown(expired.recyclerView).containsAll(List.of("满80减8", "已失效")));

        // A coupon claimed meanwhile heads the unused tab after a pull to refresh.
        showTab(page, R.id.tabUnused);
        give(7, 1, 10);
        // SwipeRefreshLayout offers no public way to fire its listener without a touch gesture, so
        // the private mListener is read and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(unused.swipeRefreshLayout)).onRefresh();
        // After the refresh coupon 7's new copy comes first and the list holds exactly one page of
        // ten again. This shows the refresh replaced the 12 rows instead of adding to them.
        assertTrue(drawn(() -> !unused.isLoadingMore && unused.itemList.size() > 0
                && ((MyCoupon) unused.itemList.get(0)).getCouponId() == 7L));
        assertEquals(10, rows(unused.itemList, MyCoupon.class));
    }

    @Test
    public void aCouponOpensItsGoodsAndThePosterTheCentre() {
        give(2, 1, 10);
        MyCouponActivity page = openMyCoupons();
        BaseCouponListFragment unused = loaded(page, 0);
        AppRun.settle(100);
        // Use now starts the goods list for the coupon; the store id and goods ids asserted are
        // those of coupon 2 in the server's catalog.
        unused.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnUseNow).performClick();
        Intent goods = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("coupon", goods.getStringExtra("type"));
        assertEquals(1L, goods.getLongExtra("storeId", 0));
        assertEquals("1,2,4", goods.getStringExtra("goodsIds"));

        page.findViewById(R.id.iv_coupon_poster).performClick();
        CouponCenterActivity centre = AppRun.next(page, CouponCenterActivity.class).get();
        assertTrue(drawn(() -> AppRun.texts(centre.findViewById(R.id.rv_coupon_list)).contains("满99减10")));
    }

    @Test
    public void centrePagesAndClaimsWithTheDialogOrTheToastAndUpdatesTheRow() {
        // Built directly rather than through my coupons; getItemList exposes the centre's list so
        // its paging can be counted.
        CouponCenterActivity centre = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        List<Object> items = CouponCenterActivity.getItemList(centre);
        RecyclerView rv = centre.findViewById(R.id.rv_coupon_list);
        assertTrue(drawn(() -> rows(items, Coupon.class) == 10));
        AppRun.settle(200);
        scrollToEnd(rv);
        assertTrue(drawn(() -> rows(items, Coupon.class) == 12));

        // Coupon 12 (random amount, 2 published): the dialog shows the value received, to the cent.
        rv.scrollToPosition(11);
        // Position 11 is the twelfth coupon, bound only after the list scrolls it into view;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        AppRun.settle(200);
        rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.btn_receive).performClick();
        // Waits for both the server's record and the dialog, since the claim answers
        // asynchronously.
        assertTrue(drawn(() -> member.coupons.size() == 1 && ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text is formatted from the value the server stored, so the random amount is
        // compared exactly; for example 3.5 is expected as ￥3.50.
        assertEquals(String.format("￥%.2f", member.coupons.get(0).publishValue),
                ((TextView) dialog.findViewById(R.id.tv_coupon_price)).getText().toString());
        // One of the two published copies claimed makes the row's claimed share 50%.
        assertTrue(drawn(() -> AppRun.texts(rv.findViewHolderForAdapterPosition(11).itemView).contains("已抢50%")));

        // Coupon 1 (fixed amount): the toast; a second claim passes the member's limit.
        rv.scrollToPosition(0);
        AppRun.settle(200);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_receive).performClick();
        assertTrue(drawn(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
        // Coupon 12 was claimed first, so coupon 1's record is the second entry.
        assertEquals(1L, member.coupons.get(1).couponId);
        assertTrue(drawn(() -> AppRun.texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("已抢1%")));
        // Claiming again is refused with the limit toast and adds no record, leaving two.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_receive).performClick();
        assertTrue(drawn(() -> "已达到领取上限".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, member.coupons.size());
    }

    @Test
    public void aFailedNextPageIsAskedAgainNotSkipped() throws Exception {
        for (int i = 1; i <= 12; i++) give(i, 1, 10);
        MyCouponActivity page = openMyCoupons();
        BaseCouponListFragment unused = loaded(page, 0);
        AppRun.settle(200);
        // While the server is down the end scroll fails with the network toast. Once it is back
        // the same scroll must still bring the list to 12, so the failed page was not counted as
        // loaded.
        AppRun.withDeadServer(() -> {
            scrollToEnd(unused.recyclerView);
            assertTrue(drawn(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败")));
        });
        scrollToEnd(unused.recyclerView);
        assertTrue(drawn(() -> rows(unused.itemList, MyCoupon.class) == 12));

        CouponCenterActivity centre = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        List<Object> items = CouponCenterActivity.getItemList(centre);
        RecyclerView rv = centre.findViewById(R.id.rv_coupon_list);
        assertTrue(drawn(() -> rows(items, Coupon.class) == 10));
        AppRun.settle(200);
        // Clears the failure toast left by my coupons, so the centre's wait can only pass on its
        // own failure.
        ShadowToast.reset();
        AppRun.withDeadServer(() -> {
            scrollToEnd(rv);
            assertTrue(drawn(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败")));
        });
        scrollToEnd(rv);
        assertTrue(drawn(() -> rows(items, Coupon.class) == 12));
    }
}
