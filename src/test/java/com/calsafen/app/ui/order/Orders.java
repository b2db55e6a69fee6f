/*
 * Builds the records the order-page tests start from by writing them straight into the stub's
 * in-memory state, not through the app, and drives the newest dialog a page has shown. address and
 * order take their ids from the shared MallState counter, so every record gets a fresh id within a
 * run. dialog, confirm and pickItem all read ShadowDialog's latest dialog, so they act on
 * whichever dialog opened last.
 */
package com.calsafen.app.ui.order;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import org.robolectric.shadows.ShadowDialog;

/** Test data of the order pages: addresses and orders as the stub keeps them, and dialog clicks. */
final class Orders {

    private Orders() {
    }

    /**
     * Appends a new address to the member's addresses and returns that same record, so the test
     * can read its fresh addressId; isDefault is stored exactly as given.
     */
    static Records.Address address(MallState.Member m, String name, String area, String detail, boolean isDefault) {
        Records.Address a = new Records.Address();
        a.addressId = MallState.get().ids.incrementAndGet();
        a.memberName = name;
        a.telMobile = "13900001111";
        a.provinceCode = "50";
        a.cityCode = "5001";
        a.districtCode = "500103";
        a.areaInfo = area;
        a.address = detail;
        a.isDefault = isDefault;
        m.addresses.add(a);
        return a;
    }

    /** An order of one SKU line, as a submit would have made it, now in the given state. */
    static Records.Order order(MallState.Member m, long goodsId, int num, int orderState) {
        Catalog.Goods g = MallState.get().catalog.goods(goodsId);
        Records.CartLine l = new Records.CartLine();
        l.goodsId = goodsId;
        l.productId = g.defaultSku().productId;
        l.num = num;
        Records.Order o = new Records.Order();
        // One counter value feeds both numbers: id 42 gives orderSn 100042 and paySn 500042, so
        // the two always share their tail.
        long id = MallState.get().ids.incrementAndGet();
        o.orderSn = "1000" + id;
        o.paySn = "5000" + id;
        o.storeId = g.storeId;
        o.orderState = orderState;
        o.lines.add(l);
        // The amount is the default SKU's price times num, with nothing added or taken off, e.g.
        // 12.5 × 2 = 25.0, and orderAmount copies it.
        o.goodsAmount = g.defaultSku().price * num;
        o.orderAmount = o.goodsAmount;
        // The creation time is one hour before now, formatted by Catalog.time, and the same text
        // goes into the first log entry.
        o.createTime = Catalog.time(System.currentTimeMillis() - 3_600_000L);
        o.logs.add(new String[] {"10", o.createTime});
        o.receiverName = "张三";
        o.receiverMobile = "13900001111";
        o.receiverAreaInfo = "重庆市渝中区";
        o.receiverAddress = "解放碑路1号";
        m.orders.add(o);
        return o;
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The cast throws ClassCastException if the latest dialog is not an androidx AlertDialog,
        // e.g. a plain Dialog sheet.
        return (AlertDialog) d;
    }

    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void pickItem(int position) {
        android.widget.ListView list = dialog().getListView();
        // The row is built from the adapter rather than read as a child of the list, so the click
        // needs no layout pass; performItemClick then hands the position and the adapter's id to
        // the list's item click listener.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
