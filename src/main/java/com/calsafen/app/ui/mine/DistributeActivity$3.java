/*
 * Handles the member-info reply for the distribute page: a body with state 200 and a non-null
 * data.distributeMember marks the member as a distributor, and the result is posted to
 * showDistributor. Non-200 states return quietly and parse failures only log; neither calls
 * showDistributor.
 */
package com.calsafen.app.ui.mine;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of the member's info: a member with data.distributeMember is a distributor. Any failure
 * leaves both distributor buttons hidden.
 */
class DistributeActivity$3 implements Callback {
    final DistributeActivity activity;

    DistributeActivity$3(DistributeActivity activity) {
        this.activity = activity;
    }

    static void resetStatusLoading(DistributeActivity$3 callback) {
        // statusLoading is set by loadStatus before the request is sent; this clears it.
        callback.activity.statusLoading = false;
    }

    static void logStatusSuccess(DistributeActivity$3 callback) {
        com.bumptech.glide.e_2.o("DistributeActivity", "分销状态加载成功");
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DistributeActivity", "分销状态请求失败", e);
        activity.runOnUiThread(new DistributeTaskRunnable(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Posted on every response before the body is read, so it runs whatever the parse outcome.
        activity.runOnUiThread(new DistributeTaskRunnable(this, 0));
        try {
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (json.get("state").getAsInt() != 200) return;
            JsonObject data = json.getAsJsonObject("data");
            // Example: {"distributeMember":null} or no such key gives false, so the
            // become-distributor button shows.
            boolean distributor = data.has("distributeMember") && !data.get("distributeMember").isJsonNull();
            activity.runOnUiThread(() -> activity.showDistributor(distributor));
            activity.runOnUiThread(new DistributeTaskRunnable(this, 1));
        } catch (RuntimeException e) {
            Log.e("DistributeActivity", "分销状态解析失败", e);
        }
    }
}
