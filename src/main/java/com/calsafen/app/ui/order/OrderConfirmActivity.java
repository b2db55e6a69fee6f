/*
 * Drives a checkout screen. It loads the member's addresses, picks one, and asks the confirm
 * endpoint for a preview. It then renders one view per store, with goods rows and a comment box,
 * and on submit runs a precheck request followed by the submit request. A successful submit hands
 * paySn and amounts to OrderPaySelectActivity. Every request carries a bearer token and an
 * access-check value built from the session random, and responses are moved to the UI thread
 * before fields or views are touched. A separate handler-driven path polls pay state for
 * pendingPaySn and fetches pay info once that state changes.
 */
package com.calsafen.app.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import base.BaseActivity;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import util.AppLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.util.LoggingUtil;
import util.UrlUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.Address;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 订单确认页面
 */
public class OrderConfirmActivity extends BaseActivity {
    
    private static final String TAG = "OrderConfirmActivity";
    
    // 轮询配置
    private static final int MAX_CHECK_COUNT = 10; // 最大检查次数
    /**
     * Polling bounds for checkOrderPayState. With 10 and 500 ms, startCheckOrderPayState resets
     * the count to 0, and each check increments it before comparing. Checks 1 through 10 each send
     * a request; check 11 exceeds the limit and ends in onPayCheckTimeout. Each re-check is posted
     * 500 ms after the previous response is handled, not on a fixed clock.
     */
    private static final long CHECK_INTERVAL = 500L; // 检查间隔（毫秒）
    
    // 订单状态
    private static final int ORDER_STATE_PENDING = 3; // 待支付状态
    
    private TextView tvAddressMain;
    private TextView tvAddressSub;
    TextView tvPayAmount;
    private Button btnSubmitOrder;
    
    /**
     * Holds the id as text. setDefaultAddress matches it against String.valueOf of each
     * Address.addressId, so it must be the plain decimal form of the int id. onAddressResult
     * overwrites it with the id the user picked.
     */
    private String addressId; // 地址ID（从Intent传入）
    
    // HTTP客户端（懒加载）
    private OkHttpClient client;
    
    /**
     * 获取HTTP客户端实例（懒加载）
     */
    private OkHttpClient getHttpClient() {
        // Built on first use and then shared by every request in this activity. Because all calls
        // go through this one client, onDestroy can cancel them all with a single dispatcher call.
        // The null check there covers the case where no request was ever made.
        if (client == null) {
            // 连接、读、写超时均为30秒
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.writeTimeout(30L, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }
    
    /**
     * 获取当前网络类型
     * @return 网络类型描述
     */
    private String getNetworkType() {
        // Used only to label the debug log. Transports are tested in the order WIFI, cellular,
        // ethernet, so a network reporting several of them is labelled by the first match. A
        // missing service, a missing active network or missing capabilities all yield the unknown
        // label.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return "未知";
        
        android.net.Network network = cm.getActiveNetwork();
        if (network == null) return "未知";
        
        android.net.NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) return "未知";
        
        if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        } else if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "移动数据";
        } else if (capabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "以太网";
        }
        
        return "未知";
    }
    
    private LinearLayout layoutAddress;
    LinearLayout layoutStoreContainer; // 门店列表容器
    private Address targetAddress; // 目标地址对象
    // 轮询相关变量
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both polling entry points return at once while this is null, so polling can only run after a
     * pay number has been stored here.
     */
    String pendingPaySn = null; // 待支付订单号
    /**
     * Reset to 0 by startCheckOrderPayState and incremented at the top of every checkOrderPayState
     * call; compared against MAX_CHECK_COUNT.
     */
    private int checkCount = 0; // 检查次数
    /**
     * Cleared by stopCheckOrderPayState. A check or pay-info call that fires after that returns
     * immediately, so a late response that still posts a re-check does nothing.
     */
    boolean isCheckingOrderState = false; // 是否正在检查订单状态
    /**
     * Cleared and refilled on each successful list response; setDefaultAddress picks targetAddress
     * from it.
     */
    java.util.List<Address> addressList = new java.util.ArrayList<>(); // 地址列表
    /**
     * Set synchronously before a list request goes out and cleared on the UI thread when it ends.
     * onCreate starts a fetch and the first onResume follows while it is still in flight, so that
     * second call returns without sending a duplicate request.
     */
    boolean isLoading = false; // 防止重复请求
    /**
     * Set just before the precheck and cleared on every failure branch of submit, precheck and the
     * submit request. It stays set after a successful submit because the activity finishes at that
     * point.
     */
    private boolean isSubmitting = false; // 防止重复提交订单
    
    private String goodsId; // 商品ID（从Intent传入）
    private String goodsName; // 商品名称
    private String productId; // 商品SKU ID（从Intent传入）
    private int quantity = 1; // 商品数量
    /**
     * True when the goodsId extra is absent or empty. Confirm, precheck and submit then send
     * isCart true and omit productId and number.
     */
    private boolean isFromCart = false; // 是否来自购物车
    private String specValueIds; // 商品规格ID列表
    private double goodsPrice; // 商品单价
    private String goodsImage; // 商品图片
    private String storeId; // 店铺ID
    private String storeName; // 店铺名称
    // 秒杀相关参数
    private String promotionType; // 促销类型
    private String activityId; // 活动ID
    private double activityPrice; // 活动价格
    private int limitBuyNum; // 限购数量
    
    // 各店铺的留言输入框
    final java.util.List<StoreRemarkHolder> storeRemarkHolders = new java.util.ArrayList<>();
    
    /**
     * Registered as a field initializer so the registration exists before the activity reaches
     * STARTED, which the Activity Result API requires. Results are routed to onAddressResult.
     */
    private final ActivityResultLauncher<Intent> addressSelectionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddressResult);
    
    /**
     * Read once when the class loads, and used by computeRandomPort. processImageUrl instead reads
     * the port list from the environment property on every call.
     */
    private static final String[] PROXY_PORTS = Config.getInstance().getImageProxyPorts();

    
    /**
     * Sets up the views, then wires the back button, the address row and the submit button to
     * OrderConfirmClickListener, each with its own code. It then reads the purchase parameters
     * from the Intent and starts the address fetch that leads to the confirm request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_order_confirm);

        // 清空留言输入框集合，避免重复render时重复记录（重要）
        storeRemarkHolders.clear();
        // The holders keep references to EditTexts from earlier renders. Starting empty ensures
        // that submit only sees boxes created by this activity's own confirm render.
        LoggingUtil.debug(TAG, "onCreate: 清空storeRemarkHolders状态");

        // 检查全局sharedPreferences中的authInfo信息
        android.content.SharedPreferences prefs = getSharedPreferences("login_info", 0);
        String authInfoJson = prefs.getString("authInfo", null);
        // Only logs whether a stored auth JSON exists, masking the value. Requests read their
        // credentials through AuthUtils.getAuthInfo.
        LoggingUtil.debug(TAG, "onCreate - SharedPreferences中的authInfo: " + (authInfoJson != null ? "***" : "null"));

        // 初始化视图
        btnSubmitOrder = findViewById(R.id.btn_submit_order);
        
        // 设置返回按钮点击事件
        View backButton = findViewById(R.id.iv_back);
        // The back button is optional in the layout, so a listener is set only when the view
        // exists.
        if (backButton != null) {
            backButton.setOnClickListener(new OrderConfirmClickListener(this, 0));
        }
        tvAddressMain = findViewById(R.id.tv_address_main);
        tvAddressSub = findViewById(R.id.tv_address_sub);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        layoutStoreContainer = findViewById(R.id.layout_store_container);
        
        // 获取地址容器并设置点击事件
        layoutAddress = findViewById(R.id.layout_address);
        layoutAddress.setOnClickListener(new OrderConfirmClickListener(this, 1));

        // 获取Intent参数
        addressId = getIntent().getStringExtra("addressId");
        goodsId = getIntent().getStringExtra("goodsId");
        goodsName = getIntent().getStringExtra("goodsName");
        productId = getIntent().getStringExtra("productId");
        // Missing extras fall back to quantity 1, prices 0.0 and limitBuyNum 0.
        quantity = getIntent().getIntExtra("quantity", 1);
        specValueIds = getIntent().getStringExtra("specValueIds");
        goodsPrice = getIntent().getDoubleExtra("goodsPrice", 0.0);
        goodsImage = getIntent().getStringExtra("goodsImage");
        storeId = getIntent().getStringExtra("storeId");
        storeName = getIntent().getStringExtra("storeName");
        
        // 获取秒杀相关参数
        promotionType = getIntent().getStringExtra("promotionType");
        activityId = getIntent().getStringExtra("activityId");
        activityPrice = getIntent().getDoubleExtra("activityPrice", 0.0);
        limitBuyNum = getIntent().getIntExtra("limitBuyNum", 0);
        
        // 如果没有goodsId，说明是从购物车进来的
        isFromCart = (goodsId == null || goodsId.isEmpty());

        LoggingUtil.debug(TAG, "onCreate: 商品信息 - goodsId=" + goodsId + ", productId=" + productId + ", quantity=" + quantity + ", isFromCart=" + isFromCart);
        AppLog.logAppendedInt(new StringBuilder("onCreate: 秒杀信息 - promotionType=").append(promotionType)
                .append(", activityId=").append(activityId).append(", activityPrice=").append(activityPrice)
                .append(", limitBuyNum="), limitBuyNum, TAG);

        // 请求地址列表
        fetchAddressList();

        // 设置提交订单按钮点击事件
        btnSubmitOrder.setOnClickListener(new OrderConfirmClickListener(this, 2));
    }
    
    @Override
    public void onResume() {
        // Re-fetches so that changes made on other screens show up. The chain repeats the address
        // selection and, if an address exists, the confirm request and the store render.
        super.onResume();
        // 页面恢复时重新获取地址列表更新界面
        LoggingUtil.debug(TAG, "onResume: Activity恢复，重新获取地址列表");
        // 留言输入框集合在重新渲染时重建，已输入的留言会被保留
        // 重新获取地址列表
        fetchAddressList();
    }
    
    @Override
    public void onDestroy() {
        // Stopping the poll removes any pending handler posts, so no check runs after destruction.
        // Clearing the holders drops the EditText references. cancelAll cancels queued and running
        // calls on the shared client, if it was created.
        super.onDestroy();
        // 清理Activity状态
        LoggingUtil.debug(TAG, "onDestroy: 清理Activity状态");
        // 停止轮询
        stopCheckOrderPayState();
        // 清空留言输入框集合，防止内存泄漏（重要）
        storeRemarkHolders.clear();
        // 取消网络请求
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }
    
    /**
     * 请求地址列表
     */
    private void fetchAddressList() {
        // Drops the call while a list request is already in flight. On the auth-failure path below
        // the flag is reset before returning, so a later call can retry.
        if (isLoading) {
            return;
        }
        isLoading = true;
        
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            isLoading = false;
            return;
        }
        
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String random = authInfo.random;
        // The access-check here is built over the path together with its query string, and the
        // same string is appended to baseUrl. Changing the query means the signed value changes
        // too, because both use this one variable.
        String urlWithQuery = "/v3/member/front/memberAddress/list?current=1&pageSize=100";
        // 根据random和urlWithQuery生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, urlWithQuery);
        String url = baseUrl + urlWithQuery;
        
        // 检查网络环境
        LoggingUtil.debug(TAG, "fetchAddressList: 网络环境信息");
        LoggingUtil.debug(TAG, "fetchAddressList: 设备型号=" + android.os.Build.MODEL);
        LoggingUtil.debug(TAG, "fetchAddressList: Android版本=" + android.os.Build.VERSION.RELEASE);
        LoggingUtil.debug(TAG, "fetchAddressList: 网络类型=" + getNetworkType());
        LoggingUtil.debug(TAG, "fetchAddressList: 服务器地址=" + baseUrl);
        LoggingUtil.debug(TAG, "fetchAddressList: 完整URL=" + url);
        
        String token = authInfo.accessToken;
        LoggingUtil.debug(TAG, "fetchAddressList token=***");
        LoggingUtil.debug(TAG, "fetchAddressList random=" + random);
        LoggingUtil.debug(TAG, "fetchAddressList urlWithQuery=" + urlWithQuery);
        LoggingUtil.debug(TAG, "fetchAddressList access-check明文: {\"random\":\"" + random + "\",\"url\":\"" + urlWithQuery + "\"}");
        LoggingUtil.debug(TAG, "fetchAddressList access-check密文: " + accessCheck);
        LoggingUtil.debug(TAG, "fetchAddressList url: " + url);
        
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.header("accept", "*/*");
        builder.header("accept-language", "zh-CN,zh;q=0.9");
        builder.header("access-check", accessCheck);
        builder.header("authorization", "Bearer " + token);
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        // 添加User-Agent
        String userAgent = "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL;
        builder.header("User-Agent", userAgent);
        builder.get();
        Request request = builder.build();
        
        // 详细日志：记录请求头（authorization不输出明文）
        Headers headers = request.headers();
        // Every request header is logged, with authorization masked case-insensitively.
        for (int i = 0; i < headers.size(); i++) {
            String headerValue = "authorization".equalsIgnoreCase(headers.name(i)) ? "***" : headers.value(i);
            LoggingUtil.debug(TAG, "fetchAddressList header: " + headers.name(i) + " = " + headerValue);
        }
        
        // The callbacks run on an OkHttp worker thread. Each one posts to the UI thread before
        // touching isLoading, addressList or views.
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    isLoading = false;
                    Toast.makeText(OrderConfirmActivity.this, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText;
                try {
                    // The body is read on the worker thread. A read failure is routed through
                    // onFailure, so isLoading is reset and a toast appears just as for a transport
                    // failure.
                    responseText = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                
                // 详细日志：记录响应信息
                android.util.Log.d(TAG, "fetchAddressList response code: " + response.code());
                android.util.Log.d(TAG, "fetchAddressList response body: " + responseText);
                
                runOnUiThread(() -> {
                    // The flag is reset before parsing so that a parse failure in the try below
                    // still allows a later fetch.
                    isLoading = false;
                    
                    try {
                        Gson gson = new Gson();
                        // If the body is empty, Gson returns null, and the field access below then
                        // throws into the catch, which shows the parse-failure toast.
                        AddressResponse responseObj = gson.fromJson(responseText, AddressResponse.class);
                        
                        if (responseObj.the_code == 200) {
                            // 处理地址列表
                            addressList.clear();
                            // A missing result or data list leaves addressList empty.
                            // setDefaultAddress then finds no address, shows the add-address toast
                            // and skips the confirm request.
                            if (responseObj.the_result != null && responseObj.the_result.data != null) {
                                addressList.addAll(responseObj.the_result.data);
                            }
                            
                            // 设置默认地址
                            setDefaultAddress();
                        } else {
                            Toast.makeText(OrderConfirmActivity.this, 
                                responseObj.the_msg != null ? responseObj.the_msg : "获取地址列表失败", 
                                Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OrderConfirmActivity.this, "解析地址列表失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        android.util.Log.e(TAG, "解析地址列表失败", e);
                    }
                });
            }
        });
    }
    
    /**
     * 设置默认地址
     */
    void setDefaultAddress() {
        // Chooses targetAddress in three tiers: the id from addressId, then the first entry with
        // isDefault 1, then the first entry. For list ids 7, 9 and 12 with 12 marked default, an
        // addressId of "9" picks 9, "5" picks 12, and with no default "5" picks 7. It then
        // refreshes the address row and requests the confirm preview only if something was picked.
        LoggingUtil.debug(TAG, "setDefaultAddress: 开始设置默认地址");
        LoggingUtil.debug(TAG, "setDefaultAddress: addressId from intent=" + addressId);
        LoggingUtil.debug(TAG, "setDefaultAddress: addressList size=" + addressList.size());
        
        // 按最新的地址列表重新选择地址
        targetAddress = null;
        // 优先使用参数中传入的addressId
        if (addressId != null && !addressId.isEmpty()) {
            AppLog.logAppended(new StringBuilder("setDefaultAddress: 尝试使用传入的addressId: "), addressId, TAG);
            // 查找匹配的地址
            for (Address address : addressList) {
                // Compares as decimal text, so "9" matches id 9 but "09" does not.
                if (String.valueOf(address.addressId).equals(addressId)) {
                    targetAddress = address;
                    LoggingUtil.debug(TAG, "setDefaultAddress: 找到匹配的地址: " + address.toString());
                    break;
                }
            }
        }
        
        // 如果没有找到匹配的地址，则查找默认地址
        if (targetAddress == null) {
            LoggingUtil.debug(TAG, "setDefaultAddress: 尝试使用默认地址");
            for (Address address : addressList) {
                if (address.isDefault == 1) { // 1表示默认地址
                    targetAddress = address;
                    LoggingUtil.debug(TAG, "setDefaultAddress: 找到默认地址: " + address.toString());
                    break;
                }
            }
        }
        
        // 如果没有默认地址，则使用第一个地址
        if (targetAddress == null && !addressList.isEmpty()) {
            targetAddress = addressList.get(0);
            LoggingUtil.debug(TAG, "setDefaultAddress: 使用第一个地址: " + targetAddress.toString());
        }
        
        // 检查是否有可用地址
        if (targetAddress == null) {
            android.util.Log.w(TAG, "setDefaultAddress: 没有找到任何可用地址");
        }
        
        // 更新UI
        updateAddressUI();
        
        // 只有在有可用地址时才请求确认订单数据
        if (targetAddress != null) {
            LoggingUtil.debug(TAG, "setDefaultAddress: 开始请求确认订单数据");
            // This is the only caller of fetchOrderConfirm in the activity, so the confirm request
            // always follows an address choice.
            fetchOrderConfirm();
        } else {
            android.util.Log.w(TAG, "setDefaultAddress: 由于没有可用地址，跳过确认订单请求");
            // 显示提示信息
            Toast.makeText(this, "请先添加收货地址", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 更新地址UI显示
     */
    private void updateAddressUI() {
        // Builds the two address lines from targetAddress, or shows the pick-an-address prompt
        // when there is none.
        LoggingUtil.debug(TAG, "updateAddressUI: 更新地址UI显示");
        if (targetAddress != null) {
            // 解密详细地址
            String decryptedDetailAddress = "";
            // detailAddress is decrypted separately from the name and phone. If decryptDefault
            // returns its input unchanged, that is treated as a failed decrypt and the detail part
            // is dropped. For example, addressAll "A" with a detail that decrypts to "B" shows "A
            // B"; a failed decrypt shows just "A".
            if (targetAddress.detailAddress != null && !targetAddress.detailAddress.isEmpty()) {
                try {
                    decryptedDetailAddress = CipherUtils.decryptDefault(targetAddress.detailAddress);
                    // 如果解密失败（返回的还是原始密文），使用空字符串
                    if (decryptedDetailAddress.equals(targetAddress.detailAddress)) {
                        LoggingUtil.debug("CipherUtils", "解密失败，返回空字符串: " + targetAddress.detailAddress);
                        decryptedDetailAddress = "";
                    }
                } catch (Exception e) {
                    LoggingUtil.error("CipherUtils", "解密异常: " + e.getMessage());
                    decryptedDetailAddress = "";
                }
            }
            
            // 构建完整地址
            StringBuilder addressBuilder = new StringBuilder();
            addressBuilder.append(targetAddress.addressAll);
            if (!decryptedDetailAddress.isEmpty()) {
                addressBuilder.append(" ").append(decryptedDetailAddress);
            }
            
            String addressText = addressBuilder.toString();
            LoggingUtil.debug(TAG, "updateAddressUI: 设置地址文本");
            tvAddressMain.setText(addressText);
            
            // Name and phone are shown as decryptDefault returns them, without the
            // unchanged-output check applied to the detail address.
            String userInfo = "收货人：" + CipherUtils.decryptDefault(targetAddress.memberName) + "    电话：" + CipherUtils.decryptDefault(targetAddress.telMobile);
            tvAddressSub.setText(userInfo);
        } else {
            LoggingUtil.debug(TAG, "updateAddressUI: 没有地址，显示默认提示");
            tvAddressMain.setText("+ 请选择地址");
            tvAddressSub.setText("");
        }
    }
    
    /**
     * 请求确认订单数据
     */
    private void fetchOrderConfirm() {
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            android.util.Log.e(TAG, "fetchOrderConfirm: authInfo is null");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        LoggingUtil.debug(TAG, "fetchOrderConfirm: 开始请求确认订单数据");
        
        String token = authInfo.accessToken;
        LoggingUtil.debug(TAG, "fetchOrderConfirm: authInfo.token=***");
        String random = authInfo.random;
        LoggingUtil.debug(TAG, "fetchOrderConfirm: authInfo.random=" + random);
        String urlPath = "/v3/business/front/orderOperate/confirm";
        // 根据random和urlPath生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, urlPath);
        String url = Config.getInstance().getEnvProperty("base.url") + urlPath;
        LoggingUtil.debug(TAG, "fetchOrderConfirm: base.url=" + Config.getInstance().getEnvProperty("base.url"));
        LoggingUtil.debug(TAG, "fetchOrderConfirm: full url=" + url);
        
        // 使用选中的地址ID，如果没有则使用默认的422
        int selectedAddressId = 422; // 默认地址ID
        if (targetAddress != null) {
            selectedAddressId = targetAddress.addressId;
        }
        LoggingUtil.debug(TAG, "fetchOrderConfirm: targetAddress=" + (targetAddress != null ? targetAddress.toString() : "null"));
        LoggingUtil.debug(TAG, "fetchOrderConfirm: using addressId=" + selectedAddressId);
        
        try {
            // 构建请求body
            org.json.JSONObject body = new org.json.JSONObject();
            body.put("addressId", selectedAddressId);
            body.put("platformCouponCode", "");
            // The preview request sends an empty store list. Per-store remarks are gathered only
            // at submit time from storeRemarkHolders.
            body.put("storeInfoList", new org.json.JSONArray()); // 空数组
            body.put("source", 1);
            
            // 根据是否来自购物车决定参数
            if (isFromCart) {
                // 从购物车进来
                body.put("isCart", true);
                LoggingUtil.debug(TAG, "fetchOrderConfirm: 使用购物车模式");
            } else {
                // 立即购买模式
                body.put("isCart", false);
                body.put("number", quantity);
                // 使用传入的productId，如果没有则使用goodsId
                String finalProductId = (productId != null && !productId.isEmpty()) ? productId : goodsId;
                body.put("productId", finalProductId);
                LoggingUtil.debug(TAG, "fetchOrderConfirm: 使用立即购买模式 - productId=" + finalProductId + ", number=" + quantity);
            }
            
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(body.toString(), mediaType);
            
            LoggingUtil.debug(TAG, "fetchOrderConfirm: 请求确认订单");
            LoggingUtil.debug(TAG, "fetchOrderConfirm: url=" + url);
            LoggingUtil.debug(TAG, "fetchOrderConfirm: access-check明文: {\"random\":\"" + random + "\",\"url\":\"" + urlPath + "\"}");
            LoggingUtil.debug(TAG, "fetchOrderConfirm: access-check密文: " + accessCheck);
            LoggingUtil.debug(TAG, "fetchOrderConfirm: authorization: Bearer ***");
            LoggingUtil.debug(TAG, "fetchOrderConfirm: addressId: " + selectedAddressId);
            LoggingUtil.debug(TAG, "fetchOrderConfirm: 请求body: " + body.toString());
            
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("accept", "*/*");
            builder.header("accept-language", "zh-CN,zh;q=0.9");
            builder.header("access-check", accessCheck);
            builder.header("authorization", "Bearer " + token);
            builder.header("content-type", "application/json");
            builder.post(requestBody);
            Request request = builder.build();
            
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        Toast.makeText(OrderConfirmActivity.this, "签证失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText = response.body().string();
                    
                    // 详细日志：记录响应信息
                    android.util.Log.d(TAG, "fetchOrderConfirm response code: " + response.code());
                    android.util.Log.d(TAG, "fetchOrderConfirm response body: " + responseText);
                    
                    runOnUiThread(() -> {
                        try {
                            Gson gson = new Gson();
                            ConfirmOrderResponse responseObj = gson.fromJson(responseText, ConfirmOrderResponse.class);

                            // On success only confirmStoreList drives the screen. renderStoreInfo
                            // runs first because renderStoreRemark binds comment boxes inside the
                            // store views it creates. Any other code shows the server message, and
                            // an exception such as a null result lands in the catch.
                            if (responseObj.the_code == 200) {
                                // 构建订单预览数据
                                OrderPreviewData orderPreviewData = new OrderPreviewData();
                                orderPreviewData.addressList = responseObj.the_result.addressList;
                                orderPreviewData.memberCouponList = responseObj.the_result.memberCouponList;
                                orderPreviewData.confirmStoreList = responseObj.the_result.confirmStoreList;
                                orderPreviewData.canUseMemberIntegral = responseObj.the_result.canUseMemberIntegral;
                                orderPreviewData.mallCouponList = responseObj.the_result.mallCouponList;
                                orderPreviewData.canPickup = responseObj.the_result.canPickup;
                                
                                // 渲染门店信息
                                renderStoreInfo(orderPreviewData.confirmStoreList);
                                
                                // 渲染留言框
                                renderStoreRemark(orderPreviewData.confirmStoreList);
                            } else {
                                Toast.makeText(OrderConfirmActivity.this,
                                    "签证失败: " + (responseObj.the_msg != null ? responseObj.the_msg : "未知错误"),
                                    Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(OrderConfirmActivity.this, "签证失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            android.util.Log.e(TAG, "fetchOrderConfirm: 解析响应失败", e);
                        }
                    });
                }
                
                /**
                 * 渲染门店信息
                 * @param confirmList 确认店铺列表
                 */
                private void renderStoreInfo(java.util.List<OrderPreviewData.ConfirmStoreVO> confirmList) {
                    // A null list renders nothing and leaves whatever the container already shows.
                    if (confirmList != null) {
                        android.util.Log.d(TAG, "renderStoreInfo: 渲染门店信息，数量=" + confirmList.size());
                        
                        // 动态生成门店和商品列表UI
                        renderStoreAndGoodsList(confirmList);
                    }
                }
                
                /**
                 * 渲染留言框
                 * @param confirmList 确认店铺列表
                 */
                private void renderStoreRemark(java.util.List<OrderPreviewData.ConfirmStoreVO> confirmList) {
                    // This runs after renderStoreAndGoodsList, which has already filled the same
                    // container with one view per non-null store. The holder list is rebuilt
                    // here from those views, one entry per store view that has a comment box,
                    // each with its store's id.
                    android.util.Log.d(TAG, "renderStoreRemark: 渲染留言框");
                    
                    // 保存已输入的留言，然后清空现有的留言信息
                    java.util.Map<Integer, String> previousRemarks = new java.util.HashMap<>();
                    // Text typed before a re-render, for example before the onResume refetch, is
                    // carried into the new EditText for the same storeId. If two holders share a
                    // storeId, the later one's text wins.
                    for (StoreRemarkHolder holder : storeRemarkHolders) {
                        if (holder.etRemark != null) {
                            previousRemarks.put(holder.storeId, holder.etRemark.getText().toString());
                        }
                    }
                    // Emptied before rebuilding so that submit never reads boxes from views that
                    // removeAllViews has discarded.
                    storeRemarkHolders.clear();
                    
                    LinearLayout containerLayout = findViewById(R.id.layout_store_container);
                    if (containerLayout == null) {
                        android.util.Log.e(TAG, "renderStoreRemark: 容器布局未找到");
                        return;
                    }
                    
                    // 遍历店铺列表，为每个店铺绑定留言输入框
                    int viewIndex = 0;
                    // viewIndex advances only for non-null stores, matching
                    // renderStoreAndGoodsList, which adds no view for a null store. For stores [A,
                    // null, B], A binds to child 0 and B to child 1. For an empty list the
                    // container holds only the empty-state TextView and the loop never runs.
                    for (OrderPreviewData.ConfirmStoreVO store : confirmList) {
                        if (store == null || viewIndex >= containerLayout.getChildCount()) {
                            continue;
                        }
                        View storeView = containerLayout.getChildAt(viewIndex++);
                        
                        // 绑定留言输入框
                        EditText etOrderComment = storeView.findViewById(R.id.et_order_comment);
                        // A store view without this box gets no holder, so that store is left out
                        // of the storeInfoList sent by submitOrder.
                        if (etOrderComment != null) {
                            // 保存留言框引用
                            storeRemarkHolders.add(new StoreRemarkHolder(store.storeId, etOrderComment));
                            String previousRemark = previousRemarks.get(store.storeId);
                            if (previousRemark != null) {
                                etOrderComment.setText(previousRemark);
                            }
                            
                            // 显示店铺留言框
                            etOrderComment.setVisibility(View.VISIBLE);
                        }
                    }
                }
                
                /**
                 * 渲染门店和商品列表UI
                 * @param confirmList 确认店铺列表
                 */
                private void renderStoreAndGoodsList(java.util.List<OrderPreviewData.ConfirmStoreVO> confirmList) {
                    android.util.Log.d(TAG, "renderStoreAndGoodsList: 开始渲染门店和商品列表");
                    
                    // 检查容器布局是否存在
                    if (layoutStoreContainer == null) {
                        android.util.Log.e(TAG, "renderStoreAndGoodsList: layoutStoreContainer 为空，无法渲染商品列表");
                        return;
                    }
                    
                    // 清空现有内容
                    layoutStoreContainer.removeAllViews();
                    
                    // 如果没有店铺信息，添加一个空状态占位视图
                    if (confirmList == null || confirmList.isEmpty()) {
                        android.util.Log.w(TAG, "renderStoreAndGoodsList: 店铺列表为空，显示空状态");
                        TextView emptyText = new TextView(OrderConfirmActivity.this);
                        emptyText.setText("暂无商品信息");
                        emptyText.setTextSize(14);
                        emptyText.setTextColor(getResources().getColor(R.color.text_secondary));
                        emptyText.setPadding(32, 32, 32, 32);
                        layoutStoreContainer.addView(emptyText);
                        return;
                    }
                    
                    // 动态添加店铺和商品
                    for (int i = 0; i < confirmList.size(); i++) {
                        OrderPreviewData.ConfirmStoreVO store = confirmList.get(i);
                        android.util.Log.d(TAG, "renderStoreAndGoodsList: 处理店铺 " + i + ": " + (store != null ? store.storeName : "null"));
                        
                        if (store == null) {
                            android.util.Log.w(TAG, "renderStoreAndGoodsList: 店铺 " + i + " 为空，跳过");
                            continue;
                        }
                        
                        // 创建店铺项视图
                        View storeView = getLayoutInflater().inflate(R.layout.item_order_store, layoutStoreContainer, false);
                        
                        // 设置店铺名称
                        TextView tvStoreName = storeView.findViewById(R.id.tv_store_name);
                        if (tvStoreName != null) {
                            tvStoreName.setText(store.storeName != null ? store.storeName : "店铺");
                        }
                        
                        // 满减提示默认隐藏
                        TextView tvStoreFullDown = storeView.findViewById(R.id.tv_store_full_down);
                        if (tvStoreFullDown != null) {
                            tvStoreFullDown.setVisibility(View.GONE);
                        }
                        
                        // 添加商品列表
                        LinearLayout goodsListLayout = storeView.findViewById(R.id.layout_goods_list);
                        if (goodsListLayout != null) {
                            // 检查 productParamList 是否为空
                            if (store.productParamList == null || store.productParamList.isEmpty()) {
                                android.util.Log.w(TAG, "renderStoreAndGoodsList: 店铺 " + i + " 的商品列表为空");
                                // 显示空商品列表提示
                                TextView emptyProductText = new TextView(OrderConfirmActivity.this);
                                emptyProductText.setText("该店铺暂无商品");
                                emptyProductText.setTextSize(12);
                                emptyProductText.setTextColor(getResources().getColor(R.color.text_secondary));
                                emptyProductText.setPadding(16, 16, 16, 16);
                                goodsListLayout.addView(emptyProductText);
                            } else {
                                android.util.Log.d(TAG, "renderStoreAndGoodsList: 店铺 " + i + " 有 " + store.productParamList.size() + " 个商品");
                                // 动态添加商品
                                for (int j = 0; j < store.productParamList.size(); j++) {
                                    OrderPreviewData.ProductParamVO product = store.productParamList.get(j);
                                    android.util.Log.d(TAG, "renderStoreAndGoodsList: 处理商品 " + j + ": " + (product != null ? product.productName : "null"));
                                    
                                    if (product == null) {
                                        android.util.Log.w(TAG, "renderStoreAndGoodsList: 商品 " + j + " 为空，跳过");
                                        continue;
                                    }
                                    
                                    View goodsView = getLayoutInflater().inflate(R.layout.item_order_goods, goodsListLayout, false);
                                    
                                    // 设置商品图片
                                    ImageView ivGoodsImage = goodsView.findViewById(R.id.iv_goods_image);
                                    if (ivGoodsImage != null) {
                                        // 使用图片代理模式加载图片
                                        String proxyUrl = processImageUrl(product.mainPath);
                                        if (proxyUrl != null && !proxyUrl.isEmpty()) {
                                            Glide.with(OrderConfirmActivity.this)
                                                .load(proxyUrl)
                                                .placeholder(R.drawable.icon_goods_1)
                                                .error(R.drawable.icon_goods_1)
                                                .into(ivGoodsImage);
                                        } else {
                                            ivGoodsImage.setImageResource(R.drawable.icon_goods_1);
                                        }
                                    }
                                    
                                    // 设置商品名称
                                    TextView tvGoodsName = goodsView.findViewById(R.id.tv_goods_name);
                                    if (tvGoodsName != null) {
                                        tvGoodsName.setText(product.productName != null ? product.productName : "商品");
                                    }
                                    
                                    // 设置商品规格
                                    TextView tvGoodsSpec = goodsView.findViewById(R.id.tv_goods_spec);
                                    if (tvGoodsSpec != null) {
                                        // Joins the two spec names with a full-width comma. "红"
                                        // and "XL" become "红，XL", a lone second name stays as it
                                        // is, and two nulls show the default-spec label.
                                        String specInfo = "";
                                        if (product.specValue1Name != null) {
                                            specInfo += product.specValue1Name;
                                        }
                                        if (product.specValue2Name != null) {
                                            if (!specInfo.isEmpty()) {
                                                specInfo += "，";
                                            }
                                            specInfo += product.specValue2Name;
                                        }
                                        if (specInfo.isEmpty()) {
                                            specInfo = "默认规格";
                                        }
                                        tvGoodsSpec.setText(specInfo);
                                    }
                                    
                                    // 设置商品价格
                                    TextView tvGoodsPrice = goodsView.findViewById(R.id.tv_goods_price);
                                    if (tvGoodsPrice != null) {
                                        // 计算商品价格：商品原价 + 促销价
                                        BigDecimal goodsPrice = product.productPrice != null ? product.productPrice : BigDecimal.ZERO;
                                        BigDecimal promotionPrice = product.promotionPrice != null ? product.promotionPrice : BigDecimal.ZERO;
                                        BigDecimal totalPrice = goodsPrice.add(promotionPrice);
                                        tvGoodsPrice.setText("¥" + totalPrice.toPlainString());
                                    }
                                    
                                    // 设置商品数量
                                    TextView tvGoodsQuantity = goodsView.findViewById(R.id.tv_goods_quantity);
                                    if (tvGoodsQuantity != null) {
                                        tvGoodsQuantity.setText("x" + product.number);
                                    }
                                    
                                    // 添加商品项视图到列表
                                    goodsListLayout.addView(goodsView);
                                }
                            }
                        } else {
                            android.util.Log.e(TAG, "renderStoreAndGoodsList: 商品列表布局未找到");
                        }
                        
                        // 添加店铺视图到总容器
                        layoutStoreContainer.addView(storeView);
                        android.util.Log.d(TAG, "renderStoreAndGoodsList: 店铺 " + i + " 渲染完成");
                    }
                    
                    android.util.Log.d(TAG, "renderStoreAndGoodsList: 门店和商品列表渲染完成，共 " + confirmList.size() + " 个店铺");
                }
            });
        } catch (Exception e) {
            // Catches failures from building the JSON body or the request. The toast text comes
            // from AppLog.formatError with the exception message appended.
            Toast.makeText(this, AppLog.formatError(TAG, "构造请求body失败", e, "请求参数错误: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 提交订单点击事件
     */
    void onSubmitClick(View v) {
        submitOrder();
    }
    
    /**
     * 提交订单
     */
    private void submitOrder() {
        // The guards run in this order: already submitting, no address, not logged in, then an
        // undeliverable item. None of them sets isSubmitting, so any of them leaves the button
        // usable.
        if (isSubmitting) {
            return;
        }
        if (targetAddress == null) {
            Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 验证配送地址
        if (!validateDeliveryAddress()) {
            return;
        }
        
        isSubmitting = true;
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        Config.getInstance().getEnvProperty("base.url");
        CipherUtils.buildAccessCheck(authInfo.random, "/v3/business/front/orderOperate/submit");
        
        try {
            // 构建请求参数
            org.json.JSONObject bodyJson = new org.json.JSONObject();
            bodyJson.put("cname", "重庆市");
            bodyJson.put("addressId", targetAddress.addressId);
            bodyJson.put("platformCouponCode", "");
            
            // 构建storeInfoList
            // 注意：storeRemarkHolders必须在confirm接口返回数据并渲染后才有内容
            LoggingUtil.debug(TAG, "submitOrder: storeRemarkHolders数量=" + storeRemarkHolders.size());
            org.json.JSONArray storeInfoList = new org.json.JSONArray();
            // One entry per holder, in holder order. The remark text is read from the EditText at
            // the moment submit is tapped.
            for (StoreRemarkHolder holder : storeRemarkHolders) {
                org.json.JSONObject storeInfoItem = new org.json.JSONObject();
                storeInfoItem.put("storeId", holder.storeId);
                String remarkText = holder.etRemark != null ? holder.etRemark.getText().toString() : "";
                storeInfoItem.put("remark", remarkText);
                storeInfoItem.put("invoiceId", "");
                storeInfoItem.put("storeCouponCode", "");
                storeInfoList.put(storeInfoItem);
                LoggingUtil.debug(TAG, "submitOrder: 添加店铺信息: storeId=" + holder.storeId + ", remark=" + remarkText);
            }
            bodyJson.put("storeInfoList", storeInfoList);
            bodyJson.put("groupBuyId", "");
            bodyJson.put("source", 3);
            bodyJson.put("orderFrom", 2);
            
            // 根据是否来自购物车决定参数
            if (isFromCart) {
                // 从购物车进来
                bodyJson.put("isCart", true);
                LoggingUtil.debug(TAG, "submitOrder: 使用购物车模式提交订单");
            } else {
                // 立即购买模式
                bodyJson.put("isCart", false);
                bodyJson.put("number", quantity);
                
                String finalProductId = (productId != null && !productId.isEmpty()) ? productId : goodsId;
                bodyJson.put("productId", finalProductId);
                LoggingUtil.debug(TAG, "submitOrder: 使用立即购买模式提交订单 - productId=" + finalProductId + ", number=" + quantity + ", promotionType=" + promotionType);
            }
            
            LoggingUtil.debug(TAG, "提交订单参数: " + bodyJson.toString());
            
            // 先执行订单预检
            org.json.JSONObject precheckParams = new org.json.JSONObject();
            if (isFromCart) {
                // 从购物车进来
                precheckParams.put("isCart", true);
            } else {
                // 立即购买模式
                precheckParams.put("isCart", false);
                precheckParams.put("number", quantity);
                precheckParams.put("distributeId", "");
                String finalProductId = (productId != null && !productId.isEmpty()) ? productId : goodsId;
                precheckParams.put("productId", finalProductId);
            }
            
            // 执行预检后再提交订单
            performOrderPrecheck(precheckParams, () -> {
                // 预检成功后执行实际的提交订单请求
                submitOrderAfterPrecheck(bodyJson);
            });
        } catch (Exception e) {
            // A JSON failure while assembling either payload re-enables submitting.
            isSubmitting = false;
            Toast.makeText(this, "提交订单参数异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 验证配送地址
     */
    private boolean validateDeliveryAddress() {
        LoggingUtil.debug(TAG, "validateDeliveryAddress: 开始验证配送地址");
        // Returns true when the container is missing. Otherwise the first goods row whose
        // layout_unsupport_delivery view is visible blocks submission with a toast. Empty-state
        // TextViews have no layout_goods_list child, so they are passed over. The rows built in
        // renderStoreAndGoodsList never change that view's visibility, so it keeps whatever state
        // item_order_goods inflates with.
        LinearLayout storeContainer = findViewById(R.id.layout_store_container);
        if (storeContainer == null) {
            LoggingUtil.debug(TAG, "validateDeliveryAddress: storeContainer为空，跳过验证");
            return true;
        }
        
        // 遍历所有商品，检查"不支持配送"标识是否可见
        for (int i = 0; i < storeContainer.getChildCount(); i++) {
            View storeView = storeContainer.getChildAt(i);
            LinearLayout goodsListLayout = storeView.findViewById(R.id.layout_goods_list);
            if (goodsListLayout != null) {
                for (int j = 0; j < goodsListLayout.getChildCount(); j++) {
                    View goodsItemView = goodsListLayout.getChildAt(j);
                    View layoutUnsupportDelivery = goodsItemView.findViewById(R.id.layout_unsupport_delivery);
                    if (layoutUnsupportDelivery != null && layoutUnsupportDelivery.getVisibility() == View.VISIBLE) {
                        LoggingUtil.debug(TAG, "validateDeliveryAddress: 发现不支持配送的商品");
                        Toast.makeText(this, "存在不支持配送的商品！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        
        LoggingUtil.debug(TAG, "validateDeliveryAddress: 配送地址验证通过");
        return true;
    }
    
    /**
     * 执行订单预检
     * @param params 预检参数
     * @param onSuccess 预检成功后的回调
     */
    private void performOrderPrecheck(org.json.JSONObject params, Runnable onSuccess) {
        try {
            AuthInfo authInfo = AuthUtils.getAuthInfo(this);
            if (authInfo == null) {
                isSubmitting = false;
                Toast.makeText(this, "未登录，无法提交订单", Toast.LENGTH_SHORT).show();
                return;
            }
            
            String urlPath = "/v3/business/front/orderOperate/check";
            String url = Config.getInstance().getEnvProperty("base.url") + urlPath;
            String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, urlPath);
            
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(params.toString(), mediaType);
            
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("accept", "*/*");
            builder.header("accept-language", "zh-CN,zh;q=0.9");
            builder.header("access-check", accessCheck);
            builder.header("authorization", "Bearer " + authInfo.accessToken);
            builder.header("content-type", "application/json");
            builder.post(requestBody);
            Request request = builder.build();
            
            LoggingUtil.debug(TAG, "performOrderPrecheck: 开始提交预检请求, url=" + url);
            LoggingUtil.debug(TAG, "performOrderPrecheck: body=" + params.toString());
            
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        isSubmitting = false;
                        Toast.makeText(OrderConfirmActivity.this, "订单预检失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText;
                    try {
                        responseText = response.body().string();
                    } catch (IOException e) {
                        // A body-read failure goes through onFailure, so the flag is reset and the
                        // failure toast appears.
                        onFailure(call, e);
                        return;
                    }
                    android.util.Log.d(TAG, "performOrderPrecheck: 预检响应: " + responseText);
                    
                    runOnUiThread(() -> {
                        try {
                            Gson gson = new Gson();
                            PrecheckResponse precheckResponse = gson.fromJson(responseText, PrecheckResponse.class);
                            
                            if (precheckResponse.the_code == 200) {
                                // 预检成功，执行提交订单
                                if (precheckResponse.the_result != null) {
                                    android.util.Log.d(TAG, "performOrderPrecheck: 预检成功，开始提交订单");
                                    // Runs on the UI thread inside runOnUiThread, so the submit
                                    // step starts there.
                                    onSuccess.run();
                                } else {
                                    isSubmitting = false;
                                    Toast.makeText(OrderConfirmActivity.this, "订单预检返回数据异常", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 预检失败，提示错误信息
                                isSubmitting = false;
                                String message = precheckResponse.the_msg != null ? precheckResponse.the_msg : "订单预检失败";
                                Toast.makeText(OrderConfirmActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            android.util.Log.e(TAG, "performOrderPrecheck: 解析预检响应失败", e);
                            isSubmitting = false;
                            Toast.makeText(OrderConfirmActivity.this, "订单预检响应解析异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            isSubmitting = false;
            Toast.makeText(this, AppLog.formatError(TAG, "performOrderPrecheck: 组装预检参数异常", e, "订单预检参数异常: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 预检成功后的提交订单方法
     * @param bodyJson 订单参数
     */
    private void submitOrderAfterPrecheck(org.json.JSONObject bodyJson) {
        try {
            // Auth is read again because the session may have ended while the precheck was in
            // flight.
            AuthInfo authInfo = AuthUtils.getAuthInfo(this);
            if (authInfo == null) {
                isSubmitting = false;
                Toast.makeText(this, "未登录，无法提交订单", Toast.LENGTH_SHORT).show();
                return;
            }
            
        String token = authInfo.accessToken;
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String urlPath = "/v3/business/front/orderOperate/submit";
        // 根据random和urlPath生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, urlPath);
            String url = baseUrl + urlPath;
            
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(bodyJson.toString(), mediaType);
            
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("accept", "*/*");
            builder.header("accept-language", "zh-CN,zh;q=0.9");
            builder.header("access-check", accessCheck);
            builder.header("authorization", "Bearer " + token);
            builder.header("content-type", "application/json");
            builder.post(requestBody);
            Request request = builder.build();
            
            LoggingUtil.debug(TAG, "submitOrderAfterPrecheck: 开始发送提交订单请求");
            LoggingUtil.debug(TAG, "submitOrderAfterPrecheck: url=" + url);
            LoggingUtil.debug(TAG, "submitOrderAfterPrecheck: access-check=" + accessCheck);
            LoggingUtil.debug(TAG, "submitOrderAfterPrecheck: authorization=Bearer ***");
            
            getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        isSubmitting = false;
                        Toast.makeText(OrderConfirmActivity.this, "提交订单失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText;
                    try {
                        responseText = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    android.util.Log.d(TAG, "提交订单响应: " + responseText);
                    
                    runOnUiThread(() -> {
                        try {
                            Gson gson = new Gson();
                            SubmitOrderResponse submitResponse = gson.fromJson(responseText, SubmitOrderResponse.class);
                            
                            if (submitResponse.the_code == 200) {
                                // 提交订单成功，获取下单支付编号
                                if (submitResponse.the_result != null && submitResponse.the_result.paySn != null) {
                                    String paySn = submitResponse.the_result.paySn;
                                    android.util.Log.d(TAG, "订单提交成功，paySn=" + paySn);
                                    
                                    // 传递订单数据到支付页面
                                    Intent intent = new Intent(OrderConfirmActivity.this, OrderPaySelectActivity.class);
                                    
                                    // 获取金额信息
                                    BigDecimal payAmount = BigDecimal.ZERO;
                                    BigDecimal totalAmount = BigDecimal.ZERO;
                                    BigDecimal freightAmount = BigDecimal.ZERO;
                                    
                                    if (submitResponse.the_result.data != null && !submitResponse.the_result.data.isEmpty()) {
                                        payAmount = submitResponse.the_result.data.get(0).payAmount;
                                        totalAmount = submitResponse.the_result.data.get(0).totalAmount;
                                        freightAmount = submitResponse.the_result.data.get(0).expressAmount;
                                    }
                                    
                                    android.util.Log.d(TAG, "传递到支付页面的数据: paySn=" + paySn);
                                    android.util.Log.d(TAG, "totalAmount: " + totalAmount);
                                    android.util.Log.d(TAG, "payAmount: " + payAmount);
                                    android.util.Log.d(TAG, "freightAmount: " + freightAmount);
                                    
                                    intent.putExtra("paySn", paySn);
                                    // The amounts are passed as BigDecimal.toString text, for
                                    // example "108.00".
                                    intent.putExtra("totalAmount", totalAmount.toString());
                                    intent.putExtra("freightAmount", freightAmount.toString());
                                    intent.putExtra("payAmount", payAmount.toString());
                                    startActivity(intent);
                                    // 关闭订单确认页面
                                    finish();
                                } else {
                                    // A 200 response without paySn re-enables submitting so the
                                    // user can retry.
                                    isSubmitting = false;
                                    Toast.makeText(OrderConfirmActivity.this, "提交订单成功，但未获取到支付编号", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // 提交订单失败
                                isSubmitting = false;
                                String message = submitResponse.the_msg != null ? submitResponse.the_msg : "提交订单失败";
                                Toast.makeText(OrderConfirmActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            android.util.Log.e(TAG, "解析提交订单响应失败", e);
                            isSubmitting = false;
                            Toast.makeText(OrderConfirmActivity.this, "提交订单响应解析异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            isSubmitting = false;
            Toast.makeText(this, AppLog.formatError(TAG, "submitOrderAfterPrecheck: 参数异常", e, "提交订单参数异常: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 处理地址点击事件
     */
    void onAddressClick(View v) {
        // 跳转到地址列表页，支持选择地址
        Intent intent = new Intent(this, com.calsafen.app.ui.address.AddressListActivity.class);
        intent.putExtra("source", "order_confirm");
        intent.putExtra("type", "select");
        
        // 传递当前选中的地址ID
        int currentActiveId = -1;
        try {
            if (targetAddress != null) {
                currentActiveId = targetAddress.addressId;
            } else if (addressId != null && !addressId.isEmpty()) {
                currentActiveId = Integer.parseInt(addressId);
            }
        } catch (Exception e) {
            // 忽略解析异常
        }
        intent.putExtra("activeAddressId", currentActiveId);
        
        addressSelectionLauncher.launch(intent);
    }

    /**
     * 处理地址选择页返回的结果
     */
    void onAddressResult(ActivityResult result) {
        // Only RESULT_OK with a non-empty "addressId" string extra changes anything. The new id is
        // stored before the fetch so setDefaultAddress selects it. Activity results arrive before
        // onResume, so this fetch starts first and the onResume fetch is skipped by isLoading.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String selectedId = data.getStringExtra("addressId");
                if (selectedId != null && !selectedId.isEmpty()) {
                    this.addressId = selectedId;
                    fetchAddressList();
                }
            }
        }
    }

    /**
     * 返回按钮点击事件：任务根页面时回到桌面，否则关闭当前页面
     */
    void onHomeClick(View v) {
        // When this activity is the root of its task, the home screen is launched instead of
        // finishing, which leaves the task in place.
        if (isTaskRoot()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * 留言布局信息持有类
     */
    public static class StoreRemarkHolder {
        /**
         * Pairs a store id from the confirm response with the comment box rendered for that store.
         * Because it holds a View reference, the holder list is cleared in onCreate and onDestroy.
         */
        int storeId;
        EditText etRemark;
        
        public StoreRemarkHolder(int storeId, EditText etRemark) {
            this.storeId = storeId;
            this.etRemark = etRemark;
        }
    }
    
    /**
     * 处理图片URL，使用代理模式
     * @param originalUrl 原始图片URL
     * @return 代理URL，原始URL为空时返回空字符串
     */
    String processImageUrl(String originalUrl) {
        if (originalUrl == null || originalUrl.isEmpty()) {
            return "";
        }
        
        // 从Config类获取图片代理端口列表
        String portsStr = Config.getInstance().getEnvProperty("image.proxy.ports");
        String[] ports = portsStr.split(",");
        // Math.random() is in [0, 1), so the index lies between 0 and length minus 1. split always
        // returns at least one element.
        String randomPort = ports[(int) (Math.random() * ports.length)];
        
        // 构建代理URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        try {
            // 解析baseUrl，只保留协议和主机
            java.net.URL url = new java.net.URL(baseUrl);
            // If base.url cannot be parsed, the whole base.url string is used, path included.
            String protocol = url.getProtocol();
            String host = url.getHost();
            baseUrl = protocol + "://" + host;
        } catch (Exception e) {
            // 解析失败时保留原始baseUrl
            e.printStackTrace();
        }
        
        // 使用随机端口，并附带端口参数
        return baseUrl + ":" + randomPort + originalUrl + "?port=" + randomPort;
    }
    
    /**
     * 根据传入字符串的哈希值选择代理端口
     */
    private String computeRandomPort(String productId) {
        // Picks a port by the string's hash, so the same id always maps to the same port. "a" has
        // hashCode 97, and with three ports 97 % 3 = 1, which selects PROXY_PORTS[1]. Null or
        // empty input uses the first port.
        if (productId == null || productId.isEmpty()) {
            return String.valueOf(PROXY_PORTS[0]);
        }
        int hash = productId.hashCode();
        int index = Math.abs(hash) % PROXY_PORTS.length;
        return String.valueOf(PROXY_PORTS[index]);
    }
    
    /**
     * 开始检查订单支付状态
     * 最多检查10次，每次间隔500ms
     */
    private void startCheckOrderPayState() {
        // Requires a stored pay number and no poll already running. It resets the count and runs
        // the first check immediately rather than after a delay.
        if (isCheckingOrderState || pendingPaySn == null) {
            return;
        }
        
        isCheckingOrderState = true;
        checkCount = 0;
        
        // 添加日志：开始轮询订单状态
        LoggingUtil.debug(TAG, "开始轮询订单状态，最多" + MAX_CHECK_COUNT + "次，间隔" + CHECK_INTERVAL + "ms");
        
        // 立即执行第一次检查
        checkOrderPayState();
    }
    
    /**
     * 停止检查订单支付状态
     */
    void stopCheckOrderPayState() {
        // Removes every pending post on this handler. The handler is used only for the poll
        // re-checks, so this cancels exactly those.
        isCheckingOrderState = false;
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * 检查订单支付状态
     */
    void checkOrderPayState() {
        // Runs on the main thread, called either from startCheckOrderPayState or from the handler.
        // Because of that, the runOnUiThread timeout below executes at once.
        if (!isCheckingOrderState || pendingPaySn == null) {
            return;
        }
        
        checkCount++;
        LoggingUtil.debug(TAG, "检查订单支付状态: paySn=" + pendingPaySn + ", 第" + checkCount + "次检查");
        
        // 检查是否超过最大次数
        if (checkCount > MAX_CHECK_COUNT) {
            android.util.Log.w(TAG, "检查订单支付状态超过最大次数，停止检查");
            runOnUiThread(this::onPayCheckTimeout);
            return;
        }
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            android.util.Log.e(TAG, "checkOrderPayState: 未登录，无法检查订单状态");
            // 停止检查
            stopCheckOrderPayState();
            return;
        }
        
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // 查询参数：paySn与payFrom=2
        String urlPath = "/v3/business/front/orderPay/orderPayState";
        // The query is appended by concatenation, but the access-check below is built over the
        // bare path. This differs from getOrderPayInfo, which signs the path with its query.
        String urlWithQuery = urlPath + "?paySn=" + pendingPaySn + "&payFrom=2";
        String url = baseUrl + urlWithQuery;
        // access-check只基于不带查询参数的urlPath生成
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, urlPath);
        
        // 构建请求
        Request.Builder builder = AppLog.createRequestBuilder(
                url,
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9"
        );
        builder.header("access-check", accessCheck);
        builder.header("authorization", "Bearer " + authInfo.accessToken);
        builder.get();
        Request request = builder.build();
        
        // 添加详细日志
        LoggingUtil.debug(TAG, "发送订单状态查询请求(对齐小程序): URL=" + url);
        
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged and schedules nothing further, so
                // isCheckingOrderState stays true.
                runOnUiThread(() -> {
                    android.util.Log.e(TAG, "检查订单支付状态失败: " + e.getMessage());
                });
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LoggingUtil.debug(TAG, "检查订单支付状态响应: " + body);
                
                runOnUiThread(() -> {
                    try {
                        // 解析响应
                        OrderPayCheckResponse orderPayResponse = new Gson().fromJson(body, OrderPayCheckResponse.class);
                        
                        // A result of "3", the pending state, schedules another check. Any other
                        // result moves on to getOrderPayInfo. A non-200 code or a parse failure
                        // also reschedules, and each of these still counts toward MAX_CHECK_COUNT.
                        if ("200".equals(orderPayResponse.the_code)) {
                            // 检查orderState是否为"3"（未付款状态）
                            if ("3".equals(orderPayResponse.the_result)) {
                                // 继续轮询
                                android.util.Log.d(TAG, "订单状态未变化，继续轮询，第" + checkCount + "次检查");
                                
                                // 安排下一次检查
                                handler.postDelayed(OrderConfirmActivity.this::checkOrderPayState, CHECK_INTERVAL);
                            } else {
                                // orderState不是"3"，表示状态已变化，获取支付信息
                                android.util.Log.d(TAG, "订单状态已变化，进入预支付流程");
                                getOrderPayInfo();
                            }
                        } else {
                            // 不是成功状态码，继续轮询
                            android.util.Log.d(TAG, "订单状态响应异常，继续轮询，第" + checkCount + "次检查");
                            
                            // 安排下一次检查
                            handler.postDelayed(OrderConfirmActivity.this::checkOrderPayState, CHECK_INTERVAL);
                        }
                    } catch (Exception e) {
                        android.util.Log.e(TAG, "解析订单支付状态响应失败: " + e.getMessage());
                        // 继续轮询
                        handler.postDelayed(OrderConfirmActivity.this::checkOrderPayState, CHECK_INTERVAL);
                    }
                });
            }
        });
    }
    
    /**
     * 处理支付检查超时
     */
    void onPayCheckTimeout() {
        // 显示超时提示
        android.widget.Toast.makeText(this, "订单状态确认超时，请稍后重试", android.widget.Toast.LENGTH_SHORT).show();
        
        // 停止检查
        stopCheckOrderPayState();
        
        // 跳转到订单列表页
        android.content.Intent intent = new android.content.Intent(this, OrderListActivity.class);
        // After a timeout the order list opens with orderState "0" and this screen closes.
        intent.putExtra("orderState", "0");
        startActivity(intent);
        
        // 关闭当前页面
        finish();
    }
    
    /**
     * 获取订单支付信息
     */
    void getOrderPayInfo() {
        // The same guards as the check, so a pay-info call arriving after stopCheckOrderPayState
        // does nothing.
        if (!isCheckingOrderState || pendingPaySn == null) {
            return;
        }
        
        LoggingUtil.debug(TAG, "获取订单支付信息: paySn=" + pendingPaySn);
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            android.util.Log.e(TAG, "getOrderPayInfo: 未登录，无法获取订单支付信息");
            // 停止检查
            stopCheckOrderPayState();
            return;
        }
        
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // 查询参数：paySn与payFrom=2
        String urlPath = "/v3/business/front/orderPay/payInfo";
        String urlWithQuery = urlPath + "?paySn=" + pendingPaySn + "&payFrom=2";
        // Here the access-check is built over the path together with its query, and the URL is
        // assembled with UrlUtils.joinUrl instead of plain concatenation.
        String url = UrlUtils.joinUrl(baseUrl, urlWithQuery);
        // 根据random和带查询参数的路径生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, urlWithQuery);
        
        // 构建请求
        Request.Builder builder = AppLog.createRequestBuilder(
                url,
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9"
        );
        builder.header("access-check", accessCheck);
        builder.header("authorization", "Bearer " + authInfo.accessToken);
        builder.get();
        Request request = builder.build();
        
        // 添加详细日志
        LoggingUtil.debug(TAG, "发送订单支付信息请求: URL=" + url);
        
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    android.util.Log.e(TAG, "获取订单支付信息失败: " + e.getMessage());
                });
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                LoggingUtil.debug(TAG, "订单支付信息响应: " + body);
                
                runOnUiThread(() -> {
                    try {
                        // 解析响应
                        OrderPayInfoResponse payInfoResponse = new Gson().fromJson(body, OrderPayInfoResponse.class);
                        
                        if ("200".equals(payInfoResponse.the_code)) {
                            // 获取成功，跳转到支付页面选择支付方式
                                android.util.Log.d(TAG, "成功获取订单支付信息，准备跳转到支付页面");
                            // Polling stops before the amounts are read. If parsing fails after
                            // this, the catch still posts a re-check, but that check returns at
                            // once because the flag is already cleared.
                            stopCheckOrderPayState();
                            
                            // 获取订单支付信息
                            OrderPayInfoResponse.OrderPayInfoResult orderInfo = payInfoResponse.the_result;
                            
                            // 订单金额
                            java.math.BigDecimal originalTotalAmount = new java.math.BigDecimal(orderInfo.data.get(0).payAmount);
                            java.math.BigDecimal originalFreightAmount = new java.math.BigDecimal(orderInfo.data.get(0).expressAmount);
                            
                            java.math.BigDecimal orderAmount = originalTotalAmount.add(originalFreightAmount);
                            android.util.Log.d(TAG, "解密总金额: originalTotalAmount=" + originalTotalAmount + ", originalFreightAmount=" + originalFreightAmount + ", 合计orderAmount=" + orderAmount);
                            
                            // 构建传递给支付页面的Intent
                            Intent intent = new Intent(OrderConfirmActivity.this, OrderPaySelectActivity.class);
                            intent.putExtra("payInfo", "orderConfirmActivity");
                            intent.putExtra("paySn", pendingPaySn);
                            intent.putExtra("totalAmount", originalTotalAmount.toString());
                            intent.putExtra("freightAmount", originalFreightAmount.toString());
                            // 使用包含订单总额的字段名
                            intent.putExtra("orderAmount", orderAmount.toString());
                            // 保持payAmount与orderAmount一致，便于在OrderPaySelectActivity中统一使用
                            intent.putExtra("payAmount", orderAmount.toString());
                            
                            LoggingUtil.debug(TAG, "传递到支付页面的数据(解密后): originalTotalAmount=" + originalTotalAmount + ", originalFreightAmount=" + originalFreightAmount + ", orderAmount=" + orderAmount);

                            // 跳转到支付页面
                            startActivity(intent);
                        } else {
                            // 不是成功状态码，继续轮询
                            android.util.Log.d(TAG, "获取订单支付信息失败，继续轮询，第" + checkCount + "次检查");
                            
                            // 安排下一次检查
                            handler.postDelayed(OrderConfirmActivity.this::checkOrderPayState, CHECK_INTERVAL);
                        }
                    } catch (Exception e) {
                        android.util.Log.e(TAG, "解析订单支付信息响应失败: " + e.getMessage());
                        // 继续轮询
                        handler.postDelayed(OrderConfirmActivity.this::checkOrderPayState, CHECK_INTERVAL);
                    }
                });
            }
        });
    }
    
    /**
     * 显示支持地区弹窗
     */
    void showSupportAreaDialog(org.json.JSONArray supportAreas) {
        // Each array entry is split on commas, trimmed, and the names are joined with "、". Entries
        // ["A, B", "", "C"] give "A、B、C". If nothing survives, a no-areas message is shown
        // instead. A null or empty array shows no dialog at all.
        if (supportAreas == null || supportAreas.length() == 0) {
            return; // 如果没有支持地区信息，不显示弹窗
        }
        
        try {
            // 解析支持地区信息
            StringBuilder areasText = new StringBuilder();
            for (int i = 0; i < supportAreas.length(); i++) {
                String area = supportAreas.optString(i, "");
                if (!area.isEmpty()) {
                    String[] names = area.split(",");
                    for (int j = 0; j < names.length; j++) {
                        String name = names[j].trim();
                        if (!name.isEmpty()) {
                            if (areasText.length() > 0) {
                                areasText.append("、");
                            }
                            areasText.append(name);
                        }
                    }
                }
            }
            
            String areasTextStr = areasText.toString();
            if (areasTextStr.isEmpty()) {
                areasTextStr = "暂无支持的地区信息";
            }
            
            // 显示弹窗
            new android.app.AlertDialog.Builder(this)
                    .setTitle("支持的配送地区")
                    .setMessage(areasTextStr)
                    .setPositiveButton("确定", null)
                    .show();
        } catch (Exception e) {
            android.util.Log.e(TAG, "showSupportAreaDialog: 解析支持地区失败", e);
            Toast.makeText(this, "获取支持地区信息失败", Toast.LENGTH_SHORT).show();
        }
    }
    
}
