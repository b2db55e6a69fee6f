/*
 * Holds one distribution order as plain data: order identity and state codes, payment and receiver
 * details, amounts and counts, a list of DistributeOrderProduct lines, and two parallel groups of
 * distributor fields, one of them suffixed Upper. Every field is read and written through a plain
 * getter and setter with no validation or derived values, so counts and totals are not recomputed
 * from the product list. toString concatenates every field, the product list included, into one
 * line.
 */
package com.calsafen.app.model;

import java.util.List;

public class DistributeOrder {

    private long orderId;//订单id
    private String orderSn;//订单编号
    /**
     * The 0 to 50 codes are only documented; a never-set value is 0, which by that list reads as
     * cancelled, so an unset order looks cancelled.
     */
    private int orderState;//订单状态：0（已取消）10(默认):未付款;20:已付款;30:已发货;40:已收货;50:已完成;
    /**
     * Filled on its own; nothing derives it from orderState, so the code and the text can
     * disagree.
     */
    private String orderStateValue;//订单状态：0（已取消）10(默认):未付款;20:已付款;30:已发货;40:已收货;50:已完成;）
    /**
     * Numeric codes kept in a String, so compare them as text, for example "7".equals(...), not
     * with ==, and expect null when unset.
     */
    private String orderReturnState;//订单状态：1、申请退单，2、拒绝退单申请，3、同意退单申请，4、待上传物流单号，5、退单待卖家收货，6 退单超时关闭，7 退单完成，8 已生成仓储退货单，9 已完成仓储退货，10、订单完成，订单完成状态说明：1、拒绝退单和退单超时的订单生成订单完成状态。2、商家在退单待收货状态下，点击确认收货直接生成订单完成状态。 3、仓储退货单完成，会直接生成订单完成状态。
    private String orderReturnStateValue;//订单状态：1、申请退单，2、拒绝退单申请，3、同意退单申请，4、待上传物流单号，5、退单待卖家收货，6 退单超时关闭，7 退单完成，8 已生成仓储退货单，9 已完成仓储退货，10、订单完成，订单完成状态说明：1、拒绝退单和退单超时的订单生成订单完成状态。2、商家在退单待收货状态下，点击确认收货直接生成订单完成状态。 3、仓储退货单完成，会直接生成订单完成状态。
    private String storeName;//供应商名称
    private String memberName;//会员账号名称
    /**
     * A 1/0 int flag; expressFee is set separately and nothing forces it to 0 when this is 1.
     */
    private int isFreeShipping;//是否免运费 1是0否
    private double expressFee;//运费
    /**
     * Holds the caller's list reference as is; it is null until set and not copied.
     */
    private List<DistributeOrderProduct> orderProductListVOList;
    private String createTime;//订单创建时间
    private String payTime;//付款时间
    private String paymentCode;
    private String paymentName;
    private String receiverName;
    private String receiverAddress;
    private String receiverMobile;
    /**
     * A 0/1 int flag, so an unset order reads as unlocked.
     */
    private int lockState;//锁定状态(0:否,1:是）
    /**
     * Stored as given; neither orderCount nor orderAmount is summed from orderProductListVOList
     * here.
     */
    private int orderCount;//订单内商品总数
    private double orderAmount;//订单总价格
    /**
     * A primitive double, so an order with no distributor share reads 0.0 rather than null.
     */
    private double distributeAmount;
    private long distributeMemberId;
    private String level;
    private String distributeName;
    private String distributePhone;
    /**
     * A boxed Double, unlike distributeAmount, so it can be null when no Upper values are present;
     * unboxing a null into a double throws a NullPointerException.
     */
    private Double distributeAmountUpper;
    private String levelUpper;
    private String distributeNameUpper;
    private String distributePhoneUpper;


    public String getCreateTime() {
        return createTime;
    }

    public double getDistributeAmount() {
        return distributeAmount;
    }

    /**
     * May return null; assigning the result straight to a double throws in that case.
     */
    public Double getDistributeAmountUpper() {
        return distributeAmountUpper;
    }

    public long getDistributeMemberId() {
        return distributeMemberId;
    }

    public String getDistributeName() {
        return distributeName;
    }

    public String getDistributeNameUpper() {
        return distributeNameUpper;
    }

    public String getDistributePhone() {
        return distributePhone;
    }

    public String getDistributePhoneUpper() {
        return distributePhoneUpper;
    }

    public double getExpressFee() {
        return expressFee;
    }

    public int getIsFreeShipping() {
        return isFreeShipping;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelUpper() {
        return levelUpper;
    }

    public int getLockState() {
        return lockState;
    }

    public String getMemberName() {
        return memberName;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public long getOrderId() {
        return orderId;
    }

    /**
     * Returns the shared list reference set earlier, or null.
     */
    public List<DistributeOrderProduct> getOrderProductListVOList() {
        return orderProductListVOList;
    }

    public String getOrderReturnState() {
        return orderReturnState;
    }

    public String getOrderReturnStateValue() {
        return orderReturnStateValue;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getOrderStateValue() {
        return orderStateValue;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDistributeAmount(double distributeAmount) {
        this.distributeAmount = distributeAmount;
    }

    /**
     * Accepts null, which is then what the getter and toString report.
     */
    public void setDistributeAmountUpper(Double distributeAmountUpper) {
        this.distributeAmountUpper = distributeAmountUpper;
    }

    public void setDistributeMemberId(long distributeMemberId) {
        this.distributeMemberId = distributeMemberId;
    }

    public void setDistributeName(String distributeName) {
        this.distributeName = distributeName;
    }

    public void setDistributeNameUpper(String distributeNameUpper) {
        this.distributeNameUpper = distributeNameUpper;
    }

    public void setDistributePhone(String distributePhone) {
        this.distributePhone = distributePhone;
    }

    public void setDistributePhoneUpper(String distributePhoneUpper) {
        this.distributePhoneUpper = distributePhoneUpper;
    }

    public void setExpressFee(double expressFee) {
        this.expressFee = expressFee;
    }

    public void setIsFreeShipping(int isFreeShipping) {
        this.isFreeShipping = isFreeShipping;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelUpper(String levelUpper) {
        this.levelUpper = levelUpper;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Stores the reference without copying, so the caller and this order share one list.
     */
    public void setOrderProductListVOList(List<DistributeOrderProduct> orderProductListVOList) {
        this.orderProductListVOList = orderProductListVOList;
    }

    public void setOrderReturnState(String orderReturnState) {
        this.orderReturnState = orderReturnState;
    }

    public void setOrderReturnStateValue(String orderReturnStateValue) {
        this.orderReturnStateValue = orderReturnStateValue;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderStateValue(String orderStateValue) {
        this.orderStateValue = orderStateValue;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }



    @Override
    public String toString() {
        // Lists all 30 fields; the product list goes through List.toString, which prints [a, b]
        // built from each element's own toString, or null when unset, while a null
        // distributeAmountUpper prints as null and an unset distributeAmount as 0.0. Receiver
        // name, address and mobile are part of the output.
        return "DistributeOrder{" +
                "orderId=" + orderId +
                ", orderSn='" + orderSn + '\'' +
                ", storeName='" + storeName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", payTime='" + payTime + '\'' +
                ", memberName='" + memberName + '\'' +
                ", orderAmount=" + orderAmount +
                ", isFreeShipping=" + isFreeShipping +
                ", expressFee=" + expressFee +
                ", paymentName='" + paymentName + '\'' +
                ", paymentCode='" + paymentCode + '\'' +
                ", orderState=" + orderState +
                ", orderStateValue='" + orderStateValue + '\'' +
                ", orderReturnState='" + orderReturnState + '\'' +
                ", orderReturnStateValue='" + orderReturnStateValue + '\'' +
                ", receiverName='" + receiverName + '\'' +
                ", receiverAddress='" + receiverAddress + '\'' +
                ", receiverMobile='" + receiverMobile + '\'' +
                ", lockState=" + lockState +
                ", orderCount=" + orderCount +
                ", orderProductListVOList=" + orderProductListVOList +
                ", distributeAmount=" + distributeAmount +
                ", distributeMemberId=" + distributeMemberId +
                ", level='" + level + '\'' +
                ", distributeName='" + distributeName + '\'' +
                ", distributePhone='" + distributePhone + '\'' +
                ", distributeAmountUpper=" + distributeAmountUpper +
                ", levelUpper='" + levelUpper + '\'' +
                ", distributeNameUpper='" + distributeNameUpper + '\'' +
                ", distributePhoneUpper='" + distributePhoneUpper + '\'' +
                '}';
    }


}
