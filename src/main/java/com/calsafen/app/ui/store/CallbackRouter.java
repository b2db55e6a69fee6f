/*
 * Wraps one callback invocation as a Runnable so it can run later. The constructor stores a
 * request callback, one result object and a selector. When run() executes, it casts both the
 * callback and the result and calls one handler method chosen by the selector. Values 0 to 28 each
 * name one target class and one handler, and every other value falls through to the default. The
 * fields are final, so an instance makes the same call every time it runs.
 */
package com.calsafen.app.ui.store;

import okhttp3.Callback;
import okhttp3.Response;

import com.calsafen.app.model.GoodsListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CallbackRouter implements Runnable {
    /**
     * Selects the branch in run(). It must agree with the runtime classes of target and argument,
     * because a mismatch only shows up as a ClassCastException when run() executes, not at
     * construction.
     */
    public final int kind;
    /**
     * Held as the common okhttp3 Callback type and narrowed to the concrete callback class only
     * inside run().
     */
    public final Callback target;
    /**
     * The single payload for the chosen handler. Its expected type depends on kind, and it is cast
     * without a null check, so a null argument reaches the handler as null.
     */
    public final Object argument;

    /**
     * Takes kind last, after target and argument. Nothing is validated here, so an unknown kind is
     * accepted and later reaches the default branch.
     */
    public CallbackRouter(Callback target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The case values pair each callback with its argument type: String for messages,
        // Response for error responses, IOException for request failures, lists or
        // GoodsListResponse for data. Kinds 28 and up share the default branch, which expects an
        // Exception for StoreCouponActivity.CouponListCallback.
        switch (this.kind) {
            // Kinds 0 and 17 both forward an ArrayList, one to the decorate category callback and
            // one to the normal one. The raw ArrayList cast checks only the list class, not its
            // element type.
            case 0:
                ((DecorateCategoryFragment.CategoryCallback) this.target).applyCategoryList((ArrayList) this.argument);
                return;
            case 1:
                ((DecorateCouponFragment.CouponListCallback) this.target).showMessage((String) this.argument);
                return;
            case 2:
                ((DecorateCouponFragment.CouponListCallback) this.target).showHttpError((Response) this.argument);
                return;
            case 3:
                ((DecorateCouponFragment.CouponListCallback) this.target).showLoadError((IOException) this.argument);
                return;
            case 4:
                ((DecorateCouponFragment.ReceiveCallback) this.target).handleReceiveResponse((Response) this.argument);
                return;
            case 5:
                ((DecorateCouponFragment.ReceiveCallback) this.target).showReceiveError((IOException) this.argument);
                return;
            case 6:
                // Kinds 6 to 12 call static helpers on DecorateHomeFragment$1 and
                // DecorateProductFragment$1 that take the callback as their first parameter
                // instead of invoking an instance method on it.
                DecorateHomeFragment$1.showFailure((DecorateHomeFragment$1) this.target, (IOException) this.argument);
                return;
            case 7:
                DecorateHomeFragment$1.updateItems((DecorateHomeFragment$1) this.target, (List) this.argument);
                return;
            case 8:
                DecorateHomeFragment$1.showResponseError((DecorateHomeFragment$1) this.target, (Response) this.argument);
                return;
            case 9:
                DecorateProductFragment$1.handleRequestFailure((DecorateProductFragment$1) this.target, (IOException) this.argument);
                return;
            case 10:
                // Kind 10 hands a GoodsListResponse, not a raw Response, to an error display. Kind
                // 26 passes the same type to a success handler, so the same payload type serves
                // both outcomes.
                DecorateProductFragment$1.showServerError((DecorateProductFragment$1) this.target, (GoodsListResponse) this.argument);
                return;
            case 11:
                // Kind 11 accepts any Exception, unlike the IOException-only failure kinds, so
                // this handler can receive errors other than request failures.
                DecorateProductFragment$1.handleParseError((DecorateProductFragment$1) this.target, (Exception) this.argument);
                return;
            case 12:
                DecorateProductFragment$1.showResponseError((DecorateProductFragment$1) this.target, (Response) this.argument);
                return;
            case 13:
                ((DecorateFollowToggleCallback) this.target).applyFollowResult((String) this.argument);
                return;
            case 14:
                ((DecorateFollowToggleCallback) this.target).showFollowErrorResponse((Response) this.argument);
                return;
            case 15:
                ((DecorateFollowToggleCallback) this.target).showFollowFailure((IOException) this.argument);
                return;
            case 16:
                ((DecorateShortLinkCallback) this.target).showShortLinkFailure((IOException) this.argument);
                return;
            case 17:
                ((NormalCategoryFragment.CategoryCallback) this.target).showCategories((ArrayList) this.argument);
                return;
            case 18:
                ((NormalCouponFragment.CouponListCallback) this.target).showListFailure((IOException) this.argument);
                return;
            case 19:
                ((NormalCouponFragment.CouponListCallback) this.target).showMessage((String) this.argument);
                return;
            case 20:
                ((NormalCouponFragment.CouponListCallback) this.target).showResponseError((Response) this.argument);
                return;
            case 21:
                ((NormalCouponFragment.ReceiveCallback) this.target).showReceiveFailure((IOException) this.argument);
                return;
            case 22:
                ((NormalCouponFragment.ReceiveCallback) this.target).handleReceiveResponse((Response) this.argument);
                return;
            case 23:
                ((StoreDetailCallback) this.target).onStoreLoadFailed((IOException) this.argument);
                return;
            case 24:
                ((StoreCollectToggleCallback) this.target).showFollowResultMessage((String) this.argument);
                return;
            case 25:
                ((StoreGoodsListCallback) this.target).onGoodsListFailed((IOException) this.argument);
                return;
            case 26:
                ((StoreGoodsListCallback) this.target).onGoodsListLoaded((GoodsListResponse) this.argument);
                return;
            case 27:
                ((StoreGoodsListCallback) this.target).onGoodsListResponseError((Response) this.argument);
                return;
            // 28 is the last explicit case. A new kind needs its own case above default, because
            // any unlisted value, negatives included, goes to showParseError with the argument
            // cast to Exception.
            case 28:
                ((StoreCouponActivity.CouponListCallback) this.target).showResponseMessage((String) this.argument);
                return;
            default:
                ((StoreCouponActivity.CouponListCallback) this.target).showParseError((Exception) this.argument);
                return;
        }
    }
}
