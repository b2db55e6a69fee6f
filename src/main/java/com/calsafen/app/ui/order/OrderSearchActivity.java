/*
 * Order search screen: every change to the trimmed text either clears the results or sends a
 * form-encoded search to the backend, and the matches appear in a RecyclerView that uses the order
 * list's adapter. The adapter is built on the same searchResults list that showResults and
 * clearResults change in place, so that list must exist before setupRecyclerView. currentQuery is
 * shared with the response callback, which drops any reply whose keyword no longer matches it.
 * parseSearchResults turns the returned records into OrderItem objects, treating an order that has
 * no storeId but does have products as an aggregate order.
 */
package com.calsafen.app.ui.order;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.ListenerAdapter;

import util.AppLog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSearchActivity extends BaseActivity {
    private static final String TAG = "OrderSearchActivity";

    private static final MediaType JSON =
            MediaType.parse("application/json; charset=utf-8");

    private EditText etSearch;

    private TextView tvCancel;

    private ImageView ivBack;

    private RecyclerView recyclerView;
    private LinearLayout llEmptyState;

    private OrderListActivity.OrderListAdapter adapter;
    private List<OrderListActivity.OrderItem> searchResults;

    private OkHttpClient client;
    /**
     * Holds the trimmed text last seen by the text watcher; the network callback reads it to spot
     * stale replies. Starting as "" means an empty box never starts a search.
     */
    String currentQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);

        // The adapter shares this list, so it must exist before the RecyclerView is set up
        searchResults = new ArrayList<>();

        initViews();
        setupListeners();
        setupRecyclerView();

        // One client serves every search made from this screen.
        client = new OkHttpClient();
    }

    private void initViews() {
        etSearch = findViewById(R.id.etSearch);
        tvCancel = findViewById(R.id.tvCancel);
        ivBack = findViewById(R.id.ivBack);
        recyclerView = findViewById(R.id.recyclerView);
        llEmptyState = findViewById(R.id.llEmptyState);

        // Focus goes to the search box so the user can type straight away.
        etSearch.requestFocus();
    }

    private void setupListeners() {
        ivBack.setOnClickListener(new OrderSearchClickListener(this, 0));

        tvCancel.setOnClickListener(new OrderSearchClickListener(this, 1));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim();
                // Only a real change of trimmed text acts: typing a trailing space turns "ab" into
                // "ab ", which trims to "ab" and sends no new request.
                if (!query.equals(currentQuery)) {
                    currentQuery = query;
                    if (TextUtils.isEmpty(query)) {
                        // An emptied box hides both the list and the empty view, so neither
                        // results nor a "no results" message are shown.
                        clearResults();
                    } else {
                        searchOrders(query);
                    }
                }
            }
        });

        // The keyboard's search action searches again even when the text is unchanged. It does not
        // update currentQuery, so the reply is kept only if its trimmed keyword equals the
        // watcher's last value.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = AppLog.textOf(etSearch);
                if (!TextUtils.isEmpty(query)) {
                    searchOrders(query);
                }
                // Returning true consumes the search action so the keyboard does no default
                // handling.
                return true;
            }
            return false;
        });
    }

    private void setupRecyclerView() {
        adapter = new OrderListActivity.OrderListAdapter(searchResults);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::openOrderDetail);
    }

    /**
     * Fetches only the first page of up to 20 matches; a reply for a query that is no longer
     * current is dropped, so a slower response cannot overwrite results from a newer query.
     */
    private void searchOrders(String keyword) {
        e_2.o(TAG, "搜索订单: " + keyword);

        Config config = Config.getInstance();
        String url = UrlUtils.join(config.getApiBaseUrl(), "business/front/orderInfo/search");

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);

        String apiPath = "/v3/business/front/orderInfo/search";
        // The access-check header is derived from the session's random value and this path string,
        // which shares its endpoint suffix with the URL joined above; changing the endpoint means
        // changing both.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        // The keyword is URI-encoded for the form body, e.g. "a b" becomes
        // "keyword=a%20b&current=1&size=20".
        String json = "keyword=" + Uri.encode(keyword) + "&current=1&size=20";
        RequestBody body = RequestBody.create(json, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));

        // The form body is sent with the session's bearer token and the access-check value
        // computed above.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("access-check", accessCheck)
                .header("authorization", "Bearer " + authInfo.accessToken)
                .header("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .header("User-Agent", "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL)
                .build();

        AppLog.logRequest("搜索请求: url=", url, ", keyword=", keyword, TAG);

        // The call runs asynchronously, and the callback keeps the keyword so it can compare it
        // with currentQuery when the reply arrives.
        client.newCall(request).enqueue(new OrderSearchActivity$2(this, keyword));
    }

    /**
     * Called from the network callback thread, so it touches no views. A single try wraps the
     * loop, so a record that fails to parse ends the loop, and the orders parsed before it are
     * still returned.
     */
    List<OrderListActivity.OrderItem> parseSearchResults(JSONArray records) {
        List<OrderListActivity.OrderItem> list = new ArrayList<>();

        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject orderJson = records.getJSONObject(i);
                OrderListActivity.OrderItem order = new OrderListActivity.OrderItem();

                order.orderSn = orderJson.optString("orderSn");
                order.paySn = orderJson.optString("paySn");
                order.parentSn = orderJson.optString("parentSn");
                order.storeName = orderJson.optString("storeName");
                order.storeId = orderJson.optString("storeId");
                // Missing numeric fields become 0, except evaluateState, which defaults to 1
                // below.
                order.orderState = orderJson.optInt("orderState");
                order.orderAmount = orderJson.optDouble("orderAmount");
                order.orderStateValue = orderJson.optString("orderStateValue");
                order.createTime = orderJson.optString("createTime");
                order.receiverName = orderJson.optString("receiverName");
                order.receiverAddress = orderJson.optString("receiverAddress");
                order.receiverMobile = orderJson.optString("receiverMobile");
                order.evaluateState = orderJson.optInt("evaluateState", 1);
                order.usedShopPoint = orderJson.optInt("usedShopPoint", 0);
                order.memCardAmount = orderJson.optDouble("memCardAmount", 0);

                JSONArray productList = orderJson.optJSONArray("orderProductListVOList");
                // For example, a record with storeId "" and three products is aggregate, while one
                // with a storeId, or with no products, is not; optString returns "" for a missing
                // storeId, so the empty check covers that case.
                order.isAggregateOrder = (order.storeId == null || order.storeId.isEmpty()) && productList != null && productList.length() > 0;

                if (order.isAggregateOrder) {
                    order.childOrderGroups = parseChildOrderGroups(productList);
                    order.totalGoodsNum = calculateTotalGoodsNum(productList);

                    if (productList.length() > 0) {
                        JSONObject firstProduct = productList.getJSONObject(0);
                        // The aggregate title embeds the summed count: products with productNum 2
                        // and 3 give a total of 5.
                        order.productName = "聚合订单（共" + order.totalGoodsNum + "件商品）";
                        order.productImage = firstProduct.optString("productImage");
                        order.productNum = order.totalGoodsNum;
                        order.goodsType = firstProduct.optInt("goodsType", 0);
                    }
                } else if (productList != null && productList.length() > 0) {
                    // A normal order shows only its first product, while totalGoodsNum still sums
                    // every product; an order with no products keeps the default product fields.
                    JSONObject product = productList.getJSONObject(0);
                    order.productName = product.optString("goodsName");
                    order.productImage = product.optString("productImage");
                    order.productNum = product.optInt("productNum");
                    order.productShowPrice = product.optDouble("productShowPrice");
                    order.productSpec = product.optString("specValues");
                    order.goodsType = product.optInt("goodsType", 0);
                    order.totalGoodsNum = calculateTotalGoodsNum(productList);
                }

                list.add(order);
            }
        } catch (Exception e) {
            Log.e(TAG, "解析搜索结果异常", e);
        }

        return list;
    }

    /**
     * Groups the products by store, as the order list does for aggregate orders.
     */
    private List<OrderListActivity.ChildOrderGroup> parseChildOrderGroups(JSONArray productList) {
        return OrderListActivity.parseChildOrderGroups(productList);
    }

    /**
     * Sums productNum over all products, with a missing count taken as 0: counts 2, missing and 3
     * give 5. On an exception, the sum reached so far is returned.
     */
    private int calculateTotalGoodsNum(JSONArray productList) {
        int total = 0;
        try {
            for (int i = 0; i < productList.length(); i++) {
                JSONObject product = productList.getJSONObject(i);
                total += product.optInt("productNum", 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "计算商品总数量异常", e);
        }
        return total;
    }

    private void clearResults() {
        // The list is cleared in place because the adapter holds this same list object.
        searchResults.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.GONE);
        llEmptyState.setVisibility(View.GONE);
    }

    void showResults(List<OrderListActivity.OrderItem> results) {
        // Results are copied into the shared list rather than replacing the field, which would
        // leave the adapter showing the old list.
        searchResults.clear();
        searchResults.addAll(results);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        llEmptyState.setVisibility(View.GONE);

        e_2.o(TAG, "显示搜索结果: " + results.size() + "条");
    }

    void showEmptyState() {
        // The previous items stay in searchResults and the adapter; they are only hidden.
        recyclerView.setVisibility(View.GONE);
        llEmptyState.setVisibility(View.VISIBLE);
    }

    /**
     * Back and cancel each take the activity explicitly and simply close the screen.
     */
    public static void onBackClick(OrderSearchActivity activity, View v) {
        activity.finish();
    }

    public static void onCancelClick(OrderSearchActivity activity, View v) {
        activity.finish();
    }

    /** A tap on a result opens its detail, as a row of the order list does. */
    void openOrderDetail(OrderListActivity.OrderItem order) {
        // The detail screen receives the order's orderSn under the "order_id" key.
        startActivity(new android.content.Intent(this, com.calsafen.app.ui.order.detail.OrderDetailActivity.class)
                .putExtra("order_id", order.orderSn));
    }

    public static void handleItemClick(OrderListActivity.OrderItem order) {
    }
}
