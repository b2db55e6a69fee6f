/*
 * Loads a store's coupons for the product page. The body is read and parsed into StoreCoupon
 * objects on the OkHttp callback thread, and all view work is posted to the activity's UI thread.
 * The activity's couponList and couponAdapter are shared state. On success, applyCouponList
 * refills them. Every failure path (server message, HTTP error, network failure, parse failure)
 * clears the list, refreshes the empty view and hides cardCouponActivity. On every response a
 * ProductDetailFinishRunnable with selector 0 is queued first, so it runs before the
 * outcome-specific work, which is posted after it.
 */
package com.calsafen.app.ui.product;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.view.View;
import android.widget.Toast;

import com.calsafen.app.model.StoreCoupon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the coupon-list request. Network callbacks run off the UI thread, so every view or
 * list change is posted through runOnUiThread.
 */
class CouponListCallback implements Callback {
   /**
    * Owner of couponList, couponAdapter, swipeRefreshCoupons and cardCouponActivity. Every method
    * below touches these only from runnables posted to the UI thread.
    */
   final ProductDetailActivity activity;

   public CouponListCallback(ProductDetailActivity activity) {
      this.activity = activity;
   }

   void applyCouponList(List<StoreCoupon> coupons) {
      // Clear-then-addAll keeps the same list instance the adapter holds; the notify must follow
      // the swap or the adapter renders stale rows.
      this.activity.couponList.clear();
      this.activity.couponList.addAll(coupons);
      this.activity.couponAdapter.notifyDataSetChanged();
      // Card visibility and the empty view are recomputed from the refilled list, so both calls
      // must come after addAll. For example, three parsed coupons give three rows before either
      // check runs.
      ProductDetailActivity.dispatchUpdateCouponCardVisibility(this.activity);
      ProductDetailActivity.dispatchUpdateCouponEmptyView(this.activity);
   }

   /**
    * Stops both loading indicators. hideCouponLoading is always called, but swipeRefreshCoupons is
    * checked for null first.
    */
   void hideRefreshing() {
      this.activity.hideCouponLoading();
      if (this.activity.swipeRefreshCoupons != null) {
         this.activity.swipeRefreshCoupons.setRefreshing(false);
      }

   }

   /**
    * Each failure path empties the list and hides the panel so no coupons from an earlier load
    * stay visible.
    */
   void showErrorMessage(String message) {
      Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
      // The list is cleared before dispatchUpdateCouponEmptyView, so the empty view sees zero
      // coupons and shows.
      if (this.activity.couponList != null) {
         this.activity.couponList.clear();
      }

      ProductDetailActivity.dispatchUpdateCouponEmptyView(this.activity);
      if (this.activity.cardCouponActivity != null) {
         this.activity.cardCouponActivity.setVisibility(View.GONE);
      }

   }

   void showHttpError(Response response) {
      // Only the status code is shown, for example "加载失败: 404". The response body plays no part
      // here.
      Toast.makeText(this.activity, "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
      if (this.activity.couponList != null) {
         this.activity.couponList.clear();
      }

      ProductDetailActivity.dispatchUpdateCouponEmptyView(this.activity);
      if (this.activity.cardCouponActivity != null) {
         this.activity.cardCouponActivity.setVisibility(View.GONE);
      }

   }

   /**
    * Network failure never reaches onResponse, so it stops the loading indicators itself instead
    * of relying on hideRefreshing.
    */
   void showLoadFailure(IOException e) {
      // This is the same stop as hideRefreshing, done inline.
      this.activity.hideCouponLoading();
      if (this.activity.swipeRefreshCoupons != null) {
         this.activity.swipeRefreshCoupons.setRefreshing(false);
      }

      // If the exception has no message, string concatenation appends "null" to the toast text.
      Toast.makeText(this.activity, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      if (this.activity.couponList != null) {
         this.activity.couponList.clear();
      }

      ProductDetailActivity.dispatchUpdateCouponEmptyView(this.activity);
      if (this.activity.cardCouponActivity != null) {
         this.activity.cardCouponActivity.setVisibility(View.GONE);
      }

   }

   void showParseError() {
      // Uses a fixed text with no exception detail, then clears and hides like the other failure
      // paths.
      Toast.makeText(this.activity, "解析数据失败", Toast.LENGTH_SHORT).show();
      if (this.activity.couponList != null) {
         this.activity.couponList.clear();
      }

      ProductDetailActivity.dispatchUpdateCouponEmptyView(this.activity);
      if (this.activity.cardCouponActivity != null) {
         this.activity.cardCouponActivity.setVisibility(View.GONE);
      }

   }

   @Override
   public void onFailure(Call call, IOException e) {
      // The lambda captures e, so the toast can read its message later on the UI thread.
      this.activity.runOnUiThread(() -> showLoadFailure(e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      ResponseBody body = response.body();
      String bodyText;
      if (body != null) {
         // The body is read here, on the callback thread, before any posting; only the resulting
         // string is handed to the UI thread.
         bodyText = response.body().string();
      } else {
         bodyText = "";
      }

      // Posted before the status checks so the spinner and refresh indicator stop on every
      // response path, including HTTP errors and parse failures.
      this.activity.runOnUiThread(new ProductDetailFinishRunnable(this, 0));
      // Only 2xx replies are parsed as JSON. Any other status goes straight to showHttpError.
      if (response.isSuccessful()) {
         try {
            JSONObject json = new JSONObject(bodyText);
            // The HTTP status alone is not enough: a 2xx reply with a "state" other than 200 is
            // treated as a server-side refusal and shows "msg".
            if (json.optInt("state") == 200) {
               JSONObject data = json.optJSONObject("data");
               JSONArray array;
               if (data != null) {
                  array = data.optJSONArray("list");
               } else {
                  array = null;
               }

               // A missing "data" or "list" yields an empty list, so the panel is cleared rather
               // than treated as an error.
               ArrayList<StoreCoupon> coupons = new ArrayList<>();
               if (array != null) {
                  // Entries are added in array order, so the adapter shows coupons in the order
                  // the server sent them.
                  for(int i = 0; i < array.length(); ++i) {
                     // getJSONObject throws if an element is not an object; that lands in the
                     // catch below and discards the whole list, not just the bad entry.
                     JSONObject item = array.getJSONObject(i);
                     StoreCoupon coupon = new StoreCoupon();
                     // The opt* getters fill absent fields with 0, 0.0 or an empty string instead
                     // of failing, so partial coupons still load.
                     coupon.setCouponId(item.optLong("couponId"));
                     coupon.setCouponName(item.optString("couponName"));
                     coupon.setCouponContent(item.optString("couponContent"));
                     coupon.setDescription(item.optString("description"));
                     coupon.setPublishType(item.optInt("publishType"));
                     coupon.setPublishTypeValue(item.optString("publishTypeValue"));
                     coupon.setCouponType(item.optInt("couponType"));
                     coupon.setCouponTypeValue(item.optString("couponTypeValue"));
                     coupon.setReceivedNum(item.optInt("receivedNum"));
                     coupon.setUsedNum(item.optInt("usedNum"));
                     coupon.setPublishValue(item.optString("publishValue"));
                     coupon.setRandomMax(item.optDouble("randomMax"));
                     coupon.setRandomMin(item.optDouble("randomMin"));
                     coupon.setPublishNum(item.optInt("publishNum"));
                     coupon.setPublishStartTime(item.optString("publishStartTime"));
                     coupon.setPublishEndTime(item.optString("publishEndTime"));
                     coupon.setLimitReceive(item.optInt("limitReceive"));
                     coupon.setEffectiveTimeType(item.optInt("effectiveTimeType"));
                     coupon.setEffectiveStart(item.optString("effectiveStart"));
                     coupon.setEffectiveEnd(item.optString("effectiveEnd"));
                     coupon.setCycle(item.optInt("cycle"));
                     coupon.setState(item.optInt("state"));
                     coupon.setStateValue(item.optString("stateValue"));
                     coupon.setStoreId(item.optLong("storeId"));
                     coupon.setStoreName(item.optString("storeName"));
                     coupon.setLimitQuota(item.optDouble("limitQuota"));
                     coupon.setIsRecommend(item.optInt("isRecommend"));
                     coupon.setIsReceive(item.optInt("isReceive"));
                     coupon.setUseType(item.optInt("useType"));
                     coupon.setUseTypeValue(item.optString("useTypeValue"));
                     coupon.setGoodsIds(item.optString("goodsIds"));
                     coupon.setReceivePercent(item.optInt("receivePercent"));
                     coupons.add(coupon);
                  }
               }

               // The list is built on the callback thread and swapped in on the UI thread, so the
               // adapter never sees a half-filled list.
               this.activity.runOnUiThread(() -> applyCouponList(coupons));
               // Returning here skips the "msg" handling meant for a non-200 state.
               return;
            }

            // A missing "msg" falls back to the default. For example, {"state":500} shows "加载失败".
            String message = json.optString("msg", "加载失败");
            this.activity.runOnUiThread(() -> showErrorMessage(message));
            return;
         } catch (Exception e) {
            // A parse failure posts the finish runnable again, with selector 1, after the
            // selector-0 post queued above. No coupon list is applied.
            this.activity.runOnUiThread(new ProductDetailFinishRunnable(this, 1));
            return;
         }
      } else {
         // The lambda captures response, but showHttpError reads only its status code, since the
         // body was already consumed above.
         this.activity.runOnUiThread(() -> showHttpError(response));
      }
   }
}
