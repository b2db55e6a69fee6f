/*
 * Lists the transactions of one member card, identified by the activityId and couponCodeId extras
 * that start() puts into the launching Intent. onCreate requests page 1. Each successful callback
 * renders that page into listContainer and, if the page is full, requests the next one, so pages
 * arrive in sequence rather than in parallel. renderList clears the container only for page 1 and
 * shows placeholder text only when page 1 is empty. Each row shows a type label, a signed amount
 * coloured by type, and a balance.
 */
package com.calsafen.app.ui.membercard;

import app.common.DispatchClickListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calsafen.app.R;
import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.PageData;
import com.calsafen.app.model.membercard.TransactionRecord;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会员卡消费记录页
 */
public class MemberCardPurchaseRecordActivity extends AppCompatActivity {

    /**
     * start() and fetchRecords() both use these extra keys; changing one without the other loses
     * the ids.
     */
    private static final String KEY_ACTIVITY_ID = "activityId";
    private static final String KEY_CODE_ID = "couponCodeId";

    private ProgressBar loading;
    private LinearLayout listContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏 ActionBar，用自己的标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_member_card_purchase_record);

        loading = findViewById(R.id.loading);
        listContainer = findViewById(R.id.listContainer);

        findViewById(R.id.btnBack).setOnClickListener(new DispatchClickListener(6, this));

        // Pages of 20 are fetched one after another until a short page arrives.
        fetchRecords(1);
    }

    private void fetchRecords(int page) {
        // The extras are read again on every page request, and missing ones become empty strings
        // before they are sent.
        String activityId = getIntent().getStringExtra(KEY_ACTIVITY_ID);
        String couponCodeId = getIntent().getStringExtra(KEY_CODE_ID);
        if (activityId == null) activityId = "";
        if (couponCodeId == null) couponCodeId = "";

        showLoading(true);
        // The arguments are the page number, a page size of 20, the two ids, and null for the
        // fifth parameter.
        RetrofitClient.getApiService(this).getMemberCardTransactionList(
                        page, 20, activityId, couponCodeId, null)
                .enqueue(new Callback<ApiResponse<PageData<TransactionRecord>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<PageData<TransactionRecord>>> call,
                                           Response<ApiResponse<PageData<TransactionRecord>>> response) {
                        hideLoading();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<PageData<TransactionRecord>> body = response.body();
                            // A 200 reply with null data is handled like an error and toasts the
                            // server message.
                            if (body.getCode() == 200 && body.getData() != null) {
                                List<TransactionRecord> list = body.getData().getList();
                                renderList(page, list);
                                // Only a full page of exactly 20 triggers the next request. For
                                // example, 45 records load as pages of 20, 20 and 5, while 40
                                // records need a third, empty request to stop, and renderList
                                // ignores that empty page because page is above 1.
                                if (list != null && list.size() == 20) {
                                    // The next request is made inside this callback, so each page
                                    // waits for the previous one and rows are appended in page
                                    // order.
                                    fetchRecords(page + 1);
                                }
                            } else {
                                // An error on a later page leaves the earlier pages on screen and
                                // stops any further loading.
                                Toast.makeText(MemberCardPurchaseRecordActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MemberCardPurchaseRecordActivity.this, "加载失败(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<PageData<TransactionRecord>>> call, Throwable t) {
                        hideLoading();
                        Toast.makeText(MemberCardPurchaseRecordActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void renderList(int page, List<TransactionRecord> list) {
        // Cleared on the first page so a repeated load never stacks old rows under new ones; later
        // pages are appended.
        if (page == 1) {
            listContainer.removeAllViews();
        }
        // A null list is treated the same as an empty one; on the first page it shows a plain
        // placeholder text.
        if (list == null || list.isEmpty()) {
            // An empty later page only ends the sequence; the placeholder is shown for page 1
            // alone.
            if (page > 1) {
                return;
            }
            TextView empty = new TextView(this);
            empty.setText("暂无交易记录");
            empty.setTextColor(0xFF777777);
            // setPadding takes pixels, so this padding does not scale with screen density.
            empty.setPadding(24, 24, 24, 24);
            listContainer.addView(empty);
            return;
        }

        for (TransactionRecord r : list) {
            View item = getLayoutInflater().inflate(R.layout.item_transaction_record, listContainer, false);
            TextView time = item.findViewById(R.id.tv_transaction_time);
            TextView type = item.findViewById(R.id.tv_transaction_type);
            TextView amount = item.findViewById(R.id.tv_amount);
            TextView balance = item.findViewById(R.id.tv_balance);

            time.setText(r.createTime);
            type.setText(typeLabel(r.transactionType));

            // Types 1 and 4 (支付, 转回平台) count as payments and get a red minus sign; every other
            // type, including null, gets a green plus. For example, type 3 with amount 12.5 shows
            // '+￥12.5'.
            boolean isPayment = r.transactionType != null && (r.transactionType == 1 || r.transactionType == 4);
            amount.setText((isPayment ? "-" : "+") + "￥" + (r.transactionAmount == null ? "0" : r.transactionAmount));
            amount.setTextColor(isPayment ? 0xFFD32F2F : 0xFF2E7D32);

            // A null balance shows as '余额：￥0'.
            balance.setText("余额：￥" + (r.balance == null ? "0" : r.balance));

            listContainer.addView(item);
        }
    }

    /**
     * Maps the four known codes to labels. Null shows '-', and any other code is shown as its
     * number, e.g. 7 becomes '7'.
     */
    private String typeLabel(Integer type) {
        if (type == null) return "-";
        switch (type) {
            case 1: return "支付";
            case 2: return "平台转账";
            case 3: return "退款";
            case 4: return "转回平台";
            default: return String.valueOf(type);
        }
    }

    private void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideLoading() {
        showLoading(false);
    }

    /**
     * Public, so it can be called from outside this package.
     */
    public void onBackClick(View v) { finish(); }

    /**
     * Builds an explicit Intent that carries both ids under the keys above, then starts this page
     * from the given context.
     */
    public static void start(Context context, String activityId, String couponCodeId) {
        Intent intent = new Intent(context, MemberCardPurchaseRecordActivity.class);
        intent.putExtra(KEY_ACTIVITY_ID, activityId);
        intent.putExtra(KEY_CODE_ID, couponCodeId);
        context.startActivity(intent);
    }
}
