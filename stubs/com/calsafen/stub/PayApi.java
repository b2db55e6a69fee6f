package com.calsafen.stub;

import app.common.CipherUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Part of the back-end stand-in: payment: pay info, doPay, pay state. A paySn names the orders
 * paid together (an order's own orderSn names it alone). Orders wait for payment in state 10;
 * paid ones are in 20 or later, closed ones in 0. No payment service answers here: an order
 * becomes paid only when its state is set (as the payment service's notice would).
 * doPay answers alipay with an APP order string for the Alipay SDK, wx with the WeChat PayReq
 * fields, and any other method (an H5 cashier's, e.g. "h5") with the URL of a cashier page.
 * The cashier reads payInfo and the pay state as {"code":100,"data":state,...} with the fields
 * at the top; the H5 cashier reads the same pay state from "state" (267 paid, 268 failed).
 */
final class PayApi {

    private PayApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/business/front/orderPay/payInfo", PayApi::payInfo);
        routes.put("POST /v3/business/front/orderPay/doPay", PayApi::doPay);
        routes.put("POST /v3/business/front/orderPayCallback/confirm", PayApi::confirm);
        routes.put("GET /v3/business/front/orderPay/checkBindPhone", PayApi::checkBindPhone);
        routes.put("GET /v3/business/front/orderPay/sendCode", PayApi::sendCode);
        routes.put("POST /v3/business/front/orderPay/bindPhone", PayApi::bindPhone);
        routes.put("GET /v3/business/front/member/info", PayApi::memberInfo);
    }

    private static List<Records.Order> orders(MallState.Member m, String paySn) throws MallServer.ApiError {
        List<Records.Order> list;
        synchronized (MallState.get()) {
            list = m.orders.stream().filter(o -> paySn != null && (paySn.equals(o.paySn) || paySn.equals(o.orderSn)))
                    .collect(Collectors.toList());
        }
        if (list.isEmpty()) throw new MallServer.ApiError(255, "支付单不存在");
        return list;
    }

    private static double amount(List<Records.Order> orders) {
        return orders.stream().filter(o -> o.orderState == 10).mapToDouble(o -> o.orderAmount).sum();
    }

    private static String title(List<Records.Order> orders) {
        Records.Order first = orders.get(0);
        return first.lines.isEmpty() ? "订单" + first.orderSn : MallState.get().catalog.goods(first.lines.get(0).goodsId).name;
    }

    /** The answer the cashier reads: code 100 and the fields at the top; errors keep their code. */
    private static MallServer.ApiError whole(int code, String message, JsonObject body) {
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.addProperty("state", code == 100 ? 200 : code);
        body.addProperty("msg", message);
        return MallServer.ApiError.whole(body);
    }

    private static JsonElement payInfo(MallServer.Req req) throws MallServer.ApiError {
        JsonObject o = new JsonObject();
        try {
            List<Records.Order> orders = orders(req.member(), req.param("paySn"));
            Catalog catalog = MallState.get().catalog;
            o.addProperty("pay_sn", req.param("paySn"));
            o.addProperty("pay_amount", String.format("%.2f", amount(orders)));
            o.addProperty("store_name", orders.stream().map(x -> catalog.store(x.storeId))
                    .map(s -> s == null ? "" : s.name).distinct().collect(Collectors.joining("、")));
            o.addProperty("pay_title", title(orders));
            o.addProperty("data", orders.get(0).orderState);
        } catch (MallServer.ApiError e) {
            throw whole(e.state, e.getMessage(), o);
        }
        throw whole(100, "成功", o);
    }

    private static JsonElement doPay(MallServer.Req req) throws MallServer.ApiError {
        String paySn = req.param("paySn");
        List<Records.Order> orders = orders(req.member(), paySn);
        double amount = amount(orders);
        if (amount <= 0 && orders.stream().noneMatch(o -> o.orderState == 10)) {
            throw new MallServer.ApiError(255, "订单已支付或已关闭");
        }
        String method = req.param("payMethod");
        synchronized (MallState.get()) {
            orders.forEach(o -> o.payMethod = method);
        }
        JsonObject data = new JsonObject();
        if ("alipay".equals(method)) {
            data.addProperty("actionType", "APP");
            // This order string holds only out_trade_no, total_amount and the URL-encoded subject,
            // with no app_id, method or sign. The Alipay SDK needs a signed order string from the
            // merchant's server before it can start a payment.
            data.addProperty("payData", "out_trade_no=" + paySn + "&total_amount=" + String.format("%.2f", amount)
                    + "&subject=" + URLEncoder.encode(title(orders), StandardCharsets.UTF_8));
        } else if ("wx".equals(method)) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", req.param("appId"));
            wx.addProperty("partnerid", "1000000001");
            // prepayid is built from the paySn rather than coming from a WeChat Pay unified order,
            // and partnerid is a fixed value. WeChat Pay issues the prepay id itself and checks
            // both values against the merchant account.
            wx.addProperty("prepayid", "wx" + paySn);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", Long.toHexString(MallState.get().ids.incrementAndGet()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the Java hashCode of paySn plus amount. WeChat Pay instead expects a
            // signature over the PayReq fields made with the merchant key, so an app that calls
            // the real WeChat SDK cannot complete this payment.
            wx.addProperty("sign", Integer.toHexString((paySn + amount).hashCode()));
            data.addProperty("actionType", "APP");
            data.addProperty("payData", wx.toString());
        } else {
            data.addProperty("actionType", "H5");
            data.addProperty("payData", "http://127.0.0.1:" + MallServer.PORT + "/h5/cashier?paySn=" + paySn
                    + "&payMethod=" + method);
        }
        return data;
    }

    private static JsonElement confirm(MallServer.Req req) throws MallServer.ApiError {
        List<Records.Order> orders = orders(req.member(), req.param("paySn"));
        int state = 269;
        if (orders.stream().anyMatch(o -> o.orderState == 0)) state = 268;
        else if (orders.stream().allMatch(o -> o.orderState >= 20)) state = 267;
        JsonObject o = new JsonObject();
        o.addProperty("data", state);
        MallServer.ApiError answer = whole(100, state == 267 ? "支付成功" : state == 268 ? "支付失败" : "待支付", o);
        o.addProperty("state", state);
        throw answer;
    }

    /** 200 when the member's mobile is bound for payment, 201 when it has to be bound first. */
    private static JsonElement checkBindPhone(MallServer.Req req) throws MallServer.ApiError {
        if (!req.member().payMobileBound) throw new MallServer.ApiError(201, "请先绑定手机号");
        return new JsonObject();
    }

    /** Sends a code to the member's mobile (kept in the state, where a test reads it). */
    private static JsonElement sendCode(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        if (m.mobile == null || m.mobile.isEmpty()) throw new MallServer.ApiError(255, "未设置手机号");
        synchronized (MallState.get()) {
            // The code is taken from the shared id counter, so it can be predicted, and it is only
            // stored for bindPhone. No SMS is sent to the member's mobile.
            MallState.get().smsCodes.put(m.mobile, String.format("%06d", MallState.get().ids.incrementAndGet() % 1000000));
        }
        return new JsonObject();
    }

    /** Binds the mobile with the code sent to it; form code is AES-encrypted. */
    private static JsonElement bindPhone(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String code = req.param("code");
        code = code == null ? null : CipherUtils.decryptDefault(code);
        synchronized (MallState.get()) {
            String sent = MallState.get().smsCodes.get(m.mobile);
            if (sent == null || !sent.equals(code)) throw new MallServer.ApiError(255, "验证码错误");
            MallState.get().smsCodes.remove(m.mobile);
            m.payMobileBound = true;
        }
        return new JsonObject();
    }

    private static JsonElement memberInfo(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        JsonObject data = new JsonObject();
        data.addProperty("memberId", m.memberId);
        data.addProperty("memberName", m.memberName);
        data.addProperty("memberMobile", m.mobile == null ? "" : CipherUtils.encryptDefault(m.mobile));
        return data;
    }
}
