/*
 * Runs a search screen that shows saved history chips and server-supplied hot-word chips, and
 * opens ProductListActivity with the chosen keyword. When the view is created, it binds views,
 * reads history from private preferences, draws it and requests hot words. If the arguments carry
 * type "coupon", it also sends an authenticated goods request and then moves to the coupon result
 * page. History is one newline-joined preference string read into an insertion-ordered set; a
 * reused word moves to the end, and the set is capped at ten by dropping the oldest. Network
 * callbacks run off the main thread and return through getActivity().runOnUiThread only while the
 * fragment is attached.
 */
package com.calsafen.app.ui.product;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.e_2;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.GoodsListResponse;
import com.calsafen.app.model.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProductSearchFragment extends Fragment {

    private static final String TAG = "ProductSearchFragment";
    /**
     * Preferences file name; the same literal is also written out directly in onHotWordClick.
     */
    private static final String SP_SEARCH_HISTORY = "search_history";
    /**
     * Only a prefix: the stored key is always this plus "List", i.e. "searchWordList".
     */
    private static final String KEY_SEARCH_WORDS = "searchWord";

    /**
     * The search box lives in the host activity's layout, not in this fragment's view, so it is
     * looked up through the activity.
     */
    private EditText etSearch;
    private FlexboxLayout flexHistory;
    private FlexboxLayout flexHotWords;
    private Button btnClearHistory;

    private CardView cardHistory;
    private LinearLayout layoutHistoryTitle;

    /**
     * Assigned in onViewCreated, so loadHistoryWords, onClearHistoryClick and saveHistoryWord must
     * not run before that.
     */
    private SharedPreferences sp;
    /**
     * One client per fragment instance, shared by the coupon, hot-word and keyword requests.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * In-memory copy of the history in display order, refilled from preferences by
     * loadHistoryWords and drawn by showHistoryWords.
     */
    private List<String> historyWords = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saved) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        e_2.o(TAG, "onViewCreated");
        // Found on the activity rather than on view; it can be null here, and onHistoryChipClick
        // retries the lookup.
        etSearch = requireActivity().findViewById(R.id.et_search_keyword);
        flexHotWords = view.findViewById(R.id.flex_hot_words);
        flexHistory = view.findViewById(R.id.flex_history);
        btnClearHistory = view.findViewById(R.id.btn_clear_history);
        cardHistory = view.findViewById(R.id.card_history);
        layoutHistoryTitle = view.findViewById(R.id.layout_history_title);

        // Must be set before loadHistoryWords, which reads history through sp.
        sp = requireContext().getSharedPreferences(SP_SEARCH_HISTORY, Context.MODE_PRIVATE);
        btnClearHistory.setOnClickListener(v -> onClearHistoryClick(v));
        loadHistoryWords();
        showHistoryWords();
        loadHotSearchWords();

        Bundle args = getArguments();
        // Null arguments, a missing "type" or any value other than "coupon" skip the coupon
        // request.
        if (args != null && "coupon".equals(args.getString("type"))) {
            e_2.o(TAG, "优惠券模式，自动加载商品列表");
            loadCouponProducts(args);
        }
    }

    /**
     * 优惠券模式下加载商品列表，使用商品搜索接口。
     * 未获取到认证信息时直接跳转到搜索结果页。
     */
    private void loadCouponProducts(Bundle args) {
        e_2.o(TAG, "开始加载优惠券商品，使用商品搜索接口");
        AuthInfo authInfo = AuthUtils.getAuthInfo(getContext());
        // Without auth info, no request is sent, but navigation still happens with the same
        // arguments.
        if (authInfo == null) {
            e_2.N(TAG, "未获取到认证信息，直接跳转到搜索结果页");
            jumpToProductList(args);
            return;
        }

        // Missing keys fall back to 0, false and 0, the same defaults jumpToProductList uses.
        long storeId = args.getLong("storeId", 0L);
        boolean isDistributeGoods = args.getBoolean("isDistributeGoods", false);
        int goodsType = args.getInt("goodsType", 0);
        String goodsIds = args.getString("goodsIds");

        String apiBasePath = "/v3/goods/front/goods/goodsList";
        // Example: storeId 42, isDistributeGoods false, goodsType 3, goodsIds "7,8" gives
        // "?current=1&pageSize=10&sort=1&storeId=42&isDistributeGoods=false&goodsType=3&goodsIds=7,8";
        // storeId 0 or less and null or empty goodsIds are left out.
        StringBuilder pathWithParams = new StringBuilder(apiBasePath)
                .append("?current=1&pageSize=10&sort=1");
        if (storeId > 0) {
            pathWithParams.append("&storeId=").append(storeId);
        }
        pathWithParams.append("&isDistributeGoods=").append(isDistributeGoods);
        pathWithParams.append("&goodsType=").append(goodsType);
        if (goodsIds != null && !goodsIds.isEmpty()) {
            pathWithParams.append("&goodsIds=").append(goodsIds);
        }

        String apiPathWithQuery = pathWithParams.toString();
        // Built from the path and query only, without the base URL, so any parameter has to be
        // appended to pathWithParams before this line to appear in both.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPathWithQuery);
        String url = Config.getInstance().getEnvProperty("base.url") + apiPathWithQuery;

        e_2.o(TAG, "优惠券商品请求URL: " + url);
        e_2.o(TAG, "apiPathWithQuery: " + apiPathWithQuery);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("accept", "*/*");
        requestBuilder.header("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.header("access-check", accessCheck);
        requestBuilder.header("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        Request request = requestBuilder.build();

        // Asynchronous; the callback runs on an OkHttp worker thread, not the main thread.
        client.newCall(request).enqueue(new CouponGoodsCallback(args));
    }

    /** The coupon goods request's callback; either way it opens the result page. */
    class CouponGoodsCallback implements Callback {
        /**
         * The original arguments are kept so that whichever path the callback takes, navigation
         * carries the same store and goods parameters.
         */
        private final Bundle args;

        CouponGoodsCallback(Bundle args) {
            this.args = args;
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            e_2.s(TAG, "优惠券商品请求失败: " + e.getMessage());
            // If the fragment is detached, nothing is posted and no navigation happens.
            if (getActivity() != null) {
                // Passes 0 here and 1 in onResponse, with the same callback and arguments.
                getActivity().runOnUiThread(new ProductSearchRunnable(this, args, 0));
            }
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            e_2.o(TAG, "优惠券商品响应码: " + response.code());
            if (getActivity() != null) {
                // The body is only read and logged, never parsed, and a non-success status still
                // goes on to the runnable below.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // string() reads the whole body, which can only be consumed once.
                        String respStr = body.string();
                        e_2.o(TAG, "优惠券商品返回: " + respStr);
                    }
                }
                getActivity().runOnUiThread(new ProductSearchRunnable(this, args, 1));
            }
        }

        /**
         * Both forwarders end in the same navigation with the given arguments.
         */
        void forwardCouponFailure(Bundle args) {
            jumpToProductList(args);
        }

        void forwardCouponResponse(Bundle args) {
            jumpToProductList(args);
        }
    }

    /** 跳转到商品搜索结果页，传递商品类型参数 */
    private void jumpToProductList(Bundle args) {
        // The keyword is empty and type is "coupon"; missing arguments fall back to the same
        // defaults as loadCouponProducts.
        Intent intent = new Intent(getContext(), ProductListActivity.class);
        intent.putExtra("keyword", "");
        intent.putExtra("type", "coupon");
        intent.putExtra("storeId", args.getLong("storeId", 0L));
        intent.putExtra("isDistributeGoods", args.getBoolean("isDistributeGoods", false));
        intent.putExtra("goodsType", args.getInt("goodsType", 0));
        String goodsIds = args.getString("goodsIds");
        // Unlike the request query, an empty goodsIds string is still passed on; only null is left
        // out.
        if (goodsIds != null) {
            intent.putExtra("goodsIds", goodsIds);
        }
        e_2.o(TAG, "跳转到ProductListActivity展示搜索结果");
        // Fragment.startActivity throws IllegalStateException if the fragment is not attached to
        // an activity.
        startActivity(intent);
    }

    private void loadHotSearchWords() {
        e_2.o(TAG, "请求热门搜索词");
        Request.Builder requestBuilder = new Request.Builder();
        // This request has no auth or access-check headers, and its base comes from getApiBaseUrl
        // rather than the "base.url" property.
        requestBuilder.url(Config.getInstance().getApiBaseUrl() + "system/front/setting/hotSearchWords");
        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "热门搜索词请求失败", e);
                // A failure only shows a toast; any existing hot-word chips stay as they are.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "加载热门搜索失败", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                e_2.o(TAG, "热门搜索词请求响应");
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    e_2.o(TAG, "热门搜索词返回: " + body);
                    try {
                        Gson gson = new Gson();
                        HotWordsResponse hotWordsResp = gson.fromJson(body, HotWordsResponse.class);
                        // Only a state of 200 with a non-empty data list is used, and only its
                        // first element, a comma-separated string. Example: ["phone, case
                        // ,,cable"] splits into four parts; showHotWords trims them and skips the
                        // blank one, leaving three chips.
                        if (hotWordsResp != null && hotWordsResp.state == 200 && hotWordsResp.data != null && !hotWordsResp.data.isEmpty()) {
                            String keywords = hotWordsResp.data.get(0); // 取第一个元素
                            String[] words = keywords.split(",");
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(() -> showHotWords(words));
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are logged and swallowed, so the chips stay unchanged.
                        Log.e(TAG, "热门词解析异常", e);
                    }
                }
            }
        });
    }

    /**
     * 热门搜索词返回结构
     */
    public static class HotWordsResponse {
        /**
         * Gson fills these fields by matching JSON keys to field names.
         */
        String msg;
        int state;
        long timestamp;
        List<String> data;
    }


    private void showHotWords(String[] words) {
        e_2.o(TAG, "展示热门词: " + Arrays.toString(words));
        // Clearing first makes a repeated response replace the chips instead of adding to them.
        flexHotWords.removeAllViews();
        flexHotWords.setFlexWrap(FlexWrap.WRAP);
        flexHotWords.setFlexDirection(FlexDirection.ROW);
        flexHotWords.setJustifyContent(JustifyContent.FLEX_START);
        flexHotWords.setAlignItems(AlignItems.FLEX_START);

        for (String word : words) {
            // The trimmed text is both shown and passed to the click handler, so surrounding
            // spaces never reach history or the search.
            String trim = word.trim();
            if (TextUtils.isEmpty(trim)) continue;
            TextView tv = new TextView(getContext());
            tv.setText(trim);
            tv.setTextSize(15);
            // Padding and margins are raw pixel values, not dp.
            tv.setPadding(32, 16, 32, 16);
            tv.setBackgroundResource(R.drawable.bg_history_chip);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
            tv.setOnClickListener(v -> onHotWordClick(trim, v));

            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(16, 16, 16, 16);
            lp.setFlexGrow(0f);     // 不要拉伸
            lp.setFlexShrink(1f);
            flexHotWords.addView(tv, lp);
        }
    }

    /**
     * The word is saved to preferences, but the visible history chips are not redrawn here; they
     * refresh on reloadHistory or the next redraw.
     */
    void onHotWordClick(String word, View v) {
        e_2.o(TAG, "点击热门词: " + word);

        // 保存到历史
        SharedPreferences context = requireContext()
                .getSharedPreferences("search_history", Context.MODE_PRIVATE);

        // Because the set keeps insertion order, removing then adding moves an existing word to
        // the end, which marks it newest.
        Set<String> history = readHistory(context);

        history.remove(word);
        history.add(word);

        // Example: ten stored words plus a new one gives eleven, so the iterator's first element,
        // the oldest, is dropped. A word already present keeps the size at ten, and nothing is
        // dropped.
        if (history.size() > 10) {
            Iterator<String> it = history.iterator();
            it.next();
            it.remove();
        }

        writeHistory(context, history);

        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        // Only the keyword is passed, with no "type" extra, unlike the coupon navigation.
        intent.putExtra("keyword", word);

        startActivity(intent);
    }


    void onHistoryChipClick(String word, View v) {
        // Looks up the search box again if it was not found in onViewCreated; it stays null if the
        // fragment has no activity.
        if (etSearch == null) {
            etSearch = getActivity() != null ? getActivity().findViewById(R.id.et_search_keyword) : null;
        }
        if (etSearch != null) {
            etSearch.setText(word);
            // Puts the cursor after the inserted word.
            etSearch.setSelection(word.length());
        } else {
            Log.w(TAG, "etSearch is null when clicking history chip, skip setting text");
        }
        // Same move-to-end and cap-at-ten update as onHotWordClick, followed by navigation.
        SharedPreferences context = requireContext().getSharedPreferences(SP_SEARCH_HISTORY, Context.MODE_PRIVATE);
        Set<String> history = readHistory(context);
        history.remove(word);
        history.add(word);
        if (history.size() > 10) {
            Iterator<String> it = history.iterator();
            it.next();
            it.remove();
        }
        writeHistory(context, history);
        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        intent.putExtra("keyword", word);
        startActivity(intent);
    }

    /**
     * Rebuilds the chips from preferences, for use after history is written elsewhere, e.g. by a
     * chip click.
     */
    public void reloadHistory() {
        loadHistoryWords();
        showHistoryWords();
    }

    /**
     * 保存搜索历史并发起搜索商品请求
     */
    public void searchProducts(String keyword) {
        e_2.o(TAG, "开始搜索: " + keyword);
        // An empty or null keyword is not saved, but the request is still sent.
        saveHistoryWord(keyword);

        // 请求搜索商品
        Config config = Config.getInstance();
        // The keyword is percent-encoded, e.g. "red shoe" becomes "red%20shoe".
        String url = config.getApiBaseUrl() + "/v3/goods/front/goods/goodsList"
                + "?current=1&pageSize=10&sort=1&keyword=" + Uri.encode(keyword);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "搜索请求失败", e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showSearchFailure());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                e_2.o(TAG, "搜索请求响应");
                // A non-success status or missing body ends the callback with no toast and no UI
                // update.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                String body = response.body().string();
                e_2.o(TAG, "搜索返回: " + body);
                try {
                    Gson gson = new Gson();
                    GoodsListResponse resp = gson.fromJson(body, GoodsListResponse.class);
                    List<Product> filteredList = new ArrayList<>();
                    if (resp != null && resp.getState() == 200 && resp.getData() != null) {
                        List<GoodsItem> list = resp.getData().getList();
                        if (list != null) {
                            for (GoodsItem item : list) {
                                Product product = new Product();
                                // Each GoodsItem maps one-to-one to a Product; goodsId is turned
                                // into a string id.
                                product.setId(String.valueOf(item.getGoodsId()));
                                product.setName(item.getGoodsName());
                                product.setImageUrl(item.getGoodsImage());
                                product.setPrice(item.getGoodsPrice());
                                product.setMarketPrice(item.getMarketPrice());
                                product.setStoreName(item.getStoreName());
                                // The field is typed Object, so any JSON value other than a string
                                // becomes null on the Product.
                                Object frontConfig = item.getFrontConfigPic();
                                if (frontConfig instanceof String) {
                                    product.setFrontConfigPic((String) frontConfig);
                                } else {
                                    product.setFrontConfigPic(null);
                                }
                                product.setSaleNum(item.getSaleNum());

                                filteredList.add(product);
                            }
                        }
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() ->
                                e_2.o(TAG, "更新商品列表, 数量: " + filteredList.size()));
                    }

                } catch (Exception e) {
                    // Parse errors are only logged; the user sees no failure message in this case.
                    Log.e(TAG, "搜索结果解析异常", e);
                }
            }
        });
    }

    /** The history, oldest first, kept one word a line: a stored string set does not keep its order. */
    static Set<String> readHistory(SharedPreferences prefs) {
        // A missing key gives the empty default, hence an empty set. Example: "a\nb\nc" reads back
        // as a, b, c in that order.
        String words = prefs.getString(KEY_SEARCH_WORDS + "List", "");
        return new LinkedHashSet<>(words.isEmpty() ? new ArrayList<>() : Arrays.asList(words.split("\n")));
    }

    static void writeHistory(SharedPreferences prefs, Set<String> history) {
        // The words are joined in set iteration order, so oldest-first is kept; apply() writes in
        // the background.
        prefs.edit().putString(KEY_SEARCH_WORDS + "List", TextUtils.join("\n", history)).apply();
    }

    private void loadHistoryWords() {
        // Chips follow the saved order, oldest first.
        Set<String> history = readHistory(sp);
        // Clearing before addAll makes the list match the stored history exactly rather than add
        // to it.
        historyWords.clear();
        historyWords.addAll(history);
    }

    private void showHistoryWords() {
        flexHistory.removeAllViews();
        // With no words, the whole history card is hidden and no chips are built; cardHistory is
        // null-checked since the layout may lack it.
        if (historyWords.isEmpty()) {
            if (cardHistory != null) cardHistory.setVisibility(View.GONE);
            return;
        } else {
            if (cardHistory != null) cardHistory.setVisibility(View.VISIBLE);
        }

        flexHistory.setFlexWrap(FlexWrap.WRAP);
        flexHistory.setFlexDirection(FlexDirection.ROW);
        flexHistory.setJustifyContent(JustifyContent.FLEX_START);
        flexHistory.setAlignItems(AlignItems.FLEX_START);

        for (String word : historyWords) {
            TextView tv = createChip(word);
            // Each chip's listener captures its own word.
            tv.setOnClickListener(v -> onHistoryChipClick(word, v));
            // No layout params are passed because createChip already set Flexbox ones on the view.
            flexHistory.addView(tv);
        }
    }

    private TextView createChip(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(15);
        tv.setPadding(32, 16, 32, 16);
        tv.setBackgroundResource(R.drawable.bg_history_chip);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(16, 16, 16, 16);
        lp.setFlexGrow(0f);
        lp.setFlexShrink(1f);
        tv.setLayoutParams(lp);

        return tv;
    }

    void onClearHistoryClick(View v) {
        // Removes the stored key; clearing the list and redrawing then hides the history card.
        sp.edit().remove(KEY_SEARCH_WORDS + "List").apply();
        historyWords.clear();
        showHistoryWords();
    }

    private void showSearchFailure() {
        Toast.makeText(getContext(), "搜索失败", Toast.LENGTH_SHORT).show();
    }

    private void saveHistoryWord(String keyword) {
        // Null or empty keywords leave history untouched.
        if (TextUtils.isEmpty(keyword)) return;
        Set<String> history = readHistory(sp);
        history.remove(keyword);
        history.add(keyword);
        // Drops the oldest word once the count passes ten, as in the click handlers.
        if (history.size() > 10) {
            Iterator<String> it = history.iterator();
            it.next();
            it.remove();
        }
        writeHistory(sp, history);
        // Reloads and redraws so the new word shows as the last chip right away.
        loadHistoryWords();
        showHistoryWords();
    }
}
