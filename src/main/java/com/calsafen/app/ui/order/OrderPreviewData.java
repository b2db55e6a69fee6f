/*
 * Holds the order-confirmation preview: delivery addresses, two coupon lists kept as untyped
 * objects, per-store product groups, and flags for points use and pickup. Each store groups its
 * product lines, and each line carries a name, two spec values, a price, a promotion price, a
 * quantity and an image path.
 */
package com.calsafen.app.ui.order;

import com.calsafen.app.model.Address;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单确认预览数据
 */
public class OrderPreviewData {
    public List<Address> addressList;
    public List<Object> memberCouponList;
    public List<ConfirmStoreVO> confirmStoreList;
    /**
     * Boxed Boolean, so it stays null unless set, and unboxing a null throws NullPointerException.
     */
    public Boolean canUseMemberIntegral;
    public List<Object> mallCouponList;
    public Boolean canPickup;

    /**
     * 确认页的店铺
     */
    public static class ConfirmStoreVO {
        public int storeId;
        public String storeName;
        public List<ProductParamVO> productParamList;
    }

    /**
     * 确认页的商品
     */
    public static class ProductParamVO {
        public String productName;
        public String specValue1Name;
        public String specValue2Name;
        public BigDecimal productPrice;
        public BigDecimal promotionPrice;
        public int number;
        public String mainPath;
    }
}
