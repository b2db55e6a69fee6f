/*
 * Checks that tapping plus on a cart row whose product JSON gives no stock raises the quantity
 * from 1 to 2, both in the listener call and in the quantity text. The store JSON nests products
 * under promotionCartGroupList and then cartList. A LoginActivity serves only as the Context for a
 * real RecyclerView parent.
 */
package com.calsafen.app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.login.LoginActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cart rows' quantity rule. */
@RunWith(RobolectricTestRunner.class)
public class CartGoodsAdapterTest {

    @Test
    public void plusWithoutAStockGivenCountsUp() throws Exception {
        AppRun.server();
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JSONObject product = new JSONObject().put("cartId", 7).put("goodsName", "烟台红富士苹果").put("buyNum", 1);
        JSONObject store = new JSONObject().put("storeName", "鲜果时光旗舰店")
                .put("promotionCartGroupList", new JSONArray().put(new JSONObject().put("cartList", new JSONArray().put(product))));
        CartGoodsAdapter adapter = new CartGoodsAdapter(List.of(store));
        // A one-element array lets the anonymous listener write the quantity back, since captured
        // locals must be effectively final.
        int[] asked = {0};
        adapter.setOnCartCheckChangedListener(new CartGoodsAdapter.OnCartCheckChangedListener() {
            public void onStoreCheckChanged(JSONObject s, boolean checked) { }
            public void onProductCheckChanged(JSONObject p, boolean checked) { }
            public void onStoreClicked(JSONObject s) { }
            public void onQuantityChanged(JSONObject p, int quantity) { asked[0] = quantity; }
            public void onProductDeleted(JSONObject p) { }
        });
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        // The holder is created and bound by hand, so no layout pass is needed before the click.
        CartGoodsAdapter.StoreViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.btnPlus).performClick();
        // buyNum 1 plus one tap gives 2, reported to the listener and shown in the row.
        assertEquals(2, asked[0]);
        assertEquals("2", ((TextView) holder.itemView.findViewById(R.id.tvQuantity)).getText().toString());
    }
}
