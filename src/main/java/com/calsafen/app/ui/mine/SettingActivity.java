/*
 * Settings screen: it wires a logout button, a back button and four entries that open collect,
 * history, about and address screens through SettingClickListener instances. Logout clears stored
 * auth, then starts LoginActivity for a result, and a RESULT_OK from it closes this screen as
 * well. Any of the optional views that is missing is logged and skipped, so a layout without it
 * still opens.
 */
package com.calsafen.app.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;

import app.common.AuthUtils;
import androidx.activity.result.contract.ActivityResultContracts;

import com.calsafen.app.R;
import com.calsafen.app.ui.address.AddressListActivity;
import com.calsafen.app.ui.login.LoginActivity;

public class SettingActivity extends base.BaseActivity {
    private static final String TAG = "SettingActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before setContentView; getSupportActionBar can be null, so it
        // is checked first.
        if(getSupportActionBar() != null) getSupportActionBar().hide();

        setContentView(R.layout.activity_setting);

        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started; registering later, e.g. inside the click handler, would throw.
        final ActivityResultLauncher<Intent> loginSettingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only RESULT_OK closes settings; a cancelled or other result leaves this
                    // screen open, even though auth was already cleared.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                }
        );

        // 退出登录
        Button btnLogout = findViewById(R.id.btn_logout);
        // Unlike the views below, btnLogout is not null-checked, so the layout must contain
        // btn_logout.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除登录信息
                AuthUtils.clearAuthInfo(SettingActivity.this);
                com.bumptech.glide.e_2.o(TAG, "已清除登录信息");
                
                // 启动登录页面，并标记来自设置页
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // from_setting tells LoginActivity that it was opened from this screen.
                intent.putExtra("from_setting", true);
                loginSettingLauncher.launch(intent);
            }
        });
        // 返回
        View btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            // Each view gets its own SettingClickListener with a distinct mode number from 0 to 4
            // and a reference to this activity.
            btnBack.setOnClickListener(new SettingClickListener(this, 0));
        } else {
            Log.e(TAG, "btnBack is null, skip setOnClickListener");
        }
        // 我的收藏
        View itemCollect = findViewById(R.id.item_collect);
        if (itemCollect != null) {
            itemCollect.setOnClickListener(new SettingClickListener(this, 1));
        } else {
            Log.e(TAG, "itemCollect is null, skip setOnClickListener");
        }

        // 浏览历史
        View itemHistory = findViewById(R.id.item_history);
        if (itemHistory != null) {
            itemHistory.setOnClickListener(new SettingClickListener(this, 2));
        } else {
            Log.e(TAG, "itemHistory is null, skip setOnClickListener");
        }

        // 关于我们
        View itemAbout = findViewById(R.id.item_about);
        if (itemAbout != null) {
            itemAbout.setOnClickListener(new SettingClickListener(this, 3));
        } else {
            Log.e(TAG, "itemAbout is null, skip setOnClickListener");
        }

        // 收货地址
        View itemAddress = findViewById(R.id.item_address);
        if (itemAddress != null) {
            itemAddress.setOnClickListener(new SettingClickListener(this, 4));
        } else {
            Log.e(TAG, "itemAddress is null, skip setOnClickListener");
        }
    }

    /**
     * These handlers are package-private, so classes in this package, not just this activity, can
     * call them.
     */
    void onClickType0(View v) {
        // Routed through the dispatcher so that registered back callbacks get first chance before
        // the activity closes.
        getOnBackPressedDispatcher().onBackPressed();
    }

    void onClickType1(View v) {
        startActivity(new Intent(SettingActivity.this, CollectActivity.class));
    }

    void onClickType2(View v) {
        startActivity(new Intent(SettingActivity.this, HistoryActivity.class));
    }

    void onClickType3(View v) {
        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
    }

    void onClickType4(View v) {
        startActivity(new Intent(SettingActivity.this, AddressListActivity.class));
    }
}
