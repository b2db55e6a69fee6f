/*
 * True only for null or zero length, so " " counts as not empty.
 */
package util;

/**
 * 文字判空。
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
