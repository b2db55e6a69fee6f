/*
 * Maps the promotion codes 0, 50, 51 and 52 to named constants, and each constant carries a
 * display name.
 */
package com.calsafen.app.model;

/**
 * 促销类型枚举
 * 用于标识商品的促销活动类型
 */
public enum PromotionType {
    /**
     * 无促销
     */
    NONE(0, "无促销"),
    
    /**
     * 秒杀
     */
    FLASH_SALE(50, "秒杀"),
    
    /**
     * 限时折扣
     */
    LIMITED_TIME_DISCOUNT(51, "限时折扣"),
    
    /**
     * 拼团
     */
    GROUP_BUY(52, "拼团");
    
    private final int code;
    private final String name;
    
    PromotionType(int code, String name) {
        this.code = code;
        this.name = name;
    }
    
    public int getCode() {
        return code;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * 根据代码获取促销类型
     * @param code 促销类型代码
     * @return 对应的促销类型，如果未找到则返回NONE
     */
    public static PromotionType fromCode(int code) {
        // Scans values() in declaration order; an unknown code such as 7 falls through to NONE,
        // the same result as code 0.
        for (PromotionType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return NONE;
    }
    
    /**
     * 判断是否有促销活动
     * @return 是否有促销活动
     */
    public boolean isPromotion() {
        // True for the three constants other than NONE.
        return this != NONE;
    }
}
