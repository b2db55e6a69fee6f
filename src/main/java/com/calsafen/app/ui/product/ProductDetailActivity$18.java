package com.calsafen.app.ui.product;

import V3.V_2;
import V3.Z_2;
import V3.g;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Callback for the cart count. Any outcome other than state 200 resets the badge to 0.
 */
class ProductDetailActivity$18 implements V3.h_2 {
    final ProductDetailActivity activity;

    public ProductDetailActivity$18(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(g call, IOException e) {
        activity.runOnUiThread(() -> clearOnFailure());
    }

    @Override
    public void onResponse(g call, V_2 response) throws IOException {
        String json;
        JSONObject jsonObject;
        Z_2 body = response.g;
        // A null body is read as an empty string. The empty string then fails JSONObject parsing
        // only when the status is successful.
        if (body != null) {
            json = body.string();
        } else {
            json = "";
        }
        if (response.g()) {
            try {
                jsonObject = new JSONObject(json);
                // optInt returns 0 for a missing or non-numeric "state", so such bodies take the
                // bad-state branch.
                if (jsonObject.optInt("state") == 200) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // A missing data object or a missing availableCartNum both give 0.
                    final int cartCount = data != null ? data.optInt("availableCartNum", 0) : 0;
                    activity.runOnUiThread(() -> setCart(cartCount));
                } else {
                    activity.runOnUiThread(() -> clearOnBadState());
                }
            } catch (Exception e) {
                activity.runOnUiThread(() -> clearOnParseError());
            }
        } else {
            activity.runOnUiThread(() -> clearOnMissingData());
        }
    }

    private void clearOnFailure() {
        ProductDetailActivity.forwardUpdateCartBadge(activity, 0);
    }

    private void setCart(int count) {
        ProductDetailActivity.forwardUpdateCartBadge(activity, count);
    }

    private void clearOnBadState() {
        ProductDetailActivity.forwardUpdateCartBadge(activity, 0);
    }

    private void clearOnMissingData() {
        ProductDetailActivity.forwardUpdateCartBadge(activity, 0);
    }

    private void clearOnParseError() {
        ProductDetailActivity.forwardUpdateCartBadge(activity, 0);
    }
}
