/*
 * Handles the platform rule reply and renders it into the activity's WebView as inline HTML. A
 * successful body with state 200 and a data object has its content wrapped in a styled page, with
 * relative image paths pointed at the activity's base URL. Other outcomes go to the activity's
 * error page with a message, and a transport failure shows a fixed failure page.
 */
package com.calsafen.app.ui.mine;

import java.io.IOException;

import org.json.JSONObject;

import util.AppLog;

/**
 * Network callback for the platform rule request; it renders the content or an error page in the
 * activity's WebView.
 */
class PlatformRuleCallback implements okhttp3.Callback {
    /**
     * Activity whose WebView and base URL the render methods use.
     */
    final PlatformRuleActivity activity;

    public PlatformRuleCallback(PlatformRuleActivity activity) {
        this.activity = activity;
    }

    // 供 UI 线程任务分发类调用的入口
    public static void callShowNetworkError(PlatformRuleCallback callback) {
        callback.showNetworkError();
    }

    public static void callShowContent(PlatformRuleCallback callback, JSONObject data, String content) {
        callback.showContent(data, content);
    }

    private void showNetworkError() {
        // Static markup with a centered message; nothing from the request is included.
        PlatformRuleActivity.getWebView(activity)
                .loadDataWithBaseURL(null,
                        "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'><style>body{color:#222;font-size:16px;padding:20px;text-align:center;} </style></head><body><h2>加载失败</h2><p>请检查网络连接后重试</p></body></html>",
                        "text/html", "utf-8", null);
    }

    /**
     * Runs on the UI thread. The update time header is shown only when updateTime is non-empty.
     */
    private void showContent(JSONObject data, String content) {
        // optString with a default turns a missing updateTime into an empty string, which picks
        // the header without the time div.
        String updateTime = data.optString("updateTime", "");
        // Both headers share the same style block, and only the first opens the body with a
        // centered time div. Content is then appended with every src=" followed by / rewritten to
        // start with the base URL, so src="/img/a.png" becomes the base URL followed by
        // /img/a.png; single-quoted or absolute src values are left as they are.
        String header = !updateTime.isEmpty()
                ? AppLog.concat("<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'><style>body{color:#222;font-size:16px;padding:0 12px;line-height:1.6;} .time{color:#888;text-align:center;margin:12px 0;font-size:14px;} img{max-width:100%;height:auto;display:block;margin:12px auto;} p{margin:12px 0;text-align:justify;} strong{color:#333;} ul,ol{margin:12px 0;padding-left:20px;} li{margin:6px 0;} </style></head><body><div class='time'>",
                        updateTime, "</div>")
                : "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'><style>body{color:#222;font-size:16px;padding:0 12px;line-height:1.6;} .time{color:#888;text-align:center;margin:12px 0;font-size:14px;} img{max-width:100%;height:auto;display:block;margin:12px auto;} p{margin:12px 0;text-align:justify;} strong{color:#333;} ul,ol{margin:12px 0;padding-left:20px;} li{margin:6px 0;} </style></head><body>";
        // 将相对路径的图片地址补全为完整地址
        String html = header
                + content.replace("src=\"/", "src=\"" + PlatformRuleActivity.getBaseUrl(activity) + "/")
                + "</body></html>";
        // A null base URL means only absolute URLs resolve, which is why the relative src paths
        // were rewritten to the base URL first.
        PlatformRuleActivity.getWebView(activity).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        com.bumptech.glide.e_2.t("PlatformRule", "请求失败: " + e.getMessage(), e);
        // A transport failure shows a fixed page, with no server message.
        activity.runOnUiThread(new MineFinishRunnable(5, this));
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // body() can be null, so it is checked before string(), which consumes the stream and is
        // therefore called once here.
        if (response.isSuccessful() && response.body() != null) {
            String concatString = response.body().string();
            AppLog.logWithPrefix("接口返回: ", concatString, "PlatformRule");
            try {
                // A body that is not a JSON object throws JSONException here, which is caught
                // below as a parse failure.
                JSONObject json = new JSONObject(concatString);
                // Only a body state of 200 counts as success; a missing state defaults to -1 and
                // goes to the error path with the server msg.
                if (json.optInt("state", -1) == 200) {
                    // optJSONObject returns null when data is missing or not an object, which
                    // leads to the format-error page.
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // title is read but not used; the page title stays fixed at the text set
                        // in onCreate.
                        String title = data.optString("title", "平台规则");
                        // Missing content becomes an empty string, so the page shows only the
                        // header.
                        String content = data.optString("content", "");
                        // Data and content are handed to a runnable on the UI thread, since a
                        // WebView must be used from that thread.
                        activity.runOnUiThread(new MineTaskRunnable(this, data, content, 8));
                    } else {
                        PlatformRuleActivity.callShowErrorPage(activity, "数据格式错误");
                    }
                } else {
                    // A missing msg falls back to 请求失败.
                    String msg = json.optString("msg", "请求失败");
                    PlatformRuleActivity.callShowErrorPage(activity, msg);
                }
            } catch (Exception e) {
                com.bumptech.glide.e_2.t("PlatformRule", "解析响应失败: " + e.getMessage(), e);
                PlatformRuleActivity.callShowErrorPage(activity, "数据解析失败");
            }
        } else {
            // Example: a 404 reply shows 服务器响应错误: 404; a 2xx reply without a body also shows its
            // code here.
            PlatformRuleActivity.callShowErrorPage(activity, "服务器响应错误: " + response.code());
        }
    }
}
