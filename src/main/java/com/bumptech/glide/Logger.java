/*
 * Static helpers: info goes straight to android.util.Log, while warn and error with a throwable
 * forward to e_2.N and e_2.t.
 */
package com.bumptech.glide;

import android.util.Log;

/**
 * 信息/警告/错误日志。
 */
public final class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        e_2.N(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e_2.t(tag, msg, tr);
    }
}
