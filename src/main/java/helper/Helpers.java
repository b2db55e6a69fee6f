/*
 * Forwards to AppLog to inflate a layout with the parent's context, and to start a builder of the
 * form a + index + b.
 */
package helper;

import android.view.View;
import android.view.ViewGroup;

import util.AppLog;

/**
 * 列表项布局加载与带序号的日志文字。
 */
public final class Helpers {

    private Helpers() {
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return AppLog.inflate(parent, layoutId, root, attachToRoot);
    }

    public static StringBuilder startBuilder(int index, String a, String b) {
        // For example, index 3 with a "item " and b ": " gives "item 3: ", ready for more appends.
        return AppLog.indexedBuilder(index, a, b);
    }
}
