/*
 * Drives the address screens on the stub with a logged-in member whose addresses the tests seed
 * and inspect directly in MallState. setUp adds a default address and a non-default one, which the
 * list shows as rows 0 and 1. RecyclerView rows exist only after layout frames run, so the helpers
 * step the looper clock while they poll. Dialogs are answered through ShadowDialog's latest
 * dialog. Outcomes are checked by toast text and by the member's records on the stub.
 */
package com.calsafen.app.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.mine.SettingActivity;
import com.calsafen.app.ui.order.OrderConfirmActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list, picking and changing an order's address, default, delete, add and edit. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The member as the stub holds it; tests change its lists and token to simulate changes made
     * on the server.
     */
    private MallState.Member member;
    private Records.Address home;
    private Records.Address office;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
        // The tests rely on this order: home shows as row 0 and office as row 1.
        home = address("张三", "13800138001", "50", "5001", "500103", "重庆市重庆市渝中区", "解放碑路88号", true);
        office = address("李四", "13900139002", "51", "5101", "510107", "四川省成都市武侯区", "天府大道100号", false);
    }

    private Records.Address address(String name, String mobile, String p, String c, String d, String all, String detail, boolean isDefault) {
        Records.Address a = new Records.Address();
        // Ids come from the stub's shared counter, so each seeded address gets an id distinct from
        // the others drawn from it.
        a.addressId = MallState.get().ids.incrementAndGet();
        a.memberName = name;
        a.telMobile = mobile;
        a.provinceCode = p;
        a.cityCode = c;
        a.districtCode = d;
        a.areaInfo = all;
        a.address = detail;
        a.isDefault = isDefault;
        // Added to the member's live list, so the stub serves it on its next request.
        member.addresses.add(a);
        return a;
    }

    /** The address list as the settings screen opens it. */
    private AddressListActivity fromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_address).performClick();
        AddressListActivity list = AppRun.next(settings, AddressListActivity.class).get();
        // Waits until row 0 is bound and the adapter holds as many items as the member has
        // addresses, so a half-loaded list cannot pass.
        assertTrue(drawn(() -> row(list, 0) != null
                && ((RecyclerView) list.findViewById(R.id.rv_addresses)).getAdapter().getItemCount() == member.addresses.size()));
        return list;
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_addresses);
        // A hidden RecyclerView counts as having no rows. findViewHolderForAdapterPosition is also
        // null until layout, so both read as not drawn yet.
        RecyclerView.ViewHolder h = rv.isShown() ? rv.findViewHolderForAdapterPosition(position) : null;
        return h == null ? null : h.itemView;
    }

    private static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    private static void clickDialog(int which) {
        // Waits for a showing AlertDialog before clicking, since a dialog may open only after a
        // network answer.
        assertTrue(drawn(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppRun.settle(100);
    }

    /** Waits for the condition while the looper's clock moves on, so that layout frames run. */
    private static boolean drawn(BooleanSupplier condition) {
        return AppRun.waitFor(() -> {
            // Each poll adds 20 ms of looper time to AppRun's 1 ms step. The 5000 below is raised
            // to 15000 ms by waitFor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, 5000);
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so a matching toast followed by another one fails.
        return drawn(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listFromSettingsShowsEachAddressWithItsDefault() {
        AddressListActivity list = fromSettings();
        // Row 0 carries the default badge and its switch offers to cancel the default; row 1 has
        // no badge and offers to set it. Region and detail are joined by a single space.
        assertEquals(List.of("张三", "13800138001", "默认", "重庆市重庆市渝中区 解放碑路88号", "取消默认", "编辑", "删除"),
                AppRun.texts(row(list, 0)));
        assertEquals(List.of("李四", "13900139002", "四川省成都市武侯区 天府大道100号", "设为默认", "编辑", "删除"),
                AppRun.texts(row(list, 1)));
    }

    @Test
    public void pickingAnAddressForTheOrderReturnsIt() {
        // Built without extras and given half a second to load before its address box is tapped.
        OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
        AppRun.settle(500);
        confirm.findViewById(R.id.layout_address).performClick();
        AddressListActivity list = AppRun.next(confirm, AddressListActivity.class).get();
        assertTrue(drawn(() -> row(list, 1) != null));
        // In pick mode a tap finishes at once with RESULT_OK and the id as the string extra
        // addressId.
        row(list, 1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(String.valueOf(office.addressId), shadowOf(list).getResultIntent().getStringExtra("addressId"));
    }

    @Test
    public void changingAnOrdersAddressBeforeItShips() {
        Records.Order order = new Records.Order();
        order.orderSn = "8001";
        // Two orders on the same address that differ only in orderState; the stub accepts the
        // change for the first and refuses it for the second.
        order.orderState = 20;
        order.addressId = home.addressId;
        member.orders.add(order);
        Records.Order shipped = new Records.Order();
        shipped.orderSn = "8002";
        shipped.orderState = 30;
        shipped.addressId = home.addressId;
        member.orders.add(shipped);

        AddressListActivity list = orderDetailPicker("8001");
        row(list, 1).performClick();
        // The change is confirmed in a dialog first, and its positive button sends it.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast("地址修改成功"));
        assertEquals(office.addressId, order.addressId);
        // The result carries addressUpdated set to true.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("addressUpdated", false));

        AddressListActivity again = orderDetailPicker("8002");
        row(again, 1).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast("地址修改失败: 订单已发货，不能修改地址"));
        // On refusal the picker stays open and the stub's order keeps its old address.
        assertFalse(again.isFinishing());
        assertEquals(home.addressId, shipped.addressId);
    }

    /** The address list as the order list and detail open it to change an order's address. */
    private AddressListActivity orderDetailPicker(String orderSn) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressListActivity.class);
        // The extras source, type and orderSn put the list in change-address mode for that order.
        intent.putExtra("source", "order_detail");
        intent.putExtra("type", "updateDeliveryAddress");
        intent.putExtra("orderSn", orderSn);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        assertTrue(drawn(() -> row(list, 1) != null));
        return list;
    }

    @Test
    public void defaultIsSetAndClearedAndRolledBackOnFailure() {
        AddressListActivity list = fromSettings();
        ((CheckBox) row(list, 1).findViewById(R.id.cb_default)).performClick();
        assertTrue(drawn(() -> office.isDefault && !home.isDefault && AppRun.texts(row(list, 1)).contains("取消默认")
                && !AppRun.texts(row(list, 0)).contains("默认")));
        ((CheckBox) row(list, 1).findViewById(R.id.cb_default)).performClick();
        // A second tap clears the default again, leaving no default address.
        assertTrue(drawn(() -> !office.isDefault && AppRun.texts(row(list, 1)).contains("设为默认")));

        // The address is gone on the server (another device): the switch goes back.
        member.addresses.remove(office);
        ((CheckBox) row(list, 1).findViewById(R.id.cb_default)).performClick();
        assertTrue(toast("更新地址失败: 地址不存在"));
        // After the failure the switch must be unchecked again and the row must keep its
        // set-default text.
        assertTrue(drawn(() -> !((CheckBox) row(list, 1).findViewById(R.id.cb_default)).isChecked()
                && AppRun.texts(row(list, 1)).contains("设为默认")));
    }

    @Test
    public void deleteAsksFirstRefusesTheDefaultAndOffersRetry() {
        // Once office is deleted, this address becomes row 1, which gives the retry step below a
        // row to delete.
        Records.Address third = address("王五", "13700137003", "53", "5301", "530102", "云南省昆明市五华区", "翠湖路1号", false);
        AddressListActivity list = fromSettings();
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        // Deleting the default address is refused with a toast.
        assertTrue(toast("默认地址不能直接删除，请先设置其他地址为默认"));

        row(list, 1).findViewById(R.id.btn_delete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast("删除成功"));
        // List equality checks both which addresses remain and their order.
        assertEquals(List.of(home, third), member.addresses);
        assertTrue(drawn(() -> ((RecyclerView) list.findViewById(R.id.rv_addresses)).getAdapter().getItemCount() == 2));

        // Deleted elsewhere meanwhile: the failure offers a retry, which asks again.
        member.addresses.remove(third);
        // The record is already gone on the stub, so the confirmed delete fails. The failure
        // dialog's positive button reads retry, and tapping it brings back the confirm dialog.
        row(list, 1).findViewById(R.id.btn_delete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(drawn(() -> "重试".equals(positive())));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确认删除", positive());
    }

    private static String positive() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a showing AlertDialog, which the drawn polls treat as
        // not yet.
        return d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString() : null;
    }

    /** Opens the region picker of the edit screen; the region list must have been cached. */
    private RegionPickerDialog.RegionAdapter[] picker(AddressEditActivity edit) {
        // Waits for region_list in the region_info preferences, so the picker does not open with
        // empty lists.
        assertTrue(drawn(() -> edit.getSharedPreferences("region_info", 0).getString("region_list", null) != null));
        edit.findViewById(R.id.layout_region).performClick();
        AppRun.settle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView[] lists = {sheet.findViewById(R.id.rv_province), sheet.findViewById(R.id.rv_city), sheet.findViewById(R.id.rv_district)};
        RegionPickerDialog.RegionAdapter[] out = new RegionPickerDialog.RegionAdapter[3];
        // Index 0 holds the province adapter, 1 the city adapter and 2 the district adapter, so
        // tests can count each level's items.
        for (int i = 0; i < 3; i++) out[i] = (RegionPickerDialog.RegionAdapter) lists[i].getAdapter();
        return out;
    }

    private static void tap(Dialog sheet, int listId, int position) {
        RecyclerView rv = sheet.findViewById(listId);
        // Settling before the tap lets the list lay out so the holder exists; settling after it
        // lets the next level fill.
        AppRun.settle(50);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.settle(50);
    }

    @Test
    public void addWithTheRegionPickerNeedsEveryField() {
        member.addresses.clear();
        // The member has no addresses, so this list shows its empty text and no rows.
        AddressListActivity list = fromSettingsEmpty();
        list.findViewById(R.id.btn_add_address).performClick();
        AddressEditActivity edit = AppRun.next(list, AddressEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.et_receiver_name)).setText("赵六");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13600136004");
        ((EditText) edit.findViewById(R.id.et_detail_address)).setText("人民路8号");
        edit.findViewById(R.id.btn_save).performClick();
        // Saving without a region is refused.
        assertTrue(toast("请填写完整信息"));

        picker(edit);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Province 1 and city 1 are tapped but no district; the saved district code below shows
        // that the picker fills one in by itself.
        tap(sheet, R.id.rv_province, 1);
        tap(sheet, R.id.rv_city, 1);
        sheet.findViewById(R.id.tv_region_confirm).performClick();
        assertTrue(texts(edit).contains("四川省绵阳市涪城区"));
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(toast("保存成功"));
        assertTrue(edit.isFinishing());
        Records.Address a = member.addresses.get(0);
        // The saved record carries the province, city and district codes alongside the combined
        // region text.
        assertEquals(List.of("赵六", "13600136004", "51", "5107", "510703", "四川省绵阳市涪城区", "人民路8号"),
                List.of(a.memberName, a.telMobile, a.provinceCode, a.cityCode, a.districtCode, a.areaInfo, a.address));
    }

    private AddressListActivity fromSettingsEmpty() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_address).performClick();
        AddressListActivity list = AppRun.next(settings, AddressListActivity.class).get();
        AppRun.settle(500);
        // With no rows, the wait in fromSettings would never succeed, so the empty screen is found
        // by its text after a fixed settle.
        assertTrue(texts(list).contains("暂无收货地址"));
        return list;
    }

    @Test
    public void editFillsTheFormFromTheServerAndSavesTheChange() {
        AddressListActivity list = fromSettings();
        row(list, 1).findViewById(R.id.btn_edit).performClick();
        AddressEditActivity edit = AppRun.next(list, AddressEditActivity.class).get();
        // The form is filled from a server fetch, so the detail text is awaited before the other
        // fields are checked.
        assertTrue(drawn(() -> texts(edit).contains("天府大道100号")));
        assertTrue(texts(edit).containsAll(List.of("李四", "13900139002", "四川省成都市武侯区")));
        ((EditText) edit.findViewById(R.id.et_detail_address)).setText("天府大道200号");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(toast("保存成功"));
        assertEquals("天府大道200号", office.address);
        // Fields that were not edited, such as the district code, are kept on save.
        assertEquals("510107", office.districtCode);
    }

    @Test
    public void aProvinceWithoutCitiesKeepsNoCodesOfTheLastOne() {
        member.addresses.clear();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressEditActivity.class);
        // Started without extras, as for a new address.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_receiver_name)).setText("赵六");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13600136004");
        ((EditText) edit.findViewById(R.id.et_detail_address)).setText("人民路8号");
        RegionPickerDialog.RegionAdapter[] adapters = picker(edit);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The stub's region data has four provinces, and the last, at position 3, has no cities.
        assertEquals(4, adapters[0].getItemCount());
        tap(sheet, R.id.rv_province, 3);
        // Choosing it must empty the city and district lists instead of keeping the previous
        // province's entries.
        assertEquals(0, adapters[1].getItemCount());
        assertEquals(0, adapters[2].getItemCount());
        sheet.findViewById(R.id.tv_region_confirm).performClick();
        // With no city or district codes the save is refused, and nothing reaches the stub.
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(toast("请填写完整信息"));
        assertTrue(member.addresses.isEmpty());
    }

    @Test
    public void listErrorsANetworkErrorIsNotNoAddressesAndAnExpiredLoginCloses() throws Exception {
        AppRun.withDeadServer(() -> {
            AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
            // String.valueOf turns a missing toast into the text null, so the check reads as false
            // instead of throwing.
            assertTrue(drawn(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络异常")));
            // No answer must not be shown as an empty address list.
            assertFalse(texts(list).contains("暂无收货地址"));
        });

        // With a token the stub does not accept, the list shows the expired-login toast and
        // closes.
        member.token = "expired";
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        assertTrue(toast("登录已过期，请重新登录"));
        assertTrue(list.isFinishing());
    }
}
