/*
 * One listener object serves both bottom navigation callbacks and forwards each to
 * TaskHolder.handleBottomNavSelection, using the last argument to tell a reselection from a first
 * selection.
 */
package activity;

import android.view.MenuItem;

import app.common.TaskHolder;

import com.calsafen.app.MainActivity;
import com.google.android.material.navigation.NavigationBarView;

/**
 * MainActivity 底部导航的选中与重复点击监听，交给 TaskHolder 的底部导航逻辑。
 */
public final class UiErrorRunnable implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {

    public final MainActivity activity;

    public UiErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true makes the navigation bar show the item as selected.
        return TaskHolder.handleBottomNavSelection(activity, item, false);
    }

    @Override
    public void onNavigationItemReselected(MenuItem item) {
        TaskHolder.handleBottomNavSelection(activity, item, true);
    }
}
