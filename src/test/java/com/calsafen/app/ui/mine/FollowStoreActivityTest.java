/*
 * Checks the followed-store list opened from the mine tab: its rows, the end-of-list footer and
 * which store screen a tap opens, plus the expired-login path to LoginActivity. Stores are
 * followed by adding ids to member.followStores before the screen opens.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.stub.MallState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Followed stores, opened from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowStoreActivityTest {

    private MallState.Member member;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    /**
     * Taps the row with the store's name, waits until the page has started an activity and returns
     * its class name; the intent is consumed so the next call sees only its own.
     */
    private static String opened(FollowStoreActivity page, RecyclerView list, String store) {
        MineTab.tap(list, store);
        assertTrue(AppRun.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(page).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void followedStoresShowTheirCountsAndOpenDecoratedOrNormalStores() {
        member.followStores.add(1L);
        member.followStores.add(2L);
        FollowStoreActivity page = MineTab.open(R.id.ll_follow_store, FollowStoreActivity.class);
        RecyclerView list = page.findViewById(R.id.recycler_view_follow_store);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        // Each row reads type label, name, follower count and goods count; the entered store comes
        // first, the self-run one second.
        assertEquals(List.of("入驻", "山城农家特产店", "642人关注", "4件商品"), MineTab.rows(list).get(0));
        assertEquals(List.of("自营", "鲜果时光旗舰店", "1280人关注", "4件商品"), MineTab.rows(list).get(1));
        // With both stores loaded the footer shows the end-of-list text.
        assertEquals("没有更多了", ((android.widget.TextView) page.findViewById(R.id.tv_no_more)).getText().toString());

        // The self-run store opens the decorated store page, the entered one the normal store
        // page.
        assertEquals(DecorateStoreActivity.class.getName(), opened(page, list, "鲜果时光旗舰店"));
        assertEquals(NormalStoreActivity.class.getName(), opened(page, list, "山城农家特产店"));
    }

    @Test
    public void anExpiredLoginLeadsToLogin() {
        // With an expired token this screen finishes and starts LoginActivity, unlike the
        // collections screen, which toasts and drops the saved login.
        member.token = "expired";
        FollowStoreActivity page = MineTab.open(R.id.ll_follow_store, FollowStoreActivity.class);
        assertTrue(AppRun.waitFor(page::isFinishing, 5000));
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
