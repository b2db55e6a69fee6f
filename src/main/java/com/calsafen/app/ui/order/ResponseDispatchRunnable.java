/*
 * Turns one network callback result into a Runnable that hands a single payload to one of thirty
 * handlers across the express detail, comment, order confirm and order list pages. The branch
 * picks both the callback type that target is cast to and the payload type: Response, IOException,
 * another Exception, JSONObject, ArrayList or String. Branches come in groups per callback. Each
 * group covers roles such as HTTP failure, error message, parse error and request failure.
 */
package com.calsafen.app.ui.order;

import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 按分支把网络回调的结果交给对应页面回调的处理方法。
 */
public final class ResponseDispatchRunnable implements Runnable {
    public final Callback target;
    public final Object payload;
    public final int branch;

    /**
     * Payload may be a Response, an exception, a JSONObject, a list or a String, depending on
     * branch. Check the case below before choosing a branch.
     */
    public ResponseDispatchRunnable(Callback target, Object payload, int branch) {
        this.branch = branch;
        this.target = target;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // Branches group by target type. 0 to 2 are ExpressDetailActivity$1. 3 is
        // CommentLoadCallback, 4 and 5 are ImageUploadCallback and 6 is CommentSubmitCallback. 7
        // to 11 are OrderConfirmActivity$1, 12 to 15 are $2, 16 to 19 are $4, 20 to 23 are $5 and
        // 24 to 27 are $7. Branch 28 and the default are OrderListActivity$4.
        switch (branch) {
            case 0: {
                // The Response branches, 0, 7, 12, 17, 21, 24 and 28, pass the Response object
                // itself to the handler.
                ExpressDetailActivity$1.showHttpError((ExpressDetailActivity$1) target, (Response) payload);
                break;
            }
            case 1: {
                // Branches 1, 10, 14, 19, 23 and 26 take a general Exception. Any exception, an
                // IOException included, fits these branches. The IOException branches reject other
                // exception types at the cast.
                Exception exception = (Exception) payload;
                ExpressDetailActivity$1.showParseError((ExpressDetailActivity$1) target, exception);
                break;
            }
            case 2: {
                ExpressDetailActivity$1.showRequestError((ExpressDetailActivity$1) target, (IOException) payload);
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
                // Branch 5 is the only JSONObject payload. A null payload passes every cast in
                // this method and reaches the handler as null.
                JSONObject json = (JSONObject) payload;
                OrderCommentActivity.ImageUploadCallback.showUploadServerError((OrderCommentActivity.ImageUploadCallback) target, json);
                break;
            }
            case 6: {
                OrderCommentActivity.CommentSubmitCallback.showSubmitFailure((OrderCommentActivity.CommentSubmitCallback) target, (IOException) payload);
                break;
            }
            case 7: {
                OrderConfirmActivity$1.invokeHandleAddressHttpResponse((OrderConfirmActivity$1) target, (Response) payload);
                break;
            }
            case 8: {
                // The cast checks only that the payload is an ArrayList, not its elements. A list
                // holding the wrong element type therefore fails later inside the handler, if at
                // all.
                ArrayList addressList = (ArrayList) payload;
                OrderConfirmActivity$1.invokeApplyAddressList((OrderConfirmActivity$1) target, addressList);
                break;
            }
            case 9: {
                // The String branches, 9, 13, 18, 22, 25 and the default, carry a message string
                // to their handlers.
                String message = (String) payload;
                OrderConfirmActivity$1.invokeShowAddressErrorMessage((OrderConfirmActivity$1) target, message);
                break;
            }
            case 10: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity$1.invokeShowAddressParseError((OrderConfirmActivity$1) target, exception);
                break;
            }
            case 11: {
                OrderConfirmActivity$1.invokeHandleAddressFailure((OrderConfirmActivity$1) target, (IOException) payload);
                break;
            }
            case 12: {
                OrderConfirmActivity$2.invokeHandleOrderHttpResponse((OrderConfirmActivity$2) target, (Response) payload);
                break;
            }
            case 13: {
                String message = (String) payload;
                OrderConfirmActivity$2.invokeShowOrderError((OrderConfirmActivity$2) target, message);
                break;
            }
            case 14: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity$2.invokeShowOrderParseError((OrderConfirmActivity$2) target, exception);
                break;
            }
            case 15: {
                OrderConfirmActivity$2.invokeHandleOrderFailure((OrderConfirmActivity$2) target, (IOException) payload);
                break;
            }
            case 16: {
                OrderConfirmActivity$4.invokeHandlePrecheckFailure((OrderConfirmActivity$4) target, (IOException) payload);
                break;
            }
            case 17: {
                OrderConfirmActivity$4.invokeShowPrecheckHttpError((OrderConfirmActivity$4) target, (Response) payload);
                break;
            }
            case 18: {
                String message = (String) payload;
                OrderConfirmActivity$4.invokeShowPrecheckError((OrderConfirmActivity$4) target, message);
                break;
            }
            case 19: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity$4.invokeShowPrecheckParseError((OrderConfirmActivity$4) target, exception);
                break;
            }
            case 20: {
                OrderConfirmActivity$5.showSubmitFailure((OrderConfirmActivity$5) target, (IOException) payload);
                break;
            }
            case 21: {
                OrderConfirmActivity$5.showHttpFailure((OrderConfirmActivity$5) target, (Response) payload);
                break;
            }
            case 22: {
                String message = (String) payload;
                OrderConfirmActivity$5.showSubmitError((OrderConfirmActivity$5) target, message);
                break;
            }
            case 23: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity$5.showOrderException((OrderConfirmActivity$5) target, exception);
                break;
            }
            case 24: {
                OrderConfirmActivity$7.callShowPayInfoHttpError((OrderConfirmActivity$7) target, (Response) payload);
                break;
            }
            case 25: {
                String message = (String) payload;
                OrderConfirmActivity$7.callShowPayInfoErrorToast((OrderConfirmActivity$7) target, message);
                break;
            }
            case 26: {
                Exception exception = (Exception) payload;
                OrderConfirmActivity$7.callShowParseErrorToast((OrderConfirmActivity$7) target, exception);
                break;
            }
            case 27: {
                OrderConfirmActivity$7.callShowPayInfoRequestFailure(
                        (OrderConfirmActivity$7) target,
                        (IOException) payload);
                break;
            }
            case 28: {
                OrderListActivity$4.invokeResponseCodeError(
                        (OrderListActivity$4) target,
                        (Response) payload);
                break;
            }
            // Any branch above 28 or below 0 lands here and needs a String payload and an
            // OrderListActivity$4 target. For example, branch 29 with a Response payload fails
            // with ClassCastException at the payload cast.
            default: {
                String messageText = (String) payload;
                OrderListActivity$4.invokeReasonMessageError(
                        (OrderListActivity$4) target,
                        messageText);
                break;
            }
        }
    }
}
