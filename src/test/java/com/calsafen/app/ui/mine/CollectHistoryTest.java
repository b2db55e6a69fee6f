/*
 * Opens the collections and footprint screens from the mine tab and checks paging, ordering, the
 * empty state, login expiry and navigation to product detail. Tests seed member.followGoods and
 * member.lookLogs before opening a screen, then read rows from the RecyclerView or, where rows may
 * be off-screen, the activity's own list through reflection. assertOpensProduct consumes the next
 * intent the page started, so it must follow the tap directly. Footprint times are built so that
 * the day grouping and the page split can be traced from the input.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.model.HistoryGroup;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My collections and my footprints, opened from the mine tab, against the stand-in's per-member lists. */
@RunWith(RobolectricTestRunner.class)
public class CollectHistoryTest {

    private MallState.Member member;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    /**
     * Takes the page's next started intent and checks it targets ProductDetailActivity with the
     * goods and product ids as string extras.
     */
    private static void assertOpensProduct(android.app.Activity from, String goodsId, String productId) {
        Intent detail = shadowOf(from).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goodsId, detail.getStringExtra("goods_id"));
        assertEquals(productId, detail.getStringExtra("productId"));
    }

    @Test
    public void collectionsArePagedLatestFirstAndOpenTheProduct() {
        // Goods 1 to 12 are followed in that order; the first page holds 10 of them.
        for (long id = 1; id <= 12; id++) member.followGoods.add(id);
        CollectActivity page = MineTab.open(R.id.ll_collect, CollectActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals(List.of("智利赤霞珠干红", "¥98.00"), MineTab.rows(list).get(0));
        assertTrue(MineTab.scrollTo(list, 12));

        list.scrollToPosition(0);
        AppRun.settle(100);
        // Goods 12 was followed last and heads the list, so tapping its name opens goods 12,
        // product 1201.
        MineTab.tap(list, "智利赤霞珠干红");
        assertOpensProduct(page, "12", "1201");
    }

    @Test
    public void anEmptyCollectionKeepsPullToRefresh() {
        CollectActivity page = MineTab.open(R.id.ll_collect, CollectActivity.class);
        View empty = page.findViewById(R.id.empty_view);
        // isShown needs the view and all its ancestors visible, so the swipe layout being shown
        // too means pull-to-refresh stays available around the empty view.
        assertTrue(AppRun.waitFor(empty::isShown, 5000));
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefreshLayout);
        assertTrue(swipe.isShown());

        member.followGoods.add(5L);
        // The refresh listener is taken from SwipeRefreshLayout's private mListener field and
        // called directly in place of a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertFalse(empty.isShown());
    }

    @Test
    public void anExpiredLoginClosesCollectionsAndDropsTheLogin() {
        // The expired token makes the first request fail, which closes the screen and removes the
        // saved login.
        member.token = "expired";
        CollectActivity page = MineTab.open(R.id.ll_collect, CollectActivity.class);
        assertTrue(AppRun.waitFor(page::isFinishing, 5000));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE)
                .contains("authInfo"));
    }

    /**
     * Records a footprint whose productId is goodsId * 100 + 1, so goods 2 gives product 201.
     */
    private void look(long goodsId, String time) {
        Records.LookLog log = new Records.LookLog();
        log.goodsId = goodsId;
        log.productId = goodsId * 100 + 1;
        log.time = time;
        member.lookLogs.add(log);
    }

    /**
     * Names only of the rows currently laid out as children, not of every adapter item.
     */
    private static List<String> names(RecyclerView items) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            out.add(((android.widget.TextView) items.getChildAt(i).findViewById(R.id.tvProductName)).getText().toString());
        }
        return out;
    }

    /**
     * Reads the activity's historyGroups list and returns each group's day, in order.
     */
    private static List<String> dates(HistoryActivity page) {
        List<HistoryGroup> groups = ReflectionHelpers.getField(page, "historyGroups");
        return groups.stream().map(HistoryGroup::getTime).collect(Collectors.toList());
    }

    @Test
    public void footprintsAreGroupedByDayPagedAndOpenTheProduct() {
        // Logs 1 to 4 fall on 2024-05-02 and 5 to 12 on 2024-05-01, at minute 10 + i, e.g. log 1
        // at 10:11:00 and log 12 at 10:22:00.
        for (int i = 1; i <= 12; i++) look(i, (i <= 4 ? "2024-05-02 10:" : "2024-05-01 10:") + (10 + i) + ":00");
        HistoryActivity page = MineTab.open(R.id.ll_history, HistoryActivity.class);
        RecyclerView groups = page.findViewById(R.id.recycler_view_history);
        // With two groups the scroll check (last row within two of the end) holds at once, so the
        // next page (logs 11 and 12) follows the first.
        assertTrue(AppRun.waitFor(() -> groups.getAdapter().getItemCount() == 3, 5000));
        // The first page yields one group per day, 2024-05-02 with four logs first; logs 11 and 12
        // arrive on the next page as a separate 2024-05-01 group instead of merging into the
        // earlier one.
        assertEquals(List.of("2024-05-02", "2024-05-01", "2024-05-01"), dates(page));
        assertEquals(List.of("阿克苏冰糖心苹果", "有机小白菜", "赣南脐橙", "烟台红富士苹果"),
                names(groups.getChildAt(0).findViewById(R.id.recyclerViewItems)));

        MineTab.tap(groups.getChildAt(0).findViewById(R.id.recyclerViewItems), "赣南脐橙");
        // Within the day the rows run latest first, logs 4, 3, 2, 1, so the third name is goods 2
        // and opens product 201.
        assertOpensProduct(page, "2", "201");
    }

    @Test
    public void clearingFootprintsAsksFirstThenEmptiesThem() {
        look(1, "2024-05-01 10:00:00");
        HistoryActivity page = MineTab.open(R.id.ll_history, HistoryActivity.class);
        RecyclerView groups = page.findViewById(R.id.recycler_view_history);
        assertTrue(AppRun.waitFor(() -> groups.getAdapter().getItemCount() == 1, 5000));

        page.findViewById(R.id.card_clear).performClick();
        // Declining the confirmation leaves the single log in place; the short settle gives any
        // request time to have run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle(300);
        assertEquals(1, member.lookLogs.size());

        page.findViewById(R.id.card_clear).performClick();
        // Confirming clears the member's logs, shows the empty view and the success toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> page.findViewById(R.id.empty_view).isShown(), 5000));
        assertTrue(member.lookLogs.isEmpty());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }
}
