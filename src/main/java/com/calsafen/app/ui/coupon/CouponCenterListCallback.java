/*
 * OkHttp callback for one coupon list request. onResponse parses the JSON on the network thread
 * into Coupon objects and posts the UI work through runOnUiThread: a CouponListUpdateRunnable with
 * the parsed list on success, or an empty, error-message, parse-error or HTTP-error step
 * otherwise, followed in every case by the task posted from the finally block. It shares the item
 * list, adapter, swipe layout, currentPage, hasMoreData and loadGeneration with
 * CouponCenterActivity through that class's static helpers and fields. Only handleFailure,
 * applyCoupons and finishLoading recheck the generation on the UI thread; onResponse checks it
 * once before reading the body.
 */
package com.calsafen.app.ui.coupon;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.calsafen.app.adapter.CouponCenterAdapter;
import com.calsafen.app.model.Coupon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the list response; the activity and refresh flag are captured when the request is sent.
 */
class CouponCenterListCallback implements Callback {
    /**
     * Every handler reaches the activity's list, adapter and flags through CouponCenterActivity's
     * static helpers, and reads currentPage and loadGeneration directly.
     */
    final CouponCenterActivity activity;
    /**
     * True means the response replaces the list; false means it appends a page, and a network
     * failure then rolls currentPage back.
     */
    final boolean refresh;
    /**
     * Snapshot of loadGeneration taken at construction; for example, if it is taken as 4, every
     * guarded handler below becomes a no-op once the activity's counter reads anything other than
     * 4.
     */
    final int generation;

    public CouponCenterListCallback(CouponCenterActivity couponCenterActivity, boolean refresh) {
        this.activity = couponCenterActivity;
        this.refresh = refresh;
        this.generation = couponCenterActivity.loadGeneration;
    }

    /**
     * Clears the loading flag and steps a next-page currentPage back; hasMoreData is unchanged.
     */
    void handleFailure(IOException e) {
        // The stale check comes first, so a failure from an old request neither clears the newer
        // load's indicators nor changes currentPage.
        if (generation != this.activity.loadGeneration) return;
        CouponCenterActivity.callRemoveLoadingIndicator(this.activity);
        CouponCenterActivity.callHideLoading(this.activity);
        CouponCenterActivity.getSwipeRefreshLayout(this.activity).setRefreshing(false);
        CouponCenterActivity.clearLoadingMore(this.activity);
        // Only this network-failure path steps currentPage back, so 3 becomes 2; HTTP errors,
        // non-200 states and parse errors leave it unchanged.
        if (!refresh) this.activity.currentPage--;
        Toast.makeText(this.activity, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The refresh parameter, not the field, decides whether the list is replaced or extended.
     */
    void applyCoupons(boolean refresh, List<Coupon> newCoupons) {
        if (generation != this.activity.loadGeneration) return;
        if (refresh) {
            // A refresh replaces the whole list; otherwise only the trailing footer marker is
            // dropped before the new page is appended.
            CouponCenterActivity.getItemList(this.activity).clear();
        } else if (CouponCenterActivity.getItemList(this.activity).size() > 0 && (CouponCenterActivity.getItemList(this.activity).get(CouponCenterActivity.getItemList(this.activity).size() - 1) == CouponCenterAdapter.LOADING_MORE || CouponCenterActivity.getItemList(this.activity).get(CouponCenterActivity.getItemList(this.activity).size() - 1) == CouponCenterAdapter.NO_MORE_DATA)) {
            // Removing the footer first keeps it at the end: for example, ten coupons plus
            // LOADING_MORE, followed by a page of 7, becomes 17 coupons and NO_MORE_DATA, 18 items
            // in all.
            CouponCenterActivity.getItemList(this.activity).remove(CouponCenterActivity.getItemList(this.activity).size() - 1);
        }
        CouponCenterActivity.getItemList(this.activity).addAll(newCoupons);
        // A page shorter than the page size is taken as the last page, e.g. 7 results end paging.
        // A full page of exactly 10 keeps paging on, even if the next page turns out empty.
        if (newCoupons.size() < 10) {
            CouponCenterActivity.setHasMoreData(this.activity, false);
            CouponCenterActivity.getItemList(this.activity).add(CouponCenterAdapter.NO_MORE_DATA);
            com.bumptech.glide.e_2.o("CouponCenterActivity", "loadCouponList: 没有更多数据了，返回数量=" + newCoupons.size());
        } else {
            CouponCenterActivity.setHasMoreData(this.activity, true);
            // After a refresh no loading footer is added, so a first full page shows no footer
            // until the next page arrives.
            if (!refresh) {
                CouponCenterActivity.getItemList(this.activity).add(CouponCenterAdapter.LOADING_MORE);
            }
            com.bumptech.glide.e_2.o("CouponCenterActivity", "loadCouponList: 还有更多数据，返回数量=" + newCoupons.size());
        }
        // A full notifyDataSetChanged covers the footer removal, the append and any refresh clear
        // in one pass.
        CouponCenterActivity.getAdapter(this.activity).notifyDataSetChanged();
        // Called once the list is final, so the empty view sees the new contents.
        CouponCenterActivity.callUpdateEmptyView(this.activity);
        com.bumptech.glide.e_2.o("CouponCenterActivity", String.format("loadCouponList: 更新UI完成，当前列表数量=%d", CouponCenterActivity.getItemList(this.activity).size()));
    }

    /**
     * Removes only the loading indicator and refreshes the empty view; the list is left as it was,
     * and no generation check is made here.
     */
    void handleEmptyCouponList() {
        CouponCenterActivity.callRemoveLoadingIndicator(this.activity);
        CouponCenterActivity.callUpdateEmptyView(this.activity);
    }

    /**
     * Same steps as handleEmptyCouponList; the two differ only in name.
     */
    void handleEmptyData() {
        CouponCenterActivity.callRemoveLoadingIndicator(this.activity);
        CouponCenterActivity.callUpdateEmptyView(this.activity);
    }

    /**
     * msg is whatever the body carried, so an absent msg gives an empty toast.
     */
    void handleErrorMessage(String msg) {
        CouponCenterActivity.callRemoveLoadingIndicator(this.activity);
        Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
        CouponCenterActivity.callUpdateEmptyView(this.activity);
    }

    /**
     * Shows a fixed parse-failure toast; the list keeps its earlier contents.
     */
    void handleParseError() {
        CouponCenterActivity.callRemoveLoadingIndicator(this.activity);
        Toast.makeText(this.activity, "解析数据失败", Toast.LENGTH_SHORT).show();
        CouponCenterActivity.callUpdateEmptyView(this.activity);
    }

    /**
     * Reads only the status code from the captured response, so a 500 shows 500 in the toast.
     */
    void handleHttpError(Response response) {
        CouponCenterActivity.callRemoveLoadingIndicator(this.activity);
        Toast.makeText(this.activity, "请求失败: " + response.code(), Toast.LENGTH_SHORT).show();
        CouponCenterActivity.callUpdateEmptyView(this.activity);
    }

    /**
     * Posted from the finally block, so it runs on every response path, after whichever handler
     * was posted before it.
     */
    void finishLoading() {
        // Shares its reset steps with handleFailure but leaves currentPage and the
        // loading-indicator removal to the path-specific handlers.
        if (generation != this.activity.loadGeneration) return;
        CouponCenterActivity.callHideLoading(this.activity);
        CouponCenterActivity.getSwipeRefreshLayout(this.activity).setRefreshing(false);
        CouponCenterActivity.clearLoadingMore(this.activity);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("CouponCenterActivity", "loadCouponList: 网络请求失败", e);
        // The log is written on the network thread; all view and page changes go through
        // runOnUiThread.
        this.activity.runOnUiThread(() -> handleFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // This check comes before the try, so no finally task is posted for a stale response;
        // closing the response releases the connection.
        if (generation != this.activity.loadGeneration) {
            response.close();
            return;
        }
        try {
            // Only a success status with a body is parsed; anything else falls through to the
            // HTTP-error path below.
            if (response.isSuccessful() && response.body() != null) {
                // string() reads and closes the body; an IOException here is outside the inner
                // catch, so it leaves onResponse with only the finally task posted.
                String responseBody = response.body().string();
                com.bumptech.glide.e_2.o("CouponCenterActivity", "loadCouponList: 响应数据=" + responseBody);
                try {
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    int state = jsonResponse.optInt("state", -1);
                    // An absent msg becomes an empty string, which is what handleErrorMessage then
                    // shows.
                    String msg = jsonResponse.optString("msg", "");
                    // Only an in-body state of 200 counts as success, whatever the HTTP status; a
                    // missing state reads as -1.
                    if (state == 200) {
                        JSONObject data = jsonResponse.optJSONObject("data");
                        if (data != null) {
                            JSONArray couponList = data.optJSONArray("couponList");
                            if (couponList != null) {
                                // Parsing runs on the network thread; only the finished list is
                                // handed to the UI thread, so the shared item list is never
                                // changed off the UI thread.
                                ArrayList<Coupon> newCoupons = new ArrayList<>();
                                com.bumptech.glide.e_2.o("CouponCenterActivity", "loadCouponList: 解析优惠券列表, 数量=" + couponList.length());
                                // getJSONObject throws for a non-object element, and the catch
                                // below turns that into the parse-error path, so one bad entry
                                // discards the whole page.
                                for (int i = 0; i < couponList.length(); i++) {
                                    JSONObject couponObj = couponList.getJSONObject(i);
                                    Coupon coupon = new Coupon();
                                    // Missing keys fall back to the opt defaults: 0 for ids and
                                    // ints and an empty string for text.
                                    coupon.setCouponId(couponObj.optLong("couponId"));
                                    coupon.setCouponName(couponObj.optString("couponName"));
                                    coupon.setCouponContent(couponObj.optString("couponContent"));
                                    coupon.setDescription(couponObj.optString("description"));
                                    coupon.setCouponType(couponObj.optInt("couponType"));
                                    coupon.setCouponTypeValue(couponObj.optString("couponTypeValue"));
                                    coupon.setPublishValue(couponObj.optString("publishValue"));
                                    coupon.setPublishStartTime(couponObj.optString("publishStartTime"));
                                    coupon.setPublishEndTime(couponObj.optString("publishEndTime"));
                                    coupon.setUseType(couponObj.optInt("useType"));
                                    coupon.setUseTypeValue(couponObj.optString("useTypeValue"));
                                    coupon.setStoreId(couponObj.optLong("storeId"));
                                    coupon.setStoreName(couponObj.optString("storeName"));
                                    coupon.setGoodsIds(couponObj.optString("goodsIds"));
                                    coupon.setReceivePercent(couponObj.optInt("receivePercent"));
                                    coupon.setRobbedRate(couponObj.optInt("robbedRate"));
                                    // optDouble yields NaN, not 0, when randomMax or randomMin is
                                    // absent.
                                    coupon.setRandomMax(couponObj.optDouble("randomMax"));
                                    coupon.setRandomMin(couponObj.optDouble("randomMin"));
                                    newCoupons.add(coupon);
                                    com.bumptech.glide.e_2.o("CouponCenterActivity", String.format("loadCouponList: 解析优惠券[%d], id=%d, name=%s", i, coupon.getCouponId(), coupon.getCouponName()));
                                }
                                // Posted before the finally task, so the page is applied before
                                // the loading state is reset.
                                this.activity.runOnUiThread(new CouponListUpdateRunnable(this, this.refresh, newCoupons, 1));
                                return;
                            }
                            // These flag writes happen on the network thread, unlike the list
                            // changes, which run on the UI thread.
                            CouponCenterActivity.setHasMoreData(this.activity, false);
                            Log.w("CouponCenterActivity", "loadCouponList: 响应数据中couponList为空");
                            this.activity.runOnUiThread(new CouponCenterTaskRunnable(this, 1));
                            return;
                        }
                        CouponCenterActivity.setHasMoreData(this.activity, false);
                        Log.w("CouponCenterActivity", "loadCouponList: 响应数据中data为空");
                        this.activity.runOnUiThread(new CouponCenterTaskRunnable(this, 2));
                        return;
                    }
                    // Any state other than 200, including the -1 default, ends paging and reports
                    // msg.
                    CouponCenterActivity.setHasMoreData(this.activity, false);
                    Log.e("CouponCenterActivity", "loadCouponList: 请求失败, state=" + state + ", msg=" + msg);
                    this.activity.runOnUiThread(() -> handleErrorMessage(msg));
                    return;
                } catch (Exception e) {
                    // A parse failure also ends paging, even when earlier pages loaded fine.
                    CouponCenterActivity.setHasMoreData(this.activity, false);
                    Log.e("CouponCenterActivity", "loadCouponList: 解析响应数据失败", e);
                    this.activity.runOnUiThread(new CouponCenterTaskRunnable(this, 3));
                    return;
                }
            }
            // Reached for a non-2xx status or a null body; both end paging.
            CouponCenterActivity.setHasMoreData(this.activity, false);
            Log.e("CouponCenterActivity", "loadCouponList: HTTP响应失败, code=" + response.code());
            // The lambda keeps the response so its code can be read after onResponse returns.
            this.activity.runOnUiThread(() -> handleHttpError(response));
        } finally {
            // Runs even after the early returns above, so the loading flag is always cleared once
            // a response arrives.
            this.activity.runOnUiThread(new CouponCenterTaskRunnable(this, 0));
        }
    }
}
