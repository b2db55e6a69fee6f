/*
 * Holds one distribution member's account data: identity and contact strings, audit and creation
 * stamps, point and order counts, and four double money figures. Each field sits behind a getter
 * and setter that read or assign it with no validation. The only other method, toString, builds a
 * short summary from a subset of the fields.
 */
package com.calsafen.app.model;

/**
 * 分销会员
 */
public class DistributeMember {
    /**
     * The four money figures, alreadyWithdraw, distributeRemuneration, waitClearing and
     * waitedWithdraw, are binary doubles, so a value such as 0.1 is stored approximately and sums
     * can drift by tiny amounts; nothing here keeps them consistent with one another.
     */
    private double alreadyWithdraw;
    private String auditTime;
    private String auditUser;
    /**
     * Although an amount, this is held as text, as is storeTotalSale, so arithmetic needs parsing
     * first, and a null or non-numeric string fails at that point rather than here.
     */
    private String cashOnDeliveryAmount;
    private String createTime;
    private String createUser;
    private String debitCard;
    private String describe;
    /**
     * The int ids default to 0 when never set, which callers cannot tell apart from a real id of
     * 0.
     */
    private int distributeId;
    private String distributeInfo;
    private int distributeIntegral;
    private String distributeMobile;
    private String distributeName;
    private int distributeOrder;
    private double distributeRemuneration;
    private String identityCard;
    /**
     * A plain int with no range check; this class gives the numbers no meaning.
     */
    private int level;
    private int memberId;
    private String memberMobile;
    private String memberName;
    private String referralCode;
    /**
     * Unlike the goods model, no codes are documented for this state; an unset value reads 0.
     */
    private int state;
    /**
     * Typed as String here, while the goods model keeps storeId as a long, so matching the two
     * needs a parse or a conversion.
     */
    private String storeId;
    private String storeTotalSale;
    private double waitClearing;
    private double waitedWithdraw;


    public double getAlreadyWithdraw() {
        return alreadyWithdraw;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public String getAuditUser() {
        return auditUser;
    }

    public String getCashOnDeliveryAmount() {
        return cashOnDeliveryAmount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getDebitCard() {
        return debitCard;
    }

    public String getDescribe() {
        return describe;
    }

    public int getDistributeId() {
        return distributeId;
    }

    public String getDistributeInfo() {
        return distributeInfo;
    }

    public int getDistributeIntegral() {
        return distributeIntegral;
    }

    public String getDistributeMobile() {
        return distributeMobile;
    }

    public String getDistributeName() {
        return distributeName;
    }

    public int getDistributeOrder() {
        return distributeOrder;
    }

    public double getDistributeRemuneration() {
        return distributeRemuneration;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public int getLevel() {
        return level;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberMobile() {
        return memberMobile;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getState() {
        return state;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreTotalSale() {
        return storeTotalSale;
    }

    public double getWaitClearing() {
        return waitClearing;
    }

    public double getWaitedWithdraw() {
        return waitedWithdraw;
    }

    public void setAlreadyWithdraw(double alreadyWithdraw) {
        this.alreadyWithdraw = alreadyWithdraw;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public void setAuditUser(String auditUser) {
        this.auditUser = auditUser;
    }

    public void setCashOnDeliveryAmount(String cashOnDeliveryAmount) {
        this.cashOnDeliveryAmount = cashOnDeliveryAmount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setDebitCard(String debitCard) {
        this.debitCard = debitCard;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Any int is accepted, including 0 and negative values.
     */
    public void setDistributeId(int distributeId) {
        this.distributeId = distributeId;
    }

    public void setDistributeInfo(String distributeInfo) {
        this.distributeInfo = distributeInfo;
    }

    public void setDistributeIntegral(int distributeIntegral) {
        this.distributeIntegral = distributeIntegral;
    }

    public void setDistributeMobile(String distributeMobile) {
        this.distributeMobile = distributeMobile;
    }

    public void setDistributeName(String distributeName) {
        this.distributeName = distributeName;
    }

    public void setDistributeOrder(int distributeOrder) {
        this.distributeOrder = distributeOrder;
    }

    public void setDistributeRemuneration(double distributeRemuneration) {
        this.distributeRemuneration = distributeRemuneration;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberMobile(String memberMobile) {
        this.memberMobile = memberMobile;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreTotalSale(String storeTotalSale) {
        this.storeTotalSale = storeTotalSale;
    }

    public void setWaitClearing(double waitClearing) {
        this.waitClearing = waitClearing;
    }

    /**
     * Like the other money setters, stores the double exactly as given, negative values included.
     */
    public void setWaitedWithdraw(double waitedWithdraw) {
        this.waitedWithdraw = waitedWithdraw;
    }

    @Override
    public String toString() {
        // Prints the two ids, the name, the referral code, the point and order counts and the four
        // money figures, and nothing else; identity card, bank card, mobiles, audit data, level
        // and state do not appear. Unset doubles print as 0.0 and a null name or code prints as
        // null inside the quotes.
        return "DistributeMember{" +
                "distributeId=" + distributeId +
                ", memberId=" + memberId +
                ", distributeName='" + distributeName + '\'' +
                ", referralCode='" + referralCode + '\'' +
                ", distributeIntegral=" + distributeIntegral +
                ", distributeOrder=" + distributeOrder +
                ", distributeRemuneration=" + distributeRemuneration +
                ", waitClearing=" + waitClearing +
                ", waitedWithdraw=" + waitedWithdraw +
                ", alreadyWithdraw=" + alreadyWithdraw +
                '}';
    }
}
