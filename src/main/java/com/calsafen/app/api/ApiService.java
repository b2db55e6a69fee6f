package com.calsafen.app.api;

import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.BannerData;
import com.calsafen.app.model.DistributeGoods;
import com.calsafen.app.model.ExpressTraceResponse;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.MemberInfo;
import com.calsafen.app.model.PageData;
import com.calsafen.app.model.Region;
import com.calsafen.app.model.RegionCategory;
import com.calsafen.app.model.RegionCategoryListRequest;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.model.StoreCouponListResponse;
import com.calsafen.app.model.StoreDetailResponse;
import com.calsafen.app.model.StoreListResponse;
import com.calsafen.app.model.UserInfo;
import com.calsafen.app.model.decorate.HomeDecorateResponse;
import com.calsafen.app.model.membercard.BindMemberCardRequest;
import com.calsafen.app.model.membercard.MemberCard;
import com.calsafen.app.model.membercard.MemberCardActivity;
import com.calsafen.app.model.membercard.TransactionRecord;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API interface definition
 */
public interface ApiService {
    
    /**
     * Get user page enable setting
     * GET /v3/system/front/setting/userPageEnable
     * @return 接口响应，暂时不处理具体的data类型
     */
    @GET("/v3/system/front/setting/userPageEnable")
    Call<ApiResponse<Object>> getUserPageEnable();
    
    /**
     * Get user info
     * GET /v3/member/front/member/getInfo
     * @return 用户信息
     */
    @GET("/v3/member/front/member/getInfo")
    Call<ApiResponse<UserInfo>> getUserInfo();
    
    /**
     * Get goods list
     * GET /v3/goods/front/goods/goodsList
     * @param current 当前页码
     * @param pageSize 每页大小
     * @param sort 排序方式
     * @param keyword 关键字
     * @param categoryIds 分类ID
     * @param lowPrice 最低价格
     * @param highPrice 最高价格
     * @return 商品列表
     */
    @GET("/v3/goods/front/goods/goodsList")
    Call<ApiResponse<PageData<GoodsItem>>> getGoodsList(
        @Query("current") int current,
        @Query("pageSize") int pageSize,
        @Query("sort") int sort,
        @Query("keyword") String keyword,
        @Query("categoryIds") String categoryIds,
        @Query("lowPrice") String lowPrice,
        @Query("highPrice") String highPrice
    );
    
    /**
     * Get goods list by region
     * GET /v3/goods/front/goods/goodsList
     * @param current 当前页码
     * @param pageSize 每页大小
     * @param sort 排序方式
     * @param regionLike 区域筛选
     * @return 商品列表
     */
    @GET("/v3/goods/front/goods/goodsList")
    Call<ApiResponse<PageData<GoodsItem>>> getGoodsListByRegion(
        @Query("current") int current,
        @Query("pageSize") int pageSize,
        @Query("sort") int sort,
        @Query("regionLike") String regionLike
    );
    
    /**
     * Get distribute goods list
     * GET /v3/goods/front/goods/listDistributeGoods
     * @param current 当前页码
     * @param pageSize 每页大小
     * @param sort 排序方式
     * @return 推广商品列表
     */
    @GET("/v3/goods/front/goods/listDistributeGoods")
    Call<ApiResponse<PageData<DistributeGoods>>> getDistributeGoods(
        @Query("current") int current,
        @Query("pageSize") int pageSize,
        @Query("sort") String sort
    );
    
    /**
     * Get member info
     * GET /v3/member/front/member/memberInfo
     * @return 会员信息
     */
    @GET("/v3/member/front/member/memberInfo")
    Call<ApiResponse<MemberInfo>> getMemberInfo();
    
    /**
     * Get CXC member info
     * GET /v3/member/front/member/cxcMemberInfo
     * @return CXC会员信息，暂时不处理具体的data类型
     */
    @GET("/v3/member/front/member/cxcMemberInfo")
    Call<ApiResponse<Object>> getCxcMemberInfo();
    
    /**
     * Get store detail
     * GET /v3/seller/front/store/{storeId}
     * @param storeId 门店ID
     * @return 门店详情
     */
    @GET("/v3/seller/front/store/{storeId}")
    Call<ApiResponse<StoreDetailResponse>> getStoreDetail(@Path("storeId") String storeId);
    
    /**
     * Get store list
     * GET /v3/seller/front/store/list
     * @param current 当前页码
     * @param pageSize 每页大小
     * @param keyword 关键字
     * @return 门店列表
     */
    @GET("/v3/seller/front/store/list")
    Call<ApiResponse<StoreListResponse>> getStoreList(
        @Query("current") int current,
        @Query("pageSize") int pageSize,
        @Query("keyword") String keyword
    );
    
    /**
     * Get store coupon list
     * GET /v3/promotion/front/coupon/storeCouponList
     * @param storeId 店铺ID
     * @param current 当前页
     * @param pageSize 每页大小
     * @return 优惠券列表
     */
    @GET("/v3/promotion/front/coupon/storeCouponList")
    Call<ApiResponse<StoreCouponListResponse>> getStoreCoupons(
        @Query("storeId") String storeId,
        @Query("current") int current,
        @Query("pageSize") int pageSize
    );
    
    /**
     * Receive coupon
     * POST /v3/promotion/front/coupon/receiveCoupon
     * @param couponId 优惠券ID
     * @return 领取优惠券响应
     */
    @POST("/v3/promotion/front/coupon/receiveCoupon")
    Call<ApiResponse<StoreCoupon>> receiveCoupon(@Query("couponId") Long couponId);

    /**
     * Region category banner (header image). Query param name is "code".
     */
    @GET("/v3/seller/front/regionCategory/regionDeco")
    Call<ApiResponse<BannerData>> getRegionCategoryBanner(@Query("code") String code);

    /**
     * Home decoration (首页装修). GET /v3/system/front/deco/index
     */
    @GET("/v3/system/front/deco/index")
    Call<ApiResponse<HomeDecorateResponse>> getHomeDecorateData(@Query("os") String os);

    /**
     * Region category list
     * POST /v3/seller/front/regionCategory/list
     * @param request 区域分类查询请求
     * @return 分类信息列表
     */
    @POST("/v3/seller/front/regionCategory/list")
    Call<ApiResponse<PageData<RegionCategory>>> getRegionCategoryList(@Body RegionCategoryListRequest request);
    
    /**
     * Get region list
     * GET /v3/system/front/region/list
     * @param level 级别
     * @return 区域列表
     */
    @GET("/v3/system/front/region/list")
    Call<ApiResponse<List<Region>>> getRegionList(@Query("level") int level);
    
    /**
     * Get order express trace
     * GET /v3/business/front/order/getTrace
     * @param orderSn 订单号
     * @return 物流跟踪信息
     */
    @GET("/v3/business/front/order/getTrace")
    Call<ApiResponse<ExpressTraceResponse>> getOrderExpressTrace(@Query("orderSn") String orderSn);
    
    /**
     * Delete member card
     * POST /v3/promotion/front/membershipCard/del/{couponCodeId}
     * @param couponCodeId 会员卡券码ID
     * @return 接口响应
     */
    @POST("/v3/promotion/front/membershipCard/del/{couponCodeId}")
    Call<ApiResponse<Object>> deleteMemberCard(@Path("couponCodeId") String couponCodeId);
    
    /**
     * Bind member card
     * POST /v3/promotion/front/membershipCard/bindCouponCode
     * @param request 绑定会员卡请求
     * @return 接口响应
     */
    @POST("/v3/promotion/front/membershipCard/bindCouponCode")
    Call<ApiResponse<Object>> bindMemberCard(@Body BindMemberCardRequest request);
    
    /**
     * Get my member card list
     * GET /v3/promotion/front/membershipCard/list
     * @return 会员卡列表
     */
    @GET("/v3/promotion/front/membershipCard/list")
    Call<ApiResponse<List<MemberCard>>> getMyMemberCardList();
    
    /**
     * Get member card transaction list
     * GET /v3/promotion/front/membershipCard/transactionList
     * @param current 当前页码
     * @param pageSize 每页大小
     * @param activityId 活动ID，可选
     * @param couponCodeId 优惠券码ID，可选
     * @param transactionType 交易类型，可选
     * @return 交易记录列表
     */
    @GET("/v3/promotion/front/membershipCard/transactionList")
    Call<ApiResponse<PageData<TransactionRecord>>> getMemberCardTransactionList(
        @Query("current") int current,
        @Query("pageSize") int pageSize,
        @Query("activityId") String activityId,
        @Query("couponCodeId") String couponCodeId,
        @Query("transactionType") Integer transactionType
    );
    
    /**
     * Get member card activity list
     * GET /v3/promotion/front/membershipCard/activityList
     * @param current 当前页码
     * @param pageSize 每页大小
     * @return 活动列表
     */
    @GET("/v3/promotion/front/membershipCard/activityList")
    Call<ApiResponse<PageData<MemberCardActivity>>> getMemberCardActivityList(
        @Query("current") int current,
        @Query("pageSize") int pageSize
    );
}
