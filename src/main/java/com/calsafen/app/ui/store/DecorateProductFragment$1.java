/*
 * Receives the OkHttp result of one goods-list page request and turns it into updates for the
 * store product grid. OkHttp calls onFailure or onResponse on a background thread. onResponse
 * reads and parses the JSON there and converts each goods entry into the grid's item type. It then
 * hands the outcome to a CallbackRouter or ListResultTask run through the fragment activity's
 * runOnUiThread. Each private handler first clears the fragment's loading flag and stops the
 * pull-to-refresh spinner, so a new load can start after any outcome that reaches one of them.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.GoodsListResponse;
import com.calsafen.app.model.decorate.GoodsRecommendItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DecorateProductFragment$1 implements Callback {
    /**
     * Fragment whose grid, goods list and paging state are read and changed through its static
     * accessors.
     */
    final DecorateProductFragment fragment;
    /**
     * Refresh flag of the request this callback belongs to: true replaces the shown list, false
     * appends the page.
     */
    final boolean refresh;

    public DecorateProductFragment$1(DecorateProductFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    /**
     * These static entry points forward to the private handlers so other classes in the package
     * can call them; each takes the callback instance as its first argument.
     */
    public static void showResponseError(DecorateProductFragment$1 o, Response httpResponse) {
        o.onHttpError(httpResponse);
    }

    public static void handleGoodsLoaded(DecorateProductFragment$1 o, boolean refresh, ArrayList list) {
        o.onGoodsLoaded(refresh, list);
    }

    public static void handleRequestFailure(DecorateProductFragment$1 o, IOException e) {
        o.onRequestFailed(e);
    }

    public static void handleParseError(DecorateProductFragment$1 o, Exception e) {
        o.onParseError(e);
    }

    public static void showServerError(DecorateProductFragment$1 o, GoodsListResponse response) {
        o.onServerError(response);
    }

    private void onRequestFailed(IOException e) {
        DecorateProductFragment.resetLoading(fragment);
        DecorateProductFragment.getSwipeRefreshLayout(fragment).setRefreshing(false);
        Toast.makeText(fragment.getContext(), "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Both paths end by advancing currentPage by one, even when the page was empty, so the next
     * scroll load asks for the page after this one.
     */
    private void onGoodsLoaded(boolean refresh, List list) {
        DecorateProductFragment.resetLoading(fragment);
        DecorateProductFragment.getSwipeRefreshLayout(fragment).setRefreshing(false);
        if (refresh) {
            DecorateProductFragment.getGoodsList(fragment).clear();
            DecorateProductFragment.getGoodsList(fragment).addAll(list);
            DecorateProductFragment.getGoodsAdapter(fragment).notifyDataSetChanged();
        } else {
            // The old size, taken before addAll, is the first new position: with 10 items shown
            // and a page of 10 arriving, start is 10 and positions 10 to 19 are announced as
            // inserted.
            int start = DecorateProductFragment.getGoodsList(fragment).size();
            DecorateProductFragment.getGoodsList(fragment).addAll(list);
            DecorateProductFragment.getGoodsAdapter(fragment).notifyItemRangeInserted(start, list.size());
        }
        DecorateProductFragment.setCurrentPage(fragment, DecorateProductFragment.getCurrentPage(fragment) + 1);
        Log.d("DecorateProductFragment", "loadProducts: 更新完成，当前商品数量=" + DecorateProductFragment.getGoodsList(fragment).size());
    }

    private void onServerError(GoodsListResponse response) {
        DecorateProductFragment.resetLoading(fragment);
        DecorateProductFragment.getSwipeRefreshLayout(fragment).setRefreshing(false);
        // A null response falls back to the generic message; otherwise the server's msg text is
        // shown.
        Toast.makeText(fragment.getContext(), response != null ? response.getMsg() : "加载失败", Toast.LENGTH_SHORT).show();
    }

    private void onParseError(Exception e) {
        DecorateProductFragment.resetLoading(fragment);
        DecorateProductFragment.getSwipeRefreshLayout(fragment).setRefreshing(false);
        Toast.makeText(fragment.getContext(), "数据解析失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the HTTP status code, e.g. 500, for replies that were not successful or carried no
     * body.
     */
    private void onHttpError(Response response) {
        DecorateProductFragment.resetLoading(fragment);
        DecorateProductFragment.getSwipeRefreshLayout(fragment).setRefreshing(false);
        Toast.makeText(fragment.getContext(), "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DecorateProductFragment", "loadProducts: 请求失败", e);
        // If the fragment is detached there is no activity, so the result is dropped and isLoading
        // stays true until a later reset. A call cancelled by updateKeyword reports nothing.
        if (call.isCanceled() || fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(new CallbackRouter(this, e, 9));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Log.d("DecorateProductFragment", "loadProducts: 收到响应，code=" + response.code());

        // A non-2xx status or a missing body is reported without reading or parsing anything.
        if (!response.isSuccessful() || response.body() == null) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new CallbackRouter(this, response, 12));
            }
            return;
        }

        String responseBody = null;
        try {
            // string() reads the whole body into memory and can be consumed only once, so the text
            // is kept in a local that the catch block can still log.
            responseBody = response.body().string();
            Log.d("DecorateProductFragment", "API response: " + responseBody);

            Gson gson = new Gson();
            GoodsListResponse listResponse = gson.fromJson(responseBody, GoodsListResponse.class);

            // A page is accepted only when the JSON parsed, state equals 200 and data is present;
            // anything else goes to the server-error path with whatever was parsed, possibly null.
            if (listResponse == null || listResponse.getState() != 200 || listResponse.getData() == null) {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new CallbackRouter(this, listResponse, 10));
                }
                return;
            }

            List<GoodsItem> goodsItems = listResponse.getData().getList();
            Log.d("DecorateProductFragment", "解析到的商品数量: " + (goodsItems != null ? goodsItems.size() : 0));

            // Built on this background thread and handed over whole, so the fragment's list is not
            // touched here.
            ArrayList<GoodsRecommendItem.GoodsItem> newGoodsList = new ArrayList<>();

            if (goodsItems != null) {
                for (GoodsItem goodsItem : goodsItems) {
                    Log.d("DecorateProductFragment", "商品item: " + goodsItem.getGoodsName());
                    Log.d("DecorateProductFragment", "商品图片地址: " + goodsItem.getGoodsImage());

                    GoodsRecommendItem.GoodsItem item = new GoodsRecommendItem.GoodsItem();
                    // Ids arrive as strings and are parsed to long; a null or non-numeric id
                    // throws NumberFormatException, which the catch below reports as a parse error
                    // for the whole page, so no item of that page is delivered.
                    item.setGoodsId(Long.parseLong(goodsItem.getGoodsId()));
                    item.setGoodsName(goodsItem.getGoodsName());
                    item.setMainImage(goodsItem.getGoodsImage());
                    item.setGoodsPrice(goodsItem.getGoodsPrice());
                    item.setMarketPrice(goodsItem.getMarketPrice());
                    item.setActualSales(goodsItem.getSaleNum());
                    item.setProductId(Long.parseLong(goodsItem.getDefaultProductId()));
                    item.setGoodsType(goodsItem.getGoodsType());
                    newGoodsList.add(item);
                }
            }

            // Checked again after parsing because updateKeyword may have cancelled the call, or
            // the fragment may have detached, while the body was being read.
            if (call.isCanceled() || fragment.getActivity() == null) return;
            fragment.getActivity().runOnUiThread(new ListResultTask(this, refresh, newGoodsList, 1));

        } catch (Exception e) {
            // Any exception from reading, parsing or converting lands here; responseBody is still
            // null if string() itself failed.
            Log.e("DecorateProductFragment", "数据解析异常", e);
            Log.e("DecorateProductFragment", "原始responseBody: " + responseBody);
            if (call.isCanceled() || fragment.getActivity() == null) return;
            fragment.getActivity().runOnUiThread(new CallbackRouter(this, e, 11));
        }
    }
}
