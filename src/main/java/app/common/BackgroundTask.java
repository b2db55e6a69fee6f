/*
 * Runs one of three small jobs chosen by the mode given at construction. Mode 0 shows a short
 * add-to-cart failure toast. Mode 2 hands a mode-3 copy of itself to a new single-thread executor.
 * Any other mode writes the app profile through ProfileInstaller, and that includes the mode-3
 * copy.
 */
package app.common;

import android.content.Context;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按 mode 执行的后台任务（提示、初始化等）
 */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Context context;

    public BackgroundTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    /**
     * 执行后台任务
     */
    public final void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.context, "添加购物车失败", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                // Core size 0 with a 0 ms keep-alive lets the worker thread end once the queued
                // task finishes. A maximum of 1 with an unbounded queue runs tasks one at a time.
                // The profile write therefore happens off the thread that ran mode 2.
                final ThreadPoolExecutor finalExecutor3 = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                BackgroundTask initializer = new BackgroundTask(this.context, 3);
                finalExecutor3.execute(initializer);
                return;
            default:
                ProfileInstaller.writeProfile(this.context);
                return;
        }
    }
}
