/*
 * Request body pairing an activity id with a coupon code, both set once through the constructor.
 */
package com.calsafen.app.model.membercard;

public class BindMemberCardRequest {
    public String activityId;
    public String couponCode;

    public BindMemberCardRequest(String activityId, String couponCode) {
        this.activityId = activityId;
        this.couponCode = couponCode;
    }
}
