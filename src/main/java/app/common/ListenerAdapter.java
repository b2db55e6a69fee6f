package app.common;

import view.CategoryChangeListener;
import view.WindowInsetsWrapper;
import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.app.ui.order.OrderSearchActivity;
import com.calsafen.app.ui.product.ProductListFragment;
import com.calsafen.app.ui.store.BannerAdapter;
import com.calsafen.app.ui.store.DecorateAdapter;
import select.ItemSelectListener;
import insets.WindowInsetsListener;

import android.view.View;

/**
 * One class implements several listener types; kind only affects how window insets are handled.
 */
public final class ListenerAdapter implements CategoryChangeListener, OrderListActivity.OrderListAdapter.OnItemClickListener, ItemSelectListener, BannerAdapter.ImageUrlProcessor, WindowInsetsListener {

    public final int kind;

    public ListenerAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCategoryChanged(String category) {
        // Category changes always go to the product list, whatever kind is.
        ProductListFragment.handleCategoryChange(category);
    }

    @Override
    public void onItemClick(OrderListActivity.OrderItem item) {
        OrderSearchActivity.handleItemClick(item);
    }

    @Override
    public String process(String url) {
        // Returns the URL through DecorateAdapter.passThrough.
        return DecorateAdapter.passThrough(url);
    }

    @Override
    public WindowInsetsWrapper applyWindowInsets(View view, WindowInsetsWrapper insets) {
        switch (kind) {
            case 0: {
                // Kind 0 leaves the view untouched and passes the insets on.
                return insets;
            }
            default: {
                // Other kinds take the bottom inset of type set 7 and use it as bottom padding,
                // keeping the other three paddings as they are.
                int bottom = insets.impl.insetsOf(7).bottom;
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
                // The same insets are returned, so child views still receive them.
                return insets;
            }
        }
    }
}
