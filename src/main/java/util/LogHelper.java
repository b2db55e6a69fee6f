/*
 * Forwarding layer over AppLog's logging. StringBuilder methods go to log or logError,
 * String-prefix methods go to logConcat, and logParts goes to the two-pair logConcat.
 */
package util;

/**
 * "前缀 + 值"的调试/错误日志。
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void appendAndLog(StringBuilder sb, Object value, String tag) {
        // Appends value to sb in place, so reusing sb accumulates earlier values.
        AppLog.log(sb, value, tag);
    }

    public static void logAppend(StringBuilder sb, Object value, String tag) {
        AppLog.log(sb, value, tag);
    }

    public static void logErrorAppend(StringBuilder sb, Object value, String tag) {
        // The only method here that reaches logError, so its text goes to e_2.s rather than e_2.o.
        AppLog.logError(sb, value, tag);
    }

    public static void logWithPrefix(String prefix, Object value, String tag) {
        AppLog.logConcat(prefix, value, tag);
    }

    public static void logConcat(String prefix, Object value, String tag) {
        AppLog.logConcat(prefix, value, tag);
    }

    public static void logPair(String prefix, Object value, String tag) {
        AppLog.logConcat(prefix, value, tag);
    }

    public static void logParts(String p1, Object v1, String p2, Object v2, String tag) {
        AppLog.logConcat(p1, v1, p2, v2, tag);
    }
}
