/*
 * Public-field holder for one card's activity, balance, denomination, coupon code id, validity
 * window and audit status.
 */
package com.calsafen.app.model.membercard;

public class MemberCard {
    public String activityId;
    public String activityName;
    public Integer activityStatus;
    public Double balance;
    public String applicationTime;
    public Double denomination;
    public String couponCodeId;
    public String startTime;
    public String endTime;
    public Integer auditStatus;
}
