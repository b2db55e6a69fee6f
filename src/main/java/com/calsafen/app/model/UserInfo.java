/*
 * Holds one member's profile and account summary as a mutable bean: identity strings, a balance,
 * several int counters and flags, and an optional DistributeMember. Each field is private with a
 * plain getter and setter pair, so values are read back exactly as last stored; no method
 * validates, derives or combines them. Fields never set keep Java defaults: 0 for the ints, 0.0
 * for the balance, and null for the strings and the DistributeMember. toString prints only a
 * subset of the fields.
 */
package com.calsafen.app.model;

public class UserInfo {

    /**
     * Each counter here is a plain int. Setters accept any value, negatives included, without
     * checking, and a counter never set reads 0, so a missing value and a real zero look the same.
     */
    private int afterSaleNum;
    private int couponNum;
    // 分销商供应商信息对象
    private DistributeMember distributeMember;
    /**
     * Kept independent of followStoreNum; no method here keeps one counter in step with another.
     */
    private int followProductNum;
    private int followStoreNum;
    /**
     * The three has* fields are ints, not booleans, and this class gives no meaning to any value;
     * callers must compare against whatever values the data source uses.
     */
    private int hasLoginPassword;
    private int hasMemberEmail;
    private int hasPayPassword;
    /**
     * Nothing here increments it, so it changes only through setLookLogNum.
     */
    private int lookLogNum;
    // 头像
    private String memberAvatar;
    // 会员余额
    private double memberBalance;
    //会员邮箱
    private String memberEmail;
    // 会员Id
    private int memberId;
    //积分
    private int memberIntegral;
    // 手机号
    private String memberMobile;
    // 用户名
    private String memberName;
    // 昵称
    private String memberNickName;
    // 会员状态
    private int memberState;
    // 消息通知数量
    private int msgNum;
    // 支付账户签约状态
    private int payAccountState;
    /**
     * Separate from memberIntegral, with no link between the two in this class; setting one leaves
     * the other as it was.
     */
    private int shopPoint;
    //  待发货订单
    private int toDeliverOrder;
    // 待评价订单
    private int toEvaluateOrder;
    // 待支付订单
    private int toPaidOrder;
    // 待收货订单
    private int toReceivedOrder;


    public int getAfterSaleNum() {
        return afterSaleNum;
    }

    public int getCouponNum() {
        return couponNum;
    }

    /**
     * Returns the stored reference itself, not a copy, and null until setDistributeMember is
     * called with an object.
     */
    public DistributeMember getDistributeMember() {
        return distributeMember;
    }

    public int getFollowProductNum() {
        return followProductNum;
    }

    public int getFollowStoreNum() {
        return followStoreNum;
    }

    public int getHasLoginPassword() {
        return hasLoginPassword;
    }

    public int getHasMemberEmail() {
        return hasMemberEmail;
    }

    public int getHasPayPassword() {
        return hasPayPassword;
    }

    public int getLookLogNum() {
        return lookLogNum;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public double getMemberBalance() {
        return memberBalance;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getMemberIntegral() {
        return memberIntegral;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public int getMemberState() {
        return memberState;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public int getPayAccountState() {
        return payAccountState;
    }

    public int getShopPoint() {
        return shopPoint;
    }

    public int getToDeliverOrder() {
        return toDeliverOrder;
    }

    public int getToEvaluateOrder() {
        return toEvaluateOrder;
    }

    public int getToPaidOrder() {
        return toPaidOrder;
    }

    public int getToReceivedOrder() {
        return toReceivedOrder;
    }

    public void setAfterSaleNum(int afterSaleNum) {
        this.afterSaleNum = afterSaleNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setDistributeMember(DistributeMember distributeMember) {
        this.distributeMember = distributeMember;
    }

    public void setFollowProductNum(int followProductNum) {
        this.followProductNum = followProductNum;
    }

    public void setFollowStoreNum(int followStoreNum) {
        this.followStoreNum = followStoreNum;
    }

    public void setHasLoginPassword(int hasLoginPassword) {
        this.hasLoginPassword = hasLoginPassword;
    }

    public void setHasMemberEmail(int hasMemberEmail) {
        this.hasMemberEmail = hasMemberEmail;
    }

    public void setHasPayPassword(int hasPayPassword) {
        this.hasPayPassword = hasPayPassword;
    }

    public void setLookLogNum(int lookLogNum) {
        this.lookLogNum = lookLogNum;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }

    public void setMemberBalance(double memberBalance) {
        this.memberBalance = memberBalance;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberIntegral(int memberIntegral) {
        this.memberIntegral = memberIntegral;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public void setMemberState(int memberState) {
        this.memberState = memberState;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public void setPayAccountState(int payAccountState) {
        this.payAccountState = payAccountState;
    }

    public void setShopPoint(int shopPoint) {
        this.shopPoint = shopPoint;
    }

    public void setToDeliverOrder(int toDeliverOrder) {
        this.toDeliverOrder = toDeliverOrder;
    }

    public void setToEvaluateOrder(int toEvaluateOrder) {
        this.toEvaluateOrder = toEvaluateOrder;
    }

    public void setToPaidOrder(int toPaidOrder) {
        this.toPaidOrder = toPaidOrder;
    }

    public void setToReceivedOrder(int toReceivedOrder) {
        this.toReceivedOrder = toReceivedOrder;
    }

    /**
     * Includes only memberId, memberName, memberNickName, memberAvatar, memberBalance,
     * memberIntegral and distributeMember; email, mobile, the counters and the flags are left out.
     * For example, memberId 7 and memberName "a" with nothing else set gives UserInfo{memberId=7,
     * memberName='a', memberNickName='null', memberAvatar='null', memberBalance=0.0,
     * memberIntegral=0, distributeMember=null}.
     */
    @Override
    public String toString() {
        // String concatenation turns a null string into the text null inside the quotes, so a null
        // name and a name that is literally null print the same.
        return "UserInfo{" +
                "memberId=" + memberId +
                ", memberName='" + memberName + '\'' +
                ", memberNickName='" + memberNickName + '\'' +
                ", memberAvatar='" + memberAvatar + '\'' +
                ", memberBalance=" + memberBalance +
                ", memberIntegral=" + memberIntegral +
                ", distributeMember=" + distributeMember +
                '}';
    }
}
