/*
 * Joins a prefix and a text with no separator: join("a/", "b") gives "a/b", while join("a", "b")
 * gives "ab". A null part prints as "null".
 */
package strings;

/**
 * 把前缀（标签文字或基础地址）与正文首尾相接，前缀在前。
 */
public final class IconTextJoiner {

    private IconTextJoiner() {
    }

    public static String join(String prefix, String text) {
        return prefix + text;
    }

    public static String joinUrl(String base, String path) {
        return join(base, path);
    }
}
