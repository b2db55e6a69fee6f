/*
 * One listener class serves two clicks, chosen by actionType: 0 finishes the activity, and any
 * other value reloads the store detail with true.
 */
package store;

import android.view.View;

import com.bumptech.glide.e_2;
import com.calsafen.app.activity.StoreInfoActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int actionType;
    public final StoreInfoActivity activity;

    public ViewClickListener(StoreInfoActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.activity;
        switch (actionType) {
            case 0:
                int i = StoreInfoActivity.DEFAULT_INDEX;
                e_2.o("StoreInfoActivity", "\u8fd4\u56de\u6309\u94ae\u88ab\u70b9\u51fb");
                ((StoreInfoActivity) obj).finish();
                break;
            default:
                int i2 = StoreInfoActivity.DEFAULT_INDEX;
                ((StoreInfoActivity) obj).loadStoreDetail(true);
                break;
        }
    }
}
