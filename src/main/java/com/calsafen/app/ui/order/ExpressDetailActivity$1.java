/*
 * Handles the asynchronous reply to the shipment-trace request made by ExpressDetailActivity.
 * onResponse reads the body on the OkHttp worker thread. Non-2xx replies, JSON construction
 * failures and, from onFailure, transport errors go to ResponseDispatchRunnable with a kind number
 * for the main thread. A parsed reply instead posts a lambda that chooses between the traceInfos
 * list, the oldTraceInfo fallback and the empty state. The three static show methods and that
 * lambda each hide the shared loading layout before calling back into the activity through its
 * static accessors.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import util.AppLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

// 物流信息请求回调；失败经 ResponseDispatchRunnable 切回主线程：
// kind0: 非 2xx 响应
// kind1: 响应解析失败
// kind2: 请求失败
class ExpressDetailActivity$1 implements Callback {
    /**
     * The activity whose views every handler here updates; it is held from enqueue until the
     * callback has run.
     */
    final ExpressDetailActivity activity;
    public ExpressDetailActivity$1(ExpressDetailActivity activity) {
        this.activity = activity;
    }

    // 供 ResponseDispatchRunnable 在主线程回调（kind0/1/2 分发）
    public static void showParseError(ExpressDetailActivity$1 o, Exception e) {
        // Loading is hidden here because showEmpty only swaps the list and empty layouts and never
        // touches the loading view; the toast appends the exception message to a fixed prefix.
        ExpressDetailActivity.getLoadingLayout(o.activity).setVisibility(View.GONE);
        Toast.makeText(o.activity,
                "\u89e3\u6790\u7269\u6d41\u4fe1\u606f\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        ExpressDetailActivity.showEmpty(o.activity);
    }

    public static void showRequestError(ExpressDetailActivity$1 o, IOException e) {
        ExpressDetailActivity.getLoadingLayout(o.activity).setVisibility(View.GONE);
        Toast.makeText(o.activity,
                "\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u5931\u8d25: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        ExpressDetailActivity.showEmpty(o.activity);
    }

    /**
     * For 401 and 403 the toast gets a fixed message of its own; any other code keeps the generic
     * prefix with the number appended, so a 500 reply ends in "HTTP 500".
     */
    public static void showHttpError(ExpressDetailActivity$1 o, Response response) {
        ExpressDetailActivity.getLoadingLayout(o.activity).setVisibility(View.GONE);

        String errorMsg = "\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u5931\u8d25: HTTP " + response.code();
        if (response.code() == 401) {
            errorMsg = "\u672a\u6388\u6743\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55";
        } else if (response.code() == 403) {
            errorMsg = "\u6ca1\u6709\u6743\u9650\u8bbf\u95ee\u8be5\u8d44\u6e90";
        }

        Toast.makeText(o.activity, errorMsg, Toast.LENGTH_SHORT).show();
        ExpressDetailActivity.showEmpty(o.activity);
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Runs on an OkHttp worker thread, so the UI work is posted; kind 2 marks a failure where
        // no Response exists.
        Log.e("ExpressDetailActivity", "\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u8bf7\u6c42\u5931\u8d25", e);
        activity.runOnUiThread(new ResponseDispatchRunnable(this, e, 2));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A response body can be consumed only once, so it is kept as a string for both the log
        // line and the JSON parse; a non-2xx body is therefore read before the early return.
        String responseBody = response.body().string();
        com.bumptech.glide.e_2.o("ExpressDetailActivity",
                String.format("\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u54cd\u5e94: code=%d, body=%s",
                        new Object[]{response.code(), responseBody}));

        // isSuccessful accepts codes 200 to 299; anything else takes the HTTP-error path with the
        // whole Response, whose code is read later on the main thread.
        if (!response.isSuccessful()) {
            activity.runOnUiThread(new ResponseDispatchRunnable(this, response, 0));
            return;
        }

        // The try covers only what runs on this thread; the lambda posted below runs later on the
        // main thread, outside this block, so exceptions thrown inside it are not caught here.
        try {
            JSONObject jsonObj = new JSONObject(responseBody);
            // A missing or non-numeric state becomes -1 and so takes the error branch; a missing
            // msg becomes empty and is replaced by a generic message.
            final int state = jsonObj.optInt("state", -1);
            final String msg = jsonObj.optString("msg", "");
            com.bumptech.glide.e_2.o("ExpressDetailActivity",
                    String.format("\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u54cd\u5e94\u89e3\u6790: state=%d, msg=%s", new Object[]{state, msg}));
            // jsonObj, state and msg are captured for the main thread, where all view changes must
            // happen.
            activity.runOnUiThread(() -> {
                ExpressDetailActivity.getLoadingLayout(activity).setVisibility(View.GONE);
                // Any state other than 200 skips data entirely. For example,
                // {"state":200,"data":{"traceInfos":[]}} finds no usable traceInfos and no
                // oldTraceInfo, so it shows the empty state with a toast.
                if (state == 200) {
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        JSONArray traceInfos = data.optJSONArray("traceInfos");
                        AppLog.appendAndLog(new StringBuilder("traceInfos: "), (traceInfos != null ? traceInfos.toString() : "null"), "ExpressDetailActivity");
                        if (traceInfos != null && traceInfos.length() > 0) {
                            ExpressDetailActivity.showExpressList(activity, traceInfos);
                        } else {
                            // Fallback when traceInfos is missing or empty: oldTraceInfo is used
                            // only if its routeList has at least one entry.
                            JSONObject oldTraceInfo = data.optJSONObject("oldTraceInfo");
                            if (oldTraceInfo != null) {
                                com.bumptech.glide.e_2.o("ExpressDetailActivity", "oldTraceInfo: " + oldTraceInfo.toString());
                                JSONArray routeList = oldTraceInfo.optJSONArray("routeList");
                                if (routeList != null && routeList.length() > 0) {
                                    // Wrapping the old trace in a one-element array lets it reuse
                                    // the same per-card rendering, which reads routeList from its
                                    // "trace" field or, lacking one, from the card itself.
                                    JSONArray traceArray = new JSONArray();
                                    traceArray.put(oldTraceInfo);
                                    ExpressDetailActivity.showExpressList(activity, traceArray);
                                } else {
                                    ExpressDetailActivity.showEmpty(activity);
                                    Toast.makeText(activity, "\u6682\u65e0\u76f8\u5173\u7269\u6d41\u4fe1\u606f", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ExpressDetailActivity.showEmpty(activity);
                                Toast.makeText(activity, "\u6682\u65e0\u76f8\u5173\u7269\u6d41\u4fe1\u606f", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ExpressDetailActivity.showEmpty(activity);
                        Toast.makeText(activity, "\u6682\u65e0\u76f8\u5173\u7269\u6d41\u4fe1\u606f", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String message = msg.isEmpty() ? "\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u5931\u8d25" : msg;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    ExpressDetailActivity.showEmpty(activity);
                }
            });
        } catch (Exception e) {
            Log.e("ExpressDetailActivity", "\u89e3\u6790\u7269\u6d41\u4fe1\u606f\u54cd\u5e94\u5931\u8d25", e);
            // Kind 1 carries the parse exception to the main thread.
            activity.runOnUiThread(new ResponseDispatchRunnable(this, e, 1));
        }
    }
}
