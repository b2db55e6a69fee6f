/*
 * Lets the user bind a member card by choosing an activity and entering a card code. onCreate
 * fetches the activities once, as a single page of up to 999, and fills the spinner with one label
 * per entry. activityList holds those entries in the same order, so a spinner position indexes
 * straight into it. Tapping bind checks the selection and the code, posts a BindMemberCardRequest
 * with the chosen activityId, and closes the page on a 200 reply. Back and bind clicks arrive
 * through MemberCardRedeemClickListener.
 */
package com.calsafen.app.ui.membercard;

import util.AppLog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calsafen.app.R;
import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.PageData;
import com.calsafen.app.model.membercard.BindMemberCardRequest;
import com.calsafen.app.model.membercard.MemberCardActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 兑换会员卡页
 */
public class MemberCardRedeemActivity extends AppCompatActivity {

    private Spinner spActivity;
    private EditText etCode;
    private TextView btnBind;
    private ProgressBar loading;

    /**
     * Kept index-aligned with the spinner's adapter: it is refilled immediately before a new
     * adapter is set from it.
     */
    private final List<MemberCardActivity> activityList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏 ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_redeem_membership_card);

        spActivity = findViewById(R.id.sp_activity);
        etCode = findViewById(R.id.et_code);
        btnBind = findViewById(R.id.btn_bind);
        loading = findViewById(R.id.loading);

        findViewById(R.id.btnBack).setOnClickListener(new MemberCardRedeemClickListener(this, 0));
        btnBind.setOnClickListener(new MemberCardRedeemClickListener(this, 1));

        loadActivities();
    }

    private void loadActivities() {
        showLoading(true);
        // Page 1 with size 999 requests all activities in one call when there are no more than 999
        // of them.
        RetrofitClient.getApiService(this).getMemberCardActivityList(1, 999)
                .enqueue(new Callback<ApiResponse<PageData<MemberCardActivity>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<PageData<MemberCardActivity>>> call,
                                           Response<ApiResponse<PageData<MemberCardActivity>>> response) {
                        hideLoading();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<PageData<MemberCardActivity>> body = response.body();
                            if (body.getCode() == 200 && body.getData() != null) {
                                // Cleared before refilling so positions match the new adapter. A
                                // null list leaves it empty, and the spinner then gets an empty
                                // adapter.
                                activityList.clear();
                                if (body.getData().getList() != null) {
                                    activityList.addAll(body.getData().getList());
                                }
                                List<String> names = new ArrayList<>();
                                for (MemberCardActivity a : activityList) {
                                    // Labels are the name followed by the start and end in
                                    // brackets, e.g. name A, start S and end E give 'A（S ~ E)'. A
                                    // null field prints as the text 'null'.
                                    names.add(a.activityName + "（" + a.startTime + " ~ " + a.endTime + ")");
                                }
                                spActivity.setAdapter(new ArrayAdapter<>(
                                        MemberCardRedeemActivity.this,
                                        android.R.layout.simple_spinner_dropdown_item, names));
                            } else {
                                // On a non-200 reply, the previous spinner contents and
                                // activityList are kept.
                                Toast.makeText(MemberCardRedeemActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MemberCardRedeemActivity.this, "加载活动失败(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<PageData<MemberCardActivity>>> call, Throwable t) {
                        hideLoading();
                        Toast.makeText(MemberCardRedeemActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindCode() {
        // getSelectedItemPosition returns -1 when nothing is selected, e.g. with an empty adapter,
        // so with no activities loaded the user sees the 请选择活动 toast instead of hitting an index
        // error.
        int idx = spActivity.getSelectedItemPosition();
        if (idx < 0 || idx >= activityList.size()) {
            Toast.makeText(this, "请选择活动", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code comes from AppLog.textOf; only an empty result is rejected here, and the text
        // is sent as returned.
        String code = AppLog.textOf(etCode);
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入会员卡券码", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(true);
        // The request pairs the selected activity's activityId with the entered code.
        RetrofitClient.getApiService(this).bindMemberCard(new BindMemberCardRequest(activityList.get(idx).activityId, code))
                .enqueue(new Callback<ApiResponse<Object>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                        hideLoading();
                        if (response.isSuccessful() && response.body() != null) {
                            ApiResponse<Object> body = response.body();
                            if (body.getCode() == 200) {
                                Toast.makeText(MemberCardRedeemActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                // The page closes only on success; on any error it stays open with
                                // the input intact, so the user can retry.
                                finish();
                            } else {
                                Toast.makeText(MemberCardRedeemActivity.this, body.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MemberCardRedeemActivity.this, "绑定失败(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                        hideLoading();
                        Toast.makeText(MemberCardRedeemActivity.this, "网络错误:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideLoading() {
        showLoading(false);
    }

    /**
     * These handlers are package-private and are reached through MemberCardRedeemClickListener in
     * this package.
     */
    void onBackClick(View v) { finish(); }

    void onBindClick(View v) { bindCode(); }

    /**
     * Takes no extras; the list page's redeem button and its empty-state bind button both open the
     * page through this method.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MemberCardRedeemActivity.class));
    }
}
