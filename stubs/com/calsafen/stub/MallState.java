package com.calsafen.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's memory: members and their logins, agreements, and (added per area) the
 * catalogue and each member's cart, orders, coupons, addresses, follows and history. Seeded with a
 * small catalogue; {@link #reset()} starts it afresh.
 */
public final class MallState {

    private static MallState instance = new MallState();

    public static synchronized MallState get() {
        return instance;
    }

    /** A fresh state, as the server has after its start. */
    public static synchronized MallState reset() {
        instance = new MallState();
        return instance;
    }

    public final AtomicLong ids = new AtomicLong(1000);
    public final Catalog catalog = new Catalog();

    /** A member of the mall. */
    public static final class Member {
        public long memberId;
        public String mobile;
        public String memberName;
        public String nickName;
        public String avatar = "";
        public int gender;
        public String birthday = "";
        public String token;
        public String random;
        public String refreshToken;
        /** The member's cart, addresses, coupons, orders, follows and look-log (see Records). */
        public final List<Records.CartLine> cart = new ArrayList<>();
        public final List<Records.Address> addresses = new ArrayList<>();
        public final List<Records.MemberCoupon> coupons = new ArrayList<>();
        public final List<Records.Order> orders = new ArrayList<>();
        public final List<Long> followStores = new ArrayList<>();
        public final List<Long> followGoods = new ArrayList<>();
        public final List<Records.LookLog> lookLogs = new ArrayList<>();
        public int points;
        /** Whether the mobile is bound for payment (the cashier's orderPay/bindPhone). */
        public boolean payMobileBound = true;
    }

    public final List<Member> members = new ArrayList<>();
    /** Verification codes sent, by mobile. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Captchas issued, by key. */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** Agreements by code: {title, content}. */
    public final Map<String, String[]> agreements = new LinkedHashMap<>();

    private MallState() {
        agreements.put("privacy_agreement", new String[] {"用户隐私协议",
                "<p>我们重视您的隐私。本协议说明我们如何收集、使用和保护您的个人信息。</p>"});
        agreements.put("register_agreement", new String[] {"用户注册协议",
                "<p>注册即表示您同意遵守商城的用户注册协议。</p>"});
        agreements.put("terrace_rule_agreement", new String[] {"平台规则",
                "<p>平台规则：诚信经营，保障消费者权益。</p>"});
        Member demo = new Member();
        demo.memberId = ids.incrementAndGet();
        demo.mobile = "13800138000";
        demo.memberName = "user" + demo.memberId;
        demo.nickName = "商城用户";
        members.add(demo);
    }

    public synchronized Member memberByToken(String token) {
        for (Member m : members) {
            if (token.equals(m.token)) return m;
        }
        return null;
    }

    public synchronized Member memberByMobile(String mobile) {
        for (Member m : members) {
            if (m.mobile.equals(mobile)) return m;
        }
        return null;
    }

    /** Issues a new login (token and random) for the member. */
    public synchronized void login(Member m) {
        m.token = UUID.randomUUID().toString().replace("-", "");
        m.random = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        m.refreshToken = UUID.randomUUID().toString().replace("-", "");
    }
}
