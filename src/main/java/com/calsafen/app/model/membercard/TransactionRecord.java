/*
 * Public-field holder for one transaction: coupon code id, type, amount, balance, status,
 * activity, order number, creation time and record id.
 */
package com.calsafen.app.model.membercard;

public class TransactionRecord {
    public String couponCodeId;
    public Integer transactionType;
    public Double transactionAmount;
    public Double balance;
    public Integer transactionStatus;
    public String activityId;
    public String orderSn;
    public String createTime;
    public String recordId;
}
