/*
 * Implements three unrelated callbacks in one class. Order-item clicks go to
 * OrderSearchActivity.handleItemClick, and image URLs go to DecorateAdapter.passThrough. Only the
 * window-insets callback reads kind: kind 0 leaves the view untouched, and any other value pads
 * the view's bottom.
 */
package app.common;

import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.app.ui.order.OrderSearchActivity;
import com.calsafen.app.ui.store.BannerAdapter;
import com.calsafen.app.ui.store.DecorateAdapter;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ListenerAdapter implements OrderListActivity.OrderListAdapter.OnItemClickListener, BannerAdapter.ImageUrlProcessor, OnApplyWindowInsetsListener {

    /**
     * Read only by onApplyWindowInsets; the other two callbacks ignore it.
     */
    public final int kind;

    public ListenerAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onItemClick(OrderListActivity.OrderItem item) {
        OrderSearchActivity.handleItemClick(item);
    }

    @Override
    public String process(String url) {
        return DecorateAdapter.passThrough(url);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (kind) {
            case 0: {
                // Returns the insets unconsumed, so child views still receive them.
                return insets;
            }
            default: {
                // Other kinds take the bottom system-bar inset and use it as bottom padding,
                // keeping the other three paddings as they are.
                int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
                return insets;
            }
        }
    }
}
