/*
 * Shows one store: from a "store_id" extra it requests the store detail, fills the header and
 * follow button, and keeps one of three fragments (goods, category, coupon) in fragment_container,
 * chosen by the bottom nav. Click listeners are DecorateStoreClickRouter objects built with this
 * activity and an integer code, and HTTP replies come back through separate callback classes.
 * storeInfo is never assigned in this class, so updateUI, updateHeaderUI and the follow toggle
 * rely on it being set from outside. Login state is the "authInfo" JSON in the "login_info"
 * preferences, whose token and random value build the request headers. A more menu leads to
 * MainActivity tabs or to a share sheet with a server-made poster.
 */
package com.calsafen.app.ui.store;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import base.BaseActivity;
import com.google.zxing.common.BitMatrix;
import util.UrlUtils;
import androidx.appcompat.app.AlertDialog;
import util.AppLog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import util.UrlBuilder;
import app.common.CipherUtils;
import app.common.ImageLoader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.Store;
import com.calsafen.app.ui.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 店铺装修详情页面Activity
 */
public class DecorateStoreActivity extends BaseActivity {

    private static final String TAG = "DecorateStoreActivity";

    
    /**
     * Required: onCreate finishes when it is null or empty, and every request URL and fragment
     * factory below uses it as given.
     */
    private String storeId;
    /**
     * Null until set from outside this class; updateUI, updateHeaderUI, handleFollowClick and
     * generateShareUrl all return early while it is null.
     */
    Store storeInfo;
    /**
     * Changed here only by updateUI, and only when the server's isFollow value is non-blank;
     * toggleFollow sends its negation as isCollect.
     */
    boolean isFollowed = false; // 是否已收藏
    
    // 网络请求
    private OkHttpClient client;
    
    // UI组件
    private ImageView btnBack;
    private android.widget.ImageView ivStoreLogo;
    private ImageView btnStoreMore;
    private android.widget.TextView tvStoreName;
    private android.widget.TextView tvFollowCount;
    android.widget.Button btnFollow;
    
    // 底部导航
    private LinearLayout navGoods, navCategory, navCoupon;
    
    // More menu popup
    private PopupWindow moreMenuPopup;
    
    // 分享弹窗
    private BottomSheetDialog shareDialog;

    // 分享相关
    private ImageView ivShareQRCode;
    String shareUrl;
    private PopupWindow sharePopup;
    private static final int REQUEST_SHARE_IMAGE = 1001;

    /**
     * The order matters: Config is initialised before loadStoreData reads "base.url" from it, and
     * initViews must run before showGoodsFragment, which calls setSelected on the nav views
     * without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e_2.o(TAG, "onCreate called");
        
        // 初始化Config
        Config.getInstance().init(getApplicationContext());
        setContentView(R.layout.decorate_store);
        
        Intent intent = getIntent();
        storeId = intent.getStringExtra("store_id");
        String tab = intent.getStringExtra("tab");
        String searchKeyword = intent.getStringExtra("search_keyword");
        AppLog.logBuilder(new StringBuilder("onCreate: storeId=").append(storeId).append(", tab=").append(tab)
                .append(", searchKeyword="), searchKeyword, TAG);
        
        // A missing id ends the screen here, and the return also skips registering the back
        // callback below.
        if (storeId == null || storeId.isEmpty()) {
            Log.e(TAG, "onCreate: storeId为空");
            Toast.makeText(this, "店铺ID不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            // The shared client is created before the first request. If anything in this block
            // throws, the catch finishes the activity, but the back callback after the try is
            // still registered because there is no return.
            client = new OkHttpClient();
            initViews();
            loadStoreData();
            // 如果有searchKeyword，传递给showGoodsFragment
            e_2.o(TAG, "onCreate: showGoodsFragment with searchKeyword=" + searchKeyword);
            // The first fragment is always the goods list, with the keyword from the intent, which
            // may be null.
            showGoodsFragment(searchKeyword);
            e_2.o(TAG, "onCreate completed successfully");

        } catch (Exception e) {
            Log.e(TAG, "onCreate failed", e);
            Toast.makeText(this, "初始化店铺页面失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }

        // 添加返回键处理（使用带回调的方式）
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            // A first Back press only closes an open more menu and clears the reference; the
            // screen finishes only when no menu is showing. handleBackClick routes the back button
            // through this same callback.
            @Override
            public void handleOnBackPressed() {
                // 关闭PopupWindow
                if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                    moreMenuPopup.dismiss();
                    moreMenuPopup = null;
                } else {
                    finish();
                }
            }
        });
    }

    private void initViews() {
        // The header views are null-checked, but navGoods, navCategory and navCoupon are
        // dereferenced directly, so a layout without those ids throws and onCreate's catch closes
        // the screen.
        e_2.o(TAG, "initViews called");
        
        // 顶部店铺信息和按钮
        btnBack = findViewById(R.id.btn_back);
        ivStoreLogo = findViewById(R.id.iv_store_logo);
        btnStoreMore = findViewById(R.id.btn_store_more);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvFollowCount = findViewById(R.id.tv_follow_count);
        btnFollow = findViewById(R.id.btn_follow);
        
        // 设置点击事件
        if (btnStoreMore != null) {
            // 更多菜单按钮点击事件
            btnStoreMore.setOnClickListener(new DecorateStoreClickRouter(this, 0));
        }
        
        // 返回按钮事件
        if (btnBack != null) {
            // The router codes used in this file are distinct per target: 0 more button, 6 back, 7
            // follow, 8 store name, 9 to 11 the bottom nav, and 1 to 5 the more-menu items.
            btnBack.setOnClickListener(new DecorateStoreClickRouter(this, 6));
        }
        
        // 收藏按钮事件
        if (btnFollow != null) {
            btnFollow.setOnClickListener(new DecorateStoreClickRouter(this, 7));
        }
        
        // 店铺名称点击事件 - 跳转到店铺信息页面
        View storeNameLayout = findViewById(R.id.store_name_layout);
        if (storeNameLayout != null) {
            storeNameLayout.setOnClickListener(new DecorateStoreClickRouter(this, 8));
        }
        
        // 底部导航
        navGoods = findViewById(R.id.nav_goods);
        navCategory = findViewById(R.id.nav_category);
        navCoupon = findViewById(R.id.nav_coupon);
        
        // 设置点击事件
        navGoods.setOnClickListener(new DecorateStoreClickRouter(this, 9));
        navCategory.setOnClickListener(new DecorateStoreClickRouter(this, 10));
        navCoupon.setOnClickListener(new DecorateStoreClickRouter(this, 11));

        // 搜索框回车搜索处理
        android.widget.EditText etSearch = findViewById(R.id.et_search);
        if (etSearch != null) {
            // Soft-keyboard search actions arrive with actionId IME_ACTION_SEARCH and possibly a
            // null event, while a hardware Enter gives both a down and an up event; only
            // ACTION_DOWN is accepted, so one press runs one search. Returning true consumes the
            // action, false leaves default handling.
            etSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER && event.getAction() == android.view.KeyEvent.ACTION_DOWN)) {
                    String keyword = AppLog.textOf(etSearch);
                    AppLog.logValue("搜索框回车/搜索，keyword=", keyword, TAG);
                    // The current goods fragment is updated in place if it is showing; otherwise a
                    // new goods fragment is created with this keyword.
                    updateGoodsFragmentKeyword(keyword);
                    // 自动收起键盘
                    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            });
        }
        
    }

    /**
     * 加载店铺数据
     */
    private void loadStoreData() {
        // Sends a GET for the store detail, with authentication headers when the user is logged
        // in, and returns at once; the reply is handled in DecorateStoreDetailCallback.
        AppLog.logBuilder(new StringBuilder("loadStoreData: 开始加载店铺信息, storeId="), storeId, TAG);
        
        // 检查登录状态
        android.content.SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String accessToken = "";
        String randomStr = "";
        
        // Malformed authInfo is only logged, leaving both values empty, so the request then goes
        // out as if logged out.
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authJson = new JSONObject(authInfo);
                accessToken = authJson.optString("access_token", "");
                randomStr = authJson.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // This path, query included, is the exact string that buildAccessCheck signs below, so the
        // path in the URL and the signed path must stay the same.
        String apiPath = "/v3/seller/front/store/detail?storeId=" + storeId;
        String apiUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.join(apiUrl, apiPath);
        e_2.o(TAG, "loadStoreData: 请求URL=" + url);
        e_2.o(TAG, "loadStoreData: baseUrl=" + apiUrl);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        
        // Both token and random value are needed; with only one of them, say a token but an empty
        // random, the bare "Bearer" header is sent instead.
        if (!accessToken.isEmpty() && !randomStr.isEmpty()) {
            String accessCheck = CipherUtils.buildAccessCheck(randomStr, apiPath);
            requestBuilder.addHeader("access-check", accessCheck);
            requestBuilder.addHeader("authorization", "Bearer " + accessToken);
            e_2.o(TAG, "loadStoreData: 已登录，传递完整认证信息获取用户收藏状态");
            e_2.o(TAG, "loadStoreData: access-check=" + accessCheck);
        } else {
            requestBuilder.addHeader("authorization", "Bearer");
            e_2.o(TAG, "loadStoreData: 未登录，使用默认authorization");
        }
        
        Request request = requestBuilder.build();
        
        e_2.o(TAG, "loadStoreData: 发送请求");
        // enqueue runs the call on OkHttp's dispatcher thread, so the callback has to hop to the
        // main thread before touching views.
        client.newCall(request).enqueue(new DecorateStoreDetailCallback(this));
    }

    /**
     * 更新UI显示
     */
    void updateUI() {
        // Reads views and isFollowed, so it must run on the main thread once storeInfo has been
        // set; with no store data it only logs.
        if (storeInfo == null) {
            Log.e(TAG, "updateUI: storeInfo为空");
            return;
        }
        
        e_2.o(TAG, "updateUI: 开始更新UI, storeName=" + storeInfo.getStoreName() +
                ", storeLogo=" + storeInfo.getStoreLogo() +
                ", followNumber=" + storeInfo.getFollowNumber());
        
        // 使用ImageLoader加载店铺Logo
        ImageLoader.loadCategoryImage(this, storeInfo.getStoreLogo(), ivStoreLogo);
        tvStoreName.setText(storeInfo.getStoreName());

        // 显示人气数据
        tvFollowCount.setText("人气：" + storeInfo.getFollowNumber());

        // 优先采用接口返回的isFollow字段判断收藏状态
        String followValue = storeInfo.getIsFollow();
        AppLog.logBuilder(AppLog.buildMessage("后端返回isFollow字段: ", followValue, ", 类型: "),
                followValue == null ? "null" : followValue.getClass().getName(), TAG);

        // "true" in any case or "1" means followed; any other non-blank value, such as "0" or
        // "false", clears isFollowed. A null or blank value leaves the previous isFollowed, false
        // on first load.
        if (followValue != null && !followValue.trim().isEmpty()) {
            isFollowed = "true".equalsIgnoreCase(followValue) || "1".equals(followValue);
        } else {
            Log.w(TAG, "isFollow 字段缺失或为空，未赋默认值，请检查后端数据");
        }

        e_2.o(TAG, "最终isFollowed判断结果: " + isFollowed);

        // 更新关注按钮状态
        updateFollowButton();

        e_2.o(TAG, "updateUI: UI更新完成");
    }
    
    /**
     * 更新Header UI显示
     */
    void updateHeaderUI() {
        // 更新标签（从benefitFarmHouseName字段获取）
        if (storeInfo != null) {
            // 查找标签TextView
            android.widget.TextView tagTextView = findViewById(R.id.tv_store_tag);
            // The tag view is looked up on each call; a blank or null tag hides it, and a missing
            // view or missing storeInfo changes nothing.
            String tagText = storeInfo.getBenefitFarmHouseName();

            if (tagTextView != null) {
                if (tagText != null && !tagText.trim().isEmpty()) {
                    tagTextView.setText(tagText);
                    tagTextView.setVisibility(android.view.View.VISIBLE);
                } else {
                    tagTextView.setVisibility(android.view.View.GONE);
                }
            }
        }
    }
    
    // 底部导航点击事件
    void handleGoodsNavClick(View v) {
        // Passing null drops any search typed earlier, since the replace creates a fresh goods
        // fragment.
        e_2.o(TAG, "navGoods clicked, showGoodsFragment(null)");
        showGoodsFragment(null);
    }
    void handleCategoryNavClick(View v) {
        e_2.o(TAG, "navCategory clicked, 准备加载分类Fragment");
        // Unlike the goods tab, failures while building or switching the fragment are caught here
        // and shown as a toast. The menu is dismissed, but its reference is kept until onPause or
        // onStop clears it.
        try {
            // 关闭任何显示的PopupWindow
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                e_2.o(TAG, "navCategory clicked: 关闭当前显示的PopupWindow");
                moreMenuPopup.dismiss();
            }
            showCategoryFragment();
        } catch (Exception e) {
            Log.e(TAG, "navCategory clicked: 加载分类Fragment异常", e);
            Toast.makeText(this, "加载分类页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
    void handleCouponNavClick(View v) {
        e_2.o(TAG, "navCoupon clicked, 准备加载优惠券Fragment");
        try {
            // 关闭任何显示的PopupWindow
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                e_2.o(TAG, "navCoupon clicked: 关闭当前显示的PopupWindow");
                moreMenuPopup.dismiss();
            }
            showCouponFragment();
        } catch (Exception e) {
            Log.e(TAG, "navCoupon clicked: 加载优惠券Fragment异常", e);
            Toast.makeText(this, "加载优惠券页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
    

    
    /**
     * 处理收藏按钮点击事件
     */
    void handleFollowClick(View v) {
        // Taps before the store detail arrives are ignored without any message.
        if (storeInfo == null) {
            return;
        }
        
        // 检查登录状态
        toggleFollow();
    }

    /**
     * 切换收藏状态
     */
    private void toggleFollow() {
        // Requires both access_token and random; if either is empty a login prompt is shown and no
        // request is sent. Otherwise the button is disabled and shows progress text, and this
        // method never re-enables it, so the reply handling has to restore it.
        if (btnFollow == null) return;

        // 从SharedPreferences直接获取登录信息
        android.content.SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";

        if (!authInfo.isEmpty()) {
            try {
                JSONObject authJson = new JSONObject(authInfo);
                accessToken = authJson.optString("access_token", "");
                random = authJson.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }

        // 检查是否已登录
        if (accessToken.isEmpty() || random.isEmpty()) {
            // 未登录，显示登录对话框
            showLoginConfirmDialog();
            return;
        }

        // 已登录，执行收藏操作
        btnFollow.setEnabled(false);
        btnFollow.setText("处理中...");

        // The signed path has no query here, and the URL is made by plain concatenation with
        // "base.url", unlike the UrlUtils.join used in loadStoreData.
        String apiPath = "/v3/member/front/followStore/edit";
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);

        // 构建收藏接口URL
        String apiUrl = Config.getInstance().getEnvProperty("base.url") + apiPath;

        // 参数名：isCollect
        boolean isCollect = !isFollowed; // 当前未收藏，则执行收藏（true），已收藏则取消收藏（false）

        // 构建表单参数
        e_2.o(TAG, AppLog.buildMessage("收藏接口请求: url=", apiUrl, ", storeIds=") + storeId + ", isCollect=" + isCollect);
        e_2.o(TAG, "access-check=" + accessCheck);
        e_2.o(TAG, "authorization=Bearer ***");

        // With isFollowed false, isCollect is true and the form carries storeIds=<storeId> and
        // isCollect=true; String.valueOf gives the literal "true" or "false".
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("storeIds", storeId);
        formBodyBuilder.add("isCollect", String.valueOf(isCollect));
        FormBody formBody = formBodyBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(apiUrl);
        requestBuilder.post(formBody);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8");

        Request request = requestBuilder.build();

        // Reuses the shared client, so this call is cancelled along with the others in onDestroy.
        client.newCall(request).enqueue(new DecorateFollowToggleCallback(this));
    }

    /**
     * 检查收藏状态
     */
    void checkFollowStatus() {
        // Needs only access_token, not random, and sends no access-check header. Its URL comes
        // from getApiBaseUrl followed by a path without a leading slash, unlike the "base.url"
        // requests elsewhere.
        e_2.o(TAG, "checkFollowStatus: 开始检查收藏状态");
        // 从 SharedPreferences 直接获取 authInfo JSON
        android.content.SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String accessToken = "";
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authJson = new JSONObject(authInfo);
                accessToken = authJson.optString("access_token", "");
                e_2.o(TAG, "checkFollowStatus: 获取到accessToken，长度=" + accessToken.length());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }

        // When logged out, no request is sent and isFollowed keeps its current value.
        if (accessToken.isEmpty()) {
            // 未登录，跳过检查
            e_2.o(TAG, "checkFollowStatus: 未登录，跳过关注状态检查");
            return;
        }
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(Config.getInstance().getApiBaseUrl() + "member/front/memberFollow/check?storeId=" + storeId);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("authorization", "Bearer " + accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        
        Request request = requestBuilder.build();
        
        client.newCall(request).enqueue(new DecorateFollowCheckCallback(this));
    }
    
    /**
     * 更新关注按钮状态
     */
    void updateFollowButton() {
        // Only the text and background change with the state; the text colour is white either way
        // and the enabled state is left alone.
        if (btnFollow != null) {
            if (isFollowed) {
                btnFollow.setText("已收藏");
                btnFollow.setBackgroundResource(R.drawable.btn_followed_bg);
                btnFollow.setTextColor(0xFFFFFFFF);
            } else {
                btnFollow.setText("收藏");
                btnFollow.setBackgroundResource(R.drawable.btn_follow_bg);
                btnFollow.setTextColor(0xFFFFFFFF);
            }
        }
    }
    
    /**
     * 处理返回按钮点击事件
     */
    void handleBackClick(View v) {
        // 使用OnBackPressedDispatcher处理返回
        getOnBackPressedDispatcher().onBackPressed();
    }
    
    /**
     * 显示登录确认对话框
     */
    private void showLoginConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前未登录，是否立即跳转？");
        // The positive button goes through StoreDialogClickRouter with code 0; the null negative
        // listener just lets the dialog close.
        builder.setPositiveButton("去登录", new StoreDialogClickRouter(this, 0));
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    /**
     * 处理自定义弹出菜单点击事件
     */
    void handleCategoryMenuClick(View v) {
        // Dismisses before switching, because switchTabOrJump may start MainActivity and finish
        // this screen.
        e_2.o(TAG, "PopMenu 分类按钮点击，准备切换tab");
        try {
            // 关闭PopupWindow
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }
            switchTabOrJump("category");
        } catch (Exception e) {
            Log.e(TAG, "切换分类tab异常: " + e.getMessage(), e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * No try here; switchTabOrJump catches its own exceptions and shows the failure toast.
     */
    void handleCartMenuClick(View v) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) moreMenuPopup.dismiss();
        switchTabOrJump("cart");
    }
    void handleMineMenuClick(View v) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) moreMenuPopup.dismiss();
        switchTabOrJump("mine");
    }
    /**
     * The menu is closed first so the share sheet does not open on top of it.
     */
    void handleShareMenuClick(View v) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) moreMenuPopup.dismiss();
        showShareDialog();
    }
    
    /**
     * Here the switch runs before the dismiss; if the jump path ran, jumpToMainActivity already
     * dismissed the menu and set it to null, so the check below is skipped.
     */
    void handleHomeMenuClick(View v) {
        e_2.o(TAG, "PopMenu 首页按钮点击，准备切换tab");
        try {
            switchTabOrJump("home");
        } catch (Exception e) {
            Log.e(TAG, "切换首页tab异常", e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
        // 关闭PopupWindow
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    /**
     * 处理更多按钮点击事件
     */
    void handleStoreMoreClick(View v) {
        // The clicked view becomes the anchor for the drop-down menu.
        showCustomMoreMenu(v);
    }
    
    /**
     * 显示自定义弹出菜单
     */
    private void showCustomMoreMenu(View anchor) {
        // 先关闭已有的弹窗
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            // Closing any open menu first keeps repeated taps from stacking several popups.
            moreMenuPopup.dismiss();
            moreMenuPopup = null;
        }

        // 加载自定义布局
        View menuView = LayoutInflater.from(this).inflate(R.layout.popup_more_menu, null, false);

        // 创建PopupWindow，背景透明
        moreMenuPopup = new PopupWindow(menuView, dpToPx(180), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even a transparent one, together with outside-touchable lets a
        // tap outside close the popup; the constructor's last argument makes it focusable so it
        // also receives Back.
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setElevation(dpToPx(8));

        // 绑定按钮点击事件
        menuView.findViewById(R.id.menu_home).setOnClickListener(new DecorateStoreClickRouter(this, 1));
        menuView.findViewById(R.id.menu_category).setOnClickListener(new DecorateStoreClickRouter(this, 2));
        menuView.findViewById(R.id.menu_cart).setOnClickListener(new DecorateStoreClickRouter(this, 3));
        menuView.findViewById(R.id.menu_mine).setOnClickListener(new DecorateStoreClickRouter(this, 4));
        menuView.findViewById(R.id.menu_share).setOnClickListener(new DecorateStoreClickRouter(this, 5));

        // 弹窗右对齐显示，避免超出屏幕
        int xOffset = -dpToPx(120);
        // The offset moves the 180dp menu left of the anchor; at density 2.0 the menu is 360px
        // wide and its left edge sits 240px left of the anchor's left edge.
        moreMenuPopup.showAsDropDown(anchor, xOffset, 0);
    }
    
    /**
     * dp转px辅助方法
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: at density 2.625,
        // 180dp gives 472.5 + 0.5 = 473px, and 8dp gives 21.0 + 0.5, truncated to 21px.
        return (int) (dp * density + 0.5f);
    }
    
    /**
     * 处理店铺名称点击事件
     */
    void handleStoreNameClick(View v) {
        // This screen stays on the stack underneath StoreInfoActivity.
        e_2.o(TAG, "点击店铺名称区域，准备跳转到店铺信息页面");
        StoreInfoActivity.launch(DecorateStoreActivity.this, storeId);
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {
        // Acts as a toggle: when the sheet is already open, this call only closes it and sends no
        // request.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            return;
        }
        
        // A new dialog and layout are built on each opening, so the poster is fetched again every
        // time.
        shareDialog = new BottomSheetDialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_shop_share, null, false);
        shareDialog.setContentView(contentView);
        shareDialog.setCanceledOnTouchOutside(true);
        
        ImageView ivSharePoster = contentView.findViewById(R.id.iv_share_poster);
        Button btnSaveImage = contentView.findViewById(R.id.btn_save_image);
        
        // 调用分享海报接口
        String shareImageApiUrl = UrlBuilder.appendPath(Config.getInstance().getEnvProperty("base.url"), "/v3/seller/front/store/sharePoster?storeId=").append(storeId).toString();
        e_2.o(TAG, "请求分享海报接口: " + shareImageApiUrl);
        
        // The poster request uses its own client without auth headers, so cancelAll in onDestroy
        // does not reach it.
        OkHttpClient httpClient = new OkHttpClient();
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(shareImageApiUrl);
        
        Request request = requestBuilder.build();
        
        // The callback gets the poster view so the reply can load the image into this dialog's
        // layout.
        httpClient.newCall(request).enqueue(new DecorateStoreActivity$5(this, ivSharePoster));
        
        // 设置保存图片按钮点击事件
        btnSaveImage.setOnClickListener(new ViewClickRouter(this, 1, ivSharePoster));
        
        // The sheet is shown at once while the poster loads in the background, so the save button
        // can be tapped before any image is present.
        shareDialog.show();
    }

    /**
     * Saves only what the view currently shows. Until the poster has loaded, or whenever it holds
     * a drawable that is not a BitmapDrawable, a toast is shown instead of saving.
     */
    void handleSharePosterClick(ImageView ivSharePoster, View v) {
        // 将海报图片转换为Bitmap并保存到相册
        android.graphics.drawable.Drawable drawable = ivSharePoster.getDrawable();
        if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap();
            saveBitmapToGallery(bitmap);
        } else {
            Toast.makeText(this, "图片未加载完成", Toast.LENGTH_SHORT).show();
        }
    }

    
    /**
     * 生成二维码图片
     */
    void generateQRCode(String content) {
        // Does nothing while ivShareQRCode is null.
        if (ivShareQRCode != null) {
            try {
                // 生成二维码位矩阵
                QRCodeWriter writer = new QRCodeWriter();
                // With width and height 0, QRCodeWriter keeps the matrix at the smallest size the
                // code needs, one module per pixel plus the default quiet zone.
                BitMatrix bitMatrix = writer.encode(
                    content,
                    BarcodeFormat.QR_CODE, 0, 0
                );
                
                BarcodeEncoder encoder = new BarcodeEncoder();
                // 直接实现位图转换逻辑
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                int[] pixels = new int[width * height];
                
                // Pixels are stored row by row at index y * width + x; with width 25, the pixel at
                // x 3, y 2 lands at index 53. Set modules are opaque black, all others opaque
                // white.
                for (int y = 0; y < height; y++) {
                    int offset = y * width;
                    for (int x = 0; x < width; x++) {
                        pixels[offset + x] = bitMatrix.get(x, y) ?
                                0xFF000000 : 0xFFFFFFFF;
                    }
                }
                
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals the width, since the array has no padding between rows.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                
                // 设置到ImageView
                ivShareQRCode.setImageBitmap(bitmap);
                
            } catch (WriterException e) {
                Log.e(TAG, "Generate QR code error: " + e.getMessage(), e);
            }
        }
    }
    
    /**
     * 保存图片到相册
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        // A null bitmap returns silently, without any toast.
        if (bitmap == null) {
            return;
        }
        try {
            // The millisecond timestamp keeps file names apart between saves, so a new save does
            // not overwrite an earlier poster.
            String fileName = "store_share_" + System.currentTimeMillis() + ".jpg";
            
            // Below Android 10 the file is written straight into the public Pictures directory,
            // which needs storage write permission; without it FileOutputStream throws and the
            // catch shows the failure toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Android 10以下
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Quality 100 is the highest JPEG quality; compress writes the whole image
                    // before the stream closes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                // 通知媒体库扫描
                MediaScannerConnection.scanFile(this, 
                    new String[]{file.getAbsolutePath()}, 
                    new String[]{"image/jpeg"}, 
                    null);
                Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
            } else {
                // Android 10及以上，使用MediaStore
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                
                // From Android 10 on, MediaStore creates the entry under Pictures through
                // RELATIVE_PATH, so no storage permission or media scan is needed. If insert
                // returns null, nothing is written and no message is shown.
                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (java.io.OutputStream fos = getContentResolver().openOutputStream(uri)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    Toast.makeText(this, "图片已保存到相册", Toast.LENGTH_SHORT).show();
                }
            }
            
        } catch (IOException e) {
            Log.e(TAG, "Save share image error: " + e.getMessage(), e);
            Toast.makeText(this, "保存图片失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 生成短链接
     */
    private void generateShareUrl() {
        // The local shareUrl here is the request URL and is separate from the field of the same
        // name, which this method does not set.
        if (storeInfo == null) return;
        
        // 使用API接口生成短链接
        String apiUrl = Config.getInstance().getEnvProperty("base.url");
        String param = "storeId=" + storeInfo.getStoreId() + "&type=store";
        String shareUrl = apiUrl + "/v3/goods/front/goods/share/encodeUrl?url=" + param;
        e_2.o(TAG, "短链接生成接口请求URL: " + shareUrl);
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(shareUrl);

        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("authorization", "Bearer");
        
        Request request = requestBuilder.build();
        
        // The base URL is passed along so the callback can use it with whatever the server
        // returns.
        client.newCall(request).enqueue(new DecorateShortLinkCallback(this, apiUrl));
    }
    
    /**
     * 处理弹窗选择登录的点击事件
     */
    void handleLoginDialogConfirm(DialogInterface dialog, int which) {
        // 跳转到登录页
        Intent intent = new Intent(this, LoginActivity.class);
        // This screen stays underneath LoginActivity and loadStoreData is not run again on return,
        // so the follow state stays as it was loaded.
        startActivity(intent);
    }
    
    /**
     * 根据目标tab切换MainActivity的底部导航
     */
    private void switchTabOrJump(String targetTab) {
        // Tries to switch a parent MainActivity's bottom tab directly, and otherwise starts
        // MainActivity with the tab as an extra. Any failure at either level ends in the jump path
        // or in a toast.
        AppLog.logValue("switchTabOrJump called, tab=", targetTab, TAG);

        try {
            // 检查 Activity 是否处于正常状态
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "Activity已经结束或销毁，无法切换tab");
                return;
            }

            try {
                // 方式1：通过父Activity获取MainActivity实例
                e_2.o(TAG, "尝试获取父Activity");
                Activity parentActivity = null;
                try {
                    // getParent is non-null only for an activity embedded in another through the
                    // old ActivityGroup model; for a normally started activity it is null, the
                    // instanceof test fails and the jump path runs.
                    parentActivity = getParent();
                    e_2.o(TAG, "获取到父Activity: " + (parentActivity != null ? parentActivity.getClass().getSimpleName() : "null"));
                } catch (Exception e) {
                    Log.e(TAG, "获取父Activity失败", e);
                }

                if (parentActivity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) parentActivity;
                    e_2.o(TAG, "成功获取MainActivity实例");

                    // 尝试获取底部导航并切换
                    BottomNavigationView bottomNavigationView = mainActivity.findViewById(R.id.bottom_navigation);
                    if (bottomNavigationView != null) {
                        int itemId;
                        if ("category".equals(targetTab)) {
                            itemId = R.id.navigation_category;
                            e_2.o(TAG, "准备切换到分类tab, itemId=" + itemId);
                        } else if ("cart".equals(targetTab)) {
                            itemId = R.id.navigation_cart;
                            e_2.o(TAG, "准备切换到购物车tab, itemId=" + itemId);
                        } else if ("mine".equals(targetTab)) {
                            itemId = R.id.navigation_mine;
                            e_2.o(TAG, "准备切换到我的tab, itemId=" + itemId);
                        } else {
                            // Every value other than category, cart or mine, including "home",
                            // maps to the home tab.
                            itemId = R.id.navigation_home;
                            e_2.o(TAG, "准备切换到首页tab, itemId=" + itemId);
                        }

                        e_2.o(TAG, "准备切换MainActivity底部tab, itemId=" + itemId + ", tab=" + targetTab);
                        // runOnUiThread runs the lambda at once when already on the main thread;
                        // otherwise it posts it.
                        runOnUiThread(() -> selectBottomTab(bottomNavigationView, itemId, targetTab));
                    } else {
                        Log.e(TAG, "MainActivity中未找到BottomNavigationView，尝试通过跳转方式切换");
                        jumpToMainActivity(targetTab);
                    }
                } else {
                    e_2.o(TAG, "父Activity不是MainActivity类型，尝试通过跳转方式切换");
                    // 方式2：跳转到MainActivity并传递参数
                    jumpToMainActivity(targetTab);
                }
            } catch (Exception e) {
                Log.e(TAG, "获取父Activity或切换tab异常: " + e.getMessage(), e);
                // 如果获取父Activity失败，尝试通过跳转方式切换
                e_2.o(TAG, "尝试通过跳转方式切换到: " + targetTab);
                jumpToMainActivity(targetTab);
            }
        } catch (Exception ex) {
            Log.e(TAG, "switchTabOrJump整体异常: " + ex.getMessage(), ex);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换底部导航选中项，失败时改为跳转MainActivity
     */
    private void selectBottomTab(BottomNavigationView bottomNavigationView, int itemId, String targetTab) {
        // A failure to select the item also falls back to starting MainActivity.
        try {
            bottomNavigationView.setSelectedItemId(itemId);
            e_2.o(TAG, "成功切换MainActivity底部tab到: " + targetTab);
        } catch (Exception e) {
            Log.e(TAG, "切换底部tab异常: " + e.getMessage(), e);
            AppLog.logBuilder(new StringBuilder("尝试通过跳转方式切换到: "), targetTab, TAG);
            jumpToMainActivity(targetTab);
        }
    }
    
    /**
     * 跳转到MainActivity并切换到指定tab
     */
    private void jumpToMainActivity(String targetTab) {
        // Starts MainActivity with the tab both as a name and as an item id, then finishes this
        // screen.
        AppLog.logValue("准备跳转到MainActivity, tab=", targetTab, TAG);

        try {
            // 在跳转前，先关闭任何显示的PopupWindow
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                e_2.o(TAG, "关闭当前显示的PopupWindow");
                moreMenuPopup.dismiss();
                // Clearing the menu before leaving keeps a popup from outliving its window.
                moreMenuPopup = null;
            }

            // 创建Intent并添加Flag，确保不重新创建Activity
            Intent intent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task has the screens
            // above it closed and receives this intent through onNewIntent rather than being
            // created again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", targetTab);
            int itemId = com.calsafen.app.MainActivity.tabIdFor(targetTab);
            intent.putExtra("navigation_item_id", itemId);
            e_2.o(TAG, "创建MainActivity跳转Intent, selected_tab=" + targetTab + ", navigation_item_id=" + itemId);

            // The explicit finish also removes this screen when no MainActivity was below it in
            // the task, where CLEAR_TOP would have nothing to clear.
            startActivity(intent);
            e_2.o(TAG, "成功启动MainActivity");

            // 关闭当前Activity
            finish();
            e_2.o(TAG, "当前Activity已结束");
        } catch (Exception e) {
            Log.e(TAG, "跳转MainActivity异常: " + e.getMessage(), e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 显示商品Fragment（可选搜索关键词）
     */
    private void showGoodsFragment(String searchKeyword) {
        AppLog.logValue("showGoodsFragment called, searchKeyword=", searchKeyword, TAG);
        // Each call builds a new fragment, and replace discards the previous one with its state.
        switchFragment(DecorateProductFragment.newInstance(storeId, searchKeyword));
        // 设置选中状态
        navGoods.setSelected(true);
        navCategory.setSelected(false);
        navCoupon.setSelected(false);
    }
    
    /**
     * 显示优惠券Fragment
     */
    private void showCouponFragment() {
        e_2.o(TAG, "showCouponFragment called");
        switchFragment(DecorateCouponFragment.newInstance(storeId));
        // 设置选中状态
        navGoods.setSelected(false);
        navCategory.setSelected(false);
        navCoupon.setSelected(true);
    }

    /**
     * 显示分类Fragment
     */
    private void showCategoryFragment() {
        e_2.o(TAG, "showCategoryFragment called");
        switchFragment(DecorateCategoryFragment.newInstance(storeId));
        // 设置选中状态
        navGoods.setSelected(false);
        navCategory.setSelected(true);
        navCoupon.setSelected(false);
    }


    /**
     * 切换Fragment
     */
    private void switchFragment(Fragment fragment) {
        e_2.o(TAG, "switchFragment called, fragment=" + fragment.getClass().getSimpleName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // The fragment replaces the current one without a back stack entry, so Back leaves the
        // screen instead of stepping through tabs. commitAllowingStateLoss avoids the
        // IllegalStateException thrown after state is saved, at the cost of losing this change if
        // the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 刷新 DecorateProductFragment 的 searchKeyword 并加载数据
     */
    private void updateGoodsFragmentKeyword(String keyword) {
        e_2.o(TAG, "updateGoodsFragmentKeyword: keyword=" + keyword);
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reusing the showing goods fragment keeps its instance; any other fragment is replaced by
        // a goods fragment, which also moves the nav selection to goods.
        if (fragment instanceof DecorateProductFragment) {
            ((DecorateProductFragment) fragment).updateKeyword(keyword);
        } else {
            showGoodsFragment(keyword);
        }
    }

    @Override
    public void onDestroy() {
        // Cleans up after the framework's teardown: closes the menu, cancels requests on the
        // shared client and drops the share popup.
        super.onDestroy();
        e_2.o(TAG, "onDestroy called");
        
        // 安全关闭PopupWindow
        if (moreMenuPopup != null) {
            try {
                if (moreMenuPopup.isShowing()) {
                    e_2.o(TAG, "onDestroy中关闭PopupWindow");
                    moreMenuPopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "onDestroy中关闭PopupWindow异常: " + e.getMessage(), e);
            } finally {
                moreMenuPopup = null;
            }
        }
        
        // 清理网络请求
        if (client != null) {
            // cancelAll stops both running and queued calls on this client; OkHttp reports each of
            // them to its callback's onFailure.
            client.dispatcher().cancelAll();
            client = null;
        }
        
        // 清理分享相关资源
        if (sharePopup != null) {
            try {
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "onDestroy中关闭sharePopup异常: " + e.getMessage(), e);
            } finally {
                // The reference is cleared whether or not dismiss threw.
                sharePopup = null;
            }
        }
    }
    
    @Override
    public void onPause() {
        // The more menu never survives the screen going into the background; the reference is
        // cleared even if dismiss throws.
        super.onPause();
        e_2.o(TAG, "onPause called");
        
        // 安全处理PopupWindow
        if (moreMenuPopup != null) {
            try {
                if (moreMenuPopup.isShowing()) {
                    e_2.o(TAG, "onPause中关闭PopupWindow");
                    moreMenuPopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "onPause中关闭PopupWindow异常: " + e.getMessage(), e);
            } finally {
                // 确保清理引用
                moreMenuPopup = null;
            }
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Repeats the onPause cleanup; after onPause it normally finds the reference already null.
        e_2.o(TAG, "onStop called");
        
        // 再次检查PopupWindow
        if (moreMenuPopup != null) {
            try {
                if (moreMenuPopup.isShowing()) {
                    e_2.o(TAG, "onStop中关闭PopupWindow");
                    moreMenuPopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "onStop中关闭PopupWindow异常: " + e.getMessage(), e);
            } finally {
                moreMenuPopup = null;
            }
        }
    }

}
