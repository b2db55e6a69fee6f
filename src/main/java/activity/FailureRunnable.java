/*
 * Runnable that performs one deferred MainActivity step chosen by kind, after first checking that
 * the activity is neither destroyed nor finishing.
 */
package activity;

import com.bumptech.glide.e_2;
import com.calsafen.app.MainActivity;
import com.calsafen.app.ui.common.PosterDialogFragment;

/**
 * MainActivity 的延迟任务：0 受限模式提示之后继续首页流程，1 展示开屏海报，2 处理 onNewIntent 带来的新 Intent。
 */
public final class FailureRunnable implements Runnable {

    public final MainActivity activity;
    public final int kind;

    public FailureRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.destroyed || activity.isFinishing()) {
            return;
        }
        switch (kind) {
            case 0:
                activity.notifyHomeFragmentPrivacyCompleted();
                return;
            case 1:
                // posterShown is static, so the poster is shown at most once per process, even by
                // a new MainActivity instance; the flag is set only after show is called.
                if (!MainActivity.posterShown) {
                    // 与首页自动弹出的海报相同
                    PosterDialogFragment.newInstance(2131886080).show(activity.getSupportFragmentManager(), "PosterDialog");
                    MainActivity.posterShown = true;
                    e_2.o("MainActivity", "poster: 已展示开屏海报");
                }
                return;
            // Any kind other than 0 or 1 lands here, not just 2.
            default:
                activity.handleLoginReturn();
        }
    }
}
