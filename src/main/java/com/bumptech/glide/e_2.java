/*
 * Static logging facade in which each method passes its caller's tag and message to one
 * android.util.Log level.
 */
package com.bumptech.glide;

import android.util.Log;

/**
 * 应用日志门面：按级别转发到 android.util.Log。
 */
public final class e_2 {

    /**
     * Only C reads this; the logging methods take their tag from the caller.
     */
    private static final String TAG = "App";

    private e_2() {
    }

    /** 调试日志 */
    public static void o(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** 错误日志 */
    public static void s(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** 带异常的错误日志 */
    public static void t(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** 警告日志 */
    public static void N(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** 是否输出警告及以上级别的详细日志 */
    public static boolean C() {
        // Checks the fixed tag at WARN level, independent of any tag passed to the other methods.
        return Log.isLoggable(TAG, Log.WARN);
    }
}
