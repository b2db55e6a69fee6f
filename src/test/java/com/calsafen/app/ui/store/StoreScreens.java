/*
 * Shared helpers for the store tests: finding text on screen, waiting for it, tapping the list row
 * that holds it, and adding goods to the stub catalog. Every search starts at the window's decor
 * view and only goes into views that are shown, so hidden tabs never match.
 */
package com.calsafen.app.ui.store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;

import java.util.List;

/** What the store tests read and tap on a screen. */
final class StoreScreens {

    private StoreScreens() {
    }

    static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** The visible text view showing exactly this text, or null. */
    static TextView find(View v, String text) {
        // The search is depth first, and the first match in child order wins.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Waits for the text to show on the activity's screen. */
    static boolean shows(Activity a, String text) {
        if (AppRun.waitFor(() -> find(a, text) != null, 5000)) return true;
        // On timeout it prints what is on screen, then returns false so the caller's assertTrue
        // fails.
        System.out.println("not shown: " + text + " on " + a.getClass().getSimpleName() + ": " + texts(a));
        return false;
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity a, String text) {
        View v = find(a, text);
        if (v == null) throw new AssertionError("no row shows " + text + ": " + texts(a));
        // Climbs until the parent is a RecyclerView, so the click lands on the row item and not on
        // the inner text view.
        while (!(v.getParent() instanceof RecyclerView)) {
            ViewParent p = v.getParent();
            v = (View) p;
        }
        v.performClick();
    }

    /** Adds n goods (加购商品1..n, cheaper and less viewed than the seeded ones) to the store, which has four. */
    static void moreGoods(long storeId, int n) {
        Catalog c = MallState.get().catalog;
        for (int i = 1; i <= n; i++) {
            // Category, region and shelf time are copied from goods 1, so the added goods match
            // the same filters as the seeded ones.
            Catalog.Goods template = c.goods(1), g = new Catalog.Goods();
            // Ids are 100 plus the current catalog size, which grows with each add; with 20 goods
            // the first added item gets 120 and the next 121, and the sku's productId is 12001.
            g.goodsId = 100 + c.goods.size();
            g.storeId = storeId;
            g.name = "加购商品" + i;
            g.brief = "";
            g.cat1 = template.cat1;
            g.cat2 = template.cat2;
            g.cat3 = template.cat3;
            g.region = template.region;
            g.shelfTime = template.shelfTime;
            // sort is the next position, so each added goods item comes after the existing ones in
            // the default order.
            g.sort = c.goods.size() + 1;
            Catalog.Sku sku = new Catalog.Sku();
            sku.productId = g.goodsId * 100 + 1;
            sku.specValueIds = "";
            sku.specValues = "";
            // Prices run from 6 up to n + 5 against a market price of 50.
            sku.price = 5 + i;
            sku.marketPrice = 50;
            g.skus.add(sku);
            g.pics.add(Catalog.image("goods" + g.goodsId));
            c.goods.add(g);
        }
    }
}
