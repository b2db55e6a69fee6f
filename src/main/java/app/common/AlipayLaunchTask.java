/*
 * Runs one of two actions chosen by the mode given at construction. Mode 0 reads the topmost
 * running task and compares its package with the fixed payment-app package; on a mismatch it posts
 * a new mode-1 instance of this class to the activity's UI thread. Every other mode shows a short
 * toast on the activity. The check itself runs on whatever thread calls run(), so only the toast
 * is moved onto the UI thread.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calsafen.app.ui.order.PayActivity;

import java.util.List;

/**
 * 支付宝启动相关的 Runnable 任务
 */
public final class AlipayLaunchTask implements Runnable {
    /**
     * Chooses the branch in run(): 0 runs the foreground check, and every other value shows the
     * toast.
     */
    public final int mode;
    public final PayActivity payActivity;
    
    public AlipayLaunchTask(PayActivity payActivity, int mode) {
        this.mode = mode;
        this.payActivity = payActivity;
    }
    
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                PayActivity activity = payActivity;
                // 检查支付宝是否成功启动到前台
                try {
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        // Asking for one task makes index 0 the foreground one; an empty list ends
                        // the check without a toast.
                        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                        if (!tasks.isEmpty()) {
                            String currentApp = tasks.get(0).topActivity.getPackageName();
                            com.bumptech.glide.e_2.o("PayManager", "launchAlipay: 当前前台应用=" + currentApp);
                            
                            if (!"com.eg.android.AlipayGphone".equals(currentApp)) {
                                com.bumptech.glide.e_2.N("PayManager", "launchAlipay: 支付宝未成功启动到前台，当前前台=" + currentApp);
                                // Toast calls need the UI thread, so the message is posted as a
                                // mode-1 task instead of being shown directly here.
                                activity.runOnUiThread(new AlipayLaunchTask(activity, 1));
                            } else {
                                com.bumptech.glide.e_2.o("PayManager", "launchAlipay: 支付宝已成功启动到前台");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the lookup, such as a null service result path or a missing
                    // topActivity, ends the check without a toast; the warning is written only
                    // when this condition holds.
                    if (com.bumptech.glide.e_2.C()) {
                        Log.w("PayManager", "launchAlipay: 检查前台应用失败", e);
                    }
                }
                break;
            default:
                // Reached for mode 1 from the check above and for any other non-zero mode.
                Activity mActivity = payActivity;
                // 提示正在启动支付宝
                Toast.makeText(mActivity, "正在启动支付宝，请稍候...", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
