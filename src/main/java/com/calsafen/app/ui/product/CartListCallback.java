/*
 * Turns the cart-count reply into a badge value. The body is read on the callback thread, then
 * checked in turn for HTTP success, a JSON state of 200 and data.availableCartNum. A runnable is
 * then posted to the activity's UI thread. Success carries the count through ProductIndexRunnable
 * with selector 1, and every other path posts ProductDetailStepRunnable with its own selector.
 * setCart and the clear* methods each write the badge through updateCartBadge, and the clear*
 * methods always write 0.
 */
package com.calsafen.app.ui.product;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Callback for the cart count. Any outcome other than state 200 resets the badge to 0.
 */
class CartListCallback implements Callback {
    /**
     * The host whose badge every path writes, set once in the constructor.
     */
    final ProductDetailActivity activity;

    public CartListCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures use selector 3, which differs from the bad-state (0), HTTP-error (1)
        // and parse-error (2) selectors used in onResponse.
        activity.runOnUiThread(new ProductDetailStepRunnable(this, 3));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String json;
        JSONObject jsonObject;
        ResponseBody body = response.body();
        // A null body is read as an empty string. The empty string then fails JSONObject parsing
        // only when the status is successful.
        if (body != null) {
            // string() reads the whole body and can be called only once, so the text is captured
            // here before any status check.
            json = body.string();
        } else {
            json = "";
        }
        if (response.isSuccessful()) {
            try {
                jsonObject = new JSONObject(json);
                // optInt returns 0 for a missing or non-numeric "state", so such bodies take the
                // bad-state branch.
                if (jsonObject.optInt("state") == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data object or a missing availableCartNum both give 0.
                    final int cartCount = data != null ? data.optInt("availableCartNum", 0) : 0;
                    // For example, {"state":200,"data":{"availableCartNum":4}} posts count 4 with
                    // selector 1.
                    activity.runOnUiThread(new ProductIndexRunnable(cartCount, 1, this));
                } else {
                    activity.runOnUiThread(new ProductDetailStepRunnable(this, 0));
                }
            } catch (Exception e) {
                // Catches the JSONException from a malformed body, including the empty string that
                // a successful reply without a body produces.
                activity.runOnUiThread(new ProductDetailStepRunnable(this, 2));
            }
        } else {
            activity.runOnUiThread(new ProductDetailStepRunnable(this, 1));
        }
    }

    void clearOnFailure() {
        activity.updateCartBadge(0);
    }

    /**
     * The only writer here that passes a nonzero count.
     */
    void setCart(int count) {
        activity.updateCartBadge(count);
    }

    void clearOnBadState() {
        activity.updateCartBadge(0);
    }

    void clearOnMissingData() {
        activity.updateCartBadge(0);
    }

    void clearOnParseError() {
        activity.updateCartBadge(0);
    }
}
