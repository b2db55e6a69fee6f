/*
 * Shows one store's detail page. It reads a store id from the launching Intent, binds the views,
 * then loads the store detail in one of two ways: from a five-minute cache in SharedPreferences,
 * or through an authenticated OkHttp GET whose response goes to DetailResponseCallback. updateUi
 * fills in the name, follow count, three scores, business text and up to three license images.
 * showLoading and showError switch among the loading, content and error views. The isLoading flag
 * is set by showLoading(true) and cleared by showLoading(false) or showError, and while it is set
 * a second load cannot start. Each path also stops the pull-to-refresh animation.
 */
package com.calsafen.app.activity;

import store.DetailResponseCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.common.TaskHolder;
import app.common.CipherUtils;
import app.common.ImageLoader;

import base.BaseActivity;

import util.AppLog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.StoreDetailResponse;
import com.calsafen.app.ui.widget.StarRatingView;

import util.UrlUtils;

import org.json.JSONObject;

public class StoreInfoActivity extends BaseActivity {
    private static final String TAG = "StoreInfoActivity";
    public static final int DEFAULT_INDEX;
    /**
     * Created once, by the first onCreate that finds it null, and then reused by every later
     * instance of this page. Its payload is cast to the SharedPreferences that holds cached store
     * detail.
     */
    private static TaskHolder sharedCacheHolder;
    public TaskHolder cacheManager;
    public Gson gson;

    // 视图组件
    public ImageView storeLogoView;
    public TextView storeNameView;
    public TextView followNumberView;
    public StarRatingView descriptionStarRating;
    public StarRatingView serviceStarRating;
    public StarRatingView deliverStarRating;
    public TextView descriptionScoreView;
    public TextView serviceScoreView;
    public TextView deliverScoreView;
    public TextView companyNameView;
    public TextView farmHouseNameView;
    public TextView addressView;
    public TextView createTimeView;
    public TextView mainBusinessView;
    public ImageView businessLicenseView;
    public ImageView foodProductionLicenseView;
    public ImageView foodBusinessLicenseView;
    public SwipeRefreshLayout swipeRefreshLayout;

    // 状态控制
    public boolean isLoading = false;

    /**
     * Set from the "storeId" extra that launch writes. It forms both the cache key and the request
     * query.
     */
    public String storeId;
    public ViewGroup contentView;
    public View loadingView;
    public View errorView;
    public TextView errorTextView;
    public Button retryButton;

    static {
        // DEFAULT_INDEX is fixed at 0 in the static initializer.
        DEFAULT_INDEX = 0;
    }

    /**
     * 启动店铺信息页面
     */
    public static void launch(android.app.Activity activity, String storeId) {
        e_2.o(TAG, "准备启动店铺信息页面: storeId=" + storeId);
        // The extra name must match the one onCreate reads. A null storeId is still passed, and
        // onCreate then closes the page.
        Intent intent = new Intent(activity, StoreInfoActivity.class);
        intent.putExtra("storeId", storeId);
        activity.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e_2.o(TAG, "onCreate called");
        setContentView(R.layout.activity_store_info);

        // 获取传入的店铺ID
        storeId = getIntent().getStringExtra("storeId");
        AppLog.logWithId(new StringBuilder("获取到的storeId: "), storeId, TAG);
        if (storeId == null || storeId.isEmpty()) {
            Log.e(TAG, "storeId为空，结束Activity");
            Toast.makeText(this, "店铺ID不能为空", Toast.LENGTH_SHORT).show();
            finish();
            // The return is needed because finish() does not end onCreate. Without it the code
            // below would bind views and send a request for an absent id.
            return;
        }

        // 初始化工具类
        TaskHolder holder;
        // The null check and the assignment share one synchronized block, so two threads cannot
        // each build a holder. The result is then copied into cacheManager.
        synchronized (TaskHolder.class) {
            if (sharedCacheHolder == null) {
                sharedCacheHolder = new TaskHolder(this);
            }
            holder = sharedCacheHolder;
        }
        cacheManager = holder;
        gson = new Gson();

        // 初始化视图
        e_2.o(TAG, "开始初始化视图");
        try {
            // 设置返回按钮
            ImageView backButton = findViewById(R.id.btn_back);
            if (backButton != null) {
                e_2.o(TAG, "找到返回按钮，设置点击事件");
                backButton.setOnClickListener(v -> {
                    e_2.o(TAG, "返回按钮被点击");
                    finish();
                });
            } else {
                Log.e(TAG, "未找到返回按钮");
            }

            storeLogoView = findViewById(R.id.store_logo);
            storeNameView = findViewById(R.id.store_name);
            followNumberView = findViewById(R.id.store_follow_number);
            companyNameView = findViewById(R.id.store_company_name);
            farmHouseNameView = findViewById(R.id.store_farm_house_name);
            addressView = findViewById(R.id.store_address);
            createTimeView = findViewById(R.id.store_create_time);
            mainBusinessView = findViewById(R.id.store_main_business);
            businessLicenseView = findViewById(R.id.store_business_license);
            foodProductionLicenseView = findViewById(R.id.store_food_production_license);
            foodBusinessLicenseView = findViewById(R.id.store_food_business_license);
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

            contentView = findViewById(R.id.content_view);
            loadingView = findViewById(R.id.loading_view);
            errorView = findViewById(R.id.error_view);
            errorTextView = findViewById(R.id.error_text);
            retryButton = findViewById(R.id.btn_retry);
            // 初始化评分卡片
            View includedRatingView = findViewById(R.id.include_rating_card);
            // If the included rating card is absent, all six rating fields stay null, and updateUi
            // skips them through its null checks.
            if (includedRatingView == null) {
                Log.e(TAG, "评分卡片View为null，检查布局文件和ID");
            } else {
                descriptionStarRating = includedRatingView.findViewById(R.id.description_star_rating);
                serviceStarRating = includedRatingView.findViewById(R.id.service_star_rating);
                deliverStarRating = includedRatingView.findViewById(R.id.deliver_star_rating);
                e_2.o(TAG, "评分卡片控件初始化完成: " +
                        descriptionStarRating + ", " +
                        serviceStarRating + ", " +
                        deliverStarRating);
            }

            if (includedRatingView != null) {
                descriptionScoreView = includedRatingView.findViewById(R.id.description_score);
                serviceScoreView = includedRatingView.findViewById(R.id.service_score);
                deliverScoreView = includedRatingView.findViewById(R.id.deliver_score);
            }

            // 设置重试按钮点击事件
            retryButton.setOnClickListener(v -> {
                // Retry always forces a network load and bypasses the cache.
                loadStoreDetail(true);
            });


            e_2.o(TAG, "所有视图初始化完成");
        } catch (Exception e) {
            Log.e(TAG, "初始化视图时发生错误", e);
            Toast.makeText(this, "初始化页面失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        // 设置下拉刷新
        e_2.o(TAG, "设置下拉刷新监听器");
        swipeRefreshLayout.setColorSchemeResources(R.color.green_558b2f);
        // Pull-to-refresh starts only when contentView is at the top. A positive scrollY tells the
        // layout that the child can still scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> contentView.getScrollY() > 0);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        e_2.o(TAG, "下拉刷新监听器设置完成");

        // 加载店铺详情
        loadStoreDetail(true);
        e_2.o(TAG, "onCreate completed");
    }

    @Override
    public final void onStart() {
        super.onStart();
        e_2.o(TAG, "onStart called");
    }

    @Override
    public final void onResume() {
        super.onResume();
        e_2.o(TAG, "onResume called");
    }

    @Override
    public final void onPause() {
        super.onPause();
        e_2.o(TAG, "onPause called");
    }

    @Override
    public final void onStop() {
        super.onStop();
        e_2.o(TAG, "onStop called");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        e_2.o(TAG, "onDestroy called");
        // 清理资源
        if (swipeRefreshLayout != null) {
            // Dropping the listener here means no later refresh gesture reaches loadStoreDetail
            // after the page is destroyed.
            swipeRefreshLayout.setOnRefreshListener(null);
        }
    }

    /**
     * 下拉刷新时调用
     */
    private void onRefresh() {
        e_2.o(TAG, "下拉刷新被触发: isLoading=" + isLoading + ", swipeRefreshLayout.isRefreshing=" +
                (swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false));
        // When no load is running, this starts a forced network load, and that load's
        // showLoading(true) stops the spinner. Otherwise the spinner is stopped here, because no
        // new load will end it.
        if (!isLoading) {
            loadStoreDetail(true);
        } else {
            e_2.o(TAG, "正在加载中，忽略下拉刷新");
            // 确保停止刷新动画
            if (swipeRefreshLayout != null) {
                boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
                swipeRefreshLayout.setRefreshing(false);
                e_2.o(TAG, "停止下拉刷新动画: wasRefreshing=" + wasRefreshing);
            } else {
                Log.e(TAG, "swipeRefreshLayout 为空，无法停止刷新动画");
            }
        }
    }

    /**
     * 加载店铺详情数据
     * @param forceRefresh 是否强制刷新，忽略缓存
     */
    public final void loadStoreDetail(boolean forceRefresh) {
        e_2.o(TAG, "开始加载店铺详情: forceRefresh=" + forceRefresh +
                ", isLoading=" + isLoading +
                ", swipeRefreshLayout.isRefreshing=" +
                (swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false));

        // isLoading is true from showLoading(true) until showLoading(false) or showError. A call
        // made in that window only stops the spinner and returns.
        if (isLoading) {
            e_2.o(TAG, "正在加载中，忽略新的加载请求");
            // 确保停止刷新动画
            if (swipeRefreshLayout != null) {
                boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
                swipeRefreshLayout.setRefreshing(false);
                e_2.o(TAG, "停止下拉刷新动画: wasRefreshing=" + wasRefreshing);
            } else {
                Log.e(TAG, "swipeRefreshLayout 为空，无法停止刷新动画");
            }
            return;
        }

        // 尝试从缓存加载
        String cacheKey = "store_detail_" + storeId;
        String currentStoreId = this.storeId;
        SwipeRefreshLayout currentSwipeRefreshLayout = this.swipeRefreshLayout;
        e_2.o(TAG, "加载店铺详情参数: storeId=" + currentStoreId +
                ", forceRefresh=" + forceRefresh +
                ", cacheKey=" + cacheKey +
                ", swipeRefreshLayout.isRefreshing=" +
                (currentSwipeRefreshLayout != null ? currentSwipeRefreshLayout.isRefreshing() : false));
        // Every call in this class passes true, so this cache branch runs only when some caller
        // passes false.
        if (!forceRefresh) {
            e_2.o(TAG, "尝试从缓存加载数据");
            String cachedJson = ((SharedPreferences) cacheManager.payload).getString(cacheKey, null);
            if (cachedJson != null) {
                e_2.o(TAG, "找到缓存数据，检查是否过期");
                // The timestamp key is built from the same prefix, the storeId and the "_time"
                // suffix.
                String timeKey = UrlUtils.concat(new StringBuilder("store_detail_"), storeId, "_time");
                // A missing time entry reads as 0, so the age equals the current epoch time and
                // the entry counts as expired.
                long cacheTime = ((SharedPreferences) cacheManager.payload).getLong(timeKey, 0L);
                long currentTime = System.currentTimeMillis();
                // Five minutes is 300000 ms. For example, a cacheTime of 1000000 and a currentTime
                // of 1250000 give an age of 250000, so the cache is used. At a currentTime of
                // 1300001 the age passes the limit and the network path runs.
                boolean expired = currentTime - cacheTime > 5 * 60 * 1000;
                e_2.o(TAG, String.format("检查缓存过期: cacheTime=%d, currentTime=%d, expired=%b",
                        cacheTime, currentTime, expired));
                if (!expired) {
                    e_2.o(TAG, "缓存数据未过期，使用缓存数据");
                    try {
                        // A parse exception, a null response or null data falls through to the
                        // network load below. None of them shows an error.
                        StoreDetailResponse response = gson.fromJson(cachedJson, StoreDetailResponse.class);
                        if (response != null && response.getData() != null) {
                            e_2.o(TAG, "成功解析缓存数据，更新UI");
                            updateUi(response.getData());
                            // 确保停止刷新动画
                            if (swipeRefreshLayout != null) {
                                boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
                                swipeRefreshLayout.setRefreshing(false);
                                e_2.o(TAG, "缓存加载完成，停止下拉刷新动画: wasRefreshing=" + wasRefreshing);
                            }
                            // Returning here skips showLoading, so isLoading stays false and the
                            // loading, content and error views keep their current visibility.
                            return;
                        } else {
                            Log.w(TAG, "缓存数据解析结果为空");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析缓存数据失败", e);
                    }
                } else {
                    e_2.o(TAG, "缓存数据已过期");
                }
            } else {
                e_2.o(TAG, "未找到缓存数据");
            }
        } else {
            e_2.o(TAG, "强制刷新模式，跳过缓存检查");
        }

        // 从网络加载
        showLoading(true);
        OkHttpClient httpClient = new OkHttpClient();

        // 获取认证信息
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String token = "";
        String random = "";
        // authInfo is a JSON string. If it is absent or fails to parse, token and random stay
        // empty. The request still goes out, with an authorization header of "Bearer " and an
        // access check built from an empty random.
        String authInfo = prefs.getString("authInfo", "");
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authObj = new JSONObject(authInfo);
                token = authObj.optString("access_token", "");
                random = authObj.optString("random", "");
                e_2.o(TAG, "获取到认证信息: token存在=" + !token.isEmpty() + ", random存在=" + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }

        // 构建请求
        String path = "/v3/seller/front/store/detail?storeId=" + storeId;
        // The access check is computed from random and the full path including its query, which is
        // the same string joined onto the base URL below.
        String accessCheck = CipherUtils.buildAccessCheck(random, path);
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.join(baseUrl, path);
        String query = "storeId=" + storeId;

        e_2.o(TAG, "API请求信息:\n" +
                "URL: " + url + "\n" +
                "Path: /v3/seller/front/store/detail\n" +
                "Query: " + query + "\n" +
                "Access-Check: " + accessCheck);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("authorization", "Bearer " + token);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        // All headers are added before get() and build(). The request is sent only after that.
        builder.get();

        // enqueue returns at once, and OkHttp delivers the result to DetailResponseCallback on a
        // background thread. The callback receives this activity, the URL, the login_info
        // preferences and the cache key. Until showLoading(false) or showError runs, isLoading
        // stays true and blocks further loads.
        httpClient.newCall(builder.build())
.enqueue(new DetailResponseCallback(this, url,prefs,cacheKey));
    }

    /**
     * 更新UI显示店铺信息
     */
    public final void updateUi(StoreDetailResponse.StoreDetail data) {
        e_2.o(TAG, "开始更新UI: swipeRefreshLayout.isRefreshing=" +
                (swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false));

        // Null data goes straight to the error view, and none of the fields below are touched.
        if (data == null) {
            Log.e(TAG, "店铺数据为空");
            showError("店铺数据为空");
            // 确保停止刷新动画
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        e_2.o(TAG, String.format("更新店铺信息: name=%s, followNumber=%d",
                data.getStoreName(), data.getFollowNumber()));

        // Any exception in this block, for example Float.parseFloat on a null or non-numeric
        // score, lands in the catch and switches to the error view. Views set before the throw,
        // such as the logo, name and follow count, keep their new values.
        try {
            // 加载店铺Logo
            String logoUrl = data.getStoreLogo();
            ImageLoader.loadCategoryImage(this, logoUrl, storeLogoView);
            e_2.o(TAG, "调用ImageLoader.loadCategoryImage加载logo, storeLogo=" + logoUrl);

            // 设置店铺名称和关注数
            storeNameView.setText(data.getStoreName());
            followNumberView.setText(String.format("关注数：%d", data.getFollowNumber()));

            // 设置评分
            float serviceScore = Float.parseFloat(data.getServiceScore());
            float deliverScore = Float.parseFloat(data.getDeliverScore());
            float descriptionScore = Float.parseFloat(data.getDescriptionScore());

            // 设置评分控件
            if (serviceStarRating != null) {
                // Each star and score view may be null when the rating card was missing, so each
                // one is checked separately.
                serviceStarRating.setStarRating(serviceScore);
            }
            if (deliverStarRating != null) {
                deliverStarRating.setStarRating(deliverScore);
            }
            if (descriptionStarRating != null) {
                descriptionStarRating.setStarRating(descriptionScore);
            }

            // 同步更新分数文本
            if (serviceScoreView != null) {
                serviceScoreView.setText(String.format("%.1f", serviceScore));
            }
            if (deliverScoreView != null) {
                deliverScoreView.setText(String.format("%.1f", deliverScore));
            }
            if (descriptionScoreView != null) {
                descriptionScoreView.setText(String.format("%.1f", descriptionScore));
            }

            // 设置经营信息
            companyNameView.setText(data.getCompanyName());
            farmHouseNameView.setText(data.getBenefitFarmHouseName());
            addressView.setText(data.getAddress());
            createTimeView.setText(data.getCreateTime());
            mainBusinessView.setText(data.getMainBusiness());

            // 加载证件图片
            String businessLicenseUrl = data.getBusinessLicenseImage();
            if (businessLicenseUrl != null && !businessLicenseUrl.isEmpty()) {
                e_2.o(TAG, "=== 营业执照图片加载开始 ===");
                e_2.o(TAG, "原始路径: " + businessLicenseUrl);
                // rewriteUrl is called here only to build the logged text. loadLicenseImage
                // receives the original path.
                e_2.o(TAG, "处理后完整路径: " + ImageLoader.rewriteUrl(businessLicenseUrl));

                if (businessLicenseView != null) {
                    businessLicenseView.setVisibility(View.VISIBLE);
                    ImageLoader.loadLicenseImage(this, businessLicenseUrl, businessLicenseView);
                    e_2.o(TAG, "已调用ImageLoader.loadLicenseImage加载营业执照图片");
                } else {
                    Log.e(TAG, "ivBusinessLicense为null，无法加载图片");
                }
                e_2.o(TAG, "=== 营业执照图片加载结束 ===");
            } else {
                Log.w(TAG, "营业执照图片URL为空");
                if (businessLicenseView != null) {
                    businessLicenseView.setVisibility(View.GONE);
                    e_2.o(TAG, "已隐藏营业执照图片视图");
                }
            }

            // The food production license view takes its value from getPersonCardUp, and the food
            // business license view below takes its value from getPersonCardDown.
            String foodProductionLicenseUrl = data.getPersonCardUp();
            if (foodProductionLicenseUrl != null && !foodProductionLicenseUrl.isEmpty()) {
                e_2.o(TAG, "=== 食品生产许可证图片加载开始 ===");
                e_2.o(TAG, "原始路径: " + foodProductionLicenseUrl);
                e_2.o(TAG, "处理后完整路径: " + ImageLoader.rewriteUrl(foodProductionLicenseUrl));

                if (foodProductionLicenseView != null) {
                    foodProductionLicenseView.setVisibility(View.VISIBLE);
                    ImageLoader.loadLicenseImage(this, foodProductionLicenseUrl, foodProductionLicenseView);
                    e_2.o(TAG, "已调用ImageLoader.loadLicenseImage加载食品生产许可证图片");
                } else {
                    Log.e(TAG, "ivFoodProductionLicense为null，无法加载图片");
                }
                e_2.o(TAG, "=== 食品生产许可证图片加载结束 ===");
            } else {
                Log.w(TAG, "食品生产许可证图片URL为空");
                if (foodProductionLicenseView != null) {
                    foodProductionLicenseView.setVisibility(View.GONE);
                    e_2.o(TAG, "已隐藏食品生产许可证图片视图");
                }
            }

            String foodBusinessLicenseUrl = data.getPersonCardDown();
            if (foodBusinessLicenseUrl != null && !foodBusinessLicenseUrl.isEmpty()) {
                e_2.o(TAG, "=== 食品经营许可证图片加载开始 ===");
                e_2.o(TAG, "原始路径: " + foodBusinessLicenseUrl);
                e_2.o(TAG, "处理后完整路径: " + ImageLoader.rewriteUrl(foodBusinessLicenseUrl));

                if (foodBusinessLicenseView != null) {
                    foodBusinessLicenseView.setVisibility(View.VISIBLE);
                    ImageLoader.loadLicenseImage(this, foodBusinessLicenseUrl, foodBusinessLicenseView);
                    e_2.o(TAG, "已调用ImageLoader.loadLicenseImage加载食品经营许可证图片");
                } else {
                    Log.e(TAG, "ivFoodBusinessLicense为null，无法加载图片");
                }
                e_2.o(TAG, "=== 食品经营许可证图片加载结束 ===");
            } else {
                Log.w(TAG, "食品经营许可证图片URL为空");
                if (foodBusinessLicenseView != null) {
                    foodBusinessLicenseView.setVisibility(View.GONE);
                    e_2.o(TAG, "已隐藏食品经营许可证图片视图");
                }
            }

            e_2.o(TAG, "所有UI元素更新完成");

        } catch (Exception e) {
            // The error text is the StringBuilder returned by AppLog.formatError with the
            // exception message appended. A null message appends the text "null".
            showError(AppLog.formatError(TAG, "更新UI时发生错误", e, "更新界面失败: ")
                    .append(e.getMessage()).toString());
        }
    }

    /**
     * 显示加载状态
     */
    public final void showLoading(boolean show) {
        e_2.o(TAG, "设置加载状态: show=" + show +
                ", isLoading=" + isLoading +
                ", swipeRefreshLayout.isRefreshing=" +
                (swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false));

        // isLoading mirrors show, so showLoading(true) opens the guard in loadStoreDetail and
        // showLoading(false) closes it.
        isLoading = show;
        // Showing the loading view also hides the error view, so a retry from the error screen
        // replaces it.
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            e_2.o(TAG, "显示加载视图");
        } else {
            // The false branch reveals the content but does not change errorView.
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            e_2.o(TAG, "显示内容视图");
        }

        // 确保在任何情况下都停止下拉刷新动画
        if (swipeRefreshLayout != null) {
            boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
            // The spinner is stopped in both branches. A forced load started from onRefresh
            // therefore shows the full-screen loading view in place of the pull indicator.
            swipeRefreshLayout.setRefreshing(false);
            e_2.o(TAG, "停止下拉刷新动画: wasRefreshing=" + wasRefreshing);
        } else {
            Log.e(TAG, "swipeRefreshLayout 为空，无法停止刷新动画");
        }
    }

    /**
     * 显示错误信息
     */
    public final void showError(String message) {
        e_2.o(TAG, "显示错误信息: message=" + message +
                ", swipeRefreshLayout.isRefreshing=" +
                (swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false));

        // Clearing isLoading here lets the retry button, which calls loadStoreDetail(true), start
        // a new load instead of being turned away by the guard.
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The content view is hidden, so the message replaces any earlier store data until a
        // successful load shows the content again.
        errorTextView.setText(message);

        // 确保停止加载动画
        if (swipeRefreshLayout != null) {
            boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
            swipeRefreshLayout.setRefreshing(false);
            e_2.o(TAG, "停止下拉刷新动画: wasRefreshing=" + wasRefreshing);
        } else {
            Log.e(TAG, "swipeRefreshLayout 为空，无法停止刷新动画");
        }
    }
}
