/*
 * Loads settings from the config.properties asset into one shared Properties table, resolves
 * ${name} references between entries, and picks the API base URL from the env entry. Callers get
 * the single Config through getInstance and call init with a Context before reading URLs. Both the
 * static getApiBaseUrl and the instance getters read the same static properties and apiBaseUrl
 * fields. The class also maps cancel-reason codes and order-status strings to display text and
 * icon names, and builds order endpoint URLs by appending fixed paths to the base URL.
 */
package com.calsafen.app.config;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.e_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 配置管理类
 * <p>
 * 该类负责加载和管理应用程序的配置信息，提供统一的配置访问接口。
 * 主要功能包括：
 * 1. 从properties文件中加载配置
 * 2. 支持在配置值中引用其他配置项（如${api.base.url}）
 * 3. 提供各种配置项的访问方法
 * 4. 单例模式实现，确保全局只有一个配置实例
 */
public class Config {
    /**
     * 取消订单原因常量
     * -1: 其他原因
     * 1: 不想买了
     * 2: 商品价格较贵
     * 3: 重复下单
     * 4: 收货地址填写错误
     * 5: 商品规格/型号选择错误
     * 6: 商品缺货
     * 7: 商家服务态度差
     * 8: 在其他平台购买
     * 9: 无法完成支付
     * 10: 无法按时发货
     */
    public static final int CANCEL_REASON_OTHER = -1;
    public static final int CANCEL_REASON_DONT_WANT = 1;
    public static final int CANCEL_REASON_PRICE_HIGH = 2;
    public static final int CANCEL_REASON_WRONG_ORDER = 3;
    public static final int CANCEL_REASON_WRONG_ADDRESS = 4;
    public static final int CANCEL_REASON_WRONG_PRODUCT = 5;
    public static final int CANCEL_REASON_NO_STOCK = 6;
    public static final int CANCEL_REASON_SERVICE_BAD = 7;
    public static final int CANCEL_REASON_OTHER_PLATFORM = 8;
    public static final int CANCEL_REASON_NO_PAYMENT = 9;
    public static final int CANCEL_REASON_NO_DELIVERY = 10;
    
    /**
     * 订单操作类型常量
     * 104: 取消订单
     */
    public static final int ORDER_OPERATE_TYPE_CANCEL = 104;
    
    /**
     * API调用结果状态码常量
     * 200: 请求成功
     * 500: 请求失败
     */
    public static final int API_CODE_SUCCESS = 200;
    public static final int API_CODE_ERROR = 500;
    
    /**
     * 订单状态常量
     * PENDING_PAYMENT: 待付款
     * PENDING_DELIVERY: 待发货
     * PENDING_RECEIPT: 待收货
     * COMPLETED: 已完成
     * CANCELLED: 已取消
     */
    public static final String ORDER_STATUS_PENDING_PAYMENT = "PENDING_PAYMENT";
    public static final String ORDER_STATUS_PENDING_DELIVERY = "PENDING_DELIVERY";
    public static final String ORDER_STATUS_PENDING_RECEIPT = "PENDING_RECEIPT";
    public static final String ORDER_STATUS_COMPLETED = "COMPLETED";
    public static final String ORDER_STATUS_CANCELLED = "CANCELLED";

    // API基础URL
    private static String apiBaseUrl;
    private static Config instance;
    /**
     * Static and shared by every method; it stays null until the first getInstance call, and init
     * fills it.
     */
    private static Properties properties;

    /**
     * Replaces the static table rather than adding to it; getInstance calls this once.
     */
    private Config() {
        properties = new Properties();
    }

    /**
     * 获取取消原因文本描述
     * @param reasonCode 取消原因代码
     * @return 对应的取消原因文本
     */
    public static String getCancelReasonText(int reasonCode) {
        // Any code outside -1 and 1 to 10, such as 0 or 11, falls to the unknown-reason text.
        switch (reasonCode) {
            case CANCEL_REASON_OTHER:
                return "其他原因";
            case CANCEL_REASON_DONT_WANT:
                return "不想买了";
            case CANCEL_REASON_PRICE_HIGH:
                return "商品价格较贵";
            case CANCEL_REASON_WRONG_ORDER:
                return "重复下单";
            case CANCEL_REASON_WRONG_ADDRESS:
                return "收货地址填写错误";
            case CANCEL_REASON_WRONG_PRODUCT:
                return "商品规格/型号选择错误";
            case CANCEL_REASON_NO_STOCK:
                return "商品缺货";
            case CANCEL_REASON_SERVICE_BAD:
                return "商家服务态度差";
            case CANCEL_REASON_OTHER_PLATFORM:
                return "在其他平台购买";
            case CANCEL_REASON_NO_PAYMENT:
                return "无法完成支付";
            case CANCEL_REASON_NO_DELIVERY:
                return "无法按时发货";
            default:
                return "未知原因";
        }
    }
    
    /**
     * 获取订单状态文本描述
     * @param statusCode 订单状态代码
     * @return 对应的订单状态文本
     */
    public String getOrderStatusText(String statusCode) {
        // A String switch throws NullPointerException when statusCode is null; matching is exact
        // and case-sensitive, so "completed" gets the unknown-status text.
        switch (statusCode) {
            case ORDER_STATUS_PENDING_PAYMENT:
                return "待付款";
            case ORDER_STATUS_PENDING_DELIVERY:
                return "待发货";
            case ORDER_STATUS_PENDING_RECEIPT:
                return "待收货";
            case ORDER_STATUS_COMPLETED:
                return "已完成";
            case ORDER_STATUS_CANCELLED:
                return "已取消";
            default:
                return "未知状态";
        }
    }
    
    /**
     * 获取订单状态图标名称
     * @param statusCode 订单状态代码
     * @return 对应的订单状态图标名称
     */
    public String getOrderStatusIconName(String statusCode) {
        // Unrecognised statuses get the pending-payment icon name.
        switch (statusCode) {
            case ORDER_STATUS_PENDING_PAYMENT:
                return "ic_order_pending_payment";
            case ORDER_STATUS_PENDING_DELIVERY:
                return "ic_order_pending_delivery";
            case ORDER_STATUS_PENDING_RECEIPT:
                return "ic_order_pending_receipt";
            case ORDER_STATUS_COMPLETED:
                return "ic_order_completed";
            case ORDER_STATUS_CANCELLED:
                return "ic_order_cancelled";
            default:
                return "ic_order_pending_payment";
        }
    }

    /**
     * 获取默认的API基础URL
     * @return 默认的API基础URL
     */
    private static String getDefaultApiBaseUrl() {
        // 从配置文件中获取默认的API基础URL，而不是硬编码
        if (properties != null) {
            // Reads the test key whatever env says and appends a missing slash, so "host/api"
            // becomes "host/api/"; the method throws if properties is null because getInstance
            // never ran, or if the key is absent or empty.
            String defaultUrl = properties.getProperty("api.base.url.test");
            if (defaultUrl != null && !defaultUrl.isEmpty()) {
                return defaultUrl.endsWith("/") ? defaultUrl : defaultUrl + "/";
            }
        }
        // 如果配置文件中没有，则抛出异常要求配置
        throw new RuntimeException("无法获取API基础URL：配置文件读取失败或api.base.url.test配置项不存在");
    }

    /**
     * The outer check skips the lock once an instance exists; the inner check stops two threads
     * that both saw null from each constructing one.
     */
    public static Config getInstance() {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化配置管理器
     * @param context 应用程序上下文
     */
    public void init(Context context) {
        try {
            // A missing asset or read failure raises IOException and goes to the catch branch.
            InputStream inputStream = context.getAssets().open("config.properties");
            properties.load(inputStream);
            // 反复替换配置值中的${...}引用，直到不再变化
            boolean changed;
            // Repeats full passes over all keys until a pass changes nothing; values without "${"
            // are skipped.
            do {
                changed = false;
                for (String key : properties.stringPropertyNames()) {
                    String value = properties.getProperty(key);
                    if (value.contains("${")) {
                        String newValue = resolveVariables(value);
                        if (!newValue.equals(value)) {
                            properties.setProperty(key, newValue);
                            changed = true;
                        }
                    }
                }
            } while (changed);
            
            // 根据环境选择API基础URL
            String environment = properties.getProperty("env", "test");
            // Here env defaults to test: only the exact value "prod" selects api.base.url, and any
            // other or missing value selects api.base.url.test. The value is stored as read,
            // possibly null, with no slash added.
            if ("prod".equals(environment)) {
                apiBaseUrl = properties.getProperty("api.base.url");
            } else {
                apiBaseUrl = properties.getProperty("api.base.url.test");
            }
            
            e_2.o("Config", "Environment: " + environment + ", API Base URL: " + apiBaseUrl);
        } catch (IOException e) {
            // The fallback below needs api.base.url.test in properties, so with nothing loaded it
            // throws RuntimeException out of init.
            Log.e("Config", "Failed to load config.properties", e);
            // 设置默认URL
            apiBaseUrl = getDefaultApiBaseUrl();
        }
    }

    /**
     * Resolves references left to right: with a="base/", the value "${a}user" becomes "base/user",
     * and replace swaps every copy of that reference at once. The loop stops at the first
     * reference that has no closing brace or no defined key, leaving it and any later references
     * as written.
     */
    private String resolveVariables(String value) {
        String result = value;
        while (result.contains("${")) {
            int start = result.indexOf("${");
            int end = result.indexOf("}", start);
            if (end == -1) break;
            String varName = result.substring(start + 2, end);
            String varValue = properties.getProperty(varName);
            if (varValue == null) break;
            result = result.replace("${" + varName + "}", varValue);
        }
        return result;
    }


    public String getBaseUrl() {
        return getEnvProperty("base.url");
    }

    // 获取基础API URL
    public static String getApiBaseUrl() {
        // Without init it uses the test-key fallback, which throws if that key is missing;
        // otherwise it adds the trailing slash the stored value may lack.
        if (apiBaseUrl == null) {
            Log.e("Config", "API Base URL is not initialized!");
            return getDefaultApiBaseUrl();  // 使用默认URL
        }
        return apiBaseUrl.endsWith("/") ? apiBaseUrl : apiBaseUrl + "/";
    }

    /**
     * 获取订单取消原因列表接口URL
     * @return 订单取消原因列表接口完整URL
     */
    public String getOrderCancelReasonsUrl() {
        // Joins the path onto the raw field rather than getApiBaseUrl, so no slash is added; the
        // other order URL getters do the same.
        return apiBaseUrl + "system/front/reason/list";
    }

    /**
     * 获取取消订单接口URL
     * @return 取消订单接口完整URL
     */
    public String getOrderCancelUrl() {
        return apiBaseUrl + "business/front/orderOperate/cancel";
    }
    
    /**
     * 获取订单确认接口URL
     * @return 订单确认接口完整URL
     */
    public String getOrderConfirmUrl() {
        return apiBaseUrl + "business/front/orderOperate/receive";
    }

    /**
     * Here env defaults to prod: only env=test looks up key plus ".test" first, e.g.
     * base.url.test, falling back to the plain key when that is absent.
     */
    public String getEnvProperty(String key) {
        String env = properties.getProperty("env", "prod");
        String envKey = "test".equals(env) ? key + ".test" : key;
        String value = properties.getProperty(envKey);
        return value != null ? value : properties.getProperty(key);
    }
    
    /**
     * 获取图片服务代理端口列表
     * 
     * 根据配置文件获取可用的图片服务端口列表
     * 支持test和prod环境的配置差异
     * 
     * @return 端口数组，如{"8086", "8087", "8088", "8089", "8090"}
     */
    public String[] getImageProxyPorts() {
        String environment = properties.getProperty("env", "prod");
        String portsProperty;
        
        if ("test".equals(environment)) {
            portsProperty = properties.getProperty("image.proxy.ports.test");
        } else {
            portsProperty = properties.getProperty("image.proxy.ports");
        }
        
        // 如果配置不存在，使用默认值
        if (portsProperty == null || portsProperty.isEmpty()) {
            portsProperty = "8086,8087,8088,8089,8090";
        }
        
        // Splits on commas only, so "8086, 8087" yields "8086" and " 8087" with the space kept;
        // String.split drops trailing empty entries.
        return portsProperty.split(",");
    }

    /**
     * Returns the resolved property as stored, or null when absent, with no env selection; the
     * same holds for the getters below.
     */
    public String getUserInfoUrl() {
        return properties.getProperty("api.user.info.url");
    }

    public String getLoginUrl() {
        return properties.getProperty("api.login.url");
    }

    public String getCaptchaUrl() {
        return properties.getProperty("api.captcha.url");
    }

    public String getSmsCodeUrl() {
        return properties.getProperty("api.sms.code.url");
    }

    public String getFrontendBaseUrl() {
        return properties.getProperty("frontend.base.url");
    }

    public String getFrontendHomeUrl() {
        return properties.getProperty("frontend.home.url");
    }

    /**
     * 获取订单详情接口完整URL
     * @return 订单详情接口完整URL
     */
    public String getOrderDetailUrl() {
        return apiBaseUrl + "business/front/orderInfo/detail";
    }
    
    /**
     * 获取删除订单接口URL
     * @return 删除订单接口完整URL
     */
    public String getOrderDeleteUrl() {
        return apiBaseUrl + "business/front/orderOperate/delete";
    }
    
    /**
     * 获取订单操作接口（删除订单）URL
     * @return 订单操作接口（删除订单）完整URL
     */
    public String getOrderOperateDeleteUrl() {
        return apiBaseUrl + "business/front/orderOperate/delete";
    }
}
