/*
 * Handles the reply to the address-list request and turns it into UI work on the activity.
 * onFailure and onResponse only log and parse. Each outcome goes to the main thread through
 * runOnUiThread as a ResponseDispatchRunnable tagged with a small integer. The static invoke
 * methods let that runnable reach the private handlers. Every handler sets the activity's shared
 * isLoading flag back to false, so any outcome that gets delivered ends the loading state, whether
 * it succeeded or not.
 */
package com.calsafen.app.ui.order;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import app.common.AuthUtils;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.Address;
import com.calsafen.app.ui.login.LoginActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the activity reference. All toasts, navigation and field writes go through it.
 */
class OrderConfirmActivity$1 implements Callback {
    final OrderConfirmActivity orderActivity;

    public OrderConfirmActivity$1(OrderConfirmActivity orderConfirmActivity) {
        this.orderActivity = orderConfirmActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderConfirmActivity", "请求地址列表失败", e);
        Log.e("OrderConfirmActivity", "请求地址列表失败原因: " + e.getMessage());
        Log.e("OrderConfirmActivity", "请求地址列表失败类型: " + e.getClass().getName());
        // Toasts must be shown on the main thread, so the exception is passed on instead of being
        // handled here.
        this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, e, 11));
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        com.bumptech.glide.e_2.o("OrderConfirmActivity", "fetchAddressList: 收到响应");
        util.AppLog.appendAndLog(new StringBuilder("fetchAddressList: 响应码="), res.code(), "OrderConfirmActivity");
        com.bumptech.glide.e_2.o("OrderConfirmActivity", "fetchAddressList: 响应头=" + res.headers().toString());
        // Non-2xx codes stop here. The body is read only for the log line. The Response itself is
        // passed on so the main-thread handler can branch on its code.
        if (!res.isSuccessful()) {
            String errorBody = "";
            ResponseBody responseBody = res.body();
            if (responseBody != null) {
                // string() reads the whole body and consumes it, and a body can be read only once,
                // so it is not read again later.
                errorBody = responseBody.string();
            }
            Log.e("OrderConfirmActivity", "HTTP error: code=" + res.code() + ", body=" + errorBody);
            this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, res, 7));
            return;
        }
        // This read sits outside the try below, so an exception from it leaves onResponse instead
        // of reaching the parse-error path.
        ResponseBody b = res.body();
        String json = b.string();
        util.AppLog.logConcat("地址列表响应: ", json, "OrderConfirmActivity");
        try {
            // Expected shape is {state, msg, data: {list: [...]}}. A missing state or msg makes
            // get() return null and the next call throw, and the catch then reports it as a parse
            // error.
            JsonObject jsonResponse = JsonParser.parseString(json).getAsJsonObject();
            int state = jsonResponse.get("state").getAsInt();
            String string = jsonResponse.get("msg").getAsString();
            // Only state 200 counts as success. Any other state, even with HTTP 200, shows the
            // server's msg.
            if (state == 200) {
                JsonObject data = jsonResponse.getAsJsonObject("data");
                // With a success state but no data object, only a warning is logged and nothing is
                // posted to the main thread.
                if (data != null) {
                    JsonArray list = data.getAsJsonArray("list");
                    StringBuilder sb = new StringBuilder("fetchAddressList: 地址列表大小=");
                    com.bumptech.glide.e_2.o("OrderConfirmActivity", sb.append(list != null ? list.size() : 0).toString());
                    ArrayList<Address> addresses = new ArrayList<Address>();
                    // A missing list still yields an empty ArrayList, so the activity gets a list
                    // whenever data is present.
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            JsonObject addressObject = list.get(i).getAsJsonObject();
                            // Gson fills Address by matching field names. A non-object element
                            // makes getAsJsonObject throw, and the whole list is then reported as
                            // a parse error.
                            Address address = new Gson().fromJson(addressObject, Address.class);
                            addresses.add(address);
                            // i2 is just the 1-based position for the log, so index 0 logs as 1.
                            int i2 = i + 1;
                            com.bumptech.glide.e_2.o("OrderConfirmActivity", "fetchAddressList: 地址" + i2 + "=" + address.toString());
                        }
                    }
                    // The list is fully built on this thread before it is handed over, so the main
                    // thread never sees a partly filled list.
                    this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, addresses, 8));
                    return;
                }
                Log.w("OrderConfirmActivity", "fetchAddressList: data对象为空");
                return;
            }
            Log.w("OrderConfirmActivity", "fetchAddressList: 服务器返回非成功状态: state=" + state + ", msg=" + string);
            this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, string, 9));
        } catch (Exception e) {
            Log.e("OrderConfirmActivity", "解析地址列表失败", e);
            this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, e, 10));
        }
    }

    /**
     * These static forwarders let code outside this class call the private handlers below. Each
     * one only passes its arguments through.
     */
    public static void invokeShowAddressErrorMessage(OrderConfirmActivity$1 callback, String msg) {
        callback.showAddressErrorMessage(msg);
    }

    public static void invokeHandleAddressHttpResponse(OrderConfirmActivity$1 callback, Response response) {
        callback.handleAddressHttpResponse(response);
    }

    public static void invokeHandleAddressFailure(OrderConfirmActivity$1 callback, IOException e) {
        callback.handleAddressFailure(e);
    }

    public static void invokeApplyAddressList(OrderConfirmActivity$1 callback, ArrayList list) {
        callback.applyAddressList(list);
    }

    public static void invokeShowAddressParseError(OrderConfirmActivity$1 callback, Exception exception) {
        callback.showAddressParseError(exception);
    }

    /**
     * Runs on the main thread. A 401 or 403 is treated as an expired login: stored auth is
     * cleared, the login screen is started, and this activity finishes. Any other code, such as
     * 500, only shows the number in a toast.
     */
    private void handleAddressHttpResponse(Response response) {
        int code = response.code();
        if (code == 401 || code == 403) {
            AuthUtils.clearAuthInfo(this.orderActivity);
            Toast.makeText(this.orderActivity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this.orderActivity, LoginActivity.class);
            this.orderActivity.startActivity(loginIntent);
            this.orderActivity.finish();
        } else {
            Toast.makeText(this.orderActivity, "获取地址失败: " + response.code(), Toast.LENGTH_SHORT).show();
        }
        // Reset after either branch, even when the activity is finishing.
        this.orderActivity.isLoading = false;
    }

    private void handleAddressFailure(IOException e) {
        Toast.makeText(this.orderActivity, "网络异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        this.orderActivity.isLoading = false;
    }

    /**
     * Stores the given list object itself, not a copy, then calls setDefaultAddress. Loading ends
     * only after both steps.
     */
    private void applyAddressList(List<Address> list) {
        this.orderActivity.addressList = list;
        this.orderActivity.setDefaultAddress();
        this.orderActivity.isLoading = false;
    }

    private void showAddressErrorMessage(String msg) {
        Toast.makeText(this.orderActivity, "获取地址失败: " + msg, Toast.LENGTH_SHORT).show();
        this.orderActivity.isLoading = false;
    }

    private void showAddressParseError(Exception exception) {
        Toast.makeText(this.orderActivity, "数据解析失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        this.orderActivity.isLoading = false;
    }
}
