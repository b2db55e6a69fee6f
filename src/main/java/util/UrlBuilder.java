/*
 * Starts StringBuilders from a base address for callers to append to; start, from and newBuilder
 * all make the same call.
 */
package util;

/**
 * 以基础地址开始拼接地址的 StringBuilder。
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static StringBuilder start(String base) {
        return new StringBuilder(base);
    }

    public static StringBuilder from(String base) {
        return start(base);
    }

    public static StringBuilder newBuilder(String base) {
        return start(base);
    }

    public static StringBuilder appendPath(String base, String path) {
        // No separator is inserted: "base/" with "list" gives "base/list", but "base" with "list"
        // gives "baselist".
        return new StringBuilder(base).append(path);
    }
}
