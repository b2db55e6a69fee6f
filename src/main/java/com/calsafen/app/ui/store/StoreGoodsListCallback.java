/*
 * Handles the reply to one page of the store's goods list request. onResponse runs on the network
 * thread: it drops cancelled calls, clears the activity's loading flag and parses the body with
 * Gson into a GoodsListResponse. It then posts a CallbackRouter to the UI thread, carrying this
 * callback, the payload and a route number. onGoodsListLoaded turns each GoodsItem into a
 * StoreGoods, appends the page to the shared list, notifies the adapter and advances the page
 * counter. The failure handlers stop the refresh spinner and show a toast. The list, adapter, page
 * number, empty view and swipe layout all live on the activity.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.GoodsListResponse;
import com.calsafen.app.model.StoreGoods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Goods list callback. It clears isLoading on every outcome so paging can continue.
 */
class StoreGoodsListCallback implements Callback {
    final NormalStoreActivity this$0;

    public StoreGoodsListCallback(NormalStoreActivity normalStoreActivity) {
        this.this$0 = normalStoreActivity;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        // A call cancelled by a newer reset load reports nothing.
        if (call.isCanceled()) return;
        // The IOException travels with route number 25, the same number used below for JSON parse
        // errors.
        this.this$0.runOnUiThread(new CallbackRouter(this, iOException, 25));
    }

    /**
     * isLoading is cleared here because a transport failure never passes through the clearing step
     * in onResponse. A null exception message prints as "null" in the toast.
     */
    void onGoodsListFailed(IOException iOException) {
        NormalStoreActivity.clearLoading(this.this$0);
        NormalStoreActivity.getSwipeRefreshLayout(this.this$0).setRefreshing(false);
        Toast.makeText(this.this$0, "加载失败: " + iOException.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (call.isCanceled()) {
            // Closing releases the unread body, so the connection is not held for a result nobody
            // uses.
            response.close();
            return;
        }
        // isLoading is cleared off the UI thread, before the list is merged on it.
        NormalStoreActivity.clearLoading(this.this$0);
        if (response.isSuccessful() && response.body() != null) {
            // string() reads the whole body into memory and closes it.
            String string = response.body().string();
            Gson gson = new Gson();
            e_2.o("NormalStoreActivity", "商品列表接口返回: " + string);
            GoodsListResponse goodsListResponse;
            try {
                // Gson returns null for an empty body instead of throwing, so a null response can
                // reach onGoodsListLoaded, which then only stops the spinner.
                goodsListResponse = gson.fromJson(string, GoodsListResponse.class);
            } catch (JsonParseException e) {
                // Parse errors are wrapped in an IOException and sent with route number 25, like
                // transport failures.
                this.this$0.runOnUiThread(new CallbackRouter(this, new IOException(e), 25));
                return;
            }
            this.this$0.runOnUiThread(new CallbackRouter(this, goodsListResponse, 26));
        } else {
            // The Response itself is handed over, and onGoodsListResponseError reads only its
            // status code.
            this.this$0.runOnUiThread(new CallbackRouter(this, response, 27));
        }
    }

    /**
     * Touches the adapter and views, so it must run on the UI thread. When the response or its
     * data is null, it only stops the spinner.
     */
    void onGoodsListLoaded(GoodsListResponse goodsListResponse) {
        NormalStoreActivity.getSwipeRefreshLayout(this.this$0).setRefreshing(false);
        if (goodsListResponse != null && goodsListResponse.getData() != null) {
            List<GoodsItem> items = goodsListResponse.getData().getList();
            // An empty page leaves the page number unchanged. The empty view is shown only
            // when there is no item at all.
            if (items != null && !items.isEmpty()) {
                List<StoreGoods> newList = new ArrayList<>();
                for (GoodsItem item : items) {
                    // Numeric ids and prices become strings for the card, e.g. goodsId 42 gives
                    // "42".
                    StoreGoods goods = new StoreGoods(
                        String.valueOf(item.getGoodsId()),
                        item.getGoodsName(),
                        item.getGoodsImage(),
                        String.valueOf(item.getGoodsPrice())
                    );
                    goods.setGoodsType(item.getGoodsType());
                    // Numeric fields are turned into strings, so a missing id becomes the
                    // text "null".
                    goods.setDefaultProductId(String.valueOf(item.getDefaultProductId()));
                    goods.setSalesVolume(item.getSaleNum());
                    goods.setMarketPrice(item.getMarketPrice());
                    goods.setGoodsPrice(item.getGoodsPrice());
                    newList.add(goods);
                }
                // Items are appended to what is already shown, and nothing here clears the list,
                // so a reset has to empty it before its first page lands.
                NormalStoreActivity.getGoodsList(this.this$0).addAll(newList);
                NormalStoreActivity.getGoodsAdapter(this.this$0).notifyDataSetChanged();
                // The page number advances only after a non-empty page was appended.
                NormalStoreActivity.setCurrentPage(this.this$0, NormalStoreActivity.getCurrentPage(this.this$0) + 1);
                NormalStoreActivity.getEmptyView(this.this$0).setVisibility(View.GONE);
            } else if (NormalStoreActivity.getGoodsList(this.this$0).isEmpty()) {
                NormalStoreActivity.getEmptyView(this.this$0).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isLoading was already cleared in onResponse, so only the spinner and a toast with the HTTP
     * status, e.g. 500, remain.
     */
    void onGoodsListResponseError(Response response) {
        NormalStoreActivity.getSwipeRefreshLayout(this.this$0).setRefreshing(false);
        Toast.makeText(this.this$0, "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }
}
