/*
 * Opens order search from the list's search icon over three seeded orders (goods 1, 9 and 4) and
 * types into the search box. It checks that results follow the typed text alone, with no submit
 * step, that a tapped result opens the detail for its order, and how the empty state behaves.
 */
package com.calsafen.app.ui.order;

import static com.calsafen.app.AppRun.texts;
import static com.calsafen.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.order.detail.OrderDetailActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order search: results as the user types, a tap opens the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchTest {

    private MallState.Member member;
    private OrderSearchActivity search;
    private RecyclerView rows;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
        Orders.order(member, 1, 1, 10);
        Orders.order(member, 9, 1, 20);
        Orders.order(member, 4, 2, 40);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        list.findViewById(R.id.iv_search).performClick();
        search = AppRun.next(list, OrderSearchActivity.class).get();
        rows = search.findViewById(R.id.recyclerView);
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
    }

    @Test
    public void resultsFollowTheTypedTextAndATapOpensTheOrder() {
        type("苹果");
        // The apple query matches two of the three seeded orders.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2, 5000));
        AppRun.settle(100);
        assertTrue(texts(rows.getChildAt(0)).contains("阿克苏冰糖心苹果"));

        type("白色恋人");
        // This query matches only the second seeded order, the goods 9 one, which the tap must
        // then open.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1, 5000));
        AppRun.settle(100);
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail receives the order number under order_id, the same key the order list uses
        // for its rows.
        assertEquals(member.orders.get(1).orderSn, open.getStringExtra("order_id"));
    }

    @Test
    public void noMatchShowsTheEmptyStateAndClearingHidesBoth() {
        type("榴莲");
        assertTrue(waitFor(() -> search.findViewById(R.id.llEmptyState).getVisibility() == View.VISIBLE, 5000));
        // With no match, the empty state replaces the list rather than showing an empty list.
        assertEquals(View.GONE, rows.getVisibility());
        type("");
        // Clearing the box hides the empty state at once, with no wait needed.
        assertEquals(View.GONE, search.findViewById(R.id.llEmptyState).getVisibility());
    }
}
