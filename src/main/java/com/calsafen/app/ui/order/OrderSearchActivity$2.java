/*
 * Handles the reply to one order-search request on OkHttp's callback thread and hands each outcome
 * to the activity's UI thread. It keeps the activity and the keyword the request was sent with,
 * and both callbacks first compare the trimmed keyword with the activity's currentQuery, dropping
 * the reply when they differ. A reply whose JSON state is 200 and whose data.records array is
 * non-empty is parsed into order items and posted with them. Every other outcome posts an
 * OrderSearchTask with its own kind number. The static helpers forward to the activity's
 * showEmptyState or showResults.
 */
package com.calsafen.app.ui.order;

import util.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderSearchActivity$2 implements Callback {

    final OrderSearchActivity activity;
    /**
     * Stored as passed and trimmed at each comparison, because currentQuery holds trimmed text;
     * "ab " still matches a currentQuery of "ab".
     */
    final String keyword;

    public OrderSearchActivity$2(OrderSearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    public static void showEmptyOnFailure(OrderSearchActivity$2 searchCallback) {
        searchCallback.activity.showEmptyState();
    }

    public static void showEmptyOnResponse(OrderSearchActivity$2 searchCallback) {
        searchCallback.activity.showEmptyState();
    }

    public static void showFetchedResults(OrderSearchActivity$2 searchCallback, List results) {
        searchCallback.activity.showResults(results);
    }

    public static void showEmptyAfterResponse(OrderSearchActivity$2 searchCallback) {
        searchCallback.activity.showEmptyState();
    }

    public static void showEmptyForMissingData(OrderSearchActivity$2 searchCallback) {
        searchCallback.activity.showEmptyState();
    }

    public static void showEmptyForNoRecords(OrderSearchActivity$2 searchCallback) {
        searchCallback.activity.showEmptyState();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderSearchActivity", "搜索请求失败", e);
        // A reply for a query that is no longer current is dropped.
        if (!keyword.trim().equals(activity.currentQuery)) {
            return;
        }
        // onFailure runs on an OkHttp thread, so the view change is posted to the main thread;
        // kind 4 marks the network-failure case.
        activity.runOnUiThread(new OrderSearchTask(this, 4));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is kept as a string for both the log and the
        // parser.
        String body = response.body().string();
        AppLog.logResponse("搜索响应: ", body, "OrderSearchActivity");
        // The check comes after logging, so stale replies still appear in the log but never reach
        // the screen.
        if (!keyword.trim().equals(activity.currentQuery)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(body);
            // This tests the "state" field inside the JSON, not the HTTP status; a body without
            // "state" gives optInt 0 and takes the failure branch.
            if (json.optInt("state") == HttpURLConnection.HTTP_OK) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray records = data.optJSONArray("records");
                    // A missing records array and an empty one are treated alike and show the
                    // empty state.
                    if (records == null || records.length() <= 0) {
                        activity.runOnUiThread(new OrderSearchTask(this, 0));
                        return;
                    }

                    // Parsing happens here on the callback thread, so only the finished list is
                    // handed to the UI thread.
                    List<OrderListActivity.OrderItem> orders = activity.parseSearchResults(records);
                    activity.runOnUiThread(new OrderDispatchTask(this, 12, orders));
                } else {
                    activity.runOnUiThread(new OrderSearchTask(this, 1));
                }
            } else {
                // optString yields an empty string when "msg" is absent, so the warning is still
                // logged.
                String msg = json.optString("msg");
                Log.w("OrderSearchActivity", "搜索失败: " + msg);
                activity.runOnUiThread(new OrderSearchTask(this, 2));
            }
        } catch (Exception e) {
            // Any parse error, such as a body that is not JSON, ends in the empty state rather
            // than reaching OkHttp.
            Log.e("OrderSearchActivity", "解析搜索结果异常", e);
            activity.runOnUiThread(new OrderSearchTask(this, 3));
        }
    }
}
