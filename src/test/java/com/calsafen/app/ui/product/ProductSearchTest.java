/*
 * Drives ProductSearchActivity and reads each screen it would open from the shadow's
 * started-activity queue, so the list page is only built in the coupon test, through AppRun.next.
 * open hands back the ActivityController so that tests can pause and resume the page, which is
 * when the history chips are shown again from what was saved. chips reads chip texts, in order,
 * from a flex container; search types a word and taps the search button.
 */
package com.calsafen.app.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The search page: history chips, hot words, searching, the coupon mode and back. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchTest {

    @Before
    public void setUp() {
        AppRun.server();
        AppRun.login();
    }

    private static ActivityController<ProductSearchActivity> open(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class).putExtras(extras);
        ActivityController<ProductSearchActivity> c = Robolectric.buildActivity(ProductSearchActivity.class, i).setup();
        // Gives the first loads 300 ms before the test continues.
        AppRun.settle(300);
        return c;
    }

    private static List<String> chips(ProductSearchActivity a, int id) {
        ViewGroup flex = a.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flex.getChildCount(); i++) out.add(((TextView) flex.getChildAt(i)).getText().toString());
        return out;
    }

    private static void search(ProductSearchActivity a, String word) {
        ((EditText) a.findViewById(R.id.et_search_keyword)).setText(word);
        a.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void searchOpensTheListAndKeepsTheLastTenWordsInOrder() {
        ActivityController<ProductSearchActivity> c = open(new Intent());
        ProductSearchActivity a = c.get();
        // Eleven searches go past the ten-word limit, so 词1, the oldest, is dropped.
        for (int i = 1; i <= 11; i++) search(a, "词" + i);
        // Searching 词5 again moves it to the newest end instead of adding a duplicate, which gives
        // 词2…词11 without 词5, then 词5.
        search(a, "词5");
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("词5", list.getStringExtra("keyword"));
        // The history chips are redrawn on resume, so only after this do they show the new words.
        c.pause().resume();
        assertEquals(List.of("词2", "词3", "词4", "词6", "词7", "词8", "词9", "词10", "词11", "词5"), chips(a, R.id.flex_history));

        // Clearing empties the chips at once, and the second resume proves the empty history was
        // saved too.
        a.findViewById(R.id.btn_clear_history).performClick();
        assertTrue(chips(a, R.id.flex_history).isEmpty());
        c.pause().resume();
        assertTrue(chips(a, R.id.flex_history).isEmpty());
    }

    @Test
    public void hotWordsAndHistoryChipsSearchTheirWord() {
        ActivityController<ProductSearchActivity> c = open(new Intent());
        ProductSearchActivity a = c.get();
        // Hot words arrive asynchronously; six are expected, with "苹果" first.
        assertTrue(AppRun.waitFor(() -> chips(a, R.id.flex_hot_words).size() == 6, 5000));
        assertEquals("苹果", chips(a, R.id.flex_hot_words).get(0));
        ((ViewGroup) a.findViewById(R.id.flex_hot_words)).getChildAt(1).performClick();
        assertEquals("脐橙", shadowOf(a).getNextStartedActivity().getStringExtra("keyword"));

        c.pause().resume();
        assertEquals(List.of("脐橙"), chips(a, R.id.flex_history));
        ((ViewGroup) a.findViewById(R.id.flex_history)).getChildAt(0).performClick();
        assertEquals("脐橙", ((EditText) a.findViewById(R.id.et_search_keyword)).getText().toString());
        assertEquals("脐橙", shadowOf(a).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void couponModeListsTheCouponsGoods() {
        // In coupon mode, with a long store id of 3, the page opens the list on its own, without
        // any input.
        ProductSearchActivity a = open(new Intent().putExtra("type", "coupon").putExtra("storeId", 3L)).get();
        assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        ProductListActivity list = AppRun.next(a, ProductListActivity.class).get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5000));
        assertEquals(4, rows.getAdapter().getItemCount());   // the goods of store 3
    }

    @Test
    public void couponModeOpensTheListAlsoWhenTheGoodsCannotBeAsked() throws Exception {
        // Even when the goods cannot be fetched, the list still opens with the store id, so it can
        // load them itself.
        AppRun.withDeadServer(() -> {
            ProductSearchActivity a = open(new Intent().putExtra("type", "coupon").putExtra("storeId", 3L)).get();
            assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(3L, list.getLongExtra("storeId", 0));
        });
    }

    @Test
    public void backGoesHomeWhenOpenedFromTheWebPage() {
        // With from_webview set, back starts MainActivity on the "home" tab rather than only
        // closing.
        ProductSearchActivity a = open(new Intent().putExtra("from_webview", true)).get();
        a.findViewById(R.id.btn_back).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("selected_tab"));

        ProductSearchActivity plain = open(new Intent()).get();
        plain.findViewById(R.id.btn_back).performClick();
        // Without the flag, back just finishes the page.
        assertTrue(plain.isFinishing());
    }
}
