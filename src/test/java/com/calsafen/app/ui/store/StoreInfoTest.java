/*
 * Tests the store qualification page, opened the way the app opens it: NormalStoreActivity is
 * built for a store id and its store_search_container is clicked. The tests check ratings, company
 * facts and licence, a pull to refresh that picks up changed stub data, retry after a store is
 * missing, and an expired login closing the page. Pulls call the SwipeRefreshLayout listener
 * directly, read by reflection.
 */
package com.calsafen.app.ui.store;

import static com.calsafen.app.ui.store.StoreScreens.shows;
import static com.calsafen.app.ui.store.StoreScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The store's qualification page, opened by tapping the store's name on its store page. */
@RunWith(RobolectricTestRunner.class)
public class StoreInfoTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    private static StoreInfoActivity openFromStore(String storeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalStoreActivity.class).putExtra("store_id", storeId);
        NormalStoreActivity store = Robolectric.buildActivity(NormalStoreActivity.class, intent).setup().get();
        // Clicking this container on the store page starts StoreInfoActivity, which AppRun.next
        // then builds.
        store.findViewById(R.id.store_search_container).performClick();
        return AppRun.next(store, StoreInfoActivity.class).get();
    }

    private static void pull(StoreInfoActivity info) throws Exception {
        // The private mListener field of SwipeRefreshLayout holds the page's OnRefreshListener;
        // calling onRefresh on it does what a swipe would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(info.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    @Test
    public void showsRatingsBusinessFactsAndLicencesAndRefreshes() throws Exception {
        StoreInfoActivity info = openFromStore("2");
        assertTrue(shows(info, "关注数：642"));
        assertTrue(texts(info).containsAll(List.of("山城农家特产店", "4.7", "4.6", "4.8", "重庆山城农家商贸有限公司",
                "万州惠农农家院", "重庆市万州区高笋塘12号", "地方特产、休闲零食、茶叶")));
        assertEquals(View.VISIBLE, info.findViewById(R.id.store_business_license).getVisibility());

        // Changing the catalog's follow number and then pulling shows the refresh fetches again:
        // 642 becomes 700.
        MallState.get().catalog.store(2).followNumber = 700;
        pull(info);
        assertTrue(shows(info, "关注数：700"));
    }

    @Test
    public void retryAfterAnErrorLoadsTheStore() {
        // Store 4 is not in the catalog, so the page shows its error; after store 4 is added,
        // retry loads it and hides error_view.
        StoreInfoActivity info = openFromStore("4");
        assertTrue(shows(info, "店铺不存在"));
        Catalog.Store s = new Catalog.Store();
        s.storeId = 4;
        s.name = "新开小店";
        // The chained assignment sets all three ratings to 5.0.
        s.service = s.deliver = s.description = "5.0";
        MallState.get().catalog.stores.add(s);
        info.findViewById(R.id.btn_retry).performClick();
        assertTrue(shows(info, "新开小店"));
        assertEquals(View.GONE, info.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void expiredLoginClosesThePage() {
        MallState.Member member = AppRun.login();
        // The token expires before the page opens, so its first request fails; the test waits
        // because the finish follows the response.
        member.token = "expired";
        StoreInfoActivity info = openFromStore("2");
        assertTrue(AppRun.waitFor(info::isFinishing, 5000));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", info.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("authInfo", ""));
    }
}
