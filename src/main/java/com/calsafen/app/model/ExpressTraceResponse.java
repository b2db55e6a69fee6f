/*
 * Models a parcel-tracking reply as three levels. The top is a list of TraceInfo, one per tracked
 * item; each holds a Trace whose routeList contains RouteInfo entries of station text and time.
 * Every type is a plain getter/setter holder with no toString, so printing one shows only the
 * class name and hash code. Reaching a route entry means walking getTraceInfos, getTrace and
 * getRouteList in turn, and any of these can return null when unset.
 */
package com.calsafen.app.model;

import java.util.List;

public class ExpressTraceResponse {
    private List<TraceInfo> traceInfos;

    public List<TraceInfo> getTraceInfos() {
        return traceInfos;
    }

    public void setTraceInfos(List<TraceInfo> traceInfos) {
        this.traceInfos = traceInfos;
    }

    public static class TraceInfo {
        private String goodsImage;
        private String expressName;
        private String expressNumber;
        /**
         * A String here, while DistributeOrderProduct stores orderProductId as a long, so matching
         * the two needs a conversion such as String.valueOf.
         */
        private String orderProductId;
        private Trace trace;

        public String getExpressName() {
            return expressName;
        }

        public String getExpressNumber() {
            return expressNumber;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public String getOrderProductId() {
            return orderProductId;
        }

        public Trace getTrace() {
            return trace;
        }

        public void setExpressName(String expressName) {
            this.expressName = expressName;
        }

        public void setExpressNumber(String expressNumber) {
            this.expressNumber = expressNumber;
        }

        public void setGoodsImage(String goodsImage) {
            this.goodsImage = goodsImage;
        }

        public void setOrderProductId(String orderProductId) {
            this.orderProductId = orderProductId;
        }

        public void setTrace(Trace trace) {
            this.trace = trace;
        }
    }

    public static class Trace {
        private List<RouteInfo> routeList;

        public List<RouteInfo> getRouteList() {
            return routeList;
        }

        public void setRouteList(List<RouteInfo> routeList) {
            this.routeList = routeList;
        }
    }

    public static class RouteInfo {
        private String acceptStation;
        /**
         * Kept as raw text that nothing parses, so routes stay in list order and any sorting by
         * time is left to the caller.
         */
        private String acceptTime;

        public String getAcceptStation() {
            return acceptStation;
        }

        public String getAcceptTime() {
            return acceptTime;
        }

        public void setAcceptStation(String acceptStation) {
            this.acceptStation = acceptStation;
        }

        public void setAcceptTime(String acceptTime) {
            this.acceptTime = acceptTime;
        }
    }
}
