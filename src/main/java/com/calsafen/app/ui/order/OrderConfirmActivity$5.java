/*
 * Handles the response to an order submission and ends in either a move to PayActivity or an error
 * toast. OkHttp runs onFailure and onResponse off the main thread, so every toast and the
 * navigation are posted with runOnUiThread on the outer activity held in this$0. A 2xx body is
 * parsed as JSON with state, msg and data, and only state 200 with an object-valued data leads to
 * payment. The static show* methods build the same toasts from a given callback instance.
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

import org.json.JSONObject;

class OrderConfirmActivity$5 implements Callback {
	/**
	 * Outer activity, used as the Context for toasts and intents and as the target of
	 * runOnUiThread, startActivity and finish.
	 */
	final OrderConfirmActivity this$0;
	
	public OrderConfirmActivity$5(OrderConfirmActivity this$0) {
		this.this$0 = this$0;
	}

	// 供 ResponseDispatchRunnable 在主线程回调（kind20-23）
	public static void showSubmitFailure(OrderConfirmActivity$5 callback, IOException e) {
		Toast.makeText(callback.this$0, "提交订单失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	public static void showHttpFailure(OrderConfirmActivity$5 callback, Response r) {
		Toast.makeText(callback.this$0, "提交订单失败: " + r.code(), Toast.LENGTH_SHORT).show();
	}

	public static void showSubmitError(OrderConfirmActivity$5 callback, String msg) {
		Toast.makeText(callback.this$0, "提交订单失败: " + msg, Toast.LENGTH_SHORT).show();
	}

	public static void showOrderException(OrderConfirmActivity$5 callback, Exception e) {
		Toast.makeText(callback.this$0, "订单异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Log.e("OrderConfirmActivity", "submitOrderAfterPrecheck: 网络请求失败", e);
		this$0.runOnUiThread(() -> {
			Toast.makeText(this$0, "提交订单失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		});
	}
	
	@Override
	public void onResponse(Call call, Response r) throws IOException {
		AppLog.logCode(new StringBuilder("submitOrderAfterPrecheck: 收到响应, code="), r.code(), "OrderConfirmActivity");
		com.bumptech.glide.e_2.o("OrderConfirmActivity", "submitOrderAfterPrecheck: 响应头=" + r.headers().toString());
		
		if (!r.isSuccessful()) {
			// The error body is read only for the log line, and a null body is logged as an empty
			// string.
			String errorBody = r.body() != null ? r.body().string() : "";
			Log.e("OrderConfirmActivity", "submitOrderAfterPrecheck: HTTP错误: code=" + r.code() + ", body=" + errorBody);
			
			this$0.runOnUiThread(() -> {
				Toast.makeText(this$0, "提交订单失败: " + r.code(), Toast.LENGTH_SHORT).show();
			});
			return;
		}
		
		// A null body becomes an empty string, which JSONObject rejects, so that case ends in the
		// 订单异常 toast from the catch block.
		String responseText = r.body() != null ? r.body().string() : "";
		AppLog.logConcat("submitOrderAfterPrecheck: 响应内容=", responseText, "OrderConfirmActivity");
		
		try {
			JSONObject json = new JSONObject(responseText);
			// A missing or non-numeric state reads as -1, which falls into the failure branch
			// below.
			int state = json.optInt("state", -1);
			String msg = json.optString("msg", "");
			JSONObject data = json.optJSONObject("data");
			
			// 添加详细的data字段日志
			if (data != null) {
				try {
					// toString(2) can throw JSONException, and the catch falls back to the compact
					// form so the log line is still written.
					com.bumptech.glide.e_2.o("OrderConfirmActivity", "submitOrderAfterPrecheck: data=" + data.toString(2));
				} catch (Exception e) {
					com.bumptech.glide.e_2.o("OrderConfirmActivity", "submitOrderAfterPrecheck: data=" + data.toString());
				}
			}
			
			com.bumptech.glide.e_2.o("OrderConfirmActivity", "submitOrderAfterPrecheck: 解析响应: state=" + state + ", msg=" + msg + ", data=" + (data != null ? "有数据" : "无数据"));
			
			// Both checks are needed: state 200 with data missing, null or an array still goes to
			// the failure toast, whose text is only the prefix when msg is empty.
			if (state == 200 && data != null) {
				// 提交成功，直接获取支付信息并跳转到支付页
				String paySn = data.optString("paySn", "");
				// When the fields are absent, the defaults (empty paySn, amount 0) are passed to
				// PayActivity unchanged.
				double orderAmount = data.optDouble("orderAmount", 0);
				com.bumptech.glide.e_2.o("OrderConfirmActivity", "submitOrderAfterPrecheck: 订单提交成功: paySn=" + paySn + ", orderAmount=" + orderAmount);
				this$0.runOnUiThread(() -> {
					// 获得paySn和orderAmount后直接跳转到支付页
					com.bumptech.glide.e_2.o("OrderConfirmActivity", "订单提交成功，直接跳转支付页: paySn=" + paySn + ", orderAmount=" + orderAmount);
					Intent intent = new Intent(this$0, PayActivity.class);
					intent.putExtra("paySn", paySn);
					intent.putExtra("orderAmount", orderAmount);
					this$0.startActivity(intent);
					// Finishing removes the confirm screen, so Back from the payment page does not
					// return to it.
					this$0.finish();
				});
			} else {
				Log.w("OrderConfirmActivity", "submitOrderAfterPrecheck: 订单提交失败: state=" + state + ", msg=" + msg);
				this$0.runOnUiThread(() -> {
					Toast.makeText(this$0, "提交订单失败: " + msg, Toast.LENGTH_SHORT).show();
				});
			}
		} catch (Exception e) {
			Log.e("OrderConfirmActivity", "submitOrderAfterPrecheck: 解析响应数据失败", e);
			this$0.runOnUiThread(() -> {
				Toast.makeText(this$0, "订单异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			});
		}
	}
}
