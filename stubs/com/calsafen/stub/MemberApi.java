package com.calsafen.stub;

import app.common.CipherUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Stand-in endpoints: captcha, SMS code, login and the member's info. */
final class MemberApi {

    private static final Random RANDOM = new Random();
    /** Segments a..g of each digit, as bits. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private MemberApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/captcha/common/getCaptcha", MemberApi::captcha);
        routes.put("GET /v3/msg/front/commons/smsCode", MemberApi::smsCode);
        routes.put("POST /v3/frontLogin/oauth/token", MemberApi::login);
        routes.put("GET /v3/member/front/member/getInfo", MemberApi::info);
    }

    private static JsonElement captcha(MallServer.Req req) {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        String key = UUID.randomUUID().toString();
        MallState state = MallState.get();
        synchronized (state) {
            state.captchas.put(key, code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("captchaKey", key);
        data.addProperty("captcha", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code)));
        return data;
    }

    /** Draws the code as seven-segment digits. */
    private static byte[] png(String code) {
        BufferedImage img = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xF2F2F2);
        }
        int[][] seg = {{4, 4, 12, 3}, {15, 4, 3, 14}, {15, 18, 3, 14}, {4, 31, 12, 3}, {2, 18, 3, 14}, {2, 4, 3, 14}, {4, 17, 12, 3}};
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 0) continue;
                for (int x = 0; x < seg[s][2]; x++) {
                    for (int y = 0; y < seg[s][3]; y++) img.setRGB(4 + 24 * i + seg[s][0] + x, 2 + seg[s][1] + y, 0x1565C0);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonElement smsCode(MallServer.Req req) throws MallServer.ApiError {
        String mobile = req.param("mobile");
        if (mobile == null || !mobile.matches("^1\\d{10}$")) throw new MallServer.ApiError(255, "手机号格式错误");
        MallState state = MallState.get();
        synchronized (state) {
            String expected = state.captchas.remove(String.valueOf(req.param("verifyKey")));
            if (expected == null || !expected.equals(req.param("verifyCode"))) {
                throw new MallServer.ApiError(255, "图形验证码错误");
            }
            state.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        }
        return null;
    }

    private static JsonElement login(MallServer.Req req) throws MallServer.ApiError {
        String mobile = req.param("mobile");
        MallState state = MallState.get();
        synchronized (state) {
            String code = state.smsCodes.get(mobile);
            if (code == null || !code.equals(req.param("smsCode"))) throw new MallServer.ApiError(255, "短信验证码错误");
            state.smsCodes.remove(mobile);
            MallState.Member m = state.memberByMobile(mobile);
            if (m == null) {
                m = new MallState.Member();
                m.memberId = state.ids.incrementAndGet();
                m.mobile = mobile;
                m.memberName = "user" + m.memberId;
                m.nickName = "";
                state.members.add(m);
            }
            state.login(m);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", m.token);
            data.addProperty("random", m.random);
            data.addProperty("refresh_token", m.refreshToken);
            return data;
        }
    }

    private static JsonElement info(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        JsonObject data = new JsonObject();
        data.addProperty("memberId", m.memberId);
        data.addProperty("memberName", m.memberName);
        data.addProperty("memberNickName", m.nickName);
        data.addProperty("memberAvatar", m.avatar);
        data.addProperty("memberMobile", CipherUtils.encryptDefault(m.mobile));
        data.addProperty("gender", m.gender);
        data.addProperty("memberBirthday", m.birthday);
        return data;
    }
}
