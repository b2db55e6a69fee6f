/*
 * Shows a store's category tree and opens the store's goods screen for a chosen category.
 * onCreateView binds the list, pull-to-refresh and empty views, reads storeId from the fragment
 * arguments and immediately calls loadCategoryData, which builds a GET request with optional
 * bearer and access-check headers and enqueues it on OkHttp. CategoryCallback parses the reply on
 * the network thread into a two-level StoreCategoryBean list and posts UI work back through the
 * activity's runOnUiThread. storeId, categoryList and the view fields are shared across these
 * steps, so loadCategoryData must not run before onCreateView has assigned the views.
 */
package com.calsafen.app.ui.store;

import app.common.CipherUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import strings.IconTextJoiner;
import util.HttpHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.StoreCategoryBean;
import com.calsafen.app.widget.EmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 正常店铺分类Fragment
 *
 */
public class NormalCategoryFragment extends Fragment {
    
    private static final String TAG = "NormalCategoryFragment";
    
    private RecyclerView rvCategory;
    private EmptyView emptyView;
    private StoreCategoryAdapter adapter;
    /**
     * The one list instance given to StoreCategoryAdapter; showCategories refills it in place and
     * it is never reassigned.
     */
    private List<StoreCategoryBean> categoryList = new ArrayList<>();
    /**
     * Set only in onCreateView from the "storeId" argument; it stays null when arguments are
     * missing, and loadCategoryData then shows the empty view without sending a request.
     */
    private String storeId;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 创建Fragment实例的工厂方法
     * 
     */
    public static NormalCategoryFragment newInstance(String storeId) {
        com.bumptech.glide.e_2.o(TAG, "newInstance: storeId=" + storeId);
        NormalCategoryFragment fragment = new NormalCategoryFragment();
        // The id travels in the arguments Bundle, which Android restores when it recreates the
        // fragment, rather than in a field set on this instance.
        Bundle args = new Bundle();
        args.putString("storeId", storeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Common end state for every failure and for an empty result: hides the list, shows the
     * placeholder and stops the refresh spinner, so a pull-to-refresh never stays spinning. Needs
     * the view fields assigned in onCreateView.
     */
    private void showEmptyView() {
        com.bumptech.glide.e_2.o(TAG, "showEmptyView: called");
        emptyView.setVisibility(View.VISIBLE);
        rvCategory.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        com.bumptech.glide.e_2.o(TAG, "onCreateView: called");
        View newView = inflater.inflate(R.layout.fragment_normal_category, container, false);
        
        // Any failure while wiring views is logged and then rethrown, so view creation still fails
        // instead of returning a half-initialised layout.
        try {
            rvCategory = newView.findViewById(R.id.rv_store_category);
            swipeRefreshLayout = newView.findViewById(R.id.swipeRefresh);
            emptyView = newView.findViewById(R.id.emptyView);
            com.bumptech.glide.e_2.o(TAG, "onCreateView: emptyView class=" + (emptyView == null ? "null" : emptyView.getClass().getName()));

            // 设置RecyclerView
            rvCategory.setLayoutManager(new LinearLayoutManager(getContext()));
            // Two separate NormalCategoryCallback instances, each built with this fragment, serve
            // as the adapter's callback and as the refresh listener.
            adapter = new StoreCategoryAdapter(getContext(), categoryList, new NormalCategoryCallback(this));
            rvCategory.setAdapter(adapter);
            
            // 设置下拉刷新
            swipeRefreshLayout.setOnRefreshListener(new NormalCategoryCallback(this));

            // 初始状态隐藏EmptyView
            emptyView.setHintText("暂无分类");
            emptyView.setImageResource(R.drawable.icon_no_support_address);
            // Hidden until a load ends; showEmptyView or showCategories then sets the final
            // visibility.
            emptyView.setVisibility(View.GONE);
            
            // 从Arguments中获取storeId并加载数据
            if (getArguments() != null) {
                // Read before loadCategoryData below, which checks it for null first.
                storeId = getArguments().getString("storeId");
                com.bumptech.glide.e_2.o(TAG, "onCreateView: storeId from arguments = " + storeId);
            } else {
                android.util.Log.w(TAG, "onCreateView: No storeId provided in arguments");
            }
            
            // 加载分类数据
            loadCategoryData();
        } catch (Exception e) {
            android.util.Log.e(TAG, "onCreateView: Exception", e);
            throw e;
        }

        return newView;
    }

    /**
     * 处理分类项点击
     * 跳转到NormalStoreActivity，并传入选中的分类ID
     * 
     */
    void onCategoryClick(StoreCategoryBean category) {
        // Opens NormalStoreActivity for this fragment's store, filtered by the clicked category's
        // innerLabelId, which is 0 when the server omitted it.
        com.bumptech.glide.e_2.o(TAG, "onCategoryClick: Selected category - " + category.innerLabelName + " (ID: " + category.innerLabelId + ")");
        Intent intent = new Intent(getContext(), NormalStoreActivity.class);
        intent.putExtra("store_id", storeId);
        intent.putExtra("storeInnerLabelId", category.innerLabelId);

        startActivity(intent);
    }

    /**
     * Returns at once; the outcome arrives later through CategoryCallback. Each call makes a new
     * client and request, and a successful result replaces the contents of categoryList, so
     * repeated calls such as a refresh do not append duplicates.
     */
    void loadCategoryData() {
        HttpHelper.logAppended(new StringBuilder("loadCategoryData: called, storeId="), storeId, TAG);
        
        if (storeId == null) {
            android.util.Log.e(TAG, "loadCategoryData: storeId is null, cannot load data");
            showEmptyView();
            return;
        }
        
        // getContext() is null once the fragment is detached; no request is made then.
        Context context = getContext();
        if (context == null) {
            android.util.Log.e(TAG, "loadCategoryData: context is null");
            showEmptyView();
            return;
        }
        
        // 获取authInfo，用于accessToken和random
        SharedPreferences loginInfo = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // An absent value yields "" and skips parsing; malformed JSON is only logged and leaves
        // both credentials empty.
        String authInfoStr = loginInfo.getString("authInfo", "");
        com.bumptech.glide.e_2.o(TAG, "loadCategoryData: authInfoStr=" + (authInfoStr.isEmpty() ? "<empty>" : "<has>"));
        
        String accessToken = "";
        String random = "";
        
        if (!authInfoStr.isEmpty()) {
            try {
                JSONObject authJson = new JSONObject(authInfoStr);
                accessToken = authJson.optString("access_token", "");
                random = authJson.optString("random", "");
                com.bumptech.glide.e_2.o(TAG, "loadCategoryData: accessToken=" + (accessToken.isEmpty() ? "<empty>" : "<has>") + 
                        ", random=" + (random.isEmpty() ? "<empty>" : "<has>"));
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // 构建URL：/v3/seller/front/store/storeCategory?storeId={storeId}
        String requestUri = "/v3/seller/front/store/storeCategory?storeId=" + storeId;
        
        // 生成 access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, requestUri);
        
        // 使用 Config 获取 base.url
        Config config = Config.getInstance();
        // The base URL comes from the environment config, while requestUri holds only path and
        // query, so the access-check value does not depend on the host.
        String baseUrl = config.getEnvProperty("base.url");
        String url = IconTextJoiner.join(baseUrl, requestUri);
        
        com.bumptech.glide.e_2.o(TAG, "请求分类: url=" + url);
        com.bumptech.glide.e_2.o(TAG, "access-check=" + (accessCheck == null || accessCheck.isEmpty() ? "<empty>" : "<has>"));
        com.bumptech.glide.e_2.o(TAG, "authorization=Bearer " + (accessToken.isEmpty() ? "<empty>" : "<has>"));
        
        // 使用HttpClient请求分类数据
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = HttpHelper.createGetRequest(
                url,
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9"
        );
        requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        // Both auth headers are sent only when token and random are both non-empty; with either
        // missing the request goes out without authorization and the computed accessCheck is not
        // used.
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            requestBuilder.header("access-check", accessCheck);
            requestBuilder.header("authorization", "Bearer " + accessToken);
        }
        // get is called before build, after all headers have been added.
        requestBuilder.get();
        
        // enqueue runs the call on OkHttp's background threads, so CategoryCallback methods run
        // off the main thread and must post any view work.
        client.newCall(requestBuilder.build()).enqueue(new CategoryCallback());
    }

    /**
     * Inner class, so it reaches the fragment's fields and getActivity(); each outcome is posted
     * to the UI thread only when getActivity() is non-null, otherwise it is dropped.
     */
    class CategoryCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "loadCategoryData: Network request failed", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new NormalCategoryTask(this, 0));
            }
        }

        /**
         * Runs on the UI thread; this and the other two failure methods differ only in toast text
         * and all end in showEmptyView.
         */
        void showNetworkFailure() {
            Toast.makeText(getContext(), "加载分类失败", Toast.LENGTH_SHORT).show();
            showEmptyView();
        }
        
        @Override
        public void onResponse(Call call, Response response) {
            try {
                // Any exception from reading the body or from JSON parsing lands in the catch
                // below.
                String responseStr = response.body().string();
                com.bumptech.glide.e_2.o(TAG, "loadCategoryData: Received response: " + responseStr);
                JSONObject json = new JSONObject(responseStr);
                // optInt returns 0 when "state" is absent or not numeric, so such a reply takes
                // the error branch, like any value other than 200.
                int state = json.optInt("state");
                if (state == 200) {
                    JSONArray dataArray = json.optJSONArray("data");
                    List<StoreCategoryBean> newCategoryList = new ArrayList<>();
            
                    // A missing or non-array "data" leaves the new list empty, and it still goes
                    // through the success path.
                    if (dataArray != null) {
                        // Example: data
                        // [{"innerLabelId":7,"innerLabelName":"Tea","children":[{"innerLabelId":8,"innerLabelName":"Green"}]}]
                        // yields one category 7 "Tea" with one child 8 "Green"; an element that is
                        // not an object makes getJSONObject throw and aborts the whole parse.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = dataArray.getJSONObject(i);
                            StoreCategoryBean category = new StoreCategoryBean();
                            // Absent fields become 0 and "" instead of failing the parse.
                            category.innerLabelId = item.optLong("innerLabelId");
                            category.innerLabelName = item.optString("innerLabelName");
                            
                            // 处理二级分类
                            category.children = new ArrayList<>();
                            // Only two levels are read: a child's own children array is ignored
                            // and the child's children field is left unset.
                            JSONArray childrenArray = item.optJSONArray("children");
                            if (childrenArray != null) {
                                for (int j = 0; j < childrenArray.length(); j++) {
                                    JSONObject childItem = childrenArray.getJSONObject(j);
                                    StoreCategoryBean childCategory = new StoreCategoryBean();
                                    childCategory.innerLabelId = childItem.optLong("innerLabelId");
                                    childCategory.innerLabelName = childItem.optString("innerLabelName");
                                    category.children.add(childCategory);
                                }
                            }
                            
                            newCategoryList.add(category);
                        }
                    }
                    
                    // The list is built completely on the network thread and only then handed
                    // over, so categoryList itself is not touched off the UI thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new CallbackRouter(this, newCategoryList, 17));
                    }
                } else {
                    Log.e(TAG, "loadCategoryData: Server returned error state: " + state);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new NormalCategoryTask(this, 1));
                    }
                }
        } catch (Exception e) {
            Log.e(TAG, "loadCategoryData: Failed to parse response", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new NormalCategoryTask(this, 2));
            }
        }
        }

        /**
         * Runs on the UI thread with the fully parsed list.
         */
        void showCategories(ArrayList<StoreCategoryBean> newCategoryList) {
            com.bumptech.glide.e_2.o(TAG, "loadCategoryData: categoryList.size=" + newCategoryList.size());
            // 更新分类列表
            categoryList.clear();
            // Contents are replaced in place so the list object passed to the adapter's
            // constructor stays the same; clearing first keeps a reload from appending duplicates.
            categoryList.addAll(newCategoryList);
            adapter.notifyDataSetChanged();
            // The spinner is stopped on success too; in the empty case showEmptyView stops it
            // again with no further effect.
            swipeRefreshLayout.setRefreshing(false);

            // 根据数据情况显示/隐藏EmptyView
            if (categoryList.isEmpty()) {
                // 数据为空，显示EmptyView，隐藏RecyclerView
                com.bumptech.glide.e_2.o(TAG, "loadCategoryData: 数据为空，显示EmptyView");
                showEmptyView();
            } else {
                // 有数据，显示RecyclerView，隐藏EmptyView
                com.bumptech.glide.e_2.o(TAG, "loadCategoryData: 有数据，显示列表");
                // Both visibilities are set explicitly because an earlier failure may have hidden
                // the list and shown the placeholder.
                emptyView.setVisibility(View.GONE);
                rvCategory.setVisibility(View.VISIBLE);
            }
        }

        void showFetchFailure() {
            Toast.makeText(getContext(), "获取分类失败", Toast.LENGTH_SHORT).show();
            showEmptyView();
        }

        void showParseFailure() {
            Toast.makeText(getContext(), "解析分类失败", Toast.LENGTH_SHORT).show();
            showEmptyView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.bumptech.glide.e_2.o(TAG, "onDestroyView: Fragment destroyed");
    }
}
