/*
 * Joins two values by Java string concatenation, so a null operand shows as the text null and no
 * separator is added. The builder forms append to the caller's builder and return its whole
 * contents, including any text it already held.
 */
package util;

/**
 * 地址与文字拼接：各处"基础地址 + 路径"及同类拼接集中于此，按原样首尾相接，不增删斜杠。
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String join(String a, Object b) {
        return a + b;
    }

    public static String joinUrl(String a, Object b) {
        return a + b;
    }

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static String resolve(String a, Object b) {
        return a + b;
    }

    public static String concat(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendUrl(StringBuilder sb, String a, String b) {
        return append(sb, a, b);
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return append(sb, a, b);
    }
}
