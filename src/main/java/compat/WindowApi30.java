/*
 * Turns off decor fitting so window content extends under the system bars. The call exists only
 * from API 30, so callers must check the SDK level first.
 */
package compat;

import android.view.Window;

/**
 * Android 11+（API 30）的窗口配置：内容延伸到系统栏之下，由各视图自行处理 Insets。
 */
public final class WindowApi30 {

    private WindowApi30() {
    }

    public static void configure(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
