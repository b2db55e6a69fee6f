/*
 * Drives the app under Robolectric to add goods to the cart from a category product list, a store
 * page and a product page. Each test signs a member in with AppRun.login when it needs one, starts
 * MainActivity through start(), opens the target screen with that activity's static starter and
 * takes it with AppRun.next. It then taps the add control of a loaded row. Results are checked on
 * the member's cart held by MallState and on the toast or dialog the app shows, including refusals
 * for goods type, stock and a missing login.
 */
package com.calsafen.app.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.ui.product.ProductListActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.stub.MallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding to the cart from a product list, a store page and a product page. */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

    /**
     * Rebuilt by every start(), so the helpers and tests only ever use the activity of the current
     * test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppRun.server();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking this pending start off the queue means the next started activity read on main is
        // the one the test itself launched.
        shadowOf(main).getNextStartedActivity(); // the privacy page of the first start
    }

    /** The add button of the list's row at the position, once the list has loaded. */
    private View addButton(Activity screen, int listId, int position, int buttonId) {
        // Rows arrive from an asynchronous load, so this polls until the list exists and holds
        // more children than the position; position 0 needs one row. The wait's result is not
        // checked, so a list that never loads shows up as a failure in the lookup below.
        AppRun.waitFor(() -> {
            RecyclerView list = screen.findViewById(listId);
            return list != null && list.getChildCount() > position;
        }, 5000);
        RecyclerView list = screen.findViewById(listId);
        return list.getChildAt(position).findViewById(buttonId);
    }

    private String toast() {
        // Ends at once when any toast was already shown, so the result is whichever toast is
        // newest at that moment.
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private Activity storePage(String storeId) {
        start();
        NormalStoreActivity.start(main, storeId);
        return AppRun.next(main, NormalStoreActivity.class).get();
    }

    @Test
    public void fromAProductList() {
        MallState.Member member = AppRun.login();
        start();
        // Opens the list for category 111; its first row is expected to be product 101.
        ProductListActivity.startWithCategory(main, "", null, 111, "苹果");
        Activity list = AppRun.next(main, ProductListActivity.class).get();
        addButton(list, R.id.recyclerView, 0, R.id.add_to_cart_btn).performClick();
        // The cart changes only after the app's request reaches the server, so it is polled rather
        // than read at once.
        assertTrue(AppRun.waitFor(() -> member.cart.size() == 1, 5000));
        assertEquals(101, member.cart.get(0).productId);
        assertEquals("已添加到购物车", toast());
    }

    @Test
    public void fromAStorePage() {
        MallState.Member member = AppRun.login();
        Activity store = storePage("2");
        View add = addButton(store, R.id.recyclerView, 0, R.id.btn_add_cart);
        add.performClick();
        assertTrue(AppRun.waitFor(() -> member.cart.size() == 1, 5000));
        // A second tap on the same row raises the quantity of the existing line instead of adding
        // a line: the size stays 1 and num goes from 1 to 2.
        add.performClick();
        assertTrue(AppRun.waitFor(() -> member.cart.get(0).num == 2, 5000));
        assertEquals(501, member.cart.get(0).productId);
    }

    @Test
    public void fromTheProductPage() {
        MallState.Member member = AppRun.login();
        start();
        ProductDetailActivity.start(main, "5");
        // The settle lets the pending start finish before AppRun.next looks it up.
        AppRun.settle(300);
        Activity page = AppRun.next(main, ProductDetailActivity.class).get();
        AppRun.waitFor(() -> page.findViewById(R.id.btn_add_to_cart).isShown(), 5000);
        page.findViewById(R.id.btn_add_to_cart).performClick();
        AppRun.settle(300);
        // Clicking this view of the latest dialog is what sends the add, as the cart check after
        // it shows.
        ShadowDialog.getLatestDialog().findViewById(2131296405).performClick();
        assertTrue(AppRun.waitFor(() -> member.cart.size() == 1, 5000));
        assertEquals(501, member.cart.get(0).productId);
        assertEquals("已成功加入购物车", toast());
    }

    @Test
    public void groupBuyAndPickupGoodsAreRefused() {
        MallState.Member member = AppRun.login();
        // Relies on goods 5 and 6 being rows 0 and 1 of store 2; types 2 and 4 each have their own
        // refusal text.
        MallState.get().catalog.goods(5).goodsType = 2;
        MallState.get().catalog.goods(6).goodsType = 4;
        Activity store = storePage("2");
        addButton(store, R.id.recyclerView, 0, R.id.btn_add_cart).performClick();
        assertEquals("团购商品不可加入购物车", toast());
        addButton(store, R.id.recyclerView, 1, R.id.btn_add_cart).performClick();
        assertEquals("此类商品不可加入购物车", toast());
        // Settles first so that an add request sent by mistake would already have reached the
        // cart.
        AppRun.settle(500);
        assertTrue(member.cart.isEmpty());
    }

    @Test
    public void loggedOutAsksToLogIn() {
        // No login here, so the app has no member; the cart checked below is that of the first
        // member in MallState.
        Activity store = storePage("2");
        addButton(store, R.id.recyclerView, 0, R.id.btn_add_cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!dialog.isShowing() && MallState.get().members.get(0).cart.isEmpty());
    }

    @Test
    public void aRefusalOfTheServerIsShown() {
        MallState.Member member = AppRun.login();
        // With stock 0 on goods 5's default SKU the server refuses the add, and the app shows its
        // general failure text rather than the server's.
        MallState.get().catalog.goods(5).defaultSku().stock = 0;
        Activity store = storePage("2");
        addButton(store, R.id.recyclerView, 0, R.id.btn_add_cart).performClick();
        assertEquals("添加购物车失败", toast());
        assertTrue(member.cart.isEmpty());
    }
}
