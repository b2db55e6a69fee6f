package activity;

import android.view.MenuItem;

import androidx.navigation.NavController;

import com.bumptech.glide.e_2;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.google.android.material.navigation.NavigationBarView;

/**
 * MainActivity 底部导航：点击切换 Tab 容器；重复点击首页或购物车时回到该 Tab 的起始页。
 */
public final class UiErrorRunnable implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {

    public final MainActivity activity;

    public UiErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        e_2.o("MainActivity", "底部导航点击: " + itemId);
        if (itemId != activity.currentTabId) {
            activity.currentTabId = itemId;
            activity.showNavHostFragment(itemId);
        }
        return true;
    }

    @Override
    public void onNavigationItemReselected(MenuItem item) {
        int itemId = item.getItemId();
        e_2.o("MainActivity", "底部导航重复点击: " + itemId);
        NavController nav = itemId == R.id.nav_home ? activity.homeFragment
                : itemId == R.id.nav_cart ? activity.cartFragment : null;
        if (nav != null) {
            nav.popBackStack(nav.getGraph().getStartDestinationId(), false);
        }
    }
}
