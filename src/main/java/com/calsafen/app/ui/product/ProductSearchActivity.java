/*
 * Hosts the product search screen: onCreate puts a ProductSearchFragment in the container, passing
 * coupon-mode extras on as fragment arguments, and wires up the search field, the search button
 * and the back controls. A search saves the keyword into a capped history in the "search_history"
 * preferences, using the fragment's static read and write helpers. It then opens
 * ProductListActivity with that keyword. The fromWebView flag is read once from the launch intent
 * and decides whether the on-screen back button and system back go to MainActivity's home tab or
 * just finish. onResume asks the fragment to reload its history so that new searches show up.
 */
package com.calsafen.app.ui.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsafen.app.MainActivity;
import com.calsafen.app.R;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import base.BaseActivity;
import util.AppLog;

public class ProductSearchActivity extends BaseActivity {
    private static final String TAG = "ProductSearchActivity";

    /**
     * Null after a restore if the container holds no ProductSearchFragment, so onResume checks for
     * that.
     */
    private ProductSearchFragment searchFragment;
    /**
     * Set from the "from_webview" extra in onCreate, before either back handler can run.
     */
    private boolean fromWebView = false; // 是否从WebView跳转过来

    /** Lambda: 返回按钮点击 */
    void runBackFromButtonClick(View v) {
        if (fromWebView) {
            // 从WebView跳转：返回按钮回到首页
            com.bumptech.glide.e_2.o(TAG, "返回按钮点击: 从WebView跳转，直接回到MainActivity首页");
            Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes the activities above an existing MainActivity in
            // the task and hands this intent to that instance instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", "home");
            startActivity(intent);
            finish();
        } else {
            // 正常跳转：正常返回
            com.bumptech.glide.e_2.o(TAG, "返回按钮点击: 正常返回");
            // Goes through the dispatcher so the callback from setupBackPressedCallback handles
            // it, and with fromWebView false that callback just calls finish().
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /** Lambda: 搜索按钮点击 */
    void runSearchFromEditorClick(EditText etSearch, View v) {
        performSearch(etSearch);
    }

    /**
     * 执行搜索
     */
    private void performSearch(EditText etSearch) {
        String keyword = AppLog.textOf(etSearch);
        // Blank input does nothing: there is no history write and no navigation.
        if (!keyword.isEmpty()) {
            // 保存搜索历史
            SharedPreferences sp = getSharedPreferences("search_history", Context.MODE_PRIVATE);
            // The history keeps insertion order, so the first element is always the oldest search.
            Set<String> history = ProductSearchFragment.readHistory(sp);
            // Removing before adding keeps a repeated keyword to one entry, and in an
            // insertion-ordered set it also moves that keyword to the last position.
            history.remove(keyword); // 去重
            history.add(keyword);
            // Only one element is dropped per search: with 10 stored entries and a new keyword the
            // set reaches 11, the first element the iterator yields is removed, and 10 remain.
            if (history.size() > 10) {
                Iterator<String> it = history.iterator();
                it.next();
                it.remove(); // 超限时移除最老记录
            }
            ProductSearchFragment.writeHistory(sp, history);

            Intent intent = new Intent(ProductSearchActivity.this, ProductListActivity.class);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        }
    }

    /**
     * 设置新的返回按钮拦截处理
     */
    private void setupBackPressedCallback() {
        // Enabled from the start and registered against this activity's lifecycle, so it
        // intercepts every system back while the activity is started.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (fromWebView) {
                    // 从WebView跳转：系统返回键也回到首页
                    com.bumptech.glide.e_2.o(TAG, "系统返回键: 从WebView跳转，直接回到MainActivity首页");
                    Intent intent = new Intent(ProductSearchActivity.this, com.calsafen.app.MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("selected_tab", "home");
                    startActivity(intent);
                    finish();
                } else {
                    // 正常跳转：正常返回
                    com.bumptech.glide.e_2.o(TAG, "系统返回键: 正常返回");
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.e_2.o(TAG, "onCreate: ProductSearchActivity created");

        setContentView(R.layout.activity_search_product);

        // 检查是否从WebView跳转过来
        fromWebView = getIntent().getBooleanExtra("from_webview", false);
        com.bumptech.glide.e_2.o(TAG, "onCreate: fromWebView = " + fromWebView);

        // 首次创建时添加搜索Fragment
        if (savedInstanceState == null) {
            com.bumptech.glide.e_2.o(TAG, "onCreate: add ProductSearchFragment");
            searchFragment = new ProductSearchFragment();

            // 传递优惠券模式参数
            Bundle fragmentArgs = new Bundle();
            String type = getIntent().getStringExtra("type");
            // Only coupon mode copies extras, so any other type gives the fragment an empty
            // Bundle. A missing storeId or goodsType becomes 0, and a missing isDistributeGoods
            // becomes false.
            if ("coupon".equals(type)) {
                fragmentArgs.putString("type", type);
                fragmentArgs.putLong("storeId", getIntent().getLongExtra("storeId", 0));
                fragmentArgs.putBoolean("isDistributeGoods", getIntent().getBooleanExtra("isDistributeGoods", false));
                fragmentArgs.putInt("goodsType", getIntent().getIntExtra("goodsType", 0));

                // 传递商品ID参数
                String goodsIds = getIntent().getStringExtra("goodsIds");
                // goodsIds is put only when present, so the fragment finds no key rather than a
                // null value.
                if (goodsIds != null) {
                    fragmentArgs.putString("goodsIds", goodsIds);
                }

                com.bumptech.glide.e_2.o(TAG, AppLog.builderOf("onCreate: 传递优惠券参数 - type: ", type,
                        ", storeId: ").append(getIntent().getLongExtra("storeId", 0)).toString());
            }

            searchFragment.setArguments(fragmentArgs);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container_search_product, searchFragment, null);
            transaction.commit();
        } else {
            // 恢复时获取Fragment引用
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_search_product);
            if (fragment instanceof ProductSearchFragment) {
                searchFragment = (ProductSearchFragment) fragment;
            }
        }

        Button btnSearch = findViewById(R.id.btn_search);
        final EditText etSearch = findViewById(R.id.et_search_keyword);
        // Fills in the keyword extra when the activity was opened with one.
        etSearch.setText(getIntent().getStringExtra("keyword"));
        ImageView ivBack = findViewById(R.id.btn_back);

        // 设置返回按钮
        ivBack.setOnClickListener(new ProductSearchClickListener2(1, this));

        // 设置搜索按钮点击事件
        btnSearch.setOnClickListener(new ProductRecommendClickListener(this, 2, etSearch));

        // 设置软键盘回车键监听
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter. Only ACTION_DOWN counts, so
                // one key press does not search twice, and event is checked for null because IME
                // actions can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
                    performSearch(etSearch);
                    // Returning true consumes the action, so the editor's default handling does
                    // not also run.
                    return true;
                }
                return false;
            }
        });

        // 设置新的返回按钮拦截处理
        setupBackPressedCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchFragment != null) {
            // performSearch writes the history and then opens ProductListActivity, so reloading
            // here makes the new keyword appear when the user comes back.
            searchFragment.reloadHistory();
        }
    }


}
