package com.calsafen.app.model;

/**
 * Public fields with no accessors; any code can change them directly.
 */
public class MemberInfo {
    public long memberId;              // 会员ID
    public String memberName;          // 会员名称
    public String memberTrueName;      // 真实姓名
    public String memberMobile;        // 手机号码
    public String memberAvatar;        // 会员头像
    public String memberEmail;         // 邮箱
    public String memberBirthday;      // 生日
    public int gender;                 // 性别
    public String genderValue;         // 性别描述
    public int memberIntegral;         // 会员积分
    /**
     * Double, so displayed balances may need rounding.
     */
    public double balance;      // 用户可用余额
    public int level;                  // 等级
    public String lastLoginTime;       // 最近一次登录时间
    public int isLoginPwd;             // 是否设置独立登录密码
    public int isPayPwd;               // 是否设置独立支付密码
    public int state;              // 状态
    public String stateValue;              // 状态描述
    /**
     * Integer wrapper, unlike the other counts, so it may be null and must be checked before
     * unboxing.
     */
    public Integer orderIntergral;     // 下单的时候使用的积分
    public String registerTime;        // 注册时间
    public int loginNumber;            // 登录次数
    public String memberNickName;      // 昵称
    public int shopPoint; // 嘟嘟价余额
}
