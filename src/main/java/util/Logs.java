/*
 * Single forwarder to AppLog.formatError, which logs the exception and returns a new builder
 * holding prefix.
 */
package util;

/**
 * 记录异常并返回以 prefix 开头的提示文字。
 */
public final class Logs {

    private Logs() {
    }

    public static StringBuilder errorBuilder(String tag, String msg, Throwable e, String prefix) {
        return AppLog.formatError(tag, msg, e, prefix);
    }
}
