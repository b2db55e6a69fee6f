/*
 * Opens RegionCategoryActivity through its static start from a blank host activity, then checks
 * the region lists, the banner, the goods list, sorting and paging by reading the texts of
 * laid-out views. The handler for the goods list route is kept in a field, so a test can put its
 * own handler in the route map, even one that wraps the original, and restoreRoute puts the
 * original back after every test. The tall h2000dp screen lets every row of a page lay out at
 * once, so lists read from child views hold all items except where a test picks a smaller screen.
 */
package com.calsafen.app.ui.region;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The region page as the home routes open it, against the stand-in's regions and goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RegionCategoryActivityTest {

    /**
     * The route key is the HTTP method and the path of the goods list request.
     */
    private static final String GOODS = "GET /v3/goods/front/goods/goodsList";
    private final Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
    /**
     * The original handler is captured when the test instance is created, so both restoreRoute and
     * the wrapping handler can reach it.
     */
    private final MallServer.Endpoint catalogue = routes.get(GOODS);

    @Before
    public void setUp() {
        AppRun.server();
    }

    @After
    public void restoreRoute() {
        routes.put(GOODS, catalogue);
    }

    /** Opens the page through RegionCategoryActivity.start and waits for the goods of the first region. */
    private static RegionCategoryActivity open(int level, String firstGoods) {
        // A plain Activity serves only as the context that start launches from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RegionCategoryActivity.start(home, level);
        RegionCategoryActivity page = AppRun.next(home, RegionCategoryActivity.class).get();
        // Waits for both the goods and the child regions; the result is not asserted, so a timeout
        // shows up as a failing assertion on the actual contents.
        AppRun.waitFor(() -> goods(page).contains(firstGoods) && !texts(page, R.id.rv_child_region).isEmpty(), 5000);
        return page;
    }

    private static List<String> goods(Activity page) {
        RecyclerView rv = page.findViewById(R.id.rv_goods);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static List<String> texts(Activity page, int id) {
        return AppRun.texts(page.findViewById(id));
    }

    private static void tap(View row) {
        row.performClick();
        // The 300 ms settle lets the tap's reload start before the caller polls.
        AppRun.settle(300);
    }

    private static View row(Activity page, int listId, String text) {
        RecyclerView rv = page.findViewById(listId);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (AppRun.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        // Fails with the missing text instead of returning null.
        throw new AssertionError(text + " not in the list");
    }

    @Test
    public void domesticPageShowsRegionsBannerAndGoodsAndOpensAGoods() {
        // Level 1 opens the domestic regions.
        RegionCategoryActivity page = open(1, "烟台红富士苹果");
        assertEquals("国内地区", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("重庆", "四川", "云南"), texts(page, R.id.rv_parent_region));
        // The child region list always begins with "全部".
        assertEquals(List.of("全部", "渝中区", "万州区"), texts(page, R.id.rv_child_region));
        assertEquals(List.of("烟台红富士苹果", "有机小白菜", "麻辣牛肉干", "原味夏威夷果", "永川秀芽绿茶"), goods(page));

        ViewPager2 banner = page.findViewById(R.id.vp_banner);
        AppRun.waitFor(() -> banner.getAdapter().getItemCount() == 3, 5000);
        assertEquals(3, banner.getAdapter().getItemCount());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.layout_banner_indicator)).getChildCount());
        // Idling the main looper for three seconds advances the auto-scrolling banner from page 0
        // to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());

        tap(row(page, R.id.rv_goods, "麻辣牛肉干"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Both ids go to the detail page as strings: goods 5 and product 501.
        assertEquals("5", detail.getStringExtra("goods_id"));
        assertEquals("501", detail.getStringExtra("productId"));
    }

    @Test
    public void otherLevelsAreForeignAndAChildRegionNarrowsTheGoods() {
        // Any level other than 1, here -5, opens the foreign regions.
        RegionCategoryActivity page = open(-5, "北海道白色恋人饼干");
        assertEquals("国外地区", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("日本", "泰国", "法国", "智利"), texts(page, R.id.rv_parent_region));

        // Choosing France loads its child regions and narrows the goods to its single wine.
        tap(row(page, R.id.rv_parent_region, "法国"));
        AppRun.waitFor(() -> texts(page, R.id.rv_child_region).contains("波尔多"), 5000);
        assertEquals(List.of("全部", "波尔多"), texts(page, R.id.rv_child_region));
        assertEquals(List.of("法国波尔多红葡萄酒"), goods(page));
    }

    @Test
    public void salesAndPriceSortReorderTheGoods() {
        RegionCategoryActivity page = open(1, "烟台红富士苹果");
        // Sales sort puts the best seller first.
        tap(page.findViewById(R.id.sort_sale));
        AppRun.waitFor(() -> goods(page).get(0).equals("麻辣牛肉干"), 5000);
        assertEquals(List.of("麻辣牛肉干", "烟台红富士苹果", "原味夏威夷果", "有机小白菜", "永川秀芽绿茶"), goods(page));

        // The first price tap sorts from cheapest to dearest; the second tap on the same tab
        // reverses it.
        tap(page.findViewById(R.id.sort_price));
        AppRun.waitFor(() -> goods(page).get(0).equals("有机小白菜"), 5000);
        assertEquals(List.of("有机小白菜", "麻辣牛肉干", "原味夏威夷果", "烟台红富士苹果", "永川秀芽绿茶"), goods(page));

        tap(page.findViewById(R.id.sort_price));
        AppRun.waitFor(() -> goods(page).get(0).equals("永川秀芽绿茶"), 5000);
        assertEquals(List.of("永川秀芽绿茶", "烟台红富士苹果", "原味夏威夷果", "麻辣牛肉干", "有机小白菜"), goods(page));
    }

    @Test
    public void aRegionWithoutGoodsShowsTheGeneralGoods() {
        // With every good moved to F0101, the first region has no goods, and the page falls back
        // to one page of ten general goods.
        MallState.get().catalog.goods.forEach(g -> g.region = "F0101");
        RegionCategoryActivity page = open(1, "烟台红富士苹果");
        assertEquals(10, goods(page).size());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void scrollingToTheEndLoadsTheNextPage() {
        // All goods are put in region 5001 so the region page itself has more than one page of
        // goods.
        MallState.get().catalog.goods.forEach(g -> g.region = "5001");
        RegionCategoryActivity page = open(1, "烟台红富士苹果");
        RecyclerView rv = page.findViewById(R.id.rv_goods);
        assertEquals(10, rv.getAdapter().getItemCount());
        // Reaching row 9 loads page two, which brings the total to 12.
        rv.scrollToPosition(9);
        AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 12, 5000);
        assertEquals(12, rv.getAdapter().getItemCount());
        // Scrolling to the last row again loads nothing more, since all 12 goods are already
        // shown.
        rv.scrollToPosition(11);
        AppRun.settle(500);
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void relativeImagesGetBaseUrlAndAReplyWithoutListDropsTheOldGoods() {
        // Wraps the original handler so every goodsImage becomes a relative path; the page must
        // prefix it with the configured base URL.
        routes.put(GOODS, req -> {
            JsonObject data = catalogue.handle(req).getAsJsonObject();
            data.getAsJsonArray("list").forEach(g -> g.getAsJsonObject().addProperty("goodsImage", "/images/x.png"));
            return data;
        });
        RegionCategoryActivity page = open(1, "烟台红富士苹果");
        // The image URL cannot be read from the views, so the private goodsItemList field is read
        // by reflection.
        List<GoodsItem> shown = ReflectionHelpers.getField(page, "goodsItemList");
        assertEquals(com.calsafen.app.config.Config.getInstance().getBaseUrl() + "/images/x.png", shown.get(0).getGoodsImage());

        // A reply with no list at all must clear the goods shown before, not keep them.
        routes.put(GOODS, req -> new JsonObject());
        tap(page.findViewById(R.id.sort_sale));
        AppRun.waitFor(() -> goods(page).isEmpty(), 5000);
        assertEquals(List.of(), goods(page));
    }
}
