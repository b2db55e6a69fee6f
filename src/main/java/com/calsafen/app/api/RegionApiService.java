/*
 * Wraps the backend's region and goods endpoints behind one lazily created, process-wide instance,
 * turning each request into an asynchronous call whose result reaches a RegionCallback as
 * onSuccess or onError. Region lists, sub-regions, banners and the unfiltered goods list go
 * through a Retrofit ApiService proxy, while region-filtered goods and the no-auth region list
 * build raw OkHttp requests on the shared httpClient and parse the JSON with the shared Gson.
 * Every path applies the same layered checks: a non-2xx status or missing body, then a body code
 * other than 200 (and, in most paths, null data), becomes an Exception carrying the message, while
 * transport failures pass their Throwable through unchanged. Neither the Retrofit proxy nor
 * httpClient has an interceptor, so these requests carry no auth headers.
 */
package com.calsafen.app.api;

import android.util.Log;

import com.bumptech.glide.DialogCancelListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.BannerData;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.PageData;
import com.calsafen.app.model.RegionCategory;
import com.calsafen.app.model.RegionCategoryListRequest;

import util.LogHelper;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 地区相关API服务
 */
public class RegionApiService {
    /**
     * Level values for the region list; fetchRegions and fetchRegionsNoAuth use them only to label
     * a log line, and any other int is still sent, labelled as other.
     */
    public static final int LEVEL_DOMESTIC = 1;
    public static final int LEVEL_OVERSEAS = -5;
    /**
     * Used only by fetchGoods and fetchRegionsNoAuth; the Retrofit proxy is built without
     * .client(...), so its calls go through Retrofit's own default client instead.
     */
    private OkHttpClient httpClient;
    private Gson gson;
    private ApiService apiService;
    private static final String TAG = "RegionApiService";
    /**
     * Read once in the constructor, so later changes in Config are not seen by this instance. The
     * raw OkHttp paths append paths directly to it, so it must end with a slash, and Retrofit's
     * baseUrl also rejects a URL whose path lacks a trailing slash.
     */
    private String baseUrl;

    // 单例
    private static RegionApiService instance;

    /**
     * 获取RegionApiService实例
     */
    public static RegionApiService getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, under the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (RegionApiService.class) {
                if (instance == null) {
                    instance = new RegionApiService();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private RegionApiService() {
        // 使用统一配置的API基础URL
        this.baseUrl = Config.getApiBaseUrl();

        DialogCancelListener.log(TAG, "初始化RegionApiService，baseUrl=" + baseUrl);

        // 地区相关接口无需认证，不使用认证中间件
        DialogCancelListener.log(TAG, "参考iOS架构 - HomeLinkAPI无认证头设计");
        // The builder gets no interceptors before build(), which is what keeps these requests
        // unauthenticated.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        this.httpClient = httpClientBuilder.build();
        this.gson = new Gson();

        // 创建 Retrofit 实例并创建 ApiService 代理
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The proxy is created once and reused by every Retrofit-based method below.
        this.apiService = retrofit.create(ApiService.class);
    }

    /**
     * 回调接口定义
     */
    public interface RegionCallback<T> {
        void onSuccess(T data);
        /**
         * Receives either the transport Throwable unchanged or an Exception whose message starts
         * with "API错误: " for a bad body code or "HTTP错误: " for a bad HTTP status.
         */
        void onError(Throwable throwable);
    }
    
    /**
     * 获取地区列表
     */
    public void fetchRegions(int level, RegionCallback<PageData<RegionCategory>> callback) {
        // The values 1 and 1000 match current and pageSize in fetchRegionsNoAuth's hand-built
        // body, so only one page of at most 1000 regions is requested; fetchSubRegions fills the
        // last two positions with 2 and a parent code instead of level and null.
        RegionCategoryListRequest request = new RegionCategoryListRequest(1, 1000, level, null);

        DialogCancelListener.log(TAG, "fetchRegions: 开始请求地区列表");
        // For example level 1 logs "(国内)", level -5 logs "(国外)", and level 3 logs "(其他)".
        DialogCancelListener.log(TAG, "fetchRegions: level=" + level + (level == LEVEL_DOMESTIC ? "(国内)" : level == LEVEL_OVERSEAS ? "(国外)" : "(其他)"));
        DialogCancelListener.log(TAG, "fetchRegions: 参考iOS架构 - HomeLinkAPI(level=1), OverseasAPI过滤(level=-5)");

        // Retrofit on Android delivers onResponse and onFailure on the main thread, so callbacks
        // from this method can touch the UI directly.
        apiService.getRegionCategoryList(request).enqueue(new Callback<ApiResponse<PageData<RegionCategory>>>() {
            @Override
            public void onResponse(Call<ApiResponse<PageData<RegionCategory>>> call, Response<ApiResponse<PageData<RegionCategory>>> response) {
                DialogCancelListener.log(TAG, "fetchRegions: 收到响应，code=" + response.code());
                DialogCancelListener.log(TAG, "fetchRegions: 请求URL=" + call.request().url());

                // isSuccessful covers status codes 200 to 299; any other status, or a missing
                // body, goes to the HTTP error branch.
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<PageData<RegionCategory>> apiResponse = response.body();
                    DialogCancelListener.log(TAG, "fetchRegions: API响应 state=" + apiResponse.getCode());

                    // The body code is checked separately from the HTTP status: an HTTP 200 whose
                    // JSON says code 500 ends in the else branch as an API error.
                    if (apiResponse.getCode() == 200 && apiResponse.getData() != null) {
                        PageData<RegionCategory> pageData = apiResponse.getData();
                        // A null list is logged as 0, yet the page is still delivered as a
                        // success, so callers must handle a null or empty list themselves.
                        LogHelper.logAppend(new StringBuilder("fetchRegions: 成功获取地区数据，总数="), pageData.getList() != null ? pageData.getList().size() : 0, TAG);
                		callback.onSuccess(pageData);
                    } else {
                        Log.w(TAG, "fetchRegions: API返回错误 - " + apiResponse.getMessage());
                		callback.onError(new Exception("API错误: " + apiResponse.getMessage()));
                    }
                } else {
                    Log.e(TAG, "fetchRegions: HTTP响应失败，code=" + response.code());
                	callback.onError(new Exception("HTTP错误: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PageData<RegionCategory>>> call, Throwable t) {
                Log.e(TAG, "fetchRegions: 网络请求失败", t);
                Log.e(TAG, "fetchRegions: 请求URL=" + call.request().url());
                callback.onError(t);
            }
        });
    }

    /**
     * 获取子地区列表
     */
    public void fetchSubRegions(String parentCode, RegionCallback<PageData<RegionCategory>> callback) {
        // Level is fixed at 2 and parentCode is passed as given, including null, with no check
        // here.
        RegionCategoryListRequest request = new RegionCategoryListRequest(1, 1000, 2, parentCode);

        DialogCancelListener.log(TAG, "fetchSubRegions: 开始请求子地区列表");
        DialogCancelListener.log(TAG, "fetchSubRegions: parentCode=" + parentCode);
        LogHelper.logConcat("fetchSubRegions: 参考iOS架构 - level=2, codeLike=", parentCode, TAG);

        apiService.getRegionCategoryList(request).enqueue(new Callback<ApiResponse<PageData<RegionCategory>>>() {
            @Override
            public void onResponse(Call<ApiResponse<PageData<RegionCategory>>> call, Response<ApiResponse<PageData<RegionCategory>>> response) {
                DialogCancelListener.log(TAG, "fetchSubRegions: 收到响应，code=" + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<PageData<RegionCategory>> apiResponse = response.body();

                    if (apiResponse.getCode() == 200 && apiResponse.getData() != null) {
                        PageData<RegionCategory> pageData = apiResponse.getData();
                        LogHelper.logAppend(new StringBuilder("fetchSubRegions: 成功获取子地区数据，总数="), pageData.getList() != null ? pageData.getList().size() : 0, TAG);
                callback.onSuccess(pageData);
                    } else {
                        Log.w(TAG, "fetchSubRegions: API返回错误 - " + apiResponse.getMessage());
                callback.onError(new Exception("API错误: " + apiResponse.getMessage()));
                    }
                } else {
                    Log.e(TAG, "fetchSubRegions: HTTP响应失败，code=" + response.code());
                callback.onError(new Exception("HTTP错误: " + response.code()));
        }
    }

            @Override
            public void onFailure(Call<ApiResponse<PageData<RegionCategory>>> call, Throwable t) {
                Log.e(TAG, "fetchSubRegions: 网络请求失败", t);
                callback.onError(t);
            }
        });
    }

    /**
     * 获取地区装饰/横幅
     */
    public void fetchRegionDeco(String code, RegionCallback<BannerData> callback) {
        DialogCancelListener.log(TAG, "fetchRegionDeco: 开始请求地区横幅");
        DialogCancelListener.log(TAG, "fetchRegionDeco: code=" + code);
        DialogCancelListener.log(TAG, "fetchRegionDeco: 参考iOS架构 - 使用GET请求");

        // The banner endpoint is called with code as its only argument.
        apiService.getRegionCategoryBanner(code).enqueue(new Callback<ApiResponse<BannerData>>() {
            @Override
            public void onResponse(Call<ApiResponse<BannerData>> call, Response<ApiResponse<BannerData>> response) {
                DialogCancelListener.log(TAG, "fetchRegionDeco: 收到响应，code=" + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<BannerData> apiResponse = response.body();

                    // Only the body code is checked here, so a 200 response with null data reaches
                    // onSuccess with null, and callers must handle a null BannerData.
                    if (apiResponse.getCode() == 200) {
                        DialogCancelListener.log(TAG, "fetchRegionDeco: 成功获取地区横幅数据");
                callback.onSuccess(apiResponse.getData());
                    } else {
                        Log.w(TAG, "fetchRegionDeco: API返回错误 - " + apiResponse.getMessage());
                callback.onError(new Exception("API错误: " + apiResponse.getMessage()));
                    }
                } else {
                    Log.e(TAG, "fetchRegionDeco: HTTP响应失败，code=" + response.code());
                callback.onError(new Exception("HTTP错误: " + response.code()));
        }
    }

            @Override
            public void onFailure(Call<ApiResponse<BannerData>> call, Throwable t) {
                Log.e(TAG, "fetchRegionDeco: 网络请求失败", t);
                callback.onError(t);
            }
        });
    }

    /**
     * 获取商品列表（带地区筛选）
     */
    public void fetchGoods(String regionCode, int sortType, int current, int size, RegionCallback<PageData<GoodsItem>> callback) {
        DialogCancelListener.log(TAG, "fetchGoods: 开始请求商品列表");
        DialogCancelListener.log(TAG, "fetchGoods: regionCode=" + regionCode + ", sort=" + sortType + ", page=" + current + ", pageSize=" + size);
        DialogCancelListener.log(TAG, "fetchGoods: 参考iOS架构 - 使用GET请求，无认证头");

        // 使用GET请求，无认证头
        String url = baseUrl + "goods/front/goods/goodsList?current=" + current + "&pageSize=" + size + "&sort=" + sortType;
        
        // String concatenation turns a null regionCode into the literal text null in the query.
        url += "&regionLike=" + regionCode;

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .get(); // GET请求

        Request request = requestBuilder.build();

        DialogCancelListener.log(TAG, "fetchGoods: 请求URL=" + url);
        DialogCancelListener.log(TAG, "fetchGoods: 无认证头请求（对标iOS HomeLinkAPI）");

        // Raw OkHttp callbacks run on an OkHttp worker thread, unlike the Retrofit methods, so a
        // caller updating UI from this callback has to switch threads itself.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response httpResponse) throws IOException {
                DialogCancelListener.log(TAG, "fetchGoods: 收到响应，code=" + httpResponse.code());
                DialogCancelListener.log(TAG, "fetchGoods: 请求URL=" + call.request().url());

                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    // string() reads the whole body, and a body can be consumed only once, so the
                    // same string is logged and then parsed.
                    String responseBody = httpResponse.body().string();
                    LogHelper.logConcat("fetchGoods: 响应内容=", responseBody, TAG);

                    try {
                        // 解析 ApiResponse<PageData<GoodsItem>>
                        Type pageDataType = TypeToken.getParameterized(PageData.class, GoodsItem.class).getType();
                        Type responseType = TypeToken.getParameterized(ApiResponse.class, pageDataType).getType();
                        // Malformed JSON throws here, and an empty body makes Gson return null so
                        // getCode below throws; both end in the catch and reach onError.
                        ApiResponse<PageData<GoodsItem>> apiResponse = gson.fromJson(responseBody, responseType);

                        if (apiResponse.getCode() == 200 && apiResponse.getData() != null) {
                            PageData<GoodsItem> pageData = apiResponse.getData();
                            int totalCount = pageData.getList() != null ? pageData.getList().size() : 0;
                            DialogCancelListener.log(TAG, "fetchGoods: 成功获取商品数据，总数=" + totalCount);

                            // An empty result is only warned about; it is still delivered through
                            // onSuccess, not treated as an error.
                            if (totalCount == 0) {
                                Log.w(TAG, "fetchGoods: 地区商品数据为空，regionCode=" + regionCode);
                            }

                    callback.onSuccess(pageData);
                } else {
                            Log.w(TAG, "fetchGoods: API返回错误 - code=" + apiResponse.getCode() + ", message=" + apiResponse.getMessage());
                    callback.onError(new Exception("API错误: " + apiResponse.getMessage()));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "fetchGoods: JSON解析失败", e);
                        callback.onError(e);
                    }
                } else {
                    // This branch handles both a status outside 200 to 299 and a null body, and
                    // reports only the status code.
                    LogHelper.logErrorAppend(new StringBuilder("fetchGoods: HTTP响应失败，code="), httpResponse.code(), TAG);
                    callback.onError(new Exception("HTTP错误: " + httpResponse.code()));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e(TAG, "fetchGoods: 网络请求失败", e);
                Log.e(TAG, "fetchGoods: 请求URL=" + call.request().url());
                callback.onError(e);
            }
        });
    }

    /**
     * 获取通用商品列表（作为fallback）
     */
    public void fetchGeneralGoods(int sortType, int current, int size, RegionCallback<PageData<GoodsItem>> callback) {
        DialogCancelListener.log(TAG, "fetchGeneralGoods: 开始查询通用商品作为fallback");
        DialogCancelListener.log(TAG, "fetchGeneralGoods: sort=" + sortType + ", page=" + current + ", pageSize=" + size);

        // The four trailing nulls supply no value for the remaining parameters, so no region code
        // is sent and the list is unfiltered, unlike fetchGoods.
        apiService.getGoodsList(current, size, sortType, null, null, null, null).enqueue(new Callback<ApiResponse<PageData<GoodsItem>>>() {
            @Override
            public void onResponse(Call<ApiResponse<PageData<GoodsItem>>> call, Response<ApiResponse<PageData<GoodsItem>>> response) {
                DialogCancelListener.log(TAG, "fetchGeneralGoods: 收到响应，code=" + response.code());

                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<PageData<GoodsItem>> apiResponse = response.body();

                    if (apiResponse.getCode() == 200 && apiResponse.getData() != null) {
                        PageData<GoodsItem> pageData = apiResponse.getData();
                        LogHelper.logAppend(new StringBuilder("fetchGeneralGoods: 成功获取通用商品数据，总数="), pageData.getList() != null ? pageData.getList().size() : 0, TAG);
                        // Like fetchRegions, a null list inside non-null data still counts as
                        // success.
                        callback.onSuccess(pageData);
                    } else {
                        Log.w(TAG, "fetchGeneralGoods: API返回错误 - " + apiResponse.getMessage());
                        callback.onError(new Exception("API错误: " + apiResponse.getMessage()));
                    }
                } else {
                    Log.e(TAG, "fetchGeneralGoods: HTTP响应失败，code=" + response.code());
                    callback.onError(new Exception("HTTP错误: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<PageData<GoodsItem>>> call, Throwable t) {
                Log.e(TAG, "fetchGeneralGoods: 网络请求失败", t);
                callback.onError(t);
            }
        });
    }

    /**
     * 获取地区列表（无认证版本 - 参考iOS架构）
     */
    public void fetchRegionsNoAuth(int level, RegionCallback<PageData<RegionCategory>> callback) {
        DialogCancelListener.log(TAG, "fetchRegionsNoAuth: 开始请求地区列表（无认证）");
        DialogCancelListener.log(TAG, "fetchRegionsNoAuth: level=" + level + (level == LEVEL_DOMESTIC ? "(国内)" : level == LEVEL_OVERSEAS ? "(国外)" : "(其他)"));
        DialogCancelListener.log(TAG, "fetchRegionsNoAuth: 参考iOS架构 - HomeLinkAPI无认证头设计");

        // 构建请求
        String url = baseUrl + "seller/front/regionCategory/list";

        // level is an int, so plain concatenation needs no escaping; for example level -5 gives
        // {"level":-5,"current":1,"pageSize":1000}.
        String jsonBody = "{\"level\":" + level + ",\"current\":1,\"pageSize\":1000}";

        MediaType JSON = MediaType.get("application/json");
        RequestBody requestBody = RequestBody.create(jsonBody, JSON);

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);

        Request request = requestBuilder.build();

        DialogCancelListener.log(TAG, "fetchRegionsNoAuth: 请求URL=" + url);
        DialogCancelListener.log(TAG, "fetchRegionsNoAuth: 请求体=" + jsonBody);

        // As in fetchGoods, these callbacks arrive on an OkHttp worker thread, not the main
        // thread.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e(TAG, "fetchRegionsNoAuth: 网络请求失败", e);
                callback.onError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response httpResponse) throws IOException {
                DialogCancelListener.log(TAG, "fetchRegionsNoAuth: 收到响应，code=" + httpResponse.code());

                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    // The body is read once into a string that serves both the log line and the
                    // parse.
                    String responseBody = httpResponse.body().string();
                    LogHelper.logConcat("fetchRegionsNoAuth: 响应内容=", responseBody, TAG);

                    try {
                        // The type is rebuilt at runtime as in fetchGoods, here for RegionCategory
                        // items.
                        Type pageDataType = TypeToken.getParameterized(PageData.class, RegionCategory.class).getType();
                        Type responseType = TypeToken.getParameterized(ApiResponse.class, pageDataType).getType();
                        ApiResponse<PageData<RegionCategory>> apiResponse = gson.fromJson(responseBody, responseType);

                        if (apiResponse.getCode() == 200 && apiResponse.getData() != null) {
                            PageData<RegionCategory> pageData = apiResponse.getData();
                            DialogCancelListener.log(TAG, "fetchRegionsNoAuth: 成功获取地区数据，总数=" + (pageData.getList() != null ? pageData.getList().size() : 0));
                            callback.onSuccess(pageData);
                        } else {
                            Log.w(TAG, "fetchRegionsNoAuth: API返回错误 - code=" + apiResponse.getCode() + ", message=" + apiResponse.getMessage());
                            callback.onError(new Exception("API错误: " + apiResponse.getMessage()));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "fetchRegionsNoAuth: JSON解析失败", e);
                        callback.onError(e);
                    }
                } else {
                    LogHelper.logErrorAppend(new StringBuilder("fetchRegionsNoAuth: HTTP响应失败，code="), httpResponse.code(), TAG);
                    callback.onError(new Exception("HTTP错误: " + httpResponse.code()));
                }
            }
        });
    }
}
