/*
 * Shows one order's details and runs the actions a buyer can take on it. onCreate reads the order
 * id from the intent, sets up the HTTP client and views, then posts the detail request; the loaded
 * JSON comes back through the static onOrderDetailLoaded entry, which refills the status card,
 * address, product rows, amounts, time rows, countdown and action buttons. The click handlers open
 * another screen, show a confirmation dialog, or build a signed request and enqueue it with a
 * callback class from the same package. A signed request carries an access-check header, computed
 * from the session random value and the API path, plus a bearer token. The fields orderSn, paySn,
 * parentSn, createTime, orderState, goodsType and evaluateState are written only by the detail
 * binding, so the actions that read them depend on a finished load.
 */
package com.calsafen.app.ui.order.detail;




import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.ImageLoader;

import util.AppLog;
import util.UrlUtils;
import base.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.address.AddressListActivity;
import com.calsafen.app.ui.order.ExpressDetailActivity;
import com.calsafen.app.ui.order.OrderCommentActivity;
import com.calsafen.app.ui.order.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情Activity
 * 
 */
public class OrderDetailActivity extends BaseActivity {

    private static final String TAG = "OrderDetailActivity";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String baseUrl;

    // UI组件
    private ImageView ivBack, ivStatusIcon;
    private TextView tvOrderStatus, tvOrderNo, tvCreateTime;
    private TextView tvReceiverName, tvReceiverMobile, tvReceiverAddress;
    private LinearLayout llProductList;
    private TextView tvTotalAmount, tvPointsDeduction, tvOrderRemark;
    private TextView tvPayTime, tvShipTime, tvCompleteTime;
    private LinearLayout llPayTime, llShipTime, llCompleteTime, llCancelTime;
    private LinearLayout llActionButtons;
    private TextView tvCountdown, tvStatusTip;

    private AppCompatButton btnModifyAddress, btnCancelOrder, btnPayNow, btnViewLogistics;
    private AppCompatButton btnConfirmReceipt, btnComment, btnDeleteOrder;

    /**
     * Stays at 1 until a detail load; in state 40, only the value 3 replaces the comment button
     * with the delete button.
     */
    private int evaluateState = 1;
    private String orderSn;
    private String paySn;
    private String parentSn;
    private String createTime;

    /**
     * Taken from the first product of the first child order. The values 2 and 4 hide the logistics
     * button and block address changes. It stays 0 until a load sets it.
     */
    private int goodsType = 0;

    /**
     * The intent's order_id. It is sent under the key orderSn for the detail, logistics and delete
     * calls, while the server-returned orderSn field is used for pay, comment, receipt and address
     * changes.
     */
    private String orderId;
    private int orderState;
    /**
     * At most one timer exists. setupCountdown cancels the previous timer on every bind, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED. The detail is refetched only when the result is
     * RESULT_OK and the addressUpdated extra is true; any other result leaves the screen as it is.
     */
    private final ActivityResultLauncher<Intent> addressSelectionLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null && data.getBooleanExtra("addressUpdated", false)) {
                    // 地址更新成功，刷新订单详情
                    fetchOrderDetail();
                }
            }
        });

    /**
     * Created in onCreate only after the order id check passes. Every request on this screen
     * shares this one client.
     */
    private OkHttpClient client;
    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        e_2.o(TAG, "OrderDetailActivity onCreate, intent order_id=" + getIntent().getStringExtra("order_id"));

        // Both singletons are initialised here, before anything reads the API base URL or the
        // stored session through getAuthInfo.
        Config.getInstance().init(getApplicationContext());
        AuthUtils.init(getApplicationContext());
        Window w = getWindow();
        // With decor fitting turned off, the layout draws behind the system bars. The status bar
        // icons must therefore contrast with the app's own header, not with a system-drawn bar.
        WindowCompat.setDecorFitsSystemWindows(w, false);
        View decorView = w.getDecorView();
        // 按系统版本选择状态栏控制实现
        // The compat controller picks the window's own insets controller on API 30+ and decor-view
        // based ones below. All get light status-bar icons because the window draws edge to edge.
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(w, decorView);
        insetsController.setAppearanceLightStatusBars(true);
        
        orderId = getIntent().getStringExtra("order_id");
        AppLog.logBuilder(new StringBuilder("orderId="), orderId, TAG);
        // A missing extra finishes the screen. The return keeps initViews and the request from
        // running with a null id. An empty string is not caught here and goes out as an empty
        // orderSn.
        if (orderId == null) {
            Toast.makeText(this, "订单ID不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        baseUrl = Config.getApiBaseUrl();
        e_2.o(TAG, "baseUrl=" + baseUrl);
        client = new OkHttpClient();
        gson = new Gson();
        // Views must be found before listeners are attached to them. The fetch comes last because
        // the asynchronous binding writes into these fields.
        initViews();
        setupClickListeners();
        fetchOrderDetail();
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        ivStatusIcon = findViewById(R.id.iv_status_icon);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvCreateTime = findViewById(R.id.tv_create_time);
        tvReceiverName = findViewById(R.id.tv_receiver_name);
        tvReceiverMobile = findViewById(R.id.tv_receiver_mobile);
        tvReceiverAddress = findViewById(R.id.tv_receiver_address);
        llProductList = findViewById(R.id.ll_product_list);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        tvPointsDeduction = findViewById(R.id.tv_points_deduction);
        tvOrderRemark = findViewById(R.id.tv_order_remark);
        tvPayTime = findViewById(R.id.tv_pay_time);
        tvShipTime = findViewById(R.id.tv_ship_time);
        tvCompleteTime = findViewById(R.id.tv_complete_time);
        llPayTime = findViewById(R.id.ll_pay_time);
        llShipTime = findViewById(R.id.ll_ship_time);
        llCompleteTime = findViewById(R.id.ll_complete_time);
        llCancelTime = findViewById(R.id.ll_cancel_time);
        llActionButtons = findViewById(R.id.ll_action_buttons);
        btnModifyAddress = findViewById(R.id.btn_modify_address);
        btnCancelOrder = findViewById(R.id.btn_cancel_order);
        btnPayNow = findViewById(R.id.btn_pay_now);
        btnViewLogistics = findViewById(R.id.btn_view_logistics);
        btnConfirmReceipt = findViewById(R.id.btn_confirm_receipt);
        btnComment = findViewById(R.id.btn_comment);
        btnDeleteOrder = findViewById(R.id.btn_delete_order);
        tvCountdown = findViewById(R.id.tv_countdown);
        tvStatusTip = findViewById(R.id.tv_status_tip);

        // The delete button gets its listener here and the other buttons get theirs in
        // setupClickListeners. Both run before the first request is sent.
        btnDeleteOrder.setOnClickListener(new OrderDetailClickListener(0, this));
    }

    private void setupClickListeners() {
        ivBack.setOnClickListener(new OrderDetailClickListener(1, this));
        btnModifyAddress.setOnClickListener(new OrderDetailClickListener(2, this));
        btnCancelOrder.setOnClickListener(new OrderDetailClickListener(3, this));
        btnPayNow.setOnClickListener(new OrderDetailClickListener(4, this));
        btnViewLogistics.setOnClickListener(new OrderDetailClickListener(5, this));
        btnConfirmReceipt.setOnClickListener(new OrderDetailClickListener(6, this));
        btnComment.setOnClickListener(new OrderDetailClickListener(7, this));
    }

    private void fetchOrderDetail() {
        // The URL is joined from the configured base, but access-check is computed over the
        // literal /v3 path. If the endpoint changes, both strings have to change together.
        String url = UrlUtils.joinUrl(Config.getInstance().getApiBaseUrl(), "business/front/orderInfo/detail");
        String orderSnValue = orderId;
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String path = "/v3/business/front/orderInfo/detail";
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);
        // The intent's orderId, not a server value, becomes the orderSn form field, because no
        // server data exists yet on the first call.
        String body = UrlUtils.concat("orderSn=", orderSnValue);
        RequestBody formBody = RequestBody.create(body, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.post(formBody);

        reqBuilder.header("accept", "*/*");
        reqBuilder.header("accept-language", "zh-CN,zh;q=0.9");
        reqBuilder.header("access-check", accessCheck);
        String finalAccessToken = authInfo.accessToken;
        AppLog.addAuthorization(new StringBuilder("Bearer "), finalAccessToken, reqBuilder, "authorization");
        reqBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        reqBuilder.header("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL);


        Request request = reqBuilder.build();
        e_2.o("OrderDetailActivity", "fetchOrderDetail: url=" + url + ", orderSn=" + orderSnValue);
        e_2.o("OrderDetailActivity", "fetchOrderDetail: authorization header = Bearer ***");
        e_2.o("OrderDetailActivity", "fetchOrderDetail: access-check = " + accessCheck);

        // enqueue returns at once and OkHttp runs the call on its own thread. The callback
        // receives this activity so it can reach the static entry points at the bottom of the
        // class.
        client.newCall(request).enqueue(new OrderDetailLoadCallback(this));
    }
    
    // 显示底部弹窗选择取消原因
    private void showBottomSheetReasonPicker(List<CancelReasonAdapter.CancelReason> cancelReasons) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        // The layout is inflated without a parent because the dialog becomes its container in
        // setContentView.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_cancel_reason, null);
        bottomSheetDialog.setContentView(view);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        RecyclerView rvReasons = view.findViewById(R.id.rv_reasons);

        // The vertical orientation gives a single scrolling column of reasons.
        rvReasons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        CancelReasonAdapter adapter = new CancelReasonAdapter(cancelReasons);
        rvReasons.setAdapter(adapter);

        tvCancel.setOnClickListener(new OrderDetailClickListener(8, bottomSheetDialog));
        tvConfirm.setOnClickListener(v -> {
            CancelReasonAdapter.CancelReason selected = adapter.getSelectedReason();
            if (selected != null) {
                bottomSheetDialog.dismiss();
                showCancelConfirmDialog(selected);
            } else {
                Toast.makeText(this, "请选择取消原因", Toast.LENGTH_SHORT).show();
            }
        });

        bottomSheetDialog.show();
    }
    
    // 显示取消订单确认弹窗
    private void showCancelConfirmDialog(CancelReasonAdapter.CancelReason cancelReason) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("确定要取消订单吗？");
        dialogBuilder.setPositiveButton("确定", (dialog, which) -> {
            cancelOrderWithReason(cancelReason.reasonId);
        });
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.show();
    }
    
    // 带原因取消订单
    private void cancelOrderWithReason(int reasonId) {
         e_2.o("OrderDetailActivity", "取消订单: parentSn=" + parentSn + ", reasonId=" + reasonId);
        
        String url = Config.getInstance().getOrderCancelUrl();
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String randomStr = authInfo.random;
        String path = "/v3/business/front/orderOperate/cancel";

        String accessCheck = CipherUtils.buildAccessCheck(randomStr, path);

        // The form body is concatenated by hand without URL encoding. For example, parentSn P1 and
        // reasonId 5 produce parentSn=P1&reasonId=5.
        RequestBody formBody =  RequestBody.create("parentSn=" + parentSn + "&reasonId=" + reasonId, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(formBody);
        builder.header("accept", "*/*");
        builder.header("accept-language", "zh-CN,zh;q=0.9");
        builder.header("access-check", accessCheck);
        String accessToken = authInfo.accessToken;
        AppLog.addAuthorization(new StringBuilder("Bearer "), accessToken, builder, "authorization");
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf-8");
        builder.header("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL);

        Request request = builder.build();
         e_2.o("OrderDetailActivity", "取消订单: url="+ url);
         e_2.o("OrderDetailActivity", "取消订单: authorization header = Bearer ***");
         e_2.o("OrderDetailActivity", "取消订单: access-check = " + accessCheck);

        client.newCall(request).enqueue(new OrderCancelCallback(this));
    }

    /**
     * Binds the whole detail payload for every order state, not just closed ones. Everything sits
     * in one try block, so a JSONException from getJSONObject aborts the remaining sections and
     * leaves them showing whatever the previous bind put there.
     */
    private void updateUIForClosedOrder(JSONObject data) {
        try {
            // The fields are stored before any view work so that setupCountdown and
            // setupButtonsForOrderState read this response's values. A missing orderState becomes
            // 0 and is treated as closed.
            orderState = data.optInt("orderState", 0);
            evaluateState = data.optInt("evaluateState", 1);
            orderSn = data.optString("orderSn", "");
            paySn = data.optString("paySn", "");
            parentSn = data.optString("parentSn", "");
            // 保存订单创建时间
            createTime = data.optString("createTime", "");

            e_2.o("OrderDetailActivity", "订单状态解析: orderState=" + orderState + ", createTime=" + createTime);

            TextView tvOrderStatus = findViewById(R.id.tv_order_status);
            // The server's own status text wins. The local table is used only when the key is
            // absent.
            String orderStateValue = data.optString("orderStateValue", getOrderStateText(orderState));
            tvOrderStatus.setText(orderStateValue);

            CardView cardView = findViewById(R.id.card_order_status);
            ImageView ivStatusIcon = findViewById(R.id.iv_status_icon);

            // Any state outside 10–40, including 0, falls through to the grey close styling. The
            // rotation is reset in every branch.
            switch (orderState) {
                case 10: // 待付款
                    cardView.setCardBackgroundColor(Color.parseColor("#E53935"));
                    ivStatusIcon.setImageResource(R.drawable.ic_status_pending_payment);
                    ivStatusIcon.setRotation(0);
                    break;
                case 20: // 待发货
                    cardView.setCardBackgroundColor(Color.parseColor("#FF9800"));
                    ivStatusIcon.setImageResource(R.drawable.ic_status_pending_delivery);
                    ivStatusIcon.setRotation(0);
                    break;
                case 30: // 待收货
                    cardView.setCardBackgroundColor(Color.parseColor("#2196F3"));
                    ivStatusIcon.setImageResource(R.drawable.ic_status_pending_receipt);
                    ivStatusIcon.setRotation(0);
                    break;
                case 40: // 交易完成
                    cardView.setCardBackgroundColor(Color.parseColor("#4CAF50"));
                    ivStatusIcon.setImageResource(R.drawable.ic_status_completed);
                    ivStatusIcon.setRotation(0);
                    break;
                default:
                    cardView.setCardBackgroundColor(Color.parseColor("#9E9E9E"));
                    ivStatusIcon.setImageResource(R.drawable.ic_status_close);
                    ivStatusIcon.setRotation(0);
                    break;
            }
            tvOrderStatus.setTextColor(Color.WHITE);

            // 状态变更后重新设置倒计时
            setupCountdown();

            if (orderState == 0) {
                // A closed order shows the server's refuse reason in the tip view, or the fixed
                // fallback text when the key is missing.
                String closeReason = data.optString("refuseReason", "没有原因");
                TextView tvRefuseReason = findViewById(R.id.tv_status_tip);
                tvRefuseReason.setText(closeReason);
                tvRefuseReason.setVisibility(View.VISIBLE);
            } else if (orderState == 40) {
                TextView tvStatusTip = findViewById(R.id.tv_status_tip);
                tvStatusTip.setVisibility(View.GONE);
            } else if (orderState == 30) {
                TextView tvStatusTip = findViewById(R.id.tv_status_tip);
                tvStatusTip.setVisibility(View.GONE);
            } else if (orderState == 20) {
                TextView tvStatusTip = findViewById(R.id.tv_status_tip);
                tvStatusTip.setVisibility(View.GONE);
            }
            TextView tvReceiverName = findViewById(R.id.tv_receiver_name);
            TextView tvReceiverAddress = findViewById(R.id.tv_receiver_address);
            TextView tvReceiverMobile = findViewById(R.id.tv_receiver_mobile);

            tvReceiverName.setText(data.optString("receiverName", ""));
            // The area and street strings are joined with no separator. The server values have to
            // carry their own spacing.
            tvReceiverAddress.setText(data.optString("receiverAreaInfo", "") + data.optString("receiverAddress", ""));
            tvReceiverMobile.setText(data.optString("receiverMobile", ""));

            LinearLayout llProductList = findViewById(R.id.ll_product_list);
            // Clearing first keeps a refetch from stacking duplicate rows. Refetches happen after
            // an address change, when the countdown ends, and from the static refreshOrder entry.
            llProductList.removeAllViews();

            JSONArray childOrders = data.optJSONArray("childOrdersVOS");
            if (childOrders != null && childOrders.length() > 0) {
                // 默认第一个为主店铺
                JSONObject mainChild = childOrders.getJSONObject(0);
                TextView tvStoreName = findViewById(R.id.tv_store_name);
                tvStoreName.setText(mainChild.optString("storeName", ""));

                for (int ci = 0; ci < childOrders.length(); ci++) {
                    JSONObject childOrder = childOrders.getJSONObject(ci);
                    JSONArray products = childOrder.optJSONArray("orderProductListVOList");
                    // 多店铺时店铺名分组显示
                    if (ci > 0) {
                        TextView storeTag = new TextView(this);
                        storeTag.setText(childOrder.optString("storeName", ""));
                        storeTag.setTextSize(14);
                        storeTag.setTextColor(Color.parseColor("#222222"));
                        storeTag.setTypeface(null, android.graphics.Typeface.BOLD);
                        // setTextSize(14) is in sp, while these padding values are raw pixels.
                        storeTag.setPadding(0, 24, 0, 12);
                        llProductList.addView(storeTag);
                    }
                    if (products != null && products.length() > 0) {
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);
                            // goodsType is read only from the very first product. If the first
                            // child order has no products, goodsType keeps its earlier value,
                            // which is 0 on the first load.
                            if (ci == 0 && i == 0) {
                                goodsType = product.optInt("goodsType", 0);
                            }
                            // Inflating with the parent but attach set to false gives the row the
                            // list's layout params. The row is added explicitly once it is filled.
                            View productView = getLayoutInflater().inflate(R.layout.item_order_detail_product, llProductList, false);
                            ImageView ivGoodsImage = productView.findViewById(R.id.iv_goods_image);
                            View ivGoodsLoading = productView.findViewById(R.id.iv_goods_loading);
                            TextView tvGoodsPlaceholder = productView.findViewById(R.id.tv_goods_placeholder);
                            TextView tvGoodsName = productView.findViewById(R.id.tv_goods_name);
                            TextView tvGoodsPrice = productView.findViewById(R.id.tv_goods_price);
                            TextView tvGoodsQuantity = productView.findViewById(R.id.tv_goods_quantity);
                            String imageUrl = product.optString("productImage", "");
                             e_2.o("OrderDetailActivity", "商品图片url=" + imageUrl);
                            // This inner catch keeps an image loader failure from reaching the
                            // outer catch, which would stop the rest of the bind.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                try {
                                    ImageLoader.loadProductImageWithLoading(this, imageUrl, ivGoodsImage, ivGoodsLoading, tvGoodsPlaceholder);
                                     e_2.o("OrderDetailActivity", "已调用ImageLoader.loadGoodsImageWithStatus加载图片: " + imageUrl);
                                } catch (Exception ex) {
                                    Log.e(TAG, "ImageLoader加载图片异常: " + imageUrl, ex);
                                }
                            } else {
                                Log.w(TAG, "商品图片url为空");
                            }
                            tvGoodsName.setText(product.optString("goodsName", ""));
                            // Prices use two decimals in the default locale: 12.5 shows as ¥12.50,
                            // a missing price shows ¥0.00, and a missing quantity shows x1.
                            tvGoodsPrice.setText("¥" + String.format("%.2f", product.optDouble("productShowPrice", 0.0)));
                            tvGoodsQuantity.setText("x" + product.optInt("productNum", 1));
                            llProductList.addView(productView);
                        }
                    }
                }
            }

            TextView tvOrderNoValue = findViewById(R.id.tv_order_no);
            TextView tvCreateTime = findViewById(R.id.tv_create_time);
            TextView tvActualPayment = findViewById(R.id.tv_total_amount);

            tvOrderNoValue.setText(data.optString("orderSn", ""));
            tvCreateTime.setText(data.optString("createTime", ""));
            tvActualPayment.setText(String.format("¥%.2f", data.optDouble("actualPayment", 0.0)));

            // Must run after the product loop because hideExpressBtn reads the goodsType set
            // there.
            setupButtonsForOrderState();

            TextView tvShippingFee = findViewById(R.id.tv_shipping_fee);
            TextView tvDiscountAmount = findViewById(R.id.tv_discount_amount);
            TextView tvPointsDeducted = findViewById(R.id.tv_points_deduction);

            tvShippingFee.setText(String.format("¥%.2f", data.optDouble("shippingFee", 0.0)));
            // The discount always carries a leading minus sign, so the server sends it positive: 3
            // displays as -¥3.00.
            tvDiscountAmount.setText(String.format("-¥%.2f", data.optDouble("discountAmount", 0.0)));
            tvPointsDeducted.setText(String.format("%d 积分", data.optInt("pointsDeducted", 0)));

            String orderRemark = data.optString("orderRemark", "");
            // An empty or missing remark shows the fixed placeholder instead of a blank field.
            tvOrderRemark.setText(TextUtils.isEmpty(orderRemark) ? "无" : orderRemark);

            // Runs last, so if any earlier step throws, the time rows keep their previous
            // visibility.
            setupTimeLogsDisplay(data);
        } catch (Exception e) {
            Log.e(TAG, "updateUIForClosedOrder: 数据绑定异常", e);
        }
    }

    /**
     * Every row is hidden first, then each log entry shows the row for its state. If two entries
     * share a state, the later one's time wins. States 0 and 50 both fill the cancel row, and any
     * other unlisted state is ignored.
     */
    private void setupTimeLogsDisplay(JSONObject data) {
        try {
            llPayTime.setVisibility(View.GONE);
            llShipTime.setVisibility(View.GONE);
            llCompleteTime.setVisibility(View.GONE);
            llCancelTime.setVisibility(View.GONE);

            JSONArray orderLogs = data.optJSONArray("orderLogs");
            if (orderLogs != null) {
                for (int i = 0; i < orderLogs.length(); i++) {
                    JSONObject log = orderLogs.getJSONObject(i);
                    int orderStateLog = log.optInt("orderStateLog", -1);
                    String logTime = log.optString("logTime", "");

                    switch (orderStateLog) {
                        case 0:
                        case 50:
                            TextView tvCancelTime = findViewById(R.id.tv_cancel_time);
                            tvCancelTime.setText(logTime);
                            llCancelTime.setVisibility(View.VISIBLE);
                            break;
                        case 20:
                            tvPayTime.setText(logTime);
                            llPayTime.setVisibility(View.VISIBLE);
                            break;
                        case 30:
                            tvShipTime.setText(logTime);
                            llShipTime.setVisibility(View.VISIBLE);
                            break;
                        case 40:
                            tvCompleteTime.setText(logTime);
                            llCompleteTime.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setupTimeLogsDisplay: 设置时间日志异常", e);
        }
    }

    /**
     * All buttons are reset to GONE before any is shown again, so a refetch after a state change
     * leaves no stale buttons. A state outside the listed cases shows no buttons.
     */
    private void setupButtonsForOrderState() {
        btnModifyAddress.setVisibility(View.GONE);
        btnViewLogistics.setVisibility(View.GONE);
        btnCancelOrder.setVisibility(View.GONE);
        btnDeleteOrder.setVisibility(View.GONE);
        btnConfirmReceipt.setVisibility(View.GONE);
        btnComment.setVisibility(View.GONE);
        btnPayNow.setVisibility(View.GONE);

        switch (orderState) {
            case 0:
                btnDeleteOrder.setVisibility(View.VISIBLE);
                break;
            case 10:
                btnModifyAddress.setVisibility(View.VISIBLE);
                btnCancelOrder.setVisibility(View.VISIBLE);
                btnPayNow.setVisibility(View.VISIBLE);
                break;
            case 20:
                btnModifyAddress.setVisibility(View.VISIBLE);
                break;
            case 30:
                // Group-buy and pickup orders (goodsType 2 or 4) never show the logistics button.
                if (!hideExpressBtn()) {
                    btnViewLogistics.setVisibility(View.VISIBLE);
                }
                btnConfirmReceipt.setVisibility(View.VISIBLE);
                break;
            case 40:
                if (!hideExpressBtn()) {
                    btnViewLogistics.setVisibility(View.VISIBLE);
                }
                if (evaluateState != 3) {
                    btnComment.setVisibility(View.VISIBLE);
                } else {
                    // 已评价，隐藏评价按钮
                    btnDeleteOrder.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private int getOrderState(String state) {
        switch (state) {
            case "PENDING_PAYMENT": return 10;
            case "PENDING_DELIVERY": return 20;
            case "PENDING_RECEIPT": return 30;
            case "COMPLETED": return 40;
            case "CANCELLED": return 0;
            default: return -1;
        }
    }

    private String formatTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(millis));
    }

    /**
     * Cancels any running timer before deciding anything, so a refetch never leaves two timers
     * writing to the same view. Only state 10 with a non-empty createTime starts a new one; every
     * other path shows the status tip instead of the countdown.
     */
    private void setupCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 仅待付款状态显示倒计时
        if (orderState == 10 && !TextUtils.isEmpty(createTime)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // createTime must match yyyy-MM-dd HH:mm:ss. A mismatch throws ParseException, and
                // the catch below falls back to showing the tip. The text is read in the device's
                // default time zone.
                Date createDate = sdf.parse(createTime);
                if (createDate == null) return;
                long createMillis = createDate.getTime();
                long nowMillis = System.currentTimeMillis();
                // The payment window is 24 hours, or 86,400,000 ms. For an order created two hours
                // ago, the elapsed time is 7,200,000 and remaining is 79,200,000, so the timer
                // counts down about 22 hours. Once elapsed passes 24 hours, remaining drops to
                // zero or below and the tip is shown instead.
                long remaining = 24 * 60 * 60 * 1000L - (nowMillis - createMillis);
                 e_2.o("OrderDetailActivity", "倒计时计算: createTime=" + createTime +
                        ", elapsedTime=" + (nowMillis - createMillis) +
                        ", remainingTime=" + remaining);
                if (remaining > 0) {
                    tvStatusTip.setVisibility(View.GONE);
                    tvCountdown.setVisibility(View.VISIBLE);
                    // Ticks every 1000 ms. Each tick redraws the text from the millisecond count
                    // the timer supplies, so no drift builds up in this class.
                    countDownTimer = new CountDownTimer(remaining, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            updateCountdownText(millisUntilFinished);
                        }
                        @Override
                        public void onFinish() {
                            tvCountdown.setText("订单已自动取消");
                            // When the window closes, the screen refetches instead of changing
                            // state locally, so the server's new state drives the status, buttons
                            // and timer.
                            fetchOrderDetail();
                        }
                    };
                    countDownTimer.start();
                } else {
                    tvCountdown.setVisibility(View.GONE);
                    tvStatusTip.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "解析创建时间失败: " + createTime, e);
                tvCountdown.setVisibility(View.GONE);
                tvStatusTip.setVisibility(View.VISIBLE);
            }
        } else {
            // 非待付款状态不显示倒计时
            tvCountdown.setVisibility(View.GONE);
            tvStatusTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes and seconds. For example, 90,061,000 ms gives
     * 1 day, 1 hour, 1 minute and 1 second. The day value is usually 0 here, because remaining
     * starts at 24 hours or less.
     */
    private void updateCountdownText(long millis) {
        long day = millis / (24 * 60 * 60 * 1000);
        long hour = (millis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minute = (millis % (60 * 60 * 1000)) / (60 * 1000);
        long second = (millis % (60 * 1000)) / 1000;
        String timeText = String.format(Locale.getDefault(), "还剩 %02d 天 %02d 时 %02d 分 %02d 秒 自动关闭", day, hour, minute, second);
        tvCountdown.setText(timeText);
    }

    /**
     * Cancelling stops later ticks from writing to views and stops onFinish from refetching after
     * the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Used only when the payload has no orderStateValue. Unknown codes show a dash.
     */
    private String getOrderStateText(int orderState) {
        switch (orderState) {
            case 0: return "交易关闭";
            case 10: return "待付款";
            case 20: return "待发货";
            case 30: return "待收货";
            case 40: return "交易完成";
            default: return "-";
        }
    }

    private boolean canShowAfterSaleButton(int state, JSONObject data) throws JSONException {
        int goodsType = data.getInt("goodsType");
        int afsButton = data.getInt("afsButton");
        // 1. 团购商品和上门自提商品不显示售后按钮
        if (goodsType == 2 || goodsType == 4) {
            return false;
        }

        // 2. 按订单状态判断售后按钮
        switch (state) {
            case 20: // 待发货
                return afsButton == 100; // 申请退款
            case 30: // 待收货
            case 40: // 已完成
                return afsButton == 200 || afsButton == 300;
            default:
                return false;
        }
    }

    /**
     * 获取售后按钮文字
     */
    private String getAfterSaleButtonText(JSONObject data) throws JSONException {
        int afsButton = data.getInt("afsButton");
        switch (afsButton) {
            case 100: return "申请退款";
            case 200: return "申请售后";
            case 401: return "退款中";
            case 402: return "退款完成";
            case 403: return "换货中";
            case 301: return "退款失败";
            case 404: return "换货完成";
            default: return "申请售后";
        }
    }

    /**
     * 处理售后申请
     */
    private void handleAfterSale(JSONObject data) {
        try {
            String orderSn = data.getString("orderSn");
            String orderProductId = data.getString("orderProductId");
            String afsSn = data.getString("afsSn");
            int afsButton = data.getInt("afsButton");
            int state = getOrderState(data.getString("status"));
        } catch (JSONException e) {
            Log.e(TAG, "处理售后请求失败", e);
            Toast.makeText(this, "处理售后请求失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查订单是否包含团购或上门自提商品
     */
    private boolean hasGroupOrPickUpGoods(JSONObject data) throws JSONException {
        JSONArray orderProductListVOList = data.getJSONArray("products");
        for (int i = 0; i < orderProductListVOList.length(); i++) {
            JSONObject product = orderProductListVOList.getJSONObject(i);
            int goodsType = product.getInt("goodsType");
            if (goodsType == 2 || goodsType == 4) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True for goodsType 2 or 4, the group-buy and pickup types named in onModifyAddressClick's
     * messages.
     */
    private boolean hideExpressBtn() {
        return goodsType == 2 || goodsType == 4;
    }

    private void setupProductClick(View view, JSONObject product) {
        view.setOnClickListener(v -> {
            try {
                product.getString("goodsId");
                product.getString("productId");
            } catch (JSONException e) {
                Log.e(TAG, "获取商品信息失败", e);
                Toast.makeText(this, "获取商品信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    // 点击事件处理方法
    void onBackClick(View view) {
        finish();
    }
    
    void onCommentClick(View view) {
        // 跳转评论页面
        Intent intent = new Intent(this, OrderCommentActivity.class);
        // The comment screen receives the server's orderSn, which stays null until a detail load
        // has finished.
        intent.putExtra("orderSn", orderSn);
        startActivity(intent);
    }
    
    /**
     * The user must be logged in. An empty paySn falls back to orderSn: paySn "" and orderSn "S1"
     * send S1. When both are empty, a toast is shown and nothing opens.
     */
    void onPayClick(View view) {
        AppLog.logPair("立即支付按钮点击: orderSn=", orderSn, ", paySn=", paySn, TAG);
        
        // 检查是否已登录
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 确定要使用的支付单号
        String finalPaySn = paySn;
        if (TextUtils.isEmpty(finalPaySn)) {
            // 如果paySn为空，使用orderSn作为paySn
            finalPaySn = orderSn;
            AppLog.logInfo("paySn为空，使用orderSn作为paySn=", finalPaySn, TAG);
        }
        
        if (TextUtils.isEmpty(finalPaySn)) {
            Toast.makeText(this, "订单信息异常，无法支付", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "paySn和orderSn都为空，无法支付");
            return;
        }
        
        // 跳转到支付页面
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("paySn", finalPaySn);
        intent.putExtra("orderSn", orderSn);
        intent.putExtra("fromOrderDetail", true);
        e_2.o(TAG, "跳转到支付页面，paySn=" + finalPaySn);
        startActivity(intent);
    }
    
    void onExpressClick(View view) {
        // 跳转物流页面
        Intent intent = new Intent(this, ExpressDetailActivity.class);
        // Logistics, unlike comment and pay, gets the intent's orderId under the key orderSn.
        intent.putExtra("orderSn", orderId);
        startActivity(intent);
    }
    
    void onConfirmReceiptClick(View view) {
        // 显示确认收货对话框
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("确认收货");
        dialogBuilder.setMessage("确认已收到商品？");
        // 执行确认收货操作
        dialogBuilder.setPositiveButton("确认", new OrderDetailDialogListener(this, 0));
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.show();
    }
    
    void onCancelOrderClick(View view) {
        // 首先获取取消原因
        showCancelOrderDialog();
    }

    void onDeleteOrderClick(View view) {
        // 弹出二次确认对话框
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("删除订单");
        dialogBuilder.setMessage("确定要删除该订单吗？");
        dialogBuilder.setPositiveButton("确定", new OrderDetailDialogListener(this, 1));
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.show();
    }

    /**
     * Group-buy (2) and pickup (4) orders stop here with a message. Otherwise the address list
     * opens through the launcher, whose result triggers a refetch when an address was changed.
     */
    void onModifyAddressClick(View view) {
        if (goodsType == 2) {
            Toast.makeText(this, "团购商品不可修改地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (goodsType == 4) {
            Toast.makeText(this, "自提商品不可修改地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("source", "order_detail");
        intent.putExtra("type", "updateDeliveryAddress");
        intent.putExtra("orderSn", orderSn);
        addressSelectionLauncher.launch(intent);
    }
    
    /**
     * Despite its name, this method shows no dialog itself. It fetches the cancel reasons, and the
     * signed path includes the same type=104 query string that the URL carries, so the two must
     * stay identical. The request is a GET that still sends a form content-type header.
     */
    private void showCancelOrderDialog() {
        String url = Config.getInstance().getOrderCancelReasonsUrl() + "?type=104";

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String salt = authInfo.random;
        String path = "/v3/system/front/reason/list?type=104";

        String accessCheck = CipherUtils.buildAccessCheck(salt, path);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        builder.header("accept", "*/*");
        builder.header("accept-language", "zh-CN,zh;q=0.9");
        builder.header("access-check", accessCheck);
        String accessToken = authInfo.accessToken;
        AppLog.addAuthorization(new StringBuilder("Bearer "), accessToken, builder, "authorization");
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.header("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL);

        Request request = builder.build();
         e_2.o("OrderDetailActivity", "获取取消原因: url="+ url);
         e_2.o("OrderDetailActivity", "获取取消原因: authorization header = Bearer ***");
         e_2.o("OrderDetailActivity", "获取取消原因: access-check = " + accessCheck);

        client.newCall(request).enqueue(new CancelReasonListCallback(this));
    }
    
    /**
     * Checks login, session info and the stored orderSn before building anything. Each failure
     * shows its own toast and sends no request.
     */
    void confirmReceipt() {
        // 检查是否已登录
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Toast.makeText(this, "获取认证信息失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String orderSnValue = orderSn;
        if (orderSnValue == null || orderSnValue.isEmpty()) {
            Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The base URL comes from the base.url environment property rather than getApiBaseUrl, and
        // the absolute /v3 path is joined onto it. This request sends only access-check,
        // authorization and Content-Type headers.
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.joinUrl(baseUrl, "/v3/business/front/orderOperate/receive");

        String salt = authInfo.random;
        String path = "/v3/business/front/orderOperate/receive";
        String accessCheck = CipherUtils.buildAccessCheck(salt, path);

        AppLog.logPair("确认收货请求: orderSn=", orderSn, ", url=", url, TAG);
        AppLog.logPair("确认收货认证: access-check=", accessCheck, ", token=", (authInfo.accessToken.isEmpty() ? "空" : "有值"), TAG);

        // Request.Builder.url throws IllegalArgumentException for a malformed URL. The catch turns
        // that into a toast with the exception message instead of a crash.
        try {
            String requestBody = "orderSn=" + orderSn;
            RequestBody body = RequestBody.create(requestBody, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));
            Request.Builder _builder = new Request.Builder();
            _builder.url(url);
            _builder.post(body);
            _builder.header("access-check", accessCheck);
            _builder.header("authorization", "Bearer " + authInfo.accessToken);
            _builder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            Request request = _builder.build();

            client.newCall(request).enqueue(new ConfirmReceiptCallback(this));

        } catch (Exception e) {
            Toast.makeText(this, AppLog.logErrorAndBuild(TAG, "确认收货异常", e, "确认收货异常: ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Deletes using the intent's orderId rather than the server's orderSn. The builder comes
     * pre-filled with the URL and accept headers, and the POST body is attached before build.
     */
    void deleteOrder() {
        String url = Config.getInstance().getOrderOperateDeleteUrl();
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String salt = authInfo.random;
        String path = "/v3/business/front/orderOperate/delete";
        String accessCheck = CipherUtils.buildAccessCheck(salt, path);
        String finalOrderSn = orderId;
         e_2.o("OrderDetailActivity", "删除订单请求: URL=" + url + ", orderSn=" + finalOrderSn);
        RequestBody body = RequestBody.create(UrlUtils.concat("orderSn=", finalOrderSn), MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));
        Request.Builder builder = AppLog.buildRequest(url, "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        builder.header("access-check", accessCheck);
        AppLog.addAuthorization(new StringBuilder("Bearer "), authInfo.accessToken, builder, "authorization");
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf-8");
        builder.post(body);
        Request request = builder.build();
        client.newCall(request).enqueue(new OrderDeleteCallback(this));
    }

    // 供同包回调类访问的入口
    public static String getParentSn(OrderDetailActivity activity) {
        return activity.parentSn;
    }

    /**
     * Starts a fresh detail request, which rebinds the whole screen when it completes.
     */
    public static void refreshOrder(OrderDetailActivity activity) {
        activity.fetchOrderDetail();
    }

    /**
     * Opens the reason picker with the fetched list. Creating the dialog touches views, so this
     * has to be called on the main thread.
     */
    public static void onCancelReasonsLoaded(OrderDetailActivity activity, List<CancelReasonAdapter.CancelReason> list) {
        activity.showBottomSheetReasonPicker(list);
    }

    /**
     * Hands the detail payload to the binder. The binder writes to views, so this must also run on
     * the main thread.
     */
    public static void onOrderDetailLoaded(OrderDetailActivity activity, JSONObject data) {
        activity.updateUIForClosedOrder(data);
    }
}
