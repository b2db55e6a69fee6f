/*
 * Forwards a swipe-to-refresh gesture to the activity's loadStoreDetail with false.
 */
package store;

import com.bumptech.glide.e_2;
import com.calsafen.app.activity.StoreInfoActivity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final StoreInfoActivity activity;

    public RefreshListener(StoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        Object obj = this.activity;
        int i = StoreInfoActivity.DEFAULT_INDEX;
        e_2.o("StoreInfoActivity", "\u89e6\u53d1\u4e0b\u62c9\u5237\u65b0\u4e8b\u4ef6");
        ((StoreInfoActivity) obj).loadStoreDetail(false);
    }
}
