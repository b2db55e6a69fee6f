/*
 * Runs the shopping cart screen: depending on login state it shows a login prompt, an empty-cart
 * view, or a list of cart items grouped by store with a separate section for invalid goods, and it
 * sends every change to the cart endpoints under /v3/business/front/cart. onHiddenChanged,
 * setUserVisibleHint and onResume call fetchCartData. That method GETs cartList in the background,
 * and CartListCallback then posts back to the UI thread to refill cartGoodsList and
 * invalidGoodsList in place, set view visibility and fill the bottom bar. Check, quantity, delete,
 * select-all and checkout actions POST to changeNum, checkedCarts or deleteCarts and, on success,
 * mostly fetch the cart again, so checked flags and totals on screen come from the server.
 * isCartLoading is shared between fetchCartData and its callback and must be cleared on every exit
 * path, or no later fetch will run.
 */
package com.calsafen.app.ui.cart;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.StoreTypeHelper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.adapter.CartGoodsAdapter;
import com.calsafen.app.adapter.InvalidGoodsAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.order.OrderConfirmActivity;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartFragment extends Fragment {
    private static final String TAG = "ShoppingCartFragment";

    private Button btnLogin;
    private LinearLayout layoutNotLogin;
    private RecyclerView recyclerViewCart;
    private LinearLayout layoutCartEmpty;
    private Button btnGoShopping;
    private LinearLayout layoutCartManager;
    private CheckBox checkboxSelectAll;
    private TextView tvTotalPrice;
    private Button btnCheckout;
    private Button btnManage;
    /**
     * Every use of this view is guarded by a null check, so the code keeps working if findViewById
     * returns null for it.
     */
    private LinearLayout layoutBottomBar;
    
    // 失效商品相关变量
    private LinearLayout layoutInvalidGoods;
    private TextView tvInvalidGoodsTitle;
    private TextView btnClearInvalidGoods;
    private RecyclerView recyclerViewInvalidGoods;
    
    // 标识当前Fragment是否可见
    private boolean isFragmentVisible = false;

    /**
     * Read only inside initViews. Later visibility decisions call checkLoginStatus again, so a
     * login or logout that happens after the view was created still takes effect.
     */
    private boolean isLoggedIn = false;
    /**
     * Set to true when a cartList request starts and cleared when its outcome is handled, whether
     * that is success, HTTP error, parse error, network failure or no activity to post to. If any
     * path left it true, every later fetchCartData call would return at once and the cart would
     * stop refreshing.
     */
    private boolean isCartLoading = false;
    /**
     * Only navigateToStoreByType sends requests through this shared client; the other request
     * methods each build their own OkHttpClient.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Created in initViews. CartListCallback uses it only inside UI-thread code that runs after
     * initViews has returned.
     */
    private CartGoodsAdapter cartGoodsAdapter;
    /**
     * Holds one JSONObject per store from storeCartGroupList, with each store's items still nested
     * under promotionCartGroupList and then cartList. The same list instance is given to
     * CartGoodsAdapter, so it is cleared and refilled in place and must never be reassigned.
     */
    private List<JSONObject> cartGoodsList = new ArrayList<>();
    /**
     * Toggled by onFifthViewClick. handleCheckoutClick reads it to decide whether the bottom
     * button deletes or checks out.
     */
    private boolean isEditMode = false; // 管理模式状态
    private InvalidGoodsAdapter invalidGoodsAdapter;
    /**
     * Passed by reference to InvalidGoodsAdapter, so it follows the same in-place refill rule as
     * cartGoodsList. clearInvalidGoods reads cartIds from it.
     */
    private List<JSONObject> invalidGoodsList = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        e_2.o(TAG, "[购物车] onHiddenChanged: " + (hidden ? "隐藏" : "显示"));
        // Kept in step with hide/show transactions so onResume can tell whether the cart is on
        // screen before fetching.
        isFragmentVisible = !hidden;
        if (!hidden) {
            // Fragment可见时，刷新数据
            e_2.o(TAG, "[购物车] onHiddenChanged: Fragment显示，刷新数据");
            // Refreshes every time the fragment is shown. If a fetch is already running,
            // fetchCartData drops this call instead of queuing it.
            fetchCartData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        e_2.o(TAG, "[购物车] setUserVisibleHint: " + isVisibleToUser);
        // Records the hint even when not yet added, so a later onResume can use it.
        isFragmentVisible = isVisibleToUser;
        // The isAdded check matters because fetchCartData calls requireContext, which throws when
        // the fragment is not attached.
        if (isVisibleToUser && isAdded()) {
            // Fragment可见且已添加时，刷新数据
            e_2.o(TAG, "[购物车] setUserVisibleHint: Fragment可见且已添加，刷新数据");
            fetchCartData();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        // Must run before the view is returned, because it assigns the view fields that the
        // lifecycle methods and network callbacks read later.
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        e_2.o(TAG, "ShoppingCartFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        e_2.o(TAG, "ShoppingCartFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        e_2.o(TAG, "ShoppingCartFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // getUserVisibleHint is true by default in the Fragment base class, so a fragment that is
        // never driven by setUserVisibleHint or hide/show still fetches on every resume.
        e_2.o(TAG, "[购物车] onResume called");
        // 只有在当前Fragment可见时才刷新数据
        if (isFragmentVisible || getUserVisibleHint()) {
            e_2.o(TAG, "[购物车] onResume: Fragment可见，刷新数据");
            fetchCartData();
        } else {
            e_2.o(TAG, "[购物车] onResume: Fragment不可见，暂不刷新数据");
        }
    }

    private void initViews(View view) {
        // 初始化视图
        btnLogin = view.findViewById(R.id.btnLogin);
        layoutNotLogin = view.findViewById(R.id.layoutNotLogin);
        recyclerViewCart = view.findViewById(R.id.recyclerViewCart);
        layoutCartEmpty = view.findViewById(R.id.layoutCartEmpty);
        btnGoShopping = view.findViewById(R.id.btnGoShopping);
        layoutCartManager = view.findViewById(R.id.layoutCartManager);
        checkboxSelectAll = view.findViewById(R.id.checkboxSelectAll);
        tvTotalPrice = view.findViewById(R.id.tvTotalPrice);
        btnCheckout = view.findViewById(R.id.btnCheckout);
        btnManage = view.findViewById(R.id.btnManage);
        layoutBottomBar = view.findViewById(R.id.layoutBottomBar);
        layoutInvalidGoods = view.findViewById(R.id.layoutInvalidGoods);
        tvInvalidGoodsTitle = view.findViewById(R.id.tvInvalidGoodsTitle);
        btnClearInvalidGoods = view.findViewById(R.id.btnClearInvalidGoods);
        recyclerViewInvalidGoods = view.findViewById(R.id.recyclerViewInvalidGoods);

        // 登录状态判断
        isLoggedIn = checkLoginStatus();
        // When logged in, the list, the empty view and the bottom bar all start hidden. The
        // cartList response then decides which of them to show, so the empty view does not flash
        // before data arrives.
        if (isLoggedIn) {
            layoutNotLogin.setVisibility(View.GONE);
            layoutCartManager.setVisibility(View.GONE); // 初始隐藏购物车列表
            layoutCartEmpty.setVisibility(View.GONE); // 初始隐藏空状态
            // 只有购物车不为空时才显示底部工具栏
            if (layoutBottomBar != null) {
                layoutBottomBar.setVisibility(View.GONE); // 初始隐藏底部工具栏
            }
            // The fetch starts before cartGoodsAdapter is created further down. This works because
            // the response is posted to the UI thread, which cannot run it until initViews has
            // returned.
            fetchCartData();
        } else {
            // When logged out, only the login prompt is shown and no request is sent.
            layoutNotLogin.setVisibility(View.VISIBLE);
            layoutCartManager.setVisibility(View.GONE);
            layoutCartEmpty.setVisibility(View.GONE);
            // 只有购物车不为空时才显示底部工具栏
            if (layoutBottomBar != null) {
                layoutBottomBar.setVisibility(View.GONE); // 初始隐藏底部工具栏
            }
        }

        // 设置点击监听器
        btnLogin.setOnClickListener(new CartFragmentClickListener(this, 0));

        // 初始化RecyclerView
        recyclerViewCart.setLayoutManager(new LinearLayoutManager(getContext()));
        cartGoodsAdapter = new CartGoodsAdapter(cartGoodsList);
        recyclerViewCart.setAdapter(cartGoodsAdapter);
        
        // 设置适配器监听器
        cartGoodsAdapter.setOnCartCheckChangedListener(new CartCheckChangedListener());
        
        // The integer given to CartFragmentClickListener picks the action for each view; this
        // method uses the values 0 to 5, once each.
        btnGoShopping.setOnClickListener(new CartFragmentClickListener(this, 1));
        // 添加底部工具栏点击监听器
        checkboxSelectAll.setOnClickListener(new CartFragmentClickListener(this, 2));
        
        btnCheckout.setOnClickListener(new CartFragmentClickListener(this, 3));
        
        btnManage.setOnClickListener(new CartFragmentClickListener(this, 4));
        // Called at startup so the button labels match isEditMode. It runs after the adapter is
        // created, so the adapter receives the same mode.
        updateEditModeUI();
        
        // 初始化失效商品RecyclerView
        recyclerViewInvalidGoods.setLayoutManager(new LinearLayoutManager(getContext()));
        // Unlike CartGoodsAdapter, this adapter also takes the context, and it shares
        // invalidGoodsList by reference.
        invalidGoodsAdapter = new InvalidGoodsAdapter(getContext(), invalidGoodsList);
        recyclerViewInvalidGoods.setAdapter(invalidGoodsAdapter);
        
        // 设置失效商品相关监听器
        btnClearInvalidGoods.setOnClickListener(new CartFragmentClickListener(this, 5));
    }

    /**
     * Only opens the login screen. When the user comes back, onResume fetches the cart again if
     * the fragment counts as visible.
     */
    void onFirstViewClick(View v) {
        // 跳转到登录界面
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Switches the host's bottom navigation to the category tab instead of starting a new screen.
     * Nothing happens if the host is not MainActivity or the view found is not a
     * BottomNavigationView.
     */
    void onSecondViewClick(View v) {
        // 跳转到商品列表页
        if (getActivity() instanceof MainActivity) {
            View bottomNavView = ((MainActivity) getActivity()).findViewById(R.id.bottom_navigation);
            if (bottomNavView instanceof BottomNavigationView) {
                BottomNavigationView bottomNav = (BottomNavigationView) bottomNavView;
                bottomNav.setSelectedItemId(R.id.nav_category);
            }
        }
    }

    /**
     * Changes only the labels and the adapter's mode; no data is fetched.
     */
    void onFifthViewClick(View v) {
        // 切换编辑模式
        isEditMode = !isEditMode;
        updateEditModeUI();
    }

    /**
     * Turns adapter events into backend calls. Check and quantity changes are not written into the
     * local JSON; the list changes only when a later fetchCartData replaces it with server data.
     */
    class CartCheckChangedListener implements CartGoodsAdapter.OnCartCheckChangedListener {
        @Override
        public void onStoreCheckChanged(JSONObject store, boolean isChecked) {
            // 店铺全选/取消全选
            List<String> cartIdsToUpdate = new java.util.ArrayList<>();
            // Collects every cartId in the store across all its promotion groups. For example, a
            // store with groups of 2 and 1 items gives 3 ids, sent in one checkedCarts request.
            // Null groups or items and missing arrays are skipped, while an item without cartId
            // adds "" because optString defaults to an empty string.
            JSONArray promotionGroups = store.optJSONArray("promotionCartGroupList");
            if (promotionGroups != null) {
                for (int i = 0; i < promotionGroups.length(); i++) {
                    JSONObject promotionGroup = promotionGroups.optJSONObject(i);
                    if (promotionGroup != null) {
                        JSONArray cartList = promotionGroup.optJSONArray("cartList");
                        if (cartList != null) {
                            for (int j = 0; j < cartList.length(); j++) {
                                JSONObject item = cartList.optJSONObject(j);
                                if (item != null) {
                                    cartIdsToUpdate.add(item.optString("cartId"));
                                }
                            }
                        }
                    }
                }
            }
            // A store with no items produces an empty list, and setCartChecked returns without
            // sending a request.
            setCartChecked(cartIdsToUpdate, isChecked);
        }

        @Override
        public void onProductCheckChanged(JSONObject product, boolean isChecked) {
            // 商品选中状态变化
            List<String> cartIdsToUpdate = new java.util.ArrayList<>();
            cartIdsToUpdate.add(product.optString("cartId"));
            // This goes through the same re-fetch path as a whole-store change, only with one id.
            setCartChecked(cartIdsToUpdate, isChecked);
        }

        @Override
        public void onQuantityChanged(JSONObject product, int newQuantity) {
            // 商品数量变化
            String cartId = product.optString("cartId");
            e_2.o(TAG, "商品数量变化: cartId=" + cartId + ", newQuantity=" + newQuantity);
            // Sends the new absolute quantity, not a difference from the old one.
            changeCartQuantity(cartId, newQuantity);
        }

        @Override
        public void onProductDeleted(JSONObject product) {
            // 商品删除
            String cartId = product.optString("cartId");
            e_2.o(TAG, "删除商品: cartId=" + cartId + ", goodsName=" + product.optString("goodsName", ""));
            List<String> cartIdsToDelete = new java.util.ArrayList<>();
            cartIdsToDelete.add(cartId);
            // deleteCartItems runs the given Runnable on the UI thread only after an HTTP 2xx
            // response.
            deleteCartItems(cartIdsToDelete, new CartInnerRunnable(0, this));
        }

        /**
         * Reloads the cart and then shows the removal message.
         */
        void runTask() {
            fetchCartData();
            Toast.makeText(getContext(), "已从购物车移除", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStoreClicked(JSONObject store) {
            // 店铺点击
            String storeId = store.optString("storeId");
            String storeName = store.optString("storeName", "");
            e_2.o(TAG, "店铺点击: storeId=" + storeId + ", storeName=" + storeName);

            // storeId is empty when the key is missing, because optString falls back to "". In
            // that case only an error toast is shown.
            if (!storeId.isEmpty()) {
                navigateToStoreByType(storeId, storeName);
            } else {
                Toast.makeText(getContext(), "店铺信息异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean checkLoginStatus() {
        // Uses requireContext, so it throws if the fragment is detached. Callers run it from the
        // UI thread while the view exists.
        return AuthUtils.isLoggedIn(requireContext());
    }

    /**
     * 修改购物车商品数量
     */
    private void changeCartQuantity(String cartId, int newQuantity) {
        // The token and random value come from the "login_info" preferences, where mode 0 is
        // MODE_PRIVATE. If the stored JSON cannot be parsed, the method returns before any
        // request; if nothing is stored, an empty token and an empty random value are sent.
        e_2.o(TAG, "changeCartQuantity: cartId=" + cartId + ", newQuantity=" + newQuantity);
        
        Config config = Config.getInstance();
        String baseUrl = config.getEnvProperty("base.url");
        String path = "/v3/business/front/cart/changeNum";
        String url = baseUrl + path;
        
        // 从SharedPreferences获取authInfo
        SharedPreferences prefs = requireActivity().getSharedPreferences("login_info", 0);
        String authInfoStr = prefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";
        
        if (!authInfoStr.isEmpty()) {
            try {
                JSONObject authInfo = new JSONObject(authInfoStr);
                accessToken = authInfo.optString("access_token", "");
                random = authInfo.optString("random", "");
            } catch (Exception e) {
                e_2.t(TAG, "解析authInfo失败", e);
                return;
            }
        }
        
        // The access-check value is derived from random together with the same path as the request
        // URL, so the two strings must stay equal.
        String accessCheck = CipherUtils.buildAccessCheck(random, "/v3/business/front/cart/changeNum");
        
        // 构建表单参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("cartId", cartId);
        formBuilder.add("number", String.valueOf(newQuantity));
        FormBody formBody = formBuilder.build();
        
        e_2.o(TAG, "changeCartQuantity请求参数: cartId=" + cartId + ", number=" + newQuantity);
        
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8");
        builder.post(formBody);
        
        Request request = builder.build();
    
        // enqueue runs the call on OkHttp's background threads, so ChangeNumCallback must post any
        // view or toast work to the UI thread.
        new OkHttpClient().newCall(request).enqueue(new ChangeNumCallback());
    }

    /**
     * Handles five outcomes: network failure, HTTP non-2xx, an unparseable body, a state other
     * than 200 with a message, and state 200, which triggers a re-fetch. Each one posts to the UI
     * thread only if an activity is still attached; otherwise the result is dropped without
     * notice.
     */
    class ChangeNumCallback implements Callback {
            @Override
            public void onFailure(Call call, IOException e) {
            Log.e(TAG, "changeNum接口请求失败", e);
                if (getActivity() != null) {
                getActivity().runOnUiThread(new CartFragment7Runnable(this, 0));
            }
        }
        
            @Override
            public void onResponse(Call call, Response response) throws IOException {
            e_2.o(TAG, "changeNum接口响应码: " + response.code());
            if (response.isSuccessful()) {
                // string() reads the whole body and can be consumed only once, so responseData is
                // reused below.
                String responseData = (response.body() != null) ? response.body().string() : "";
                e_2.o(TAG, "changeNum接口成功，响应内容: " + responseData);
                
                try {
                    JSONObject json = new JSONObject(responseData);
                    // A missing state field becomes 0 and takes the failure branch with the server
                    // message.
                    int state = json.optInt("state", 0);
                    
                    if (state == 200) {
                        // 修改成功，重新拉取购物车数据
                        e_2.o(TAG, "changeNum接口成功，重新拉取购物车数据");
                        androidx.fragment.app.FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                // Checked again at run time because the fragment may be detached
                                // between posting and running, and fetchCartData would throw in
                                // requireContext.
                                if (isAdded()) {
                                    fetchCartData();
                                }
                            });
                        }
                    } else {
                        // Shows the server's msg as the toast text, or the default text when the
                        // field is absent.
                        String msg = json.optString("msg", "修改失败");
                        if (getActivity() != null) {
                        getActivity().runOnUiThread(new CartFragment8Runnable(this, msg, 2));
                    }
                }
                } catch (Exception e) {
                    Log.e(TAG, "解析changeNum响应失败", e);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new CartFragment7Runnable(this, 1));
                    }
                }
            } else {
                e_2.o(TAG, "changeNum接口失败，响应码: " + response.code());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new CartFragment7Runnable(this, 2));
                }
            }
            }

        void showChangeFailedToastOnUi() {
            Toast.makeText(getContext(), "修改数量失败", Toast.LENGTH_SHORT).show();
        }

        void showChangeFailedToastOnResponse() {
            Toast.makeText(getContext(), "修改数量失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * The text comes from the server response as it is.
         */
        void showChangeMessageToast(String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }

        void showChangeFailedToastOnFailure() {
            Toast.makeText(getContext(), "修改数量失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public so that other components can ask for a refresh. It sends a GET to cartList, and
     * CartListCallback rebuilds the screen from the reply.
     */
    public void fetchCartData() {
        e_2.o(TAG, "[购物车] fetchCartData called");
        e_2.o(TAG, "[购物车] isCartLoading=" + isCartLoading);
        
        // 防止重复调用
        if (isCartLoading) {
            return;
        }
        isCartLoading = true;
        
        // 获取authInfo
        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        e_2.o(TAG, "[购物车] authInfo=" + authInfo);
        
        // A null AuthInfo is treated as logged out, so no request is sent.
        if (authInfo == null) {
            // 未登录，不请求接口
            e_2.o(TAG, "[购物车] 未登录，直接return");
            if (getActivity() != null) {
                getActivity().runOnUiThread(new CartFragmentRunnable(this, 0));
            } else {
            // With no activity to post to, the flag is cleared directly so that later calls are
            // not blocked.
            isCartLoading = false;
            }
            return;
        }
        
        String random = authInfo.random;
        String accessToken = authInfo.accessToken;
        // The path literal here must match the one used for the URL below, because the
        // access-check value is computed over it.
        String access_check = CipherUtils.buildAccessCheck(random, "/v3/business/front/cart/cartList");
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String path = "/v3/business/front/cart/cartList";
        String url = baseUrl + path;
        
        e_2.o(TAG, "[购物车] 开始请求购物车接口: " + url);
        e_2.o(TAG, "[购物车] 请求Header: access-check=" + access_check + ", authorization=Bearer ***");
        
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", access_check);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.get();
        
        Request request = builder.build();
        
        e_2.o(TAG, "[购物车] OkHttp Request 构建完成");
        
        // From this point, CartListCallback is responsible for clearing isCartLoading.
        client.newCall(request).enqueue(new CartListCallback());
    }

    /**
     * Parses the cartList reply and applies it to the screen in one posted UI-thread block.
     * isCartLoading is cleared at the end of that block, or directly on any path that never
     * reaches it.
     */
    class CartListCallback implements Callback {
        @Override 
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "[购物车] 购物车接口请求失败", e);
            // A network failure only clears the flag; the views keep whatever the previous fetch
            // showed.
            isCartLoading = false;
        }
        
        @Override 
        public void onResponse(Call call, Response response) throws IOException {
            try {
                e_2.o(TAG, "[购物车] 购物车接口响应码: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    e_2.o(TAG, "[购物车] 购物车接口响应内容: " + body);
            
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONObject data = json.optJSONObject("data");
                        // storeCartGroupList is never null: a missing data object or key becomes
                        // an empty array, so the length checks below cannot throw. invalidList,
                        // however, may be null.
                        JSONArray storeCartGroupList = data != null && data.optJSONArray("storeCartGroupList") != null ? data.optJSONArray("storeCartGroupList") : new JSONArray();
                        JSONArray invalidList = data != null ? data.optJSONArray("invalidList") : null;
                        // The cart is empty only with no store groups and no invalid goods.
                        boolean emptyCart = storeCartGroupList.length() == 0 && (invalidList == null || invalidList.length() == 0);
                        // These fields default to 0.00, false and 0 when data is missing. For
                        // example, if storeCartGroupList is [] and invalidList has 2 items,
                        // emptyCart is false: the list area is shown with no stores, the bottom
                        // bar is shown, and the invalid section reads 失效商品2件.
                        double totalAmount = data != null ? data.optDouble("totalAmount", 0.00) : 0.00;
                        boolean checkedAll = data != null ? data.optBoolean("checkedAll", false) : false;
                        int totalCheck = data != null ? data.optInt("totalCheck", 0) : 0;
                        
                        e_2.o(TAG, "[购物车] 解析数据: emptyCart=" + emptyCart + ", totalAmount=" + totalAmount + ", checkedAll=" + checkedAll + ", totalCheck=" + totalCheck);
                        
                        // 在UI线程切换layoutCartEmpty的可见性
                        if (getActivity() != null) {
                // Everything below touches views, so it runs as one block on the UI thread.
                getActivity().runOnUiThread(() -> {
                                if (layoutCartEmpty != null) {
                    // Login is checked again here instead of using isLoggedIn, because stored auth
                    // can be cleared after the view was created, as StoreTypeCallback does on an
                    // expired token.
                    boolean currentLogin = checkLoginStatus();
                    // 只有在已登录且购物车为空时才显示空状态
                    boolean shouldShowEmpty = currentLogin && emptyCart;
                                    e_2.o(TAG, "[CartEmpty] before set: currentLogin=" + currentLogin + ", emptyCart=" + emptyCart + ", layoutCartEmpty visibility(before)=" + layoutCartEmpty.getVisibility());
                                    layoutCartEmpty.setVisibility(shouldShowEmpty ? View.VISIBLE : View.GONE);
                    e_2.o(TAG, "[CartEmpty] after set: layoutCartEmpty visibility(after)=" + layoutCartEmpty.getVisibility());
                                }
                                
                                // 管理layoutNotLogin的可见性
                                if (layoutNotLogin != null) {
                                    boolean currentLogin = checkLoginStatus();
                                    // 只有在未登录时才显示layoutNotLogin
                                    layoutNotLogin.setVisibility(currentLogin ? View.GONE : View.VISIBLE);
                                }
                                
                                // 管理layoutBottomBar的可见性
                                if (layoutBottomBar != null) {
                                    boolean currentLogin = checkLoginStatus();
                                    // 只有在已登录且购物车不为空时才显示layoutBottomBar
                                    boolean shouldShowBottomBar = currentLogin && !emptyCart;
                                    // The bottom bar is visible exactly when the user is logged in
                                    // and the cart is not empty, so a cart that holds only invalid
                                    // goods still shows it.
                                    layoutBottomBar.setVisibility(shouldShowBottomBar ? View.VISIBLE : View.GONE);
                                }
                                
                                // 更新购物车商品列表
                                if (layoutCartManager != null && recyclerViewCart != null) {
                                    if (!emptyCart) {
                                        // 有商品数据，解析并显示
                                        cartGoodsList.clear();

                                        e_2.o(TAG, "[购物车商品] 开始解析商品数据，店铺数量: " + storeCartGroupList.length());

                                        // Only store objects are added to the list. The nested
                                        // loops below add nothing and leave each store's items
                                        // inside its JSON.
                                        for (int i = 0; i < storeCartGroupList.length(); i++) {
                                            JSONObject store = storeCartGroupList.optJSONObject(i);
                                            if (store != null) {
                                                String storeName = store.optString("storeName", "");
                                                e_2.o(TAG, "[购物车商品] 店铺 " + i + ": " + storeName);
                                            cartGoodsList.add(store);
                                                
                                                // 打印店铺下的商品
                                                JSONArray promotionCartGroupList = store.optJSONArray("promotionCartGroupList");
                                                if (promotionCartGroupList != null) {
                                                    e_2.o(TAG, "[购物车商品] 店铺 " + storeName + " 促销组数量: " + promotionCartGroupList.length());
                                                    for (int j = 0; j < promotionCartGroupList.length(); j++) {
                                                        JSONObject promotionGroup = promotionCartGroupList.optJSONObject(j);
                                                        if (promotionGroup != null) {
                                                            JSONArray cartList = promotionGroup.optJSONArray("cartList");
                                                            if (cartList != null) {
                                                                e_2.o(TAG, "[购物车商品] 促销组 " + j + " 商品数量: " + cartList.length());
                                                                for (int k = 0; k < cartList.length(); k++) {
                                                                    JSONObject product = cartList.optJSONObject(k);
                                                                    if (product != null) {
                                                                        String goodsName = product.optString("goodsName", "");
                                                                        String cartId = product.optString("cartId", "");
                                                                        e_2.o(TAG, "[购物车商品] 商品 " + k + ": " + goodsName + " (cartId: " + cartId + ")");
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        
                                        e_2.o(TAG, "[购物车商品] 商品数据解析完成，cartGoodsList大小: " + cartGoodsList.size());
                                        // Required because cartGoodsList was refilled in place and
                                        // the adapter holds the same list.
                                        cartGoodsAdapter.notifyDataSetChanged();
                                        
                                        // 布局完成后再次刷新适配器
                                        recyclerViewCart.post(new CartInnerRunnable(1, this));
                                        
                                        e_2.o(TAG, "[购物车UI] 设置UI可见性");
                                        // The empty view is hidden again further down in this
                                        // branch, regardless of the check made above.
                                        layoutCartManager.setVisibility(View.VISIBLE);
                                        recyclerViewCart.setVisibility(View.VISIBLE); // 显示购物车列表
                                        layoutCartEmpty.setVisibility(View.GONE); // 隐藏空状态
                                        btnManage.setVisibility(View.VISIBLE); // 显示管理按钮
                                        
                                        // 更新底部工具栏
                                        tvTotalPrice.setText("¥" + String.format("%.2f", totalAmount));
                                        // The price text is formatted to two decimals, so 12.5
                                        // shows as ¥12.50. setChecked here does not fire the
                                        // checkbox's OnClickListener, so restoring checkedAll from
                                        // the server does not call handleSelectAllClick again.
                                        checkboxSelectAll.setChecked(checkedAll);
                                        // The button is disabled when the server reports no
                                        // checked items. This also applies in edit mode, where the
                                        // same button deletes.
                                        btnCheckout.setEnabled(totalCheck > 0);
                                        
                                        e_2.o(TAG, "[购物车UI] layoutCartManager可见性: " + layoutCartManager.getVisibility());
                                        e_2.o(TAG, "[购物车UI] recyclerViewCart可见性: " + recyclerViewCart.getVisibility());
                                        e_2.o(TAG, "[购物车UI] 适配器项目数量: " + cartGoodsAdapter.getItemCount());
                                        
                                        // 更新失效商品列表
                                        updateInvalidGoods(invalidList);
                                    } else {
                                        // 没有商品数据，显示空状态
                                        layoutCartManager.setVisibility(View.GONE);
                                        // This branch runs only when emptyCart is true, meaning
                                        // there are no stores and no invalid goods.
                                        recyclerViewCart.setVisibility(View.GONE); // 隐藏购物车列表
                                        btnManage.setVisibility(View.GONE); // 隐藏管理按钮
                                        if (layoutCartEmpty != null) {
                                            boolean currentLogin = checkLoginStatus();
                                            boolean shouldShowEmpty = currentLogin && emptyCart;
                                            layoutCartEmpty.setVisibility(shouldShowEmpty ? View.VISIBLE : View.GONE);
                        e_2.o(TAG, "fetchCartData UI线程回调(else分支): currentLogin=" + currentLogin + ", emptyCart=" + emptyCart + ", layoutCartEmpty visibility=" + layoutCartEmpty.getVisibility());
                    }
                }
            }
                                
                                // 重置加载状态
                                isCartLoading = false;
                            });
                        } else {
            // No activity means the posted block never runs, so the flag is cleared here instead.
            isCartLoading = false;
        }
            } catch (Exception e) {
                        Log.e(TAG, "解析购物车数据失败", e);
                        // The response body was not valid JSON; the views stay unchanged.
                        isCartLoading = false;
                    }
                } else {
                    Log.e(TAG, "购物车接口请求失败，响应码: " + response.code());
                    isCartLoading = false;
                }
            } catch (Exception e) {
                // Also catches errors thrown while reading the body, so the flag is cleared
                // whatever fails before posting.
                Log.e(TAG, "[购物车] onResponse异常", e);
                isCartLoading = false;
            }
        }

        /**
         * Notifies the adapter a second time; it touches the adapter, so it must run on the UI
         * thread.
         */
        void runTask() {
            cartGoodsAdapter.notifyDataSetChanged();
            e_2.o(TAG, "[购物车UI] 延迟刷新适配器完成");
        }
    }

    /**
     * 处理全选按钮点击
     */
    void handleSelectAllClick() {
        // 获取所有商品的cartId
        List<String> allCartIds = new java.util.ArrayList<>();
        // Walks every item in every store, whatever its current state, and sets all of them to the
        // checkbox's new state. Invalid goods are not included, because only cartGoodsList is
        // scanned. The screen shows the result after the re-fetch, which also resets the checkbox
        // from checkedAll.
        for (JSONObject store : cartGoodsList) {
            JSONArray promotionGroups = store.optJSONArray("promotionCartGroupList");
            if (promotionGroups != null) {
                for (int i = 0; i < promotionGroups.length(); i++) {
                    JSONObject promotionGroup = promotionGroups.optJSONObject(i);
                    if (promotionGroup != null) {
                        JSONArray cartList = promotionGroup.optJSONArray("cartList");
                        if (cartList != null) {
                            for (int j = 0; j < cartList.length(); j++) {
                                JSONObject item = cartList.optJSONObject(j);
                                if (item != null) {
                                    allCartIds.add(item.optString("cartId"));
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // A CheckBox toggles before its OnClickListener runs, so this is the state after the
        // click. For example, clicking an unchecked box sends every id with checked=1.
        boolean isChecked = checkboxSelectAll.isChecked();
        e_2.o(TAG, "全选点击: checked=" + isChecked + ", cartIds数量=" + allCartIds.size());
        setCartChecked(allCartIds, isChecked);
    }
    
    /**
     * 更新失效商品显示
     */
    private void updateInvalidGoods(JSONArray invalidList) {
        // A null or empty array hides the section and returns without touching invalidGoodsList.
        if (invalidList == null || invalidList.length() == 0) {
            // 没有失效商品，隐藏失效商品区域
            layoutInvalidGoods.setVisibility(View.GONE);
            return;
        }
        
        // 有失效商品，显示失效商品区域
        invalidGoodsList.clear();
        // Null entries are skipped, and the title counts only the kept items: 3 entries with one
        // null give 失效商品2件.
        for (int i = 0; i < invalidList.length(); i++) {
            JSONObject item = invalidList.optJSONObject(i);
            if (item != null) {
                invalidGoodsList.add(item);
            }
        }
        
        // 更新标题显示数量
        tvInvalidGoodsTitle.setText("失效商品" + invalidGoodsList.size() + "件");
        
        // 通知适配器更新数据
        invalidGoodsAdapter.notifyDataSetChanged();

        // 显示失效商品区域
        layoutInvalidGoods.setVisibility(View.VISIBLE);
    }

    /**
     * 根据店铺ID通过接口判断店铺类型并进入相应的店铺页面
     */
    private void navigateToStoreByType(String storeId, String storeName) {
        // Fetches the store's decoration index and lets StoreTypeHelper decide which store screen
        // to open. This also works when logged out, with or without stored auth.
        e_2.o(TAG, "navigateToStoreByType: storeId=" + storeId + ", storeName=" + storeName);
        
        // 获取用户认证信息（如果已登录）
        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // The access-check below is computed over this path including its query string, unlike the
        // cart endpoints, whose paths have no query.
        String path = "/v3/system/front/deco/storeIndex?os=h5&storeId=" + storeId;
        String url = baseUrl + path;

        e_2.o(TAG, "请求店铺类型: storeId=" + storeId + ", url=" + url);
        
        // 调用店铺类型接口（统一使用GET请求）
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        
        // 未登录用户也传递空的Bearer token
        if (authInfo != null && !authInfo.accessToken.isEmpty() && !authInfo.random.isEmpty()) {
            // Signed headers are added only when a token and a random value are both present.
            // Otherwise the request carries the bare value "Bearer" and no access-check header.
            String access_check = CipherUtils.buildAccessCheck(authInfo.random, path);
            builder.addHeader("access-check", access_check);
            builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
            e_2.o(TAG, "已登录用户请求: accessCheck=" + access_check);
        } else {
            // 未登录用户传递空的Bearer token
            builder.addHeader("authorization", "Bearer");
            e_2.o(TAG, "未登录用户请求: 使用空Bearer token");
        }
        
        Request request = builder.build();

        
        // authInfo is passed along so the callback can tell whether an unauthorized reply came
        // from a request that actually carried a token.
        client.newCall(request).enqueue(new StoreTypeCallback(storeId, storeName, authInfo));
    }

    /**
     * Takes one of four routes: network failure opens the normal store screen, an expired token
     * clears auth and sends the user to login, a parsed reply opens the decorated or normal store
     * screen, and a parse error opens the normal store screen with a toast.
     */
    class StoreTypeCallback implements Callback {
        final String storeId;
        final String storeName;
        final AuthInfo authInfo;

        StoreTypeCallback(String storeId, String storeName, AuthInfo authInfo) {
            this.storeId = storeId;
            this.storeName = storeName;
            this.authInfo = authInfo;
        }

            @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "店铺类型请求失败: storeId=" + storeId, e);
            // On network failure the code still navigates, falling back to the normal store
            // screen.
            if (getActivity() != null) {
                // 请求失败时，默认进入普通店铺
                getActivity().runOnUiThread(new CartFragment8Runnable(this, storeId, 0));
            }
        }
        
            @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read before any status check, so a non-2xx reply with a JSON body is
            // parsed the same way as a success.
            String responseBody = (response.body() != null) ? response.body().string() : "";
            e_2.o(TAG, "店铺类型响应: storeId=" + storeId + ", code=" + response.code() + ", body=" + responseBody);
            
            try {
            JSONObject resultJson = new JSONObject(responseBody);
            // A missing state field becomes -1, which matches no special case.
            int state = resultJson.optInt("state", -1);
                String msg = resultJson.optString("msg", "");
            
            e_2.o(TAG, "店铺类型响应解析: storeId=" + storeId + ", state=" + state + ", msg=" + msg);
            
            // 检查token是否有效，如果无效则清空缓存
            if (authInfo != null && !authInfo.accessToken.isEmpty() && (state == 259 || "未授权".equals(msg))) {
                // This branch applies only when the request carried a token. For example, a
                // logged-out user who gets state 259 still goes on to the store screen.
                e_2.o(TAG, "token无效或未授权，清空登录信息");
                AuthUtils.clearAuthInfo(requireContext());
                    if (getActivity() != null) {
                    getActivity().runOnUiThread(new CartInnerRunnable(2, this));
                }
                // Returning here skips navigation completely after clearing auth.
                return;
            }
            
                e_2.o(TAG, "开始分析店铺类型: storeId=" + storeId);
                
                // 使用StoreTypeHelper判断店铺类型
                StoreTypeHelper.parseStoreType(storeId, responseBody);
                boolean isDecorated = StoreTypeHelper.isDecorated(storeId);
                
                e_2.o(TAG, "店铺类型判断结果: storeId=" + storeId + ", isDecorated=" + isDecorated);
                
                // 在UI线程中启动相应的Activity
                if (getActivity() != null) {
                    // Activities must be started from the UI thread. The decorated store screen
                    // gets the id through the "store_id" extra, while the normal store screen uses
                    // NormalStoreActivity.start.
                    getActivity().runOnUiThread(() -> {
                        try {
                            if (isDecorated) {
                                // 装修店铺，使用DecorateStoreActivity
                                e_2.o(TAG, "准备进入装修店铺: storeName=" + storeName + ", storeId=" + storeId);
                                Intent intent = new Intent(getContext(), DecorateStoreActivity.class);
                                intent.putExtra("store_id", storeId);
                                startActivity(intent);
                                e_2.o(TAG, "装修店铺页面启动成功");
                            } else {
                                // 普通店铺，使用NormalStoreActivity
                                e_2.o(TAG, "准备进入普通店铺: storeName=" + storeName + ", storeId=" + storeId);
                                try {
                                    NormalStoreActivity.start(getContext(), storeId);
                                    e_2.o(TAG, "普通店铺页面启动成功");
                                } catch (Exception e) {
                                    Log.e(TAG, "启动普通店铺页面失败: storeId=" + storeId, e);
                                    Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "启动店铺页面失败: storeId=" + storeId + ", type=" + (isDecorated ? "装修店铺" : "普通店铺"), e);
                            Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                
            } catch (Exception e) {
                // Any error from parsing or from StoreTypeHelper ends here, and the normal store
                // screen is opened as the fallback.
                Log.e(TAG, "解析店铺类型响应失败: storeId=" + storeId, e);
                if (getActivity() != null) {
                    // 解析失败时，默认进入普通店铺，使用NormalStoreActivity
                    getActivity().runOnUiThread(new CartFragment8Runnable(this, storeId, 1));
                }
            }
        }

        /**
         * Shows why it fell back, then tries the normal store screen, turning a launch error into
         * a retry toast.
         */
        void showParseFailedEnterNormalStore(String storeId) {
            Toast.makeText(getContext(), "数据解析失败，进入普通店铺", Toast.LENGTH_SHORT).show();
            try {
                NormalStoreActivity.start(getContext(), storeId);
            } catch (Exception ex) {
                Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        void showLoginExpiredToast() {
            Toast.makeText(getContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing login screen in the
            // task, and NEW_TASK lets the start work when it does not come from an activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        /**
         * Same fallback as the parse-failure helper, but it shows no toast unless the launch
         * itself fails.
         */
        void showEnterNormalStoreFailedToast(String storeId) {
            e_2.o(TAG, "店铺类型请求失败，默认进入普通店铺: storeId=" + storeId);
                try {
                    NormalStoreActivity.start(getContext(), storeId);
                } catch (Exception ex) {
                    Log.e(TAG, "启动普通店铺页面失败: storeId=" + storeId, ex);
                    Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
    }
    
    void openOrderConfirm() {
        // No extras are passed. The selection reaches the server beforehand, through
        // setCartChecked in handleCheckoutClick.
        Intent intent = new Intent(getContext(), OrderConfirmActivity.class);
        startActivity(intent);
    }
    
    /**
     * 清空失效商品
     */
    void clearInvalidGoods() {
        // With nothing in the invalid list, no request is made.
        if (invalidGoodsList.isEmpty()) {
            return;
        }
        
        List<String> cartIdsToDelete = new java.util.ArrayList<>();
        for (JSONObject product : invalidGoodsList) {
            String cartId = product.optString("cartId");
            // Entries without a cartId are skipped: three items where one lacks the field give
            // "a,b" for the other two.
            if (!cartId.isEmpty()) {
                cartIdsToDelete.add(cartId);
            }
        }
        
        if (!cartIdsToDelete.isEmpty()) {
            // If every entry was blank, no request is sent.
            deleteCartItems(cartIdsToDelete, new CartFragmentRunnable(this, 1));
        }
    }
    
    /**
     * 失效商品清空成功的回调
     */
    void onInvalidGoodsCleared() {
        // 重新获取购物车数据
        fetchCartData();
        // The re-fetch above runs first so the invalid section can update; the toast only
        // confirms.
        Toast.makeText(getContext(), "已清空失效商品", Toast.LENGTH_SHORT).show();
    }
    
    
    /**
     * 通用的删除购物车项目方法
     * @param cartIds 要删除的cartId列表
     * @param onSuccess 删除成功后的回调
     */
    private void deleteCartItems(List<String> cartIds, Runnable onSuccess) {
        // 拼接cartIds
        StringBuilder cartIdsStr = new StringBuilder();
        // Joins the ids with commas, so ["11","12"] becomes "11,12". An empty list gives "" and
        // still sends a request, so callers pass at least one id.
        for (int i = 0; i < cartIds.size(); i++) {
            if (i > 0) cartIdsStr.append(",");
            cartIdsStr.append(cartIds.get(i));
        }
        
        // 获取配置
        Config config = Config.getInstance();
        String baseUrl = config.getEnvProperty("base.url");
        String path = "/v3/business/front/cart/deleteCarts";
        String url = baseUrl + path;
        
        // 获取登录信息
        SharedPreferences prefs = requireActivity().getSharedPreferences("login_info", 0);
        String authInfoStr = prefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";
        
        // Unlike changeCartQuantity, a parse failure here is only reported and the request still
        // goes out, with an empty token and random value.
        if (!authInfoStr.isEmpty()) {
            try {
                JSONObject authInfo = new JSONObject(authInfoStr);
                accessToken = authInfo.optString("access_token", "");
                random = authInfo.optString("random", "");
            } catch (Exception e) {
                e_2.t(TAG, "解析authInfo失败", e);
            }
        }
        
        // 生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, path);

        // 构建请求参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("cartIds", cartIdsStr.toString());

        FormBody formBody = formBuilder.build();
        
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.post(formBody);

        Request request = builder.build();

        // 发送请求
        OkHttpClient client = new OkHttpClient();
        // onSuccess runs on the UI thread for any HTTP 2xx response without reading the body.
        // Failures and non-2xx replies are only reported, and no re-fetch follows.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "删除购物车商品失败", e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 删除成功，执行回调
                    if (onSuccess != null && getActivity() != null) {
                        getActivity().runOnUiThread(onSuccess);
                    }
                }
            }
        });
    }

    /**
     * 通用的设置购物车商品选中状态方法
     * @param cartIds 要设置的cartId列表
     * @param checked 是否选中
     */
    private void setCartChecked(List<String> cartIds, boolean checked) {
        // An empty list returns before any request is built.
        if (cartIds.isEmpty()) {
            e_2.o(TAG, "setCartChecked: cartIds为空，直接返回");
            return;
        }
        
        // 拼接cartIds
        StringBuilder cartIdsStr = new StringBuilder();
        // Ids are joined with commas, in the same format deleteCartItems uses.
        for (int i = 0; i < cartIds.size(); i++) {
            if (i > 0) cartIdsStr.append(",");
            cartIdsStr.append(cartIds.get(i));
        }

        e_2.o(TAG, "setCartChecked: cartIds=" + cartIdsStr + ", checked=" + checked);

        // 获取配置
        Config config = Config.getInstance();
        String baseUrl = config.getEnvProperty("base.url");
        String path = "/v3/business/front/cart/checkedCarts";
        String url = baseUrl + path;
        
        // 获取登录信息
        SharedPreferences prefs = requireActivity().getSharedPreferences("login_info", 0);
        String authInfoStr = prefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";

        if (!authInfoStr.isEmpty()) {
            try {
                JSONObject authInfo = new JSONObject(authInfoStr);
                accessToken = authInfo.optString("access_token", "");
                random = authInfo.optString("random", "");
            } catch (Exception e) {
                e_2.t(TAG, "解析authInfo失败", e);
            }
        }
        
        // 生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, path);
        
        // 构建请求参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("cartIds", cartIdsStr.toString());
        // The server receives the flag as "1" or "0".
        formBuilder.add("checked", checked ? "1" : "0");
        
        FormBody formBody = formBuilder.build();

        e_2.o(TAG, "setCartChecked请求参数: cartIds=" + cartIdsStr + ", checked=" + (checked ? "1" : "0"));
        
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.post(formBody);
        
        Request request = builder.build();
        
        // 发送请求
        OkHttpClient client = new OkHttpClient();
        // On HTTP success the cart is fetched again on the UI thread while the fragment is
        // attached. Failures are only reported and start no re-fetch.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "checkedCarts接口请求失败", e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                e_2.o(TAG, "checkedCarts接口响应码: " + response.code());
                if (response.isSuccessful()) {
                    String responseBody = (response.body() != null) ? response.body().string() : "";
                    e_2.o(TAG, "checkedCarts接口成功，响应内容: " + responseBody);
                    
                    // 选中状态更新成功，重新拉取购物车数据以刷新UI
                    e_2.o(TAG, "checkedCarts接口成功，重新拉取购物车数据");
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (isAdded()) {
                                fetchCartData();
                            }
                        });
                    }
                } else {
                    e_2.o(TAG, "checkedCarts接口失败，响应码: " + response.code());
                }
            }
        });
    }
    
    /**
     * 通用的设置购物车商品选中状态方法（带回调）
     * @param cartIds 要设置的cartId列表
     * @param checked 是否选中
     * @param onSuccess 设置成功后的回调
     */
    private void setCartChecked(List<String> cartIds, boolean checked, Runnable onSuccess) {
        // Same request as the two-argument version, but it does not re-fetch; it hands success to
        // the given Runnable through CheckedCartsCallback.
        if (cartIds.isEmpty()) {
            e_2.o(TAG, "setCartChecked(cb): cartIds为空，直接返回");
            return;
        }
        
        // 拼接cartIds
        StringBuilder cartIdsStr = new StringBuilder();
        for (int i = 0; i < cartIds.size(); i++) {
            if (i > 0) cartIdsStr.append(",");
            cartIdsStr.append(cartIds.get(i));
        }

        e_2.o(TAG, "setCartChecked(cb): cartIds=" + cartIdsStr + ", checked=" + checked);

        // 获取配置
        Config config = Config.getInstance();
        String baseUrl = config.getEnvProperty("base.url");
        String path = "/v3/business/front/cart/checkedCarts";
        String url = baseUrl + path;
        
        // 获取登录信息
        SharedPreferences prefs = requireActivity().getSharedPreferences("login_info", 0);
        String authInfoStr = prefs.getString("authInfo", "");
        String accessToken = "";
        String random = "";

        if (!authInfoStr.isEmpty()) {
            try {
                JSONObject authInfo = new JSONObject(authInfoStr);
                accessToken = authInfo.optString("access_token", "");
                random = authInfo.optString("random", "");
            } catch (Exception e) {
                e_2.t(TAG, "解析authInfo失败", e);
            }
        }
        
        // 生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, path);
        
        // 构建请求参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("cartIds", cartIdsStr.toString());
        formBuilder.add("checked", checked ? "1" : "0");
        
        FormBody formBody = formBuilder.build();

        e_2.o(TAG, "setCartChecked(cb)请求参数: cartIds=" + cartIdsStr + ", checked=" + (checked ? "1" : "0"));
        
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        builder.post(formBody);
        
        Request request = builder.build();
        
        // 发送请求
        OkHttpClient client = new OkHttpClient();
        // The onSuccess Runnable goes to CheckedCartsCallback, which runs it on OkHttp's thread.
        client.newCall(request).enqueue(new CheckedCartsCallback(onSuccess));
    }

    /**
     * onSuccess runs directly on the network thread, so a Runnable passed here must switch to the
     * UI thread itself before touching views. Failure and non-2xx replies post toasts instead of
     * running it.
     */
    class CheckedCartsCallback implements Callback {
        final Runnable onSuccess;

        CheckedCartsCallback(Runnable onSuccess) {
            this.onSuccess = onSuccess;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "checkedCarts(cb)接口请求失败", e);
            // 网络错误提示
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new CartFragment4Runnable(this, 0));
            }
        }
        
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            e_2.o(TAG, "checkedCarts(cb)接口响应码: " + response.code());
            if (response.isSuccessful()) {
                String responseBody = (response.body() != null) ? response.body().string() : "";
                e_2.o(TAG, "checkedCarts(cb)接口成功，响应内容: " + responseBody);
                
                // 执行回调（在网络线程中执行）
                if (onSuccess != null) {
                    // Runs only for HTTP 2xx; the body is read but not checked.
                    onSuccess.run();
                }
            } else {
                e_2.o(TAG, "checkedCarts(cb)接口失败，响应码: " + response.code());
                // 同步失败提示
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new CartFragment4Runnable(this, 1));
                }
            }
        }

        void showSyncFailedToast() {
            // requireContext throws if the fragment has been detached by the time the posted toast
            // runs.
            Toast.makeText(requireContext(), "选择同步失败，请重试", Toast.LENGTH_SHORT).show();
        }

        void showNetworkErrorToast() {
            Toast.makeText(requireContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示未登录时的UI
     */
    void showNotLoggedInLayout() {
        // 显示未登录提示框
        layoutNotLogin.setVisibility(View.VISIBLE);
        // Besides hiding every cart view, this clears isCartLoading at the end, so a later
        // fetchCartData can run again.
        layoutCartManager.setVisibility(View.GONE);
        btnManage.setVisibility(View.GONE);
        
        // 隐藏购物车空状态
        if (layoutCartEmpty != null) {
            layoutCartEmpty.setVisibility(View.GONE);
        }
        
        // 隐藏底部工具栏
        if (layoutBottomBar != null) {
            layoutBottomBar.setVisibility(View.GONE);
        }
        
        // 重置加载状态
        isCartLoading = false;
    }

    /**
     * 更新编辑模式UI
     */
    private void updateEditModeUI() {
        // The same flag switches the bottom button between delete and checkout, both its label and
        // background, and handleCheckoutClick branches on it. The colors are ARGB ints with a full
        // alpha byte.
        if (isEditMode) {
            btnManage.setText("完成");
            btnManage.setTextColor(0xFF19C37C);
            btnCheckout.setText("删除");
            btnCheckout.setBackgroundResource(R.drawable.bg_btn_delete);
        } else {
            btnManage.setText("管理");
            btnManage.setTextColor(0xFF666666);
            btnCheckout.setText("结算");
            btnCheckout.setBackgroundResource(R.drawable.bg_btn_checkout);
        }
        // 更新适配器的编辑模式
        if (cartGoodsAdapter != null) {
            cartGoodsAdapter.setEditMode(isEditMode);
        }
    }

    /**
     * 处理结算按钮点击
     */
    void handleCheckoutClick() {
        // 先检查登录状态
        if (!AuthUtils.isLoggedIn(requireContext())) {
            // Login is checked before the edit-mode branch, so neither delete nor checkout runs
            // when logged out.
            Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // In edit mode the checkout button deletes the checked items instead of checking out.
        if (isEditMode) {
            // 编辑模式：执行删除操作
            handleDeleteCart();
            return;
        }

        // 正常结算模式
        // 收集所有选中的商品数据
        List<String> orderCartIds = new java.util.ArrayList<>();

        // Collects items whose isChecked is 1 in the last fetched data. Items with 0 or no field
        // are skipped, and invalid goods are never included.
        for (JSONObject store : cartGoodsList) {
            JSONArray promotionGroups = store.optJSONArray("promotionCartGroupList");
            if (promotionGroups != null) {
                for (int i = 0; i < promotionGroups.length(); i++) {
                    JSONObject promotionGroup = promotionGroups.optJSONObject(i);
                    if (promotionGroup != null) {
                        JSONArray cartList = promotionGroup.optJSONArray("cartList");
                        if (cartList != null) {
                            for (int j = 0; j < cartList.length(); j++) {
                                JSONObject item = cartList.optJSONObject(j);
                                if (item != null && item.optInt("isChecked", 0) == 1) {
                                    orderCartIds.add(item.optString("cartId"));
                                }
                            }
                        }
                    }
                }
            }
        }
        
       if (orderCartIds.isEmpty()) {
            Toast.makeText(requireContext(), "请先选择要结算的商品", Toast.LENGTH_SHORT).show();
            return;
        }

        // 将选中项同步到后端，成功后在UI线程进入确认订单页
        e_2.o(TAG, "checkout: 将同步选中项到后端, 数量=" + orderCartIds.size());
        // The collected ids are sent again with checked=1 so the server matches the local
        // snapshot. The confirm screen opens only after that request succeeds.
        setCartChecked(orderCartIds, true, new CartFragmentRunnable(this, 2));
    }

    /**
     * Posts to the UI thread because it can be reached from the network thread that runs
     * checkedCarts success callbacks.
     */
    void runThirdTask() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new CartFragmentRunnable(this, 3));
        }
    }

    /**
     * Deletes the items checked in the last fetched data. It reads credentials through AuthUtils
     * rather than the stored JSON and stops with a toast when there are none.
     */
    private void handleDeleteCart() {
        // 获取选中商品的cartId
        List<String> cartIds = new java.util.ArrayList<>();
        for (JSONObject store : cartGoodsList) {
            JSONArray promotionGroups = store.optJSONArray("promotionCartGroupList");
            if (promotionGroups != null) {
                for (int i = 0; i < promotionGroups.length(); i++) {
                    JSONObject promotionGroup = promotionGroups.optJSONObject(i);
                    if (promotionGroup != null) {
                        JSONArray cartList = promotionGroup.optJSONArray("cartList");
                        if (cartList != null) {
                            for (int j = 0; j < cartList.length(); j++) {
                                JSONObject item = cartList.optJSONObject(j);
                                // 只删除选中的商品
                                if (item != null && item.optInt("isChecked", 0) == 1) {
                                    cartIds.add(item.optString("cartId"));
                                }
                            }
                        }
                    }
                }
            }
        }
        // With nothing checked, only a toast is shown.
        if (cartIds.isEmpty()) {
            Toast.makeText(getContext(), "请选择要删除的商品", Toast.LENGTH_SHORT).show();
            return;
        }
        // 拼接cartIds
        StringBuilder cartIdsStr = new StringBuilder();
        // The comma-joined ids go into one cartIds form field.
        for (int i = 0; i < cartIds.size(); i++) {
            if (i > 0) cartIdsStr.append(",");
            cartIdsStr.append(cartIds.get(i));
        }
        
        e_2.o(TAG, "删除cartIds: " + cartIdsStr.toString());
        
        // 获取配置
        Config config = Config.getInstance();
        String baseUrl = config.getEnvProperty("base.url");
        String path = "/v3/business/front/cart/deleteCarts";
        String url = baseUrl + path;
        
        // 获取authInfo
        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        if (authInfo == null) {
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // As elsewhere, the access-check value is computed over the same path as the URL.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);
        
        // 构建请求参数
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("cartIds", cartIdsStr.toString());

        FormBody formBody = formBuilder.build();
        
        // 构建请求
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("accept", "*/*");
        builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8");
        builder.post(formBody);

        Request request = builder.build();

        // 发送请求
        OkHttpClient client = new OkHttpClient();
        // On HTTP success the cart is fetched again on the UI thread while the fragment is
        // attached. Failures are only reported, and the edit mode stays on either way.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "deleteCarts接口请求失败", e);
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            if (isAdded()) {
                                fetchCartData();
                            }
                        });
                    }
                } else {
                    e_2.o(TAG, "deleteCarts接口请求失败，响应码: " + response.code());
                }
            }
        });
    }
}
