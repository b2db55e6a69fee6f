/*
 * Tests the store list page and the store tab of a product search, both against the stub server.
 * The list is checked for paging past ten and for opening a goods preview. The search tab is
 * checked for filtering by keyword and for sending a decorated store to DecorateStoreActivity and
 * any other store to NormalStoreActivity. The last test covers an expired login, which lists as a
 * guest once and does not clear a later login. searchStores is shared with DecorateStoreTest.
 */
package com.calsafen.app.ui.store;

import static com.calsafen.app.ui.store.StoreScreens.find;
import static com.calsafen.app.ui.store.StoreScreens.shows;
import static com.calsafen.app.ui.store.StoreScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.ui.product.ProductListActivity;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The store list page, and the store tab of a product search. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** A product search for the keyword with its type menu switched to 店铺, as the user does. */
    static ProductListActivity searchStores(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("keyword", keyword);
        ProductListActivity search = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        // type_tab opens a PopupMenu; the item at index 1 is passed to its click listener, as a
        // tap on 店铺 would be.
        search.findViewById(R.id.type_tab).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem stores = menu.getMenu().getItem(1);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(stores);
        return search;
    }

    private static String authInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("authInfo", "");
    }

    @Test
    public void storeListPagesAndOpensGoods() {
        Catalog catalog = MallState.get().catalog;
        // Adds nine stores, ids 4 to 12; the list then holds 12, so the first page shows 10 and
        // scrolling loads the last 2.
        for (int i = 4; i <= 12; i++) {
            Catalog.Store s = new Catalog.Store();
            s.storeId = i;
            s.name = "新店" + i;
            // Empty text fields keep the new rows plain, and the ratings are set to 5.0.
            s.desc = s.business = s.farmHouse = "";
            s.service = s.deliver = s.description = "5.0";
            catalog.stores.add(s);
        }
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getItemCount() == 10, 5000));
        rows.scrollBy(0, 100000);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getItemCount() == 12, 5000));

        // Scrolls back to the top so the first store's row, with its goods preview, is on screen.
        rows.scrollToPosition(0);
        // The row's preview of 烟台红富士苹果 (goods 1).
        assertTrue(shows(list, "¥39.9"));
        // tapRow clicks the nearest ancestor of the price text that sits directly in a
        // RecyclerView; here that starts the product page for goods 1.
        tapRow(list, "¥39.9");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getExtras().toString().contains("=1"));
    }

    @Test
    public void searchTabFiltersByKeywordAndRoutesByDecoration() {
        ProductListActivity search = searchStores("山城");
        assertTrue(shows(search, "山城农家特产店"));
        // The 山城 keyword leaves the 鲜果 store out of the results.
        assertNull(find(search, "鲜果时光旗舰店"));
        tapRow(search, "山城农家特产店");
        assertTrue(AppRun.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null, 5000));
        assertEquals(NormalStoreActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // An empty keyword lists every store; the decorated one is routed to DecorateStoreActivity
        // with store_id 1 as a string extra.
        ProductListActivity all = searchStores("");
        assertTrue(shows(all, "鲜果时光旗舰店"));
        tapRow(all, "鲜果时光旗舰店");
        assertTrue(AppRun.waitFor(() -> shadowOf(all).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(all).getNextStartedActivity();
        assertEquals(DecorateStoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("store_id"));
    }

    @Test
    public void refusedLoginListsAsGuestOnceAndKeepsALaterLogin() throws Exception {
        MallState.Member member = AppRun.login();
        // With the stored token expired, the list still loads, as a guest, and authInfo is
        // cleared.
        member.token = "expired";
        ProductListActivity search = searchStores("");
        assertTrue(shows(search, "鲜果时光旗舰店"));
        assertEquals("", authInfo());

        // A fresh login followed by a refresh must keep the new authInfo, so the refused login is
        // handled once and not on every later load.
        AppRun.login();
        String login = authInfo();
        SwipeRefreshLayout pull = search.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The settle lets the refresh's request finish before the list and the saved login are
        // checked.
        AppRun.settle(1000);
        assertTrue(shows(search, "鲜果时光旗舰店"));
        assertEquals(login, authInfo());
    }
}
