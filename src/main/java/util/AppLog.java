/*
 * Static helpers for repeated patterns: prefixed log lines, request builders with two headers,
 * layout inflation, trimmed input text and small string joins. Most public methods are aliases for
 * one core method per group: log, logError, logConcat, formatError, newRequestBuilder, inflate,
 * textOf, builderOf and concat. A change to a core method therefore applies to all of its aliases.
 * Text goes to e_2 methods, except in info, which calls android.util.Log.i directly.
 */
package util;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bumptech.glide.e_2;

import okhttp3.Request;

/**
 * 日志与字符串拼接的公共小工具：各页面把"前缀 + 值"的日志、请求头、布局加载等重复代码集中到这里。
 */
public final class AppLog {

    private AppLog() {
    }

    // ---- 调试日志：StringBuilder 前缀 + 值 ----

    public static void log(StringBuilder sb, Object value, String tag) {
        // Appends to the caller's builder, so reuse accumulates: a builder holding "page=" logged
        // with 2 and then 3 gives "page=2" and then "page=23".
        e_2.o(tag, sb.append(value).toString());
    }

    /**
     * From here to appendAndLog every method only forwards to log; the names differ but the
     * behaviour is the same.
     */
    public static void logAppend(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logAppended(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logAppendedInt(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    /**
     * logValue and logWithValue also exist with a String first parameter, and Java picks the
     * overload from the static type of the first argument.
     */
    public static void logWithInt(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logBuilder(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logBuilderInt(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logWithCode(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logWithId(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logWithPage(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logWithValue(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logCode(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logCount(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void logValue(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    public static void appendAndLog(StringBuilder sb, Object value, String tag) {
        log(sb, value, tag);
    }

    // ---- 错误日志：StringBuilder 前缀 + 值 ----

    public static void logError(StringBuilder sb, Object value, String tag) {
        // The same accumulating append as log, but the text goes to e_2.s instead of e_2.o.
        e_2.s(tag, sb.append(value).toString());
    }

    public static void logErrorWithValue(StringBuilder sb, Object value, String tag) {
        logError(sb, value, tag);
    }

    public static void logFailedCode(StringBuilder sb, Object value, String tag) {
        logError(sb, value, tag);
    }

    // ---- 调试日志：字符串前缀 + 值 ----

    public static void logConcat(String prefix, Object value, String tag) {
        // A null value prints as "null", e.g. "id=" and null give "id=null".
        e_2.o(tag, prefix + value);
    }

    /**
     * This method and the ones after it, up to v, only forward to logConcat.
     */
    public static void logValue(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logResponse(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logInfo(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logJoined(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logMessage(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logPrefixed(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logWithPrefix(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void logWithValue(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void v(String prefix, Object value, String tag) {
        logConcat(prefix, value, tag);
    }

    public static void info(String prefix, Object value, String tag) {
        // Unlike the other prefix methods, it bypasses e_2 and writes to android.util.Log at info
        // level.
        Log.i(tag, prefix + value);
    }

    // ---- 两段"前缀 + 值"的日志 ----

    public static void logConcat(String p1, Object v1, String p2, Object v2, String tag) {
        // Joined left to right: "page=", 2, ", size=", 20 gives "page=2, size=20".
        e_2.o(tag, p1 + v1 + p2 + v2);
    }

    public static void logJoined(String p1, Object v1, String p2, Object v2, String tag) {
        logConcat(p1, v1, p2, v2, tag);
    }

    public static void logFields(String p1, Object v1, String p2, Object v2, String tag) {
        logConcat(p1, v1, p2, v2, tag);
    }

    public static void logRequest(String p1, Object v1, String p2, Object v2, String tag) {
        logConcat(p1, v1, p2, v2, tag);
    }

    public static void logPair(String p1, Object v1, String p2, Object v2, String tag) {
        logConcat(p1, v1, p2, v2, tag);
    }

    public static void joinAndLog(String p1, Object v1, String p2, Object v2, String tag) {
        logConcat(p1, v1, p2, v2, tag);
    }

    public static void w(String p1, Object v1, String p2, Object v2, String tag) {
        // The same text as logConcat, but sent to e_2.N.
        e_2.N(tag, p1 + v1 + p2 + v2);
    }

    public static void warn(String p1, Object v1, String p2, Object v2, String tag) {
        w(p1, v1, p2, v2, tag);
    }

    // ---- 记录异常并返回以 prefix 开头的提示文字 ----

    public static StringBuilder formatError(String tag, String msg, Throwable e, String prefix) {
        // The exception goes to e_2.t together with msg. The returned builder holds only prefix,
        // e.g. "Error: ", so the caller appends its own detail.
        e_2.t(tag, msg, e);
        return new StringBuilder(prefix);
    }

    /**
     * This and the following builder methods only forward to formatError.
     */
    public static StringBuilder errorBuilder(String tag, String msg, Throwable e, String prefix) {
        return formatError(tag, msg, e, prefix);
    }

    public static StringBuilder logErrorAndBuild(String tag, String msg, Throwable e, String prefix) {
        return formatError(tag, msg, e, prefix);
    }

    public static StringBuilder logAndBuild(String tag, String msg, Throwable e, String prefix) {
        return formatError(tag, msg, e, prefix);
    }

    public static StringBuilder logAndStart(String tag, String msg, Throwable e, String prefix) {
        return formatError(tag, msg, e, prefix);
    }

    public static StringBuilder logErrorAndStart(String tag, String msg, Throwable e, String prefix) {
        return formatError(tag, msg, e, prefix);
    }

    public static StringBuilder logErrorWithMessage(String tag, String msg, Throwable e, String prefix) {
        return formatError(tag, msg, e, prefix);
    }

    // ---- 请求 ----

    /** 以 url 和两个请求头开始一个请求 */
    public static Request.Builder newRequestBuilder(String url, String name1, String value1, String name2, String value2) {
        // addHeader appends rather than replaces, so if name1 equals name2 both headers are sent.
        // url(String) throws IllegalArgumentException for text that is not an http or https URL.
        // The builder is returned unbuilt, so callers can add more before build().
        return new Request.Builder().url(url).addHeader(name1, value1).addHeader(name2, value2);
    }

    public static Request.Builder newRequest(String url, String name1, String value1, String name2, String value2) {
        // The other request methods only forward to newRequestBuilder.
        return newRequestBuilder(url, name1, value1, name2, value2);
    }

    public static Request.Builder createRequestBuilder(String url, String name1, String value1, String name2, String value2) {
        return newRequestBuilder(url, name1, value1, name2, value2);
    }

    public static Request.Builder buildRequest(String url, String name1, String value1, String name2, String value2) {
        return newRequestBuilder(url, name1, value1, name2, value2);
    }

    public static Request.Builder requestWithHeaders(String url, String name1, String value1, String name2, String value2) {
        return newRequestBuilder(url, name1, value1, name2, value2);
    }

    /** 加请求头 name = prefix + value（如 "Bearer " + token） */
    public static void appendHeader(StringBuilder prefix, String value, Request.Builder builder, String name) {
        // Writes into prefix itself: a builder holding "Bearer " with value "abc" sends "Bearer
        // abc" and keeps that text, so reusing it would give "Bearer abcabc".
        builder.addHeader(name, prefix.append(value).toString());
    }

    public static void addAuthorization(StringBuilder prefix, String value, Request.Builder builder, String name) {
        appendHeader(prefix, value, builder, name);
    }

    // ---- 视图与文字 ----

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // The inflater comes from parent's context, while root and attachToRoot decide layout
        // params and attachment. parent is used for nothing else.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflate(parent, layoutId, root, attachToRoot);
    }

    public static View h(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflate(parent, layoutId, root, attachToRoot);
    }

    /** 输入框去掉首尾空白后的文字 */
    public static String textOf(EditText editText) {
        // trim() removes only characters up to U+0020, so full-width spaces stay. Input that is
        // only such whitespace gives "".
        return editText.getText().toString().trim();
    }

    public static String getText(EditText editText) {
        return textOf(editText);
    }

    public static StringBuilder builderOf(String a, Object value, String b) {
        // Returns a new builder, e.g. "(", 5, ")" gives "(5)", open for further appends.
        return new StringBuilder(a).append(value).append(b);
    }

    public static StringBuilder buildMessage(String a, Object value, String b) {
        return builderOf(a, value, b);
    }

    public static StringBuilder indexedBuilder(int index, String a, String b) {
        return new StringBuilder(a).append(index).append(b);
    }

    public static String concat(String a, Object value, String b) {
        // For example, "<b>", 3, "</b>" gives "<b>3</b>". No escaping is applied, so value is
        // inserted as it is.
        return a + value + b;
    }

    public static String joinHtml(String a, Object value, String b) {
        return concat(a, value, b);
    }
}
