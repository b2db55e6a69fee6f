/*
 * Runnable that does one of two jobs chosen by type, casting its four Object fields differently in
 * each branch. Type 0 runs a blocking OkHttp call on AddressService's client, passing successful
 * responses to the ResponseHandler and thrown exceptions or other HTTP codes to
 * AddressResponseHandler.onFailure. Any other type closes two dialogs, shows a toast and resumes
 * payment with PayManager's stored order id and pay type.
 */
package address.service;

import app.common.PayManager;
import app.common.PhoneBindingCallback;
import okhttp3.Response;
import okhttp3.Request;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.calsafen.app.ui.order.PayActivity;

import java.io.IOException;

    public final class PaymentTask implements Runnable {
        public final int type;
        /**
         * Meaning depends on type: for 0, service is the AddressService, activity the Request,
         * dialog the ResponseHandler and phoneBind the error handler; otherwise service and dialog
         * are AlertDialogs, activity the PayActivity and phoneBind the PhoneBindingCallback.
         */
        public final Object service;
        public final Object activity;
        public final Object dialog;
        public final Object phoneBind;

        public PaymentTask(Object service, Object activity, Object dialog, Object phoneBind, int type) {
            this.type = type;
            this.service = service;
            this.activity = activity;
            this.dialog = dialog;
            this.phoneBind = phoneBind;
        }

        @Override
        public final void run() {
            switch (type) {
                case 0: {
                    // 执行地址请求并分发响应
                    var request = (Request) activity;
                    var responseHandler = (ResponseHandler) dialog;
                    var errorHandler = (AddressResponseHandler) phoneBind;
                    var addressService = (AddressService) service;
                    Response response;
                    try {
                        // execute() blocks the calling thread until the response arrives or the
                        // call throws; a throw goes straight to onFailure.
                        response = addressService.httpClient.newCall(request).execute();
                    } catch (Exception e) {
                        Log.e("AddressService", "请求失败", e);
                        errorHandler.onFailure(e);
                        return;
                    }

                    final int responseCode = response.code();
                    try {
                        if (response.isSuccessful()) {
                            responseHandler.onResponse(response);
                        } else {
                            // For a non-2xx code the body is read if present, so code 404 with
                            // body "x" becomes IOException "HTTP 404: x".
                            String errorBody = response.body() != null ? response.body().string() : "";
                            Log.e("AddressService", "HTTP error: code=" + responseCode + ", body=" + errorBody);
                            errorHandler.onFailure(new IOException("HTTP " + responseCode + ": " + errorBody));
                        }
                    } catch (Exception e) {
                        // 其它异常
                        Log.e("AddressService", "请求失败", e);
                        // Exceptions thrown inside onResponse also land here, so the error handler
                        // can run after the response handler has started.
                        errorHandler.onFailure(e);
                    }
                    return;
                }
                default: {
                    // 手机号绑定成功后关闭弹窗并继续支付
                    ((AlertDialog) service).dismiss();
                    Toast.makeText((PayActivity) activity, "绑定成功，继续支付", Toast.LENGTH_SHORT).show();
                    ((AlertDialog) dialog).dismiss();
                    var phoneBindingCallback = (PhoneBindingCallback) phoneBind;
                    e_2.o("PayManager", "手机号绑定成功，继续支付流程");
                    // The order id and pay type come from the manager reached through the
                    // callback's pay flow, so the resumed payment targets the same order.
                    PayManager payManager = phoneBindingCallback.payFlow.payContext.manager;
                    String orderId = payManager.orderId;
                    String payType = payManager.payType;
                    PayManager.continuePayProcess(payManager, phoneBindingCallback.activity, orderId, payType);
                    return;
                }
            }
        }
    }
