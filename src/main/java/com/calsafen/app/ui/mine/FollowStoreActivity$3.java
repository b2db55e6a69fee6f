/*
 * Handles the reply to one followed-store page request. onResponse reads the body on the OkHttp
 * worker thread and turns each entry of data.storeList into a StoreBean. It then posts the list to
 * the UI thread through MineListRunnable. Transport failures, non-success statuses, parse
 * exceptions and state 259 are posted the same way, each to a helper that shows a toast or opens
 * the login screen. The activity's list, adapter, paging fields and loading flag are reached only
 * through FollowStoreActivity's static accessors. The loading flag is cleared on each path,
 * directly here or, on success, by applyStoreList.
 */
package com.calsafen.app.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.calsafen.app.adapter.FollowStoreAdapter;
import com.calsafen.app.ui.login.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.AppLog;

class FollowStoreActivity$3 implements okhttp3.Callback {
    /**
     * Owning screen whose list, views and paging state this callback updates.
     */
    final FollowStoreActivity activity;
    /**
     * Refresh flag captured when the request was sent; it is forwarded with the parsed list so the
     * UI step knows whether to replace or append rows.
     */
    final boolean isRefresh;

    public FollowStoreActivity$3(FollowStoreActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    // 供 UI 线程任务分发类调用的入口
    public static void callShowHttpError(FollowStoreActivity$3 callback, okhttp3.Response response) {
        callback.showHttpError(response);
    }

    public static void callShowFailure(FollowStoreActivity$3 callback, IOException e) {
        callback.showFailure(e);
    }

    public static void callApplyStoreList(FollowStoreActivity$3 callback, boolean refresh, ArrayList list) {
        callback.applyStoreList(refresh, list);
    }

    public static void callRedirectToLogin(FollowStoreActivity$3 callback) {
        callback.redirectToLogin();
    }

    public static void callShowParseError(FollowStoreActivity$3 callback) {
        callback.showParseError();
    }

    /**
     * Only stops the spinner; onFailure itself resets the loading flag right after posting this.
     */
    private void showFailure(IOException e) {
        Toast.makeText(activity, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        FollowStoreActivity.getSwipeRefreshLayout(activity).setRefreshing(false);
    }

    private void redirectToLogin() {
        Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TOP opens the login screen, and finish() removes this list so Back
        // does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void applyStoreList(boolean refresh, List list) {
        // A refresh empties the old rows before appending, so page 1 replaces the list instead of
        // adding to it.
        if (refresh) {
            FollowStoreActivity.getStoreList(activity).clear();
        }
        FollowStoreActivity.getStoreList(activity).addAll(list);
        FollowStoreActivity.getAdapter(activity).notifyDataSetChanged();
        FollowStoreActivity.getSwipeRefreshLayout(activity).setRefreshing(false);
        // A full page of 10 or more means another page may exist; for example 7 items set hasMore
        // false and show the footer.
        FollowStoreActivity.setHasMore(activity, list.size() >= 10);
        if (!FollowStoreActivity.getHasMore(activity)) {
            FollowStoreActivity.getTvNoMore(activity).setVisibility(View.VISIBLE);
        } else {
            FollowStoreActivity.getTvNoMore(activity).setVisibility(View.GONE);
        }
        // An empty list shows the no-followed-stores text, a non-empty one the no-more text.
        if (FollowStoreActivity.getStoreList(activity).isEmpty()) {
            FollowStoreActivity.getTvNoMore(activity).setText("暂无关注店铺");
        } else {
            FollowStoreActivity.getTvNoMore(activity).setText("没有更多了");
        }
        // Keeps the empty-state footer visible when a refresh returned nothing.
        if (refresh && FollowStoreActivity.getStoreList(activity).isEmpty()) {
            FollowStoreActivity.getTvNoMore(activity).setVisibility(View.VISIBLE);
        }
        // The page number advances only when items arrived; page 2 with 10 items makes currentPage
        // 3, while an empty page leaves it unchanged.
        if (list.size() > 0) {
            FollowStoreActivity.setCurrentPage(activity, FollowStoreActivity.getCurrentPage(activity) + 1);
        }
        // Cleared here on the UI thread after the rows are in the list, so the scroll listener
        // cannot start the next page before this one is shown.
        FollowStoreActivity.clearLoading(activity);
    }

    private void showParseError() {
        Toast.makeText(activity, "数据解析失败", Toast.LENGTH_SHORT).show();
        FollowStoreActivity.getSwipeRefreshLayout(activity).setRefreshing(false);
    }

    private void showHttpError(okhttp3.Response response) {
        Toast.makeText(activity, "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
        FollowStoreActivity.getSwipeRefreshLayout(activity).setRefreshing(false);
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        // The error toast runs on the UI thread, but the loading flag is reset at once on this
        // worker thread.
        activity.runOnUiThread(new MineResultRunnable(this, e, 27));
        FollowStoreActivity.clearLoading(activity);
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // A null body is handled like a non-success status.
        if (response.isSuccessful() && response.body() != null) {
            String concatString;
            try {
                // string() reads the whole body; a read failure is routed to onFailure so it gets
                // the same toast and flag reset.
                concatString = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            AppLog.logWithPrefix("接口原始数据: ", concatString, "FollowStoreActivity");
            try {
                JSONObject root = new JSONObject(concatString);
                // A missing state reads as 0; only 259 is handled as unauthorized, which posts the
                // login redirect and returns early after clearing the flag.
                int state = root.optInt("state", 0);
                if (state == 259) {
                    com.bumptech.glide.e_2.o("FollowStoreActivity", "未授权，跳转登录页");
                    activity.runOnUiThread(new FollowStoreTaskRunnable(this, 0));
                    FollowStoreActivity.clearLoading(activity);
                    return;
                }

                // 解析 data 节点下的数据
                JSONObject dataObj = root.optJSONObject("data");
                JSONArray dataArray = null;
                // A missing data object or storeList array yields an empty list, not an error, and
                // applyStoreList shows it as empty.
                if (dataObj != null) {
                    dataArray = dataObj.optJSONArray("storeList");
                }

                ArrayList<FollowStoreAdapter.StoreBean> newList = new ArrayList<>();
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // getJSONObject throws when an element is not an object, which lands in
                        // the parse-error branch; the opt* reads give "" or 0 for missing fields.
                        JSONObject store = dataArray.getJSONObject(i);
                        FollowStoreAdapter.StoreBean bean = new FollowStoreAdapter.StoreBean();
                        bean.storeLogo = store.optString("storeLogo");
                        bean.isOwnStoreValue = store.optString("isOwnStoreValue");
                        bean.storeName = store.optString("storeName");
                        bean.followNumber = store.optInt("followNumber");
                        bean.goodsListSize = store.optInt("goodsListSize");
                        bean.storeId = store.optString("storeId");
                        newList.add(bean);
                    }
                }
                com.bumptech.glide.e_2.o("FollowStoreActivity", "解析后店铺数量: " + newList.size());
                for (FollowStoreAdapter.StoreBean bean : newList) {
                    com.bumptech.glide.e_2.o("FollowStoreActivity", "店铺: " + bean.storeName + ", id=" + bean.storeId);
                }

                Activity uiActivity = activity;
                // Returns without clearing the loading flag, because applyStoreList clears it once
                // the list is applied.
                uiActivity.runOnUiThread(new MineListRunnable(this, isRefresh, newList));
                return;
            } catch (Exception e) {
                // Any exception, including a root JSON that fails to parse, shows the parse-error
                // toast and then falls through to clear the flag.
                activity.runOnUiThread(new FollowStoreTaskRunnable(this, 1));
            }
        } else {
            activity.runOnUiThread(new MineResultRunnable(this, response, 26));
        }
        // Reached on the error paths; the 259 early return and the parsed-list path clear the flag
        // themselves.
        FollowStoreActivity.clearLoading(activity);
    }
}
