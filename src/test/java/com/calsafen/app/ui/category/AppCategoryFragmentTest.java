/*
 * Opens the category tab of MainActivity and checks the three-level tree the app builds from the
 * server's category list: what shows first, how taps move between levels and open a product list,
 * what survives a recreate, and how errors and entries without an id are handled. Tests swap the
 * handler for the list route in the server's route map, often wrapping the original catalogue
 * handler, and restoreRoute puts the original back after each test.
 */
package com.calsafen.app.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.product.ProductListActivity;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The category tab as MainActivity hosts it: the 3-level tree from the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryFragmentTest {

    /**
     * Route keys are the HTTP method and path joined by a space, the form the route map uses.
     */
    private static final String LIST = "GET /v3/goods/front/goods/category/list";
    /**
     * The original handler is kept, so wrapped routes can delegate to it and restoreRoute can put
     * it back.
     */
    private final Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
    private final MallServer.Endpoint catalogue = routes.get(LIST);
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void restoreRoute() {
        // Runs even when a test fails, so the next test always starts with the original catalogue
        // handler.
        routes.put(LIST, catalogue);
    }

    /** Starts the app and opens the category tab as the user does. */
    private View openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.nav_category).performClick();
        View root = main.findViewById(R.id.nav_host_category);
        // "苹果" is a third-level name under the first top-level category, so seeing it means the
        // tree has loaded and been drawn.
        AppRun.waitFor(() -> AppRun.texts(root).contains("苹果"), 5000);
        return root;
    }

    private static View withText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text matches;
        // contentEquals compares any CharSequence, styled text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the list row that shows the text. */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        AppRun.settle(100);
    }

    @Test
    public void tabShowsTreeAndThirdLevelOpensItsProductList() {
        View root = openTab();
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.containsAll(List.of("生鲜水果", "地方特产", "进口食品", "水果", "苹果", "柑橘", "蔬菜", "叶菜")));
        // Only the first top-level category's branch shows at first, so another top-level
        // category's second level is absent.
        assertFalse(texts.contains("休闲零食"));

        tap(root, "地方特产");
        texts = AppRun.texts(root);
        assertTrue(texts.containsAll(List.of("休闲零食", "坚果", "肉干", "茶饮", "红茶")));
        assertFalse(texts.contains("苹果"));

        tap(root, "肉干");
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the third-level "肉干" starts the product list with its id 212 in categoryId3 and
        // its name in categoryName.
        assertEquals(212, next.getIntExtra("categoryId3", -1));
        assertEquals("肉干", next.getStringExtra("categoryName"));
    }

    @Test
    public void viewModelKeepsCategoriesWhenTheViewIsRecreated() {
        openTab();
        // The name is changed after the first load, so if the old name still shows after the
        // recreate, the tree was not fetched again.
        MallState.get().catalog.categories.get(0).name = "改过的名字";
        controller.recreate();
        MainActivity main = controller.get();
        main.findViewById(R.id.nav_category).performClick();
        AppRun.settle(500);
        List<String> texts = AppRun.texts(main.findViewById(R.id.nav_host_category));
        assertTrue(texts.containsAll(List.of("生鲜水果", "苹果")));
        assertFalse(texts.contains("改过的名字"));
    }

    /** The tree's answer arrives after the screen is rebuilt: the new screen shows it. */
    @Test
    public void answerAfterARecreateStillShowsTheTree() {
        // The latch holds the server's answer until the screen has been rebuilt; the 10-second cap
        // keeps a latch that is never released from hanging the test.
        CountDownLatch hold = new CountDownLatch(1);
        routes.put(LIST, req -> {
            try {
                hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return catalogue.handle(req);
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.nav_category).performClick();
        controller.recreate();
        // Releases the held answer only after the recreate, so it lands while the new screen is
        // already up.
        hold.countDown();
        MainActivity main = controller.get();
        main.findViewById(R.id.nav_category).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(main.findViewById(R.id.nav_host_category)).contains("苹果"), 5000));
    }

    @Test
    public void serverErrorShowsItsMessage() {
        routes.put(LIST, req -> {
            // The server answers 500 with its own message, which the app shows as a toast while
            // drawing no tree.
            throw new MallServer.ApiError(500, "分类服务繁忙");
        });
        View root = openTab();
        AppRun.waitFor(() -> "分类服务繁忙".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("分类服务繁忙", ShadowToast.getTextOfLatestToast());
        assertFalse(AppRun.texts(root).contains("生鲜水果"));
    }

    @Test
    public void categoryWithoutIdIsLeftOutAndTheRestShows() {
        routes.put(LIST, req -> {
            JsonObject data = catalogue.handle(req).getAsJsonObject();
            // Strips the id from the second top-level entry only, so just that category drops out
            // and the others still show.
            data.getAsJsonArray("list").get(1).getAsJsonObject().remove("categoryId");
            return data;
        });
        View root = openTab();
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.containsAll(List.of("生鲜水果", "进口食品", "苹果")));
        assertFalse(texts.contains("地方特产"));
    }
}
