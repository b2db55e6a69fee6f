/*
 * Shows stores matching a search keyword, which it reads from the fragment arguments and sends to
 * the store list API. onCreate reads the keyword and the saved login from SharedPreferences,
 * onCreateView builds the list and starts the first load, and a swipe refresh reloads it.
 * loadStoreData sends the request and its callback handles the reply. When the server answers 259
 * or 266, the callback switches to guest mode, deletes the saved login, rebuilds the Retrofit
 * client and retries once. Any error, empty reply or failure shows the empty placeholder in place
 * of the list.
 */
package com.calsafen.app.ui.store;

import app.common.StoreRouter;

import android.content.Context;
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

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.adapter.StoreListAdapter;
import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.Store;
import com.calsafen.app.model.StoreGoodsPreview;
import com.calsafen.app.model.StoreListResponse;
import com.calsafen.app.widget.EmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreListFragment extends Fragment implements StoreListAdapter.OnItemClickListener {

    private static final String TAG = "StoreListFragment";
    private static final int PAGE_SIZE = 10;
    /**
     * Argument key under which newInstance stores the keyword and onCreate reads it back.
     */
    private static final String ARG_KEYWORD = "keyword";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StoreListAdapter adapter;
    private List<Store> storeList;
    /**
     * Nothing in this class advances this value, so every request asks for page 1 and each
     * successful reply replaces the list.
     */
    private int currentPage = 1;
    /**
     * Set while a request is in flight; loadStoreData returns early while it is true, and both
     * callbacks clear it.
     */
    private boolean isLoading = false;
    private boolean hasMoreData = true;
    /**
     * Filled from the saved login JSON by loadAuthInfo, and emptied along with random when guest
     * mode starts.
     */
    private String accessToken = "";
    private String random = "";
    private EmptyView emptyView;
    /**
     * Set when the server refuses the saved login (259/266), so the retry runs as a guest; a
     * successful reply clears it, so later loads use whatever login exists then.
     */
    private boolean forceNonLoginMode = false; // 强制非登录模式标志
    private String keyword = ""; // 搜索关键词

    /**
     * Creates the fragment with its keyword. A null keyword is stored as an empty string, so the
     * request always gets a non-null keyword.
     */
    public static StoreListFragment newInstance(String keyword) {
        StoreListFragment fragment = new StoreListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword != null ? keyword : "");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so state such as
     * the keyword travels in the arguments Bundle rather than in constructor parameters.
     */
    public StoreListFragment() {
        this.storeList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e_2.o(TAG, "onCreate: Fragment created");
        
        // 获取搜索关键词参数
        if (getArguments() != null) {
            keyword = getArguments().getString(ARG_KEYWORD, "");
            e_2.o(TAG, "onCreate: keyword=" + keyword);
        }

        // requireContext() works here because the fragment is already attached when onCreate runs.
        loadAuthInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        e_2.o(TAG, "onCreateView: Starting to create view");
        View view = inflater.inflate(R.layout.fragment_store_list, container, false);

        // Any exception during setup is logged and the inflated view is still returned, so the
        // screen appears even if the list could not be wired up.
        try {
            recyclerView = view.findViewById(R.id.recyclerView);
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            emptyView = view.findViewById(R.id.emptyView);

            e_2.o(TAG, "onCreateView: Views initialized successfully");

            getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new StoreListAdapter(getContext());
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            e_2.o(TAG, "onCreateView: RecyclerView setup completed");

            // The swipe gesture's listener is a CategoryClickRouter built with 0 and this
            // fragment.
            swipeRefreshLayout.setOnRefreshListener(new CategoryClickRouter(0, this));

            e_2.o(TAG, "onCreateView: Starting initial data load");
            // The first load passes false, so no spinner shows while it runs.
            loadStoreData(false);
        } catch (Exception e) {
            Log.e(TAG, "onCreateView: Error during view creation", e);
        }

        return view;
    }

    /**
     * Reloads page one with the spinner shown.
     */
    void onSwipeRefresh() {
        e_2.o(TAG, "onRefresh: SwipeRefresh triggered");
        loadStoreData(true);
    }

    /**
     * Reads the "authInfo" JSON saved under "login_info". Missing keys become empty strings
     * through optString, and a parse error is logged and leaves both fields as they were. Only
     * whether each value exists is logged, not the values themselves.
     */
    private void loadAuthInfo() {
        // 从SharedPreferences获取authInfo
        SharedPreferences prefs = requireContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String authInfo = prefs.getString("authInfo", "");
        
        if (!authInfo.isEmpty()) {
            try {
                JSONObject json = new JSONObject(authInfo);
                accessToken = json.optString("access_token", "");
                random = json.optString("random", "");
                e_2.o(TAG, "loadAuthInfo: Loaded auth info - token exists: " + !accessToken.isEmpty() + 
                       ", random exists: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "loadAuthInfo: Failed to parse authInfo", e);
            }
        } else {
            e_2.o(TAG, "loadAuthInfo: No auth info found");
        }
    }

    private void loadStoreData(boolean refresh) {
        e_2.o(TAG, "loadStoreData: Starting load without login check, refresh=" + refresh + 
               ", currentPage=" + currentPage + ", forceNonLoginMode=" + forceNonLoginMode);

        // The page is reset before the isLoading check, so a refresh that is skipped because a
        // request is running still sets the page back to 1.
        if (refresh) {
            currentPage = 1;
        }

        if (isLoading) {
            e_2.o(TAG, "loadStoreData: Already loading, skipping");
            return;
        }
        isLoading = true;

        if (refresh) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Guest mode deletes the saved login the server has just refused, and clearInstance drops
        // the Retrofit client so the next getApiService call builds a new one.
        if (forceNonLoginMode) {
            e_2.o(TAG, "loadStoreData: Force non-login mode, clearing auth info");
            accessToken = "";
            random = "";
            // 清除SharedPreferences中的authInfo
            SharedPreferences prefs = requireContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            prefs.edit().remove("authInfo").apply();
            // 清除RetrofitClient实例
            RetrofitClient.clearInstance();
        }

        // requireContext() below throws if the fragment is detached, which is why the guest-mode
        // retry is only made when isAdded() is true.
        Call<ApiResponse<StoreListResponse>> call;

        // 带搜索关键词请求店铺列表
        call = RetrofitClient.getApiService(requireContext()).getStoreList(currentPage, PAGE_SIZE, keyword);

        call.enqueue(new Callback<ApiResponse<StoreListResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<StoreListResponse>> call, Response<ApiResponse<StoreListResponse>> response) {
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                e_2.o(TAG, "onResponse: Received response, isSuccessful=" + response.isSuccessful());
                
                if (!response.isSuccessful()) {
                    String errorMsg = "";
                    try {
                        // The error body can only be read once, and reading it may throw
                        // IOException. That exception is caught and its message is put into the
                        // log text instead.
                        errorMsg = response.errorBody() != null ? response.errorBody().string() : "No error body";
                    } catch (IOException e) {
                        errorMsg = "Error reading error body: " + e.getMessage();
                    }
                    Log.e(TAG, "onResponse: Response not successful. Code: " + response.code() + ", Error: " + errorMsg + ", URL: " + call.request().url());
                    // Every error path shows the empty placeholder, which hides any stores already
                    // in the list.
                    updateEmptyView(true);
                    return;
                }

                ApiResponse<StoreListResponse> apiResponse = response.body();
                if (apiResponse == null) {
                    Log.e(TAG, "onResponse: Response body is null");
                    updateEmptyView(true);
                    return;
                }

                e_2.o(TAG, "onResponse: API response code=" + apiResponse.getCode() + ", message=" + apiResponse.getMessage());

                // 处理访问受限的情况(259, 266)
                if (apiResponse.getCode() == 259 || apiResponse.getCode() == 266) {
                    // Worked example: the first 266 arrives with the flag false, so the flag is
                    // set. Because isLoading is already false, the nested loadStoreData runs: it
                    // clears the login and sends a new request with the same refresh value. A
                    // second 259 or 266 finds the flag true and shows the empty view. If the
                    // fragment is no longer added, the retry is skipped but the flag stays set, so
                    // the next load runs in guest mode.
                    e_2.o(TAG, "onResponse: Token expired or login required (code=" + apiResponse.getCode() + "), clearing auth info and retrying as non-login user");
                    // 如果还没有尝试过强制非登录模式，则启用该模式并重试
                    if (!forceNonLoginMode) {
                        e_2.o(TAG, "onResponse: Enabling force non-login mode and retrying");
                        forceNonLoginMode = true;
                        if (isAdded()) {
                            loadStoreData(refresh);
                        }
                    } else {
                        e_2.o(TAG, "onResponse: Force non-login mode also failed, this API requires login");
                        updateEmptyView(true);
                    }
                    return;
                }

                if (apiResponse.getCode() != 200) {
                    Log.e(TAG, "onResponse: API error - " + apiResponse.getMessage());
                    updateEmptyView(true);
                    return;
                }
                forceNonLoginMode = false;

                StoreListResponse storeListResponse = apiResponse.getData();
                if (storeListResponse == null) {
                    Log.e(TAG, "onResponse: Store list data is null");
                    updateEmptyView(true);
                    return;
                }

                // Each store and its preview goods are logged below; the logging changes no state.
                List<Store> stores = storeListResponse.getList();
                e_2.o(TAG, "onResponse: Received " + (stores != null ? stores.size() : 0) + " stores");
                
                // An empty reply shows the placeholder but leaves storeList untouched.
                if (stores == null || stores.isEmpty()) {
                    e_2.o(TAG, "onResponse: Store list is empty");
                    updateEmptyView(true);
                    return;
                }

                // 记录店铺详细信息
                for (Store store : stores) {
                    e_2.o(TAG, String.format("Store details - ID: %s, Name: %s, Logo: %s, Service Score: %s, Deliver Score: %s, Followers: %d, Orders: %d, Is Own Shop: %d (%s), Is Follow: %s",
                            store.getStoreId(),
                            store.getStoreName(),
                            store.getStoreLogo(),
                            store.getServiceScore(),
                            store.getDeliverScore(),
                            store.getFollowNumber(),
                            store.getOrderFinishedCount(),
                            store.getIsOwnShop(),
                            store.getIsOwnShopValue(),
                            store.getIsFollow()));

                    // 记录预览商品信息
                    List<StoreGoodsPreview> goodsItems = store.getGoodsPreviewList();
                    if (goodsItems != null && !goodsItems.isEmpty()) {
                        e_2.o(TAG, String.format("Store %s has %d preview goods:", store.getStoreName(), goodsItems.size()));
                        for (StoreGoodsPreview goods : goodsItems) {
                            e_2.o(TAG, String.format("  Goods - ID: %s, Name: %s, Price: %s, Sales: %d, Image: %s",
                                    goods.getGoodsId(),
                                    goods.getGoodsName(),
                                    goods.getPrice(),
                                    goods.getSalesVolume(),
                                    goods.getGoodsImage()));
                        }
                    } else {
                        e_2.o(TAG, "Store " + store.getStoreName() + " has no preview goods");
                    }
                }

                // Because currentPage stays 1, this branch always clears, so the list holds only
                // the latest reply.
                if (refresh || currentPage == 1) {
                    storeList.clear();
                }
                storeList.addAll(stores);
                adapter.setStoreList(storeList);

                updateEmptyView(false);
            }

            @Override
            public void onFailure(Call<ApiResponse<StoreListResponse>> call, Throwable t) {
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Log.e(TAG, "onFailure: Network request failed", t);
                Log.e(TAG, "onFailure: URL: " + call.request().url());
                updateEmptyView(true);
            }
        });
    }

    /**
     * Callbacks can arrive after the view is gone, so this returns early when the fragment is not
     * attached or has no view. It also looks the views up again if a field is null. The hint text
     * and image are set every time the placeholder is shown.
     */
    private void updateEmptyView(boolean isEmpty) {
        e_2.o(TAG, "updateEmptyView: isEmpty=" + isEmpty);
        if (!isAdded() || getView() == null) {
            Log.w(TAG, "updateEmptyView: Fragment not attached or view is null");
            return;
        }
        
        try {
            // 确保 emptyView 已正确初始化
            if (emptyView == null) {
                emptyView = getView().findViewById(R.id.emptyView);
            }
            if (recyclerView == null) {
                recyclerView = getView().findViewById(R.id.recyclerView);
            }
            
            if (isEmpty) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setHintText("暂无店铺");
                    emptyView.setImageResource(R.drawable.empty_box);
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "updateEmptyView: Error updating empty view", e);
        }
    }

    @Override
    public void onItemClick(Store store) {
        e_2.o(TAG, "onItemClick: Store clicked - " + (store != null ? store.getStoreId() : "null"));
        // Taps with a null store or a null store ID are ignored. Otherwise the ID goes to
        // StoreRouter.checkStoreType, and any exception it throws is logged and shown in a toast.
        if (store != null && store.getStoreId() != null) {
            try {
                StoreRouter.checkStoreType(getContext(), store.getStoreId());
            } catch (Exception e) {
                Log.e(TAG, "onItemClick: Error handling store click", e);
                Toast.makeText(getContext(), "打开店铺失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGoodsClick(StoreGoodsPreview goods) {
        e_2.o(TAG, "onGoodsClick: Goods clicked - " + (goods != null ? goods.getGoodsId() : "null"));
        // The goods ID is only checked before the toast; no page is opened.
        if (goods != null && goods.getGoodsId() != null) {
            // 只显示一个提示
            try {
                Toast.makeText(getContext(), "商品详情功能开发中", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e(TAG, "onGoodsClick: Error handling goods click", e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        e_2.o(TAG, "onDestroyView: Fragment view being destroyed");
        super.onDestroyView();
        // The adapter field outlives the view, so its listener is cleared here; onCreateView
        // builds a new adapter and sets the listener again.
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
        }
    }

    @Override
    public void onDestroy() {
        // Only logs before the normal teardown.
        e_2.o(TAG, "onDestroy: Fragment being destroyed");
        super.onDestroy();
    }
}
