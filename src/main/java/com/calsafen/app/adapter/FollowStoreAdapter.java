/*
 * Shows the stores the user follows in a RecyclerView and, when one is tapped, asks the backend's
 * store-index endpoint whether that store is decorated before opening the matching store screen.
 * Binding fills each row from a StoreBean and attaches a click listener built with this adapter
 * and the store. handleStoreClick builds a signed or anonymous request and enqueues it on OkHttp.
 * Every outcome is posted back through mainHandler, so screen launches and toasts happen on the
 * main thread. The package-visible handlers are the entry points for helper objects that are given
 * this adapter.
 */
package com.calsafen.app.adapter;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.ImageLoader;
import app.common.StoreTypeHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import util.AppLog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;

import java.io.IOException;
import java.util.List;

import util.UrlUtils;

/**
 * Adapter over a caller-supplied list of followed stores; it owns one OkHttpClient and one
 * main-thread Handler for its whole lifetime.
 */
public class FollowStoreAdapter extends RecyclerView.Adapter<FollowStoreAdapter.ViewHolder> {
    private static final String TAG = "FollowStoreAdapter";
    /**
     * Held by reference, not copied, so the caller's later changes to the list show up here once
     * the adapter is notified.
     */
    private List<StoreBean> storeList;
    private Context context;
    private OkHttpClient client;
    /**
     * Bound to the main looper so that work posted from OkHttp's background callback threads can
     * touch views and start activities.
     */
    private Handler mainHandler;

    public FollowStoreAdapter(Context context, List<StoreBean> storeList) {
        this.context = context;
        this.storeList = storeList;
        this.client = new OkHttpClient();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Plain row model filled by the caller; isOwnStoreValue is shown as-is as the store-type
     * label.
     */
    public static class StoreBean {
        public String storeId;
        public String storeName;
        public String storeLogo;
        public int followNumber;
        public int goodsListSize;
        public String isOwnStoreValue;
        public boolean isDecorated; // 表示店铺是否已装修
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvStoreType, tvStoreName, tvFollowNum, tvGoodsCount;

        public ViewHolder(View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            tvStoreType = itemView.findViewById(R.id.tv_store_type);
            tvStoreName = itemView.findViewById(R.id.tv_store_name);
            tvFollowNum = itemView.findViewById(R.id.tv_follow_num);
            tvGoodsCount = itemView.findViewById(R.id.tv_goods_count);
        }
    }

    @Override
    public FollowStoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_follow_store_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowStoreAdapter.ViewHolder holder, int position) {
        // position indexes storeList directly, so it must stay below getItemCount().
        StoreBean store = storeList.get(position);

        com.bumptech.glide.e_2.o(TAG, String.format("绑定店铺数据: position=%d, storeName=%s, storeId=%s",
            position, store.storeName, store.storeId));

        // 加载店铺logo
        ImageLoader.loadUrlImage(context, store.storeLogo, holder.ivLogo);
        holder.tvStoreType.setText(store.isOwnStoreValue);
        holder.tvStoreName.setText(store.storeName);
        // Appends a fixed suffix to the count, e.g. followNumber 12 shows "12人关注".
        holder.tvFollowNum.setText(store.followNumber + "人关注");

        holder.tvGoodsCount.setText(store.goodsListSize+"件商品");

        // 设置条目点击事件
        holder.itemView.setOnClickListener(new MultiTypeClickListener(this, 4, store));
    }

    @Override
    public int getItemCount() {
        return storeList.size();
    }

    /**
     * Resolves the store type asynchronously and returns at once; the screen opens later from
     * whichever callback fires.
     */
    void handleStoreClick(StoreBean store, View view) {
        AppLog.w("店铺被点击: storeName=", store.storeName, ", storeId=", store.storeId, TAG);

        // 获取登录信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(context);
        // 请求 v3/system/front/deco/storeIndex 获取店铺信息
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // The relative path is kept apart from fullUrl because the access-check header is computed
        // over this exact string, so both must change together.
        String storeIndexUrl = "/v3/system/front/deco/storeIndex?os=h5&storeId=" + store.storeId;
        // Joins the configured base.url with the relative path to give the address actually
        // requested.
        String fullUrl = UrlUtils.resolve(baseUrl, storeIndexUrl);

        com.bumptech.glide.e_2.o(TAG, "请求店铺类型: storeId=" + store.storeId + ", url=" + fullUrl +
                ", 登录状态=" + (authInfo != null && !authInfo.accessToken.isEmpty() ? "已登录" : "未登录"));

        // 构建请求
        Request.Builder requestBuilder = new Request.Builder().url(fullUrl);

        // 添加固定的请求头
        requestBuilder.header("accept", "*/*");
        requestBuilder.header("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // 处理认证信息
        if (authInfo != null && !authInfo.accessToken.isEmpty() && !authInfo.random.isEmpty()) {
            // 已登录用户：构建 access-check 和 authorization
            String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, storeIndexUrl);
            // Reached only when authInfo exists and both accessToken and random are non-empty; a
            // token without a random value falls to the anonymous branch.
            requestBuilder.header("access-check", accessCheck);
            requestBuilder.header("authorization", "Bearer " + authInfo.accessToken);
            com.bumptech.glide.e_2.o(TAG, "已登录用户请求: accessCheck=***");
        } else {
            // 未登录用户：只添加基本请求头，authorization 为空
            requestBuilder.header("authorization", "Bearer");
            // Anonymous requests still send an authorization header, with the bare word Bearer and
            // no token.
            com.bumptech.glide.e_2.o(TAG, "未登录用户请求: 使用空Bearer token");
        }

        Request request = requestBuilder.build();
        // enqueue runs off the main thread, so neither callback may touch the UI directly; each
        // one posts its result to mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as no connection or a timeout land here, and a runnable
                // built with this store and 1 is posted.
                Log.e(TAG, "店铺类型请求失败: storeId=" + store.storeId + ", error=" + e.getMessage(), e);
                // API请求失败时，默认进入普通店铺
                mainHandler.post(new FollowStoreActionRunnable(FollowStoreAdapter.this, store, 1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string; the HTTP status code
                // is only logged, so error statuses are parsed the same way.
                String responseBody = response.body().string();
                com.bumptech.glide.e_2.o(TAG, String.format("店铺类型响应: storeId=%s, code=%d, body=%s",
                        store.storeId, response.code(), responseBody));

                try {
                    // 先检查是否为错误响应
                    org.json.JSONObject rootObj = new org.json.JSONObject(responseBody);
                    // A missing state gives -1 and a missing msg gives an empty string, so neither
                    // value alone triggers the logout branch.
                    int state = rootObj.optInt("state", -1);
                    String msg = rootObj.optString("msg", "");

                    com.bumptech.glide.e_2.o(TAG, String.format("店铺类型响应解析: storeId=%s, state=%d, msg=%s",
                            store.storeId, state, msg));

                    // 检查token失效或未授权
                    if (authInfo != null && !authInfo.accessToken.isEmpty() &&
                        (state == 259 || msg.equals("未授权"))) {
                        // Only a logged-in request can take this branch; an anonymous request that
                        // gets state 259 goes on to type parsing. Saved credentials are cleared, a
                        // runnable built with 0 is posted, and no store screen is opened.
                        com.bumptech.glide.e_2.o(TAG, "token无效或未授权，清空登录信息");
                        AuthUtils.clearAuthInfo(context);
                        mainHandler.post(new AdapterActionRunnable(0, FollowStoreAdapter.this));
                        return;
                    }

                    // 解析响应并获取店铺类型
                    com.bumptech.glide.e_2.o(TAG, "开始分析店铺类型: storeId=" + store.storeId + ", responseBody=" + responseBody);
                    // parseStoreType must run first, because isDecorated on the next line reads
                    // back the result stored under this storeId.
                    StoreTypeHelper.parseStoreType(store.storeId, responseBody);
                    boolean isDecorated = StoreTypeHelper.isDecorated(store.storeId);
                    // The result is captured in a final local so the posted lambda can open the
                    // right screen on the main thread.
                    com.bumptech.glide.e_2.o(TAG, "店铺类型判断结果: storeId=" + store.storeId + ", isDecorated=" + isDecorated);

                    // 在主线程中进入店铺
                    mainHandler.post(() -> openStoreByType(isDecorated, store));
                } catch (Exception e) {
                    // Catches bad JSON as well as any exception from StoreTypeHelper, then posts a
                    // runnable built with this store and 0.
                    Log.e(TAG, "解析店铺类型响应失败: storeId=" + store.storeId, e);
                    // 默认进入普通店铺
                    mainHandler.post(new FollowStoreActionRunnable(FollowStoreAdapter.this, store, 0));
                }
            }
        });
    }

    /**
     * 根据店铺类型打开对应的店铺页面
     * @param isDecorated 是否为装修店铺
     * @param store 店铺信息
     */
    private void openStoreByType(boolean isDecorated, StoreBean store) {
        // Decorated stores open with one explicit Intent. Normal stores first try the static start
        // helper and then an explicit Intent with the same store_id extra. Only if both fail is a
        // toast shown.
        try {
            if (isDecorated) {
                com.bumptech.glide.e_2.o(TAG, "准备进入装修店铺: storeName=" + store.storeName + ", storeId=" + store.storeId);
                Intent intent = new Intent(context, DecorateStoreActivity.class);
                intent.putExtra("store_id", store.storeId);
                context.startActivity(intent);
                com.bumptech.glide.e_2.o(TAG, "装修店铺页面启动成功");
            } else {
                com.bumptech.glide.e_2.o(TAG, "准备进入普通店铺: storeName=" + store.storeName + ", storeId=" + store.storeId);

                // 方式1: 直接使用静态方法启动
                try {
                    // If this throws, the nested block below retries with a plain Intent instead
                    // of giving up.
                    NormalStoreActivity.start(context, store.storeId);
                    com.bumptech.glide.e_2.o(TAG, "普通店铺页面启动成功");
                } catch (Exception e) {
                    Log.e(TAG, "启动普通店铺页面失败: storeId=" + store.storeId, e);

                    // 方式2: 作为备选方案，使用普通Intent方式
                    try {
                        Intent intent = new Intent(context, NormalStoreActivity.class);
                        intent.putExtra("store_id", store.storeId);
                        context.startActivity(intent);
                        com.bumptech.glide.e_2.o(TAG, "使用普通方式启动普通店铺页面成功");
                    } catch (Exception e2) {
                        Log.e(TAG, "使用普通方式启动普通店铺页面也失败: storeId=" + store.storeId, e2);
                        Toast.makeText(context, "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures from the decorated branch, which has no retry of its own.
            Log.e(TAG, "启动店铺页面失败: storeId=" + store.storeId + ", type=" + (isDecorated ? "装修店铺" : "普通店铺"), e);
            Toast.makeText(context, "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理请求失败时的回退逻辑
     * @param store 店铺信息
     */
    void handleRequestFailure(StoreBean store) {
        // A short toast comes before a single launch attempt; if that launch fails there is no
        // Intent fallback, only an error toast.
        AppLog.v("店铺类型请求失败，默认进入普通店铺: storeId=", store.storeId, TAG);
        try {
            Toast.makeText(context, "进入普通店铺页面", Toast.LENGTH_SHORT).show();
            NormalStoreActivity.start(context, store.storeId);
        } catch (Exception e) {
            Log.e(TAG, "启动普通店铺页面失败: storeId=" + store.storeId, e);
            Toast.makeText(context, "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理解析失败时的回退逻辑
     * @param store 店铺信息
     */
    void handleParseFallback(StoreBean store) {
        // The toast is shown before the launch, so the user sees it even when the launch then
        // fails.
        Toast.makeText(context, "数据解析失败，进入普通店铺", Toast.LENGTH_SHORT).show();
        try {
            NormalStoreActivity.start(context, store.storeId);
        } catch (Exception fallbackException) {
            Toast.makeText(context, "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理登录过期逻辑
     */
    void handleLoginExpired() {
        // After the toast, opens LoginActivity with NEW_TASK, which lets a non-Activity context
        // start it, and CLEAR_TOP, which removes activities above an existing LoginActivity
        // instance.
        Toast.makeText(context, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();

        // 跳转到登录页面
        Intent intent = new Intent(context, com.calsafen.app.ui.login.LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }



    /**
     * 处理图片URL的负载均衡逻辑
     * @param originalUrl 原始图片URL
     * @return 处理后的URL
     */
    private String processImageUrl(String originalUrl) {
        // Null or empty input returns an empty string without reading the config.
        if (originalUrl == null || originalUrl.isEmpty()) {
            return "";
        }

        // 从配置文件获取端口数组
        String[] ports = Config.getInstance().getEnvProperty("image.proxy.ports").split(",");

        // 按URL的哈希值选择端口
        String selectedPort = ports[Math.abs(originalUrl.hashCode()) % ports.length];

        // 直接拼接base.url和路径，确保中间有:port
        String baseUrl = Config.getInstance().getEnvProperty("base.url");

        // 直接拼接：baseUrl + ":" + port + originalUrl + "?port=" + port
        return baseUrl + ":" + selectedPort + originalUrl + "?port=" + selectedPort;
    }
}
