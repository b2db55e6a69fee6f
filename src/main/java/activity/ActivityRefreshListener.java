/*
 * Runnable that, while the activity is not destroyed, asks RegionApiService for the domestic
 * region level without an auth header and only logs the outcome. Success logs the number of
 * regions received and failure logs the throwable; nothing is shown to the user and no state is
 * changed.
 */
package activity;

import com.bumptech.glide.e_2;
import com.calsafen.app.MainActivity;
import com.calsafen.app.api.RegionApiService;
import com.calsafen.app.model.PageData;
import com.calsafen.app.model.RegionCategory;

/**
 * MainActivity 启动后的地区接口测试（无认证头）：只记录结果。
 */
public final class ActivityRefreshListener implements Runnable {

    public final MainActivity activity;

    public ActivityRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is read when the task runs, so a run after teardown sends no request at all.
        if (activity.destroyed) {
            return;
        }
        RegionApiService.getInstance().fetchRegionsNoAuth(RegionApiService.LEVEL_DOMESTIC,
                new RegionApiService.RegionCallback<PageData<RegionCategory>>() {
                    @Override
                    public void onSuccess(PageData<RegionCategory> data) {
                        // A null page or a null list logs a count of 0 instead of throwing.
                        e_2.o("MainActivity", "testRegionApiNoAuth: 成功，地区数="
                                + (data != null && data.getList() != null ? data.getList().size() : 0));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        e_2.s("MainActivity", "testRegionApiNoAuth: 失败 " + throwable);
                    }
                });
    }
}
