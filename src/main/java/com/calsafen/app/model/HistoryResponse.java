/*
 * Wraps a history reply: state, msg and timestamp at the top, and data holding a list of
 * HistoryGroup plus a Pagination. Gson binds all of them through SerializedName keys equal to the
 * field names. Callers reach items through getData, then getList, then each group's
 * getProductLookLogInfoList. The nested Pagination is its own type, separate from
 * DistributeOrderResponse.Pagination, though both have current, pageSize and total.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 历史记录响应模型
 */
public class HistoryResponse {
    /**
     * A primitive, so a reply without a state key reads as 0.
     */
    @SerializedName("state")
    private int state;

    @SerializedName("msg")
    private String msg;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("data")
    private HistoryData data;

    public HistoryData getData() {return data;}

    public String getMsg() {return msg;}

    public int getState() {return state;}

    public long getTimestamp() {return timestamp;}

    public void setData(HistoryData data) {this.data = data;}

    public void setMsg(String msg) {this.msg = msg;}

    public void setState(int state) {this.state = state;}

    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    @Override
    public String toString() {
        // HistoryData overrides no toString, so data prints as its class name and hash code rather
        // than its list.
        return "HistoryResponse{" +
                "state=" + state +
                ", msg='" + msg + '\'' +
                ", timestamp=" + timestamp +
                ", data=" + data +
                '}';
    }

    /**
     * 历史记录数据模型
     */
    public static class HistoryData {
        @SerializedName("list")
        private List<HistoryGroup> list;

        @SerializedName("pagination")
        private Pagination pagination;

        public List<HistoryGroup> getList() {return list;}

        public Pagination getPagination() {return pagination;}

        public void setList(List<HistoryGroup> list) {this.list = list;}

        public void setPagination(Pagination pagination) {this.pagination = pagination;}
    }

    /**
     * 分页信息模型
     */
    public static class Pagination {
        /**
         * The same three counters as the other Pagination, with no check that current fits within
         * total.
         */
        @SerializedName("current")
        private int current;

        @SerializedName("total")
        private int total;

        @SerializedName("pageSize")
        private int pageSize;

        public int getCurrent() {return current;}

        public int getPageSize() {return pageSize;}

        public int getTotal() {return total;}

        public void setCurrent(int current) {this.current = current;}

        public void setPageSize(int pageSize) {this.pageSize = pageSize;}

        public void setTotal(int total) {this.total = total;}
    }
}
