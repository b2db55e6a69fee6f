/*
 * Handles the reply to the order-confirmation request and draws the result. onResponse checks the
 * HTTP code and the JSON state off the main thread. On success it posts only the raw data object
 * and the points text through CallbackValueRunnable. Failures go out as tagged
 * ResponseDispatchRunnables that reach the private handlers through the static invoke methods.
 * renderOrder rebuilds the store container from storeGroupList. It filters products, inflates one
 * view per store and product, registers store remark fields in the activity's storeRemarkHolders,
 * and adds each store's payment into the pay-amount line. Unlike the address callback, none of
 * these handlers touch isLoading.
 */
package com.calsafen.app.ui.order;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import app.common.AuthUtils;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsafen.app.R;
import com.calsafen.app.ui.login.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderConfirmActivity$2 implements Callback {
    final OrderConfirmActivity orderActivity;

    public OrderConfirmActivity$2(OrderConfirmActivity orderConfirmActivity) {
        this.orderActivity = orderConfirmActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderConfirmActivity", "fetchOrderConfirm: 请求确认订单失败", e);
        Log.e("OrderConfirmActivity", "fetchOrderConfirm: 失败原因: " + e.getMessage());
        Log.e("OrderConfirmActivity", "fetchOrderConfirm: 失败类型: " + e.getClass().getName());
        this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, e, 15));
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        com.bumptech.glide.e_2.o("OrderConfirmActivity", "fetchOrderConfirm: 收到响应");
        util.AppLog.appendAndLog(new StringBuilder("fetchOrderConfirm: 响应码: "), res.code(), "OrderConfirmActivity");
        com.bumptech.glide.e_2.o("OrderConfirmActivity", "fetchOrderConfirm: 响应头: " + res.headers().toString());
        // Starts empty and becomes either the server's totalShopPoint or "0" only on success. It
        // is the points figure appended to the pay-amount line.
        String shopPointText = "";
        if (!res.isSuccessful()) {
            // The error body is read only for the log. The Response is passed on so the handler
            // can check for 401 or 403.
            String errorBody = res.body() != null ? res.body().string() : "";
            Log.e("OrderConfirmActivity", "fetchOrderConfirm: HTTP error: code=" + res.code() + ", body=" + errorBody);
            this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, res, 12));
            return;
        }
        // A successful response with no body posts nothing to the main thread.
        if (res.body() != null) {
            String bodyString = res.body().string();
            util.AppLog.logConcat("fetchOrderConfirm: 后端原始返回JSON: ", bodyString, "OrderConfirmActivity");
            try {
                JSONObject jsonResponse = new JSONObject(bodyString);
                // The opt getters do not throw on missing keys. A missing state becomes -1 and
                // counts as failure, and a missing data becomes null and is tolerated. Malformed
                // JSON still throws from the constructor and is reported as a parse error.
                int state = jsonResponse.optInt("state", -1);
                String msg = jsonResponse.optString("msg", "");
                JSONObject data = jsonResponse.optJSONObject("data");
                if (state == 200) {
                    double totalAmount = data != null ? data.optDouble("totalAmount", 0.0) : 0.0;
                    double expressFee = data != null ? data.optDouble("expressFee", 0.0) : 0.0;
                    double totalDiscount = data != null ? data.optDouble("totalDiscount", 0.0) : 0.0;
                    // The points value is kept as the server's string, so "120" is shown exactly
                    // as sent. An absent key gives "0".
                    if (data != null && data.has("totalShopPoint")) {
                        shopPointText = data.optString("totalShopPoint", "0");
                    } else {
                        shopPointText = "0";
                    }
                    // Only the data object and the points text cross to the main thread.
                    this.orderActivity.runOnUiThread(new CallbackValueRunnable(this, data, shopPointText, 0));
                    return;
                }
                // For any state other than 200, the server's msg is passed on as the error text.
                this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, msg, 13));
            } catch (Exception e) {
                Log.e("OrderConfirmActivity", "解析订单数据失败", e);
                this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, e, 14));
            }
        }
    }

    public static void invokeShowOrderParseError(OrderConfirmActivity$2 callback, Exception exception) {
        callback.showOrderParseError(exception);
    }

    public static void invokeRenderOrder(OrderConfirmActivity$2 callback, JSONObject data, String totalPoints) {
        callback.renderOrder(data, totalPoints);
    }

    public static void invokeHandleOrderHttpResponse(OrderConfirmActivity$2 callback, Response response) {
        callback.handleOrderHttpResponse(response);
    }

    public static void invokeHandleOrderFailure(OrderConfirmActivity$2 callback, IOException e) {
        callback.handleOrderFailure(e);
    }

    public static void invokeShowOrderError(OrderConfirmActivity$2 callback, String msg) {
        callback.showOrderError(msg);
    }

    public static void invokeShowShippingArea(OrderConfirmActivity$2 callback, JSONArray supportArea, View view) {
        callback.showShippingArea(supportArea, view);
    }

    /**
     * A 401 or 403 clears stored auth, opens login and finishes this activity. The early return
     * keeps the generic code toast from showing as well.
     */
    private void handleOrderHttpResponse(Response response) {
        int code = response.code();
        if (code == 401 || code == 403) {
            Log.e("OrderConfirmActivity", "fetchOrderConfirm: 认证失败，清除登录信息");
            AuthUtils.clearAuthInfo(this.orderActivity);
            Toast.makeText(this.orderActivity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this.orderActivity, LoginActivity.class);
            this.orderActivity.startActivity(loginIntent);
            this.orderActivity.finish();
            return;
        }
        Toast.makeText(this.orderActivity, "获取订单信息失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }

    private void handleOrderFailure(IOException e) {
        Toast.makeText(this.orderActivity, "网络异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showOrderError(String msg) {
        Toast.makeText(this.orderActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private void showOrderParseError(Exception exception) {
        Toast.makeText(this.orderActivity, "数据解析失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the store list from scratch. Old store views and remark holders are cleared first,
     * so a repeated render neither duplicates rows nor keeps holders for EditTexts that were
     * removed. total is the sum of each drawn store's payment, and skipped stores add nothing.
     */
    private void renderOrder(JSONObject data, String totalPoints) {
        double total = 0.0d;
        this.orderActivity.layoutStoreContainer.removeAllViews();
        this.orderActivity.storeRemarkHolders.clear();
        // Without storeGroupList no store is drawn, and the pay line shows ¥0.00 plus the points
        // text.
        if (data != null && data.has("storeGroupList")) {
            JSONArray storeGroupList = data.optJSONArray("storeGroupList");
            LayoutInflater inflater = LayoutInflater.from(this.orderActivity);
            for (int i = 0; i < storeGroupList.length(); i++) {
                // Each entry of storeGroupList must be a JSON object. A non-object entry gives
                // null here, and the next call then throws.
                JSONObject group = storeGroupList.optJSONObject(i);
                JSONArray productList = group.optJSONArray("productList");
                if (productList != null && productList.length() != 0) {
                    List<JSONObject> validProducts = new ArrayList<>();
                    for (int j = 0; j < productList.length(); j++) {
                        JSONObject p = productList.optJSONObject(j);
                        String name = p != null ? p.optString("goodsName", "") : "";
                        double price = p != null ? p.optDouble("price", 0.0d) : 0.0d;
                        int buyNum = p != null ? p.optInt("buyNum", 0) : 0;
                        String image = p != null ? p.optString("image", "") : "";
                        // A product is kept only if it has a non-blank name and image, a price
                        // above 0 and a buyNum above 0. For example, price 0.0 or buyNum 0 drops
                        // the item. A store whose items are all dropped is skipped entirely.
                        if (p != null && !name.trim().isEmpty() && price > 0.0d && buyNum > 0 && !image.trim().isEmpty()) {
                            validProducts.add(p);
                        }
                    }
                    if (validProducts.size() == 0) {
                        com.bumptech.glide.e_2.o("OrderConfirmActivity", "跳过无有效商品的店铺: " + group.optString("storeName", ""));
                    } else {
                        View storeView = inflater.inflate(R.layout.item_store_group, this.orderActivity.layoutStoreContainer, false);
                        ((TextView) storeView.findViewById(R.id.tv_store_name)).setText(group.optString("storeName", ""));
                        int storeId = group.optInt("storeId", 0);
                        EditText etStoreRemark = (EditText) storeView.findViewById(R.id.et_store_remark);
                        // A holder is added only when the layout has the remark field and storeId
                        // is positive. A store with storeId 0 still shows a remark box, but it is
                        // not added to storeRemarkHolders.
                        if (etStoreRemark != null && storeId > 0) {
                            this.orderActivity.storeRemarkHolders.add(new OrderConfirmActivity.StoreRemarkHolder(storeId, etStoreRemark));
                            com.bumptech.glide.e_2.o("OrderConfirmActivity", "添加店铺备注信息: storeId=" + storeId + ", storeName=" + group.optString("storeName", ""));
                        }
                        LinearLayout productContainer = (LinearLayout) storeView.findViewById(R.id.store_product_container);
                        productContainer.removeAllViews();
                        double storePayAmount = 0.0d;
                        for (JSONObject product : validProducts) {
                            View productView = inflater.inflate(R.layout.item_product, (ViewGroup) productContainer, false);
                            ImageView ivProductImage = (ImageView) productView.findViewById(R.id.iv_product_image);
                            String originalImageUrl = product.optString("image", "");
                            String processedImageUrl = this.orderActivity.processImageUrl(originalImageUrl);
                            // The placeholder drawable shows until Glide finishes loading the
                            // image.
                            com.bumptech.glide.Glide.with(this.orderActivity).load(processedImageUrl).placeholder(R.drawable.ic_placeholder).into(ivProductImage);
                            ((TextView) productView.findViewById(R.id.tv_product_name)).setText(product.optString("goodsName", ""));
                            TextView tvSpecValues = (TextView) productView.findViewById(R.id.tv_spec_values);
                            if (tvSpecValues != null) {
                                String specValues = product.optString("specValues", "");
                                // A blank spec string hides the view with GONE, so no empty line
                                // is left in the row.
                                if (specValues != null && !specValues.trim().isEmpty()) {
                                    tvSpecValues.setText(specValues);
                                    tvSpecValues.setVisibility(View.VISIBLE);
                                } else {
                                    tvSpecValues.setText("");
                                    tvSpecValues.setVisibility(View.GONE);
                                }
                            }
                            double price2 = product.optDouble("price", 0.0d);
                            // The default of 1 is never used for a drawn product, because
                            // filtering already required buyNum above 0.
                            int buyNum2 = product.optInt("buyNum", 1);
                            ((TextView) productView.findViewById(R.id.tv_product_price)).setText("¥" + String.format("%.2f", Double.valueOf(price2)));
                            ((TextView) productView.findViewById(R.id.tv_product_quantity)).setText("*" + buyNum2);
                            ((TextView) productView.findViewById(R.id.tv_product_points)).setText("-" + product.optString("canUseShopPoint", "0") + "积分");
                            LinearLayout layoutNoShippingTip = (LinearLayout) productView.findViewById(R.id.layout_no_shipping_tip);
                            TextView tvCheckShippingArea = (TextView) productView.findViewById(R.id.tv_check_shipping_area);
                            JSONArray supportAreaArray = product.optJSONArray("supportArea");
                            if (supportAreaArray != null && supportAreaArray.length() > 0) {
                                layoutNoShippingTip.setVisibility(View.VISIBLE);
                                com.bumptech.glide.e_2.o("OrderConfirmActivity", "商品不支持配送: " + product.optString("goodsName", "") + ", supportArea=" + supportAreaArray.toString());
                                tvCheckShippingArea.setOnClickListener(new OrderExpressValueClickListener(this, 0, supportAreaArray));
                            } else {
                                layoutNoShippingTip.setVisibility(View.GONE);
                            }
                            productContainer.addView(productView);
                            // This is the sum of price × quantity over drawn products only, for
                            // example 2 × 9.90 + 1 × 5.00 = 24.80. It is shown as the store's sale
                            // total and does not enter the payment below.
                            storePayAmount += price2 * buyNum2;
                        }
                        ((TextView) storeView.findViewById(R.id.tv_store_total_sale)).setText("¥" + String.format("%.2f", Double.valueOf(storePayAmount)));
                        double storeExpressFee = group.optDouble("expressFee", 0.0d);
                        ((TextView) storeView.findViewById(R.id.tv_store_express_fee)).setText("¥" + String.format("%.2f", Double.valueOf(storeExpressFee)));
                        ((TextView) storeView.findViewById(R.id.tv_store_total_discount)).setText("-¥" + String.format("%.2f", Double.valueOf(group.optDouble("totalDiscount", 0.0d))));
                        String storeTotalShopPoint = group.optString("totalShopPoint", "0");
                        // Points convert at 100 to one currency unit. For example, totalShopPoint
                        // "250" deducts 2.50. A missing or non-numeric value deducts nothing.
                        double storePointDeduction = group.optDouble("totalShopPoint", 0.0d) / 100.0d;
                        ((TextView) storeView.findViewById(R.id.tv_store_total_point)).setText("-" + storeTotalShopPoint);
                        // The store payment uses the server's totalAmount, not storePayAmount:
                        // totalAmount + expressFee − points/100. For example, totalAmount 50.00,
                        // expressFee 6.00 and totalShopPoint 250 give 50 + 6 − 2.50 = 53.50.
                        // totalDiscount is only displayed and is not part of this formula.
                        double storeTotalPayment = (group.optDouble("totalAmount", 0.0d) + storeExpressFee) - storePointDeduction;
                        ((TextView) storeView.findViewById(R.id.tv_store_total_price)).setText("¥" + String.format("%.2f", Double.valueOf(storeTotalPayment)));
                        this.orderActivity.layoutStoreContainer.addView(storeView);
                        // Only stores that were actually added to the container add to the grand
                        // total.
                        total += storeTotalPayment;
                    }
                }
            }
        }
        // Money and points are shown side by side: the summed store payments to two decimals, then
        // the totalPoints text unchanged, for example ¥53.50 + 250积分.
        this.orderActivity.tvPayAmount.setText("待付金额：¥" + String.format("%.2f", Double.valueOf(total)) + " + " + totalPoints + "积分");
    }

    /**
     * Only the area array is passed to the activity's dialog, and the clicked view is not used.
     */
    private void showShippingArea(JSONArray supportArea, View view) {
        this.orderActivity.showSupportAreaDialog(supportArea);
    }
}
