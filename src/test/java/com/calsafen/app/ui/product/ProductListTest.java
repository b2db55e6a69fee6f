/*
 * Drives ProductListActivity under Robolectric against the mall server that setUp prepares and
 * logs into, then reads results back from the RecyclerView rows that are laid out. Every test
 * opens the page through open with its own extras, then taps tabs, popup menu items or row
 * buttons. Loads finish asynchronously, so each check after an interaction polls with
 * AppRun.waitFor instead of asserting at once. Catalogue data is read and changed through
 * MallState, so a test can alter the goods before it triggers a reload.
 */
package com.calsafen.app.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.stub.MallState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** The product list: keyword or category, the type, sort and price filters, paging, cart and store taps. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * The member returned by AppRun.login; the cart tests read its cart to see what the
     * add-to-cart taps recorded.
     */
    private MallState.Member member;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    private static ProductListActivity open(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtras(extras);
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, i).setup().get();
        // The activity is returned only once the first page has produced row views, so rows and
        // column never start from an empty list; the test fails after 5000 ms otherwise.
        assertTrue(AppRun.waitFor(() -> rows(a).getChildCount() > 0, 5000));
        return a;
    }

    private static RecyclerView rows(ProductListActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * Collects the text of view id from each attached row in display order. Only laid-out children
     * count, so items scrolled out of view are absent even when the adapter holds them.
     */
    private static List<String> column(ProductListActivity a, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView r = rows(a);
        for (int i = 0; i < r.getChildCount(); i++) out.add(((TextView) r.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    private static void choose(String title) {
        // Acts on the most recently shown popup, so it must follow the tap that opened it. It
        // fires the click listener for every item whose title matches, and does nothing if none
        // matches.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    @Test
    public void keywordListsMatchingGoods() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "苹果"));
        // The title shows the keyword followed by " ×".
        assertEquals("苹果 ×", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        assertEquals(List.of("烟台红富士苹果", "阿克苏冰糖心苹果"), column(a, R.id.product_name));
    }

    @Test
    public void categoryLinkOfTheHomePageFiltersByItsStringId() {
        ProductListActivity a = open(new Intent().putExtra("categoryId", "11").putExtra("categoryName", "水果"));
        // The category id travels as the string "11"; three goods match, but only the order of the
        // first two is pinned.
        assertEquals(3, rows(a).getAdapter().getItemCount());
        assertEquals(List.of("烟台红富士苹果", "赣南脐橙"), column(a, R.id.product_name).subList(0, 2));
    }

    @Test
    public void sortAndPriceFilterReloadTheList() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "茶"));
        a.findViewById(R.id.sort_tab).performClick();
        choose("价格从低到高");
        // Ascending price puts 滇红功夫红茶 before 永川秀芽绿茶.
        assertTrue(AppRun.waitFor(() -> column(a, R.id.product_name).equals(List.of("滇红功夫红茶", "永川秀芽绿茶")), 5000));
        assertEquals("价格从低到高", ((TextView) a.findViewById(R.id.sort_text)).getText().toString());

        a.findViewById(R.id.filter_tab).performClick();
        ((EditText) a.findViewById(R.id.input_low_price)).setText("70");
        // Only a low price of 70 is given, which leaves the one tea priced at or above it.
        a.findViewById(R.id.btn_confirm_price_filter).performClick();
        assertTrue(AppRun.waitFor(() -> column(a, R.id.product_name).equals(List.of("永川秀芽绿茶")), 5000));
        // Confirming a price filter puts the sort label back to the default "综合排序".
        assertEquals("综合排序", ((TextView) a.findViewById(R.id.sort_text)).getText().toString());
    }

    @Test
    public void priceResetClearsTheRangeAndListsAllAgain() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "茶"));
        a.findViewById(R.id.filter_tab).performClick();
        EditText low = a.findViewById(R.id.input_low_price);
        low.setText("70");
        a.findViewById(R.id.btn_confirm_price_filter).performClick();
        assertTrue(AppRun.waitFor(() -> column(a, R.id.product_name).equals(List.of("永川秀芽绿茶")), 5000));

        // Reset must both empty the low-price box and reload the unfiltered keyword result of two
        // goods.
        a.findViewById(R.id.btn_reset_price).performClick();
        assertTrue(AppRun.waitFor(() -> column(a, R.id.product_name).size() == 2, 5000));
        assertEquals("", low.getText().toString());
    }

    @Test
    public void aSortChosenWhileTheListLoadsIsApplied() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "茶"));
        a.findViewById(R.id.sort_tab).performClick();
        choose("价格从高到低");
        // The second sort is chosen while the first reload may still be running; the list must end
        // in the last chosen order.
        a.findViewById(R.id.sort_tab).performClick();
        choose("价格从低到高");
        assertTrue(AppRun.waitFor(() -> column(a, R.id.product_name).equals(List.of("滇红功夫红茶", "永川秀芽绿茶")), 5000));
        // Waits out any late reply and checks again, so a descending result arriving after the
        // ascending one would fail here.
        AppRun.settle(1000);
        assertEquals(List.of("滇红功夫红茶", "永川秀芽绿茶"), column(a, R.id.product_name));
    }

    @Test
    public void scrollingLoadsTheNextPageAndRefreshStartsOver() throws Exception {
        // With no extras the whole catalogue is listed, ten goods per page.
        ProductListActivity a = open(new Intent());
        RecyclerView r = rows(a);
        assertEquals(10, r.getAdapter().getItemCount());
        // Scrolling far past the end asks for page two; with 12 goods in the catalogue the adapter
        // ends at 12.
        r.scrollBy(0, 5000);
        assertTrue(AppRun.waitFor(() -> r.getAdapter().getItemCount() == 12, 5000));

        // After removing one good the catalogue holds 11, yet a refresh reloads from page one and
        // shows 10, which proves the old 12 rows were replaced rather than appended to.
        MallState.get().catalog.goods.remove(11);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait also requires the spinner to be cleared, so a refresh that never stops
        // refreshing fails.
        assertTrue(AppRun.waitFor(() -> r.getAdapter().getItemCount() == 10 && !swipe.isRefreshing(), 5000));
    }

    @Test
    public void typePopupSwitchesToStores() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "山城"));
        a.findViewById(R.id.type_tab).performClick();
        // Choosing "店铺" in the type popup turns the keyword search into a store search; the store
        // name is looked for anywhere in the window.
        choose("店铺");
        assertTrue(AppRun.waitFor(() -> AppRun.texts(a.getWindow().getDecorView()).contains("山城农家特产店"), 5000));
        assertEquals("店铺", ((TextView) a.findViewById(R.id.type_text)).getText().toString());
    }

    @Test
    public void addToCartFromTheListAddsOnePiece() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "脐橙"));
        rows(a).getChildAt(0).findViewById(R.id.add_to_cart_btn).performClick();
        assertTrue(AppRun.waitFor(() -> !member.cart.isEmpty(), 5000));
        // The one navel orange row adds product 201 with a quantity of 1.
        assertEquals(201, member.cart.get(0).productId);
        assertEquals(1, member.cart.get(0).num);
    }

    @Test
    public void goodsOfAnotherTypeAreNotAddedToTheCart() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "红茶"));
        rows(a).getChildAt(0).findViewById(R.id.add_to_cart_btn).performClick();
        // No event marks a refused add, so the test waits a fixed 500 ms before checking that the
        // cart is still empty.
        AppRun.settle(500);
        assertTrue(member.cart.isEmpty());
    }

    @Test
    public void storeTapOpensTheDecoratedStore() {
        ProductListActivity a = open(new Intent().putExtra("keyword", "苹果"));
        // Tapping the store first asks the server for the store's type; the apple's store, id "1",
        // opens the decorated store page.
        rows(a).getChildAt(0).findViewById(R.id.store_layout).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(DecorateStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("store_id"));
    }

    @Test
    public void storeTapOpensTheNormalStoreWhenItsTypeCannotBeAsked() throws Exception {
        ProductListActivity a = open(new Intent().putExtra("keyword", "苹果"));
        // With the server unreachable, the type lookup fails and the page falls back to
        // NormalStoreActivity with the same store id; the intent is read after the block.
        AppRun.withDeadServer(() -> {
            rows(a).getChildAt(0).findViewById(R.id.store_layout).performClick();
            assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        });
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(NormalStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("1", store.getStringExtra("store_id"));
    }
}
