/*
 * Builds NormalStoreActivity with the store id under the key storeId, not store_id as the other
 * tests use, and checks that store 3's name and one of its goods appear. This shows the page
 * accepts the id from either key.
 */
package com.calsafen.app.ui.store;

import static com.calsafen.app.ui.store.StoreScreens.shows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calsafen.app.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page's store link opens the store page by the id it names (the search's store tab covers StoreRouter: StoreListTest). */
@RunWith(RobolectricTestRunner.class)
public class StoreRouteTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    @Test
    public void homeStoreLinkOpensTheStore() {
        // AppHomeFragment's store_home link names the store "storeId".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalStoreActivity.class).putExtra("storeId", "3");
        NormalStoreActivity store = Robolectric.buildActivity(NormalStoreActivity.class, intent).setup().get();
        // The store name shows that the header loaded for id 3, and the goods name shows that its
        // goods list loaded too.
        assertTrue(shows(store, "环球优选进口馆"));
        assertTrue(shows(store, "北海道白色恋人饼干"));
    }
}
