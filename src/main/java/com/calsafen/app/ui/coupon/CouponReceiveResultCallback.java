/*
 * Handles the server's reply to receiving one coupon in the coupon center. OkHttp calls onResponse
 * or onFailure on a background thread, and every visible effect is posted back with runOnUiThread.
 * A successful reply shows either a celebration dialog or a toast, then refreshes the matching
 * Coupon row with the returned percentages. The activity and coupon are fixed at construction, and
 * the loading overlay, list and adapter are reached through CouponCenterActivity's static
 * accessors. Non-200 states, parse errors, HTTP errors and network failures each end in their own
 * toast.
 */
package com.calsafen.app.ui.coupon;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import dialog.CouponDialog;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.calsafen.app.model.Coupon;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handles the receive response for one coupon; the list is only patched in place, never reloaded.
 */
class CouponReceiveResultCallback implements Callback {
    /**
     * Activity that owns the list, adapter and loading overlay; every toast and dialog uses it as
     * context.
     */
    final CouponCenterActivity activity;
    /**
     * Coupon the receive request was sent for; only its id is used, to find the row to refresh.
     */
    final Coupon coupon;

    public CouponReceiveResultCallback(CouponCenterActivity couponCenterActivity, Coupon coupon) {
        this.activity = couponCenterActivity;
        this.coupon = coupon;
    }

    /**
     * Network-failure path: it hides the overlay itself because onFailure does not post the hide
     * step that onResponse posts first; the toast shows the IOException message.
     */
    void handleFailure(IOException e) {
        CouponCenterActivity.callHideLoading(this.activity);
        Toast.makeText(this.activity, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void dismissLoading() {
        CouponCenterActivity.callHideLoading(this.activity);
    }

    private void showCouponDialog(String couponContent, double publishValue) {
        // Built fresh for each qualifying receive, and its views are read straight after
        // construction.
        CouponDialog dialog = new CouponDialog(this.activity, 2132017485);
        TextView priceView = dialog.priceView;
        // If either view is missing, the dialog is still shown, just without the price and text.
        if (priceView != null && dialog.contentView != null) {
            // The price always shows two decimals after a yuan sign, e.g. publishValue 5 gives
            // "￥5.00" and 12.5 gives "￥12.50".
            priceView.setText("￥".concat(String.format("%.2f", publishValue)));
            dialog.contentView.setText(couponContent);
        }
        dialog.show();
    }

    void showReceiveSuccess() {
        Toast.makeText(this.activity, "领取成功", Toast.LENGTH_SHORT).show();
    }

    private void updateCouponItem(Coupon receivedCoupon, JSONObject data) {
        // The list is re-read through the accessor on every pass and may hold other item types, so
        // non-Coupon entries are skipped.
        for (int i = 0; i < CouponCenterActivity.getItemList(this.activity).size(); i++) {
            if (CouponCenterActivity.getItemList(this.activity).get(i) instanceof Coupon) {
                Coupon item = (Coupon) CouponCenterActivity.getItemList(this.activity).get(i);
                // Matches by id and stops at the first hit; if the list was refreshed and the
                // coupon is gone, nothing is updated.
                if (item.getCouponId() == receivedCoupon.getCouponId()) {
                    if (data != null) {
                        // Fields missing from the response keep their current values.
                        item.setReceivePercent(data.optInt("receivePercent", item.getReceivePercent()));
                        item.setRobbedRate(data.optInt("robbedRate", item.getRobbedRate()));
                    }
                    // Only the matched position is rebound; the other rows are left as they are.
                    CouponCenterActivity.getAdapter(this.activity).notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    void showMessage(String msg) {
        Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
    }

    void handleParseError() {
        Toast.makeText(this.activity, "解析数据失败", Toast.LENGTH_SHORT).show();
    }

    void handleHttpError(Response response) {
        Toast.makeText(this.activity, "请求失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }

    void handleResponseError() {
        Toast.makeText(this.activity, "处理响应失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("CouponCenterActivity", "receiveCoupon: 网络请求失败", e);
        this.activity.runOnUiThread(() -> handleFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The overlay is hidden before parsing so every path below, including errors, clears it.
        this.activity.runOnUiThread(new CouponCenterSecondTaskRunnable(this, 2));
        try {
            if (response.isSuccessful() && response.body() != null) {
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String responseBody = response.body().string();
                com.bumptech.glide.e_2.o("CouponCenterActivity", "receiveCoupon: 响应数据=" + responseBody);
                // The inner try covers JSON handling only, so a malformed body gets the
                // parse-error runnable, while failures reading the response fall to the outer
                // catch.
                try {
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    // A missing state becomes -1 and a missing msg an empty string, so a body
                    // without them takes the failure branch.
                    int state = jsonResponse.optInt("state", -1);
                    String msg = jsonResponse.optString("msg", "");
                    if (state == 200) {
                        // data is captured by the posted tasks; those posted from this thread run
                        // in order on the main thread, so the dialog or toast appears before the
                        // row update.
                        JSONObject data = jsonResponse.optJSONObject("data");
                        // Only couponType 3 in the response data gets the dialog; a missing data
                        // object or any other type shows the plain toast.
                        if (data != null && data.optInt("couponType") == 3) {
                            // 领取成功，显示庆祝优惠券弹窗（couponType == 3）
                            String couponContent = data.optString("couponContent");
                            double publishValue = data.optDouble("publishValue");
                            this.activity.runOnUiThread(() -> showCouponDialog(couponContent, publishValue));
                        } else {
                            // 其他类型的优惠券显示普通提示
                            this.activity.runOnUiThread(new CouponCenterSecondTaskRunnable(this, 0));
                        }
                        // 更新当前优惠券的数据
                        this.activity.runOnUiThread(() -> updateCouponItem(this.coupon, data));
                        return;
                    }
                    Log.e("CouponCenterActivity", "receiveCoupon: 请求失败, state=" + state + ", msg=" + msg);
                    // Any non-200 state shows the server's msg as it came.
                    this.activity.runOnUiThread(() -> showMessage(msg));
                    return;
                } catch (Exception e) {
                    Log.e("CouponCenterActivity", "receiveCoupon: 解析响应数据失败", e);
                    this.activity.runOnUiThread(new CouponCenterSecondTaskRunnable(this, 1));
                    return;
                }
            }
            // Reached for a non-2xx status or a missing body; both are reported with the HTTP
            // code.
            Log.e("CouponCenterActivity", "receiveCoupon: HTTP响应失败, code=" + response.code());
            this.activity.runOnUiThread(() -> handleHttpError(response));
        } catch (Exception e) {
            // Catches errors outside the JSON block, such as an IOException while reading the
            // body.
            Log.e("CouponCenterActivity", "receiveCoupon: 处理响应异常", e);
            this.activity.runOnUiThread(new CouponCenterSecondTaskRunnable(this, 3));
        }
    }
}
