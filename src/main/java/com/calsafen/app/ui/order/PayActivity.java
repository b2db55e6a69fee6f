/*
 * Shows and pays one order, identified by the "paySn" extra, letting the user pay with Alipay
 * through PayManager or by opening a WeChat mini program. initViews builds the method choices and
 * calls getPayInfo, which loads the order details and enables the pay button. The button runs
 * doPay, then either startPayProcess or launchMiniProgramPay, and both start polling. Polling uses
 * startCheckPayState and checkPayState, which repost one shared runnable on a main-looper handler
 * until success, failure or a five-minute timeout. The fields currentPayState, isCheckingPayState,
 * retryCount, payStartTime and currentCheckIntervalIndex carry the state between these calls.
 * onPause and onResume record times, so coming back after more than 30 seconds away leads the user
 * to the order list, and the permission callbacks re-run initViews once access is granted.
 */
package com.calsafen.app.ui.order;

import base.BaseActivity;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.PayListener;
import app.common.PayManager;
import app.common.PermissionCallback;
import app.common.PermissionGroups;
import app.common.WeChatMiniProgramLauncher;

import okhttp3.Call;
import http.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import http.Response;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements PayListener so PayManager can report results through onPaySuccess and onPayFailed,
 * and PermissionCallback so the permission outcomes from onRequestPermissionsResult and
 * onActivityResult come back here.
 */
public class PayActivity extends BaseActivity implements PayListener, PermissionCallback {
    private static final String TAG = "PayActivity";

    /**
     * One client serves every request on this screen, and a connect, read or write that stalls for
     * 10 seconds fails into the request's onFailure callback.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout( 10 , TimeUnit.SECONDS)
            .readTimeout( 10 , TimeUnit.SECONDS)
            .writeTimeout( 10 , TimeUnit.SECONDS).build();

    // 页面切换时间记录
    private long lastPauseTime = 0;
    /**
     * lastResumeCheckTime holds the moment of the last check that a resume triggered, and
     * lastPauseTime holds the last onPause. handlePayActivityResume compares both against 30000
     * ms.
     */
    private long lastResumeCheckTime = 0;
    /**
     * handlePayActivityResume clears this on the first resume after creation, so only later
     * resumes can trigger the away check.
     */
    private boolean isFirstResume = true; // 标记是否是第一次进入页面
    
    // 支付参数常量
    private static final String PAY_TYPE_H5 = "H5";                     // 支付方式：H5支付
    private static final String PAY_TYPE_APP = "APP";                   // 支付方式：APP支付
    private static final String PAY_TYPE_JSAPI = "JSAPI";               // 支付方式：JSAPI支付
    private static final String PAY_FROM_H5 = "1";                      // 支付来源：H5
    private static final String PAY_FROM_APP = "2";                     // 支付来源：APP
    /**
     * The first poll and any retry after a failed poll wait this fixed 3000 ms, while a poll that
     * reports a still-pending payment waits the growing CHECK_INTERVALS value.
     */
    private static final long PAY_CHECK_INTERVAL = 3000;       // 支付状态检查间隔(毫秒)
    /**
     * This equals 300000 ms, counted from payStartTime and tested each time the poll runnable
     * fires.
     */
    private static final long PAY_TIMEOUT = 5 * 60 * 1000;            // 支付超时时间(毫秒)
    /**
     * retryCount is reset to 0 by every code-100 poll response, so this limit counts only
     * back-to-back failures.
     */
    private static final int MAX_RETRY_COUNT = 3;                       // 最大重试次数

    private static final String WX_PACKAGE_NAME = "com.tencent.mm";

    // 支付状态常量
    private static final int PAY_STATE_SUCCESS = 200;           // 支付成功
    /**
     * checkPayState compares the response data with these same numbers written as literals.
     */
    private static final int PAY_STATE_FAILED = 268;            // 支付失败
    private static final int PAY_STATE_PROCESSING = 269;        // 支付处理中
    private static final int PAY_STATE_OLD_SUCCESS = 267;       // 旧支付成功状态(兼容)

    // 订单状态
    private static final int ORDER_STATE_PENDING = 10;          // 待付款
    /**
     * getDealStateDescription switches on these numbers as literals, so a change here does not
     * reach its labels.
     */
    private static final int ORDER_STATE_PAID = 40;             // 交易完成(已完成)
    private static final int ORDER_STATE_PARTIAL_REFUND = 5;    // 部分退款
    private static final int ORDER_STATE_REFUNDED = 4;          // 已退款
    private static final int ORDER_STATE_SHIPPED = 20;          // 待发货
    private static final int ORDER_STATE_DELIVERING = 30;       // 待收货
    private static final int ORDER_STATE_CLOSED = 0;            // 交易关闭
    private static final int ORDER_STATE_CANCELLED = 2;         // 已取消
    private static final int ORDER_STATE_EXPIRED = 7;           // 已过期

    // 兼容旧状态
    private static final int ORDER_STATE_OLD_PENDING = 3;       // 待支付(旧)
    private static final int ORDER_STATE_OLD_PAID = 1;          // 已支付(旧)

    // 支付状态枚举
    public enum PayState {
        /**
         * Among the values assigned here, doPay and launchMiniProgramPay set PAYING, onPaySuccess
         * and jumpToOrderList set SUCCESS, the error paths set FAILED and onDestroy sets
         * CANCELLED. Most of the callbacks test only for PAYING.
         */
        INIT,       // 初始状态
        CHECKING,   // 检查中
        SUBMITTING, // 提交中
        PAYING,     // 支付中
        SUCCESS,    // 支付成功
        FAILED,     // 支付失败
        CANCELLED   // 用户取消
    }

    // UI组件
    TextView tvOrderSn, tvOrderAmount, tvReceiverName, tvReceiverAddress;
    Button btnPay;
    /**
     * initPayMethods rebuilds this group from PAY_METHODS each time initViews runs.
     */
    private RadioGroup rgPayMethod;

    // 支付方式数据类
    public static class PayMethod {
        /**
         * Each radio button shows label as its text. value is stored as the button's tag and
         * copied into selectedPayMethod when checked, and iconResId is drawn at 24dp to the left.
         */
        String label;      // 显示名称
        String value;      // 支付类型标识
        int iconResId;     // 图标资源ID
        String color;      // 选中颜色
        
        public PayMethod(String label, String value, int iconResId, String color) {
            this.label = label;
            this.value = value;
            this.iconResId = iconResId;
            this.color = color;
        }
    }

    // 支付方式配置
    private static final PayMethod[] PAY_METHODS = {
        new PayMethod("支付宝", "alipay", R.drawable.ic_alipay, "#1989fa"),
        new PayMethod("微信支付", "wx_miniprogram", R.drawable.ic_wxpay, "#07c160")
    };

    // 支付方式管理
    private String selectedPayMethod = "alipay";

    // 支付相关
    String paySn;
    /**
     * Because this handler uses the main looper, the poll runnable and the delayed success jump
     * run on the UI thread. stopCheckPayState removes pending posts of the runnable through this
     * same handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * startCheckPayState creates this runnable. checkPayState's callbacks repost this same
     * instance, which is what keeps polling going.
     */
    Runnable checkPayStateRunnable;
    /**
     * This flag turns startCheckPayState into a no-op while it is set, so repeated starts cannot
     * create a second runnable. Only stopCheckPayState clears it.
     */
    boolean isCheckingPayState = false;
    PayState currentPayState = PayState.INIT;
    /**
     * payStartTime is set when a payment begins and is the base for the PAY_TIMEOUT test in the
     * poll runnable.
     */
    private long payStartTime;
    /**
     * retryCount counts poll failures in a row. doPay and launchMiniProgramPay reset it, and so
     * does every code-100 poll response.
     */
    private int retryCount = 0;
    
    // 错误码消息
    private static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {{
        put(PAY_STATE_SUCCESS, "支付成功");
        put(PAY_STATE_FAILED, "支付失败");
        put(PAY_STATE_PROCESSING, "支付处理中");
        put(PAY_STATE_OLD_SUCCESS, "状态异常");
    }};

    // 轮询间隔策略
    private static final long[] CHECK_INTERVALS = {3000, 5000, 10000, 30000}; // 从3秒到30秒递增
    /**
     * This index points into CHECK_INTERVALS and only grows, stopping at the last entry.
     */
    private int currentCheckIntervalIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: 开始初始化支付页面");
        
        // 确保ActionBar存在
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The layout must be set before any findViewById call, both the one below and those in
        // initViews.
        setContentView(R.layout.activity_pay1);

        // 设置自定义返回按钮点击事件
        findViewById(R.id.iv_back).setOnClickListener(view -> onCloseButtonClick(view));

        // initViews sets another listener on iv_back, and the last listener set is the one that
        // runs. After creation the back icon therefore calls onBackButtonClick.
        initViews();
        Log.i(TAG, "onCreate: 支付页面初始化完成");
    }

    /**
     * Binds the views, builds the radio options and reads paySn, finishing the screen when it is
     * missing. Otherwise it wires the pay button, requests the pay info and registers this
     * activity as PayManager's callback. onPermissionGranted calls it again, which repeats every
     * step, including the network request.
     */
    private void initViews() {
        Log.i(TAG, "initViews: 开始初始化视图");
        
        // 初始化视图
        tvOrderSn = findViewById(R.id.tv_order_sn);
        tvOrderAmount = findViewById(R.id.tv_order_amount);
        tvReceiverName = findViewById(R.id.tv_receiver_name);
        tvReceiverAddress = findViewById(R.id.tv_receiver_address);
        btnPay = findViewById(R.id.btn_pay);
        rgPayMethod = findViewById(R.id.rg_pay_method);

        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackButtonClick(v));

        // 初始化支付方式单选框
        initPayMethods();

        // 获取传递过来的支付订单号
        paySn = getIntent().getStringExtra("paySn");
        Log.i(TAG, "initViews: 获取到订单号 paySn=" + paySn);
        
        // A null or empty paySn ends the screen before any request goes out. finish() does not
        // leave the method, so the return is what skips the rest.
        if (paySn == null || paySn.isEmpty()) {
            Log.e(TAG, "initViews: 订单号为空");
            Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 设置支付按钮点击事件
        btnPay.setOnClickListener(v -> onPayButtonClick(v));

        // 获取支付信息
        getPayInfo();

        // 设置支付监听器
        PayManager.getInstance(this).payCallback = this;
        
        Log.i(TAG, "initViews: 视图初始化完成");
    }

    /**
     * 初始化支付方式单选框
     */
    private void initPayMethods() {
        // Clearing first keeps a second initViews run from adding a second set of buttons.
        Log.i(TAG, "初始化支付方式单选框");

        // 清空现有内容
        rgPayMethod.removeAllViews();

        // 动态创建支付方式单选框
        for (PayMethod method : PAY_METHODS) {
            // 创建单选框
            RadioButton rb = new RadioButton(this);
            rb.setTag(method.value);
            // The group tracks its checked child by view id, and the change listener looks the
            // button up by checkedId, so each button needs a unique generated id.
            rb.setId(View.generateViewId());
            rb.setText(method.label);
            rb.setTextSize(16);
            rb.setTextColor(Color.parseColor("#333333"));
            rb.setPadding(40, 30, 40, 30);

            // 设置图标
            Drawable icon = getResources().getDrawable(method.iconResId, getTheme());
            // size converts 24dp to pixels, so a density of 3.0 gives 72 px. setCompoundDrawables
            // draws the icon at the bounds set here, so setBounds must come first.
            if (icon != null) {
                int size = (int) (24 * getResources().getDisplayMetrics().density); // 24dp
                icon.setBounds(0, 0, size, size);
                rb.setCompoundDrawables(icon, null, null, null);
            }
            rb.setCompoundDrawablePadding(20);

            // 设置默认选中项
            if (method.value.equals("alipay")) {
                // The change listener is attached only after this loop, so on the first run this
                // default check does not go through it. selectedPayMethod already starts as
                // "alipay" to match.
                rb.setChecked(true);
                Log.i(TAG, "默认选中支付方式: " + method.value);
            }

            // 添加到单选组
            rgPayMethod.addView(rb);
            Log.i(TAG, "添加支付方式单选项: " + method.value);
        }

        // 设置选择监听器
        rgPayMethod.setOnCheckedChangeListener((group, checkedId) -> {
            // If the lookup returns null, selectedPayMethod keeps its previous value.
            RadioButton rb = findViewById(checkedId);
            if (rb != null) {
                selectedPayMethod = (String) rb.getTag();
                Log.i(TAG, "用户切换支付方式，当前选中: " + selectedPayMethod);
            }
        });
    }

    /**
     * Fetches the order's pay details with a GET to payInfo and sends the command path, signed
     * with the login's random value, as the access-check header. A code-100 response fills the
     * four text views. Any other code shows the error and turns the button into a reload that
     * calls this method again. The button's click listener therefore depends on the last response.
     */
    void getPayInfo() {
        // 检查登录状态，确保用户已登录
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            btnPay.setText("重新加载");
            btnPay.setEnabled(true);  // 允许重试
            // A missing login turns the pay button into a reload button, replacing the pay listener
            // that initViews set before calling this method.
            btnPay.setOnClickListener(view -> retryPayInfo(view)); //重新获取支付信息
            return;
        }


        String u = Config.getInstance().getEnvProperty("base.url");
        // cmd is both appended to the base url and signed, so the signed string and the requested
        // path and query must stay identical. For paySn P1 it becomes
        // /v3/business/front/orderPay/payInfo?paySn=P1&payFrom=2.
        String cmd = "/v3/business/front/orderPay/payInfo?paySn=" + paySn + "&payFrom=" + PAY_FROM_APP;
        u = u + cmd;

        String random = CipherUtils.buildAccessCheck(authInfo.random, cmd);

        Log.i(TAG, "获取支付信息: url=" + u + ", paySn=" + paySn);

        // 创建请求
        Request.Builder builder = new Request.Builder();
        builder.url(u);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", random);
        builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        builder.get();
        Request request = builder.build();

        // 执行请求
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> handlePayError("获取支付信息失败: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every request on this screen treats code 100 on the http.Response object as its
                // success value.
                if (response.code == 100) {
                    runOnUiThread(() -> {
                        tvOrderSn.setText(response.getString("pay_sn"));
                        tvOrderAmount.setText(response.getString("pay_amount"));
                        tvReceiverName.setText(response.getString("store_name"));
                        tvReceiverAddress.setText(response.getString("pay_title"));
                        // This check keeps a response that arrives after doPay from re-enabling
                        // and rebinding a button that was disabled for a payment in progress.
                        if (currentPayState != PayState.PAYING) {
                            btnPay.setText("确认支付");
                            btnPay.setEnabled(true);
                            btnPay.setOnClickListener(v -> onPayButtonClick(v));
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        String errorMsg = "获取支付信息失败: " + response.getString("message");
                        handlePayError(errorMsg);

                        // 根据错误类型决定按钮状态
                        if (response.code == 401) {
                            btnPay.setText("重新登录");
                            btnPay.setEnabled(true);
                            btnPay.setOnClickListener(view -> getPayInfo());
                        } else {
                            btnPay.setText("重新加载");
                            btnPay.setEnabled(true);
                            btnPay.setOnClickListener(view -> getPayInfo());
                        }
                    });
                }
            }
        });
    }

    /**
     * The pay button's entry point. It refuses to run while PAYING. The mini program branch
     * returns before any login check. Other methods need a login, then set PAYING, record
     * payStartTime and reset retryCount before startPayProcess.
     */
    private void doPay() {
        Log.i(TAG, "doPay: 开始支付流程, currentPayState=" + currentPayState);

        // 检查当前支付状态，防止重复操作
        if (currentPayState == PayState.PAYING) {
            Log.w(TAG, "doPay: 支付正在进行中，请勿重复操作");
            Toast.makeText(this, "支付正在进行中，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }

        // 微信小程序支付：不需要登录状态检查，直接进入支付流程
        if ("wx_miniprogram".equals(selectedPayMethod)) {
            Log.i(TAG, "doPay: 拉起微信支付（小程序）");
            launchMiniProgramPay();
            return;
        }

        // 检查登录状态，确保用户已登录（仅限于非小程序支付）
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.e(TAG, "doPay: 未登录，无法支付");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 更新按钮状态为支付中
        btnPay.setEnabled(false);
        btnPay.setText("支付处理中...");
        // payStartTime must be set before startPayProcess begins polling, because the first poll's
        // timeout test reads it.
        currentPayState = PayState.PAYING;
        payStartTime = System.currentTimeMillis();
        retryCount = 0; // 重置重试计数

        // 开始支付流程
        startPayProcess();
    }

    /**
     * Only doPay calls this, and only after its mini program case has returned, so the alipay
     * branch is the one reached from there. It hands paySn and the method to PayManager, whose
     * result comes back through onPaySuccess or onPayFailed, and it also starts polling. The
     * unsupported branch returns before polling starts.
     */
    private void startPayProcess() {
        Log.i(TAG, "startPayProcess: 开始支付流程, 当前选择的支付方式=" + selectedPayMethod);

        // 检查是否是微信小程序支付
        if ("wx_miniprogram".equals(selectedPayMethod)) {
            Log.i(TAG, "startPayProcess: 拉起微信支付（小程序）");
            launchMiniProgramPay();
            return;

        } else if ("alipay".equals(selectedPayMethod)) {
            Log.i(TAG, "startPayProcess: 使用支付宝H5支付");

            // 获取支付管理器实例
            PayManager payManager = PayManager.getInstance(this);

            // 设置支付回调
            payManager.payCallback = this;

            // 开始支付流程
            payManager.startPayFromServer(paySn, selectedPayMethod);

        } else {
            Log.e(TAG, "startPayProcess: 不支持的支付方式 - " + selectedPayMethod);
            Toast.makeText(this, "不支持的支付方式", Toast.LENGTH_SHORT).show();
            return;
        }

        // 启动支付状态轮询
        startCheckPayState();
    }

    /**
     * 拉起微信小程序支付
     * 策略：优先拉起指定路径，失败时兜底拉起小程序首页
     */
    private void launchMiniProgramPay() {
        // Sets PAYING before any launch. It tries the pay page path first and then a home page
        // path with the same query. Either successful launch starts polling, which supplies the
        // payment result, and if both launches fail it sets FAILED and restores the button.
        Log.i(TAG, "launchMiniProgramPay: 拉起微信小程序支付, paySn=" + paySn);

        // 更新UI状态
        btnPay.setEnabled(false);
        btnPay.setText("支付处理中...");
        currentPayState = PayState.PAYING;
        payStartTime = System.currentTimeMillis();
        retryCount = 0;

        // 从配置中获取参数
        String appId = Config.getInstance().getEnvProperty("wx.appid");              // 微信AppID
        String mpOriginalId = Config.getInstance().getEnvProperty("wx.miniprogram.original.id"); // 小程序原始ID
        // Integer.parseInt throws NumberFormatException when the configured type is missing or not
        // numeric.
        int mpType = Integer.parseInt(Config.getInstance().getEnvProperty("wx.miniprogram.type")); // 小程序类型


        // 构造支付页面路径，包含必要参数，加上from参数标识来源
        String path = "pages/confirm/pay/index?paySn=" + paySn + "&from=app&callback=1";

        // Both paths carry the same query, so paySn P1 gives
        // pages/confirm/pay/index?paySn=P1&from=app&callback=1 and, as the fallback,
        // pages/index/index?paySn=P1&from=app&callback=1.
        Log.i(TAG, "launchMiniProgramPay: 拉起参数详情:");
        Log.i(TAG, "launchMiniProgramPay: appId=" + appId);
        Log.i(TAG, "launchMiniProgramPay: mpOriginalId=" + mpOriginalId);
        Log.i(TAG, "launchMiniProgramPay: mpType=" + mpType);
        Log.i(TAG, "launchMiniProgramPay: path=" + path);

        // 第一步：尝试拉起指定路径的小程序页面
        if (WeChatMiniProgramLauncher.launchMiniProgram(this, appId, mpOriginalId, path, mpType)) {
            Log.i(TAG, "launchMiniProgramPay: 小程序拉起成功");
            Toast.makeText(this, "正在拉起微信小程序...", Toast.LENGTH_SHORT).show();

            Log.i(TAG, "launchMiniProgramPay: 启动支付状态轮询");
            startCheckPayState();
        } else {
            Log.e(TAG, "launchMiniProgramPay: 小程序拉起失败，尝试拉起首页");
            // 第二步：兜底拉起小程序首页
            String fallbackPath = "pages/index/index?paySn=" + paySn + "&from=app&callback=1";
            if (WeChatMiniProgramLauncher.launchMiniProgram(this, appId, mpOriginalId, fallbackPath, mpType)) {
                Log.i(TAG, "launchMiniProgramPay: 兜底拉起成功");
                Toast.makeText(this, "正在拉起微信小程序...", Toast.LENGTH_SHORT).show();

                // 兜底拉起成功，也需要启动支付状态轮询
                Log.i(TAG, "launchMiniProgramPay: 兜底拉起成功，启动支付状态轮询");
                startCheckPayState();
            } else {
                Log.e(TAG, "launchMiniProgramPay: 兜底拉起也失败");
                Toast.makeText(this, "拉起小程序失败，请检查微信是否安装", Toast.LENGTH_SHORT).show();
                // 拉起失败时重置状态
                currentPayState = PayState.FAILED;
                // The button's click listener is not changed, so tapping it runs doPay again, and
                // since the state is now FAILED rather than PAYING, doPay accepts it.
                btnPay.setEnabled(true);
                btnPay.setText("确认支付"); // 恢复按钮文本
            }
        }
    }

    /**
     * Callers include network callbacks and the poll runnable. runOnUiThread runs the work at once
     * when already on the main thread and posts it otherwise, so showPayError always touches views
     * from the main thread.
     */
    private void handlePayError(String error) {
        Log.e(TAG, "handlePayError: " + error + ", retryCount=" + retryCount);
        runOnUiThread(() -> showPayError(error));
    }

    // 显示支付错误信息和处理逻辑
    void showPayError(String errorMessage) {
        // Sets FAILED and stops polling, then shows a short toast with the raw message followed by
        // a long one with guidance. Only the button text and enabled flag change, so the button
        // keeps whichever click listener was set last.
        currentPayState = PayState.FAILED;
        Log.e(TAG, "handlePayError: 支付失败");
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        stopCheckPayState();

        // 恢复按钮状态
        btnPay.setText("重新支付");
        btnPay.setEnabled(true);
        Toast.makeText(this, "支付遇到问题: " + errorMessage + "\n您可以重新支付或返回订单列表", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds one runnable that fails the payment after PAY_TIMEOUT and otherwise calls
     * checkPayState. The runnable never reposts itself, because each next poll is scheduled by
     * checkPayState's callbacks. The first check runs 3000 ms after this call.
     */
    private void startCheckPayState() {
        Log.i(TAG, "startCheckPayState: 开始检查支付状态, isCheckingPayState=" + isCheckingPayState);
        if (isCheckingPayState) {
            return;
        }

        isCheckingPayState = true;
        checkPayStateRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查是否超时 失败
                if (System.currentTimeMillis() - payStartTime > PAY_TIMEOUT) {
                    // The comparison is strict, so with payStartTime at 0 a run at 300001 ms times
                    // out but one at 300000 ms does not. handlePayError then stops polling and
                    // sets FAILED.
                    Log.w(TAG, "startCheckPayState: 支付超时");
                    handlePayError("支付超时");
                    return;
                }

                // 执行支付状态检查
                checkPayState();
            }
        };

        // 启动第一次检查
        handler.postDelayed(checkPayStateRunnable, PAY_CHECK_INTERVAL);
        Log.i(TAG, "startCheckPayState: 已启动支付状态检查定时器");
    }

    /**
     * Only pending posts are removed, and requests already sent are not cancelled. Their callbacks
     * repost only while currentPayState is PAYING, which is why the callers also change the state.
     */
    void stopCheckPayState() {
        Log.i(TAG, "stopCheckPayState: 停止检查支付状态, isCheckingPayState=" + isCheckingPayState);
        if (isCheckingPayState) {
            isCheckingPayState = false;
            if (checkPayStateRunnable != null) {
                handler.removeCallbacks(checkPayStateRunnable);
                Log.i(TAG, "stopCheckPayState: 已移除支付状态检查定时器");
            }
        }
    }

    // 获取下一次轮询间隔，逐级递增直到最大间隔
    long getNextCheckInterval() {
        // The index is raised before it is read, so calls starting from 0 return 5000, 10000,
        // 30000 and then 30000 again. The 3000 entry at index 0 is never returned here.
        if (currentCheckIntervalIndex < CHECK_INTERVALS.length - 1) {
            currentCheckIntervalIndex++;
        }
        return CHECK_INTERVALS[currentCheckIntervalIndex];
    }

    /**
     * POSTs paySn as a form field to the confirm endpoint with a signed access-check header. A
     * data value of 200 or 267 leaves for the order list, 268 marks a failure, and any other value
     * counts as pending and is polled again at growing intervals. Transport failures and non-100
     * codes repost at a fixed 3000 ms while the retry budget lasts.
     */
    private void checkPayState() {
        Log.i(TAG, "checkPayState: 检查支付状态");

        // 检查登录状态
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        // Without a login, polling stops and the state and button are left as they were.
        if (authInfo == null) {
            Log.e(TAG, "checkPayState: 未登录，停止检查");
            stopCheckPayState();
            return;
        }


        // 后续请求均走统一基础地址
        String url = Config.getInstance().getEnvProperty("base.url") + "/v3/business/front/orderPayCallback/confirm";
        // Only the bare path is signed here because paySn travels in the form body, not the query,
        // so the signed string must equal the path part of url.
        String random = CipherUtils.buildAccessCheck(authInfo.random, "/v3/business/front/orderPayCallback/confirm");

        FormBody.Builder fb = new FormBody.Builder();
        fb.add("paySn", paySn);
        FormBody formBody = fb.build();

        // 创建请求构建器
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", random);
        builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.post(formBody);
        Request request = builder.build();


        Log.i(TAG, "checkPayState: 发送支付状态查询请求, URL=" + url);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "checkPayState: 检查支付状态失败", e);

                // 如果正在支付中，继续轮询而不是停止
                if (currentPayState == PayState.PAYING && retryCount < MAX_RETRY_COUNT) {
                    // Traced from 0, the first three failures in a row raise retryCount to 1, 2
                    // and 3 and each reposts, and the fourth fails the 3 < 3 test and posts
                    // nothing.
                    retryCount++;
                    Log.w(TAG, "checkPayState: 网络错误，第" + retryCount + "次重试检查");

                    // 继续下一次轮询
                    handler.postDelayed(checkPayStateRunnable, PAY_CHECK_INTERVAL);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 检查响应码
                if (response.code == 100) {
                    // Resetting retryCount on any code-100 reply means a later network error
                    // starts with the full budget of three retries again.
                    int data = response.getInt("data");
                    retryCount = 0;
                    String message = response.getString("message");
                    Log.i(TAG, "checkPayState: 支付状态查询成功, data=" + data + ", message=" + message);

                    // The poll compares data with the literal values 200/267, 269 and 268. These
                    // are the same numbers as PAY_STATE_SUCCESS/PAY_STATE_OLD_SUCCESS,
                    // PAY_STATE_PROCESSING and PAY_STATE_FAILED. Any other value is treated as
                    // still pending.
                    if (data == 200 || data == 267) {
                        // 支付成功  status: 200
                        Log.i(TAG, "checkPayState: 支付成功, paySn=" + paySn);
                        stopCheckPayState();
                        // jumpToOrderList also sets SUCCESS, then opens the order list and
                        // finishes this screen.
                        runOnUiThread(() -> jumpToOrderList("订单支付已完成"));

                    } else if (data == 269) {
                        // 支付处理中
                        Log.i(TAG, "checkPayState: 支付处理中, paySn=" + paySn);


                        // Reposting only while PAYING ends the loop for a payment that has
                        // meanwhile failed, succeeded or been cancelled.
                        if (currentPayState == PayState.PAYING) {
                            // 继续轮询
                            handler.postDelayed(checkPayStateRunnable, getNextCheckInterval());
                            Log.d(TAG, "checkPayState: 继续下次支付状态检查");
                        }

                    } else if (data == 268) {
                        // 支付失败  status: 268
                        Log.w(TAG, "checkPayState: 支付失败, paySn=" + paySn);
                        stopCheckPayState();
                        runOnUiThread(() -> {
                            currentPayState = PayState.FAILED;
                            // FAILED is set inside the UI block, and the toast shows the raw data
                            // value, for example 268.
                            Toast.makeText(PayActivity.this, "支付失败: " + data, Toast.LENGTH_SHORT).show();
                            btnPay.setText("重新支付");
                            btnPay.setEnabled(true);
                        });

                    } else {
                        // 其他状态继续轮询
                        Log.w(TAG, "checkPayState: 支付未完成，继续轮询，data=" + data);

                        if (currentPayState == PayState.PAYING) {
                            // 继续轮询
                            handler.postDelayed(checkPayStateRunnable, getNextCheckInterval());
                            Log.d(TAG, "checkPayState: 继续下次支付状态检查");
                        }
                    }
                } else {
                    // 请求失败
                    runOnUiThread(() -> {
                        // Non-100 codes share the same retryCount budget as transport failures,
                        // but here the check and the repost run on the UI thread.
                        Log.w(TAG, "checkPayState: 支付状态查询失败: " + response.code);

                        // 如果正在支付中，继续轮询而不是停止
                        if (currentPayState == PayState.PAYING && retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            Log.w(TAG, "checkPayState: 支付状态查询失败，第" + retryCount + "次重试检查");
                            handler.postDelayed(checkPayStateRunnable, PAY_CHECK_INTERVAL);
                        }
                    });
                }
            }
        });
    }

    /**
     * onPaySuccess runs this 1500 ms after success. With CLEAR_TOP and SINGLE_TOP, an
     * OrderListActivity already in the task has the screens above it cleared and receives this
     * intent instead of a new instance being made.
     */
    void onPaySuccessJump() {
        // 使用Intent直接跳转到OrderListActivity的"我的订单"页面
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 通过Intent传递参数，告诉OrderListActivity显示"我的订单"标签（默认显示第一个标签）
        intent.putExtra("orderState", "0"); // 这样OrderListActivity会显示"我的订单"标签
        intent.putExtra("refresh", true); // 添加刷新标志

        Log.i(TAG, "onPaySuccess: 跳转到我的订单页面并刷新数据");
        startActivity(intent);
        finish();
    }

    /**
     * 获取订单状态描述
     *
     * @param dealState 订单状态
     * @return 状态描述
     */
    String getDealStateDescription(int dealState) {
        // Any number without a case falls to default, so 99 gives 未知状态(99).
        switch (dealState) {
            case 0:
                return "交易关闭";
            case 10:
                return "待付款";
            case 1:
                return "已支付";
            case 2:
                return "已取消";
            case 3:
                return "待支付";
            case 4:
                return "已退款";
            case 5:
                return "部分退款";
            case 7:
                return "已过期";
            case 20:
                return "待发货";
            case 30:
                return "待收货";
            case 40:
                return "交易完成";
            default:
                return "未知状态(" + dealState + ")";
        }
    }

    /**
     * 处理支付信息重新加载按钮点击
     *
     * @param view 点击的按钮视图
     */
    void retryPayInfo(android.view.View view) {
        // getPayInfo installs this as the click handler when no login is found, and it re-runs the
        // whole load, login check included.
        getPayInfo();
    }

    @Override
    public void onPaySuccess() {
        // PayManager calls this through PayListener. Marking SUCCESS and stopping polling before
        // the delayed jump keeps an in-flight poll from reposting. stopCheckPayState removes only
        // the poll runnable, not this 1500 ms jump.
        Log.i(TAG, "onPaySuccess: 支付成功, paySn=" + paySn);

        // 更新支付状态
        currentPayState = PayState.SUCCESS;

        // 停止支付状态检查
        stopCheckPayState();

        // 更新UI
        btnPay.setText("支付成功");
        btnPay.setEnabled(false);

        // 显示成功消息
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();

        // 延迟跳转到订单页面
        handler.postDelayed(() -> onPaySuccessJump(), 1500);
    }

    @Override
    public void onPayFailed(String error) {
        // Unlike showPayError, this also rebinds the back icon to the abandon dialog, so leaving
        // after a failure asks the user to confirm.
        Log.e(TAG, "onPayFailed: 支付失败, paySn=" + paySn + ", error=" + error);

        // 更新支付状态
        currentPayState = PayState.FAILED;

        // 停止支付状态检查
        stopCheckPayState();

        // 显示错误消息
        Toast.makeText(this, "支付失败: " + error, Toast.LENGTH_SHORT).show();

        // 恢复按钮状态
        btnPay.setText("重新支付");
        btnPay.setEnabled(true);

        // 返回按钮改为放弃支付确认
        findViewById(R.id.iv_back).setOnClickListener(view -> onAbandonPaymentClick(view));
    }

    /**
     * 放弃支付确认弹窗，确定后返回订单列表
     */
    void onAbandonPaymentClick(android.view.View view) {
        // The positive button leads to onReturnToOrderList, and the negative button has a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要放弃支付吗？订单将在一段时间后自动取消。")
                .setPositiveButton("确定", (dialogInterface, which) -> onReturnToOrderList(dialogInterface, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 支付按钮点击
     */
    void onPayButtonClick(android.view.View view) {
        // Every click goes through doPay, which rejects it while a payment is PAYING.
        Log.i(TAG, "支付按钮点击: 当前支付状态=" + currentPayState);
        doPay();
    }

    /**
     * 确认将订单设置为待付款的逻辑
     */

    void confirmPendingPayment(DialogInterface dialog, int which) {
        // This only adapts the dialog's click signature, and both arguments are ignored.
        setOrderToPendingPayment(paySn);
    }

    /**
     * 关闭按钮（“暂不支付”）的逻辑
     */
    void onCloseButtonClick(android.view.View view) {
        // 如果是支付中，先弹出确认框
        if (currentPayState == PayState.PAYING) {
            // The confirm dialog appears only while PAYING, and any other state leaves at once.
            // Both paths end in setOrderToPendingPayment.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定要放弃支付吗？订单将保持在待付款状态。")
                    .setPositiveButton("确定", (dialogInterface, which) -> confirmPendingPayment(dialogInterface, which))
                    .setNegativeButton("继续支付", null)
                    .show();
        } else {
            setOrderToPendingPayment(paySn);
        }
    }

    /**
     * 返回订单列表
     */

    void onReturnToOrderList(DialogInterface dialog, int which) {
        // 跳转到订单列表
        Intent intent = new Intent(PayActivity.this, OrderListActivity.class);
        // Only CLEAR_TOP is set, with no SINGLE_TOP and no refresh extra. For a standard launch
        // mode, an existing OrderListActivity is finished and recreated rather than sent
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("orderState", "0");
        startActivity(intent);
        finish();
    }

    /**
     * showOrderCheckDialog's button leads here, and jumpToOrderList stops polling before leaving.
     */
    void onViewOrderConfirm(DialogInterface dialog, int which) {
        // 立即跳转到订单列表页面
        jumpToOrderList("正在查看订单状态...");
    }

    void onOpenAppSettings(DialogInterface dialog, int which) {
        // Opens this app's system details page. The 1002 request code is the one onActivityResult
        // checks to re-run the permission check when the user returns.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 1002);
    }

    /**
     * 统一的订单列表跳转方法
     * 统一封装重复跳转逻辑到单个方法
     *
     * @param message 要显示的Toast消息
     */
    private void jumpToOrderList(String message) {
        // 停止支付状态检查
        stopCheckPayState();

        // 更新支付状态为成功
        currentPayState = PayState.SUCCESS;

        // This is the shared exit for a successful poll, the resume dialog and failed resume
        // checks. Polling was stopped and the state set to SUCCESS just before, so poll callbacks
        // still in flight do not repost.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        // 使用Intent直接跳转到OrderListActivity的"我的订单"页面
        Intent intent = new Intent(PayActivity.this, OrderListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 通过Intent传递参数，告诉OrderListActivity显示"我的订单"标签（默认显示第一个标签）
        intent.putExtra("orderState", "0"); // 这样OrderListActivity会显示"我的订单"标签
        intent.putExtra("refresh", true); // 添加刷新标志

        Log.i(TAG, "jumpToOrderList: 跳转到订单页面");
        startActivity(intent);
        finish();
    }


    /**
     * 离开支付页面，订单保持待付款，跳转到首页购物车
     */
    private void setOrderToPendingPayment(String paySn) {
        // Sends no request. It shows a non-cancelable dialog, checks the login, then dismisses the
        // dialog in the same call and opens MainActivity on the cart, finishing this screen.
        // Without a login it only finishes.
        Log.i(TAG, "setOrderToPendingPayment: 将订单设置为待付款状态, paySn=" + paySn);

        // 显示加载提示
        AlertDialog loadingDialog = new AlertDialog.Builder(this)
                .setTitle("处理中")
                .setMessage("正在处理订单...")
                .setCancelable(false)
                .create();
        loadingDialog.show();

        // 检查登录状态
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            loadingDialog.dismiss();
            Toast.makeText(this, "未登录，无法处理订单", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Config.getInstance().getEnvProperty("base.url");
        loadingDialog.dismiss();

        // 返回首页并切换到购物车
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, and the
        // navigate_to_cart extra is left for MainActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("navigate_to_cart", true);
        startActivity(intent);
        finish();
    }


    void onBackButtonClick(android.view.View view) {
        // Only finishes this screen, with no dialog, so any pending poll is stopped later by
        // onDestroy.
        Log.i(TAG, "返回按钮点击");
        finish();
    }

    // 页面恢复时的支付状态处理
    private void handlePayActivityResume() {
        // Runs on every onResume. It skips the first resume after creation, a missing paySn, and
        // any resume within 30 s of the last triggered check, then checks only if the last pause
        // was over 30 s ago. Example: paused at t=0 and resumed at t=45000, timeAway 45000 exceeds
        // 30000, so lastResumeCheckTime becomes 45000 and the check runs. A resume at t=60000 is
        // then skipped because only 15000 ms have passed.
        if (isFirstResume) {
            Log.i(TAG, "handlePayActivityResume: 首次进入页面，跳过检测");
            isFirstResume = false;
            return; // 第一次进入直接返回，不检测
        }

        // 如果支付单号为空，跳过检测
        if (paySn == null || paySn.isEmpty()) {
            Log.i(TAG, "handlePayActivityResume: 无支付单号，跳过检测");
            return;
        }

        long currentTime = System.currentTimeMillis();
        // 防止频繁检查 间隔时间过短
        if (currentTime - lastResumeCheckTime < 30000) { // 距上次检查不足30秒则不检测
            Log.i(TAG, "handlePayActivityResume: 距离上次检查时间过短，跳过检测");
            return;
        }

        if (lastPauseTime > 0) {
            // 检查是否真的离开了超过阈值时间（从支付到返回）
            long timeAway = currentTime - lastPauseTime;
            if (timeAway > 30000) { // 离开超过30秒则检测
                Log.i(TAG, "handlePayActivityResume: 检测到用户从后台返回，停留时间=" + timeAway + "ms");
                lastResumeCheckTime = currentTime;
                checkOrderStatusAndGuideUser();
            }
        } else {
            Log.i(TAG, "handlePayActivityResume: 无暂停时间记录，可能是正常页面切换，跳过检测");
        }
    }

    // 订单状态检查和引导
    private void checkOrderStatusAndGuideUser() {
        // Sends the same payInfo GET as getPayInfo but reads data as an integer order state, which
        // it only logs. A code-100 reply shows a dialog whose button leads to the order list, and
        // a network error or any other code jumps there directly.
        if (paySn == null || paySn.isEmpty()) {
            return;
        }

        Log.i(TAG, "checkOrderStatusAndGuideUser: 检查订单状态并智能引导用户");

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String cmd = "/v3/business/front/orderPay/payInfo?paySn=" + paySn + "&payFrom=" + PAY_FROM_APP;
        String url = baseUrl + cmd;
        String authToken;
        String random;
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo != null) {
            authToken = authInfo.accessToken;
            random = authInfo.random;
        }else {
            return;
        }

        random = CipherUtils.buildAccessCheck(random, cmd);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", random);
        builder.addHeader("authorization", "Bearer " + authToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        builder.get();
        Request request = builder.build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "checkOrderStatusAndGuideUser: 检查订单状态失败", e);
                // 网络异常时直接跳转到订单列表
                runOnUiThread(() -> jumpToOrderList("检测订单异常，将返回订单列表查看最新状态"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code == 100) {
                    runOnUiThread(() -> {
                        // If getInt throws, dealState stays 0 and is logged with the label for 0,
                        // and the dialog is still shown.
                        int dealState = 0;
                        try {
                            dealState = response.getInt("data");
                        } catch (Exception e) {
                            Log.e(TAG, "处理订单状态响应时发生异常: " + e.getMessage(), e);
                        }
                        Log.i(TAG, "onResponse: 当前订单状态=" + dealState + ", " + getDealStateDescription(dealState));

                        // 提醒用户查看订单最新状态
                        showOrderCheckDialog();
                    });
                } else {
                    runOnUiThread(() -> {
                        Log.w(TAG, "checkOrderStatusAndGuideUser: 检查订单状态失败: " + response.code);
                        jumpToOrderList("无法确认订单状态，将返回订单列表查看最新状态");
                    });
                }
            }
        });
    }

    // 页面恢复时主动查询订单状态
    private void checkOrderStatusOnResume() {
        // Only logs the order state and changes no view or field, so its callbacks need no
        // runOnUiThread.
        if (paySn == null || paySn.isEmpty()) {
            Log.w(TAG, "checkOrderStatusOnResume: paySn为空，跳过检查");
            return;
        }

        Log.i(TAG, "checkOrderStatusOnResume: 主动检查订单状态, paySn=" + paySn);

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.w(TAG, "checkOrderStatusOnResume: 未登录，跳过检查");
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String cmd = "/v3/business/front/orderPay/payInfo?paySn=" + paySn + "&payFrom=" + PAY_FROM_APP;
        String url = baseUrl + cmd;
        String random = CipherUtils.buildAccessCheck(authInfo.random, cmd);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", random);
        builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        builder.get();
        Request request = builder.build();

        Log.i(TAG, "checkOrderStatusOnResume: 发送订单状态查询请求");

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "checkOrderStatusOnResume: 查询订单状态失败", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code == 100) {
                    int dealState = response.getInt("data");
                    Log.i(TAG, "checkOrderStatusOnResume: 当前订单状态=" + dealState + ", " + getDealStateDescription(dealState));
                } else {
                    Log.w(TAG, "checkOrderStatusOnResume: 查询订单状态失败: " + response.code);
                }
            }
        });
    }

    /**
     * 显示订单状态提醒对话框
     */
    void showOrderCheckDialog() {
        // The dialog can be canceled and has no negative button, so back or a tap outside closes
        // it and leaves the user on this screen.
        new AlertDialog.Builder(this)
                .setTitle("订单状态提醒")
                .setMessage("您已离开收银台一段时间，订单状态可能已发生变化。\n将为您跳转到订单页面查看最新状态。")
                .setPositiveButton("查看订单", (dialogInterface, which) -> onViewOrderConfirm(dialogInterface, which))
                .setCancelable(true)
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: 支付页面开始显示");
    }

    @Override
    public void onResume() {
        // handlePayActivityResume runs first and may start its own request. Then, while PAYING,
        // polling is started if it is not running, or otherwise checkPayState runs at once. That
        // immediate call leaves any already pending post in place, so both run.
        super.onResume();
        Log.i(TAG, "onResume: 支付页面恢复显示");

        // 处理支付页面恢复逻辑
        handlePayActivityResume();

        // 如果正在支付中，重新启动检查
        if (currentPayState == PayState.PAYING) {
            if (!isCheckingPayState) {
                Log.i(TAG, "onResume: 未在轮询中，启动支付状态轮询");
                startCheckPayState();
            } else {
                Log.i(TAG, "onResume: 已在轮询中，立即触发一次检查");
                checkPayState();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause overwrites lastPauseTime, so handlePayActivityResume measures time away from
        // the most recent pause only.
        Log.i(TAG, "onPause: 支付页面暂停");

        // 记录进入后台的时间戳
        lastPauseTime = System.currentTimeMillis();
        Log.i(TAG, "onPause: 记录进入后台时间=" + lastPauseTime);
    }

    @Override
    public void onDestroy() {
        // stopCheckPayState removes pending polls, and turning PAYING into CANCELLED keeps
        // callbacks of requests still in flight from reposting, since they repost only while
        // PAYING.
        Log.i(TAG, "onDestroy: 支付页面销毁, currentPayState=" + currentPayState);
        super.onDestroy();

        // 停止支付检查
        stopCheckPayState();

        // 如果正在支付中，标记为取消
        if (currentPayState == PayState.PAYING) {
            currentPayState = PayState.CANCELLED;
            Log.w(TAG, "onDestroy: 支付被取消");
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls see the new extras, but paySn is read only in
        // initViews, so the field keeps its old value here.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * 请求权限结果回调
     * 处理1001请求码
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 1001. Every permission not granted goes into denied, and also
        // into denied_permanent when it counts as permanent. The outcome is checked in order: all
        // granted calls onPermissionGranted, any permanent denial shows the settings dialog, and
        // anything else shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult: requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));

        if (requestCode != 1001) return;

        // 处理权限请求结果
        List<String> denied = new ArrayList<>();
        List<String> denied_permanent = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            Log.i("PermissionUtils", "权限请求结果: " + permissions[i] + " = " + grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // 系统不支持的通知权限，或不再显示权限说明的权限，视为永久拒绝
                if ((!(Build.VERSION.SDK_INT >= 33)
                        && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permissions[i]))
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that
                    // its denial counts as permanent. Any other permission counts as permanent
                    // when the system would show no rationale for it.
                    denied_permanent.add(permissions[i]);
                }
            }
        }

        Log.i("PermissionUtils", "本次被拒绝权限: " + denied);
        Log.i("PermissionUtils", "本次被永久拒绝权限: " + denied_permanent);

        if (denied.isEmpty()) {
            // 所有权限都已授予，执行相应操作
            onPermissionGranted();
        } else if (!denied_permanent.isEmpty()) {
            // 有权限被永久拒绝，显示去设置页面
            onPermissionDeniedPermanently(denied_permanent);
        } else {
            // 有权限被拒绝，显示拒绝提示
            onPermissionDenied(denied);
        }
    }

    // 从设置页返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from settings (code 1002) it picks the permission group by SDK: 30 or above
        // uses API_30, below 29 uses LEGACY, and exactly 29 uses API_29. It requests only the
        // missing permissions with code 1001, which leads back to onRequestPermissionsResult, or
        // calls onPermissionGranted when none are missing.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == 1002) {
            // 重新检查权限，按系统版本选择权限组
            String[] permissions;
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 30) {
                permissions = PermissionGroups.PERMISSIONS_API_30;
            } else if (sdkInt < 29) {
                permissions = PermissionGroups.PERMISSIONS_LEGACY;
            } else {
                permissions = PermissionGroups.PERMISSIONS_API_29;
            }
            Log.i("PermissionUtils", "请求权限: " + Arrays.toString(permissions));

            // 仅用于日志：逐一打印权限与授权状态，便于观察哪些权限被拒绝
            for (String p : permissions) {
                Log.i("PermissionUtils", "权限: " + p + "，状态: " + ContextCompat.checkSelfPermission(this, p));
            }

            List<String> request = new ArrayList<>();
            for (String s : permissions) {
                if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                    request.add(s);
                }
            }

            Log.i("PermissionUtils", "未授权权限: " + request);

            if (request.isEmpty()) {
                onPermissionGranted();
            } else {
                ActivityCompat.requestPermissions(this, request.toArray(new String[0]), 1001);
            }
        }
    }

    /**
     * 权限被拒绝回调
     */
    @Override
    public void onPermissionDenied(List<String> denied) {
        // Denial only shows a toast, and nothing is requested again.
        Log.i(TAG, "权限被拒绝: " + denied);
       Toast.makeText( this , "需要相关权限才能使用支付功能" , Toast.LENGTH_SHORT).show();
    }

    /**
     * 权限被永久拒绝回调
     */
    @Override
    public void onPermissionDeniedPermanently(List<String> denied) {
        // The positive button starts the round trip through onOpenAppSettings and request code
        // 1002.
        Log.i(TAG, "权限被永久拒绝: " + denied);
        new AlertDialog.Builder( this )
                .setTitle("权限被永久拒绝")
                .setMessage("请在设置中手动开启相关权限，否则无法使用支付功能。")
                .setPositiveButton("去设置", (dialogInterface, which) -> onOpenAppSettings(dialogInterface, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 权限已授予回调
     */
    @Override
    public void onPermissionGranted() {
        // initViews repeats everything: it rebuilds the radio group, rereads paySn, resets the
        // button listeners, requests the pay info again and re-registers the PayManager callback.
        Log.i(TAG, "权限已授予");
        // 权限已授予，重新初始化视图
        initViews();
    }
}
