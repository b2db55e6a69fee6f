/*
 * Static helpers that forward debug messages to e_2.o and warnings to e_2.N.
 */
package com.bumptech.glide;

/**
 * 调试/警告日志，转发到 e_2。
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void debug(String tag, String msg) {
        e_2.o(tag, msg);
    }

    public static void warn(String tag, String msg) {
        e_2.N(tag, msg);
    }
}
