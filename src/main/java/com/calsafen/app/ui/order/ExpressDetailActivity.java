/*
 * Shows the shipment traces for the one order named by the orderSn intent extra. onCreate binds
 * the views, reads the order number, then sends an authenticated GET whose reply
 * ExpressDetailActivity$1 handles. That callback comes back through the static accessors to hide
 * the loading view and either render the traces or show the empty state. Rendering rebuilds the
 * list with one inflated card per trace object and one row per route entry, newest first. The
 * static wrappers let separate callback and listener classes reach private members by taking the
 * activity as an explicit argument.
 */
package com.calsafen.app.ui.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.ImageLoader;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import androidx.appcompat.app.AppCompatActivity;
import util.AppLog;
import util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流详情页
 */
public class ExpressDetailActivity extends AppCompatActivity {

    private static final String TAG = "ExpressDetailActivity";
    private String orderSn;
    /**
     * One client per activity instance; every call made on it is asynchronous.
     */
    private OkHttpClient client = new OkHttpClient();
    private LinearLayout layoutExpressList;
    private LinearLayout layoutEmpty;
    private LinearLayout layoutLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492906);
        // Views are bound first because the callback later touches layoutLoading,
        // layoutExpressList and layoutEmpty.
        initViews();
        initData();
        loadExpressData();
    }

    private void initViews() {
        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new ExpressOrPayClickListener(this, 0));

        layoutExpressList = findViewById(R.id.layout_express_list);

        // 空状态
        layoutEmpty = findViewById(R.id.layout_empty);

        // 加载中
        layoutLoading = findViewById(R.id.layout_loading);
    }

    private void initData() {
        // Both a null and an empty order number close the screen with a toast.
        orderSn = getIntent().getStringExtra("orderSn");
        if (orderSn == null || orderSn.isEmpty()) {
            Toast.makeText(this, "\u8ba2\u5355\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        AppLog.appendAndLog(new StringBuilder("\u8ba2\u5355\u53f7: "), orderSn, TAG);
    }

    private void loadExpressData() {
        // Login and then auth info are checked in turn; either one failing closes the screen
        // before any request is built.
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "\u8bf7\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Toast.makeText(this, "\u83b7\u53d6\u8ba4\u8bc1\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // The same apiPath, query included, feeds both the access-check value and the final URL,
        // so any change to the path or its parameter must be made here, before both are derived.
        String apiPath = "/v3/business/front/order/getTrace?orderSn=" + orderSn;
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);
        String finalUrl = UrlUtils.joinUrl(baseUrl, apiPath);

        AppLog.joinAndLog("\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u8bf7\u6c42: orderSn=", orderSn, ", url=", finalUrl, TAG);

        String accessToken = authInfo.accessToken;
        String shortToken = accessToken.isEmpty() ? "\u7a7a" : "\u6709\u503c";
        // 认证值只输出是否存在
        String shortAccessCheck = accessCheck == null || accessCheck.isEmpty() ? "\u7a7a" : "\u6709\u503c";

        com.bumptech.glide.e_2.o(TAG, "\u8ba4\u8bc1\u4fe1\u606f: access-check=" + shortAccessCheck + ", token=" + shortToken);
        com.bumptech.glide.e_2.o(TAG, "\u8bf7\u6c42\u8be6\u60c5: baseUrl=" + baseUrl + ", apiPath=/v3/business/front/order/getTrace");

        // The access-check header and the bearer token come from the same AuthInfo read above and
        // travel together on every request.
        Request.Builder builder = new Request.Builder()
                .url(finalUrl)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer ".concat(accessToken))
                .addHeader("User-Agent", "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL)
                .get();

        Request request = builder.build();

        com.bumptech.glide.e_2.o(TAG, "\u83b7\u53d6\u7269\u6d41\u4fe1\u606f\u8bf7\u6c42\u8be6\u60c5:");
        com.bumptech.glide.e_2.o(TAG, "  URL: " + request.url());
        AppLog.appendAndLog(new StringBuilder("  Method: "), request.method(), TAG);

        // Headers other than the two credential ones, such as User-Agent, are logged as-is.
        for (String name : request.headers().names()) {
            // 认证相关请求头不输出明文
            String value = "authorization".equalsIgnoreCase(name) || "access-check".equalsIgnoreCase(name)
                    ? "***" : request.header(name);
            AppLog.joinAndLog("  Header ", name, ": ", value, TAG);
        }

        // enqueue returns at once; the callback runs on an OkHttp worker thread, which is why it
        // posts all UI work with runOnUiThread.
        this.client.newCall(request).enqueue(new ExpressDetailActivity$1(this));
    }

    /**
     * These static accessors let ExpressDetailActivity$1, a separate class, reach the private
     * loading view and rendering methods.
     */
    public static LinearLayout getLoadingLayout(ExpressDetailActivity context) {
        return context.layoutLoading;
    }

    public static void showExpressList(ExpressDetailActivity context, JSONArray traceInfos) {
        context.displayExpressData(traceInfos);
    }

    public static void showEmpty(ExpressDetailActivity context) {
        context.showEmptyState();
    }

    /**
     * Clearing first keeps repeated calls from stacking cards. A non-object element makes
     * getJSONObject throw, which switches to the empty state; cards added before it stay in the
     * now-hidden list.
     */
    private void displayExpressData(JSONArray traceInfos) {
        layoutExpressList.removeAllViews();

        try {
            for (int i = 0; i < traceInfos.length(); i++) {
                JSONObject traceInfo = traceInfos.getJSONObject(i);
                addExpressInfoView(traceInfo);
            }

            layoutExpressList.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(TAG, "\u663e\u793a\u7269\u6d41\u6570\u636e\u5931\u8d25", e);
            showEmptyState();
        }
    }

    /**
     * Any failure is caught inside, so one bad trace object drops only its own card; the card
     * joins the list only after all of its rows are built.
     */
    private void addExpressInfoView(JSONObject traceInfo) {
        try {
            // Inflating with attachToRoot false gives the card the list's layout params without
            // adding it yet.
            View itemView = LayoutInflater.from(this)
                    .inflate(2131493017, layoutExpressList, false);

            ImageView ivProduct = itemView.findViewById(R.id.iv_product);
            String productImage = traceInfo.optString("goodsImage", "");
            if (!productImage.isEmpty()) {
                ImageLoader.loadImage(this, productImage, ivProduct);
            }

            TextView tvCompany = itemView.findViewById(R.id.tv_express_company);
            tvCompany.setText("\u627f\u8fd0\u516c\u53f8\uff1a" + traceInfo.optString("expressName", ""));

            TextView tvTrackingNo = itemView.findViewById(R.id.tv_tracking_no);
            String trackingNo = traceInfo.optString("expressNumber", "");
            tvTrackingNo.setText("\u7269\u6d41\u5355\u53f7\uff1a" + trackingNo);

            TextView tvCopy = itemView.findViewById(R.id.tv_copy_tracking_no);
            // The listener keeps the tracking number read here, which is empty when expressNumber
            // is missing.
            tvCopy.setOnClickListener(new OrderExpressValueClickListener(this, 1, trackingNo));

            LinearLayout layoutTrace = itemView.findViewById(R.id.layout_trace_list);
            // A card reads routeList from its trace object, or from itself when trace is absent;
            // this is what lets a wrapped oldTraceInfo render.
            JSONObject trace = traceInfo.optJSONObject("trace");
            if (trace == null) {
                trace = traceInfo;
            }
            if (trace != null) {
                JSONArray routeList = trace.optJSONArray("routeList");
                if (routeList != null && routeList.length() > 0) {
                    // Walks routeList backwards so the final entry is shown first and flagged as
                    // latest: with 3 entries, rows are added for indices 2, 1, 0 and only index 2
                    // gets isLatest.
                    for (int i = routeList.length() - 1; i >= 0; i--) {
                        JSONObject route = routeList.getJSONObject(i);
                        boolean isLatest = (i == routeList.length() - 1);
                        addRouteItemView(layoutTrace, route, isLatest);
                    }
                }
            }

            layoutExpressList.addView(itemView);
        } catch (Exception e) {
            Log.e(TAG, "\u6dfb\u52a0\u7269\u6d41\u4fe1\u606f\u89c6\u56fe\u5931\u8d25", e);
        }
    }

    /**
     * A missing acceptTime or acceptStation leaves that text empty; any failure skips just this
     * row.
     */
    private void addRouteItemView(LinearLayout layoutTrace, JSONObject route, boolean isLatest) {
        try {
            View routeView = LayoutInflater.from(this)
                    .inflate(2131493018, layoutTrace, false);

            TextView tvTime = routeView.findViewById(R.id.tv_route_time);
            TextView tvContent = routeView.findViewById(R.id.tv_route_content);
            View divider = routeView.findViewById(R.id.divider_route);

            String acceptTime = route.optString("acceptTime", "");
            String acceptStation = route.optString("acceptStation", "");

            tvTime.setText(acceptTime);
            tvContent.setText(acceptStation);

            // Only the row for the final array entry, which is the first row added, loses its
            // divider.
            if (isLatest) {
                divider.setVisibility(View.GONE);
            }

            layoutTrace.addView(routeView);
        } catch (Exception e) {
            Log.e(TAG, "\u6dfb\u52a0\u7269\u6d41\u8f68\u8ff9\u9879\u5931\u8d25", e);
        }
    }

    /**
     * Forwards value to copyToClipboard so listener classes outside this one can trigger the copy.
     */
    public static void copyOrderNumber(ExpressDetailActivity context, String value, View v) {
        context.copyToClipboard(value);
    }

    private void copyToClipboard(String text) {
        // Null or empty text only shows a toast and leaves the clipboard unchanged.
        if (text == null || text.isEmpty()) {
            Toast.makeText(this, "\u6ca1\u6709\u53ef\u590d\u5236\u7684\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("\u7269\u6d41\u5355\u53f7", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f", Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves layoutLoading alone, so callers hide it themselves first, as the callback's handlers
     * do.
     */
    private void showEmptyState() {
        layoutExpressList.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    public static void finishFromButton(ExpressDetailActivity context, View v) {
        context.finish();
    }
}
