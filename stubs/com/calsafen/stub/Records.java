package com.calsafen.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the back-end stand-in: the records a member's state is made of. Each area's endpoints
 * own their record and may add the fields they need to it.
 */
public final class Records {

    private Records() {
    }

    /** A cart line: one SKU (productId) of a goods, its quantity and whether it is checked. */
    public static final class CartLine {
        public long cartId;
        public long goodsId;
        public long productId;
        public int num;
        public boolean checked = true;
        /** What the cart shows of the line once its goods has left the catalogue. */
        public String goodsName, specValues, image;
        public double price;
    }

    /** A delivery address. */
    public static final class Address {
        public long addressId;
        public String memberName;
        public String telMobile;
        public String provinceCode;
        public String cityCode;
        public String districtCode;
        public String areaInfo;
        public String address;
        public boolean isDefault;
    }

    /** A coupon a member has received: useState 1 unused, 2 used, 3 expired. */
    public static final class MemberCoupon {
        public long couponMemberId;
        public long couponId;
        public int useState = 1;
        public String receiveTime;
        public String useTime;
        /** The value received (a random-amount coupon's own) and the validity, "yyyy-MM-dd HH:mm:ss". */
        public double publishValue;
        public String effectiveStart;
        public String effectiveEnd;
    }

    /** An order of one store; paySn groups the orders paid together. */
    public static final class Order {
        public String orderSn;
        public String paySn;
        public long storeId;
        public int orderState;
        public final List<CartLine> lines = new ArrayList<>();
        public long addressId;
        public double goodsAmount;
        public double expressFee;
        public double orderAmount;
        public String createTime;
        public String remark;
        /** 1 not yet commented, 3 commented. */
        public int evaluateState = 1;
        public boolean deleted;
        public String receiverName, receiverMobile, receiverAreaInfo, receiverAddress;
        public String cancelReason;
        /** Each state change: {orderState, time}. */
        public final List<String[]> logs = new ArrayList<>();
        public String expressName, expressNumber;
        /** The parcel's route, oldest first: {acceptTime, acceptStation}. */
        public final List<String[]> routes = new ArrayList<>();

        /** The seller ships the order (state 30) with the first route entry. */
        public void ship(String company, String number, String time) {
            orderState = 30;
            expressName = company;
            expressNumber = number;
            logs.add(new String[] {"30", time});
            routes.add(new String[] {time, "【" + company + "】已揽收"});
        }
    }

    /** A visit to a goods page. */
    public static final class LookLog {
        public long goodsId;
        public long productId;
        public String time;
    }
}
