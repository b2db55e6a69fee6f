/*
 * OkHttp callback for the store-detail request of StoreInfoActivity; it runs off the UI thread and
 * posts every UI effect through runOnUiThread as a StoreErrorRunnable or PayResultMessage carrying
 * a type code. An HTTP 401 or 403, or a body with state 259 or one particular msg text, clears
 * every entry in prefs and posts the session-expired path. Other HTTP failures, a state other than
 * 200, or parse errors post error handlers. On success the body is parsed with the activity's
 * Gson, the raw JSON is cached under cacheKey with a millisecond timestamp under cacheKey +
 * "_time", and the parsed object is posted.
 */
package store;

import app.ui.util.PayResultMessage;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.content.SharedPreferences;
import android.util.Log;

import com.bumptech.glide.e_2;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.model.StoreDetailResponse;

import util.AppLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DetailResponseCallback implements Callback {
    public final StoreInfoActivity activity;
    public final String url;
    public final SharedPreferences prefs;
    public final String cacheKey;

    /**
     * url is used only in the failure log; cacheKey names both cache entries.
     */
    public DetailResponseCallback(StoreInfoActivity activity, String url, SharedPreferences prefs, String cacheKey) {
        this.activity = activity;
        this.url = url;
        this.prefs = prefs;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        Log.e("StoreInfoActivity", "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: ".concat(url), exception);
        // Code 0 makes StoreErrorRunnable show the network-error message.
        StoreErrorRunnable runnable = new StoreErrorRunnable(this, 0);
        activity.runOnUiThread(runnable);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        e_2.o("StoreInfoActivity", String.format("\u6536\u5230\u7f51\u7edc\u54cd\u5e94: code=%d, message=%s", new Object[]{Integer.valueOf(response.code()), response.message()}));
        if (!response.isSuccessful()) {
            // The error body may be null; reading it consumes it.
            String errorBody = response.body() != null ? response.body().string() : "";
            Log.e("StoreInfoActivity", String.format("HTTP\u9519\u8bef: code=%d, body=%s", new Object[]{Integer.valueOf(response.code()), errorBody}));
            if (response.code() == 401 || response.code() == 403) {
                e_2.o("StoreInfoActivity", "\u8ba4\u8bc1\u5931\u8d25\uff0c\u6e05\u7a7a\u767b\u5f55\u4fe1\u606f");
                // clear() removes every entry in this preferences file, not just a token.
                prefs.edit().clear().apply();
                activity.runOnUiThread(new StoreErrorRunnable(this, 1));
            } else {
                activity.runOnUiThread(new PayResultMessage(this, 4, response));
            }
            return;
        }
        String json2 = response.body().string();
        AppLog.appendAndLog(new StringBuilder("\u54cd\u5e94\u6570\u636e\u957f\u5ea6: "), json2 != null ? json2.length() : 0, "StoreInfoActivity");

        try {
            JSONObject jsonResponse = new JSONObject(json2);
            // Defaults to -1, so a missing state falls into the non-200 branch.
            int serverState = jsonResponse.optInt("state", -1);
            String serverMsg = jsonResponse.optString("msg", "");
            e_2.o("StoreInfoActivity", String.format("\u54cd\u5e94\u72b6\u6001: state=%d, msg=%s", new Object[]{Integer.valueOf(serverState), serverMsg}));
            if (serverState == 259 || "\u672a\u6388\u6743".equals(serverMsg)) {
                e_2.o("StoreInfoActivity", "token\u65e0\u6548\u6216\u672a\u6388\u6743\uff0c\u6e05\u7a7a\u767b\u5f55\u4fe1\u606f");
                prefs.edit().clear().apply();
                // Code 2 is handled the same way as code 1: toast, then finish.
                activity.runOnUiThread(new StoreErrorRunnable(this, 2));
                return;
            }
            if (serverState != 200) {
                Log.e("StoreInfoActivity", String.format("\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef\u72b6\u6001: state=%d, msg=%s", new Object[]{Integer.valueOf(serverState), serverMsg}));
                activity.runOnUiThread(new PayResultMessage(this, 6, serverMsg));
                return;
            }
            // The same text is parsed a second time, into the model class.
            StoreDetailResponse resultObj = activity.gson.fromJson(json2, StoreDetailResponse.class);
            // A null result or null data posts code 3, the empty-data message.
            if (resultObj != null && resultObj.getData() != null) {
                e_2.o("StoreInfoActivity", "\u6210\u529f\u89e3\u6790\u54cd\u5e94\u6570\u636e\uff0c\u4fdd\u5b58\u5230\u7f13\u5b58");
                ((SharedPreferences) activity.cacheManager.payload).edit().putString(cacheKey, json2).apply();
                ((SharedPreferences) activity.cacheManager.payload).edit().putLong(cacheKey + "_time", System.currentTimeMillis()).apply();
                e_2.o("StoreInfoActivity", "\u7f13\u5b58\u4fdd\u5b58\u6210\u529f");
                activity.runOnUiThread(new PayResultMessage(this, 5, resultObj));
            } else {
                Log.e("StoreInfoActivity", "\u89e3\u6790\u540e\u7684\u6570\u636e\u4e3a\u7a7a: response=" + resultObj);
                activity.runOnUiThread(new StoreErrorRunnable(this, 3));
            }
        } catch (JSONException e_json) {
            Log.e("StoreInfoActivity", "JSON\u89e3\u6790\u5931\u8d25", e_json);
            activity.runOnUiThread(new StoreErrorRunnable(this, 4));
        } catch (Exception e_other) {
            Log.e("StoreInfoActivity", "\u89e3\u6790\u54cd\u5e94\u6570\u636e\u5931\u8d25", e_other);
            activity.runOnUiThread(new PayResultMessage(this, 7, e_other));
        }
    }
}
