/*
 * Receives the storeIndex reply for DecorateHomeFragment and turns it into the DecorateItem list
 * shown by the fragment's adapter. Parsing runs on OkHttp's worker thread, and results are posted
 * to the host activity's UI thread through CallbackRouter or StoreActivityTask with an outcome
 * code. The static relays forward to private handlers that either refill the fragment's items and
 * notify the adapter or show a toast. Every post is skipped when the fragment has no activity, so
 * a detached fragment gets no UI work.
 */
package com.calsafen.app.ui.store;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsafen.app.model.decorate.DecorateItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Response handler for DecorateHomeFragment. The decoration arrives as a JSON array string in
 * data.data; the view work runs on the UI thread.
 */
class DecorateHomeFragment$1 implements Callback {
    final DecorateHomeFragment fragment;

    public DecorateHomeFragment$1(DecorateHomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static relays that the runOnUiThread lambdas call into the private handlers.
     */
    public static void showFailure(DecorateHomeFragment$1 o, IOException e) {
        o.onRequestFailed(e);
    }

    public static void updateItems(DecorateHomeFragment$1 o, List list) {
        o.onItemsLoaded(list);
    }

    public static void showResponseError(DecorateHomeFragment$1 o, Response response) {
        o.onHttpError(response);
    }

    public static void showParseError(DecorateHomeFragment$1 o) {
        o.onParseError();
    }

    private void onRequestFailed(IOException e) {
        Toast.makeText(fragment.getContext(), "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void onItemsLoaded(List<DecorateItem> list) {
        // items is the same final list the adapter was created with, so it is cleared and refilled
        // in place rather than replaced, and then the adapter is told the whole data set changed.
        fragment.items.clear();
        fragment.items.addAll(list);
        // adapter stays null until onCreateView has run.
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }

    private void onHttpError(Response response) {
        Toast.makeText(fragment.getContext(), "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }

    private void onParseError() {
        Toast.makeText(fragment.getContext(), "数据解析失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DecorateHomeFragment", "loadDecoration: 请求失败", e);
        // getActivity() is null once the fragment is detached; in that case the failure is only
        // logged.
        if (fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(new CallbackRouter(this, e, 6));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new CallbackRouter(this, response, 8));
            }
            return;
        }
        // Reading the body is outside the try, so an IOException here escapes onResponse and no
        // toast is shown.
        String responseBody = response.body().string();
        try {
            // optJSONObject gives null when the outer data is missing or is not an object, which
            // leads to an empty list below.
            JSONObject data = new JSONObject(responseBody).optJSONObject("data");
            // optString turns a non-string value into its text, so data.data may be either a JSON
            // string holding the array or the array itself; a missing outer data or a null inner
            // value gives empty text.
            String decorateData = data != null && !data.isNull("data") ? data.optString("data") : "";
            // No decoration (empty text) shows an empty page.
            List<DecorateItem> list = TextUtils.isEmpty(decorateData) ? new ArrayList<>()
                    : new Gson().fromJson(decorateData, TypeToken.getParameterized(List.class, DecorateItem.class).getType());
            // Checked again because the fragment may have been detached while the response was
            // being parsed.
            if (fragment.getActivity() == null) return;
            fragment.getActivity().runOnUiThread(new CallbackRouter(this, list, 7));
        } catch (Exception e) {
            Log.e("DecorateHomeFragment", "loadDecoration: 数据解析异常", e);
            if (fragment.getActivity() == null) return;
            fragment.getActivity().runOnUiThread(new StoreActivityTask(this, 0));
        }
    }
}
