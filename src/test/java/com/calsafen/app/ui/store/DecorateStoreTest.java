/*
 * Robolectric tests that open store 1's decorated page against a stub mall server by searching
 * stores and tapping the result row, then check the header's follow button, the goods grid's
 * paging, sorting and keyword search, and the category and coupon tabs when signed in and signed
 * out. A logged-in member's follows and coupons are read back from the MallState.Member that
 * AppRun.login returns. One test wraps a server route to delay a reply and restores it afterwards.
 * Most checks poll with AppRun.waitFor for up to 5000 ms instead of sleeping.
 */
package com.calsafen.app.ui.store;

import static com.calsafen.app.ui.store.StoreScreens.find;
import static com.calsafen.app.ui.store.StoreScreens.shows;
import static com.calsafen.app.ui.store.StoreScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.model.decorate.GoodsRecommendItem;
import com.calsafen.app.ui.product.ProductListActivity;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The decorated store page (store 1), opened from a search's store tab as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DecorateStoreTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /**
     * Opens the store the way a user does: a store search for the keyword, a tap on the store's
     * row, then the activity that tap started, built through AppRun.next. Returning only after the
     * header's popularity line shows means the header request has answered before any test acts.
     */
    private static DecorateStoreActivity open() {
        ProductListActivity search = StoreListTest.searchStores("鲜果");
        assertTrue(shows(search, "鲜果时光旗舰店"));
        tapRow(search, "鲜果时光旗舰店");
        // peekNextStartedActivity leaves the intent in place, so AppRun.next can still take it on
        // the following line.
        assertTrue(AppRun.waitFor(() -> org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null, 5000));
        DecorateStoreActivity store = AppRun.next(search, DecorateStoreActivity.class).get();
        assertTrue(shows(store, "人气：1280"));
        return store;
    }

    /** The names in the goods tab's grid, in order. */
    private static List<String> goods(DecorateStoreActivity store) {
        // Assumes the goods tab is the fragment in fragment_container; the cast fails while
        // another tab is showing.
        DecorateProductFragment tab = (DecorateProductFragment) store.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return DecorateProductFragment.getGoodsList(tab).stream().map(GoodsRecommendItem.GoodsItem::getGoodsName).collect(Collectors.toList());
    }

    @Test
    public void headerFollowAndUnfollow() {
        MallState.Member member = AppRun.login();
        DecorateStoreActivity store = open();
        assertNotNull(find(store, "鲜果时光惠农馆"));
        // Waiting here lets the follow-state answer arrive before the click, so it cannot
        // overwrite the button text after the toggle.
        AppRun.settle(1500); // the follow check that follows the header lands first
        Button follow = store.findViewById(R.id.btn_follow);
        follow.performClick();
        assertTrue(AppRun.waitFor(() -> "已收藏".contentEquals(follow.getText()), 5000));
        // Following raises the shown count by one, from 1280 to 1281, and records store id 1 on
        // the member; the second click below undoes both.
        assertTrue(shows(store, "人气：1281"));
        assertEquals(List.of(1L), member.followStores);

        follow.performClick();
        assertTrue(AppRun.waitFor(() -> "收藏".contentEquals(follow.getText()), 5000));
        assertTrue(shows(store, "人气：1280"));
        assertTrue(member.followStores.isEmpty());
    }

    @Test
    public void goodsTabSortsSearchesAndPagesPastTen() {
        // With the extra goods the store lists 14, so the first page holds 10 and scrolling loads
        // a second page of 4.
        StoreScreens.moreGoods(1, 10);
        DecorateStoreActivity store = open();
        assertTrue(AppRun.waitFor(() -> goods(store).size() == 10, 5000));
        RecyclerView grid = store.findViewById(R.id.recyclerView);
        // The oversized scroll reaches the grid's end, which is what asks for the next page.
        grid.scrollBy(0, 100000);
        assertTrue(AppRun.waitFor(() -> goods(store).size() == 14, 5000));

        find(store, "人气").performClick();
        assertTrue(AppRun.waitFor(() -> "烟台红富士苹果".equals(goods(store).get(0)), 5000));
        store.findViewById(R.id.tabPrice).performClick();
        assertTrue(AppRun.waitFor(() -> "加购商品1".equals(goods(store).get(0)), 5000));

        EditText search = store.findViewById(R.id.et_search);
        search.setText("脐橙");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.waitFor(() -> goods(store).equals(List.of("赣南脐橙")), 5000));
    }

    @Test
    public void aSearchDuringASortShowsOnlyTheSearchedGoods() {
        Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
        String key = "GET /v3/goods/front/goods/goodsList";
        MallServer.Endpoint list = routes.get(key);
        // Delays only the keyword-less popularity sort by 2000 ms, so its answer arrives after the
        // search that is sent later.
        routes.put(key, req -> {
            // the popularity sort without a keyword answers late
            if ("5".equals(req.param("sort")) && req.param("keyword") == null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return list.handle(req);
        });
        try {
            DecorateStoreActivity store = open();
            assertTrue(AppRun.waitFor(() -> !goods(store).isEmpty(), 5000));
            find(store, "人气").performClick();
            EditText search = store.findViewById(R.id.et_search);
            search.setText("脐橙");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // 3500 ms is longer than the 2000 ms delay, so the late sort answer has landed; the
            // grid must still hold only the searched item.
            AppRun.settle(3500);
            assertEquals(List.of("赣南脐橙"), goods(store));
            DecorateProductFragment tab = (DecorateProductFragment) store.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(2, DecorateProductFragment.getCurrentPage(tab));
        } finally {
            // Puts the original handler back even when an assertion fails, so later tests get
            // normal answers.
            routes.put(key, list);
        }
    }

    @Test
    public void categoryTabOpensTheStoreFilteredByLabel() {
        AppRun.login();
        DecorateStoreActivity store = open();
        store.findViewById(R.id.nav_category).performClick();
        assertTrue(shows(store, "新鲜蔬菜"));
        find(store, "新鲜蔬菜").performClick();
        // Tapping a label opens a second store activity filtered to that label, whose grid holds
        // the single matching item.
        DecorateStoreActivity filtered = AppRun.next(store, DecorateStoreActivity.class).get();
        assertTrue(AppRun.waitFor(() -> goods(filtered).equals(List.of("有机小白菜")), 5000));
    }

    @Test
    public void couponTabReceivesUpToTheMemberLimit() {
        MallState.Member member = AppRun.login();
        DecorateStoreActivity store = open();
        store.findViewById(R.id.nav_coupon).performClick();
        assertTrue(shows(store, "鲜果专享券"));
        // 鲜果专享券 may be received twice by one member.
        for (int i = 1; i <= 2; i++) {
            // Clearing the toast first keeps the previous round's success toast from satisfying
            // this round's wait.
            ShadowToast.reset();
            assertTrue(AppRun.waitFor(() -> !StoreCouponTest.receiveButtons(store).isEmpty(), 5000));
            StoreCouponTest.receiveButtons(store).get(0).performClick();
            assertTrue(AppRun.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(i, member.coupons.size());
        }
        // Once the limit is reached the button reads 已领取, and both received coupons carry id 2.
        assertTrue(shows(store, "已领取"));
        assertEquals(2L, member.coupons.get(0).couponId);
    }

    @Test
    public void signedOutCategoryAndCouponTabsAskToLogIn() {
        DecorateStoreActivity store = open();
        store.findViewById(R.id.nav_category).performClick();
        assertTrue(AppRun.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Reset so the second wait sees a toast from the coupon tab, not the one left by the
        // category tab.
        ShadowToast.reset();
        store.findViewById(R.id.nav_coupon).performClick();
        assertTrue(AppRun.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
