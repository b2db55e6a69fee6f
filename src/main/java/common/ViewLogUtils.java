/*
 * Thin static delegates to AppLog: one inflates a layout using the parent's context, the other
 * passes a two-part prefixed message to AppLog.logConcat.
 */
package common;

import android.view.View;
import android.view.ViewGroup;

import util.AppLog;

/**
 * 布局加载与日志。
 */
public final class ViewLogUtils {

    private ViewLogUtils() {
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return AppLog.inflate(parent, layoutId, root, attachToRoot);
    }

    public static void logConcat(String p1, Object v1, String p2, Object v2, String tag) {
        AppLog.logConcat(p1, v1, p2, v2, tag);
    }
}
