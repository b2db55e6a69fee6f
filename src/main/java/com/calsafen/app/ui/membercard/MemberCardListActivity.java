/*
 * Shows the current user's member cards. Each onResume fetches the card list over Retrofit, and
 * the callback rebuilds listContainer with either one inflated row per card or an empty-state
 * view. Clicks from the back button, the redeem button and the empty view's bind button go through
 * MemberCardListClickListener, which calls back into this activity's handlers by an action code.
 * Tapping a card row opens its purchase record page with that card's activityId and couponCodeId.
 * The loading bar is shown before each request and hidden in both the response and the failure
 * callback.
 */
package com.calsafen.app.ui.membercard;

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
import com.calsafen.app.model.membercard.MemberCard;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的会员卡列表页
 */
public class MemberCardListActivity extends AppCompatActivity {

    private ProgressBar loading;
    private LinearLayout listContainer;
    /**
     * Hidden when the list is empty, because the empty view has its own bind button; shown again
     * once at least one card is rendered.
     */
    private TextView btnRedeem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏 ActionBar，用自己的标题栏
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_member_card_list);

        loading = findViewById(R.id.loading);
        listContainer = findViewById(R.id.listContainer);
        btnRedeem = findViewById(R.id.btnRedeem);

        // Action codes must match the switch in MemberCardListClickListener: 0 is back, 1 is
        // redeem, and any other value goes to onEmptyRedeemClick.
        findViewById(R.id.btnBack).setOnClickListener(new MemberCardListClickListener(this, 0));
        btnRedeem.setOnClickListener(new MemberCardListClickListener(this, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a card bound on the redeem page shows up.
        fetchMemberCards();
    }

    /**
     * Loads the user's cards; the result replaces whatever the container holds.
     */
    private void fetchMemberCards() {
        showLoading(true);
        RetrofitClient.getApiService(this).getMyMemberCardList()
                .enqueue(new Callback<ApiResponse<List<MemberCard>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<MemberCard>>> call,
                                           Response<ApiResponse<List<MemberCard>>> response) {
                        hideLoading();
                        // There are three outcomes. A successful HTTP reply with a body and code
                        // 200 renders the list. A successful reply with another code toasts the
                        // server's message. A non-2xx reply or an empty body toasts the HTTP
                        // status, e.g. a 500 shows '加载失败(500)'.
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<List<MemberCard>> body = response.body();
                            if (body.getCode() == 200) {
                                // getData() may be null; renderList handles that like an empty
                                // list and shows the empty view.
                                renderList(body.getData());
                            } else {
                                Toast.makeText(MemberCardListActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MemberCardListActivity.this, "加载失败(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<MemberCard>>> call, Throwable t) {
                        hideLoading();
                        // Transport errors such as a timeout land here, and the container keeps
                        // whatever it showed before.
                        Toast.makeText(MemberCardListActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void renderList(List<MemberCard> list) {
        // Must run before either branch, because the empty view and the card rows are both added
        // to this same container.
        listContainer.removeAllViews();
        if (list == null || list.isEmpty()) {
            btnRedeem.setVisibility(View.GONE);
            // Inflated with attachToRoot false so the parent's layout params apply; the view is
            // then added explicitly.
            View empty = getLayoutInflater().inflate(R.layout.view_member_card_empty, listContainer, false);
            // Code 2 falls into the listener's default branch and opens the same redeem page as
            // the top redeem button.
            empty.findViewById(R.id.btnBind).setOnClickListener(new MemberCardListClickListener(this, 2));
            listContainer.addView(empty);
            return;
        }

        btnRedeem.setVisibility(View.VISIBLE);
        for (MemberCard card : list) {
            // Each card gets its own row. The click handler set below captures this iteration's
            // card, so each row opens the records for its own ids.
            View item = getLayoutInflater().inflate(R.layout.item_member_card, listContainer, false);
            TextView name = item.findViewById(R.id.tv_card_name);
            TextView balance = item.findViewById(R.id.tv_balance);
            TextView time = item.findViewById(R.id.tv_time);

            name.setText(card.activityName);
            // A missing balance shows as 0, e.g. null gives '余额：0 元'; any other value is appended
            // as it is.
            balance.setText("余额：" + (card.balance == null ? "0" : card.balance) + " 元");
            // A null end time is shown as '-'.
            String end = card.endTime == null ? "-" : card.endTime;
            time.setText("有效期至：" + end);

            // 点击卡片进入消费记录
            item.setOnClickListener(v -> onRecordClick(card, v));
            listContainer.addView(item);
        }
    }

    private void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideLoading() {
        showLoading(false);
    }

    /**
     * These handlers are package-private so MemberCardListClickListener, in the same package, can
     * call them.
     */
    void onBackClick(View v) { finish(); }

    void onRedeemClick(View v) {
        MemberCardRedeemActivity.start(this);
    }

    public void onRecordClick(MemberCard card, View v) {
        // Either id may be null; the record page substitutes an empty string when it reads them
        // back.
        MemberCardPurchaseRecordActivity.start(this, card.activityId, card.couponCodeId);
    }

    /**
     * Opens the same redeem page as onRedeemClick.
     */
    void onEmptyRedeemClick(View v) {
        MemberCardRedeemActivity.start(this);
    }
}
