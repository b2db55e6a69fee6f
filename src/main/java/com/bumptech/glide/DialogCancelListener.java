/*
 * Single static helper that forwards a debug message to e_2.o.
 */
package com.bumptech.glide;

/**
 * 调试日志，转发到 e_2。
 */
public final class DialogCancelListener {

    private DialogCancelListener() {
    }

    public static void log(String tag, String msg) {
        e_2.o(tag, msg);
    }
}
