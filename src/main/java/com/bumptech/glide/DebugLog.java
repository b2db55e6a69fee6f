/*
 * Static debug logging helpers that both forward to e_2.o; logWithValue appends the value to the
 * prefix.
 */
package com.bumptech.glide;

/**
 * 调试日志，转发到 e_2。
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void d(String tag, String msg) {
        e_2.o(tag, msg);
    }

    public static void logWithValue(String prefix, Object value, String tag) {
        e_2.o(tag, prefix + value);
    }
}
