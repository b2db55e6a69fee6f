/*
 * Drives the order confirmation screen end to end under Robolectric against the stub mall. The
 * screen is opened either as buy-now, with goods, quantity and an optional address in the intent,
 * or with no extras so it orders the member's checked cart lines. Each test seeds addresses, cart
 * lines or stock on the shared MallState member and catalog, waits for the asynchronous load to
 * fill the store container, then acts on views. A submit is judged by the orders recorded on the
 * member and by the pay-selection screen being started; a refusal is judged by its toast and by no
 * order appearing.
 */
package com.calsafen.app.ui.order;

import static com.calsafen.app.AppRun.texts;
import static com.calsafen.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.address.AddressListActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order confirmation: address choice, preview by store, remarks, precheck and submit. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {

    private MallState.Member member;
    private Catalog catalog;

    @Before
    public void setUp() {
        // The stub server comes up before login, and the catalog is read from the same MallState
        // the app talks to, so a test that changes a SKU's stock changes what the screen's submit
        // precheck sees.
        AppRun.server();
        member = AppRun.login();
        catalog = MallState.get().catalog;
    }

    /** As the product page's buy-now opens it. */
    private OrderConfirmActivity buyNow(long goodsId, int quantity, String addressId) {
        // The extras mirror the product page: ids travel as strings while quantity is an int, and
        // the product id is the goods' default SKU, so these tests always order that SKU.
        Catalog.Goods g = catalog.goods(goodsId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("goodsId", String.valueOf(goodsId)).putExtra("goodsName", g.name)
                .putExtra("quantity", quantity).putExtra("productId", String.valueOf(g.defaultSku().productId));
        // Without this extra the screen chooses the address itself: the member's default one, or
        // none when the member has no address at all.
        if (addressId != null) intent.putExtra("addressId", addressId);
        return Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
    }

    private static LinearLayout stores(Activity a) {
        return a.findViewById(R.id.layout_store_container);
    }

    private static boolean opened(Activity a, Class<?> type) {
        // Peeking leaves the started intent in place, so a test can poll with this and still take
        // the same intent later with getNextStartedActivity.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    @Test
    public void buyNowFromTheProductPageShowsDefaultAddressAndSubmitsOrderThenOpensPayStep() {
        // Two addresses are added and only the second is marked default, so the header must show
        // the default one rather than the first added.
        Orders.address(member, "李四", "重庆市万州区", "高笋塘1号", false);
        Orders.address(member, "王五", "重庆市渝中区", "解放碑路8号", true);
        Catalog.Sku sku = catalog.goods(5).defaultSku();
        int stock = sku.stock;
        Intent goods = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("goods_id", "5");
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, goods).setup().visible().get();
        assertTrue(waitFor(() -> texts(product.getWindow().getDecorView()).contains("麻辣牛肉干"), 5000));
        product.findViewById(R.id.btn_buy_now).performClick();
        // The buy-now dialog is confirmed without changing the count, so the preview shows x1 and
        // the pay amount below equals one SKU price.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy_now_dialog).performClick();
        OrderConfirmActivity a = AppRun.next(product, OrderConfirmActivity.class).get();

        assertTrue(waitFor(() -> stores(a).getChildCount() == 1, 5000));
        assertEquals("重庆市渝中区 解放碑路8号", ((TextView) a.findViewById(R.id.tv_address_main)).getText().toString());
        assertTrue(texts(stores(a)).containsAll(java.util.List.of("山城农家特产店", "麻辣牛肉干", "x1")));
        ((EditText) stores(a).findViewById(R.id.et_order_comment)).setText("下午送");
        a.findViewById(R.id.btn_submit_order).performClick();
        // The second tap checks that a repeated press does not submit twice; the settle below
        // gives any second request time to land before exactly one order is counted.
        a.findViewById(R.id.btn_submit_order).performClick();

        assertTrue(waitFor(() -> opened(a, OrderPaySelectActivity.class), 5000));
        AppRun.settle(500);
        assertEquals(1, member.orders.size());
        Intent pay = shadowOf(a).getNextStartedActivity();
        Records.Order order = member.orders.get(0);
        assertEquals(order.paySn, pay.getStringExtra("paySn"));
        // The amount is compared with String.valueOf of the price, so the screen must pass the
        // price in that same text form.
        assertEquals(String.valueOf(sku.price), pay.getStringExtra("payAmount"));
        assertEquals(10, order.orderState);
        assertEquals(2, order.storeId);
        assertEquals("下午送", order.remark);
        assertEquals("王五", order.receiverName);
        // Stock drops by exactly the one unit ordered, and the confirm screen finishes itself once
        // it has handed over to the pay step.
        assertEquals(stock - 1, sku.stock);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cartOrderRendersEachStoreOnceAndSubmitsEachStoresRemarkUnderItsId() {
        Orders.address(member, "王五", "重庆市渝中区", "解放碑路8号", false);
        // Each row is goodsId, quantity, checked flag: goods 1, 9 and 2 are checked and form the
        // order, while goods 6 is unchecked and must stay in the cart.
        long[][] cart = {{1, 1, 1}, {9, 3, 1}, {2, 1, 1}, {6, 2, 0}};
        for (long[] c : cart) {
            Records.CartLine l = new Records.CartLine();
            l.goodsId = c[0];
            l.productId = catalog.goods(c[0]).defaultSku().productId;
            l.num = (int) c[1];
            l.checked = c[2] == 1;
            member.cart.add(l);
        }
        // Built with no intent extras, so the screen orders from the cart instead of a single
        // product.
        ActivityController<OrderConfirmActivity> screen = Robolectric.buildActivity(OrderConfirmActivity.class).setup();
        OrderConfirmActivity a = screen.get();

        assertTrue(waitFor(() -> stores(a).getChildCount() > 0, 5000));
        AppRun.settle(300);
        // Goods 1 and 2 share store 1 and goods 9 belongs to store 3, so the three checked lines
        // collapse into two store blocks, each rendered once.
        assertEquals(2, stores(a).getChildCount());
        ((EditText) stores(a).getChildAt(1).findViewById(R.id.et_order_comment)).setText("进口馆留言");
        // Leaving the app briefly reloads the screen; the typed remark stays.
        screen.pause().resume();
        // The settle lets the reload started by resume finish before submitting, so the submit
        // runs on the reloaded screen with the kept remark.
        AppRun.settle(500);
        a.findViewById(R.id.btn_submit_order).performClick();

        assertTrue(waitFor(() -> opened(a, OrderPaySelectActivity.class), 5000));
        assertEquals(2, member.orders.size());
        // Store 1's order holds both of its lines, and the remark typed in the second block lands
        // on store 3's order rather than on the first.
        assertEquals(1, member.orders.get(0).storeId);
        assertEquals(2, member.orders.get(0).lines.size());
        assertEquals(3, member.orders.get(1).storeId);
        assertEquals("进口馆留言", member.orders.get(1).remark);
        // One payment number covers both store orders, and afterwards only the unchecked line
        // remains in the cart.
        assertEquals(member.orders.get(0).paySn, member.orders.get(1).paySn);
        assertEquals(1, member.cart.size());
        assertFalse(member.cart.get(0).checked);
    }

    @Test
    public void addressFromIntentWinsAndAnotherChosenOneReloads() {
        Orders.address(member, "王五", "重庆市渝中区", "解放碑路8号", true);
        Records.Address other = Orders.address(member, "李四", "重庆市万州区", "高笋塘1号", false);
        Records.Address third = Orders.address(member, "赵六", "四川省成都市", "春熙路6号", false);
        // The intent names the non-default address, which must override the default one.
        OrderConfirmActivity a = buyNow(1, 1, String.valueOf(other.addressId));
        TextView main = a.findViewById(R.id.tv_address_main);
        assertTrue(waitFor(() -> "重庆市万州区 高笋塘1号".equals(main.getText().toString()), 5000));

        a.findViewById(R.id.layout_address).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("select", pick.getStringExtra("type"));
        // The picker gets the current address id as an int extra, even though the intent carried
        // it as a string.
        assertEquals(other.addressId, pick.getIntExtra("activeAddressId", -1));
        // The picker's answer comes back as a string addressId; receiving it must reload the
        // header with the third address.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("addressId", String.valueOf(third.addressId)));
        assertTrue(waitFor(() -> "四川省成都市 春熙路6号".equals(main.getText().toString()), 5000));
    }

    @Test
    public void noAddressAsksForOneAndSubmitsNothing() {
        OrderConfirmActivity a = buyNow(1, 1, null);
        // The missing-address toast appears on load, before any tap, and the header keeps its
        // placeholder.
        assertTrue(waitFor(() -> "请先添加收货地址".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("+ 请选择地址", ((TextView) a.findViewById(R.id.tv_address_main)).getText().toString());
        a.findViewById(R.id.btn_submit_order).performClick();
        // Submitting without an address is refused with a different toast and records nothing.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(member.orders.isEmpty());
    }

    @Test
    public void precheckRefusalAndUnsupportedDeliveryKeepTheOrderUnsubmitted() {
        Orders.address(member, "王五", "重庆市渝中区", "解放碑路8号", true);
        Catalog.Sku sku = catalog.goods(3).defaultSku();
        // Two units are ordered while stock is still ample, so the preview loads; stock is lowered
        // only afterwards.
        OrderConfirmActivity a = buyNow(3, 2, null);
        assertTrue(waitFor(() -> stores(a).getChildCount() == 1, 5000));

        // Stock 1 against a quantity of 2 makes the submit-time precheck fail, and the toast names
        // the product.
        sku.stock = 1;
        a.findViewById(R.id.btn_submit_order).performClick();
        assertTrue(waitFor(() -> "有机小白菜 库存不足".equals(ShadowToast.getTextOfLatestToast()), 5000));

        sku.stock = 50;
        // Making the unsupported-delivery marker visible is enough for the screen to refuse; the
        // toast is read without waiting, so this check runs on the tap before any request.
        stores(a).findViewById(R.id.layout_unsupport_delivery).setVisibility(View.VISIBLE);
        a.findViewById(R.id.btn_submit_order).performClick();
        assertEquals("存在不支持配送的商品！", ShadowToast.getTextOfLatestToast());
        AppRun.settle(500);
        // Neither refusal may leave an order or start the pay step, and this is checked after
        // settling so that late replies would be counted.
        assertTrue(member.orders.isEmpty());
        assertFalse(opened(a, OrderPaySelectActivity.class));
    }
}
