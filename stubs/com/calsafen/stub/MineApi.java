package com.calsafen.stub;

import app.common.CipherUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Part of the back-end stand-in: the mine tab: member info with counts, profile, mobile change, agreements. */
final class MineApi {

    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"");
    private static final Pattern SOURCE_PART = Pattern.compile("name=\"source\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)");
    /** Members who proved their old mobile with a code since their last change. */
    private static final Set<MallState.Member> OLD_VERIFIED = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    private MineApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        MallServer.Endpoint info = routes.get("GET /v3/member/front/member/getInfo");
        routes.put("GET /v3/member/front/member/getInfo", req -> withCounts(info.handle(req).getAsJsonObject(), req.member()));
        routes.put("GET /v3/member/front/member/memberInfo", MineApi::memberInfo);
        routes.put("POST /v3/system/front/up/upload", MineApi::upload);
        routes.put("POST /v3/member/front/member/updateInfo", MineApi::updateInfo);
        routes.put("GET /v3/msg/front/commons/sendVerifyCode", MineApi::sendVerifyCode);
        routes.put("GET /v3/member/front/member/verifyOldMobile", MineApi::verifyOldMobile);
        routes.put("POST /v3/member/front/memberPassword/editMobile", MineApi::editMobile);
    }

    /** getInfo with the member's follow, collect and look-log counts, orders by state and points. */
    private static JsonObject withCounts(JsonObject data, MallState.Member m) {
        synchronized (MallState.get()) {
            data.addProperty("followStoreNum", m.followStores.size());
            data.addProperty("followProductNum", m.followGoods.size());
            data.addProperty("lookLogNum", m.lookLogs.size());
            data.addProperty("toPaidOrder", orders(m, 10));
            data.addProperty("toDeliverOrder", orders(m, 20));
            data.addProperty("toReceivedOrder", orders(m, 30));
            data.addProperty("toEvaluateOrder", orders(m, 40));
            data.addProperty("afterSaleNum", orders(m, 50));
            data.addProperty("shopPoint", m.points);
            data.addProperty("couponNum", m.coupons.stream().filter(c -> c.useState == 1).count());
        }
        return data;
    }

    private static long orders(MallState.Member m, int state) {
        return m.orders.stream().filter(o -> o.orderState == state).count();
    }

    private static String masked(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static JsonElement memberInfo(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        JsonObject data = new JsonObject();
        data.addProperty("memberId", m.memberId);
        data.addProperty("memberName", m.memberName);
        data.addProperty("memberNickName", m.nickName);
        data.addProperty("memberMobile", masked(m.mobile));
        data.addProperty("memberAvatar", m.avatar);
        data.addProperty("gender", m.gender);
        data.addProperty("memberBirthday", m.birthday);
        data.addProperty("isLoginPwd", 0);
        data.addProperty("isPayPwd", 0);
        return data;
    }

    /** Takes a multipart image ("file", "source") and answers the path the image is served at. */
    private static JsonElement upload(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        Matcher file = FILE_PART.matcher(body);
        Matcher source = SOURCE_PART.matcher(body);
        if (!file.find()) throw new MallServer.ApiError(255, "请选择上传的文件");
        String name = file.group(1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        if (!ext.matches("(?i)\\.(jpe?g|png|gif|webp)")) throw new MallServer.ApiError(255, "文件格式不支持");
        // The stand-in's image server draws any .png path.
        String path = "/images/" + (source.find() ? source.group(1) : "common") + "/" + m.memberId + "-" + MallState.get().ids.incrementAndGet() + ".png";
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        data.addProperty("url", "http://127.0.0.1:" + MallServer.PORT + path);
        return data;
    }

    private static JsonElement updateInfo(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            if (req.param("memberAvatar") != null) m.avatar = req.param("memberAvatar");
            if (req.param("memberNickName") != null) {
                String nick = req.param("memberNickName").trim();
                if (nick.isEmpty() || nick.length() > 10) throw new MallServer.ApiError(255, "昵称为1-10个字符");
                m.nickName = nick;
            }
            if (req.param("gender") != null) m.gender = req.intParam("gender", m.gender);
            if (req.param("memberBirthday") != null) {
                if (!m.birthday.isEmpty()) throw new MallServer.ApiError(255, "生日设置后不可修改");
                m.birthday = req.param("memberBirthday");
            }
        }
        return null;
    }

    /** The change-mobile requests answer 266 for an expired login, as that screen reads it. */
    private static MallState.Member member(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.memberOrNull();
        if (m == null) throw new MallServer.ApiError(266, "登录已过期，请重新登录");
        return m;
    }

    private static JsonElement sendVerifyCode(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = member(req);
        String mobile = String.valueOf(req.param("verifyAddr"));
        if (!"2".equals(req.param("verifyType"))) throw new MallServer.ApiError(255, "验证类型错误");
        if (!mobile.matches("^1\\d{10}$")) throw new MallServer.ApiError(255, "手机号格式错误");
        String change = req.param("changeType");
        if ("old".equals(change) && !mobile.equals(m.mobile)) throw new MallServer.ApiError(255, "手机号与绑定手机号不一致");
        if ("new".equals(change) && mobile.equals(m.mobile)) throw new MallServer.ApiError(255, "新手机号不能与原手机号相同");
        if (!"old".equals(change) && !"new".equals(change)) throw new MallServer.ApiError(255, "参数错误");
        MallState state = MallState.get();
        synchronized (state) {
            // The code is only stored in smsCodes for verifyOldMobile and editMobile to check. No
            // SMS is sent, unlike a real verification-code service, which delivers the code to the
            // mobile.
            state.smsCodes.put(mobile, String.format("%06d", (int) (Math.random() * 1000000)));
        }
        return null;
    }

    private static JsonElement verifyOldMobile(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = member(req);
        MallState state = MallState.get();
        synchronized (state) {
            String code = state.smsCodes.get(m.mobile);
            if (!m.mobile.equals(req.param("memberMobile")) || code == null || !code.equals(req.param("smsCode"))) {
                throw new MallServer.ApiError(255, "验证码错误");
            }
            state.smsCodes.remove(m.mobile);
            OLD_VERIFIED.add(m);
        }
        return null;
    }

    /** Binds a new mobile; one bound to another member gives 267 unless isUnbound=1 takes it from them. */
    private static JsonElement editMobile(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = member(req);
        String mobile = String.valueOf(req.param("memberMobile"));
        MallState state = MallState.get();
        synchronized (state) {
            if (!OLD_VERIFIED.contains(m)) throw new MallServer.ApiError(255, "请先验证原手机号");
            String code = state.smsCodes.get(mobile);
            if (code == null || !code.equals(req.param("smsCode"))) throw new MallServer.ApiError(255, "验证码错误");
            MallState.Member other = state.memberByMobile(mobile);
            if (other != null && other != m) {
                if (!"1".equals(req.param("isUnbound"))) throw new MallServer.ApiError(267, "该手机号已被其他账号绑定");
                other.mobile = "";
            }
            state.smsCodes.remove(mobile);
            m.mobile = mobile;
            OLD_VERIFIED.remove(m);
        }
        return null;
    }
}
