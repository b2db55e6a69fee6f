/*
 * Handles responses to add, delete and update calls and to the region lookup, with type picking
 * the branch. Types 2, 6 and 8 and the default branch report Boolean true on state 200, and type 4
 * passes the whole parsed JSON object to onSuccess. Each branch reads the body to a string, logs
 * it, parses it and checks state, and any other state goes to onError with the server's msg. Read
 * or parse exceptions also go to onError. PaymentTask calls onFailure on an instance of this class
 * when a request throws or returns a non-success HTTP code.
 */
package address.service;

import okhttp3.Response;

import com.bumptech.glide.e_2;

import org.json.JSONObject;

import util.Logs;

    /**
     * 地址增删改及地区列表的响应处理器，type 决定处理哪种响应
     */
    public final class AddressResponseHandler implements ResponseHandler {
        /**
         * In onResponse, values other than 2, 4, 6 and 8 all take the order-address branch;
         * onFailure gives the same result for every value.
         */
        public final int type;
        public final AddressCallback callback;

        public AddressResponseHandler(AddressCallback callback, int type) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onResponse(Response response) {
            switch (type) {
                case 2: {
                    // 添加响应处理
                    try {
                        // The body can be read only once, so this single string serves both the
                        // log line and the JSON parse.
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "添加地址响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        // 使用 optInt 接收 state，减少异常风险
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        if (state == 200) {
                            // Success carries only true; the add response's data is not passed on.
                            callback.onSuccess(true);
                        } else {
                            callback.onError("添加地址失败: " + msg);
                        }
                    } catch (Exception e) {
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
                case 4: {
                    // 地区列表响应处理
                    try {
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "地区列表响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        // A missing state reads as -1 and so falls to the error branch, with msg
                        // defaulting to an empty string.
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        if (state == 200) {
                            // The full response object is delivered, not its data field, so the
                            // receiver must extract data itself and also sees state and msg.
                            callback.onSuccess(jsonResponse);
                        } else {
                            callback.onError("获取地区列表失败: " + msg);
                        }
                    } catch (Exception e) {
                        // Exceptions, including one thrown inside the callback, end here and are
                        // reported as a parse failure through onError.
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
                case 6: {
                    // 删除响应处理
                    try {
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "删除地址响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        if (state == 200) {
                            // Delete and update succeed in the same way as add: true on state 200,
                            // with any data in the body ignored.
                            callback.onSuccess(true);
                        } else {
                            callback.onError("删除地址失败: " + msg);
                        }
                    } catch (Exception e) {
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
                case 8: {
                    // 更新响应处理
                    try {
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "更新地址响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        if (state == 200) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError("更新地址失败: " + msg);
                        }
                    } catch (Exception e) {
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
                // Any type without its own case lands here, and its error text begins "地址修改失败"
                // rather than the wording used by case 8.
                default: {
                    // 订单地址更新响应处理
                    try {
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "更新订单地址响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        if (state == 200) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError("地址修改失败: " + msg);
                        }
                    } catch (Exception e) {
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
            }
        }

        /**
         * This method is not part of ResponseHandler, so callers need the concrete type to reach
         * it; an IOException "HTTP 500: x" becomes "网络异常: HTTP 500: x".
         */
        public void onFailure(Exception e) {
            // Every case, including default, builds the identical message, so type has no effect
            // on the outcome here.
            switch (type) {
                case 0: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
                case 1: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
                case 3: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
                case 5: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
                case 7: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
                case 9: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
                default: {
                    callback.onError("网络异常: " + e.getMessage());
                    return;
                }
            }
        }
    }
