/*
 * Turns the HTTP reply for a store's decoration data into a choice between the decorated and the
 * normal store page. The body is parsed with Gson into DecorateStoreDetail, and
 * StoreRouter.hasDecorateData judges the decoration string. Only a true result opens the decorated
 * store. A network failure, a null result or data, or any exception while parsing or routing all
 * fall back to StoreRouter.openNormalStore. The context and storeId captured at construction go
 * unchanged to whichever opener runs.
 */
package app.common;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.AppLog;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.calsafen.app.model.DecorateStoreDetail;

import java.io.IOException;

/**
 * 装修数据请求回调
 */
public final class StoreRouteCallback implements Callback {

    /**
     * Both fields are fixed at construction and are the only inputs forwarded to the StoreRouter
     * openers in every branch.
     */
    public final Context context;
    public final String storeId;

    public StoreRouteCallback(Context context, String storeId) {
        this.context = context;
        this.storeId = storeId;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Log.e("StoreRouter", "获取装修数据失败: " + e.getMessage(), e);
        // Even with no HTTP response at all, the store still opens, just as a normal store.
        StoreRouter.openNormalStore(context, storeId);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The body is read once, outside the try, so a failure here is not caught by the
        // normal-store fallback and leaves through the throws clause.
        String responseBody = response.body().string();
        AppLog.logPrefixed("装修数据响应: ", responseBody, "StoreRouter");

        try {
            Gson gson = new Gson();
            DecorateStoreDetail decorateData = gson.fromJson(responseBody, DecorateStoreDetail.class);

            // An empty body makes Gson return null, and JSON without a data field leaves getData()
            // null; both cases open the normal store.
            if (decorateData != null && decorateData.getData() != null) {
                String decorateDataStr = decorateData.getData().getDecorateData();
                com.bumptech.glide.e_2.o("StoreRouter", "装修数据: " + decorateDataStr);

                // decorateDataStr may be null here, and the classification rests entirely on
                // StoreRouter.hasDecorateData.
                boolean isDecorateStore = StoreRouter.hasDecorateData(decorateDataStr);
                com.bumptech.glide.e_2.o("StoreRouter", "店铺类型: " + (isDecorateStore ? "装修店铺" : "普通店铺"));

                if (isDecorateStore) {
                    StoreRouter.openDecorateStore(context, storeId);
                } else {
                    StoreRouter.openNormalStore(context, storeId);
                }
            } else {
                com.bumptech.glide.e_2.o("StoreRouter", "装修数据为空，按普通店铺处理");
                StoreRouter.openNormalStore(context, storeId);
            }
        } catch (Exception e) {
            Log.e("StoreRouter", "解析装修数据失败: " + e.getMessage(), e);
            StoreRouter.openNormalStore(context, storeId);
        }
    }
}
