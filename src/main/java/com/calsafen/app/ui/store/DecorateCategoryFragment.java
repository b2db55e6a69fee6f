/*
 * Shows a store's categories as a vertical list: a request to the seller store-category endpoint
 * is signed with the saved login data, and the JSON reply becomes a two-level list of category
 * beans. The store id travels from newInstance through the fragment arguments into storeId, which
 * onCreateView reads before it starts loading. CategoryCallback runs off the main thread, so it
 * builds a fresh list there and hands it, or a failure code, to the UI thread through
 * runOnUiThread. A tap on a category opens DecorateStoreActivity for that store and category.
 */
package com.calsafen.app.ui.store;

import app.common.CipherUtils;
import util.HttpHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;
import strings.IconTextJoiner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.StoreCategoryBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecorateCategoryFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = "DecorateCategoryFragment";

    private RecyclerView recyclerView;
    private StoreCategoryAdapter adapter;
    /**
     * The adapter is built with this same list instance, so replies refill it in place rather than
     * replacing the field.
     */
    private List<StoreCategoryBean> categoryList = new ArrayList<>();
    /**
     * Null until onCreateView reads the arguments; while it is null, loadCategoryData does
     * nothing.
     */
    private String storeId;

    /**
     * Creating the fragment through this method is what puts the id into the arguments under
     * "storeId"; the no-argument constructor alone leaves it out and no data loads.
     */
    public static DecorateCategoryFragment newInstance(String storeId) {
        com.bumptech.glide.e_2.o(TAG, "newInstance called with storeId: " + storeId);
        DecorateCategoryFragment fragment = new DecorateCategoryFragment();
        Bundle args = new Bundle();
        args.putString("storeId", storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_decorate_category, container, false);
        
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        
        // The adapter starts out empty; rows appear only after a successful reply calls
        // applyCategoryList.
        adapter = new StoreCategoryAdapter(getContext(), categoryList, new CategoryClickRouter(0, this));
        recyclerView.setAdapter(adapter);

        // 获取传入的storeId参数
        if (getArguments() != null) {
            storeId = getArguments().getString("storeId");
            HttpHelper.logMessage(new StringBuilder("onCreateView: storeId = "), storeId, TAG);
        } else {
            Log.w(TAG, "onCreateView: No storeId provided in arguments");
        }

        // This runs on every view creation, so a rebuilt view requests the categories again. It
        // must come after storeId is set above.
        loadCategoryData();

        return view;
    }

    private void loadCategoryData() {
        if (storeId == null) {
            Log.e(TAG, "loadCategoryData: storeId is null, cannot load data");
            return;
        }
        
        Context context = getContext();
        if (context == null) return;
        
        // 获取登录信息
        android.content.SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // A missing entry reads as an empty string, so JSON parsing is skipped and the login check
        // below stops the load.
        String authInfo = sp.getString("authInfo", "");
        String random = "";
        String accessToken = "";
        
        if (!authInfo.isEmpty()) {
            try {
                org.json.JSONObject authJson = new org.json.JSONObject(authInfo);
                accessToken = authJson.optString("access_token", "");
                random = authJson.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "\u89e3\u6790authInfo\u5931\u8d25", e);
            }
        }
        
        // Both values are needed: the token goes into the authorization header and random is used
        // to sign the path. A parse failure above leaves them empty and ends here too.
        if (accessToken.isEmpty() || random.isEmpty()) {
            // 用户未登录，显示提示
            android.widget.Toast.makeText(context, "\u8bf7\u5148\u767b\u5f55", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 构建完整的API路径
        String apiPath = "/v3/seller/front/store/storeCategory?storeId=" + storeId;
        // The signature covers the full path including the query. For storeId "42" it signs
        // "/v3/seller/front/store/storeCategory?storeId=42" together with random.
        String accessCheckStr = CipherUtils.buildAccessCheck(random, apiPath);
        String baseUrl = com.calsafen.app.config.Config.getInstance().getEnvProperty("base.url");
        String url = IconTextJoiner.joinUrl(baseUrl, apiPath);
        
        com.bumptech.glide.e_2.o(TAG, "\u8bf7\u6c42\u5206\u7c7b: url=" + url);
        com.bumptech.glide.e_2.o(TAG, "access-check=" + accessCheckStr);
        com.bumptech.glide.e_2.o(TAG, "authorization=Bearer ***");

        // A new client is created for each load; nothing here keeps or cancels the call, so a
        // reply can arrive after the view is gone.
        OkHttpClient client = new OkHttpClient();

        // 构建GET请求，添加必要的headers
        Request.Builder builder = HttpHelper.newGet(
            url,
            "accept", "*/*",
            "accept-language", "zh-CN,zh;q=0.9"
        );
        builder.addHeader("access-check", accessCheckStr);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // 准备并构建请求
        builder.get();

        // enqueue returns at once. The reply arrives on an OkHttp background thread, which is why
        // the callback moves every UI change onto the main thread.
        client.newCall(builder.build()).enqueue(new CategoryCallback());
    }

    /**
     * Inner class, so its helpers reach the fragment's list, adapter and context directly.
     */
    class CategoryCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "loadCategoryData: Network request failed", e);
            // getActivity is null once the fragment is detached; the failure is then only logged.
            if (getActivity() != null) {
                // Each failure path passes its own code: 2 here for a network failure, 0 for a
                // non-200 state and 1 for a parse failure.
                getActivity().runOnUiThread(new DecorateCategoryTask(this, 2));
            }
        }

        void showLoadFailedToast() {
            android.widget.Toast.makeText(getContext(), "\u52a0\u8f7d\u5206\u7c7b\u5931\u8d25", android.widget.Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // Reading the body consumes it. Any exception from here to the end of parsing goes
                // to the catch block below.
                String responseBody = response.body().string();
                com.bumptech.glide.e_2.o(TAG, "loadCategoryData: Received response: " + responseBody);
                
                org.json.JSONObject jsonResponse = new org.json.JSONObject(responseBody);
                // Success is judged by the "state" field in the JSON, not by the HTTP status code;
                // a missing field reads as 0 and counts as an error.
                int state = jsonResponse.optInt("state");
                
                if (state == 200) {
                    // If "data" is missing this is null, and the length call throws, which leads
                    // to the parse-failure path.
                    org.json.JSONArray dataArray = jsonResponse.optJSONArray("data");
                    List<StoreCategoryBean> newCategoryList = new ArrayList<>();
                    
                    for (int i = 0; i < dataArray.length(); i++) {
                        org.json.JSONObject item = dataArray.getJSONObject(i);
                        StoreCategoryBean category = new StoreCategoryBean();
                        // optInt and optString give 0 and an empty string for missing keys, so a
                        // malformed item still yields a bean rather than failing.
                        category.innerLabelId = item.optInt("innerLabelId");
                        category.innerLabelName = item.optString("innerLabelName");
                        
                        // 解析子分类
                        category.children = new ArrayList<>();
                        org.json.JSONArray children = item.optJSONArray("children");
                        if (children != null) {
                            // Only one level is read; any children nested under a child are
                            // ignored.
                            for (int j = 0; j < children.length(); j++) {
                                org.json.JSONObject child = children.getJSONObject(j);
                                StoreCategoryBean childCategory = new StoreCategoryBean();
                                childCategory.innerLabelId = child.optInt("innerLabelId");
                                childCategory.innerLabelName = child.optString("innerLabelName");
                                category.children.add(childCategory);
                            }
                        }
                        
                        newCategoryList.add(category);
                    }
                    
                    // 在主线程更新UI
                    if (getActivity() != null) {
                        // The list is built completely off the UI thread and only then handed
                        // over, so the adapter's list never holds a half-parsed reply.
                        getActivity().runOnUiThread(new CallbackRouter(this, newCategoryList, 0));
                    }
                } else {
                    Log.e(TAG, "loadCategoryData: Server returned error state: " + state);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new DecorateCategoryTask(this, 0));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "loadCategoryData: Failed to parse response", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new DecorateCategoryTask(this, 1));
                }
            }
        }

        /**
         * Runs on the main thread. It clears and refills the list the adapter was given, then
         * notifies the adapter so the whole list redraws.
         */
        void applyCategoryList(ArrayList<StoreCategoryBean> newCategoryList) {
            categoryList.clear();
            categoryList.addAll(newCategoryList);
            adapter.notifyDataSetChanged();
        }

        void showFetchFailedToast() {
            android.widget.Toast.makeText(getContext(), "\u83b7\u53d6\u5206\u7c7b\u5931\u8d25", android.widget.Toast.LENGTH_SHORT).show();
        }

        void showParseFailedToast() {
            android.widget.Toast.makeText(getContext(), "\u89e3\u6790\u5206\u7c7b\u5931\u8d25", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the click router given to the adapter in onCreateView, with the bean of the
     * tapped row.
     */
    void onCategoryClick(StoreCategoryBean category) {
        com.bumptech.glide.e_2.o(TAG, "onCategoryClick: Selected category - " + category.innerLabelName + " (ID: " + category.innerLabelId + ")");
        
        // 打开所选分类的店铺装修页面
        Intent intent = new Intent(getContext(), DecorateStoreActivity.class);
        // The store id goes out under "store_id", not the "storeId" key used in this fragment's
        // own arguments.
        intent.putExtra("store_id", storeId);
        // The id is passed as a long extra under "storeInnerLabelId"; a missing id in the response
        // arrives here as 0.
        intent.putExtra("storeInnerLabelId", category.innerLabelId);

        // Uses the fragment's context; the activity opens on top, and this fragment stays in place
        // below it.
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.bumptech.glide.e_2.o(TAG, "onDestroyView: Fragment destroyed");
    }
}
