/*
 * Tests the normal store page of store 2, opened by tapping its row in the store list, against the
 * stub server. The tests cover following and the sign-in prompt, goods sort, search and paging
 * (including two quick sort taps), add to cart, the product tap, the category and coupon tabs, and
 * the more menu's routes and share poster. Each result is checked on screen and in the stub's
 * state (the member's follows, cart and coupons, and the catalog's follow number) or in the intent
 * the page starts.
 */
package com.calsafen.app.ui.store;

import static com.calsafen.app.ui.store.StoreScreens.find;
import static com.calsafen.app.ui.store.StoreScreens.shows;
import static com.calsafen.app.ui.store.StoreScreens.tapRow;
import static com.calsafen.app.ui.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.model.StoreGoods;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.stub.MallState;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The normal store page, opened from the store list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class NormalStoreTest {

    @Before
    public void setUp() {
        // Starts the stub server before any activity is built; tests change its data through
        // MallState.
        AppRun.server();
    }

    /** Taps 山城农家特产店 in the store list and returns its store page once the header shows. */
    private static NormalStoreActivity open() {
        // setup() runs create, start and resume, so the store list starts loading right away.
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class).setup().get();
        assertTrue(shows(list, "山城农家特产店"));
        tapRow(list, "山城农家特产店");
        NormalStoreActivity store = AppRun.next(list, NormalStoreActivity.class).get();
        // 642 is store 2's seeded popularity, which the follow test moves to 643 and back.
        assertTrue(shows(store, "人气：642"));
        return store;
    }

    private static List<String> goods(NormalStoreActivity store) {
        // Reads the activity's own goods list through the static getGoodsList, in list order,
        // instead of the texts on screen.
        return NormalStoreActivity.getGoodsList(store).stream().map(StoreGoods::getGoodsName).collect(Collectors.toList());
    }

    @Test
    public void headerFollowAndUnfollow() {
        MallState.Member member = AppRun.login();
        NormalStoreActivity store = open();
        // Before any follow, the header shows the store name, the farm house name and the
        // unfollowed 收藏 label.
        assertTrue(texts(store).containsAll(List.of("山城农家特产店", "万州惠农农家院", "收藏")));
        AppRun.settle(1500); // the follow check that follows the header lands first
        Button follow = store.findViewById(R.id.btnFollow);
        follow.performClick();
        // The wait also needs isEnabled, so the request must have finished and the label change
        // alone does not pass.
        assertTrue(AppRun.waitFor(() -> follow.isEnabled() && "已收藏".contentEquals(follow.getText()), 5000));
        // The follow is recorded on the server: store 2 is in member.followStores, and the
        // catalog's followNumber moves from 642 to 643, which the header also shows.
        assertEquals(List.of(2L), member.followStores);
        assertEquals(643, MallState.get().catalog.store(2).followNumber);
        assertNotNull(find(store, "人气：643"));

        follow.performClick();
        // Unfollowing restores the 收藏 label, empties member.followStores and brings the header
        // back to 642.
        assertTrue(AppRun.waitFor(() -> follow.isEnabled() && "收藏".contentEquals(follow.getText()), 5000));
        assertTrue(member.followStores.isEmpty());
        assertNotNull(find(store, "人气：642"));
    }

    @Test
    public void followedStoreOpensFollowed() {
        // Store 2 is put straight into the first member's follows in the stub, and the page is
        // then expected to open already showing 已收藏.
        MallState.get().members.get(0).followStores.add(2L);
        AppRun.login();
        assertTrue(shows(open(), "已收藏"));
    }

    @Test
    public void signedOutFollowAsksToLogIn() {
        NormalStoreActivity store = open();
        // When signed out, the follow tap shows an AlertDialog whose positive button starts
        // LoginActivity.
        store.findViewById(R.id.btnFollow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short settle lets the dialog click's activity start be recorded before it is read.
        AppRun.settle(200);
        assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsSortSearchAndPaging() {
        // Store 2 gets ten added goods, 14 in all; the first page holds 10, with 麻辣牛肉干 at the top
        // of the default order.
        StoreScreens.moreGoods(2, 10);
        NormalStoreActivity store = open();
        assertTrue(AppRun.waitFor(() -> goods(store).size() == 10, 5000));
        assertEquals("麻辣牛肉干", goods(store).get(0));
        RecyclerView grid = store.findViewById(R.id.recyclerView);
        grid.scrollBy(0, 10000);
        assertTrue(AppRun.waitFor(() -> goods(store).size() == 14, 5000));

        // The first price tap puts 加购商品1 first because the added goods are the cheapest; a second
        // tap on the same control changes the order so 永川秀芽绿茶 leads, and popularity brings back
        // 麻辣牛肉干.
        store.findViewById(R.id.tvSortPrice).performClick();
        assertTrue(AppRun.waitFor(() -> "加购商品1".equals(goods(store).get(0)), 5000));
        store.findViewById(R.id.tvSortPrice).performClick();
        assertTrue(AppRun.waitFor(() -> "永川秀芽绿茶".equals(goods(store).get(0)), 5000));
        store.findViewById(R.id.tvSortPopularity).performClick();
        assertTrue(AppRun.waitFor(() -> "麻辣牛肉干".equals(goods(store).get(0)), 5000));
        // Two quick taps: the second sort's list wins, and the first one's cancel shows no failure.
        store.findViewById(R.id.tvSortPrice).performClick();
        store.findViewById(R.id.tvSortPrice).performClick();
        assertTrue(AppRun.waitFor(() -> "永川秀芽绿茶".equals(goods(store).get(0)), 5000));
        // The settle leaves room for a late result from the first sort; the list still holds one
        // page of 10 because each sort reloads from the first page.
        AppRun.settle(300);
        assertEquals(10, goods(store).size());
        // String.valueOf turns a missing toast into the text null, so startsWith cannot throw.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载失败"));

        EditText search = store.findViewById(R.id.etSearch);
        search.setText("夏威夷");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search for the keyword leaves one matching goods item.
        assertTrue(AppRun.waitFor(() -> goods(store).equals(List.of("原味夏威夷果")), 5000));
    }

    @Test
    public void addToCartPutsTheGoodsInTheCart() {
        MallState.Member member = AppRun.login();
        NormalStoreActivity store = open();
        assertTrue(shows(store, "麻辣牛肉干"));
        View row = find(store, "麻辣牛肉干");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.btn_add_cart).performClick();
        assertTrue(AppRun.waitFor(() -> member.cart.size() == 1, 5000));
        // The cart entry names goods 5 and its sku, product id 501.
        assertEquals(5L, member.cart.get(0).goodsId);
        assertEquals(501L, member.cart.get(0).productId);
    }

    @Test
    public void productTapOpensProductPage() {
        NormalStoreActivity store = open();
        assertTrue(shows(store, "麻辣牛肉干"));
        tapRow(store, "麻辣牛肉干");
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Only the value is checked: the string form of the extras must contain =5, the id of
        // goods 5.
        assertTrue(intent.getExtras().toString().contains("=5"));
    }

    @Test
    public void categoryTabOpensTheStoreFilteredByLabel() {
        NormalStoreActivity store = open();
        store.findViewById(R.id.navCategory).performClick();
        assertTrue(shows(store, "坚果肉干"));
        find(store, "坚果肉干").performClick();
        // The category tab's label opens a filtered NormalStoreActivity, where two goods carry
        // that label, in this order.
        NormalStoreActivity filtered = AppRun.next(store, NormalStoreActivity.class).get();
        assertTrue(AppRun.waitFor(() -> goods(filtered).equals(List.of("麻辣牛肉干", "原味夏威夷果")), 5000));
    }

    @Test
    public void couponTabListsAndReceives() {
        MallState.Member member = AppRun.login();
        NormalStoreActivity store = open();
        store.findViewById(R.id.navCoupon).performClick();
        assertTrue(shows(store, "零食满减券"));
        assertTrue(shows(store, "满80减8"));
        StoreCouponTest.receiveButtons(store).get(0).performClick();
        assertTrue(AppRun.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the receive, the row reports 1 received and 0 used, and the member holds coupon id
        // 5.
        assertTrue(shows(store, "已领取：1张，已使用：0张"));
        assertEquals(5L, member.coupons.get(0).couponId);
    }

    @Test
    public void moreMenuRoutesToTheMainTabs() {
        NormalStoreActivity store = open();
        store.findViewById(R.id.btnStoreMore).performClick();
        // The more button opens a PopupWindow; the test takes the application's latest popup and
        // clicks its cart item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_cart).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is told which tab to show by two extras, the string cart and the bottom
        // navigation's item id, and the store page finishes itself.
        assertEquals("cart", intent.getStringExtra("selected_tab"));
        assertEquals(R.id.nav_cart, intent.getIntExtra("navigation_item_id", -1));
        assertTrue(store.isFinishing());
    }

    @Test
    public void sharePosterIsShownAndSaved() {
        NormalStoreActivity store = open();
        store.findViewById(R.id.btnStoreMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ImageView poster = sheet.findViewById(R.id.ivSharePoster);
        // The poster is ready once the ImageView holds a BitmapDrawable; this wait allows 8000 ms,
        // longer than the others.
        assertTrue(AppRun.waitFor(() -> poster.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 8000));
        sheet.findViewById(R.id.btnSavePoster).performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // Saving writes through the ContentResolver, so at least one insert is recorded.
        assertFalse(shadowOf(store.getContentResolver()).getInsertStatements().isEmpty());
    }
}
