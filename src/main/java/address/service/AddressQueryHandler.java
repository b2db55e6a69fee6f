/*
 * Turns an HTTP response into an AddressCallback result for address queries: type 0 expects one
 * address object under data, and any other type expects an array under data.list. Each branch
 * reads the body as a string, logs it, parses it as JSON and checks state. State 200 leads to
 * onSuccess with entries converted by AddressService.parseAddress, and other states lead to
 * onError with the server's msg. Exceptions thrown while reading or parsing are caught and
 * reported through onError instead of propagating to the caller.
 */
package address.service;

import okhttp3.Response;

import com.bumptech.glide.e_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Logs;

    /**
     * 地址详情与地址列表的响应处理器，type 决定处理哪种响应
     */
    public final class AddressQueryHandler implements ResponseHandler {
        public final int type;
        public final AddressService service;
        public final AddressCallback callback;

        /**
         * The callback is untyped, so onSuccess receives whatever parseAddress returns, or a
         * List<Object> on the list path.
         */
        public AddressQueryHandler(AddressService service, AddressCallback callback, int type) {
            this.type = type;
            this.service = service;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Response response) {
            // Only 0 selects the detail branch; every other type value, not one specific value,
            // falls to the list branch in default.
            switch (type) {
                case 0: {
                    // 地址详情响应处理
                    try {
                        // Reading the body consumes it, so the string is kept and used for both
                        // the log line and the JSON parse.
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "地址详情响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        // optInt with a default of -1 sends a missing or non-numeric state to the
                        // error branch instead of throwing.
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        if (state == 200) {
                            JSONObject data = jsonResponse.optJSONObject("data");
                            if (data != null) {
                                callback.onSuccess(AddressService.parseAddress(data));
                            } else {
                                callback.onError("获取地址详情失败: 数据为空");
                            }
                        } else {
                            callback.onError("获取地址详情失败: " + msg);
                        }
                    } catch (Exception e) {
                        // The exception message is appended to the builder that errorBuilder
                        // returns, and the resulting text becomes the error message.
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
                default: {
                    // 地址列表响应处理
                    try {
                        String responseStr = response.body().string();
                        e_2.o("AddressService", "地址列表响应: " + responseStr);

                        JSONObject jsonResponse = new JSONObject(responseStr);
                        int state = jsonResponse.optInt("state", -1);
                        String msg = jsonResponse.optString("msg", "");

                        // This check runs before the 200 check, so a response with state 200 but
                        // msg "未授权" is still reported as an expired login.
                        if (state == 259 || "未授权".equals(msg)) {
                            callback.onError("登录已过期，请重新登录");
                            return;
                        }

                        if (state == 200) {
                            JSONObject data = jsonResponse.optJSONObject("data");
                            if (data != null) {
                                // 从 data 中取 list 字段，不存在则返回空列表
                                JSONArray list = data.optJSONArray("list");
                                // A data object without list gives an empty result through
                                // onSuccess, not an error; for example, data {} yields an empty
                                // list.
                                if (list == null) list = new JSONArray();
                                List<Object> addresses = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject addrObj = list.optJSONObject(i);
                                    // Elements that are not JSON objects are skipped, so [obj, 5,
                                    // obj] yields two addresses.
                                    if (addrObj != null) addresses.add(AddressService.parseAddress(addrObj));
                                }
                                callback.onSuccess(addresses);
                            } else {
                                // On the list path, missing data counts as success with an empty
                                // list, unlike the detail path, where it is an error.
                                callback.onSuccess(new ArrayList<>());
                            }
                        } else {
                            callback.onError("获取地址失败: " + msg);
                        }
                    } catch (Exception e) {
                        callback.onError(Logs.errorBuilder("AddressService", "解析响应失败", e,
                                "数据解析失败: ").append(e.getMessage()).toString());
                    }
                    return;
                }
            }
        }
    }
