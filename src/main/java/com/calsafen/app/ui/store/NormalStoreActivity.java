/*
 * Shows one store's page. The header holds the logo, name, popularity count and a follow button.
 * Below it is a two-column goods grid with sort tabs, keyword search and paging on scroll, and a
 * bottom bar swaps that grid for a category or coupon fragment. A pop-up menu jumps to the main
 * tabs or opens a share sheet that can save the poster to the gallery. Requests go out on one
 * OkHttpClient and finish in separate callback classes. Those classes read and change this
 * activity's private state (storeInfo, isFollowed, currentPage, isLoading) only through the static
 * accessors at the end. onCreate must create the client and run initViews before any load, because
 * loadGoodsList uses both the client and the adapter.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.common.CipherUtils;
import app.common.CartUtils;
import app.common.ImageLoader;

import base.BaseActivity;
import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.Store;
import com.calsafen.app.model.StoreGoods;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NormalStoreActivity extends BaseActivity implements StoreGoodsAdapter.OnItemClickListener {
    private static final String TAG = "NormalStoreActivity";
    /**
     * onCreate also accepts the key "storeId" when this one is missing.
     */
    private static final String EXTRA_STORE_ID = "store_id";
    private static final int REQUEST_SHARE_IMAGE = 1001;
    
    private String storeId;
    private ImageView btnBack, ivStoreLogo, btnStoreMore;
    private TextView tvStoreName, tvFollowCount;
    private Button btnFollow;
    private View normalContainer;
    
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyView;
    private StoreGoodsAdapter goodsAdapter;
    
    private TextView tvSortComprehensive, tvSortSales, tvSortPrice, tvSortPopularity;
    private ImageView ivPriceArrow;
    
    /**
     * The adapter is built over this same list instance, so loads change its contents in place and
     * must not reassign the field.
     */
    private List<StoreGoods> goodsList = new ArrayList<>();
    /**
     * One-based page number sent as "current". A reset load sets it back to 1, and outside that
     * only setCurrentPage changes it.
     */
    private int currentPage = 1;
    /**
     * Set when a goods request starts and cleared only through clearLoading. While it is set,
     * paging triggers from the scroll listeners are dropped.
     */
    private boolean isLoading = false;
    /**
     * Kept so that a reset load can cancel a page request that is still in flight.
     */
    private Call goodsCall;
    /**
     * Reused by paging, sorting, refresh and the goods tab, so each of them keeps the last search
     * filter.
     */
    private String currentKeyword = "";
    /** The store category a category tap opened this page with (0: all goods). */
    private long storeInnerLabelId;
    
    /**
     * Created in onCreate, then in onDestroy its calls are cancelled and the field is set to null.
     */
    private OkHttpClient client;
    private boolean isFollowed = false;
    /**
     * Sent as the sort parameter. The price tab moves between 3 and 4 on repeated taps.
     */
    private int currentSort = 0; // 0: 综合, 2: 销量, 3/4: 价格, 5: 人气
    private LinearLayout navGoods, navCategory, navCoupon;
    private EditText etSearch;
    /**
     * Set to null after every dismissal in the lifecycle methods and the back handler, so a
     * non-null value normally means a menu was built and may still be showing.
     */
    private PopupWindow moreMenuPopup;
    private BottomSheetDialog shareDialog;
    private PopupWindow sharePopup;
    private String shareUrl;
    /**
     * Null until setStoreInfo is called. updateUI and toggleFollow return early while it is null.
     */
    private Store storeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 隐藏系统自带的标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        
        // 添加日志标记
        e_2.o(TAG, "onCreate called");
        
        setContentView(R.layout.activity_normal_store);
        
        // 处理返回键
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                    moreMenuPopup.dismiss();
                    moreMenuPopup = null;
                } else {
                    finish();
                }
            }
        });

        // 获取传递的 storeId
        storeId = getIntent().getStringExtra(EXTRA_STORE_ID);
        if (storeId == null) storeId = getIntent().getStringExtra("storeId");
        // 0 means no category filter. loadGoodsList then sends an empty storeInnerLabelId.
        storeInnerLabelId = getIntent().getLongExtra("storeInnerLabelId", 0);
        e_2.o(TAG, "onCreate: storeId=" + storeId);
        
        // 验证 storeId
        if (storeId == null || storeId.isEmpty()) {
            Log.e(TAG, "onCreate: storeId为空");
            Toast.makeText(this, "店铺ID不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Any exception during setup closes the page with a toast instead of leaving it
        // half-built.
        try {
            // 初始化 OkHttp 客户端
            e_2.o(TAG, "初始化OkHttpClient");
            client = new OkHttpClient();
            
            // 初始化视图
            e_2.o(TAG, "初始化视图");
            // initViews must come before loadGoodsList, because the reset path calls
            // notifyDataSetChanged on the adapter that initViews creates.
            initViews();

            // 初始化导航、重置选中状态
            navGoods.setSelected(true);
            navCategory.setSelected(false);
            navCoupon.setSelected(false);
            normalContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.subCategoryContainer).setVisibility(View.GONE);

            // 加载商品列表
            loadGoodsList(true, currentKeyword);
            
            // 加载店铺信息
            e_2.o(TAG, "加载店铺数据");
            // The goods and store detail requests run at the same time. Their replies can arrive
            // in either order.
            loadStoreData();
            
            e_2.o(TAG, "onCreate completed successfully");
        } catch (Exception e) {
            Log.e(TAG, "onCreate failed", e);
            Toast.makeText(this, "初始化店铺页面失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 基础控件初始化
        btnBack = findViewById(R.id.btnBack);
        ivStoreLogo = findViewById(R.id.ivStoreLogo);
        btnStoreMore = findViewById(R.id.btnStoreMore);
        tvStoreName = findViewById(R.id.tvStoreName);
        tvFollowCount = findViewById(R.id.tvFollowCount);
        btnFollow = findViewById(R.id.btnFollow);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        emptyView = findViewById(R.id.emptyView);
        tvSortComprehensive = findViewById(R.id.tvSortComprehensive);
        tvSortSales = findViewById(R.id.tvSortSales);
        tvSortPrice = findViewById(R.id.tvSortPrice);
        tvSortPopularity = findViewById(R.id.tvSortPopularity);
        normalContainer = findViewById(R.id.normalContainer);
        ivPriceArrow = findViewById(R.id.ivPriceArrow);
        
        // 导航框控件
        navGoods = findViewById(R.id.navGoods);
        if (navGoods == null) {
            Log.e(TAG, "navGoods is null after findViewById!");
        } else {
            e_2.o(TAG, "navGoods findViewById success: " + navGoods);
        }
        navCategory = findViewById(R.id.navCategory);
        navCoupon = findViewById(R.id.navCoupon);
        
        // 设置导航框默认选中状态
        navGoods.setSelected(false);
        navCategory.setSelected(false);
        navCoupon.setSelected(false);

        // 设置点击监听
        btnBack.setOnClickListener(new NormalStoreClickRouter(this, 10));
        btnFollow.setOnClickListener(new NormalStoreClickRouter(this, 13));
        btnStoreMore.setOnClickListener(new NormalStoreClickRouter(this, 14));
        
        // 店铺名称区域点击事件
        View searchContainer = findViewById(R.id.store_search_container);
        // The layout may lack this container. In that case the store-name area gets no listener.
        if (searchContainer != null) {
            searchContainer.setOnClickListener(new NormalStoreClickRouter(this, 15));
        }
        
        // 初始化 RecyclerView
        initRecyclerView();

        // Pull to refresh is handled by NormalStoreCallback, the same class that onAddToCartClick
        // passes to CartUtils.
        swipeRefreshLayout.setOnRefreshListener(new NormalStoreCallback(this));
        
        // 设置综合排序点击事件
        tvSortComprehensive.setOnClickListener(new NormalStoreClickRouter(this, 0));
    
        // 设置销量/价格/人气点击事件
        tvSortSales.setOnClickListener(new NormalStoreClickRouter(this, 1));
        tvSortPrice.setOnClickListener(new NormalStoreClickRouter(this, 2));
        tvSortPopularity.setOnClickListener(new NormalStoreClickRouter(this, 3));
    
        // 设置滚动监听（普通店铺）
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on the recycler always holding a GridLayoutManager, which
                // initRecyclerView and showNormalStore both set.
                GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                // 添加空值检查
                if (lm != null) {
                    int visibleItemCount = lm.getChildCount();
                    int totalItemCount = lm.getItemCount();
                    int firstVisibleItem = lm.findFirstVisibleItemPosition();
                    
                    if (!isLoading && (visibleItemCount + firstVisibleItem >= totalItemCount) && firstVisibleItem >= 0) {
                        loadGoodsList(false, currentKeyword);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        
        // 导航框点击事件
        navGoods.setOnClickListener(new NormalStoreClickRouter(this, 4));
        navCategory.setOnClickListener(new NormalStoreClickRouter(this, 11));
        navCoupon.setOnClickListener(new NormalStoreClickRouter(this, 12));
        
        // 搜索功能
        etSearch = findViewById(R.id.etSearch);
        if (etSearch != null) {
            etSearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                // Accepts the keyboard's search action or a hardware Enter key-down. Returning
                // true consumes the event, so Enter adds no newline.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The keyword is trimmed and stored so that later page loads keep the same
                    // filter, then the list restarts from page 1.
                    currentKeyword = etSearch.getText().toString().trim();
                    loadGoodsList(true, currentKeyword);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            });
        }
    }

    private void initRecyclerView() {
        // Two-column grid. The item count the scroll test sees is the adapter's count, whatever
        // the column count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // Passing this as the listener sends item taps to onItemClick and cart taps to
        // onAddToCartClick.
        goodsAdapter = new StoreGoodsAdapter(this, goodsList, this);
        recyclerView.setAdapter(goodsAdapter);

        // 添加滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!isLoading) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0) {
                        // 加载更多数据
                        loadGoodsList(false, currentKeyword);
                    }
                }
            }
        });
    }

    /**
     * Restarts the list from page 1 with the current keyword. The reset in loadGoodsList would set
     * the page to 1 on its own as well.
     */
    void onRefreshClick() {
        currentPage = 1;
        loadGoodsList(true, currentKeyword);
    }

    /** 加载店铺信息 */
    private void loadStoreData() {
        // 获取用户登录信息
        SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        // Login state is a JSON string stored under "authInfo". If it is missing or fails to
        // parse, the token and random both stay empty and the request is built as anonymous.
        String authInfo = loginPrefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";
        if (!authInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(authInfo);
                accessToken = jsonObject.optString("access_token", "");
                random = jsonObject.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // 构建URL
        String pathname = "/v3/seller/front/store/detail?storeId=" + storeId;
        String storeUrl = Config.getInstance().getEnvProperty("base.url") + pathname;
        
        Request.Builder requestBuilder = new Request.Builder()
                .url(storeUrl)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        
        // 如果已登录，传递完整认证信息
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            String accessCheck = CipherUtils.buildAccessCheck(random, pathname);
            requestBuilder.addHeader("access-check", accessCheck);
            requestBuilder.addHeader("authorization", "Bearer " + accessToken);
            e_2.o(TAG, "loadStoreData: 已登录，传递完整认证信息获取用户收藏状态");
            e_2.o(TAG, "loadStoreData: access-check=***");
        } else {
            // 未登录，使用默认authorization
            requestBuilder.addHeader("authorization", "Bearer");
            e_2.o(TAG, "loadStoreData: 未登录，使用默认authorization");
        }
        
        Request request = requestBuilder.build();
        
        // StoreDetailCallback handles the reply, off the UI thread as OkHttp delivers it.
        client.newCall(request).enqueue(new StoreDetailCallback(this));
    }

    /** 更新 UI */
    private void updateUI() {
        // Does nothing until the detail reply has stored a Store.
        if (storeInfo == null) {
            return;
        }
        // ====== 日志明细，便于排查 ======
        e_2.o(TAG, "storeInfo: " + storeInfo.toString());
        e_2.o(TAG, "storeLogo原始值: " + storeInfo.getStoreLogo());
        e_2.o(TAG, "isFollow: " + storeInfo.getIsFollow());
        e_2.o(TAG, "servicePhone: " + storeInfo.getServicePhone());
        e_2.o(TAG, "shareLink: " + storeInfo.getShareLink());
        e_2.o(TAG, "benefitFarmHouseName: " + storeInfo.getBenefitFarmHouseName());
        e_2.o(TAG, "businessLicenseImage: " + storeInfo.getBusinessLicenseImage());
        e_2.o(TAG, "personCardUp: " + storeInfo.getPersonCardUp());
        e_2.o(TAG, "personCardDown: " + storeInfo.getPersonCardDown());
        // ===========================
        // 店铺头像
        ImageLoader.loadCategoryImage(this, storeInfo.getStoreLogo(), ivStoreLogo);
        // 店铺名
        tvStoreName.setText(storeInfo.getStoreName());
        // 人气
        tvFollowCount.setText("人气：" + storeInfo.getFollowNumber());
        // 是否关注
        String isFollowValue = storeInfo.getIsFollow();
        e_2.o(TAG, "后端返回isFollow字段: " + isFollowValue + ", 类型: "
                + (isFollowValue == null ? "null" : isFollowValue.getClass().getName()));
        // "true" in any case, or "1", means followed. Any other non-blank value, such as "0" or
        // "false", means not followed. A blank or missing value keeps the current isFollowed,
        // which starts false and may hold the result of an earlier toggle.
        if (isFollowValue != null && !isFollowValue.trim().isEmpty()) {
            isFollowed = "true".equalsIgnoreCase(isFollowValue) || "1".equals(isFollowValue);
        } else {
            // 字段缺失时不赋默认值
            Log.w(TAG, "isFollow 字段缺失或为空，未赋默认值，请检查后端数据");
        }
        e_2.o(TAG, "最终isFollowed判断结果: " + isFollowed);
        updateFollowButton();
        // 村镇名称
        TextView tvBenefitFarmHouseName = findViewById(R.id.tvBenefitFarmHouseName);
        String benefitFarmHouseName = storeInfo.getBenefitFarmHouseName();
        // The village-name row is hidden when the name is null or only whitespace.
        if (benefitFarmHouseName != null && !benefitFarmHouseName.trim().isEmpty()) {
            tvBenefitFarmHouseName.setText(benefitFarmHouseName);
            tvBenefitFarmHouseName.setVisibility(View.VISIBLE);
        } else {
            tvBenefitFarmHouseName.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only through callCheckFollowStatus. Unlike the other requests, this one uses
     * getApiBaseUrl, a path without a leading slash and only a bearer token with no access-check.
     * It sends nothing when there is no token.
     */
    private void checkFollowStatus() {
        e_2.o(TAG, "checkFollowStatus: 开始检查收藏状态");
        
        // 获取访问令牌
        SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String accessToken = "";
        
        if (!authInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(authInfo);
                accessToken = jsonObject.optString("access_token", "");
                e_2.o(TAG, "checkFollowStatus: 获取到accessToken，长度=" + accessToken.length());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // 检查是否已登录
        if (accessToken.isEmpty()) {
            e_2.o(TAG, "checkFollowStatus: 未登录，跳过关注状态检查");
            return;
        }
        
        // 构建请求，添加认证头
        Request request = new Request.Builder()
                .url(Config.getInstance().getApiBaseUrl() + "member/front/memberFollow/check?storeId=" + storeId)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("authorization", "Bearer " + accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .build();
        client.newCall(request).enqueue(new StoreFollowCheckCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        e_2.o(TAG, "onDestroy called");
        
        // 确保PopupWindow被正确关闭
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
        
        // 取消HTTP客户端的请求
        if (client != null) {
            // cancelAll affects only this client. The share-poster request runs on its own client
            // and is not cancelled here.
            client.dispatcher().cancelAll();
            client = null;
        }
        
        // 关闭分享弹窗
        if (sharePopup != null) {
            try {
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "onDestroy中关闭sharePopup异常: " + e.getMessage(), e);
            } finally {
                sharePopup = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        e_2.o(TAG, "onPause called");
        // onPause runs before onStop, so onStop usually finds the menu already cleared and does
        // nothing.
        if (moreMenuPopup != null) {
            try {
                if (moreMenuPopup.isShowing()) {
                    e_2.o(TAG, "onPause中关闭PopupWindow");
                    moreMenuPopup.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "onPause中关闭PopupWindow异常: " + e.getMessage(), e);
            } finally {
                moreMenuPopup = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        e_2.o(TAG, "onStop called");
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

    @Override
    public void onAddToCartClick(StoreGoods item) {
        // A null item is ignored silently.
        if (item == null) return;
        RecommendGood good = new RecommendGood();
        good.setGoodsId(item.getGoodsId());
        good.setGoodsName(item.getGoodsName());
        good.setGoodsImage(item.getGoodsImage());
        good.setDefaultProductId(item.getDefaultProductId());
        good.setGoodsType(item.getGoodsType());
        // The store item is copied into a RecommendGood because CartUtils takes that type. The
        // quantity is always 1.
        CartUtils.addToCart(this, good, 1, new NormalStoreCallback(this));
    }

    @Override
    public void onItemClick(StoreGoods item) {
        // A null item is ignored silently, before anything is shown to the user.
        if (item == null) return;
        e_2.o(TAG, "点击商品: " + item.toString());
        try {
            String goodsId = item.getGoodsId();
            e_2.o(TAG, "原始商品ID: " + goodsId + ", 商品名称: " + item.getGoodsName());
            
            // 验证商品ID是否有效
            if (goodsId == null || goodsId.trim().isEmpty()) {
                Log.e(TAG, "商品ID为空或无效");
                Toast.makeText(this, "商品ID不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            goodsId = goodsId.trim();
            
            // 去除商品ID中的小数部分
            if (goodsId.contains(".")) {
                goodsId = goodsId.substring(0, goodsId.indexOf("."));
                e_2.o(TAG, "处理后的商品ID(去除小数点): " + goodsId);
            }
            
            // 再次验证处理后的ID
            if (goodsId.isEmpty()) {
                Log.e(TAG, "处理后的商品ID为空");
                Toast.makeText(this, "商品ID格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            
            e_2.o(TAG, "准备跳转到商品详情页, 最终商品ID: " + goodsId);
            // Opens the detail page with a null third argument, the store item's default product
            // id, and "normal_store" as both trailing source arguments.
            ProductDetailActivity.startWithSource(
                this, 
                goodsId, 
                null,
                item.getDefaultProductId(),
                "normal_store",
                "normal_store"
            );
            e_2.o(TAG, "跳转到商品详情页完成");
        } catch (Exception e) {
            Log.e(TAG, "商品点击处理异常", e);
            Toast.makeText(this, "打开商品详情失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Optimistic toggle. The UI flips before the request is sent, and StoreCollectToggleCallback
     * reverts it on failure using the popularity count saved here.
     */
    private void toggleFollow() {
        if (storeInfo == null || btnFollow == null) return;
        
        // 获取访问令牌
        SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";
        
        if (!authInfo.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(authInfo);
                accessToken = jsonObject.optString("access_token", "");
                random = jsonObject.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // 检查是否已登录
        if (accessToken.isEmpty() || random.isEmpty()) {
            showLoginConfirmDialog();
            return;
        }
        
        // 禁用按钮防止重复点击
        btnFollow.setEnabled(false);
        btnFollow.setText("处理中...");
        
        // 准备参数
        String apiPath = "/v3/member/front/followStore/edit";
        String followUrl = Config.getInstance().getEnvProperty("base.url") + apiPath;
        // isCollect is the state being requested, so a followed store sends "false" to unfollow.
        String isCollect = isFollowed ? "false" : "true";
        String followStoreId = storeInfo.getStoreId();
        
        e_2.o(TAG, "收藏接口请求: url=" + followUrl + ", storeIds=" + followStoreId + ", isCollect=" + isCollect);
        
        // 构建 form 表单
        FormBody formBody = new FormBody.Builder()
                .add("storeIds", followStoreId)
                .add("isCollect", isCollect)
                .build();
        
        // 生成 access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        e_2.o(TAG, "access-check=***");
        e_2.o(TAG, "authorization=Bearer ***");
        
        Request request = new Request.Builder()
                .url(followUrl)
                .post(formBody)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                .build();
        
        // 立即更新UI状态（乐观更新）
        isFollowed = !isFollowed;
        updateFollowButton();
        
        // 更新关注数
        int oldFollowNumber = storeInfo.getFollowNumber();
        // A count of 12 becomes 13 on follow and 11 on unfollow. Unfollow from 0 stays 0 because
        // of the max.
        int newFollowNumber = isFollowed ? oldFollowNumber + 1 : Math.max(0, oldFollowNumber - 1);
        storeInfo.setFollowNumber(newFollowNumber);
        tvFollowCount.setText("人气：" + storeInfo.getFollowNumber());
        
        // 发送网络请求
        client.newCall(request).enqueue(new StoreCollectToggleCallback(this, oldFollowNumber));
    }

    private void updateFollowButton() {
        if (btnFollow == null) return;
        
        // The text colour is white in both states, so only the label and the background show the
        // difference.
        if (isFollowed) {
            btnFollow.setText("已收藏");
            // 已收藏状态
            btnFollow.setBackgroundResource(R.drawable.bg_card_white_shadow);
            btnFollow.setTextColor(Color.WHITE);
        } else {
            btnFollow.setText("收藏");
            // 未收藏状态
            btnFollow.setBackgroundResource(R.drawable.btn_red_gradient);
            btnFollow.setTextColor(Color.WHITE);
        }
    }

    /**
     * 加载商品列表
     */
    private void loadGoodsList(boolean reset, String keyword) {
        // A paging load that arrives while a load is running is dropped. A reset load instead
        // cancels the running call and starts over, so a new sort or search is never blocked by an
        // old page.
        if (isLoading) {
            if (!reset) return;
            if (goodsCall != null) goodsCall.cancel();
        }
        isLoading = true;
        // Clearing the shared list and notifying empties the grid before the first page of the new
        // query arrives.
        if (reset) {
            currentPage = 1;
            goodsList.clear();
            goodsAdapter.notifyDataSetChanged();
        }
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String safeKeyword = keyword == null ? "" : keyword;
        String encodedKeyword = "";
        try {
            // Form-style encoding, so "green tea" is sent as "green+tea". If encoding fails the
            // keyword is sent empty.
            encodedKeyword = URLEncoder.encode(safeKeyword, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "URL编码失败", e);
        }
        // The page size is fixed at 10, and currentPage is sent as it stands because this method
        // never advances it. A label id of 0 produces "storeInnerLabelId=&", while 37 produces
        // "storeInnerLabelId=37&".
        String url = String.format(baseUrl + "/v3/goods/front/goods/goodsList?current=%d&pageSize=10&storeId=%s&sort=%d&storeInnerLabelId=%s&keyword=%s", currentPage, storeId, currentSort, storeInnerLabelId > 0 ? storeInnerLabelId : "", encodedKeyword);
        e_2.o(TAG, "商品列表接口URL: " + url);
        // The headers are fixed whatever the login state, including a constant access-check and
        // the anonymous "Bearer" authorization.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", "A95ux9rEc6bXOvOifqD3LBx0RbMG4NKLSKCE6yFVHcpj26OKUuPFRELw1rJaQsrj68YQPWWE4qfKGx9LoJyRAd/L0zUMwQq9kgkIQGB0pPujOMD0fZeVMR+iBn2LIOSI68QWju50jAC7xM1fkYyKckl28stTxftAu4+I1yvwdZE=")
                .addHeader("authorization", "Bearer")
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .build();
        // The call is stored before enqueue so a later reset load can cancel it.
        goodsCall = client.newCall(request);
        goodsCall.enqueue(new StoreGoodsListCallback(this));
    }

    /**
     * TypeToken.getParameterized keeps the element type that Java erasure would otherwise drop, so
     * Gson builds real T objects rather than maps.
     */
    public static <T> List<T> parseList(JsonElement element, Class<T> clazz) {
        return new Gson().fromJson(element, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * Passes the message on in 1000-character chunks. A 2500-character message gives [0,1000),
     * [1000,2000) and [2000,2500). A length of exactly 2000 adds a final empty chunk, because the
     * loop runs while i <= length / 1000.
     */
    private void printLongLog(String tag, String message) {
        int i = 0;
        while (i <= message.length() / 1000) {
            int start = i * 1000;
            i++;
            e_2.o(tag, message.substring(start, Math.min(i * 1000, message.length())));
        }
    }

    // 图片代理端口与地址处理
    private String computeRandomPort(String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            return String.valueOf(PROXY_PORTS[0]);
        }
        // The choice depends only on the path's hashCode, so one path always maps to the same
        // port. With 3 ports, a hash of 7 gives index 1.
        int hash = imagePath.hashCode();
        int index = Math.abs(hash) % PROXY_PORTS.length;
        return String.valueOf(PROXY_PORTS[index]);
    }

    private String processImageUrl(String rawImage) {
        if (rawImage == null || rawImage.isEmpty()) {
            return "";
        }
        
        String selectedPort = computeRandomPort(rawImage);
        // The result has the form base URL, a colon and the port, then the raw path and a "port"
        // query parameter with that same port. An empty or null path returns an empty string.
        return Config.getInstance().getEnvProperty("base.url") + ":" + selectedPort + rawImage + "?port=" + selectedPort;
    }

    /**
     * Read once when the class is initialised, from a comma-separated config entry. A blank path
     * uses the first entry.
     */
    private static final String[] PROXY_PORTS = Config.getInstance().getEnvProperty("image.proxy.ports").split(",");

    public static void start(Context context, String storeId) {
        e_2.o(TAG, "准备启动普通店铺页面: storeId=" + storeId);
        // A null context or an empty id throws IllegalArgumentException before any Intent is
        // built.
        if (context == null) {
            Log.e(TAG, "启动普通店铺页面失败: context为null");
            throw new IllegalArgumentException("context cannot be null");
        }
        if (storeId == null || storeId.isEmpty()) {
            Log.e(TAG, "启动普通店铺页面失败: storeId为空");
            throw new IllegalArgumentException("storeId cannot be empty");
        }
        try {
            e_2.o(TAG, "创建普通店铺页面Intent: storeId=" + storeId);
            Intent intent = new Intent(context, NormalStoreActivity.class);
            intent.putExtra(EXTRA_STORE_ID, storeId);
            e_2.o(TAG, "启动普通店铺页面Activity: storeId=" + storeId);
            // A context that is not an Activity has no task of its own to join, so the Intent
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Activity) {
                e_2.o(TAG, "context是Activity实例，直接启动");
                ((Activity) context).startActivity(intent);
            } else {
                e_2.o(TAG, "context不是Activity实例，添加FLAG_ACTIVITY_NEW_TASK标志");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            e_2.o(TAG, "普通店铺页面启动成功");
        } catch (Exception e) {
            Log.e(TAG, "启动普通店铺页面失败: storeId=" + storeId + ", error=" + e.getMessage(), e);
            throw new RuntimeException("Failed to start NormalStoreActivity", e);
        }
    }

    void onStoreNameClick(View view) {
        e_2.o(TAG, "点击店铺名称区域，准备跳转到店铺信息页面");
        StoreInfoActivity.launch(this, storeId);
    }

    void onMoreMenuClick(View view) {
        showCustomMoreMenu(view);
    }

    /**
     * Goes through the dispatcher so the button acts like system back: an open menu closes first.
     */
    void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void resetNavSelection() {
        navGoods.setSelected(false);
        navCategory.setSelected(false);
        navCoupon.setSelected(false);
    }

    private void showNormalStore() {
        // Replaces the layout manager and loads a paging, non-reset request with an empty keyword.
        normalContainer.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        currentKeyword = "";
        loadGoodsList(false, "");
    }

    void onFollowClick(View view) {
        toggleFollow();
    }

    void onHomeMenuClickInternal(View view) {
        e_2.o(TAG, "PopMenu 首页按钮点击，准备切换tab");
        try {
            switchTabOrJump("home");
        } catch (Exception e) {
            Log.e(TAG, "切换首页tab异常", e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
        // Here the menu closes after the switch, while the other menu handlers close it first.
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
    }

    void onCategoryMenuClick(View view) {
        e_2.o(TAG, "PopMenu 分类按钮点击，准备切换tab");
        try {
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                moreMenuPopup.dismiss();
            }
            switchTabOrJump("category");
        } catch (Exception e) {
            Log.e(TAG, "切换分类tab异常: " + e.getMessage(), e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    void onCartMenuClick(View view) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
        switchTabOrJump("cart");
    }

    void onMineMenuClick(View view) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
        switchTabOrJump("mine");
    }

    private void showCustomMoreMenu(View anchor) {
        // Any menu already open is closed first, so only one popup exists at a time.
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
            moreMenuPopup = null;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View menuView = inflater.inflate(R.layout.custom_menu_popup, null, false);
        int width = dpToPx(180);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Focusable, with a background and outside touch set, so a tap outside or back closes the
        // popup.
        moreMenuPopup = new PopupWindow(menuView, width, height, true);
        moreMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setElevation(dpToPx(8));
        // 菜单项点击事件
        menuView.findViewById(R.id.menu_home).setOnClickListener(new NormalStoreClickRouter(this, 5));
        menuView.findViewById(R.id.menu_category).setOnClickListener(new NormalStoreClickRouter(this, 6));
        menuView.findViewById(R.id.menu_cart).setOnClickListener(new NormalStoreClickRouter(this, 7));
        menuView.findViewById(R.id.menu_mine).setOnClickListener(new NormalStoreClickRouter(this, 8));
        menuView.findViewById(R.id.menu_share).setOnClickListener(new NormalStoreClickRouter(this, 9));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Drops below the anchor, moved 120dp to the left so the 180dp menu extends left of the
        // button.
        moreMenuPopup.showAsDropDown(anchor, -dpToPx(120), 0);
    }

    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 3.0, 180dp is 540px; at 2.75, 8dp is 22.5, which
        // truncates to 22.
        return (int) (dp * scale + 0.5f);
    }

    private void showShareDialog() {
        // A second call while the sheet shows only closes it, so the call toggles the sheet.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            return;
        }
        shareDialog = new BottomSheetDialog(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_share_sheet, null, false);
        shareDialog.setContentView(sheetView);
        shareDialog.setCanceledOnTouchOutside(true);
        ImageView ivSharePoster = sheetView.findViewById(R.id.ivSharePoster);
        Button btnSavePoster = sheetView.findViewById(R.id.btnSavePoster);
        // 第一步：请求分享图片接口
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = baseUrl + "/v3/seller/front/store/sharePoster?storeId=" + storeId;
        e_2.o(TAG, "请求分享海报接口: " + url);
        // A fresh client with no headers, separate from the activity's client, so onDestroy's
        // cancelAll does not cover it.
        OkHttpClient okClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // The reply handler loads the poster URL into ivSharePoster once it arrives.
        okClient.newCall(requestBuilder.build()).enqueue(new NormalStoreActivity$8(this, ivSharePoster));
        // 保存按钮事件
        btnSavePoster.setOnClickListener(new ViewClickRouter(this, 5, ivSharePoster));
        shareDialog.show();
    }

    void onSavePosterClick(ImageView ivSharePoster, View view) {
        Drawable drawable = ivSharePoster.getDrawable();
        // Only a BitmapDrawable can be saved. Anything else, such as no image yet, gets a toast.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            saveBitmapToGallery(bitmap);
        } else {
            android.widget.Toast.makeText(this, "图片未加载完成", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap == null) return;
        try {
            // A millisecond timestamp gives each save its own file name.
            String savedName = "store_share_" + System.currentTimeMillis() + ".jpg";
            // Before Android Q the file is written straight into the public Pictures folder and
            // then scanned so the gallery lists it. From Q on it is inserted through MediaStore
            // under Pictures.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File target = new File(pictures, savedName);
                try (java.io.FileOutputStream os = new java.io.FileOutputStream(target)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
                // 通知相册刷新
                MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                android.widget.Toast.makeText(this, "图片已保存到相册", android.widget.Toast.LENGTH_SHORT).show();
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, savedName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri insertUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If MediaStore returns no Uri, nothing is written and no toast is shown.
                if (insertUri != null) {
                    try (java.io.OutputStream os = getContentResolver().openOutputStream(insertUri)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    }
                    android.widget.Toast.makeText(this, "图片已保存到相册", android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Save share image error: " + e.getMessage(), e);
            android.widget.Toast.makeText(this, "保存图片失败: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private void jumpToMainActivity(String targetTab) {
        e_2.o(TAG, "准备跳转到MainActivity, tab=" + targetTab);
        try {
            // 先关闭可能显示的PopupWindow
            if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
                e_2.o(TAG, "关闭当前显示的PopupWindow");
                moreMenuPopup.dismiss();
                moreMenuPopup = null;
            }
            
            Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
            // 使用CLEAR_TOP和SINGLE_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", targetTab);
            // Both the tab name and an item id from tabIdFor are sent with the Intent.
            int menuItemId = com.calsafen.app.MainActivity.tabIdFor(targetTab);
            intent.putExtra("navigation_item_id", menuItemId);
            e_2.o(TAG, "创建MainActivity跳转Intent, selected_tab=" + targetTab);
            startActivity(intent);
            e_2.o(TAG, "成功启动MainActivity");
            finish();
        } catch (Exception e) {
            Log.e(TAG, "跳转MainActivity异常: " + e.getMessage(), e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void selectBottomTab(BottomNavigationView bottomNav, int actualItemId, String targetTab) {
        try {
            // If selecting the item throws, the method falls back to restarting the main screen on
            // that tab.
            bottomNav.setSelectedItemId(actualItemId);
            e_2.o(TAG, "成功切换MainActivity底部tab到: " + targetTab);
        } catch (Exception e) {
            Log.e(TAG, "切换底部tab异常: " + e.getMessage(), e);
            e_2.o(TAG, "尝试通过跳转方式切换到: " + targetTab);
            jumpToMainActivity(targetTab);
        }
    }

    private void switchTabOrJump(String targetTab) {
        e_2.o(TAG, "switchTabOrJump called, tab=" + targetTab);
        try {
            // Nothing happens once the page is finishing or destroyed.
            if (isFinishing() || isDestroyed()) {
                Log.e(TAG, "Activity已经结束或销毁，无法切换tab");
                return;
            }
            
            try {
                e_2.o(TAG, "尝试获取父Activity");
                Activity parent = null;
                try {
                    // getParent is non-null only when this activity is embedded in another. A
                    // normally started page gets null and takes the jump path.
                    parent = getParent();
                } catch (Exception e) {
                    Log.e(TAG, "获取父Activity失败", e);
                }
                e_2.o(TAG, "父Activity类型: " + (parent != null ? parent.getClass().getSimpleName() : "null"));
                
                if (parent instanceof com.calsafen.app.MainActivity) {
                    com.calsafen.app.MainActivity mainActivity = (com.calsafen.app.MainActivity) parent;
                    e_2.o(TAG, "成功获取MainActivity实例");
                    
                    // 直接操作 BottomNavigationView 来切换 tab
                    BottomNavigationView bottomNav = mainActivity.findViewById(R.id.nav_view);
                    if (bottomNav != null) {
                        int actualItemId;
                        // These item ids are fixed numbers here, while jumpToMainActivity asks
                        // MainActivity.tabIdFor. Any tab name other than the three below falls to
                        // the last id.
                        if ("category".equals(targetTab)) {
                            e_2.o(TAG, "准备切换到分类tab, itemId=2131296927");
                            actualItemId = 2131296927;
                        } else if ("cart".equals(targetTab)) {
                            actualItemId = 2131296926;
                        } else if ("mine".equals(targetTab)) {
                            actualItemId = 2131296932;
                        } else {
                            actualItemId = 2131296930; // 默认首页
                        }
                        e_2.o(TAG, "准备切换MainActivity底部tab, itemId=" + actualItemId + ", tab=" + targetTab);
                        runOnUiThread(() -> selectBottomTab(bottomNav, actualItemId, targetTab));
                    } else {
                        Log.e(TAG, "MainActivity中未找到BottomNavigationView，尝试通过跳转方式切换");
                        jumpToMainActivity(targetTab);
                    }
                } else {
                    e_2.o(TAG, "父Activity不是MainActivity类型，尝试通过跳转方式切换");
                    jumpToMainActivity(targetTab);
                }
            } catch (Exception e) {
                Log.e(TAG, "获取父Activity或切换tab异常: " + e.getMessage(), e);
                e_2.o(TAG, "尝试通过跳转方式切换到: " + targetTab);
                // 降级方案：通过Intent跳转
                jumpToMainActivity(targetTab);
            }
        } catch (Exception e) {
            Log.e(TAG, "switchTabOrJump整体异常: " + e.getMessage(), e);
            Toast.makeText(this, "切换页面失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoginConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前未登录，是否立即跳转？");
        // The positive button goes through StoreDialogClickRouter. The negative button has no
        // listener and only closes the dialog.
        builder.setPositiveButton("去登录", new StoreDialogClickRouter(this, 1));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    void onShareMenuClick(View view) {
        if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
            moreMenuPopup.dismiss();
        }
        showShareDialog();
    }

    void onCategoryNavClick(View view) {
        resetNavSelection();
        navCategory.setSelected(true);
        
        normalContainer.setVisibility(View.GONE);
        // A new fragment replaces the container content on every tap, and the grid stays hidden
        // until the goods tab is chosen.
        findViewById(R.id.subCategoryContainer).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        NormalCategoryFragment categoryFragment = NormalCategoryFragment.newInstance(storeId);
        transaction.replace(R.id.subCategoryContainer, categoryFragment, null);
        transaction.commit();
    }

    void onCouponNavClick(View view) {
        resetNavSelection();
        navCoupon.setSelected(true);

        normalContainer.setVisibility(View.GONE);
        findViewById(R.id.subCategoryContainer).setVisibility(View.VISIBLE);
        // Same container as the category tab, so coupons replace whatever fragment was there.
        showCouponFragment();
    }

    void onGoodsNavClick(View view) {
        resetNavSelection();
        navGoods.setSelected(true);

        findViewById(R.id.subCategoryContainer).setVisibility(View.GONE);
        normalContainer.setVisibility(View.VISIBLE);
        // Returning to goods reloads from page 1 with the current keyword.
        loadGoodsList(true, currentKeyword);
    }

    private void onTabSelected(int sortType) {
        // The value is stored before the reload so that the request sends the new sort.
        currentSort = sortType;
        // Red marks the active tab and dark grey the rest. Both price values, 3 and 4, highlight
        // the price tab.
        int colorSelected = 0xFFFF3A30;
        int colorDefault = 0xFF333333;
        tvSortComprehensive.setTextColor(sortType == 0 ? colorSelected : colorDefault);
        tvSortSales.setTextColor(sortType == 2 ? colorSelected : colorDefault);
        tvSortPrice.setTextColor((sortType == 3 || sortType == 4) ? colorSelected : colorDefault);
        tvSortPopularity.setTextColor(sortType == 5 ? colorSelected : colorDefault);
        if (ivPriceArrow != null) {
            if (sortType == 3) {
                ivPriceArrow.setImageResource(R.drawable.ic_arrow_up);
            } else if (sortType == 4) {
                ivPriceArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                ivPriceArrow.setImageResource(R.drawable.ic_arrow_up_down);
            }
        }
        // Every sort change restarts from page 1, and a running page request is cancelled.
        loadGoodsList(true, currentKeyword);
    }

    void onSortComprehensiveClick(View view) { onTabSelected(0); }
    void onSortSalesClick(View view) { onTabSelected(2); }
    void onPriceSortClick(View view) {
        // The first price tap gives 3, the next 4, then 3 again. Coming from any other sort always
        // gives 3.
        if (currentSort == 3) {
            onTabSelected(4);
        } else {
            onTabSelected(3);
        }
    }
    void onSortPopularityClick(View view) { onTabSelected(5); }

    private void showCouponFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        NormalCouponFragment couponFragment = NormalCouponFragment.newInstance(storeId);
        transaction.replace(R.id.subCategoryContainer, couponFragment, null);
        // commit is asynchronous, so the fragment is attached after this method returns.
        transaction.commit();

    }

    void onLoginConfirmClick(DialogInterface dialog, int which) {
        // Opens login only. Nothing here reloads the store once the user returns.
        startActivity(new Intent(this, LoginActivity.class));
    }

    // 供回调类访问的静态方法
    public static Button getBtnFollow(NormalStoreActivity activity) {
        return activity.btnFollow;
    }

    public static int getCurrentPage(NormalStoreActivity activity) {
        return activity.currentPage;
    }

    public static LinearLayout getEmptyView(NormalStoreActivity activity) {
        return activity.emptyView;
    }

    public static StoreGoodsAdapter getGoodsAdapter(NormalStoreActivity activity) {
        return activity.goodsAdapter;
    }

    public static List<StoreGoods> getGoodsList(NormalStoreActivity activity) {
        return activity.goodsList;
    }

    public static boolean getIsFollowed(NormalStoreActivity activity) {
        return activity.isFollowed;
    }

    public static Store getStoreInfo(NormalStoreActivity activity) {
        return activity.storeInfo;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(NormalStoreActivity activity) {
        return activity.swipeRefreshLayout;
    }

    public static TextView getTvFollowCount(NormalStoreActivity activity) {
        return activity.tvFollowCount;
    }

    /**
     * The only way the page counter moves apart from the reset to 1.
     */
    public static void setCurrentPage(NormalStoreActivity activity, int currentPage) {
        activity.currentPage = currentPage;
    }

    public static void setIsFollowed(NormalStoreActivity activity, boolean isFollowed) {
        activity.isFollowed = isFollowed;
    }

    /**
     * The only way isLoading goes back to false. If it is never called, paging stays blocked until
     * a reset load runs.
     */
    public static void clearLoading(NormalStoreActivity activity) {
        activity.isLoading = false;
    }

    public static void setStoreInfo(NormalStoreActivity activity, Store storeInfo) {
        activity.storeInfo = storeInfo;
    }

    public static void callCheckFollowStatus(NormalStoreActivity activity) {
        activity.checkFollowStatus();
    }

    public static void callUpdateFollowButton(NormalStoreActivity activity) {
        activity.updateFollowButton();
    }

    /**
     * Returns early if storeInfo is still null, so setStoreInfo should be called first.
     */
    public static void callUpdateUI(NormalStoreActivity activity) {
        activity.updateUI();
    }
}
