/*
 * Runs on the UI thread to show a failure posted by DetailResponseCallback, chosen by errorType.
 * Code 0 shows the network error and code 3 the empty-data error. Codes 1 and 2, the auth
 * failures, show a toast and finish the activity. Any other value, including the 4 posted for JSON
 * errors, shows the data-format error.
 */
package store;

import android.app.Activity;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.calsafen.app.activity.StoreInfoActivity;

public final class StoreErrorRunnable implements Runnable {

    /**
     * Set by DetailResponseCallback; codes outside 0 to 3 fall through to the default branch.
     */
    public final int errorType;
    public final DetailResponseCallback owner;

    public StoreErrorRunnable(DetailResponseCallback owner, int i) {
        this.errorType = i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        DetailResponseCallback item = this.owner;
        switch (errorType) {
            case 0:
                item.getClass();
                int i = StoreInfoActivity.DEFAULT_INDEX;
                item.activity.showError("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                e_2.o("StoreInfoActivity", "\u663e\u793a\u7f51\u7edc\u9519\u8befUI");
                return;
            case 3:
                item.getClass();
                int i2 = StoreInfoActivity.DEFAULT_INDEX;
                item.activity.showError("\u5e97\u94fa\u6570\u636e\u4e3a\u7a7a");
                e_2.o("StoreInfoActivity", "\u663e\u793a\u6570\u636e\u4e3a\u7a7aUI");
                return;
            case 1:
            case 2:
                Activity activity = item.activity;
                Toast.makeText(activity, "\u767b\u5f55\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT).show();
                // By this point the callback has already cleared the preferences.
                activity.finish();
                return;
            default:
                item.getClass();
                int i3 = StoreInfoActivity.DEFAULT_INDEX;
                item.activity.showError("\u6570\u636e\u683c\u5f0f\u9519\u8bef");
                e_2.o("StoreInfoActivity", "\u663e\u793aJSON\u89e3\u6790\u9519\u8befUI");
                return;
        }
    }
}
