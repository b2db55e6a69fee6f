/*
 * Processes one response of an order-status poll and decides whether to poll again, fetch payment
 * info, or leave for the order list. Non-final outcomes post an OrderConfirmActionRunnable on the
 * activity's handler after 500 ms. These are network failure, HTTP error, unparsable JSON, missing
 * dealState, and an unknown state or dealState. They only post while the activity's
 * isCheckingOrderState flag is set, so clearing that flag ends the loop. Final outcomes call
 * stopCheckOrderPayState and then queue a runnable on the UI thread. dealState 3 instead calls
 * getOrderPayInfo and posts no further poll. The package-private helpers pair a toast with a move
 * to OrderListActivity, or show a bare toast.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import util.AppLog;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* Handles the order state query response and keeps polling until the order reaches a final state.
*/
class OrderConfirmActivity$6 implements Callback {
	final OrderConfirmActivity this$0;
	
	public OrderConfirmActivity$6(OrderConfirmActivity this$0) {
		this.this$0 = this$0;
	}

	// 跳转到订单列表页并关闭当前页
	private void goToOrderList() {
		// Opens the order list with orderState "0" and finishes this activity, so the confirm
		// screen is not left on the back stack.
		Intent intent = new Intent(this$0, OrderListActivity.class);
		intent.putExtra("orderState", "0");
		this$0.startActivity(intent);
		this$0.finish();
	}

	void goToOrderListAfterSubmitFailure() {
		Toast.makeText(this$0, "提交订单失败", Toast.LENGTH_SHORT).show();
		goToOrderList();
	}

	void goToOrderListPaid() {
		Toast.makeText(this$0, "订单已支付", Toast.LENGTH_SHORT).show();
		goToOrderList();
	}

	/**
	 * Shows the server text as is, with no prefix and no navigation.
	 */
	void showToastMessage(String createOrderFailReason) {
		Toast.makeText(this$0, createOrderFailReason, Toast.LENGTH_SHORT).show();
	}

	void goToOrderListWithError(String msg) {
		Toast.makeText(this$0, "订单状态异常: " + msg, Toast.LENGTH_SHORT).show();
		// 跳转到订单列表页
		goToOrderList();
	}

	void goToOrderListProcessed() {
		Toast.makeText(this$0, "订单已处理", Toast.LENGTH_SHORT).show();
		goToOrderList();
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Log.e("OrderConfirmActivity", "查询订单状态失败", e);
		// 如果原来是轮询中，则继续轮询
		if (this$0.isCheckingOrderState) {
			// The 500 ms delay keeps failed requests from retrying in a tight loop. The flag check
			// lets a stop that happens between sending and failing end the polling.
			this$0.handler.postDelayed(new OrderConfirmActionRunnable(this, 0), 500);
		}
	}
	
	@Override
	public void onResponse(Call call, Response r) throws IOException {
		if (!r.isSuccessful()) {
			AppLog.logFailedCode(new StringBuilder("查询订单状态失败: HTTP "), r.code(), "OrderConfirmActivity");
			// 如果原来是轮询中，则继续轮询
			if (this$0.isCheckingOrderState) {
				this$0.handler.postDelayed(new OrderConfirmActionRunnable(this, 4), 500);
			}
			return;
		}
		
		// The body is read once here, since OkHttp's string() consumes it.
		String responseText = r.body().string();
		AppLog.logConcat("订单状态查询响应: ", responseText, "OrderConfirmActivity");
		
		try {
			JSONObject jsonResponse = new JSONObject(responseText);
			int state = jsonResponse.optInt("state", -1);
			String msg = jsonResponse.optString("msg", "");
			
			// 打印完整的data字段（兼容 JSONArray/JSONObject）
			try {
				// Logging sits in its own try, so a failure while printing data cannot skip the
				// state handling below.
				if (jsonResponse.has("data")) {
					Object dataField = jsonResponse.get("data");
					if (dataField instanceof JSONArray) {
						com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态响应 data(JSONArray)=" + ((JSONArray) dataField).toString(2));
					} else if (dataField instanceof JSONObject) {
						com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态响应 data(JSONObject)=" + ((JSONObject) dataField).toString(2));
					} else {
						com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态响应 data=" + String.valueOf(dataField));
					}
				} else {
					com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态响应 无data字段");
				}
			} catch (Exception e) {
				Log.w("OrderConfirmActivity", "订单状态响应 data 打印失败: " + e.getMessage());
			}
			
			if (state == 200) {
				// 注意：data可能是JSONArray，不一定是JSONObject
				JSONObject dataObj = jsonResponse.optJSONObject("data");
				
				// optJSONObject returns null when data is a JSONArray or absent, so such a
				// response is treated as not ready and retried. For example, state 200 with
				// data:[] is retried.
				if (dataObj != null && dataObj.has("dealState")) {
					int dealState = dataObj.optInt("dealState", -1);
					com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单dealState=" + dealState);
					
					// dealState 取值
					final int DEAL_STATE_PAID = 1;           // 已支付
					final int DEAL_STATE_READY_FOR_PAY = 3; // 就绪，可以获取支付信息
					final int DEAL_STATE_CANCELLED = 2;      // 已取消
					final int DEAL_STATE_CREATE_FAILED = 200; // 创建订单失败
					
					// Example: state 200 with data {dealState:3} calls getOrderPayInfo directly on
					// this callback thread and schedules no further poll from here.
					if (dealState == DEAL_STATE_READY_FOR_PAY) {
						// dealState = 3，订单就绪，可以获取支付信息
						this$0.getOrderPayInfo();
					} else if (dealState == DEAL_STATE_CANCELLED) {
						// dealState = 2，订单已取消或创建失败
						Log.w("OrderConfirmActivity", "订单已取消或创建失败: dealState=" + dealState);
						this$0.stopCheckOrderPayState();
						// 跳转到订单列表页
						this$0.runOnUiThread(new OrderConfirmActionRunnable(this, 2));
					} else if (dealState == DEAL_STATE_PAID) {
						// dealState = 1，订单已支付
						Log.i("OrderConfirmActivity", "订单已支付，跳转订单列表");
						this$0.stopCheckOrderPayState();
						// 跳转到订单列表页
						this$0.runOnUiThread(new OrderConfirmActionRunnable(this, 3));
					} else if (dealState == DEAL_STATE_CREATE_FAILED) {
						// dealState = 200，创建订单失败
						String createOrderFailReason = dataObj.optString("createOrderFailReason", "创建订单失败");
						// A missing createOrderFailReason falls back to the default text, which is
						// then handed to OrderConfirmTextRunnable.
						Log.w("OrderConfirmActivity", "创建订单失败: " + createOrderFailReason);
						this$0.stopCheckOrderPayState();
						this$0.runOnUiThread(new OrderConfirmTextRunnable(this, createOrderFailReason, 0));
					} else {
						// 其他状态，继续轮询
						com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态未就绪(dealState=" + dealState + ")，继续轮询");
						// 如果原来是轮询中，则继续轮询
						if (this$0.isCheckingOrderState) {
							this$0.handler.postDelayed(new OrderConfirmActionRunnable(this, 7), 500);
						}
					}
				} else {
					// 响应格式异常，继续轮询
					com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态响应缺少data或dealState，继续轮询");
					if (this$0.isCheckingOrderState) {
						this$0.handler.postDelayed(new OrderConfirmActionRunnable(this, 1), 500);
					}
				}
			} else if (state == 250) {
				// State 250 ends polling and passes the server msg on to the UI step.
				Log.w("OrderConfirmActivity", "订单状态异常: state=" + state + ", msg=" + msg);
				// 停止轮询并提示，并跳转到订单列表页
				this$0.stopCheckOrderPayState();
				this$0.runOnUiThread(new OrderConfirmTextRunnable(this, msg, 1));
			} else if (state == 267) {
				// State 267 also ends polling, but with no message passed to the UI step.
				Log.w("OrderConfirmActivity", "订单状态返回267，小程序中视为成功");
				// 停止轮询并跳转到订单列表页
				this$0.stopCheckOrderPayState();
				this$0.runOnUiThread(new OrderConfirmActionRunnable(this, 5));
			} else {
				// 其他状态，继续轮询
				com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单状态未就绪，继续轮询: state=" + state + ", msg=" + msg);
				// 如果原来是轮询中，则继续轮询
				if (this$0.isCheckingOrderState) {
					// Any other top-level state, including -1 when state is missing, keeps
					// polling.
					this$0.handler.postDelayed(new OrderConfirmActionRunnable(this, 6), 500);
				}
			}
		} catch (Exception e) {
			// A JSONException from parsing the outer object lands here and is retried like a
			// network failure.
			Log.e("OrderConfirmActivity", "解析订单状态响应异常", e);
			// 如果原来是轮询中，则继续轮询
			if (this$0.isCheckingOrderState) {
				this$0.handler.postDelayed(new OrderConfirmActionRunnable(this, 0), 500);
			}
		}
	}
}
