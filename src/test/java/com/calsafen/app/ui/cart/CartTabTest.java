/*
 * Runs the cart tab inside MainActivity and checks its list, totals, check boxes, quantity
 * buttons, manage mode and navigation against the member's cart in MallState. Each test signs in
 * with AppRun.login, which sets member; it then seeds lines with line() and only afterwards calls
 * openCart(), which sets controller and cart. This order matters: line() needs member, and the
 * lookup helpers need cart. Taps go through click(), and each check reads either the tab's texts
 * or the cart lines that the app changed through its server calls.
 */
package com.calsafen.app.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.common.AuthUtils;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.order.OrderConfirmActivity;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart tab as MainActivity joins it, against the stand-in's cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTabTest {

    /**
     * Null in tests that never log in; those tests must not call line().
     */
    private MallState.Member member;
    private ActivityController<MainActivity> controller;
    /**
     * Root of the cart tab; every lookup searches only inside it, so views of other tabs are never
     * matched.
     */
    private View cart;

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** Puts a line into the signed-in member's cart on the stand-in. */
    private Records.CartLine line(long productId, int num, boolean checked) {
        Records.CartLine l = new Records.CartLine();
        // A fresh id from the shared counter keeps seeded lines from clashing with ids the server
        // hands out.
        l.cartId = MallState.get().ids.incrementAndGet();
        l.productId = productId;
        // The goods id and name come from the catalogue, so row() can later find the line by the
        // name the app shows.
        l.goodsId = MallState.get().catalog.goodsOfProduct(productId).goodsId;
        l.goodsName = MallState.get().catalog.goods(l.goodsId).name;
        l.num = num;
        l.checked = checked;
        member.cart.add(l);
        return l;
    }

    private void openCart() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_cart);
        cart = controller.get().findViewById(R.id.nav_host_cart);
        // Waits for whichever of the three end states the first load reaches: the list with its
        // manage bar, the empty layout, or the logged-out layout.
        AppRun.waitFor(() -> shown(R.id.layoutCartManager) || shown(R.id.layoutCartEmpty) || shown(R.id.layoutNotLogin), 5000);
    }

    private boolean shown(int id) {
        return cart.findViewById(id).isShown();
    }

    private List<String> texts() {
        return AppRun.texts(cart);
    }

    private String text(int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    /** The product row of the goods in the cart list. */
    private View row(String goodsName) {
        ViewGroup list = cart.findViewById(R.id.recyclerViewCart);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each list child is a store card, and its product rows sit inside layoutProducts, so
            // the search goes two levels deep.
            ViewGroup products = list.getChildAt(i).findViewById(R.id.layoutProducts);
            for (int j = 0; j < products.getChildCount(); j++) {
                View p = products.getChildAt(j);
                if (goodsName.equals(((TextView) p.findViewById(R.id.tvGoodsName)).getText().toString())) return p;
            }
        }
        // The message lists every text of the tab, so a failure shows what was on screen instead.
        throw new AssertionError("no row " + goodsName + " in " + texts());
    }

    /** The store card of the store in the cart list. */
    private View store(String storeName) {
        ViewGroup list = cart.findViewById(R.id.recyclerViewCart);
        for (int i = 0; i < list.getChildCount(); i++) {
            View s = list.getChildAt(i);
            if (storeName.equals(((TextView) s.findViewById(R.id.tvStoreName)).getText().toString())) return s;
        }
        throw new AssertionError("no store " + storeName + " in " + texts());
    }

    private void click(View v) {
        v.performClick();
        // The settle lets the request and screen update that the click started run before the next
        // lookup.
        AppRun.settle(300);
    }

    private boolean waitText(String text) {
        return AppRun.waitFor(() -> texts().contains(text), 5000);
    }

    private String toast() {
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent started() {
        // Peeks without taking until a start shows up, then takes it, so the next call sees the
        // following start.
        AppRun.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null, 5000);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void showsStoreGroupsTotalOfCheckedLinesAndCheckoutState() {
        member = AppRun.login();
        // Only checked lines count: 2 × 39.90 for product 101 gives ¥79.80, and the unchecked 501
        // line adds nothing. That unchecked line also clears select-all, while one checked line is
        // enough to enable checkout.
        line(101, 2, true);
        line(501, 1, false);
        openCart();
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("鲜果时光旗舰店", "烟台红富士苹果", "山城农家特产店", "麻辣牛肉干")));
        assertEquals("¥79.80", text(R.id.tvTotalPrice));
        assertFalse(((CheckBox) cart.findViewById(R.id.checkboxSelectAll)).isChecked());
        assertTrue(cart.findViewById(R.id.btnCheckout).isEnabled());
        assertFalse(((CheckBox) row("麻辣牛肉干").findViewById(R.id.checkboxProduct)).isChecked());
    }

    @Test
    public void quantityChangesUpToTheStock() {
        member = AppRun.login();
        // The line starts one below the default SKU's stock, so one plus reaches the stock
        // exactly; with a stock of 10, num goes from 9 to 10 and the total becomes ¥399.00.
        int stock = MallState.get().catalog.goods(1).defaultSku().stock;
        Records.CartLine l = line(101, stock - 1, true);
        openCart();
        click(row("烟台红富士苹果").findViewById(R.id.btnPlus));
        assertTrue(AppRun.waitFor(() -> l.num == stock, 5000));
        assertTrue(waitText(String.format("¥%.2f", 39.9 * stock)));

        // At the stock limit a further plus is refused with a toast, and minus still works and
        // brings the line back to one below the stock.
        click(row("烟台红富士苹果").findViewById(R.id.btnPlus));
        assertEquals("库存不足", toast());
        click(row("烟台红富士苹果").findViewById(R.id.btnMinus));
        assertTrue(AppRun.waitFor(() -> l.num == stock - 1, 5000));
    }

    @Test
    public void quantityRefusedByTheServerShowsItsMessage() {
        member = AppRun.login();
        Records.CartLine l = line(101, 2, true);
        openCart();
        // The stock is lowered only after the tab has loaded, so the screen still allows the plus
        // and the refusal must come from the server; num stays at 2.
        MallState.get().catalog.goods(1).defaultSku().stock = 2;
        click(row("烟台红富士苹果").findViewById(R.id.btnPlus));
        assertEquals("库存不足", toast());
        assertEquals(2, l.num);
    }

    @Test
    public void checksAProductAStoreAndAll() {
        member = AppRun.login();
        Records.CartLine apple = line(101, 1, true);
        Records.CartLine orange = line(201, 1, true);
        Records.CartLine beef = line(501, 1, true);
        openCart();
        assertTrue(((CheckBox) cart.findViewById(R.id.checkboxSelectAll)).isChecked());

        // Apple and orange share one store, so unchecking one of that store's lines clears the
        // store box and select-all.
        click(row("烟台红富士苹果").findViewById(R.id.checkboxProduct));
        assertTrue(AppRun.waitFor(() -> !((CheckBox) store("鲜果时光旗舰店").findViewById(R.id.checkboxStore)).isChecked(), 5000));
        assertFalse(apple.checked);
        assertFalse(((CheckBox) cart.findViewById(R.id.checkboxSelectAll)).isChecked());

        // Checking the store box checks all its lines again; with every line checked, select-all
        // follows.
        click(store("鲜果时光旗舰店").findViewById(R.id.checkboxStore));
        assertTrue(AppRun.waitFor(() -> apple.checked && ((CheckBox) cart.findViewById(R.id.checkboxSelectAll)).isChecked(), 5000));

        // Select-all while everything is checked clears every line; with no checked line, checkout
        // turns off and the total drops to ¥0.00.
        click(cart.findViewById(R.id.checkboxSelectAll));
        assertTrue(AppRun.waitFor(() -> !cart.findViewById(R.id.btnCheckout).isEnabled(), 5000));
        assertFalse(apple.checked || orange.checked || beef.checked);
        assertEquals("¥0.00", text(R.id.tvTotalPrice));
    }

    @Test
    public void minusAtOneRemovesTheLine() {
        member = AppRun.login();
        line(101, 1, true);
        openCart();
        // Minus at a quantity of 1 deletes the line instead of setting it to 0, and the emptied
        // cart switches to the empty layout.
        click(row("烟台红富士苹果").findViewById(R.id.btnMinus));
        assertEquals("已从购物车移除", toast());
        assertTrue(member.cart.isEmpty());
        assertTrue(AppRun.waitFor(() -> shown(R.id.layoutCartEmpty), 5000));
    }

    @Test
    public void invalidGoodsAreListedAndCleared() {
        member = AppRun.login();
        line(101, 1, true);
        line(501, 3, true);
        // With goods 5 gone from the catalogue, product 501's line becomes invalid: it is listed
        // apart with its count and quantity x3, and the total counts only 39.90 for product 101.
        MallState.get().catalog.goods.remove(MallState.get().catalog.goods(5));
        openCart();
        assertEquals("失效商品1件", text(R.id.tvInvalidGoodsTitle));
        assertTrue(texts().containsAll(List.of("麻辣牛肉干", "x3")));
        assertEquals("¥39.90", text(R.id.tvTotalPrice));

        click(cart.findViewById(R.id.btnClearInvalidGoods));
        assertEquals("已清空失效商品", toast());
        assertEquals(List.of(101L), member.cart.stream().map(l -> l.productId).collect(Collectors.toList()));
        assertTrue(AppRun.waitFor(() -> !shown(R.id.layoutInvalidGoods), 5000));
    }

    @Test
    public void aCartOfOnlyInvalidGoodsShowsThemNotEmpty() {
        member = AppRun.login();
        line(501, 1, true);
        MallState.get().catalog.goods.remove(MallState.get().catalog.goods(5));
        openCart();
        // Invalid lines alone still keep the invalid section on screen instead of the empty
        // layout.
        assertFalse(shown(R.id.layoutCartEmpty));
        assertTrue(shown(R.id.layoutInvalidGoods));
        assertTrue(texts().contains("麻辣牛肉干"));
    }

    @Test
    public void manageModeDeletesTheCheckedLines() {
        member = AppRun.login();
        line(101, 1, true);
        line(501, 1, false);
        openCart();
        // Manage mode relabels the bottom buttons, and the checkout button then deletes the
        // checked lines only: 101 is removed while the unchecked 501 stays.
        click(cart.findViewById(R.id.btnManage));
        assertEquals("完成", text(R.id.btnManage));
        assertEquals("删除", text(R.id.btnCheckout));
        click(cart.findViewById(R.id.btnCheckout));
        assertTrue(AppRun.waitFor(() -> !texts().contains("烟台红富士苹果"), 5000));
        assertEquals(List.of(501L), member.cart.stream().map(l -> l.productId).collect(Collectors.toList()));
    }

    @Test
    public void checkoutOpensOrderConfirm() {
        member = AppRun.login();
        line(101, 1, true);
        line(501, 1, false);
        openCart();
        click(cart.findViewById(R.id.btnCheckout));
        assertEquals(OrderConfirmActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aStoreNameOpensThatStoresPage() {
        member = AppRun.login();
        line(101, 1, true);
        line(501, 1, true);
        openCart();
        // Store 1 opens the decorated store page and store 2 the normal one, and each gets its id
        // in the store_id extra.
        click(store("鲜果时光旗舰店").findViewById(R.id.layoutStoreInfo));
        Intent decorated = started();
        assertEquals(DecorateStoreActivity.class.getName(), decorated.getComponent().getClassName());
        assertEquals("1", decorated.getStringExtra("store_id"));

        click(store("山城农家特产店").findViewById(R.id.layoutStoreInfo));
        Intent normal = started();
        assertEquals(NormalStoreActivity.class.getName(), normal.getComponent().getClassName());
        assertEquals("2", normal.getStringExtra("store_id"));
    }

    @Test
    public void withTheServerDownAQuantityOrCheckoutFailsAndAStoreOpensAsNormal() {
        member = AppRun.login();
        line(101, 2, true);
        openCart();
        // Inside the dead-server block, the quantity change and checkout each show their own
        // failure toast, while a store tap falls back to the normal store page.
        AppRun.withDeadServer(() -> {
            click(row("烟台红富士苹果").findViewById(R.id.btnPlus));
            assertTrue(AppRun.waitFor(() -> "修改数量失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
            click(cart.findViewById(R.id.btnCheckout));
            assertTrue(AppRun.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
            click(store("鲜果时光旗舰店").findViewById(R.id.layoutStoreInfo));
            assertEquals(NormalStoreActivity.class.getName(), started().getComponent().getClassName());
        });
    }

    @Test
    public void anExpiredLoginIsClearedAndOpensLogin() {
        member = AppRun.login();
        line(501, 1, true);
        openCart();
        // Logging the same member in again on the server is what this test relies on to expire the
        // app's login: the next request clears the app's auth, shows a toast and opens the login
        // screen.
        MallState.get().login(member);
        click(store("山城农家特产店").findViewById(R.id.layoutStoreInfo));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AuthUtils.isLoggedIn(controller.get()));
    }

    @Test
    public void loggedOutShowsTheLoginLayout() {
        openCart();
        assertTrue(shown(R.id.layoutNotLogin));
        click(cart.findViewById(R.id.btnLogin));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void afterLogoutTheOldItemsAreGone() {
        member = AppRun.login();
        line(101, 1, true);
        openCart();
        // Auth is cleared outside the tab, so the pause and resume make it check again; it must
        // show the logged-out layout and drop both the old rows and the manage button.
        AuthUtils.clearAuthInfo(controller.get());
        controller.pause().resume();
        assertTrue(AppRun.waitFor(() -> shown(R.id.layoutNotLogin), 5000));
        assertFalse(texts().toString(), texts().contains("烟台红富士苹果"));
        assertFalse(shown(R.id.btnManage));
    }

    @Test
    public void goShoppingOpensTheCategoryTab() {
        member = AppRun.login();
        openCart();
        // The go-shopping button switches the bottom navigation to the category tab and shows that
        // tab's host.
        click(cart.findViewById(R.id.btnGoShopping));
        assertEquals(R.id.nav_category, ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(controller.get().findViewById(R.id.nav_host_category).isShown());
    }
}
