/*
 * Builds PointMallActivity directly and checks what it loads from MallServer: the member's points,
 * the banner picture and the paged goods list, plus the screens its rows and links start. setUp
 * wraps the cart-add route so every request is recorded in added before being passed to the
 * original endpoint. restoreRoute puts the original back, or removes the wrapper when there was
 * none, so the wrapper does not carry over into other tests.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The points mall (no screen of the tree opens it, so it is started as an activity). */
@RunWith(RobolectricTestRunner.class)
public class PointMallActivityTest {

    private static final String CART_ADD = "POST /v3/business/front/cart/add";
    private final Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
    private MallServer.Endpoint cartAdd;
    private final List<String> added = new ArrayList<>();

    @Before
    public void setUp() {
        AppRun.server();
        cartAdd = routes.get(CART_ADD);
        // Records what reaches the cart (the cart's own endpoint answers as it is).
        routes.put(CART_ADD, req -> {
            // Records each request as productId x number, for example 101x1 for one unit of
            // product 101.
            added.add(req.param("productId") + "x" + req.param("number"));
            // With no original route, the request is still recorded and then fails as not found.
            if (cartAdd == null) throw new MallServer.ApiError(404, "not found");
            return cartAdd.handle(req);
        });
    }

    @After
    public void restoreRoute() {
        if (cartAdd == null) routes.remove(CART_ADD); else routes.put(CART_ADD, cartAdd);
    }

    @Test
    public void pointsMallShowsBannerPointsAndPagedGoodsAndLeadsToGoodsCartAndOrders() {
        MallState.Member member = AppRun.login();
        // Set before the activity is built so that its first load returns 520.
        member.points = 520;
        PointMallActivity page = Robolectric.buildActivity(PointMallActivity.class).setup().get();
        TextView points = page.findViewById(R.id.tv_my_points);
        RecyclerView list = page.findViewById(R.id.rv_point_goods);
        // The first page holds 10 goods.
        assertTrue(AppRun.waitFor(() -> "520".equals(points.getText().toString()) && list.getAdapter().getItemCount() == 10, 5000));
        // The banner is the stand-in's orange picture, not the placeholder.
        ImageView banner = page.findViewById(R.id.iv_banner);
        // The pixel at 5,5 must come within 8 of the given red and green channel values, so a
        // bitmap of another colour does not pass; the check repeats until the image has loaded.
        assertTrue(AppRun.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable
                && Math.abs(Color.red(((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(5, 5)) - 0xFF) < 8
                && Math.abs(Color.green(((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(5, 5)) - 0x8A) < 8, 5000));
        assertEquals(List.of("烟台红富士苹果", "3990", "积分", "¥59.90"), MineTab.rows(list).get(0));
        // Scrolling to the end loads the second page, which takes the count from 10 to 12.
        assertTrue(MineTab.scrollTo(list, 12));

        // Back at the top, row 0 is attached again, so tap and getChildAt(0) can reach it.
        list.scrollToPosition(0);
        AppRun.settle(100);
        MineTab.tap(list, "烟台红富士苹果");
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("productId"));

        // The row's cart icon sends one unit of product 101 to the cart route, recorded as 101x1.
        list.getChildAt(0).findViewById(R.id.iv_add_cart).performClick();
        assertTrue(AppRun.waitFor(() -> !added.isEmpty(), 5000));
        assertEquals(List.of("101x1"), added);

        page.findViewById(R.id.tv_shopping_cart).performClick();
        Intent cart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        // The cart link reopens MainActivity with selected_tab set to cart instead of starting a
        // separate cart screen.
        assertEquals("cart", cart.getStringExtra("selected_tab"));
        page.findViewById(R.id.tv_order_center).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The points are the price × 100, rounded: ¥19.90 is 1990 points. */
    @Test
    public void pointPriceIsThePriceInCentsRounded() {
        AppRun.login();
        // At 19.9, the double product 19.9 * 100 is 1989.9999999999998, so a plain cast would give
        // 1989 and only rounding gives the asserted 1990.
        MallState.get().catalog.goods.get(0).defaultSku().price = 19.9;
        PointMallActivity page = Robolectric.buildActivity(PointMallActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_point_goods);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("1990", MineTab.rows(list).get(0).get(1));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() {
        AppRun.login();
        PointMallActivity page = Robolectric.buildActivity(PointMallActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_point_goods);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertTrue(MineTab.scrollTo(list, 12));
        list.scrollToPosition(0);
        AppRun.settle(100);

        // The first page replaces the two loaded ones.
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh);
        // The refresh listener is private; calling it directly runs the pull's refresh without a
        // touch gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();
        // A count back at 10 shows that the first page replaced the two loaded pages instead of
        // being added to them, and the spinner must have stopped.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 10 && !swipe.isRefreshing(), 5000));
    }

    @Test
    public void withoutALoginThePointsAreZeroAndNoGoodsAreAsked() {
        PointMallActivity page = Robolectric.buildActivity(PointMallActivity.class).setup().get();
        AppRun.settle(300);
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_my_points)).getText().toString());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_point_goods)).getAdapter().getItemCount());
    }
}
