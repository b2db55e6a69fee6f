/*
 * Handles the reply to one order-list page request from OrderListActivity, keeping the activity,
 * whether the request appends a page or replaces the list, and which page it asked for. OkHttp
 * calls onFailure or onResponse off the main thread. onResponse reads the body and checks state
 * and msg for an expired session. It then turns data.list into OrderItem objects and marks an
 * order as aggregate when its products span stores or its storeId is blank. Every change to
 * orderList, the adapter, the paging fields and the refresh spinner is posted through
 * runOnUiThread, and the static invoke methods let main-thread Runnable classes reach the private
 * handlers.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.common.AuthUtils;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calsafen.app.ui.login.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取订单列表回调
 */
class OrderListActivity$3 implements Callback {
    /**
     * True when the request appends a further page; false for a first load or refresh, which
     * replaces orderList. It also decides whether the error paths empty the list.
     */
    final boolean val$isLoadMore;
    /**
     * The page number this request fetched. It is copied into currentPage only after a successful
     * parse, so a failed page leaves currentPage unchanged.
     */
    final int val$page;
    final OrderListActivity this$0;

    public OrderListActivity$3(OrderListActivity activity, boolean isLoadMore, int page) {
        this.this$0 = activity;
        this.val$isLoadMore = isLoadMore;
        this.val$page = page;
    }

    // 供主线程 Runnable 调用的转发方法
    public static void invokeParseError(OrderListActivity$3 callback, Exception exception, boolean isLoadMore) {
        callback.handleParseError(exception, isLoadMore);
    }

    public static void invokeExpiredSession(OrderListActivity$3 callback) {
        callback.handleExpiredSession();
    }

    public static void invokeFetchFailure(OrderListActivity$3 callback, IOException exception, boolean isLoadMore) {
        callback.handleFetchFailure(exception, isLoadMore);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Log.e("OrderListActivity", "fetchOrderList: 请求失败", exception);
        // On this path isLoading is cleared on the callback thread before the UI task is posted,
        // whereas the success path clears it inside its UI task.
        this.this$0.isLoading = false;
        this.this$0.runOnUiThread(new OrderFailureTask(this, exception, this.val$isLoadMore, 1));
    }

    private void handleFetchFailure(IOException exception, boolean isLoadMore) {
        Toast.makeText(this.this$0, "获取订单失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        // A failed refresh empties the list so stale orders aren't shown, while a failed load-more
        // keeps the pages already on screen.
        if (!isLoadMore) {
            this.this$0.orderList.clear();
            this.this$0.adapter.notifyDataSetChanged();
        }
        // swipeRefreshLayout may be null, so the spinner is stopped only when the view exists.
        if (this.this$0.swipeRefreshLayout != null) {
            this.this$0.swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void handleExpiredSession() {
        Toast.makeText(this.this$0, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
        // An expired session clears the list whatever isLoadMore is and clears stored auth through
        // AuthUtils. It then starts LoginActivity and finishes this activity, so going back does
        // not return to the order list.
        this.this$0.orderList.clear();
        this.this$0.adapter.notifyDataSetChanged();
        AuthUtils.clearAuthInfo(this.this$0);
        Intent intent = new Intent(this.this$0, LoginActivity.class);
        this.this$0.startActivity(intent);
        this.this$0.finish();
    }

    /**
     * 处理解析错误
     */
    private void handleParseError(Exception exception, boolean isLoadMore) {
        Toast.makeText(this.this$0, "解析订单失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        // Only a refresh empties the list; a failed load-more keeps what is already shown.
        if (!isLoadMore) {
            this.this$0.orderList.clear();
            this.this$0.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is kept as a string and reused for the messages
        // below and for parsing.
        String responseBody = response.body().string();
        com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 收到响应，code=" + response.code());
        com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 响应内容=" + responseBody);

        try {
            // 解析响应JSON
            JSONObject jsonResponse = new JSONObject(responseBody);
            // A missing state becomes -1 and a missing msg becomes an empty string, so neither can
            // match the session check by accident.
            int responseState = jsonResponse.optInt("state", -1);
            String responseMessage = jsonResponse.optString("msg", "");
            Object[] logArgs = new Object[]{responseState, responseMessage};
            com.bumptech.glide.e_2.o("OrderListActivity", String.format("fetchOrderList: 响应状态 state=%d, msg=%s", logArgs));

            // 检查token状态
            if (responseState == 259 || "未授权".equals(responseMessage)) {
                // Either state 259 or the message 未授权 counts as an expired session. The check runs
                // before data is read, so it applies even when data is absent.
                Log.w("OrderListActivity", "fetchOrderList: token无效或未授权");
                this.this$0.isLoading = false;
                this.this$0.runOnUiThread(new ActivityActionRunnable(2, this));
                return;
            }

            // 获取data对象和list数组
            JSONObject dataObject = jsonResponse.optJSONObject("data");
            // A missing data object, or one that isn't an object, ends the request with a toast
            // and, on refresh, an empty list. The spinner and paging fields are left as they are.
            if (dataObject == null) {
                Log.w("OrderListActivity", "fetchOrderList: 响应data为null");
                this.this$0.isLoading = false;
                this.this$0.runOnUiThread(() -> {
                    Toast.makeText(this.this$0, "获取订单数据失败", Toast.LENGTH_SHORT).show();
                    if (!this.val$isLoadMore) {
                        this.this$0.orderList.clear();
                        this.this$0.adapter.notifyDataSetChanged();
                    }
                });
                return;
            }

            // newOrderItems is filled on this thread and only handed to orderList inside the UI
            // task, so this callback changes orderList only on the main thread.
            JSONArray ordersArray = dataObject.optJSONArray("list");
            List<OrderListActivity.OrderItem> newOrderItems = new ArrayList<>();

            // 仅在 state=200 且 list 存在时解析订单
            if (responseState == 200 && ordersArray != null) {
                com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 解析到" + ordersArray.length() + "条订单数据");

                // 解析每个订单项
                for (int i = 0; i < ordersArray.length(); i++) {
                    // getJSONObject throws if an entry isn't an object, and the outer catch then
                    // drops the whole page, not just that order.
                    JSONObject orderObject = ordersArray.getJSONObject(i);

                    // 第一条订单打印完整数据
                    if (i == 0) {
                        com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 第一条订单完整数据=" + orderObject.toString());
                    }

                    OrderListActivity.OrderItem orderItem = new OrderListActivity.OrderItem();

                    // 基本信息
                    orderItem.orderSn = orderObject.optString("orderSn");
                    orderItem.paySn = orderObject.optString("paySn");
                    orderItem.parentSn = orderObject.optString("parentSn");
                    orderItem.storeName = orderObject.optString("storeName");
                    orderItem.storeId = orderObject.optString("storeId");
                    // 调试：打印原始 storeId 值
                    com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 原始storeId值 - isNull=" + orderObject.isNull("storeId") + ", value=" + orderItem.storeId);

                    // 订单信息
                    orderItem.orderState = orderObject.optInt("orderState");
                    orderItem.orderAmount = orderObject.optDouble("orderAmount");
                    orderItem.orderStateValue = orderObject.optString("orderStateValue");
                    orderItem.createTime = orderObject.optString("createTime");

                    // 收货人信息
                    orderItem.receiverName = orderObject.optString("receiverName");
                    orderItem.receiverAddress = orderObject.optString("receiverAddress");
                    orderItem.receiverMobile = orderObject.optString("receiverMobile");

                    // 评价状态 / 使用的积分 / 会员卡金额
                    orderItem.evaluateState = orderObject.optInt("evaluateState", 1);
                    orderItem.usedShopPoint = orderObject.optInt("usedShopPoint", 0);
                    orderItem.memCardAmount = orderObject.optDouble("memCardAmount", 0);

                    // 商品列表
                    JSONArray productList = orderObject.optJSONArray("orderProductListVOList");

                    // 判断是否为聚合订单：通过 storeId 判断 / 商品数>1 且 storeId 不同
                    boolean isStoreIdEmpty = (orderItem.storeId == null || orderItem.storeId.isEmpty() || "null".equals(orderItem.storeId));
                    // The text "null" is checked as well, because optString turns a JSON null
                    // storeId into that string.
                    boolean hasMultipleStores = false;
                    // Stores are compared only when there are two or more products. The first
                    // product's storeId is the reference, and the scan stops at the first
                    // mismatch. Example: storeIds 12, 12, 15 set hasMultipleStores at j = 2.
                    if (productList != null && productList.length() > 1) {
                        String firstStoreId = null;
                        for (int j = 0; j < productList.length(); j++) {
                            JSONObject product = productList.getJSONObject(j);
                            String productStoreId = product.optString("storeId");
                            if (firstStoreId == null) {
                                firstStoreId = productStoreId;
                            } else if (!firstStoreId.equals(productStoreId)) {
                                hasMultipleStores = true;
                                break;
                            }
                        }
                    }

                    // An order is aggregate when its own storeId is blank or its products span
                    // stores, and it has at least one product. Example: a blank storeId with no
                    // product list gives false, so the order takes the single-store branch and
                    // gets no product fields.
                    orderItem.isAggregateOrder = (isStoreIdEmpty || hasMultipleStores) && productList != null && productList.length() > 0;

                    com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 聚合订单判断 - storeId=" + orderItem.storeId +
                            ", isEmpty=" + isStoreIdEmpty +
                            ", productCount=" + (productList != null ? productList.length() : 0) +
                            ", isAggregate=" + orderItem.isAggregateOrder);

                    if (orderItem.isAggregateOrder) {
                        // 聚合订单：按店铺分组商品
                        orderItem.childOrderGroups = OrderListActivity.parseChildOrderGroups(productList);
                        // The summary row uses totalGoodsNum both in the generated name and as
                        // productNum, and takes the image and goodsType from the first product.
                        // productShowPrice and productSpec stay unset for aggregate orders.
                        orderItem.totalGoodsNum = this.this$0.calculateTotalGoodsNum(productList);

                        // 设置一些列表显示用的默认值
                        if (productList.length() > 0) {
                            JSONObject firstProduct = productList.getJSONObject(0);
                            orderItem.productName = "聚合订单（共" + orderItem.totalGoodsNum + "件商品）";
                            orderItem.productImage = firstProduct.optString("productImage");
                            orderItem.productNum = orderItem.totalGoodsNum;
                            orderItem.goodsType = firstProduct.optInt("goodsType", 0);
                        }
                    } else {
                        // 单店铺订单：解析商品信息
                        if (productList != null && productList.length() > 0) {
                            // Only the first product fills the display fields, while totalGoodsNum
                            // comes from calculateTotalGoodsNum over the whole product list.
                            JSONObject firstProduct = productList.getJSONObject(0);
                            orderItem.productName = firstProduct.optString("goodsName");
                            orderItem.productImage = firstProduct.optString("productImage");
                            orderItem.productNum = firstProduct.optInt("productNum");
                            orderItem.productShowPrice = firstProduct.optDouble("productShowPrice");
                            orderItem.productSpec = firstProduct.optString("specValues");
                            orderItem.goodsType = firstProduct.optInt("goodsType", 0);

                            // 计算总件数
                            orderItem.totalGoodsNum = this.this$0.calculateTotalGoodsNum(productList);
                        }
                    }

                    newOrderItems.add(orderItem);
                    com.bumptech.glide.e_2.o("OrderListActivity", String.format(
                            "fetchOrderList: 解析订单[%d] orderSn=%s, storeName=%s, isAggregate=%b, state=%d(%s), amount=%.2f",
                            i, orderItem.orderSn, orderItem.storeName, orderItem.isAggregateOrder,
                            orderItem.orderState, orderItem.orderStateValue, orderItem.orderAmount));
                }
            } else {
                // This branch still falls through to the UI task with no items. A refresh then
                // shows an empty list with the 暂无订单数据 toast, and hasMoreData becomes false.
                Log.w("OrderListActivity", String.format("fetchOrderList: 请求状态异常 state=%d, list=%s",
                        responseState, ordersArray != null ? "空数组" : "null"));
            }

            // 在主线程更新UI
            this.this$0.runOnUiThread(() -> {
                // This is taken before any change, so on load-more it is the index where the new
                // rows start. Example: with 10 rows shown and 10 appended, the call is
                // notifyItemRangeInserted(10, 10).
                int startPosition = this.this$0.orderList.size();

                if (this.val$isLoadMore) {
                    // 加载更多，追加到现有列表
                    this.this$0.orderList.addAll(newOrderItems);
                    this.this$0.adapter.notifyItemRangeInserted(startPosition, newOrderItems.size());
                    com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 追加" + newOrderItems.size() + "条数据，总计" + this.this$0.orderList.size() + "条订单");
                } else {
                    // 刷新，替换列表
                    this.this$0.orderList.clear();
                    this.this$0.orderList.addAll(newOrderItems);
                    this.this$0.adapter.notifyDataSetChanged();
                    com.bumptech.glide.e_2.o("OrderListActivity", "fetchOrderList: 更新UI完成，当前显示" + this.this$0.orderList.size() + "条订单");
                }

                // 更新分页状态
                this.this$0.currentPage = this.val$page;
                // Example: a page of 10 items keeps hasMoreData true, while 7 items sets it false.
                // A last page with exactly 10 items therefore allows one more request, which comes
                // back empty.
                this.this$0.hasMoreData = newOrderItems.size() >= 10; // 如果返回的数据少于10条，说明没有更多数据了

                // 隐藏加载中标识
                this.this$0.isLoading = false;

                // This is shown only on refresh, so an empty load-more page doesn't raise the
                // toast.
                if (this.this$0.orderList.isEmpty() && !this.val$isLoadMore) {
                    Toast.makeText(this.this$0, "暂无订单数据", Toast.LENGTH_SHORT).show();
                }

                if (this.this$0.swipeRefreshLayout != null) {
                    this.this$0.swipeRefreshLayout.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            // Any exception from parsing or the loop lands here, including a JSONException on a
            // malformed body. isLoading is cleared before the failure task is posted.
            Log.e("OrderListActivity", "fetchOrderList: 解析响应失败", e);
            this.this$0.isLoading = false;
            this.this$0.runOnUiThread(new OrderFailureTask(this, e, this.val$isLoadMore, 0));
        }
    }
}
