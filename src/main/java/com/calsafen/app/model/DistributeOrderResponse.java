/*
 * Models one page of distribution orders: the orders in a list, the paging state in Pagination and
 * aggregate figures in ExtraData, each reached through plain getters and setters. The nested
 * classes are static, so they can be created and filled without an outer instance. Nothing links
 * the three parts. The totals in ExtraData are taken as given and never recomputed from the list,
 * and the list size is never checked against pageSize or total.
 */
package com.calsafen.app.model;

import java.util.List;

/**
 * 分销订单响应数据
 * 支持解析包含list、pagination和extraData字段的JSON响应
 */
public class DistributeOrderResponse {

    /**
     * 分销订单列表
     */
    private List<DistributeOrder> list;

    /**
     * 分页信息
     */
    private Pagination pagination;

    /**
     * 额外数据
     */
    private ExtraData extraData;

    public ExtraData getExtraData() {return extraData;}

    /**
     * Returns the stored list reference itself, so changes made through it show up in this
     * response.
     */
    public List<DistributeOrder> getList() {return list;}

    public Pagination getPagination() {return pagination;}

    public void setExtraData(ExtraData extraData) {this.extraData = extraData;}

    public void setList(List<DistributeOrder> list) {this.list = list;}

    public void setPagination(Pagination pagination) {this.pagination = pagination;}

    @Override
    public String toString() {
        // Delegates to the toString of the list and of both nested objects, so a null part prints
        // as null and the paging part prints as Pagination{current=..., pageSize=..., total=...}.
        return "DistributeOrderResponse{" +
                "list=" + list +
                ", pagination=" + pagination +
                ", extraData=" + extraData +
                '}';
    }

    public static class ExtraData {

        /**
         * Only orderQuantity and orderTotalAmount are primitives and default to 0 and 0.0. The
         * rest are boxed, so an absent figure stays null and must be checked before unboxing.
         */
        private int orderQuantity; // 订单总量
        private double orderTotalAmount; // 订单总额
        private Double totalExpressFee; // 总运费
        /**
         * The two level amounts are stored separately; no combined total is kept here.
         */
        private Double level1Amount; // 一级分佣分账总额
        private Double level2Amount; // 二级分佣分账总额
        private Double totalRefundAmount; // 总实退金额
        private Double totalPlatformFee; // 总平台手续费
        private Integer storeNum; // 店铺数量
        private Integer memberNum;
        private Integer willPayTimes;

        public Double getLevel1Amount() {return level1Amount;}

        public Double getLevel2Amount() {return level2Amount;}

        public Integer getMemberNum() {return memberNum;}

        public int getOrderQuantity() {return orderQuantity;}

        public double getOrderTotalAmount() {return orderTotalAmount;}

        public Integer getStoreNum() {return storeNum;}

        public Double getTotalExpressFee() {return totalExpressFee;}

        public Double getTotalPlatformFee() {return totalPlatformFee;}

        public Double getTotalRefundAmount() {return totalRefundAmount;}

        public Integer getWillPayTimes() {return willPayTimes;}

        public void setLevel1Amount(Double level1Amount) {this.level1Amount = level1Amount;}

        public void setLevel2Amount(Double level2Amount) {this.level2Amount = level2Amount;}

        public void setMemberNum(Integer memberNum) {this.memberNum = memberNum;}

        public void setOrderQuantity(int orderQuantity) {this.orderQuantity = orderQuantity;}

        public void setOrderTotalAmount(double orderTotalAmount) {this.orderTotalAmount = orderTotalAmount;}

        public void setStoreNum(Integer storeNum) {this.storeNum = storeNum;}

        public void setTotalExpressFee(Double totalExpressFee) {this.totalExpressFee = totalExpressFee;}

        public void setTotalPlatformFee(Double totalPlatformFee) {this.totalPlatformFee = totalPlatformFee;}

        public void setTotalRefundAmount(Double totalRefundAmount) {this.totalRefundAmount = totalRefundAmount;}

        public void setWillPayTimes(Integer willPayTimes) {this.willPayTimes = willPayTimes;}

        @Override
        public String toString() {
            // Boxed fields that were never set print as null, unlike the two primitives, which
            // print 0 and 0.0.
            return "ExtraData{" +
                    "orderQuantity=" + orderQuantity +
                    ", orderTotalAmount=" + orderTotalAmount +
                    ", totalExpressFee=" + totalExpressFee +
                    ", level1Amount=" + level1Amount +
                    ", level2Amount=" + level2Amount +
                    ", totalRefundAmount=" + totalRefundAmount +
                    ", totalPlatformFee=" + totalPlatformFee +
                    ", storeNum=" + storeNum +
                    ", memberNum=" + memberNum +
                    ", willPayTimes=" + willPayTimes +
                    '}';
        }
    }

    /**
     * 分页信息类
     */
    public static class Pagination {

        /**
         * Paging state with no checks: nothing keeps current within the pages implied by total and
         * pageSize, and a pageSize of 0 is stored as is. It is a separate type from
         * HistoryResponse.Pagination despite the same fields, so the two are not interchangeable.
         */
        private int current;
        private int pageSize;
        private int total;

        public int getCurrent() {return current;}

        public int getPageSize() {return pageSize;}

        public int getTotal() {return total;}

        public void setCurrent(int current) {this.current = current;}

        public void setPageSize(int pageSize) {this.pageSize = pageSize;}

        public void setTotal(int total) {this.total = total;}

        @Override
        public String toString() {
            return "Pagination{" +
                    "current=" + current +
                    ", pageSize=" + pageSize +
                    ", total=" + total +
                    '}';
        }
    }
}
