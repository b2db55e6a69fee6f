package com.calsafen.app.ui.order;

import app.holder.Callback2;
import app.holder.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 按分支把网络回调的结果交给对应页面回调的处理方法。
 */
public final class ResponseDispatchRunnable implements Runnable {
    public final Callback2 target;
    public final Object payload;
    public final int branch;

    /**
     * Payload may be an HttpResponse, an exception, a JSONObject, a list or a String, depending on
     * branch. Check the case below before choosing a branch.
     */
    public ResponseDispatchRunnable(Callback2 target, Object payload, int branch) {
        this.branch = branch;
        this.target = target;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // Each branch fixes both the callback type of target and the type of payload. Both are
        // cast unchecked, so a wrong pairing throws ClassCastException when run, not when
        // constructed.
        switch (branch) {
            case 0: {
                ExpressDetailActivity.ExpressQueryCallback.handleHttpResponse((ExpressDetailActivity.ExpressQueryCallback) target, (HttpResponse) payload);
                break;
            }
            case 1: {
                // The parse-error branches take Exception, while the request-failure branches take
                // IOException. Passing a non-IO exception to an IOException branch fails the cast.
                Exception exception = (Exception) payload;
                ExpressDetailActivity.ExpressQueryCallback.showParseError((ExpressDetailActivity.ExpressQueryCallback) target, exception);
                break;
            }
            case 2: {
                ExpressDetailActivity.ExpressQueryCallback.showRequestError((ExpressDetailActivity.ExpressQueryCallback) target, (IOException) payload);
                break;
            }
            case 3: {
                OrderCommentActivity.CommentLoadCallback.showLoadFailure((OrderCommentActivity.CommentLoadCallback) target, (IOException) payload);
                break;
            }
            case 4: {
                OrderCommentActivity.ImageUploadCallback.showUploadFailure((OrderCommentActivity.ImageUploadCallback) target, (IOException) payload);
                break;
            }
            case 5: {
                JSONObject json = (JSONObject) payload;
                OrderCommentActivity.ImageUploadCallback.showUploadServerError((OrderCommentActivity.ImageUploadCallback) target, json);
                break;
            }
            case 6: {
                OrderCommentActivity.CommentSubmitCallback.showSubmitFailure((OrderCommentActivity.CommentSubmitCallback) target, (IOException) payload);
                break;
            }
            case 7: {
                OrderConfirmActivity.AddressListCallback.handleAddressHttpResponse((OrderConfirmActivity.AddressListCallback) target, (HttpResponse) payload);
                break;
            }
            case 8: {
                // The raw ArrayList is passed on unchecked, so its element type is not verified
                // here.
                ArrayList addressList = (ArrayList) payload;
                OrderConfirmActivity.AddressListCallback.applyAddressList((OrderConfirmActivity.AddressListCallback) target, addressList);
                break;
            }
            case 9: {
                // A null message passes through the cast unchanged and reaches the handler as
                // null.
                String message = (String) payload;
                OrderConfirmActivity.AddressListCallback.showAddressErrorMessage((OrderConfirmActivity.AddressListCallback) target, message);
                break;
            }
            case 10: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity.AddressListCallback.showAddressParseError((OrderConfirmActivity.AddressListCallback) target, exception);
                break;
            }
            case 11: {
                OrderConfirmActivity.AddressListCallback.handleAddressFailure((OrderConfirmActivity.AddressListCallback) target, (IOException) payload);
                break;
            }
            case 12: {
                OrderConfirmActivity.OrderInfoCallback.handleOrderHttpResponse((OrderConfirmActivity.OrderInfoCallback) target, (HttpResponse) payload);
                break;
            }
            case 13: {
                String message = (String) payload;
                OrderConfirmActivity.OrderInfoCallback.showOrderError((OrderConfirmActivity.OrderInfoCallback) target, message);
                break;
            }
            case 14: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity.OrderInfoCallback.showOrderParseError((OrderConfirmActivity.OrderInfoCallback) target, exception);
                break;
            }
            case 15: {
                OrderConfirmActivity.OrderInfoCallback.handleOrderFailure((OrderConfirmActivity.OrderInfoCallback) target, (IOException) payload);
                break;
            }
            case 16: {
                OrderConfirmActivity.PrecheckCallback.handlePrecheckFailure((OrderConfirmActivity.PrecheckCallback) target, (IOException) payload);
                break;
            }
            case 17: {
                OrderConfirmActivity.PrecheckCallback.showPrecheckHttpError((OrderConfirmActivity.PrecheckCallback) target, (HttpResponse) payload);
                break;
            }
            case 18: {
                String message = (String) payload;
                OrderConfirmActivity.PrecheckCallback.showPrecheckError((OrderConfirmActivity.PrecheckCallback) target, message);
                break;
            }
            case 19: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity.PrecheckCallback.showPrecheckParseError((OrderConfirmActivity.PrecheckCallback) target, exception);
                break;
            }
            case 20: {
                OrderConfirmActivity.SubmitOrderCallback.showSubmitFailure((OrderConfirmActivity.SubmitOrderCallback) target, (IOException) payload);
                break;
            }
            case 21: {
                OrderConfirmActivity.SubmitOrderCallback.showHttpFailure((OrderConfirmActivity.SubmitOrderCallback) target, (HttpResponse) payload);
                break;
            }
            case 22: {
                String message = (String) payload;
                OrderConfirmActivity.SubmitOrderCallback.showSubmitError((OrderConfirmActivity.SubmitOrderCallback) target, message);
                break;
            }
            case 23: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity.SubmitOrderCallback.showOrderException((OrderConfirmActivity.SubmitOrderCallback) target, exception);
                break;
            }
            case 24: {
                // Branches 24 to 27 all end on the order list. They differ only in which failure
                // is reported.
                OrderConfirmActivity.PayInfoCallback.returnToOrderListOnHttpError((OrderConfirmActivity.PayInfoCallback) target, (HttpResponse) payload);
                break;
            }
            case 25: {
                String message = (String) payload;
                OrderConfirmActivity.PayInfoCallback.returnToOrderListOnPayInfoError((OrderConfirmActivity.PayInfoCallback) target, message);
                break;
            }
            case 26: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity.PayInfoCallback.returnToOrderListOnParseError((OrderConfirmActivity.PayInfoCallback) target, exception);
                break;
            }
            case 27: {
                OrderConfirmActivity.PayInfoCallback.returnToOrderListOnRequestFailure(
                        (OrderConfirmActivity.PayInfoCallback) target,
                        (IOException) payload);
                break;
            }
            case 28: {
                OrderListActivity.CancelReasonsCallback.invokeCancelResponseCode(
                        (OrderListActivity.CancelReasonsCallback) target,
                        (HttpResponse) payload);
                break;
            }
            // Every value above 28 lands here and treats the payload as a String message.
            default: {
                String messageText = (String) payload;
                OrderListActivity.CancelReasonsCallback.invokeCancelReasonMessage(
                        (OrderListActivity.CancelReasonsCallback) target,
                        messageText);
                break;
            }
        }
    }
}
